/*
 * Shows visit progress: today's and yesterday's visit counts as animated bars, and the visited
 * share of POIs since a stored start date as a round gauge with an estimate of days left. onCreate
 * works out the date range, from the saved first date to tomorrow, then sends two requests whose
 * replies reach requestHandler as messages 1 and 2. Message 1 fills the day counts and calls
 * setProgressBarData; message 2 fills the gauge and the days-left figure. When the registration
 * count equals the POI total, the saved first date is reset to today, which starts a new range.
 */
package com.lanrilix.android.businessexpert.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.ui.VisitRoundView;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetVisitCountByDayRequest;
import com.lanrilix.android.logic.http.impl.GetVisitTotalDistinctCountRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VisitManagerActivity extends BaseActivity {

	private MyApplication application;
	private VisitRoundView visitRoundView;
	/**
	 * Counts arrive as text from the server; the int copies below fall back to 0 when the text
	 * can't be parsed.
	 */
	private String todayCount;
	private String yesterdayCount;
	private ProgressBar yestoday;
	private ProgressBar today;
	/**
	 * POI total, set by whichever reply is handled last; it caps the bar scale and sets the gauge
	 * maximum.
	 */
	private float maxPoi;
	private Handler requestHandler;
	private GetVisitCountByDayRequest getVisitCountByDayRequest;
	private GetVisitTotalDistinctCountRequest getVisitTotalDistinctCountRequest;
	private String maxPoiString;
	private int today_count;
	private int yesterday_count;
	private int registration_count;
	private String registrationCountString;
	private int needDay;
	private TextView needVisitDayTextView;
	private TextView todayTextView;
	private TextView yesTextView;
	/**
	 * Whole days from the start date to tomorrow, used as the divisor for the visit rate.
	 */
	private long totalDay;
	private String startDateString;
	private String endDateString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper_visit_manager);
		application = (MyApplication) getApplication();

		Date d2 = new Date();
		// The range ends at tomorrow's date rather than today's.
		d2.setDate(d2.getDate() + 1);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); // 格式化时间

		endDateString = formatter.format(d2);

		Date d1;
		// If the saved first date is missing or can't be parsed, the range starts now.
		try {
			d1 = formatter.parse(SharedPrefUtil
					.checkFirstDate(getApplicationContext())); // 定义起始日期
		} catch (Exception e) {
			d1 = new Date();
		}

		startDateString = formatter.format(d1);

		// Milliseconds divided by one day and truncated. A start date of today gives 1, since d2
		// is a full day after now and d1 is midnight. With the fallback start, d1 is created after
		// d2, so the gap is just under a day and totalDay is 0.
		totalDay = (d2.getTime() - d1.getTime()) / (1000 * 3600 * 24);

		initView();

		// 获取今天昨天的数量
		getVisitCountByDay();
		// 获取共计
		GetVisitTotalDistinctCount();
	}

	private void initView() {
		visitRoundView = (VisitRoundView) findViewById(R.id.my_progressBar);

		yestoday = (ProgressBar) findViewById(R.id.yestoday_progress);

		today = (ProgressBar) findViewById(R.id.today_progress);

		yesTextView = (TextView) findViewById(R.id.yestoday_count);
		todayTextView = (TextView) findViewById(R.id.today_count);

		needVisitDayTextView = (TextView) findViewById(R.id.need_count);

		// Runs on the main thread; each case reads the request object kept in its field, so that
		// field must be set before the request is sent.
		requestHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				int httpCode = bundle.getInt("httpCode");
				switch (msg.what) {
				case 1:
					// Only 200 is parsed, and only result code 0 updates the screen; 500 and 80002
					// show a toast and other codes are ignored.
					if (httpCode == 200) {
						int resultCode = getVisitCountByDayRequest
								.getResultCode();

						switch (resultCode) {
						case 0:
							todayCount = getVisitCountByDayRequest
									.getTodayCount();

							yesterdayCount = getVisitCountByDayRequest
									.getYesterdayCount();

							maxPoiString = getVisitCountByDayRequest
									.getTotalPoi();

							try {
								today_count = Integer.valueOf(todayCount);
							} catch (Exception e) {
								today_count = 0;
							}
							try {
								yesterday_count = Integer
										.valueOf(yesterdayCount);
							} catch (Exception e) {
								yesterday_count = 0;
							}
							try {
								maxPoi = Float.valueOf(maxPoiString);
							} catch (Exception e) {
								maxPoi = 0;
							}
							// The raw strings are shown, while the bars use the parsed values, so
							// a count that can't be parsed shows as text but gives an empty bar.
							todayTextView.setText(todayCount);
							yesTextView.setText(yesterdayCount);

							setProgressBarData(today_count, yesterday_count);

							break;

						default:
							break;
						}
					} else if (httpCode == 500) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_error500),
								Toast.LENGTH_SHORT).show();
					} else if (httpCode == 80002) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					if (httpCode == 200) {
						int resultCode = getVisitTotalDistinctCountRequest
								.getResultCode();
						switch (resultCode) {
						case 0:
							maxPoiString = getVisitTotalDistinctCountRequest
									.getTotalPoi();
							registrationCountString = getVisitTotalDistinctCountRequest
									.getRegistrationCount();
							try {
								registration_count = Integer
										.valueOf(registrationCountString);
							} catch (Exception e) {
								registration_count = 0;
							}
							try {
								maxPoi = Float.valueOf(maxPoiString);
							} catch (Exception e) {
								maxPoi = 0;
							}

							// The float total is compared with the int count: they are equal only
							// on an exact match, which resets the saved first date to today.
							if (maxPoi == registration_count) {
								Date d2 = new Date();
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyy-MM-dd"); // 格式化时间

								SharedPrefUtil
										.writeFirstDate(
												getApplicationContext(),
												formatter.format(d2));
							}

							// With no elapsed days, the estimate is simply the POI total.
							if (totalDay == 0)
								needDay = (int) maxPoi;
							else {
								// Whole visits per day. For example, 10 registrations over 4 days
								// give 2, and with 30 POIs the estimate is (30 - 10) / 2 = 10
								// days. 3 registrations over 4 days give 0, so the estimate falls
								// back to 30.
								long poi_v = registration_count / totalDay;
								if (poi_v != 0)
									needDay = (int) ((maxPoi - registration_count) / poi_v);
								else
									needDay = (int) maxPoi;
							}
							
							
							// The gauge scale is the POI total truncated to int, and its fill is
							// the registration count.
							visitRoundView.isShowData(true);
							visitRoundView.setMaxProgress((int) maxPoi);
							visitRoundView.setProgress(registration_count);
							
							needVisitDayTextView.setText(needDay+"");
							break;

						default:
							break;
						}
					} else if (httpCode == 500) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_error500),
								Toast.LENGTH_SHORT).show();
					} else if (httpCode == 80002) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			};
		};
	}

	/**
	 * Both ids passed to setMsg are the current user's uid.
	 */
	private void getVisitCountByDay() {
		getVisitCountByDayRequest = new GetVisitCountByDayRequest();
		getVisitCountByDayRequest.setMsg(application.getMe().uid,
				application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(),
				getVisitCountByDayRequest, requestHandler.obtainMessage(1));
	}

	/**
	 * Sends the start and end dates worked out in onCreate, so it must run after them.
	 */
	private void GetVisitTotalDistinctCount() {
		getVisitTotalDistinctCountRequest = new GetVisitTotalDistinctCountRequest();
		getVisitTotalDistinctCountRequest.setMsg(application.getMe().uid,
				application.getMe().uid, startDateString, endDateString);
		RequestManager.sendRequest(getApplicationContext(),
				getVisitTotalDistinctCountRequest,
				requestHandler.obtainMessage(2));
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * The bar scale is the larger count plus 20, capped at maxPoi when there is one (0 would divide by zero), and each count is turned into a
	 * percentage of that scale. For example, today 5, yesterday 3 and 100 POIs give a scale of 25,
	 * so the bars show 20 and 12.
	 */
	private void setProgressBarData(float t_count, float y_count) {

		float maxCount;

		if (t_count >= y_count) {
			maxCount = t_count + 20;
			if (maxCount > maxPoi && maxPoi > 0)
				maxCount = maxPoi;
		} else {
			maxCount = y_count + 20;
			if (maxCount > maxPoi && maxPoi > 0)
				maxCount = maxPoi;
		}
		// Both bars share one scale; one hundredth of it is the size of a single percent step.
		float t_per = maxCount / 100;

		float y_per = maxCount / 100;

		float t_temp = t_count / t_per;

		float y_temp = y_count / y_per;

		// Truncated, so a bar can end just below the exact percentage.
		final int t_ct = (int) t_temp;
		final int y_ct = (int) y_temp;

		// Each bar steps from 0 up to its target, one unit every 20 ms on its own thread, so a bar
		// at 60 takes about 1.2 seconds.
		Runnable todayRunnable = new Runnable() {

			@Override
			public void run() {

				try {
					for (int i = 0; i <= t_ct; i++) {
						Thread.sleep(20);
						today.setProgress(i);

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		};

		new Thread(todayRunnable).start();

		Runnable yestodayRunnable = new Runnable() {

			@Override
			public void run() {

				try {

					for (int i = 0; i <= y_ct; i++) {
						Thread.sleep(20);
						yestoday.setProgress(i);

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		};

		new Thread(yestodayRunnable).start();

	}
}
