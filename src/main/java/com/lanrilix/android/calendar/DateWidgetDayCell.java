/*
 * Draws one day cell of a month calendar as a focusable custom view, and reports taps or
 * center/enter key presses to a registered OnDateCheckListener. A caller fills the cell through
 * setData. onDraw then paints a white background. Next, drawDayView paints a round day icon,
 * highlighted when selected, focused or touched, plus optional reminder and clock marks. Finally
 * drawDayNumber centers the day number over the icon. All steps share one Paint and one RectF, so
 * each step leaves rect at bounds that the next step uses for positioning.
 */
package com.lanrilix.android.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.lanrilix.android.businessexpert.R;

import java.util.Calendar;

public class DateWidgetDayCell extends View {

	private OnDateCheckListener listener = null;
	/**
	 * Shared by every draw step; later steps reset the attributes they need, such as typeface,
	 * shader and underline.
	 */
	private Paint pt = new Paint();

	// use a rect as our basic bounds
	private RectF rect = new RectF();
	/**
	 * Full-size bounds for the white background, kept apart so rect can be resized by the icon
	 * steps.
	 */
	private RectF bg = new RectF();
	private static final int fTextSize = 20;
	public static int ANIM_ALPHA_DURATION = 100;

	// cache
	private String sDate = "";

	/**
	 * iDateMonth is handed straight to Calendar.MONTH in getDate, so it must be the 0-based
	 * Calendar month.
	 */
	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;

	public boolean bSelected = false;
	public boolean bIsActiveMonth = false;
	public boolean bToday = false;
	/**
	 * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL, so a pressed cell draws like a
	 * focused one.
	 */
	public boolean bTouchedDown = false;
	public boolean bHoliday = false;

	// 日历上显示标志
	public boolean hasRecord = false;

	public boolean hasClock = false;

	public boolean hasSummary = false;

	/**
	 * The fixed size goes into LinearLayout params; being focusable lets D-pad navigation reach
	 * the cell and onKeyDown fire.
	 */
	public DateWidgetDayCell(Context context, int iWidth, int iHeight) {
		super(context);
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
	}

	// 获取此视图的日期
	public Calendar getDate() {
		Calendar calDate = Calendar.getInstance();
		// clear() unsets the time fields first, so the result is midnight of the stored day rather
		// than carrying the current time.
		calDate.clear();

		calDate.set(Calendar.YEAR, iDateYear);
		calDate.set(Calendar.MONTH, iDateMonth);
		calDate.set(Calendar.DAY_OF_MONTH, iDateDay);

		return calDate;
	}

	// 设置
	public void setData(int iYear, int iMonth, int iDay, Boolean bToday,
			Boolean bHoliday, int iActiveMonth, boolean hasRecord,
			boolean hasClock, boolean hasSummary) {
		iDateYear = iYear;
		iDateMonth = iMonth;
		iDateDay = iDay;

		sDate = Integer.toString(iDateDay);

		// Cells whose month differs from iActiveMonth get CalendarView.unPresentMonth_FontColor in
		// drawDayNumber.
		bIsActiveMonth = (iDateMonth == iActiveMonth);
		this.bToday = bToday;
		this.bHoliday = bHoliday;
		this.hasRecord = hasRecord;
		this.hasClock = hasClock;
		this.hasSummary = hasSummary;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// setup our bounds
		rect.set(0, 0, getWidth(), getHeight());
		rect.inset(0.5f, 0.5f);

		bg.set(0, 0, getWidth(), getHeight());

		// Read once so the icon highlight uses one consistent state for this frame.
		boolean bFocused = IsViewFocused();
		// bg
		pt.setColor(0xFFFFFFFF);
		canvas.drawRect(bg, pt);

		drawDayView(canvas, bFocused);

		// Must run after drawDayView, because it centers the text horizontally in rect, which is
		// left at either the full or the inner icon bounds; both share the same center.
		drawDayNumber(canvas);

	}

