/*
 * Handles incoming GCM broadcasts. Every extra is logged, and intents without extras are ignored.
 * Send-error and deleted-message types are only logged; any other type becomes a notification
 * whose tap opens StartActivity with the message and data as extras. onReceive stores the context
 * in ctx before sendNotification uses it.
 */
package com.obbeto.tnguide.gcm.broadcast;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.StartActivity;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	static final String TAG = GcmBroadcastReceiver.class.getName();

	/**
	 * A single fixed ID, so each new message replaces the previous notification instead of
	 * stacking.
	 */
	public static final int NOTIFICATION_ID = 1;

	Context ctx;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Log.d(TAG, "received gcm data:");
			for (String key : bundle.keySet()) {
				Log.d(TAG, key + ": " + bundle.get(key));
			}
		} else {
			// Without extras there is nothing to show, so the method returns before setting a
			// result code.
			return;
		}
		
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		ctx = context;
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if ("send_error".equals(messageType)) {
			Log.e(TAG, "Send error ----^");
		} else if ("deleted_messages".equals(messageType)) {
			Log.e(TAG, "Deleted message on server:  ----^");
			// If it's a regular GCM message, do some work.
		} else {

			Log.d(TAG, "showing gcm message");
			// The "message" extra becomes the notification text, and the "data" extra is passed
			// along to the activity.
			sendNotification(bundle.getString("message"),
					bundle.getString("data"));
		}
		setResultCode(Activity.RESULT_OK);
	}

	private void sendNotification(String msg, String data) {
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(ctx, StartActivity.class);
		intent.putExtra("KEY_MESSAGE", msg);
		intent.putExtra("KEY_MESSAGE_ADDITIONAL_DATA", data);
		// CLEAR_TOP brings an existing StartActivity forward and clears the activities above it,
		// rather than stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT replaces any pending intent with the same request code 0, so the tap
		// carries this message's extras rather than older ones.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// The title template is formatted with the localized city name.
		String title = ctx.getString(R.string.gcm_notification_title, ctx
				.getString(R.string.city_name_localized));

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				ctx).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg).setTicker(title).setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
