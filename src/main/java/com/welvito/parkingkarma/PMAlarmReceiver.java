package com.welvito.parkingkarma;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Receives the parking-meter alarm AddAlert sets and posts its "alarm_message" as a notification
 * that opens MainActivity.
 */
public class PMAlarmReceiver extends BroadcastReceiver {

	// A new alarm's notification replaces the previous one.
	private static final int NOTIFICATION_ID = 192837;

	@Override
	public void onReceive(Context context, Intent intent) {
		String sMessage = intent.getStringExtra("alarm_message");
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
		
		Notification pNotification = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(sMessage)
			.setContentIntent(pIntent)
			.setDefaults(Notification.DEFAULT_SOUND)
			.setAutoCancel(true)
			.getNotification();
		
		NotificationManager pManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		pManager.notify(NOTIFICATION_ID, pNotification);
	}
}