	// 是否处于焦点或按下状态
	public boolean IsViewFocused() {
		// Keyboard focus and an active touch both count, so a tap highlights the cell before the
		// listener fires.
		return isFocused() || bTouchedDown;
	}

	// 日期图标的绘制
	private void drawDayView(Canvas canvas, boolean bFocused) {
		// 绘制选中的日期图标
		if (bSelected || bFocused) {

			pt.setColor(0xFFFFFFFF);
			canvas.drawRect(rect, pt);

			if (bFocused)
				pt.setColor(0xFF4EB1E0);
			if (bSelected)
				pt.setColor(0xFF4EB1E0);

			pt.setAntiAlias(true);
			// The icon bounds trim a fifth from each side; for a 70x70 cell that is 14..56 on both
			// axes, and radii of half the width and height make it a circle.
			rect.set(getWidth() / 5, getHeight() / 5,
					getWidth() - getWidth() / 5, getHeight() - getHeight() / 5);
			canvas.drawRoundRect(rect, (rect.right - rect.left) / 2,
					(rect.bottom - rect.top) / 2, pt);

			pt.setShader(null);
			// Restores full bounds for the marks and number that follow.
			rect.set(0, 0, getWidth(), getHeight());

		}
		// 绘制普通的日期图标
		else {
			// Unselected icons take their fill from getColorBkg, so today is filled differently
			// from other days.
			pt.setColor(getColorBkg(bHoliday, bToday));
			rect.set(getWidth() / 5, getHeight() / 5,
					getWidth() - getWidth() / 5, getHeight() - getHeight() / 5);
			canvas.drawRoundRect(rect, (rect.right - rect.left) / 2,
					(rect.bottom - rect.top) / 2, pt);

		}

		// CreateReminder leaves rect at the inner icon bounds, which CreatBitMap then uses as its
		// origin.
		if (hasRecord) {
			CreateReminder(canvas, CalendarView.special_Reminder);
		}

		if (hasClock) {

			CreatBitMap(canvas, R.drawable.clock_cal); // 消息图表
		}

	}

	// 日期数字的绘制
	public void drawDayNumber(Canvas canvas) {

		pt.setTypeface(null);

		pt.setAntiAlias(true);
		pt.setShader(null);
		pt.setFakeBoldText(true);
		pt.setTextSize(fTextSize);
		pt.setColor(CalendarView.isPresentMonth_FontColor);
		pt.setUnderlineText(false);

		if (!bIsActiveMonth) {
			pt.setColor(CalendarView.unPresentMonth_FontColor);
		}

		if (bToday) {
			pt.setUnderlineText(true);
		}

		// 绘制当前日期数字在日期图标的居中位置

		int iPosX = (int) rect.left + ((int) rect.width() >> 1)
				- ((int) pt.measureText(sDate) >> 1);

		// The baseline centers the text block vertically; with height 60 and a text height of 24
		// it is 60 - 18 = 42 minus the font's bottom metric.
		int iPosY = (int) (getHeight() - (getHeight() - getTextHeight()) / 2 - pt
				.getFontMetrics().bottom);

		canvas.drawText(sDate, iPosX, iPosY, pt);

		// Cleared so today's underline does not carry into the next draw on the shared Paint.
		pt.setUnderlineText(false);

	}

	private int getTextHeight() {
		// ascent() is negative, so negating it and adding descent() gives the full line height in
		// pixels.
		return (int) (-pt.ascent() + pt.descent());
	}

	// 获取绘制日期图标的背景颜色 （今天，其他日期）
	public static int getColorBkg(boolean bHoliday, boolean bToday) {
		return bToday ? CalendarView.isToday_BgColor
				: CalendarView.Calendar_DayBgColor;
	}

	public void setSelected(boolean bEnable) {
		// Redraws only when the state actually changes.
		if (bSelected != bEnable) {
			bSelected = bEnable;
			invalidate();
		}
	}

	public void setDateCheckListener(OnDateCheckListener itemClick) {
		listener = itemClick;
	}

	public interface OnDateCheckListener {
		void onCheck(DateWidgetDayCell view);
	}

