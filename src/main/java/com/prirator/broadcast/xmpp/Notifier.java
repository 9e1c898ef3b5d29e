/*
 * Builds and posts one status-bar notification per push message, whose tap opens the given
 * activity with the message id, api key, title, text and uri as extras. Each call draws one random
 * int that serves as both the PendingIntent request code and the notification id. On Android O and
 * later it makes sure the "push" channel exists before building.
 */
package com.prirator.broadcast.xmpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Random;

/**
 * Posts a push message in the status bar. Tapping it starts the given activity with the
 * NOTIFICATION_* extras of the message.
 */
public class Notifier {

	private static final String CHANNEL_ID = "push";

	/**
	 * A single generator shared by all instances, seeded with the clock, supplies the per-message
	 * ids.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	private Context context;

	private NotificationManager notificationManager;

	public Notifier(Context context) {
		// Kept to build the Intent and PendingIntent and the Notification.Builder on each call.
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notify(int iconRes, Class<?> activity, String notificationId, String apiKey, String title,
			String message, String uri) {
		// Each message gets its own notification and its own PendingIntent, so earlier ones keep
		// their extras.
		int id = random.nextInt();

		// Explicit intent for the caller's activity class, carrying the message fields that the
		// activity reads back as NOTIFICATION_* extras.
		Intent intent = new Intent(context, activity);
		intent.putExtra(Constants.NOTIFICATION_ID, notificationId);
		intent.putExtra(Constants.NOTIFICATION_API_KEY, apiKey);
		intent.putExtra(Constants.NOTIFICATION_TITLE, title);
		intent.putExtra(Constants.NOTIFICATION_MESSAGE, message);
		intent.putExtra(Constants.NOTIFICATION_URI, uri);
		// NEW_TASK is needed because the activity is launched from a notification rather than from
		// an activity, and CLEAR_TOP brings an existing instance of it to the top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The random id as request code keeps this PendingIntent distinct from earlier ones.
		// FLAG_IMMUTABLE is required on recent Android versions.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists does not reset the settings the user changed,
			// so doing it on every call is harmless.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
			// Before channels existed, sound came from the notification defaults; on O and later
			// the channel importance controls it.
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		// Auto-cancel removes the notification once it is tapped.
		builder.setSmallIcon(iconRes)
				.setTicker(message)
				.setContentTitle(title)
				.setContentText(message)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		// The same id as the request code, so a later call with a new id adds a notification
		// instead of replacing this one.
		notificationManager.notify(id, builder.getNotification());
	}
}
