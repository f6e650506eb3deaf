/*
 * Shows a six-week month grid of day cells and, depending on boolean Intent extras, opens plan
 * details for a tapped day, returns the tapped date to the caller, or ignores the tap. onCreate
 * measures the screen and builds the 42-cell grid. In the own-plan or team-member mode it also
 * sends a GetMySchedulingRequest whose reply arrives on requestHandler; a successful reply fills
 * schedulingList and triggers updateCalendar. updateCalendar walks the grid from calStartDate and
 * calls finddata to index the viewed month's entries by their day offset from the grid's first
 * cell, so cell index and offset line up. Month navigation, from the arrow buttons or a tap on a
 * spill-over day, rebuilds the grid, clears the selection and recomputes calStartDate before
 * redrawing.
 */
package com.lanrilix.android.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.PlanTaskShowActivity;
import com.lanrilix.android.businessexpert.activity.team.TeamPlanShowActivity;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetMySchedulingRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class MyCalendarViewActivity extends Activity {
	/**
	 * Static, so its value is shared by every instance of this activity; after
	 * updateStartDateForMonth it holds the date of the grid's first cell, not the first of the
	 * month.
	 */
	public static Calendar calStartDate = Calendar.getInstance();// 当前显示的日历
	/**
	 * These colors are static and stay 0 until onCreate loads them from resources at its end.
	 */
	public static int Calendar_WeekBgColor = 0;// 日历顶部的背景颜色--周末
	public static int Calendar_DayBgColor = 0;// 日历顶部的背景颜色--工作日
	public static int isHoliday_BgColor = 0;// 假日的背景颜色
	public static int unPresentMonth_FontColor = 0;// 日历上非本月的字体颜色
	public static int isPresentMonth_FontColor = 0;// 日历上本月的字体颜色
	public static int isToday_BgColor = 0;// 今天的背景颜色
	public static int special_Reminder = 0; // 需要带小闹钟的颜色
	public static int special_yeallow = 0; // 黄色
	public static int common_Reminder = 0;// 有日志的颜色
	public static int Calendar_WeekFontColor = 0;// 顶部日历上字体的颜色

	private MyApplication application;
	/**
	 * The boolean mode flags below are read in onCreate from Intent extras of the same name and
	 * default to false; onCheck tests type first, then the product-query flags, personSignShow,
	 * dailyshow and finally teamserch, so the first true one decides what a tap does.
	 */
	private boolean UserDayReach;
	private boolean secondFlag;
	private boolean serchdayproduct;
	private boolean Tserchdayproduct;
	private boolean teamserch;// 查询成员计划
	private String memberId;// 查询成员计划——成员ID
	private String memberName;
	private boolean teamdayserch;// 成员计划详情点击日历
	private boolean productsdayserch;// 产品查询——日历
	/**
	 * True for the user's own plan calendar: onCreate fetches the current user's schedule, and
	 * taps open PlanTaskShowActivity.
	 */
	private boolean type;
	private String uIdString;
	private String userId;
	private String teamId;
	private boolean dailyshow;//客户日志详情
	private boolean disms;
	private boolean personSignShow;//个人签名
	private List<UserInfo> myUserInfo;

	/**
	 * Receives the reply to each schedule request as message what 1, with the HTTP status under
	 * the bundle key httpCode.
	 */
	private Handler requestHandler;

	private GetMySchedulingRequest getMySchedulingRequest;
	/**
	 * Entries are only appended, by the handler on a successful reply; finddata reads the whole
	 * list each time the grid is redrawn.
	 */
	private List<SchedulingInfo> schedulingList;
	private SchedulingInfo scheduling;

	private LinearLayout layContent = null;
	/**
	 * Filled by createCalendarMain in row-major order, seven per row over six rows, so index i is
	 * the cell i days after calStartDate; updateCalendar relies on that to look up entries by
	 * index.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	private Calendar calToday = Calendar.getInstance();
	// 今天
	private Calendar calCalendar = Calendar.getInstance();// 当前日历
	/**
	 * A time of 0 milliseconds marks no selection; navigation sets it to 0, and updateCalendar and
	 * getCalendarStartDate test for it.
	 */
	private Calendar calSelected = Calendar.getInstance();
	// 选择的时间
	private int iMonthViewCurrentMonth = 0;
	// 当前视图月
	private int iMonthViewCurrentYear = 0;
	// 当前视图年
	private int iFirstDayOfWeek = Calendar.MONDAY;
	private int Calendar_Width = 0;
	/**
	 * Computed in onViewConfig and read when cells are created, so it must be set before
	 * createCalendarMain runs.
	 */
	private int Cell_Width = 0;
	EditText Top_Date = null;
	ImageButton btn_pre_month = null;
	ImageButton btn_next_month = null;
	LinearLayout mainLayout = null;

	/** 显示的日期列表 */
	LinearLayout arrange_layout = null;
	/**
	 * These six lists run in parallel: finddata appends one element to each per kept entry, so the
	 * same position in every list belongs to one schedule entry.
	 */
	ArrayList<String> Calendar_Source = null;// 获取日历日志的编号
	ArrayList<String> Calendar_plan = null;
	ArrayList<String> Calendar_summary = null;// 获取日历总结
	ArrayList<String> Calendar_picture = null;// 获取小图片
	ArrayList<String> Calendar_warningTime = null;
	ArrayList<String> Calendar_iswarning = null;
	/**
	 * Maps a day's offset from the grid's first cell to that entry's position in the parallel
	 * lists; when several entries fall on one day, the last one put wins.
	 */
	Hashtable<Integer, Integer> calendar_Hashtable = new Hashtable<Integer, Integer>();
	/**
	 * Maps an offset to 1 when the entry's isWarn is "1" and to 2 otherwise; updateCalendar turns
	 * 1 into the clock mark.
	 */
	Hashtable<Integer, Integer> clock_Hashtable = new Hashtable<Integer, Integer>();
	/**
	 * Maps an offset to 1 when the entry's summary is empty and to 2 otherwise; updateCalendar
	 * shows a summary mark only for 2.
	 */
	Hashtable<Integer, Integer> summary_Hashtable = new Hashtable<Integer, Integer>();
	Hashtable<Integer, Integer> picture_Hashtable = new Hashtable<Integer, Integer>();
	Hashtable<Integer, Integer> warningTime_Hashtable = new Hashtable<Integer, Integer>();
	Boolean[] flag = null;
	
	/**
	 * First cell of the grid as the tap handler sees it: set by getStartDate in onCreate and to a
	 * clone of calStartDate on each month change, so tap offsets are measured from the same cell
	 * as finddata's offsets.
	 */
	Calendar startDate = null;
	/**
	 * Last of the 42 grid days, 41 days after startDate.
	 */
	Calendar endDate = null;

	int dayvalue = -1; // 当前天的数组中位置

	String UserName = "";

	/**
	 * Becomes true after a successful schedule reply and false again when a refetch starts; in
	 * own-plan mode a tap opens a plan only while it is true and shows a wait toast otherwise.
	 */
	private boolean dataOK = false;

	/**
	 * Handles a tap on any day cell. The date is stored in calSelected first so the redraw
	 * highlights it, and the action then depends on the mode flags. After every branch, a tap on a
	 * day outside the viewed month moves the view one month toward it.
	 */
	private DateWidgetDayCell.OnDateCheckListener mOnDayCellClick = new DateWidgetDayCell.OnDateCheckListener() {
		public void onCheck(DateWidgetDayCell item) {
			calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
			Calendar date = item.getDate();

			LogX.e("yyyyyyyyyyyyyyyyyyy", date.get(Calendar.MONTH) + 1 + "");
			LogX.e("cccccccccccccurrent", (iMonthViewCurrentMonth + 1) + "");

			// Own-plan mode: only days of the viewed month react, and the offset from startDate is
			// the key finddata used; e.g. the sixth cell of the grid has offset 5.
			if (type) {
				if (item.bIsActiveMonth) {
					// 日历
					int day = getNumFromDate(calSelected, startDate);
					if (calendar_Hashtable != null
							&& calendar_Hashtable.containsKey(day)) {
						Intent mIntent = new Intent(getApplicationContext(),
								PlanTaskShowActivity.class);

						mIntent.putExtra("schedulingID", Calendar_Source.get(calendar_Hashtable.get(day)));
						mIntent.putExtra("plan", Calendar_plan.get(calendar_Hashtable.get(day)));
						mIntent.putExtra("summary", Calendar_summary.get(calendar_Hashtable.get(day)));
						mIntent.putExtra("pic", Calendar_picture.get(calendar_Hashtable.get(day)));
						mIntent.putExtra("warningTime", Calendar_warningTime.get(calendar_Hashtable.get(day)));
						mIntent.putExtra("isWarning", Calendar_iswarning.get(calendar_Hashtable.get(day)));
						mIntent.putExtra("year", date.get(Calendar.YEAR));
						mIntent.putExtra("month", date.get(Calendar.MONTH) + 1);
						mIntent.putExtra("day", date.get(Calendar.DATE));

						// Request code 1 lets onActivityResult refetch the schedule when the
						// detail screen returns RESULT_OK.
						if (dataOK) {
							startActivityForResult(mIntent, 1);
						} else {
							Toast.makeText(getApplicationContext(), R.string.waitdata, Toast.LENGTH_SHORT).show();
						}
					}

					// Marks the cell, then redraws; updateCalendar recomputes every cell's
					// selected state from calSelected, which this tap has already set.
					item.setSelected(true);
					updateCalendar();
				}
			} else if (productsdayserch || UserDayReach || serchdayproduct) {
				// 产品查询入口点击日期不做处理
			} else if(personSignShow){
				// Signature and daily-log callers get the tapped day back as epoch milliseconds
				// under the key time, and this activity finishes.
				Intent intent = new Intent();
				intent.putExtra("time", date.getTimeInMillis());
				setResult(RESULT_OK, intent);
				finish();
			}else if(dailyshow){
				Intent intent = new Intent();
				intent.putExtra("time", date.getTimeInMillis());
				setResult(RESULT_OK, intent);
				finish();

			} else {
				// Team-member mode mirrors the own-plan branch, but it opens TeamPlanShowActivity
				// without the reminder extras and shows a toast when the day has no plan.
				if (teamserch) {
					// 日历
					if (item.bIsActiveMonth) {
						int day = getNumFromDate(calSelected, startDate);
						if (calendar_Hashtable != null
								&& calendar_Hashtable.containsKey(day)) {
							Intent mIntent = new Intent(getApplicationContext(),
									TeamPlanShowActivity.class);

							mIntent.putExtra("schedulingID", Calendar_Source.get(calendar_Hashtable.get(day)));
							mIntent.putExtra("plan", Calendar_plan.get(calendar_Hashtable.get(day)));
							mIntent.putExtra("summary", Calendar_summary.get(calendar_Hashtable.get(day)));
							mIntent.putExtra("pic", Calendar_picture.get(calendar_Hashtable.get(day)));
							mIntent.putExtra("year", date.get(Calendar.YEAR));
							mIntent.putExtra("month", date.get(Calendar.MONTH) + 1);
							mIntent.putExtra("day", date.get(Calendar.DATE));
							// Started without a result, so returning from a member's plan does not
							// trigger a refetch.
							startActivity(mIntent);
						} else {
							Toast.makeText(getApplicationContext(), R.string.pplan, Toast.LENGTH_SHORT).show();
						}

						item.setSelected(true);
						updateCalendar();
					}
				} else if (teamdayserch) {
					// 日历
					if (item.bIsActiveMonth) {

					}
				}
			}

			// 当点击了跳到相应的月
			if (iMonthViewCurrentYear > date.get(Calendar.YEAR)) {
				// Year is compared before month, so a tap on a spill-over day across a year
				// boundary still moves the right way; e.g. viewing month 0 of year Y and tapping a
				// day in month 11 of Y-1 calls upMonth.
				upMonth();
			} else if (iMonthViewCurrentYear < date.get(Calendar.YEAR)) {
				nextMonth();
			} else if (iMonthViewCurrentMonth > date.get(Calendar.MONTH)) {
				upMonth();
			} else if (iMonthViewCurrentMonth < date.get(Calendar.MONTH)) {
				nextMonth();
			}
		}
	};

	/**
	 * Rebuilds the per-day lookup for one viewed month. mMonth is 0-based as in Calendar, and
	 * startDate is the grid's first cell, from which each entry's day offset is measured. Entries
	 * outside that month and year are dropped, so spill-over days from neighbouring months get no
	 * marks.
	 */
	private void finddata(int mYear, int mMonth, Calendar startDate) {

		// Fresh lists are allocated on every call, while the hashtables are reused and emptied
		// below, so nothing from a previously viewed month survives.
		Calendar_Source = new ArrayList<String>();
		Calendar_plan = new ArrayList<String>();
		Calendar_summary = new ArrayList<String>();
		Calendar_picture = new ArrayList<String>();
		Calendar_warningTime = new ArrayList<String>();
		Calendar_iswarning = new ArrayList<String>();
		if (!Calendar_Source.isEmpty())
			Calendar_Source.clear();
		if (!Calendar_plan.isEmpty())
			Calendar_plan.clear();
		if (!Calendar_summary.isEmpty())
			Calendar_summary.clear();
		if (!Calendar_picture.isEmpty())
			Calendar_picture.clear();
		if (!calendar_Hashtable.isEmpty())
			calendar_Hashtable.clear();
		if (!clock_Hashtable.isEmpty())
			clock_Hashtable.clear();
		if (!summary_Hashtable.isEmpty())
			summary_Hashtable.clear();
		if (!picture_Hashtable.isEmpty())
			picture_Hashtable.clear();
		if (!warningTime_Hashtable.isEmpty())
			warningTime_Hashtable.clear();

		// Position of the next entry in the parallel lists; it advances only for kept entries.
		int count = 0;
		if (schedulingList != null) {
			for (int i = 0; i < schedulingList.size(); i++) {
				scheduling = schedulingList.get(i);

				// schedulingTime must follow this pattern and is read in the device's default time
				// zone.
				SimpleDateFormat dateFormater = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				Date scheduling_date = null;
				Calendar scheduling_Calendar = Calendar.getInstance();

				try {
					scheduling_date = dateFormater
							.parse(scheduling.schedulingTime);
					scheduling_Calendar.setTime(scheduling_date);
					// Calendar.MONTH is 0-based on both sides, so the comparison needs no
					// adjustment.
					if (mMonth != scheduling_Calendar.get(Calendar.MONTH)) {
						continue;
					}

					if (mYear != scheduling_Calendar.get(Calendar.YEAR)) {
						continue;
					} else {
						// Offset in days from the grid's first cell, which is also the index of
						// the matching cell in days; e.g. when the grid starts three days before
						// the 1st, an entry on the 4th gets offset 6.
						int day = getNumFromDate(scheduling_Calendar, startDate);

						Calendar_Source.add(scheduling.schedulingID);
						Calendar_plan.add(scheduling.schedulingContent);
						Calendar_summary.add(scheduling.summary);
						Calendar_picture.add(scheduling.schedulingPic);
						Calendar_warningTime.add(scheduling.warnDate);
						Calendar_iswarning.add(scheduling.isWarn);
						// put replaces any earlier value for the same day, and the clock and
						// summary maps below are overwritten the same way, so all three describe
						// the last kept entry of that day.
						calendar_Hashtable.put(day, count++);

						//有闹钟时
						if(scheduling.isWarn.equals("1")){
							clock_Hashtable.put(day, 1);
						}else{
							clock_Hashtable.put(day, 2);
						}
						//有日程总结时
						if (scheduling.summary.equals("")) {
							summary_Hashtable.put(day, 1);
						} else{
							summary_Hashtable.put(day, 2);
						}
					}

				} catch (ParseException e) {
					// An entry whose time does not parse is logged and skipped without advancing
					// count.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Setup order matters: the screen width must be measured before cells are created, and
	 * Top_Date must be found before getCalendarStartDate, because updateStartDateForMonth writes
	 * the month title into it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (MyApplication) getApplication();
		type = getIntent().getBooleanExtra("type", false);
		teamserch = getIntent().getBooleanExtra("teamserch", false);
		teamdayserch = getIntent().getBooleanExtra("teamdayserch", false);
		memberId = getIntent().getStringExtra("memberId");
		memberName = getIntent().getStringExtra("memberName");
		productsdayserch = getIntent().getBooleanExtra("productsdayserch", false);

		schedulingList = new ArrayList<SchedulingInfo>();
		UserDayReach = getIntent().getBooleanExtra("UserDayReach", false);
		serchdayproduct = getIntent().getBooleanExtra("serchdayproduct", false);
		Tserchdayproduct = getIntent().getBooleanExtra("Tserchdayproduct", false);
		secondFlag = getIntent().getBooleanExtra("secondFlag", false);
		personSignShow = getIntent().getBooleanExtra("personSignShow", false);
		dailyshow = getIntent().getBooleanExtra("dailyshow", false);
		disms = getIntent().getBooleanExtra("disms", false);
		userId = getIntent().getStringExtra("userId");
		teamId = getIntent().getStringExtra("teamId");
		myUserInfo = (List<UserInfo>)getIntent().getSerializableExtra("data");

		// Created on the UI thread in onCreate, so its messages are handled there and it may
		// redraw the grid directly.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				int httpCode = bundle.getInt("httpCode");

				switch (msg.what) {
				case 1:
					// Status 200 with result code 0 is the only path that stores data and sets
					// dataOK; status 500 shows a network-error toast, and any other outcome is
					// ignored.
					if (httpCode == 200) {
						if (getMySchedulingRequest.getResultCode() == 0) {
							// Appends rather than replaces, and the redraw that follows runs
							// finddata over the whole list.
							schedulingList.addAll(getMySchedulingRequest.getSchedulingInfo());
							dataOK = true;
							DateWidgetDayCell daySelected = updateCalendar();
							if (daySelected != null) {
								daySelected.requestFocus();
							}
						}
					} else if (httpCode == 500) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};

		// Must run before createCalendarMain, which sizes every cell from Cell_Width.
		onViewConfig();
		mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.calendar_main, null);
		setContentView(mainLayout);

		Top_Date = (EditText) findViewById(R.id.Top_Date);
		// 当前日期
		btn_pre_month = (ImageButton) findViewById(R.id.btn_pre_month);
		btn_next_month = (ImageButton) findViewById(R.id.btn_next_month);

		btn_pre_month.setOnClickListener(new PreMonthOnClickListener());
		btn_next_month.setOnClickListener(new NextMonthOnClickListener());

		// calSelected still holds its creation time here, so the view opens on the current month.
		calStartDate = getCalendarStartDate();

		// Creates the 42 cells; updateCalendar needs them in days before it can fill them.
		mainLayout.addView(createCalendarMain());
		DateWidgetDayCell daySelected = updateCalendar();
		if (daySelected != null) {
			daySelected.requestFocus();
		}

		// 查询事项
		uIdString = application.getMe().uid;
		LogX.e("uIdStringuIdStringuIdStringuIdStringuIdString", uIdString);
		// Own-plan mode asks for the current user's schedule, passing the user's uid as both
		// arguments; team mode below passes the member's id as the second.
		if (type) {
			Toast.makeText(getApplicationContext(), R.string.planwait, Toast.LENGTH_SHORT).show();
			getMySchedulingRequest = new GetMySchedulingRequest();
			getMySchedulingRequest.setUID(uIdString, uIdString);
			RequestManager.sendRequest(getApplicationContext(),
					getMySchedulingRequest,
					requestHandler.obtainMessage(1));
		}

		if (teamserch) {
			Toast.makeText(getApplicationContext(), R.string.planwait, Toast.LENGTH_SHORT).show();
			getMySchedulingRequest = new GetMySchedulingRequest();
			getMySchedulingRequest.setUID(application.getMe().uid, memberId);
			RequestManager.sendRequest(getApplicationContext(),
					getMySchedulingRequest,
					requestHandler.obtainMessage(1));
		}

		LinearLayout.LayoutParams Param1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ScrollView view = new ScrollView(this);// set the scrollview;
		arrange_layout = createLayout(LinearLayout.VERTICAL);// the layout of
																// the scroll
		arrange_layout.setPadding(5, 2, 0, 0);
		startDate = getStartDate();
		calToday = getTodayDate();
		endDate = getEndDate(startDate);
		view.addView(arrange_layout, Param1);
		mainLayout.addView(view);

		// Looks up today's entry position for dayvalue on a background thread; the lookup map is
		// filled only after a reply arrives, so at this point it may find nothing.
		new Thread() {
			public void run() {
				int day = getNumFromDate(calToday, startDate);
				if (calendar_Hashtable != null
						&& calendar_Hashtable.containsKey(day)) {
					dayvalue = calendar_Hashtable.get(day);
				}
			}
		}.start();

		Calendar_WeekBgColor = getResources().getColor(
				R.color.Calendar_WeekBgColor);// 日历头背景颜色--周末
		Calendar_DayBgColor = getResources().getColor(
				R.color.Calendar_DayBgColor); // 日历头背景颜色--工作日

		isHoliday_BgColor = getResources()
				.getColor(R.color.isHoliday_BgColor); // 假日背景颜色
		unPresentMonth_FontColor = getResources().getColor(
				R.color.unPresentMonth_FontColor);// 非本月字体颜色
		isPresentMonth_FontColor = getResources().getColor(
				R.color.isPresentMonth_FontColor);// 本月字体颜色
		isToday_BgColor = getResources()
				.getColor(R.color.isToday_BgColor);// 今天背景颜色
		special_Reminder = getResources().getColor(R.color.specialReminder);// 某一天有闹钟颜色
		special_yeallow = getResources().getColor(R.color.yeallow);// 黄色
		common_Reminder = getResources().getColor(R.color.commonReminder);// 某一天有日志颜色

		Calendar_WeekFontColor = getResources().getColor(R.color.Calendar_WeekFontColor);// 顶部日历字体颜色
	}

	/**
	 * Formats as year/month/day without zero padding and converts the 0-based month; e.g. month
	 * index 2 and day 5 give the year followed by /3/5.
	 */
	protected String GetDateShortString(Calendar date) {
		String returnString = "";
		returnString = new StringBuilder().append(returnString)
				.append(date.get(Calendar.YEAR)).append("/").toString();
		returnString = new StringBuilder()
				.append(returnString)
				.append((date.get(Calendar.MONTH) + 1)).append("/").toString();
		returnString = new StringBuilder().append(returnString)
				.append(date.get(Calendar.DATE)).toString();
		return returnString;
	}

	/**
	 * Whole days from returnDate to now, negative when now is earlier; both are cloned before
	 * being truncated, so the callers' calendars keep their times.
	 */
	private int getNumFromDate(Calendar now, Calendar returnDate) {
		Calendar cNow = (Calendar) now.clone();
		Calendar cReturnDate = (Calendar) returnDate.clone();
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);

		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long intervalMs = todayMs - returnMs;
		int index = millisecondsToDays(intervalMs);

		return index;
	}

	// 四舍五入，避免夏令时造成的一小时偏差
	private int millisecondsToDays(long intervalMs) {
		// e.g. a 23-hour span across a daylight-saving change is 0.958 days and rounds to 1, and a
		// 25-hour span, 1.042 days, also rounds to 1.
		return (int) Math.round(intervalMs / (1000.0 * 86400));
	}

	/**
	 * Leaves the date unchanged and zeroes every time field, so two times on the same day compare
	 * equal.
	 */
	private void setTimeToMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);// 分别设定 24小时 分钟 秒 毫秒
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private LinearLayout createLayout(int iOrientation) {
		LinearLayout lay = new LinearLayout(this);
		lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}

	/**
	 * One header per column, 35 pixels high; DayStyle.getWeekDay is given the column index and the
	 * first day of the week, so the headers follow iFirstDayOfWeek.
	 */
	private View generateCalendarHeader() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		// 遍历日期
		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayHeader day = new DateWidgetDayHeader(this, Cell_Width, 35);
			int iWeekDay = DayStyle.getWeekDay(iDay, iFirstDayOfWeek);
			day.setData(iWeekDay);
			layRow.addView(day);
		}

		return layRow;
	}

	// 显示的布局
	private View createCalendarMain() {

		// Rebuilds the whole table: a header row plus six rows of seven, enough for any month,
		// since a month spans at most six weeks.
		layContent = createLayout(LinearLayout.VERTICAL);

		layContent.setBackgroundColor(Color.argb(255, 105, 105, 103));
		layContent.addView(generateCalendarHeader());// 创建星期表头

		// Emptied first because every month change calls this again and new cells are appended;
		// without it, indices would no longer match day offsets.
		days.clear();
		for (int iRow = 0; iRow < 6; iRow++) {
			layContent.addView(generateCalendarRow());// 创建日历表格
		}
		return layContent;
	}

	private View generateCalendarRow() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		// 遍历日期格
		for (int iDay = 0; iDay < 7; iDay++) {
			// Square cells, each wired to the shared tap listener.
			DateWidgetDayCell dayCell = new DateWidgetDayCell(this, Cell_Width, Cell_Width);
			dayCell.setDateCheckListener(mOnDayCellClick);
			days.add(dayCell);
			layRow.addView(dayCell);
		}
		return layRow;
	}

	// 整个日历从哪天开始
	private Calendar getCalendarStartDate() {
		// Also refreshes calToday to the current time; the view opens on the month of calSelected,
		// or of now when nothing is selected.
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		updateStartDateForMonth();
		return calStartDate;
	}

	/** 根据calStartDate计算日历上的天 显示天的对应的天 */
	private void updateStartDateForMonth() {
		// Records the viewed month and year, then moves calStartDate from the 1st back to the
		// start of that week so the grid begins on iFirstDayOfWeek.
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
		calStartDate.set(Calendar.DATE, 1); // 设置为本月的第一天
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);// 分别设定 24小时 分钟 秒
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);

		// Runs while calStartDate is still the 1st, so the title names the viewed month rather
		// than the month of the first cell.
		updateCurrentMonthDisplay();

		int iDay = 0;
		int iStartDay = iFirstDayOfWeek; // 每个星期从星期几开始
		// With Monday first, DAY_OF_WEEK 4 (Wednesday) gives 2 days back, and Sunday, value 1,
		// gives -1, corrected to 6 so the grid starts on the Monday before.
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		// Adding to DAY_OF_WEEK shifts the date by that many days, crossing into the previous
		// month when needed.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	// calStartDate 为开始时间
	private DateWidgetDayCell updateCalendar() {
		// Repaints all 42 cells for the current calStartDate and returns the selected cell, or
		// null when no visible cell matches calSelected.
		DateWidgetDayCell daySelected = null;
		boolean bIsSelection = false;
		// Time 0 stands for no selection, so none of the cells will be marked.
		if (calSelected.getTimeInMillis() != 0) {
			bIsSelection = true;
		}

		int iSelectedYear = calSelected.get(Calendar.YEAR);
		int iSelectedMonth = calSelected.get(Calendar.MONTH);
		int iSelectedDay = calSelected.get(Calendar.DATE);
		// Working copy stepped one day per cell, leaving calStartDate untouched.
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());

		if (teamserch || type) {
			// Only the modes that fetch data rebuild the lookup maps; in the other modes the maps
			// stay empty and no day gets marks.
			finddata(iMonthViewCurrentYear, iMonthViewCurrentMonth, calCalendar);
		}

		// i is both the cell index and the day offset from calStartDate, which is the key finddata
		// stored.
		for (int i = 0; i < days.size(); i++) {
			int iYear = calCalendar.get(Calendar.YEAR);
			int iMonth = calCalendar.get(Calendar.MONTH);
			int iDay = calCalendar.get(Calendar.DATE);
			int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
			DateWidgetDayCell dayCell = days.get(i);
			boolean bToday = false;

			if (calToday.get(Calendar.YEAR) == iYear
					&& calToday.get(Calendar.MONTH) == iMonth
					&& calToday.get(Calendar.DATE) == iDay) {
				bToday = true;
			}

			boolean bHoliday = false;
			// Weekends and January 1 are drawn as holidays; no other holidays are known here.
			if (((iDayOfWeek == Calendar.SATURDAY) || (iDayOfWeek == Calendar.SUNDAY))) { //周六周日
				bHoliday = true;
			}
			if ((iMonth == Calendar.JANUARY && iDay == 1)) { //一月一日
				bHoliday = true;
			}

			boolean bSelected = false;
			if (bIsSelection && iSelectedDay == iDay
					&& iSelectedMonth == iMonth && iSelectedYear == iYear) {
				bSelected = true;
			}
			dayCell.setSelected(bSelected);

			boolean hasRecord = false;
			boolean hasClock = false;
			boolean hasSummary = false;

			if (calendar_Hashtable != null && calendar_Hashtable.containsKey(i)) {
				// Whether a day with an entry counts as having a record depends on that entry's
				// schedule ID containing UserName.
				hasRecord = Calendar_Source.get(calendar_Hashtable.get(i)).contains(UserName);

				//若当天有闹钟标记
				if (clock_Hashtable != null && clock_Hashtable.containsKey(i)) {
					//带小闹钟
					if(clock_Hashtable.get(i) == 1){
						hasClock = true;
					}else{
						hasClock = false;
					}
				}

				//若个人有日程表总结
				if(summary_Hashtable != null && summary_Hashtable.containsKey(i)){
					
					if(summary_Hashtable.get(i) == 1){
						hasSummary = false;
					}else{
						hasSummary = true;
					}
				}
			}

			//团队日历没有小闹钟
			if(teamserch){
				// Team calendars never show the reminder clock, whatever the entry's isWarn.
				hasClock = false;
			}
			if (bSelected)
				daySelected = dayCell;

			// The viewed month is passed along with the cell's own date, and the working date is
			// then advanced so the next cell gets the following day.
			dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday,iMonthViewCurrentMonth, hasRecord, hasClock,hasSummary);
			calCalendar.add(Calendar.DATE, 1);
		}
		layContent.invalidate();

		return daySelected;
	}

	/**
	 * The title reads year 年 month 月, with the month converted from 0-based.
	 */
	private void updateCurrentMonthDisplay() {
		String date = new StringBuilder()
				.append(calStartDate.get(Calendar.YEAR)).append("年")
				.append(calStartDate.get(Calendar.MONTH) + 1).append("月")
				.toString();
		Top_Date.setText(date);
	}

	/**
	 * Advances the view one month: the grid is rebuilt, the selection cleared, and calStartDate
	 * moved to the 1st of the new month before updateStartDateForMonth backs it up to the week
	 * start.
	 */
	class NextMonthOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			mainLayout.removeView(layContent);// 移除日历
			mainLayout.addView(createCalendarMain());// 增加日历表格
			calSelected.setTimeInMillis(0);
			iMonthViewCurrentMonth++;
			if (iMonthViewCurrentMonth == 12) {
				iMonthViewCurrentMonth = 0;
				iMonthViewCurrentYear++;
			}
			// Setting the day to 1 before the month keeps a late day, such as the 31st, from
			// rolling past a shorter target month.
			calStartDate.set(Calendar.DATE, 1);

			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
			updateStartDateForMonth();
			startDate = (Calendar) calStartDate.clone();
			endDate = getEndDate(startDate);
			new Thread() {
				public void run() {
					int day = 5;
					if (calendar_Hashtable != null
							&& calendar_Hashtable.containsKey(day)) {
						dayvalue = calendar_Hashtable.get(day);
					}
				}
			}.start();
			updateCalendar();
		}
	}

	/**
	 * Same steps as the next-month listener in the other direction, wrapping month -1 to 11 and
	 * decrementing the year.
	 */
	class PreMonthOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			mainLayout.removeView(layContent);// 移除日历
			mainLayout.addView(createCalendarMain());// 表示日历
			calSelected.setTimeInMillis(0);
			iMonthViewCurrentMonth--;
			if (iMonthViewCurrentMonth == -1) {
				iMonthViewCurrentMonth = 11;
				iMonthViewCurrentYear--;
			}
			calStartDate.set(Calendar.DATE, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);

			calStartDate.set(Calendar.HOUR_OF_DAY, 0);// 分别设定 24小时 分钟 秒 毫秒
			calStartDate.set(Calendar.MINUTE, 0);
			calStartDate.set(Calendar.SECOND, 0);
			calStartDate.set(Calendar.MILLISECOND, 0);
			updateStartDateForMonth();
			startDate = (Calendar) calStartDate.clone();
			endDate = getEndDate(startDate);
			new Thread() {
				public void run() {
					int day = getNumFromDate(calToday, startDate);
					if (calendar_Hashtable != null
							&& calendar_Hashtable.containsKey(day)) {
						dayvalue = calendar_Hashtable.get(day);
					}
				}
			}.start();
			updateCalendar();
		}
	}

	/** 上一个月的日历图 */
	private void upMonth() {
		// Called from the tap listener; it repeats the previous-month listener's steps, including
		// zeroing the time fields.
		mainLayout.removeView(layContent);// 移除日历
		mainLayout.addView(createCalendarMain());// 表示日历
		calSelected.setTimeInMillis(0);
		iMonthViewCurrentMonth--;
		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);// 分别设定 24小时 分钟 秒 毫秒
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		calStartDate.set(Calendar.MILLISECOND, 0);
		updateStartDateForMonth();
		startDate = (Calendar) calStartDate.clone();
		endDate = getEndDate(startDate);
		new Thread() {
			public void run() {
				int day = getNumFromDate(calToday, startDate);
				if (calendar_Hashtable != null
						&& calendar_Hashtable.containsKey(day)) {
					dayvalue = calendar_Hashtable.get(day);
				}
			}
		}.start();
		updateCalendar();

	}

	/** 下一个月的日历图 */
	private void nextMonth() {
		// Called from the tap listener; it repeats the next-month listener's steps.
		mainLayout.removeView(layContent);// 移除日历
		mainLayout.addView(createCalendarMain());// 增加日历表格
		calSelected.setTimeInMillis(0);
		iMonthViewCurrentMonth++;
		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		}
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);

		updateStartDateForMonth();
		startDate = (Calendar) calStartDate.clone();
		endDate = getEndDate(startDate);
		new Thread() {
			public void run() {
				int day = 5;
				if (calendar_Hashtable != null
						&& calendar_Hashtable.containsKey(day)) {
					dayvalue = calendar_Hashtable.get(day);
				}
			}
		}.start();
		updateCalendar();
	}

	/**
	 * Only request 1 returning RESULT_OK refetches the current user's schedule; dataOK is cleared
	 * first, so taps wait until the new reply arrives.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				dataOK = false;
				Toast.makeText(getApplicationContext(), R.string.planwait, Toast.LENGTH_SHORT).show();
				getMySchedulingRequest = new GetMySchedulingRequest();
				getMySchedulingRequest.setUID(application.getMe().uid, application.getMe().uid);
				RequestManager.sendRequest(getApplicationContext(),getMySchedulingRequest,requestHandler.obtainMessage(1));
				break;
			}
			break;
		}
	}

	/**
	 * Today with hour, minute and second zeroed; milliseconds are kept, which getNumFromDate
	 * clears anyway.
	 */
	public Calendar getTodayDate() {
		Calendar cal_Today = Calendar.getInstance();
		cal_Today.set(Calendar.HOUR_OF_DAY, 0);// 分别设定 24小时 分钟 秒
		cal_Today.set(Calendar.MINUTE, 0);
		cal_Today.set(Calendar.SECOND, 0);
		cal_Today.setFirstDayOfWeek(Calendar.MONDAY);

		return cal_Today;
	}

	/**
	 * Grid start for the current month with Monday first, computed the same way as
	 * updateStartDateForMonth; e.g. a month starting on a Sunday begins six days earlier.
	 */
	public Calendar getStartDate() {
		Calendar cal_Now = Calendar.getInstance();
		cal_Now.set(Calendar.DATE, 1);
		cal_Now.set(Calendar.HOUR_OF_DAY, 0);// 分别设定 24小时 分钟 秒
		cal_Now.set(Calendar.MINUTE, 0);
		cal_Now.set(Calendar.SECOND, 0);
		cal_Now.setFirstDayOfWeek(Calendar.MONDAY);
		int iDay = 0;
		iDay = cal_Now.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		if (iDay < 0)
			iDay = 6;

		cal_Now.add(Calendar.DAY_OF_WEEK, -iDay);

		return cal_Now;
	}

	public Calendar getEndDate(Calendar startDate) {
		Calendar cal_Now = Calendar.getInstance();
		Calendar endDate = (Calendar) startDate.clone();
		// 41 days after the first cell is the last of the 42 cells.
		endDate.add(Calendar.DATE, 41);
		return endDate;
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Uses the full screen width for the calendar; e.g. a 720-pixel screen gives cells of 103
	 * pixels, so seven cells cover 721 pixels and leave no gap at the right.
	 */
	public void onViewConfig() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		Calendar_Width = screenWidth;
		Cell_Width = Calendar_Width / 7 + 1; // 每格宽度多加一像素
	}

	/**
	 * Both setters only affect cells created afterwards, that is, the next time the grid is
	 * rebuilt.
	 */
	public void setCalendarWidth(int calendar_Width) {
		Calendar_Width = calendar_Width;
	}

	public void setCellWidth(int cell_Width) {
		Cell_Width = cell_Width;
	}
}
