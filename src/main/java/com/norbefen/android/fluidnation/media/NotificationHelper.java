/*
 * Builds and clears the ongoing notification shown while the radio service runs. It uses id 7788,
 * the same id the media service passes when starting and stopping its foreground state. Each new
 * notification first cancels the old one, then uses the radionotification layout with empty text
 * and opens RSSNews when tapped.
 */
package com.norbefen.android.fluidnation.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.norbefen.android.fluidnation.R;
import com.norbefen.android.fluidnation.activities.RSSNews;

public class NotificationHelper {

	private static final String CLASS_NAME = "com.norbefen.sc.helpers.NotificationHelper";

	public static Notification createRadioNotification(Context context) {
		// Clear any earlier radio notification.
		removeRadioNotification(context);
		int icon = R.drawable.fluidlogo;
		CharSequence contentTitle = "";
		CharSequence tickerText = "FluidNation - Chill Radio";
		long when = System.currentTimeMillis();
		Intent notificationIntent = new Intent(context,
				RSSNews.class);
		
		// Request code and flags are both 0, so the same intent maps to the same PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	

		Notification notification = new Notification(icon, tickerText, when);
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.radionotification);
		contentView.setTextViewText(R.id.notificationcontenttext, contentTitle);

		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		// Assigning rather than OR-ing makes ongoing the only flag, which keeps the notification
		// out of clear-all.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		return notification;
	}

	public static void removeRadioNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// Errors are printed and swallowed, so building a new notification still goes ahead.
			mNotificationManager.cancel(7788);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
