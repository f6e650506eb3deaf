/*
 * Builds a month grid entirely in code: a title row with previous and next buttons, a weekday
 * header, and 42 day cells starting on Monday. Month paging and cell clicks change the shown year
 * and month, and updateCalendar refills every cell from that pair, the selected day and the remark
 * list. Callbacks report the page as yyyy-MM, the chosen day as yyyy-MM-dd, and the schedule ID of
 * the first remark on that day.
 */
package com.lanrilix.android.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.ui.OnSelectCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 弹出式月历（day_select_pop 中的 R.id.calendar）：标题栏可翻月，6x7 日期格，
 * 有记录的日子打标记，点击日期回调 OnSelectCallBack / SchedulingIDCallBack。
 * The grid works like MyCalendarViewActivity, the Activity form of the same calendar.
 */
public class CalendarView extends LinearLayout {
	// 日期格的颜色，DateWidgetDayCell 绘制时读取
	public static int Calendar_DayBgColor = 0;// 日期背景颜色
	/**
	 * These statics are shared by every instance, and each constructor overwrites them with the
	 * same resource colours.
	 */
	public static int isToday_BgColor = 0;// 今天的背景颜色
	public static int isPresentMonth_FontColor = 0;// 本月的字体颜色
	public static int unPresentMonth_FontColor = 0;// 非本月的字体颜色
	public static int special_Reminder = 0;// 有记录的标记颜色

	/** 点击日期时回调当天的日程ID，没有日程时为 "-1" */
	public interface SchedulingIDCallBack {
		void OnSchedulingIDCallBack(String id);
	}

	/**
	 * Pattern of SchedulingInfo.schedulingTime; entries that fail to parse are neither marked nor
	 * matched.
	 */
	private static final String TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";

	private OnSelectCallBack selectCallBack;
	private SchedulingIDCallBack schedulingIDCallBack;
	private List<SchedulingInfo> remarks = new ArrayList<SchedulingInfo>();
	/**
	 * The 42 cells in row-by-row order; updateCalendar walks them in this order, one day apart.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	private LinearLayout layContent;
	private TextView topDate;
	/**
	 * Starts as now and changes only when a cell is clicked.
	 */
	private Calendar calSelected = Calendar.getInstance();
	private int iMonthViewCurrentMonth;// 当前视图月（0..11）
	private int iMonthViewCurrentYear;// 当前视图年
	/**
	 * Both the header order and the first grid column depend on this value.
	 */
	private int iFirstDayOfWeek = Calendar.MONDAY;
	/**
	 * Cell side in pixels; day cells are square.
	 */
	private int Cell_Width;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		Resources res = getResources();
		Calendar_DayBgColor = res.getColor(R.color.Calendar_DayBgColor);
		isToday_BgColor = res.getColor(R.color.isToday_BgColor);
		isPresentMonth_FontColor = res.getColor(R.color.isPresentMonth_FontColor);
		unPresentMonth_FontColor = res.getColor(R.color.unPresentMonth_FontColor);
		special_Reminder = res.getColor(R.color.specialReminder);

		iMonthViewCurrentYear = calSelected.get(Calendar.YEAR);
		iMonthViewCurrentMonth = calSelected.get(Calendar.MONTH);
		// Adding 1 makes seven cells at least as wide as the screen after integer division: a 1080
		// px width gives 155, and 7 x 155 = 1085.
		Cell_Width = res.getDisplayMetrics().widthPixels / 7 + 1;

