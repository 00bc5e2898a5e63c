/*
 * Covers the radio icon, its notification and the options menu on both screens, plus the story
 * screen's WebView. Each test starts from a stopped radio, a fresh Host and a wifi connection;
 * network() swaps the active connection between clicks. Starting takes two steps because
 * Robolectric only records startService: a click queues the intent, and clickRadioAndStart has
 * Host deliver it before waiting for the stop icon. Stopping needs no delivery, so its effects are
 * asserted straight after the click.
 */
package com.norbefen.android.fluidnation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.norbefen.android.fluidnation.activities.RSSNews;
import com.norbefen.android.fluidnation.activities.RSSWebViewActivity;
import com.norbefen.android.fluidnation.media.MediaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryAndRadioTest {
	private static final String LINK = "http://www.station-feed.example/2026/summer-session/";
	private Context app;
	private Host host;

	@Before
	public void device() {
		// radioPlaying is static, so it is reset to keep one test's playing radio from leaking
		// into the next.
		MediaService.radioPlaying = false;
		app = RuntimeEnvironment.getApplication();
		host = new Host();
		network(ConnectivityManager.TYPE_WIFI, 0);
	}

	private void network(int type, int subtype) {
		// A negative type means no active network at all; otherwise a connected network of that
		// type and subtype.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
	}

	private <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("URL", LINK)).setup().get();
	}

	private static int icon(Activity screen) {
		// Reads which resource the icon's drawable came from, e.g. R.drawable.radioplay or
		// R.drawable.radiostop.
		return shadowOf(((ImageView) screen.findViewById(R.id.radioicon)).getDrawable()).getCreatedFromResId();
	}

	private Notification radioNotification() {
		// The notification posted under id 7788, or null once it has been cancelled.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7788);
	}

	private void clickRadioAndStart(final Activity screen) throws Exception {
		screen.findViewById(R.id.radioicon).performClick();
		// The service gets the start intent before the icon is expected to change.
		assertTrue(Wait.until(host::deliverStarts));
		assertTrue(Wait.until(() -> icon(screen) == R.drawable.radiostop));
	}

	@Test
	public void storyLoadsItsLinkHidesTheSpinnerAndReportsErrors() {
		RSSWebViewActivity story = open(RSSWebViewActivity.class);
		WebView web = (WebView) story.findViewById(R.id.scwebview);
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, story.findViewById(R.id.progress_small).getVisibility());

		// Robolectric's WebView loads nothing, so the client's callbacks are invoked by hand to
		// drive the spinner and the error toast.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, LINK);
		assertEquals(View.GONE, story.findViewById(R.id.progress_small).getVisibility());
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", LINK);
		assertEquals("Problem loading", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void radioIconPlaysTheStreamWithItsNotificationAndStopsIt() throws Exception {
		RSSNews news = open(RSSNews.class);
		assertEquals(R.drawable.radioplay, icon(news));
		clickRadioAndStart(news);
		assertTrue(MediaService.radioPlaying);
		Notification notification = radioNotification();
		// The ongoing flag must be set, and tapping the notification must lead back to RSSNews.
		assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
		assertEquals(RSSNews.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// A screen opened while the radio plays shows the stop icon.
		assertEquals(R.drawable.radiostop, icon(open(RSSWebViewActivity.class)));

		// No deliverStarts here: stopping takes effect at once, cancelling the notification and
		// restoring the play icon.
		news.findViewById(R.id.radioicon).performClick();
		assertFalse(MediaService.radioPlaying);
		assertNull(radioNotification());
		assertEquals(R.drawable.radioplay, icon(news));
	}

	@Test
	public void radioStartsOnlyOnWifiOr3gOnBothScreens() throws Exception {
		for (Class<? extends Activity> kind : java.util.Arrays.asList(RSSNews.class, RSSWebViewActivity.class)) {
			Activity screen = open(kind);
			// Offline first, then a 1xRTT mobile link, which is refused, then UMTS, which is
			// accepted as 3G.
			network(-1, 0);
			screen.findViewById(R.id.radioicon).performClick();
			assertEquals("Radio unavailable offline", ShadowToast.getTextOfLatestToast());

			network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_1xRTT);
			screen.findViewById(R.id.radioicon).performClick();
			assertEquals("Radio only available on 3G or WIFI", ShadowToast.getTextOfLatestToast());

			network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
			clickRadioAndStart(screen);
			// Stopped again so the next screen in the loop starts from a stopped radio.
			screen.findViewById(R.id.radioicon).performClick();
			assertFalse(MediaService.radioPlaying);
		}
	}

	@Test
	public void optionsMenuStopsTheRadioAndSendsTheTweet() throws Exception {
		RSSNews news = open(RSSNews.class);
		Menu menu = new RoboMenu(news);
		news.onCreateOptionsMenu(menu);
		// Menu.FIRST stops the radio; selecting it while nothing plays must leave radioPlaying
		// false.
		news.onOptionsItemSelected(menu.findItem(Menu.FIRST));
		assertFalse(MediaService.radioPlaying);
		clickRadioAndStart(news);

		news.onOptionsItemSelected(menu.findItem(Menu.FIRST));
		assertFalse(MediaService.radioPlaying);
		assertNull(radioNotification());
		assertEquals(R.drawable.radioplay, icon(news));

		// Menu.FIRST + 1 starts an activity with the tweet-sending action.
		news.onOptionsItemSelected(menu.findItem(Menu.FIRST + 1));
		assertEquals("com.twidroid.SendTweet", shadowOf(news).getNextStartedActivity().getAction());
	}

	@Test
	public void radioIconAndStopMenuDoNothingBeforeTheServiceConnects() {
		// Binding to MediaService now fails, so neither the icon nor the stop item may change
		// anything.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, MediaService.class));
		RSSWebViewActivity story = open(RSSWebViewActivity.class);
		story.findViewById(R.id.radioicon).performClick();
		assertEquals(R.drawable.radioplay, icon(story));

		RSSNews news = open(RSSNews.class);
		Menu menu = new RoboMenu(news);
		news.onCreateOptionsMenu(menu);
		news.onOptionsItemSelected(menu.findItem(Menu.FIRST));
		assertEquals(R.drawable.radioplay, icon(news));
	}

	@Test
	public void startPreparesTheStreamOffTheMainThreadAndAStartTappedTwiceLeavesOnePlayer() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Overrides Host's entry with a 5000 ms preparation delay, so preparation only ends when
		// the main looper's clock is advanced.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Host.STREAM), new ShadowMediaPlayer.MediaInfo(60000, 5000));
		RSSNews news = open(RSSNews.class);
		news.findViewById(R.id.radioicon).performClick();
		news.findViewById(R.id.radioicon).performClick();
		long before = SystemClock.uptimeMillis();
		assertTrue(Wait.until(host::deliverStarts));
		assertTrue(Wait.until(host::deliverStarts));
		// Two taps gave two start intents, yet uptime moved by less than the 5000 ms delay, so
		// handling a start does not wait for preparation, and the radio is not yet playing.
		assertTrue(SystemClock.uptimeMillis() - before < 5000);
		assertFalse(MediaService.radioPlaying);

		// Advancing the clock by the full delay lets preparation finish; despite two starts
		// exactly one player reaches STARTED, and one tap stops it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(MediaService.radioPlaying);
		assertEquals(1, playing(players));
		news.findViewById(R.id.radioicon).performClick();
		assertEquals(0, playing(players));
	}

	private static int playing(List<MediaPlayer> players) {
		// Counts the players created during this test that are in the STARTED state.
		int playing = 0;
		for (MediaPlayer player : players)
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED)
				playing++;
		return playing;
	}
}
