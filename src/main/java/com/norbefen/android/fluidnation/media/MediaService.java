package com.norbefen.android.fluidnation.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Plays a radio stream while holding foreground state through ongoing notification id 7788. The
 * static radioPlaying flag can be read from other classes.
 */
public class MediaService extends Service {
	private NotificationManager mNM;
	MediaPlayer player;
	public static boolean radioPlaying = false;
	private Method mStartForeground;
	private Method mStopForeground;
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	private static final String TAG = "MyService";
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		try {
            // Found by reflection so the class still runs where startForeground and stopForeground
            // do not exist. Null methods send both wrappers to the setForeground fallback.
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }
	}

	public void onOldCreate() {
		Toast.makeText(this, "Chill Radio Starting", Toast.LENGTH_LONG).show();
		Log.d(TAG, "onCreate");

		player = MediaPlayer.create(this,
				Uri.parse("http://media-ice.musicradio.com:80/ChillMP3"));
		player.setLooping(false);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		if (player != null) {
			try {
				player.stop();
				MediaService.radioPlaying = false;
			} catch (IllegalStateException e){
				e.printStackTrace();
			}finally{
				// In finally, so foreground state ends and the player is released even when stop
				// throws IllegalStateException. The id must match the one used in handleStart and
				// NotificationHelper. This runs only when a player exists.
				stopForegroundCompat(7788);
				player.release();
			}
		}
		
	}

	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		if (mStartForeground != null) {
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			try {
				mStartForeground.invoke(this, mStartForegroundArgs);
			} catch (InvocationTargetException e) {
				// Should not happen.
				Log.w("MyApp", "Unable to invoke startForeground", e);
			} catch (IllegalAccessException e) {
				// Should not happen.
				Log.w("MyApp", "Unable to invoke startForeground", e);
			}
			return;
		}

		// Fall back on the old API.
		setForeground(true);
		mNM.notify(id, notification);
	}

	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	public void stopForegroundCompat(int id) {
		// If we have the new stopForeground API, then use it.
		if (mStopForeground != null) {
			// TRUE also removes the notification.
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, mStopForegroundArgs);
			} catch (InvocationTargetException e) {
				// Should not happen.
				Log.w("MyApp", "Unable to invoke stopForeground", e);
			} catch (IllegalAccessException e) {
				// Should not happen.
				Log.w("MyApp", "Unable to invoke stopForeground", e);
			}
			return;
		}

		// Fall back on the old API. Note to cancel BEFORE changing the
		// foreground state, since we could be killed at that point.
		mNM.cancel(id);
		setForeground(false);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Older platforms call onStart and newer ones call onStartCommand. Both share handleStart.
		handleStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleStart(intent, startId);
		// Do not restart the service automatically if it gets killed.
		return START_NOT_STICKY;
	}

	/**
	 * getMethod needs these exact parameter types, so int and boolean must stay primitive classes.
	 */
	private static final Class[] mStartForegroundSignature = new Class[] {
			int.class, Notification.class };
	private static final Class[] mStopForegroundSignature = new Class[] { boolean.class };

	/**
	 * Does nothing to the player before a start has created one. reset, unlike stop, also ends a
	 * stream that is still preparing.
	 */
	public void stopPlaying() {
		if (player != null)
			player.reset();
		radioPlaying = false;
	}

	void handleStart(Intent intent, int startId) {

		Log.d(TAG, "onStart");

		Notification ntn = NotificationHelper.createRadioNotification(this);
		// Foreground begins before the player is created. The stream is prepared in the
		// background and plays once prepared; until then, or if it fails, radioPlaying stays false.
		startForegroundCompat(7788, ntn);
		// A second start replaces the player, so the old one is released, not left playing.
		if (player != null)
			player.release();
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				MediaService.radioPlaying = true;
			}
		});
		try {
			player.setDataSource(this, Uri.parse("http://media-ice.musicradio.com:80/ChillMP3"));
			player.setLooping(false);
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Lets clients bound in the same process call the service directly.
     */
    public class LocalBinder extends Binder{
    	public MediaService getService(){
    		return MediaService.this;
    	}
    }

}
