/*
 * Receives push-message broadcasts, sorts them by their messaging type and reacts to each one.
 * Send-error and deleted-message types become a status-bar notification built by sendNotification.
 * Ordinary messages whose "type" extra is "incoming" raise an INCOMING_GCM event through the
 * application object, so listeners elsewhere can react. Any exception inside onReceive is caught
 * and logged by T.err instead of propagating.
 */
package com.pritetec.loocator;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	public static String TAG = "GcmIntentService";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(context);
			// The getMessageType() intent parameter must be the intent you
			// received in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			// A null extras bundle throws here and ends in the catch below; an empty bundle makes
			// the receiver do nothing.
			if (!extras.isEmpty()) { // has effect of unparcelling Bundle
				/*
				 * Filter messages based on message type, ignoring any message
				 * types that are not handled here.
				 */
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals(messageType)) {
					sendNotification(context, "Send error: "
							+ extras.toString());
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)) {
					sendNotification(context,
							"Deleted messages on server: "
									+ extras.toString());
					// If it's a regular GCM message, do some work.
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {
					Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
					String type = extras.getString("type");
					// The comparison ignores case, so "Incoming" also fires the event; a missing
					// type skips it.
					if (type != null && type.equalsIgnoreCase("incoming")) {
						// The cast requires the application context to be CApp; otherwise the
						// ClassCastException is caught and logged.
						CApp app = (CApp)context.getApplicationContext();
						app.fireEvent(CEvent.create(EEventType.INCOMING_GCM));
					}
					
					Log.i(TAG, "Received: " + extras.toString());
				}
			}

		} catch (Exception ex) {
			T.err(ex);
		}
	}

	// Put the message into a notification and post it.
	private void sendNotification(Context context, String msg) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification opens CActTest, with request code 0 and flags 0.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, CActTest.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("GCM Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);

		Notification note = mBuilder.build();
		// Auto-cancel removes the notification when it is tapped; the default sound and vibration
		// replace any earlier defaults.
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		note.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		// The fixed id means each new notification replaces the previous one instead of stacking.
		mNotificationManager.notify(NOTIFICATION_ID, note);

	}
}
