/*
 * Construction order matters: the stream's media info is registered before any player opens it,
 * and the binder before any activity binds, so every bind reaches this one instance. Robolectric
 * records startService intents without running them, so tests poll deliverStarts through
 * Wait.until.
 */
package com.norbefen.android.fluidnation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.norbefen.android.fluidnation.media.MediaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Android's part, which Robolectric leaves to its user: the device's player knows the radio
 * stream, and MediaService is bound and started as the system would do it.
 */
public class Host {
	public static final String STREAM = "http://media-ice.musicradio.com:80/ChillMP3";

	private final ServiceController<MediaService> service;

	public Host() {
		// MediaInfo(60000, 0): a 60 s stream that prepares with no delay; StoryAndRadioTest
		// registers it again with a 5000 ms delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(MediaService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaService.class), service.get().onBind(null));
	}

	/** Hands each startService intent to MediaService; true when there was one. */
	public boolean deliverStarts() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null)
			return false;
		// Each delivery calls onStartCommand on the created instance with flags 0 and startId 1.
		service.withIntent(intent).startCommand(0, 1);
		return true;
	}
}
