package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.MyPOICustomerActivity;
import com.lanrilix.android.businessexpert.activity.SignMapActivity;
import com.lanrilix.android.businessexpert.activity.SignRecordListActivity;
import com.lanrilix.android.businessexpert.activity.SignShowActivity;
import com.lanrilix.android.businessexpert.activity.SignShowContainActivity;
import com.lanrilix.android.businessexpert.activity.TargetEntry;
import com.lanrilix.android.businessexpert.activity.ViewMyPoiActivity;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.calendar.CalendarView;
import com.lanrilix.android.calendar.DateWidgetDayCell;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Sign-in area (issue 7): signs and visits, records, visit progress, plans, targets, the helper tab, photo wall, analysis. */
@RunWith(RobolectricTestRunner.class)
public class SignJobsTest {
	@After
	public void homePosition() {
		System.clearProperty("businessexpert.location.lat");
		System.clearProperty("businessexpert.location.lon");
	}

	/** Waits for a seeded shop in the customer list (synchronised from getStore) and opens its detail screen. */
	static ViewMyPoiActivity openShop(MainActivity main, String name) {
		MyPOICustomerActivity customers = (MyPOICustomerActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) customers.findViewById(R.id.customer_list_view);
		AppRunner.waitUntil(() -> shop(list, name) != null);
		list.performItemClick(null, shopAt(list, name), 0);
		return (ViewMyPoiActivity) AppRunner.next();
	}

	static int shopAt(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof PoiInfo && name.equals(((PoiInfo) o).name))
				return i;
		}
		return -1;
	}

	static PoiInfo shop(ListView list, String name) {
		int i = shopAt(list, name);
		return i < 0 ? null : (PoiInfo) list.getItemAtPosition(i);
	}

	@Test
	public void signAtShopMarksTheCustomerList() {
		MainActivity main = StartAndLoginTest.loginToMain();
		ViewMyPoiActivity detail = openShop(main, "东长安街便利店");
		detail.findViewById(R.id.sign_btn).performClick();
		SignMapActivity sign = (SignMapActivity) AppRunner.next();
		// the device is within GpsDistance of the shop: signs by itself with the shop's position, then closes
		AppRunner.waitUntil(() -> sign.isFinishing());
		assertEquals(detail.getString(R.string.signOk), ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.customer_list_view);
		AppRunner.waitUntil(() -> shop(list, "东长安街便利店").signflag == 0);
		// signed today: the button says so instead of signing again
		detail.findViewById(R.id.sign_btn).performClick();
		assertEquals(detail.getString(R.string.has_sign), ShadowToast.getTextOfLatestToast());
	}

	/** Opens a tab of the main screen and returns its screen. */
	static Activity tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		AppRunner.idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Signs at a seeded shop from its detail screen (the device stands next to the shops). */
	static void signAt(MainActivity main, String name) {
		openShop(main, name).findViewById(R.id.sign_btn).performClick();
		Activity sign = AppRunner.next();
		AppRunner.waitUntil(() -> sign.isFinishing());
	}

	/** Signs a visit at the device's place from the sales helper tab; returns the screen that sent it. */
	static TargetEntry visit(MainActivity main) {
		TargetEntry entry = (TargetEntry) tab(main, R.id.l2);
		entry.findViewById(R.id.visit_shop).performClick();
		Activity map = AppRunner.next();
		AppRunner.waitUntil(() -> entry.getString(R.string.visit_ok).equals(ShadowToast.getTextOfLatestToast()));
		// the map screen closes itself 3 s after its broadcast
		AppRunner.waitUntil(() -> map.isFinishing());
		return entry;
	}

	@Test
	public void visitSignFromTheSalesHelperTab() {
		visit(StartAndLoginTest.loginToMain());
	}

	@Test
	public void memberRecordsListCalendarAndMap() {
		MainActivity main = StartAndLoginTest.loginToMain();
		signAt(main, "东单日杂店");
		System.setProperty("businessexpert.location.lat", "39.928");
		System.setProperty("businessexpert.location.lon", "116.406");
		visit(main);
		String address = "北京市东城区美术馆后街77号";
		// the team screen opens a member's records so (TeamUserHomeActivity, R.id.sign_message)
		Intent intent = new Intent(main, SignShowContainActivity.class).putExtra("memberId", "10001")
				.putExtra("memberName", "张伟").putExtra("time", System.currentTimeMillis());
		main.startActivity(intent);
		ActivityGroup records = (ActivityGroup) AppRunner.next();
		SignRecordListActivity list = (SignRecordListActivity) records.getLocalActivityManager()
				.getActivity(SignRecordListActivity.class.getName());
		ListView rows = (ListView) list.findViewById(R.id.sign_list);
		AppRunner.waitUntil(() -> texts(rows).contains(address) && texts(rows).contains("东单日杂店"));
		// today is marked on the calendar (getOrderDate); picking yesterday lists that day's records
		CalendarView calendar = ReflectionHelpers.getField(list, "calendarView");
		Calendar day = Calendar.getInstance();
		AppRunner.waitUntil(() -> cell(calendar, day).hasRecord);
		day.add(Calendar.DATE, -1);
		list.findViewById(R.id.date).performClick();
		cell(calendar, day).doItemClick();
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		assertEquals(yesterday, ((TextView) list.findViewById(R.id.date)).getText().toString());
		TextView total = (TextView) list.findViewById(R.id.sign_t);
		AppRunner.waitUntil(() -> total.getText().toString().endsWith(":0"));
		// the map: tapping the visit's pin shows the visit, not the first record of the list
		records.findViewById(R.id.list_map).performClick();
		cell(calendar, Calendar.getInstance()).doItemClick();
		AppRunner.waitUntil(() -> texts(rows).contains(address));
		SignShowActivity map = (SignShowActivity) records.getLocalActivityManager().getActivity(SignShowActivity.class.getName());
		// Robolectric's getParent() ignores the group that started the child: tell it, as Android would
		shadowOf(map).setParent(records);
		PointF p = ReflectionHelpers.callInstanceMethod(map.mMapView, "toPixels",
				ClassParameter.from(GeoPoint.class, new GeoPoint(39928000, 116406000)));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			map.mMapView.onTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
		assertEquals(address, ((TextView) ReflectionHelpers.getField(map, "shoptitle")).getText().toString());
	}

	/** The texts of a list's rows. */
	static String texts(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			sb.append(((PoiInfo) list.getItemAtPosition(i)).name).append('\n');
		return sb.toString();
	}

	/** The calendar's cell of a day. */
	static DateWidgetDayCell cell(ViewGroup calendar, Calendar day) {
		for (int i = 0; i < calendar.getChildCount(); i++) {
			View v = calendar.getChildAt(i);
			if (v instanceof DateWidgetDayCell && ((DateWidgetDayCell) v).getDate().get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
					&& ((DateWidgetDayCell) v).bIsActiveMonth == (((DateWidgetDayCell) v).getDate().get(Calendar.MONTH) == day.get(Calendar.MONTH)))
				return (DateWidgetDayCell) v;
			DateWidgetDayCell c = v instanceof ViewGroup ? cell((ViewGroup) v, day) : null;
			if (c != null)
				return c;
		}
		return null;
	}
}
