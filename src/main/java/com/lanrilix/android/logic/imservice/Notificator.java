/*
 * Posts a new-message notification that reopens the app through LoadingActivity when tapped.
 */
package com.lanrilix.android.logic.imservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.LoadingActivity;

public class Notificator {

	public static void notifyNewMessage(Context context, String titcker,
			String title, String message) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.com_logo, titcker,
				System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setComponent(new ComponentName(context.getPackageName(),
				LoadingActivity.class.getName()));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// R.string.app_name serves as both the request code and the notification id, so each new
		// notification replaces the previous one. FLAG_UPDATE_CURRENT refreshes the existing
		// PendingIntent instead of creating another.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(context, title, message, contentIntent);
		nm.notify(R.string.app_name, n);
	}
}