		// The title must exist before updateCalendar, which writes into topDate.
		addView(createTitle());
		layContent = new LinearLayout(context);
		layContent.setOrientation(VERTICAL);
		layContent.setBackgroundColor(Color.argb(255, 105, 105, 103));
		addView(layContent);
		// The cells must exist before updateCalendar fills them.
		createCalendarMain();
		updateCalendar();
	}

	public void setSelectCallBack(OnSelectCallBack callBack) {
		this.selectCallBack = callBack;
	}

	public void setSchedulingIDCallBack(SchedulingIDCallBack callBack) {
		this.schedulingIDCallBack = callBack;
	}

	/** 按屏幕宽度重新计算格宽：屏宽 / 7 + 1 */
	public void setWindowsManager(WindowManager wm) {
		// The grid is rebuilt because the existing cells keep the size they were created with.
		Cell_Width = wm.getDefaultDisplay().getWidth() / 7 + 1;
		createCalendarMain();
		updateCalendar();
	}

	/**
	 * 标记日历上有记录的日子。SchedulingInfo.schedulingTime is "yyyy/MM/dd HH:mm:ss"; only days of
	 * the shown month are marked. With clear, the new list replaces the old marks, else it is added.
	 */
	public void remarkData(List<SchedulingInfo> data, boolean clear) {
		if (clear) {
			remarks.clear();
		}
		if (data != null) {
			remarks.addAll(data);
		}
		updateCalendar();
	}

	private View createTitle() {
		LinearLayout title = new LinearLayout(getContext());
		title.setOrientation(HORIZONTAL);
		title.setGravity(Gravity.CENTER_VERTICAL);
		Button pre = new Button(getContext());
		pre.setText(R.string.calendar_pre_month);
		pre.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		Button next = new Button(getContext());
		next.setText(R.string.calendar_next_month);
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		topDate = new TextView(getContext());
		topDate.setGravity(Gravity.CENTER);
		topDate.setTextSize(18);
		title.addView(pre, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Weight 1 lets the title text take all the space between the buttons.
		title.addView(topDate, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		title.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return title;
	}

	// 星期表头 + 6 行日期格
	private void createCalendarMain() {
		// Clearing first lets the grid be rebuilt without leaving duplicate cells in days.
		layContent.removeAllViews();
		days.clear();
		LinearLayout header = createRow();
		for (int iDay = 0; iDay < 7; iDay++) {
			// The header height is a fixed 35 px.
			DateWidgetDayHeader day = new DateWidgetDayHeader(getContext(), Cell_Width, 35);
			// The value passed is used by the header as a Calendar.DAY_OF_WEEK.
			day.setData(DayStyle.getWeekDay(iDay, iFirstDayOfWeek));
			header.addView(day);
		}
		layContent.addView(header);
		for (int iRow = 0; iRow < 6; iRow++) {
			LinearLayout row = createRow();
			for (int iDay = 0; iDay < 7; iDay++) {
				DateWidgetDayCell dayCell = new DateWidgetDayCell(getContext(), Cell_Width, Cell_Width);
				// Every cell shares this listener, which reads the date back from the clicked
				// cell.
				dayCell.setDateCheckListener(mOnDayCellClick);
				days.add(dayCell);
				row.addView(dayCell);
			}
			layContent.addView(row);
		}
	}

	private LinearLayout createRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private void changeMonth(int step) {
		iMonthViewCurrentMonth += step;
		// Steps are only ever +1 or -1 here, so one wrap check per direction is enough.
		if (iMonthViewCurrentMonth > 11) {
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		} else if (iMonthViewCurrentMonth < 0) {
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}
		updateCalendar();
		if (selectCallBack != null) {
			Calendar month = Calendar.getInstance();
			// clear() drops the time fields, so only the year and month reach the text.
			month.clear();
			month.set(iMonthViewCurrentYear, iMonthViewCurrentMonth, 1);
			selectCallBack.OnCalendarPageChangeCallBack(format("yyyy-MM", month));
		}
	}

	// 重新填充 42 个日期格
	private void updateCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(iMonthViewCurrentYear, iMonthViewCurrentMonth, 1);
		topDate.setText(getContext().getString(R.string.calendar_title,
				iMonthViewCurrentYear, iMonthViewCurrentMonth + 1));
		// 本周从 iFirstDayOfWeek 开始，退回到第一格的日期
		int iDay = cal.get(Calendar.DAY_OF_WEEK) - iFirstDayOfWeek;
		if (iDay < 0) {
			iDay += 7;
		}
		cal.add(Calendar.DATE, -iDay);

		// Indexed by day of month, 1 to 31; slot 0 is unused.
		boolean[] marked = new boolean[32];
		for (SchedulingInfo info : remarks) {
			Calendar time = parse(info.schedulingTime);
			if (time != null && time.get(Calendar.YEAR) == iMonthViewCurrentYear
					&& time.get(Calendar.MONTH) == iMonthViewCurrentMonth) {
				marked[time.get(Calendar.DATE)] = true;
			}
		}

		Calendar calToday = Calendar.getInstance();
		for (DateWidgetDayCell dayCell : days) {
			int iYear = cal.get(Calendar.YEAR);
			int iMonth = cal.get(Calendar.MONTH);
			int iDate = cal.get(Calendar.DATE);
			int iDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// sameDay compares year, month and date, so the time of day is ignored.
			boolean bToday = sameDay(calToday, cal);
			// New Year's Day counts as a holiday along with weekends.
			boolean bHoliday = iDayOfWeek == Calendar.SATURDAY || iDayOfWeek == Calendar.SUNDAY
					|| (iMonth == Calendar.JANUARY && iDate == 1);
			// The cell's own month is checked too, because cells from the neighbouring months
			// repeat day numbers that may be marked.
			boolean hasRecord = iYear == iMonthViewCurrentYear && iMonth == iMonthViewCurrentMonth
					&& marked[iDate];
			dayCell.setSelected(sameDay(calSelected, cal));
			dayCell.setData(iYear, iMonth, iDate, bToday, bHoliday, iMonthViewCurrentMonth,
					hasRecord, false, false);
			dayCell.invalidate();
			// Advances to the next cell's day; add handles month and year rollover.
			cal.add(Calendar.DATE, 1);
		}
	}

	private DateWidgetDayCell.OnDateCheckListener mOnDayCellClick = new DateWidgetDayCell.OnDateCheckListener() {
		public void onCheck(DateWidgetDayCell item) {
			Calendar date = item.getDate();
			// The clicked day is stored before the callbacks and the redraw, so the highlight
			// follows it.
			calSelected.setTimeInMillis(date.getTimeInMillis());
			if (schedulingIDCallBack != null) {
				schedulingIDCallBack.OnSchedulingIDCallBack(findSchedulingID(date));
			}
			if (selectCallBack != null) {
				selectCallBack.OnDateSelectCallBack(format("yyyy-MM-dd", date), format("yyyy-MM", date));
			}
			// 点击了其他月的日期时翻到那个月
			int clicked = date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH);
			int shown = iMonthViewCurrentYear * 12 + iMonthViewCurrentMonth;
			if (clicked != shown) {
				changeMonth(clicked > shown ? 1 : -1);
			} else {
				// Same month: the grid is refreshed so the selection highlight moves.
				updateCalendar();
			}
		}
	};

	/**
	 * Returns the first remark on that day; later remarks on the same day are not reported.
	 */
	private String findSchedulingID(Calendar date) {
		for (SchedulingInfo info : remarks) {
			Calendar time = parse(info.schedulingTime);
			if (time != null && sameDay(time, date)) {
				return info.schedulingID;
			}
		}
		return "-1";
	}

	/**
	 * Returns null instead of throwing, so one bad entry does not stop the loops that call it.
	 */
	private static Calendar parse(String time) {
		if (time == null) {
			return null;
		}
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat(TIME_PATTERN).parse(time));
			return cal;
		} catch (ParseException e) {
			return null;
		}
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
				&& a.get(Calendar.DATE) == b.get(Calendar.DATE);
	}

	private static String format(String pattern, Calendar cal) {
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}
}