	public void doItemClick() {
		if (listener != null)
			listener.onCheck(this);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean bHandled = false;

		// touch+focus，如果操作未成功可以选择设置为false
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Returning true on ACTION_DOWN makes the view receive the later ACTION_UP or
			// ACTION_CANCEL; other actions, such as moves, return false.
			bHandled = true;
			bTouchedDown = true;
			invalidate();

			startAlphaAnimIn(this);
		}

		// A cancelled gesture clears the highlight without firing the listener.
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			bHandled = true;
			bTouchedDown = false;
			invalidate();
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			bHandled = true;
			bTouchedDown = false;
			invalidate();

			// Only a completed press reaches the listener.
			doItemClick();
		}

		return bHandled;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default key handling result is returned unchanged; center and enter also fire the
		// listener.
		boolean bResult = super.onKeyDown(keyCode, event);

		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				|| (keyCode == KeyEvent.KEYCODE_ENTER)) {
			doItemClick();
		}

		return bResult;
	}

	// 淡入动画
	public static void startAlphaAnimIn(View view) {
		// Fades the view from half to full opacity over ANIM_ALPHA_DURATION milliseconds as
		// feedback on press.
		AlphaAnimation anim = new AlphaAnimation(0.5F, 1.0F);
		anim.setDuration(ANIM_ALPHA_DURATION);
		anim.startNow();
		view.startAnimation(anim);
	}

	// 创建提醒图标
	public void CreateReminder(Canvas canvas, int Color) {
		// Saves the current color so the icon color set by drawDayView is restored after the mark.
		int tpc = pt.getColor();
		pt.setColor(Color);
		// A small bar spanning the middle seventh across and the bottom seventh down; for a 70x70
		// cell that is x 30..40 and y 60..70, with radii equal to its size so the ends are fully
		// rounded.
		rect.set(3 * getWidth() / 7, 6 * getHeight() / 7, 4 * getWidth() / 7,
				getHeight());
		canvas.drawRoundRect(rect, (rect.right - rect.left),
				(rect.bottom - rect.top), pt);

		rect.set(getWidth() / 5, getHeight() / 5, getWidth() - getWidth() / 5,
				getHeight() - getHeight() / 5);

		pt.setColor(tpc);

	}

	// 总结提醒
	public void CreateSummary(Canvas canvas, int Color) {

		pt.setStyle(Paint.Style.FILL_AND_STROKE);
		pt.setColor(Color);

		Path path = new Path();
		path.moveTo(rect.left - rect.width() / 4, rect.bottom);// 此点为多边形的起点
		path.lineTo(rect.bottom - rect.width() * 3 / 4, rect.right);
		path.lineTo(rect.left, rect.top + rect.width() * 3 / 4);
		path.lineTo(rect.left - rect.width(), rect.bottom - rect.width() * 3
				/ 4);
		path.close(); // 使这些点构成封闭的多边形

		canvas.drawPath(path, pt);

	}

	// 创建消息图
	public void CreatBitMap(Canvas canvas, int Rid) {
		Resources res = getContext().getResources();

		// The resource is decoded on every call, so each redraw of a cell with a clock decodes the
		// bitmap again.
		Bitmap bit = BitmapFactory.decodeResource(res, Rid);

		canvas.drawBitmap(bit, rect.left, rect.left, pt);
	}

	// 创建计划图
	private void CreatJihuaBitMap(Canvas canvas, int Rid) {
		Resources res = getContext().getResources();

		Bitmap bit = BitmapFactory.decodeResource(res, Rid);

		canvas.drawBitmap(bit, rect.right - rect.width() / 3, rect.top, pt);
	}

	// 总结
	private void CreatSummaryBitMap(Canvas canvas, int Rid) {
		Resources res = getContext().getResources();

		Bitmap bit = BitmapFactory.decodeResource(res, Rid);

		canvas.drawBitmap(bit, rect.right - rect.width() / 3,
				rect.top + rect.height() * 2 / 3, pt);
	}
}
