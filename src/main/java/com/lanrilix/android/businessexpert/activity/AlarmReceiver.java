/*
 * Handles an alarm broadcast by vibrating, posting a notification that opens the plan task list,
 * and playing the default notification sound.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.lanrilix.android.businessexpert.R;

public class AlarmReceiver extends BroadcastReceiver {
	private Context mcContext;
	private MediaPlayer mediaPlayer;
	private Vibrator mVibrator;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.mcContext = context;
	    mediaPlayer = new MediaPlayer();
	 // 声明并初始化震动
		mVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Durations in milliseconds alternate off and on, 13000 ms in total, and a repeat index of
		// -1 plays the pattern once.
		long[] patter = { 3000, 1000, 2000, 3000, 3000, 1000 }; // 停止 开启 停止 开启
		mVibrator.vibrate(patter, -1);
		// 发送通知到通知栏
		sendNotifition(context);
		// Any failure while loading or starting the sound is caught and ignored; the vibration and
		// notification are already under way by then.
		try {
			mediaPlayer.setDataSource(context,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
		}
	}

	private void sendNotifition(Context context) {
		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		long whenTime = System.currentTimeMillis(); // 当前系统时间
		Notification notification = new Notification(R.drawable.clock_point, mcContext.getString(R.string.clock_xxtx), whenTime);
		Intent intent = new Intent(context, PlanTaskListActivity.class);
		// 创建PendingIntent，当通知被点击时会用到
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		// 设置事件信息，将会显示在通知栏上
		notification.setLatestEventInfo(context, mcContext.getString(R.string.clock_content), "", pendingIntent);
		// The fixed id of 1 makes each new alarm replace the previous notification instead of
		// adding another.
		nManager.notify(1, notification);
	}

}
