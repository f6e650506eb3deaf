/*
 * Sets wake-up alarms that broadcast to AlarmReceiver, one per start command, and cancels them
 * when a "close_clock" broadcast arrives. Each start reads the "time" extra in epoch milliseconds
 * and uses the next clockId as the PendingIntent request code. It records that id and the time,
 * formatted to the second, in clockitems; the inner receiver uses this list to map a time back to
 * ids it can cancel. The list exists only in memory for this service instance.
 */
package com.lanrilix.android.logic.imservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lanrilix.android.businessexpert.activity.AlarmReceiver;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.ClockItem;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.util.LogX;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClockService extends Service {
	private List<ClockItem> clockitems;
	private AlarmManager amAlarmManager;
	private CLockReceiver receiver;
	private MyApplication application;
	private List<SchedulingInfo> schedulingList;
	private SchedulingInfo scheduling;
	/**
	 * Incremented before each use, so the first alarm gets request code 1; distinct codes stop
	 * alarms from replacing each other, because PendingIntents that differ only in their extras
	 * count as the same.
	 */
	private int clockId = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new CLockReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.action.close_clock");
		registerReceiver(receiver, filter);
		clockitems = new ArrayList<ClockItem>();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogX.e("startID------->", "" + startId);
		clockId++;
		Calendar warn_Calendar = Calendar.getInstance();
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// If the extra is missing, the time is 0, which lies in the past, so AlarmManager fires
		// the alarm right away.
		long times = intent.getLongExtra("time", 0);
		LogX.e("fffffffffffffffffffffffffffclockId=", "" + clockId);

		amAlarmManager = (AlarmManager) getApplicationContext()
				.getSystemService(ALARM_SERVICE);
		warn_Calendar.setTimeInMillis(times);
		String msg = formatter.format(warn_Calendar.getTime());
		LogX.e("tttttttttttttttttttttttttt", msg);

		ClockItem item = new ClockItem();
		item.clockID = clockId;
		item.clockTime = msg;
		clockitems.add(item);
		// 创建一个Intent
		Intent niIntent = new Intent(getApplicationContext(),
				AlarmReceiver.class);
		// 创建一个PendingIntent
		niIntent.putExtra("msg", msg);
		PendingIntent pIntent = PendingIntent.getBroadcast(
				getApplicationContext(), clockId, niIntent, 0);
		// 设置触发一个Intent的时间
		amAlarmManager.set(AlarmManager.RTC_WAKEUP, times, pIntent);
	}

	public class CLockReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This receiver is registered in onCreate and unregistered in onDestroy, so it only
			// works while the service is alive.
			if ("com.example.action.close_clock".equals(intent.getAction())) {
				Calendar warn_Calendar = Calendar.getInstance();
				DateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				long times = intent.getLongExtra("time", 0);
				warn_Calendar.setTimeInMillis(times);
				String timeString = formatter.format(warn_Calendar.getTime());
				for (ClockItem item : clockitems) {
					// Matching is done on the formatted string, so every stored alarm in the same
					// second is cancelled; 10:00:00.200 and 10:00:00.900, for example, both match.
					if (item.clockTime.equals(timeString)) {
						LogX.e("取消闹钟", timeString);
						Intent niIntent = new Intent(getApplicationContext(),
								AlarmReceiver.class);
						// The rebuilt intent has no msg extra, but cancel still matches, because
						// extras are ignored when PendingIntents are compared.
						PendingIntent pIntent = PendingIntent.getBroadcast(
								getApplicationContext(), item.clockID, niIntent,
								0);
						// amAlarmManager is assigned only in onStart, so this depends on at least
						// one start command having arrived first.
						amAlarmManager.cancel(pIntent);
					}
				}

			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

}
