/*
 * Implements a month picker: a row of twelve month buttons plus a year counter with increment and
 * decrement image buttons, built from the date_picker layout. When the view finishes inflating,
 * initView looks up every child, seeds the year and highlight from the device calendar, and
 * attaches a click listener to each button. The fields currYear and dataString are shared by all
 * those listeners. A month click moves the highlight with refash, rebuilds dataString as a
 * year-month string, and hands it to the registered OnSelectCallBack. Year clicks only change
 * currYear and clear the highlight; they do not notify the callback.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanrilix.android.businessexpert.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Compound view that inflates its own children into itself, so any XML that uses it should not
 * supply the month buttons; the R.id lookups in initView expect them to come from
 * R.layout.date_picker.
 */
public class SelectDateView extends LinearLayout {
	/**
	 * Year that month clicks combine into the result string. It is 0 until initView sets it from
	 * the calendar, and from then on only the add and subtract buttons change it.
	 */
	private int currYear = 0;
	/**
	 * One button per month, in calendar order: one is month 1 and twelve is month 12. refash and
	 * the listeners rely on that mapping.
	 */
	private Button one, two, three, four, five, six, seven, eight, nine, ten,
			eleven, twelve;
	/**
	 * Image buttons that step currYear up or down by one per click.
	 */
	private ImageButton adYear, subYear;
	/**
	 * Shows currYear as text. The code only writes to it and never reads it back, so currYear, not
	 * this field's text, decides the year in the result.
	 */
	private EditText year_edt;
	/**
	 * Last year-month value built in this view, in the form year, hyphen, two-digit month. It is
	 * seeded from the calendar in initView and overwritten on each month click before being passed
	 * to callBack.
	 */
	private String dataString;
	/**
	 * Receiver of month selections. Every month listener calls it without a null check, so
	 * setSelectCallBack has to run before the user can tap a month.
	 */
	private OnSelectCallBack callBack;

	/**
	 * Code-only constructor. It inflates nothing, so the month buttons and year controls exist
	 * only when the view is built through the attribute-set constructor.
	 */
	public SelectDateView(Context context) {
		super(context);
	}

