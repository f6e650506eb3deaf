/*
 * Shows a statistics chart for one month or one year, lets the user switch between month and year
 * mode, and steps the period back or forward, fetching the data for each period from the server.
 * Each change goes through getAnalysisData, which sends an AnalysisDataRequest whose reply reaches
 * requestHandler as message 1. That branch copies the data into analysisList, finds the largest
 * entry on a worker thread and posts message 2. Message 2 hands the list, the maximum and the mode
 * to DataAnalysisView and puts its graphical view into the container. The gettingdata flag is set
 * when a request starts and cleared when its reply arrives, so clicks are refused until then.
 */
package com.lanrilix.android.businessexpert.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.AnalysisInfo;
import com.lanrilix.android.businessexpert.sort.AnalysisRank;
import com.lanrilix.android.businessexpert.ui.DataAnalysisView;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.AnalysisDataRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 历年数据统计
 */
public class DataAnalysisAcitvity extends BaseActivity implements View.OnClickListener {
	/**
	 * The selected period; month runs 1 to 12, not the 0-based Calendar value.
	 */
	private int year, month;
	/** 历年数据统计控件 */
	private DataAnalysisView analysisView;
	/** 容纳历年数据统计控件父容器 */
	private RelativeLayout analysis_container;

	private TextView dateShowView;// 日期显示view
	private ImageView loading_ani;
	private Handler requestHandler;
	private MyApplication application;
	/** 用来存储数据 */
	private List<AnalysisInfo> analysisList;
	/** 数据中的最大项 */
	private AnalysisInfo sMax;
	/**
	 * True means month mode and false means year mode; it picks the "1" or "0" type sent with the
	 * request and is also passed to the chart.
	 */
	private boolean dateSelectType = true;// 日期类型
	/**
	 * Cleared in the message 1 branch for every HTTP code, so each request must end with that
	 * message before the period buttons work again.
	 */
	private boolean gettingdata = false;// 防止请求的时候再次请求
	/** 当前选择的日期（按月时为年-月，按年时为年） */
	private String dateString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper_grade_trend);

		application = (MyApplication) this.getApplication();

		initView();

	}

	private void initView() {
		// Created before the first getAnalysisData call because each request is given
		// requestHandler.obtainMessage(1) for its reply; the handler runs on the thread that
		// creates it, here the main thread, so it may touch the views.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Codes other than 200, 500 and 80002 show nothing, but they still end the
				// request.
				final int httpCode = msg.getData().getInt("httpCode");

				switch (msg.what) {
				case 1:
					loading_ani.clearAnimation();
					loading_ani.setVisibility(View.GONE);
					if (httpCode == 200) {
						// The result is read from the request object held in analysisDataRequest,
						// which is the one sent last because gettingdata allows only one request
						// at a time.
						int rescode = analysisDataRequest.getResultCode();
						if (rescode == 0) {
							analysisList.clear();
							analysisList.addAll(analysisDataRequest.getData());

							// The maximum is found off the main thread, and message 2 is posted
							// only after sMax is assigned, so the render step sees the new value.
							new Thread(new Runnable() {

								@Override
								public void run() {
									// 空列表没有最大项，图表按无数据绘制
									sMax = analysisList.isEmpty() ? null : Collections.max(analysisList, new AnalysisRank());
									requestHandler.sendEmptyMessage(2);
								}
							}).start();
						} else {
							// A non-zero result code empties the list and the chart and redraws an
							// empty graphical view, so the previous period's data does not stay on
							// screen.
							showToastMessages(getString(R.string.no_data));
							sMax = null;
							analysisList.clear();
							analysisView.clearData();
							analysis_container.removeAllViews();
							analysis_container.addView(analysisView.getGraphicalView());
						}

					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					gettingdata = false;
					break;
				case 2:
					// Data is set first, then every child of the container is replaced, so the
					// container holds exactly one chart view.
					if (analysisList != null) {
						analysisView.setData(analysisList, sMax, dateSelectType);
						analysis_container.removeAllViews();
						analysis_container.addView(analysisView.getGraphicalView());
					}
					break;

				default:
					break;
				}
			}
		};
		dateShowView = (TextView) findViewById(R.id.date_show);

		analysis_container = (RelativeLayout) findViewById(R.id.analysis_container);

		// Starts in month mode on today's date; Calendar.MONTH counts from 0, so March gives 2 and
		// month becomes 3.
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;

		dateShowView.setText(new StringBuilder().append(year).append(getString(R.string.year)).append(month)
				.append(getString(R.string.month)).toString());

		// In month mode the request date is the year, a dash and Util.mdNumber(month); in year
		// mode it is the year alone.
		dateString = new StringBuilder().append(year).append("-").append(Util.mdNumber(month)).toString();

		analysisView = new DataAnalysisView(getApplicationContext());
		// The list is created once and afterwards cleared and refilled in place, so the reference
		// passed to the chart stays the same object.
		analysisList = new ArrayList<AnalysisInfo>();

		loading_ani = (ImageView) findViewById(R.id.loading_ani);
		loading_ani.setVisibility(View.GONE);

		getAnalysisData();

	}

	/**
	 * 获取历年数据统计的数据
	 */
	private void getAnalysisData() {
		// The flag and the spinner are set before sending, so a click in the meantime gets the
		// "getting" toast instead of starting a second request.
		gettingdata = true;
		loading_ani.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.rotate));
		loading_ani.setVisibility(View.VISIBLE);

		analysisDataRequest = new AnalysisDataRequest();

		if (dateSelectType) {
			// Both uid arguments take the signed-in user's uid; "1" is sent for month mode and "0"
			// for year mode.
			analysisDataRequest.setMsg(application.getMe().uid, application.getMe().uid, "1", dateString);
		} else {
			analysisDataRequest.setMsg(application.getMe().uid, application.getMe().uid, "0", dateString);
		}

		RequestManager.sendRequest(getApplicationContext(), analysisDataRequest,
				requestHandler.obtainMessage(1));
	}

	private AnalysisDataRequest analysisDataRequest;

	@Override
	public void onClick(View v) {
		// The calendar is read on each click, but only the month and year buttons use it, to jump
		// back to the current period.
		Calendar calendar = Calendar.getInstance();
		switch (v.getId()) {
		// Choosing month mode always resets to the current month and reloads, even when month mode
		// is already active.
		case R.id.month_btn:// 按月
			if (!gettingdata) {
				titleSelector(1);
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH) + 1;
				dateShowView.setText(new StringBuilder().append(year).append(getString(R.string.year)).append(month)
						.append(getString(R.string.month)).toString());
				dateString = new StringBuilder().append(year).append("-").append(Util.mdNumber(month)).toString();
				dateSelectType = true;
				getAnalysisData();
			} else {
				showToastMessages(getString(R.string.getting));
			}
			break;
		case R.id.year_btn:// 按年
			if (!gettingdata) {// 正在请求的时候不允许我们点击年和月
				titleSelector(0);
				// Month is reset as well, although year mode shows and sends only the year.
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH) + 1;
				dateShowView.setText(new StringBuilder().append(year).append(getString(R.string.year)).toString());
				dateString = new StringBuilder().append(year).toString();
				dateSelectType = false;
				getAnalysisData();
			} else {
				showToastMessages(getString(R.string.getting));
			}
			break;
		// Steps one period back; in month mode month 1 of year Y becomes month 12 of year Y - 1,
		// and in year mode only the year drops by one.
		case R.id.date_l:
			if (!gettingdata) {
				if (dateSelectType) {
					if (month == 1) {
						month = 12;
						year--;
						dateShowView.setText(new StringBuilder().append(year).append(getString(R.string.year))
								.append(month).append(getString(R.string.month)).toString());
						dateString = new StringBuilder().append(year).append("-").append(Util.mdNumber(month))
								.toString();
						getAnalysisData();
					} else {
						month--;
						dateShowView.setText(new StringBuilder().append(year).append(getString(R.string.year))
								.append(month).append(getString(R.string.month)).toString());
						dateString = new StringBuilder().append(year).append("-").append(Util.mdNumber(month))
								.toString();
						getAnalysisData();
					}
				} else {
					year--;
					dateShowView.setText(new StringBuilder().append(year).append(getString(R.string.year)).toString());
					dateString = new StringBuilder().append(year).toString();
					getAnalysisData();
				}
			} else {
				showToastMessages(getString(R.string.getting));
			}
			break;
		// Steps one period forward; month 12 of year Y becomes month 1 of year Y + 1, and no lower
		// or upper bound is checked in either direction.
		case R.id.date_r:
			if (!gettingdata) {
				if (dateSelectType) {
					if (month == 12) {
						month = 1;
						year++;
						dateShowView.setText(new StringBuilder().append(year).append(getString(R.string.year))
								.append(month).append(getString(R.string.month)).toString());
						dateString = new StringBuilder().append(year).append("-").append(Util.mdNumber(month))
								.toString();
						getAnalysisData();
					} else {
						month++;
						dateShowView.setText(new StringBuilder().append(year).append(getString(R.string.year))
								.append(month).append(getString(R.string.month)).toString());
						dateString = new StringBuilder().append(year).append("-").append(Util.mdNumber(month))
								.toString();
						getAnalysisData();
					}
				} else {
					year++;
					dateShowView.setText(new StringBuilder().append(year).append(getString(R.string.year)).toString());
					dateString = new StringBuilder().append(year).toString();
					getAnalysisData();
				}
			} else {
				showToastMessages(getString(R.string.getting));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 标题选择
	 * 
	 * @param i 0 为按年，1 为按月
	 */
	private void titleSelector(int i) {
		// Case 0 marks the year button as selected and case 1 the month button, by swapping
		// backgrounds and text colours; padding is set afterwards because a new background
		// drawable can change a view's padding.
		switch (i) {
		case 0:
			((Button) findViewById(R.id.month_btn)).setBackgroundResource(R.drawable.com_navbar_item_left_normal);
			((Button) findViewById(R.id.year_btn)).setBackgroundResource(R.drawable.com_navbar_item_right_selected);
			((Button) findViewById(R.id.month_btn)).setTextColor(getResources().getColor(R.color.white));
			((Button) findViewById(R.id.year_btn)).setTextColor(getResources().getColor(R.color.app_title_bg_color));

			((Button) findViewById(R.id.month_btn)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.year_btn)).setPadding(10, 0, 10, 0);
			break;
		case 1:
			((Button) findViewById(R.id.month_btn)).setBackgroundResource(R.drawable.com_navbar_item_left_selected);
			((Button) findViewById(R.id.year_btn)).setBackgroundResource(R.drawable.com_navbar_item_right_normal);
			((Button) findViewById(R.id.month_btn)).setTextColor(getResources().getColor(R.color.app_title_bg_color));
			((Button) findViewById(R.id.year_btn)).setTextColor(getResources().getColor(R.color.white));

			((Button) findViewById(R.id.month_btn)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.year_btn)).setPadding(10, 0, 10, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBack(View v) {
		finish();
	}

}
