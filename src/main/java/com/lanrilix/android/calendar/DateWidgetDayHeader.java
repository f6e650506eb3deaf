/*
 * Draws one weekday label cell: a weekend or weekday background rectangle, with the day name from
 * a resource array centred on it once setData supplies a Calendar.DAY_OF_WEEK.
 */
package com.lanrilix.android.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrilix.android.businessexpert.R;

import java.util.Calendar;

/**
 * 日历顶部的星期表头（一格）
 */
public class DateWidgetDayHeader extends View {
	/**
	 * Raw pixels, not scaled by screen density.
	 */
	private static final int fTextSize = 18;
	private Paint pt = new Paint();
	/**
	 * Stays -1 until setData is called, and until then onDraw paints only the background.
	 */
	private int iWeekDay = -1;
	private String[] weekNames;
	// 周末 / 工作日的背景颜色和字体颜色
	private int weekBgColor;
	private int dayBgColor;
	private int fontColor;

	public DateWidgetDayHeader(Context context, int iWidth, int iHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		weekNames = context.getResources().getStringArray(R.array.calendar_week_names);
		weekBgColor = context.getResources().getColor(R.color.Calendar_WeekBgColor);
		dayBgColor = context.getResources().getColor(R.color.Calendar_DayBgColor);
		fontColor = context.getResources().getColor(R.color.Calendar_WeekFontColor);
	}

	// iWeekDay: Calendar.DAY_OF_WEEK
	public void setData(int iWeekDay) {
		this.iWeekDay = iWeekDay;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean weekend = iWeekDay == Calendar.SATURDAY || iWeekDay == Calendar.SUNDAY;
		// The paint is reused across draws, so its fields are reset before use.
		pt.setShader(null);
		pt.setColor(weekend ? weekBgColor : dayBgColor);
		canvas.drawRect(0, 0, getWidth(), getHeight(), pt);
		// Out-of-range values draw no text, so weekNames is never indexed outside its bounds.
		if (iWeekDay < Calendar.SUNDAY || iWeekDay > Calendar.SATURDAY) {
			return;
		}
		// Calendar.SUNDAY is 1, so the array is read Sunday first: SATURDAY (7) reads index 6.
		String name = weekNames[iWeekDay - Calendar.SUNDAY];
		pt.setAntiAlias(true);
		pt.setFakeBoldText(true);
		pt.setTextSize(fTextSize);
		pt.setColor(fontColor);
		// Centres the text horizontally by splitting the leftover width.
		float x = (getWidth() - pt.measureText(name)) / 2;
		// ascent is negative, so this centres the ascent-to-descent box vertically: height 35,
		// ascent -17 and descent 4 give a baseline of (35 - 4 + 17) / 2 = 24.
		float y = (getHeight() - pt.descent() - pt.ascent()) / 2;
		canvas.drawText(name, x, y, pt);
	}
}