	/**
	 * Constructor used when the view is inflated from XML. It adds the date_picker children
	 * immediately so that they are present by the time onFinishInflate runs.
	 */
	public SelectDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's views become direct children of this LinearLayout,
		// and findViewById on this view can reach them.
		inflater.inflate(R.layout.date_picker, this, true);
	}

	/**
	 * Runs after inflation is complete, which is the first point where the child views from
	 * date_picker are guaranteed to be attached. All view lookup and listener wiring is therefore
	 * done here rather than in a constructor.
	 */
	@Override
	protected void onFinishInflate() {
		initView();
	}

	/**
	 * Registers the single receiver of month picks. A later call replaces the earlier receiver,
	 * and passing null makes the next month click fail when the listener calls it.
	 */
	public void setSelectCallBack(OnSelectCallBack callback) {
		this.callBack = callback;
	}

	/**
	 * Finds the fifteen child views, seeds the display from the current date, and wires the
	 * listeners. It must run once, after inflation, because every field it assigns is used without
	 * a null check by refash and the listeners.
	 */
	private void initView() {
		// Each cast assumes the layout declares the id with a matching widget type; a mismatch
		// throws ClassCastException here at startup rather than later on a click.
		one = (Button) findViewById(R.id.one);
		two = (Button) findViewById(R.id.two);
		three = (Button) findViewById(R.id.three);
		four = (Button) findViewById(R.id.four);
		five = (Button) findViewById(R.id.five);
		six = (Button) findViewById(R.id.six);
		seven = (Button) findViewById(R.id.seven);
		eight = (Button) findViewById(R.id.eight);
		nine = (Button) findViewById(R.id.nine);
		ten = (Button) findViewById(R.id.ten);
		eleven = (Button) findViewById(R.id.eleven);
		twelve = (Button) findViewById(R.id.twelve);
		adYear = (ImageButton) findViewById(R.id.addyear);
		subYear = (ImageButton) findViewById(R.id.subyear);
		year_edt = (EditText) findViewById(R.id.year);
		// A single Calendar snapshot supplies the year, the month and the initial dataString, so
		// all three agree even if initialization runs across a month boundary.
		Calendar calendar = Calendar.getInstance();
		// The field display and currYear start from the same calendar year, keeping the shown text
		// and the value used by month clicks in step.
		year_edt.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		currYear = calendar.get(Calendar.YEAR);
		// The pattern yields the same shape that month clicks later build: a four-digit year, a
		// hyphen and a zero-padded month, for example year Y and March gives "Y-03".
		DateFormat format = new SimpleDateFormat("yyyy-MM");
		// Seeded so that dataString holds the current month before any click. It is not sent to
		// callBack here; the receiver hears only explicit month clicks.
		dataString = format.format(calendar.getTime());
		// Calendar.MONTH counts from 0, while refash expects 1 to 12. Adding 1 maps, for example,
		// a MONTH of 0 (January) to refash(1), which highlights button one.
		refash(calendar.get(Calendar.MONTH) + 1);
		// Year increment: the highlight is cleared first, so no month appears selected for the new
		// year until the user taps one.
		adYear.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(0);
				// Pre-increment then display, so the text always shows the new value. There is no
				// upper bound, and the callback is not told about the year change.
				++currYear;
				year_edt.setText(String.valueOf(currYear));

			}
		});
		// Year decrement mirrors the increment: clear the highlight, step currYear down by one,
		// and show it. There is no lower bound, so repeated clicks can go to zero and below.
		subYear.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(0);
				--currYear;
				year_edt.setText(String.valueOf(currYear));
			}
		});
		// Every month listener follows the same three steps in order: highlight the month, rebuild
		// dataString from the current currYear, then notify callBack. Because currYear is read at
		// click time, a year change made after a month was picked applies only to the next month
		// click.
		one.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(1);
				// mdNumber pads months below ten, so with currYear holding Y this gives "Y-01",
				// matching the yyyy-MM shape set in initView.
				dataString = String.valueOf(currYear) + "-" + mdNumber(1);
				// The callback receives the freshly built string. Any exception it throws
				// propagates out of this click handler.
				callBack.OnMonthSelectCallBack(dataString);
			}
		});
		two.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(2);
				dataString = String.valueOf(currYear) + "-" + mdNumber(2);
				callBack.OnMonthSelectCallBack(dataString);
			}
		});
		three.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(3);
				dataString = String.valueOf(currYear) + "-" + mdNumber(3);
				callBack.OnMonthSelectCallBack(dataString);
			}
		});
		four.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(4);
				dataString = String.valueOf(currYear) + "-" + mdNumber(4);
				callBack.OnMonthSelectCallBack(dataString);
			}
		});
		five.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(5);
				dataString = String.valueOf(currYear) + "-" + mdNumber(5);
				callBack.OnMonthSelectCallBack(dataString);
			}
		});
		six.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(6);
				dataString = String.valueOf(currYear) + "-" + mdNumber(6);
				callBack.OnMonthSelectCallBack(dataString);
			}
		});
		seven.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(7);
				dataString = String.valueOf(currYear) + "-" + mdNumber(7);
				callBack.OnMonthSelectCallBack(dataString);
			}
		});
		eight.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(8);
				dataString = String.valueOf(currYear) + "-" + mdNumber(8);
				callBack.OnMonthSelectCallBack(dataString);
			}
		});
		nine.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(9);
				dataString = String.valueOf(currYear) + "-" + mdNumber(9);
				callBack.OnMonthSelectCallBack(dataString);
			}
		});
		// Months ten to twelve skip mdNumber and use String.valueOf directly. Since these are
		// already two digits, the output is the same; for example, button ten with currYear Y
		// gives "Y-10".
		ten.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(10);
				dataString = String.valueOf(currYear) + "-" + String.valueOf(10);
				callBack.OnMonthSelectCallBack(dataString);
			}
		});
		// Same pattern as button ten; the result is "Y-11" for currYear Y.
		eleven.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(11);
				dataString = String.valueOf(currYear) + "-" + String.valueOf(11);
				callBack.OnMonthSelectCallBack(dataString);
			}
		});
		// Last month button; it produces "Y-12" and highlights twelve.
		twelve.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				refash(12);
				dataString = String.valueOf(currYear) + "-" + String.valueOf(12);
				callBack.OnMonthSelectCallBack(dataString);
			}
		});
	}

	/**
	 * Zero-pads a month number to two characters. For example, 3 becomes "03" and 11 stays "11".
	 * Negative inputs also take the first branch, so -1 would give "0-1"; the callers pass only 1
	 * to 9.
	 */
	private String mdNumber(int i) {
		if (i < 10) {
			return "0" + String.valueOf(i);
		} else {
			return String.valueOf(i);
		}
	}

	/**
	 * Sets the visual state of all twelve month buttons. Case 0 shows every button with the
	 * kongbai background and app_text_color text. Cases 1 to 12 do the same except that the button
	 * for that month gets month_focus and white text. Because every case rewrites all twelve
	 * buttons, the previous highlight is removed without having to track which button held it.
	 */
	private void refash(int i) {
		// Any value outside 0 to 12 matches no case, so the buttons keep whatever state they had.
		switch (i) {
		// Used by the year buttons to show that no month is selected for the newly chosen year.
		case 0:
			one.setBackgroundResource(R.drawable.kongbai);
			two.setBackgroundResource(R.drawable.kongbai);
			three.setBackgroundResource(R.drawable.kongbai);
			four.setBackgroundResource(R.drawable.kongbai);
			five.setBackgroundResource(R.drawable.kongbai);
			six.setBackgroundResource(R.drawable.kongbai);
			seven.setBackgroundResource(R.drawable.kongbai);
			eight.setBackgroundResource(R.drawable.kongbai);
			nine.setBackgroundResource(R.drawable.kongbai);
			ten.setBackgroundResource(R.drawable.kongbai);
			eleven.setBackgroundResource(R.drawable.kongbai);
			twelve.setBackgroundResource(R.drawable.kongbai);
			// Text colour is reset together with the background, so a button that loses
			// month_focus also loses the white text it had while highlighted.
			one.setTextColor(getResources().getColor(R.color.app_text_color));
			two.setTextColor(getResources().getColor(R.color.app_text_color));
			three.setTextColor(getResources().getColor(R.color.app_text_color));
			four.setTextColor(getResources().getColor(R.color.app_text_color));
			five.setTextColor(getResources().getColor(R.color.app_text_color));
			six.setTextColor(getResources().getColor(R.color.app_text_color));
			seven.setTextColor(getResources().getColor(R.color.app_text_color));
			eight.setTextColor(getResources().getColor(R.color.app_text_color));
			nine.setTextColor(getResources().getColor(R.color.app_text_color));
			ten.setTextColor(getResources().getColor(R.color.app_text_color));
			eleven.setTextColor(getResources().getColor(R.color.app_text_color));
			twelve.setTextColor(getResources().getColor(R.color.app_text_color));
			break;
		// Case 1: only button one is highlighted. The remaining cases differ solely in which
		// single button receives month_focus and white text.
		case 1:
			one.setBackgroundResource(R.drawable.month_focus);
			two.setBackgroundResource(R.drawable.kongbai);
			three.setBackgroundResource(R.drawable.kongbai);
			four.setBackgroundResource(R.drawable.kongbai);
			five.setBackgroundResource(R.drawable.kongbai);
			six.setBackgroundResource(R.drawable.kongbai);
			seven.setBackgroundResource(R.drawable.kongbai);
			eight.setBackgroundResource(R.drawable.kongbai);
			nine.setBackgroundResource(R.drawable.kongbai);
			ten.setBackgroundResource(R.drawable.kongbai);
			eleven.setBackgroundResource(R.drawable.kongbai);
			twelve.setBackgroundResource(R.drawable.kongbai);
			// The white text pairs with the month_focus background set above for the same button;
			// changing one without the other would leave the selected month inconsistent with the
			// rest.
			one.setTextColor(getResources().getColor(R.color.white));
			two.setTextColor(getResources().getColor(R.color.app_text_color));
			three.setTextColor(getResources().getColor(R.color.app_text_color));
			four.setTextColor(getResources().getColor(R.color.app_text_color));
			five.setTextColor(getResources().getColor(R.color.app_text_color));
			six.setTextColor(getResources().getColor(R.color.app_text_color));
			seven.setTextColor(getResources().getColor(R.color.app_text_color));
			eight.setTextColor(getResources().getColor(R.color.app_text_color));
			nine.setTextColor(getResources().getColor(R.color.app_text_color));
			ten.setTextColor(getResources().getColor(R.color.app_text_color));
			eleven.setTextColor(getResources().getColor(R.color.app_text_color));
			twelve.setTextColor(getResources().getColor(R.color.app_text_color));
			break;
		// Case 2: button two highlighted, all others reset.
		case 2:
			one.setBackgroundResource(R.drawable.kongbai);
			two.setBackgroundResource(R.drawable.month_focus);
			three.setBackgroundResource(R.drawable.kongbai);
			four.setBackgroundResource(R.drawable.kongbai);
			five.setBackgroundResource(R.drawable.kongbai);
			six.setBackgroundResource(R.drawable.kongbai);
			seven.setBackgroundResource(R.drawable.kongbai);
			eight.setBackgroundResource(R.drawable.kongbai);
			nine.setBackgroundResource(R.drawable.kongbai);
			ten.setBackgroundResource(R.drawable.kongbai);
			eleven.setBackgroundResource(R.drawable.kongbai);
			twelve.setBackgroundResource(R.drawable.kongbai);
			one.setTextColor(getResources().getColor(R.color.app_text_color));
			two.setTextColor(getResources().getColor(R.color.white));
			three.setTextColor(getResources().getColor(R.color.app_text_color));
			four.setTextColor(getResources().getColor(R.color.app_text_color));
			five.setTextColor(getResources().getColor(R.color.app_text_color));
			six.setTextColor(getResources().getColor(R.color.app_text_color));
			seven.setTextColor(getResources().getColor(R.color.app_text_color));
			eight.setTextColor(getResources().getColor(R.color.app_text_color));
			nine.setTextColor(getResources().getColor(R.color.app_text_color));
			ten.setTextColor(getResources().getColor(R.color.app_text_color));
			eleven.setTextColor(getResources().getColor(R.color.app_text_color));
			twelve.setTextColor(getResources().getColor(R.color.app_text_color));
			break;
		// Case 3: button three highlighted, all others reset.
		case 3:
			one.setBackgroundResource(R.drawable.kongbai);
			two.setBackgroundResource(R.drawable.kongbai);
			three.setBackgroundResource(R.drawable.month_focus);
			four.setBackgroundResource(R.drawable.kongbai);
			five.setBackgroundResource(R.drawable.kongbai);
			six.setBackgroundResource(R.drawable.kongbai);
			seven.setBackgroundResource(R.drawable.kongbai);
			eight.setBackgroundResource(R.drawable.kongbai);
			nine.setBackgroundResource(R.drawable.kongbai);
			ten.setBackgroundResource(R.drawable.kongbai);
			eleven.setBackgroundResource(R.drawable.kongbai);
			twelve.setBackgroundResource(R.drawable.kongbai);
			one.setTextColor(getResources().getColor(R.color.app_text_color));
			two.setTextColor(getResources().getColor(R.color.app_text_color));
			three.setTextColor(getResources().getColor(R.color.white));
			four.setTextColor(getResources().getColor(R.color.app_text_color));
			five.setTextColor(getResources().getColor(R.color.app_text_color));
			six.setTextColor(getResources().getColor(R.color.app_text_color));
			seven.setTextColor(getResources().getColor(R.color.app_text_color));
			eight.setTextColor(getResources().getColor(R.color.app_text_color));
			nine.setTextColor(getResources().getColor(R.color.app_text_color));
			ten.setTextColor(getResources().getColor(R.color.app_text_color));
			eleven.setTextColor(getResources().getColor(R.color.app_text_color));
			twelve.setTextColor(getResources().getColor(R.color.app_text_color));
			break;
		// Case 4: button four highlighted, all others reset.
		case 4:
			one.setBackgroundResource(R.drawable.kongbai);
			two.setBackgroundResource(R.drawable.kongbai);
			three.setBackgroundResource(R.drawable.kongbai);
			four.setBackgroundResource(R.drawable.month_focus);
			five.setBackgroundResource(R.drawable.kongbai);
			six.setBackgroundResource(R.drawable.kongbai);
			seven.setBackgroundResource(R.drawable.kongbai);
			eight.setBackgroundResource(R.drawable.kongbai);
			nine.setBackgroundResource(R.drawable.kongbai);
			ten.setBackgroundResource(R.drawable.kongbai);
			eleven.setBackgroundResource(R.drawable.kongbai);
			twelve.setBackgroundResource(R.drawable.kongbai);
			one.setTextColor(getResources().getColor(R.color.app_text_color));
			two.setTextColor(getResources().getColor(R.color.app_text_color));
			three.setTextColor(getResources().getColor(R.color.app_text_color));
			four.setTextColor(getResources().getColor(R.color.white));
			five.setTextColor(getResources().getColor(R.color.app_text_color));
			six.setTextColor(getResources().getColor(R.color.app_text_color));
			seven.setTextColor(getResources().getColor(R.color.app_text_color));
			eight.setTextColor(getResources().getColor(R.color.app_text_color));
			nine.setTextColor(getResources().getColor(R.color.app_text_color));
			ten.setTextColor(getResources().getColor(R.color.app_text_color));
			eleven.setTextColor(getResources().getColor(R.color.app_text_color));
			twelve.setTextColor(getResources().getColor(R.color.app_text_color));
			break;
		// Case 5: button five highlighted, all others reset.
		case 5:
			one.setBackgroundResource(R.drawable.kongbai);
			two.setBackgroundResource(R.drawable.kongbai);
			three.setBackgroundResource(R.drawable.kongbai);
			four.setBackgroundResource(R.drawable.kongbai);
			five.setBackgroundResource(R.drawable.month_focus);
			six.setBackgroundResource(R.drawable.kongbai);
			seven.setBackgroundResource(R.drawable.kongbai);
			eight.setBackgroundResource(R.drawable.kongbai);
			nine.setBackgroundResource(R.drawable.kongbai);
			ten.setBackgroundResource(R.drawable.kongbai);
			eleven.setBackgroundResource(R.drawable.kongbai);
			twelve.setBackgroundResource(R.drawable.kongbai);
			one.setTextColor(getResources().getColor(R.color.app_text_color));
			two.setTextColor(getResources().getColor(R.color.app_text_color));
			three.setTextColor(getResources().getColor(R.color.app_text_color));
			four.setTextColor(getResources().getColor(R.color.app_text_color));
			five.setTextColor(getResources().getColor(R.color.white));
			six.setTextColor(getResources().getColor(R.color.app_text_color));
			seven.setTextColor(getResources().getColor(R.color.app_text_color));
			eight.setTextColor(getResources().getColor(R.color.app_text_color));
			nine.setTextColor(getResources().getColor(R.color.app_text_color));
			ten.setTextColor(getResources().getColor(R.color.app_text_color));
			eleven.setTextColor(getResources().getColor(R.color.app_text_color));
			twelve.setTextColor(getResources().getColor(R.color.app_text_color));
			break;
		// Case 6: button six highlighted, all others reset.
		case 6:
			one.setBackgroundResource(R.drawable.kongbai);
			two.setBackgroundResource(R.drawable.kongbai);
			three.setBackgroundResource(R.drawable.kongbai);
			four.setBackgroundResource(R.drawable.kongbai);
			five.setBackgroundResource(R.drawable.kongbai);
			six.setBackgroundResource(R.drawable.month_focus);
			seven.setBackgroundResource(R.drawable.kongbai);
			eight.setBackgroundResource(R.drawable.kongbai);
			nine.setBackgroundResource(R.drawable.kongbai);
			ten.setBackgroundResource(R.drawable.kongbai);
			eleven.setBackgroundResource(R.drawable.kongbai);
			twelve.setBackgroundResource(R.drawable.kongbai);
			one.setTextColor(getResources().getColor(R.color.app_text_color));
			two.setTextColor(getResources().getColor(R.color.app_text_color));
			three.setTextColor(getResources().getColor(R.color.app_text_color));
			four.setTextColor(getResources().getColor(R.color.app_text_color));
			five.setTextColor(getResources().getColor(R.color.app_text_color));
			six.setTextColor(getResources().getColor(R.color.white));
			seven.setTextColor(getResources().getColor(R.color.app_text_color));
			eight.setTextColor(getResources().getColor(R.color.app_text_color));
			nine.setTextColor(getResources().getColor(R.color.app_text_color));
			ten.setTextColor(getResources().getColor(R.color.app_text_color));
			eleven.setTextColor(getResources().getColor(R.color.app_text_color));
			twelve.setTextColor(getResources().getColor(R.color.app_text_color));
			break;
		// Case 7: button seven highlighted, all others reset.
		case 7:
			one.setBackgroundResource(R.drawable.kongbai);
			two.setBackgroundResource(R.drawable.kongbai);
			three.setBackgroundResource(R.drawable.kongbai);
			four.setBackgroundResource(R.drawable.kongbai);
			five.setBackgroundResource(R.drawable.kongbai);
			six.setBackgroundResource(R.drawable.kongbai);
			seven.setBackgroundResource(R.drawable.month_focus);
			eight.setBackgroundResource(R.drawable.kongbai);
			nine.setBackgroundResource(R.drawable.kongbai);
			ten.setBackgroundResource(R.drawable.kongbai);
			eleven.setBackgroundResource(R.drawable.kongbai);
			twelve.setBackgroundResource(R.drawable.kongbai);
			one.setTextColor(getResources().getColor(R.color.app_text_color));
			two.setTextColor(getResources().getColor(R.color.app_text_color));
			three.setTextColor(getResources().getColor(R.color.app_text_color));
			four.setTextColor(getResources().getColor(R.color.app_text_color));
			five.setTextColor(getResources().getColor(R.color.app_text_color));
			six.setTextColor(getResources().getColor(R.color.app_text_color));
			seven.setTextColor(getResources().getColor(R.color.white));
			eight.setTextColor(getResources().getColor(R.color.app_text_color));
			nine.setTextColor(getResources().getColor(R.color.app_text_color));
			ten.setTextColor(getResources().getColor(R.color.app_text_color));
			eleven.setTextColor(getResources().getColor(R.color.app_text_color));
			twelve.setTextColor(getResources().getColor(R.color.app_text_color));
			break;
		// Case 8: button eight highlighted, all others reset.
		case 8:
			one.setBackgroundResource(R.drawable.kongbai);
			two.setBackgroundResource(R.drawable.kongbai);
			three.setBackgroundResource(R.drawable.kongbai);
			four.setBackgroundResource(R.drawable.kongbai);
			five.setBackgroundResource(R.drawable.kongbai);
			six.setBackgroundResource(R.drawable.kongbai);
			seven.setBackgroundResource(R.drawable.kongbai);
			eight.setBackgroundResource(R.drawable.month_focus);
			nine.setBackgroundResource(R.drawable.kongbai);
			ten.setBackgroundResource(R.drawable.kongbai);
			eleven.setBackgroundResource(R.drawable.kongbai);
			twelve.setBackgroundResource(R.drawable.kongbai);
			one.setTextColor(getResources().getColor(R.color.app_text_color));
			two.setTextColor(getResources().getColor(R.color.app_text_color));
			three.setTextColor(getResources().getColor(R.color.app_text_color));
			four.setTextColor(getResources().getColor(R.color.app_text_color));
			five.setTextColor(getResources().getColor(R.color.app_text_color));
			six.setTextColor(getResources().getColor(R.color.app_text_color));
			seven.setTextColor(getResources().getColor(R.color.app_text_color));
			eight.setTextColor(getResources().getColor(R.color.white));
			nine.setTextColor(getResources().getColor(R.color.app_text_color));
			ten.setTextColor(getResources().getColor(R.color.app_text_color));
			eleven.setTextColor(getResources().getColor(R.color.app_text_color));
			twelve.setTextColor(getResources().getColor(R.color.app_text_color));
			break;
		// Case 9: button nine highlighted, all others reset.
		case 9:
			one.setBackgroundResource(R.drawable.kongbai);
			two.setBackgroundResource(R.drawable.kongbai);
			three.setBackgroundResource(R.drawable.kongbai);
			four.setBackgroundResource(R.drawable.kongbai);
			five.setBackgroundResource(R.drawable.kongbai);
			six.setBackgroundResource(R.drawable.kongbai);
			seven.setBackgroundResource(R.drawable.kongbai);
			eight.setBackgroundResource(R.drawable.kongbai);
			nine.setBackgroundResource(R.drawable.month_focus);
			ten.setBackgroundResource(R.drawable.kongbai);
			eleven.setBackgroundResource(R.drawable.kongbai);
			twelve.setBackgroundResource(R.drawable.kongbai);
			one.setTextColor(getResources().getColor(R.color.app_text_color));
			two.setTextColor(getResources().getColor(R.color.app_text_color));
			three.setTextColor(getResources().getColor(R.color.app_text_color));
			four.setTextColor(getResources().getColor(R.color.app_text_color));
			five.setTextColor(getResources().getColor(R.color.app_text_color));
			six.setTextColor(getResources().getColor(R.color.app_text_color));
			seven.setTextColor(getResources().getColor(R.color.app_text_color));
			eight.setTextColor(getResources().getColor(R.color.app_text_color));
			nine.setTextColor(getResources().getColor(R.color.white));
			ten.setTextColor(getResources().getColor(R.color.app_text_color));
			eleven.setTextColor(getResources().getColor(R.color.app_text_color));
			twelve.setTextColor(getResources().getColor(R.color.app_text_color));
			break;
		// Case 10: button ten highlighted, all others reset. It is reached both from initView when
		// the calendar month is October and from the ten button.
		case 10:
			one.setBackgroundResource(R.drawable.kongbai);
			two.setBackgroundResource(R.drawable.kongbai);
			three.setBackgroundResource(R.drawable.kongbai);
			four.setBackgroundResource(R.drawable.kongbai);
			five.setBackgroundResource(R.drawable.kongbai);
			six.setBackgroundResource(R.drawable.kongbai);
			seven.setBackgroundResource(R.drawable.kongbai);
			eight.setBackgroundResource(R.drawable.kongbai);
			nine.setBackgroundResource(R.drawable.kongbai);
			ten.setBackgroundResource(R.drawable.month_focus);
			eleven.setBackgroundResource(R.drawable.kongbai);
			twelve.setBackgroundResource(R.drawable.kongbai);
			one.setTextColor(getResources().getColor(R.color.app_text_color));
			two.setTextColor(getResources().getColor(R.color.app_text_color));
			three.setTextColor(getResources().getColor(R.color.app_text_color));
			four.setTextColor(getResources().getColor(R.color.app_text_color));
			five.setTextColor(getResources().getColor(R.color.app_text_color));
			six.setTextColor(getResources().getColor(R.color.app_text_color));
			seven.setTextColor(getResources().getColor(R.color.app_text_color));
			eight.setTextColor(getResources().getColor(R.color.app_text_color));
			nine.setTextColor(getResources().getColor(R.color.app_text_color));
			ten.setTextColor(getResources().getColor(R.color.white));
			eleven.setTextColor(getResources().getColor(R.color.app_text_color));
			twelve.setTextColor(getResources().getColor(R.color.app_text_color));
			break;
		// Case 11: button eleven highlighted, all others reset.
		case 11:
			one.setBackgroundResource(R.drawable.kongbai);
			two.setBackgroundResource(R.drawable.kongbai);
			three.setBackgroundResource(R.drawable.kongbai);
			four.setBackgroundResource(R.drawable.kongbai);
			five.setBackgroundResource(R.drawable.kongbai);
			six.setBackgroundResource(R.drawable.kongbai);
			seven.setBackgroundResource(R.drawable.kongbai);
			eight.setBackgroundResource(R.drawable.kongbai);
			nine.setBackgroundResource(R.drawable.kongbai);
			ten.setBackgroundResource(R.drawable.kongbai);
			eleven.setBackgroundResource(R.drawable.month_focus);
			twelve.setBackgroundResource(R.drawable.kongbai);
			one.setTextColor(getResources().getColor(R.color.app_text_color));
			two.setTextColor(getResources().getColor(R.color.app_text_color));
			three.setTextColor(getResources().getColor(R.color.app_text_color));
			four.setTextColor(getResources().getColor(R.color.app_text_color));
			five.setTextColor(getResources().getColor(R.color.app_text_color));
			six.setTextColor(getResources().getColor(R.color.app_text_color));
			seven.setTextColor(getResources().getColor(R.color.app_text_color));
			eight.setTextColor(getResources().getColor(R.color.app_text_color));
			nine.setTextColor(getResources().getColor(R.color.app_text_color));
			ten.setTextColor(getResources().getColor(R.color.app_text_color));
			eleven.setTextColor(getResources().getColor(R.color.white));
			twelve.setTextColor(getResources().getColor(R.color.app_text_color));
			break;
		// Case 12: button twelve highlighted. It is reached from initView when Calendar.MONTH is
		// 11, since initView adds one before calling refash.
		case 12:
			one.setBackgroundResource(R.drawable.kongbai);
			two.setBackgroundResource(R.drawable.kongbai);
			three.setBackgroundResource(R.drawable.kongbai);
			four.setBackgroundResource(R.drawable.kongbai);
			five.setBackgroundResource(R.drawable.kongbai);
			six.setBackgroundResource(R.drawable.kongbai);
			seven.setBackgroundResource(R.drawable.kongbai);
			eight.setBackgroundResource(R.drawable.kongbai);
			nine.setBackgroundResource(R.drawable.kongbai);
			ten.setBackgroundResource(R.drawable.kongbai);
			eleven.setBackgroundResource(R.drawable.kongbai);
			twelve.setBackgroundResource(R.drawable.month_focus);
			one.setTextColor(getResources().getColor(R.color.app_text_color));
			two.setTextColor(getResources().getColor(R.color.app_text_color));
			three.setTextColor(getResources().getColor(R.color.app_text_color));
			four.setTextColor(getResources().getColor(R.color.app_text_color));
			five.setTextColor(getResources().getColor(R.color.app_text_color));
			six.setTextColor(getResources().getColor(R.color.app_text_color));
			seven.setTextColor(getResources().getColor(R.color.app_text_color));
			eight.setTextColor(getResources().getColor(R.color.app_text_color));
			nine.setTextColor(getResources().getColor(R.color.app_text_color));
			ten.setTextColor(getResources().getColor(R.color.app_text_color));
			eleven.setTextColor(getResources().getColor(R.color.app_text_color));
			twelve.setTextColor(getResources().getColor(R.color.white));
			// Each case ends with break, so no case falls through into the next one's resets.
			break;

		}
	}
}
