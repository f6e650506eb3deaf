package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.TimePicker;
import android.content.Intent;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lanrilix.android.businessexpert.activity.AlarmReceiver;
import com.lanrilix.android.businessexpert.activity.CustomerOrderActivity;
import com.lanrilix.android.businessexpert.activity.DailyShowActivity;
import com.lanrilix.android.businessexpert.activity.DataAnalysisAcitvity;
import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.MyPOICustomerActivity;
import com.lanrilix.android.businessexpert.activity.PlanTaskListActivity;
import com.lanrilix.android.businessexpert.activity.PlanTaskShowActivity;
import com.lanrilix.android.businessexpert.activity.SummaryActivity;
import com.lanrilix.android.businessexpert.activity.SerchProductOrder;
import com.lanrilix.android.businessexpert.activity.SetStockActivity;
import com.lanrilix.android.businessexpert.activity.ShowAllMyPoiActivity;
import com.lanrilix.android.businessexpert.activity.SignMapActivity;
import com.lanrilix.android.businessexpert.activity.SignRecordListActivity;
import com.lanrilix.android.businessexpert.activity.SignShowActivity;
import com.lanrilix.android.businessexpert.activity.SignShowContainActivity;
import com.lanrilix.android.businessexpert.activity.TargetCreateAvtivity;
import com.lanrilix.android.businessexpert.activity.TargetEntry;
import com.lanrilix.android.businessexpert.activity.TargetModifyActivity;
import com.lanrilix.android.businessexpert.activity.TargetShowActivity;
import com.lanrilix.android.businessexpert.activity.UploadPicActivity;
import com.lanrilix.android.businessexpert.activity.VisitManagerActivity;
import com.lanrilix.android.businessexpert.activity.ViewMyPoiActivity;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.entity.TargetInfo;
import com.lanrilix.android.calendar.CalendarView;
import com.lanrilix.android.calendar.DateWidgetDayCell;
import com.lanrilix.android.logic.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.HttpURLConnection;
import java.net.URL;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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

	// an account of this class's own with shops next to the device (as seeded for 10001): no other area's test signs there
	static String uid, phone;

	/** Logs in as this class's account, registered with its four shops on first use. */
	static synchronized MainActivity loginWithShops() {
		if (uid == null) {
			uid = AppRunner.register(phone = AppRunner.newPhone(), "刘洋");
			String[] names = { "东长安街便利店", "南河沿副食店", "王府井百货小卖部", "东单日杂店" };
			double[][] at = { { 39.916, 116.405 }, { 39.9155, 116.4045 }, { 39.9145, 116.4035 }, { 39.9158, 116.4042 } };
			for (int i = 0; i < names.length; i++)
				CustomerJobsTest.addShop(uid, names[i], "", "北京市东城区", "", at[i][0], at[i][1]);
		}
		return AppRunner.login(phone);
	}

	/** Waits for a shop in the customer list (synchronised from getStore) and opens its detail screen. */
	static ViewMyPoiActivity openShop(MainActivity main, String name) {
		MyPOICustomerActivity customers = (MyPOICustomerActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) customers.findViewById(R.id.customer_list_view);
		AppRunner.waitUntil(() -> shop(list, name) != null);
		AppRunner.tapRow(list, shopAt(list, name));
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
		MainActivity main = loginWithShops();
		ViewMyPoiActivity detail = openShop(main, "东长安街便利店");
		AppRunner.tap(detail.findViewById(R.id.sign_btn));
		SignMapActivity sign = (SignMapActivity) AppRunner.next();
		// the device is within GpsDistance of the shop: signs by itself with the shop's position, then closes
		AppRunner.waitUntil(() -> sign.isFinishing());
		AppRunner.waitToast(detail.getString(R.string.signOk));
		ListView list = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.customer_list_view);
		// the list is read again after the sign: the shop is missing while it loads
		AppRunner.waitUntil(() -> shop(list, "东长安街便利店") != null && shop(list, "东长安街便利店").signflag == 0);
		// signed today: the button says so instead of signing again
		AppRunner.tap(detail.findViewById(R.id.sign_btn));
		AppRunner.waitToast(detail.getString(R.string.has_sign));
	}

	@Test
	public void farFromTheShopPhoneSignThenAlreadySigned() {
		MainActivity main = loginWithShops();
		ViewMyPoiActivity detail = openShop(main, "南河沿副食店");
		System.setProperty("businessexpert.location.lat", "40.1");
		AppRunner.tap(detail.findViewById(R.id.sign_btn));
		Activity first = AppRunner.next();
		phoneSign(first);
		// the same screen again (as before the list knew): the server answers "already signed today" (6), taken as signed
		main.startActivity(first.getIntent());
		phoneSign(AppRunner.next());
	}

	/** Beyond GpsDistance the sign-method popup opens; signs by phone there. */
	static void phoneSign(Activity sign) {
		PopupWindow methods = ReflectionHelpers.getField(sign, "signselectPopupWindow");
		AppRunner.waitUntil(() -> methods.isShowing());
		AppRunner.tap(methods.getContentView().findViewById(R.id.phone_sign));
		AppRunner.waitUntil(() -> sign.isFinishing());
		AppRunner.waitToast(sign.getString(R.string.signOk));
	}

	/** Opens a tab of the main screen and returns its screen. */
	static Activity tab(MainActivity main, int id) {
		AppRunner.tap(main.findViewById(id));
		AppRunner.idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Signs at a shop from its detail screen (the device stands next to the shops). */
	static void signAt(MainActivity main, String name) {
		AppRunner.tap(openShop(main, name).findViewById(R.id.sign_btn));
		Activity sign = AppRunner.next();
		AppRunner.waitUntil(() -> sign.isFinishing());
	}

	/** Signs a visit at the device's place from the sales helper tab; returns the screen that sent it. */
	static TargetEntry visit(MainActivity main) {
		TargetEntry entry = (TargetEntry) tab(main, R.id.l2);
		AppRunner.tap(entry.findViewById(R.id.visit_shop));
		Activity map = AppRunner.next();
		AppRunner.waitToast(entry.getString(R.string.visit_ok));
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
		MainActivity main = loginWithShops();
		signAt(main, "东单日杂店");
		System.setProperty("businessexpert.location.lat", "39.928");
		System.setProperty("businessexpert.location.lon", "116.406");
		visit(main);
		String address = "北京市东城区美术馆后街77号";
		// the team screen opens a member's records so (TeamUserHomeActivity, R.id.sign_message)
		Intent intent = new Intent(main, SignShowContainActivity.class).putExtra("memberId", uid)
				.putExtra("memberName", "刘洋").putExtra("time", System.currentTimeMillis());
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
		AppRunner.tap(list.findViewById(R.id.date));
		cell(calendar, day).doItemClick();
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		assertEquals(yesterday, ((TextView) list.findViewById(R.id.date)).getText().toString());
		TextView total = (TextView) list.findViewById(R.id.sign_t);
		AppRunner.waitUntil(() -> total.getText().toString().endsWith(":0"));
		// the map: tapping the visit's pin shows the visit, not the first record of the list
		AppRunner.tap(records.findViewById(R.id.list_map));
		assertEquals(1, ((android.support.v4.view.ViewPager) records.findViewById(R.id.view_page)).getCurrentItem());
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

	/** The next activity the app asked for, by class name, passing over system requests (they name no component). */
	static String nextStarted() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (i.getComponent() != null)
				return i.getComponent().getClassName();
		return null;
	}

	/** Hands a finished child's result back to the screen that started it for a result. */
	static void result(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void salesHelperTabCountsAndButtons() {
		TargetEntry entry = (TargetEntry) tab(StartAndLoginTest.loginToMain(), R.id.l2);
		AppRunner.waitUntil(() -> entry.findViewById(R.id.daily_conatiner).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) entry.findViewById(R.id.update_order_time)).getText().toString().matches("\\d+"));
		int[] buttons = { R.id.order, R.id.daily_show, R.id.serch_product, R.id.visit_shop, R.id.my_target, R.id.stock,
				R.id.plan, R.id.visit_manager, R.id.data_analysis };
		Class<?>[] screens = { CustomerOrderActivity.class, ShowAllMyPoiActivity.class, SerchProductOrder.class,
				SignMapActivity.class, TargetShowActivity.class, SetStockActivity.class, PlanTaskListActivity.class,
				VisitManagerActivity.class, DataAnalysisAcitvity.class };
		for (int i = 0; i < buttons.length; i++) {
			nextStarted();
			AppRunner.tap(entry.findViewById(buttons[i]));
			assertEquals(screens[i].getName(), nextStarted());
		}
	}

	@Test
	public void visitProgressWithNoShopsStops() throws Exception {
		// a new account has no shops (Total 0) and visits once today
		String phone = AppRunner.newPhone();
		AppRunner.register(phone, "新业务员");
		TargetEntry entry = visit(AppRunner.login(phone));
		AppRunner.tap(entry.findViewById(R.id.visit_manager));
		VisitManagerActivity progress = (VisitManagerActivity) AppRunner.next();
		TextView today = (TextView) progress.findViewById(R.id.today_count);
		AppRunner.waitUntil(() -> "1".equals(today.getText().toString()));
		assertEquals("0", ((TextView) progress.findViewById(R.id.yestoday_count)).getText().toString());
		AppRunner.waitUntil(() -> "0".equals(((TextView) progress.findViewById(R.id.need_count)).getText().toString()));
		// the bar animates to 1 of 21 (5 %) and stops there, rather than counting on without end
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.today_progress);
		AppRunner.waitUntil(() -> bar.getProgress() == 4);
		Thread.sleep(500);
		assertEquals(4, bar.getProgress());
	}

	@Test
	public void salesAnalysisByMonthAndYearAndAnEmptyYear() {
		TargetEntry entry = (TargetEntry) tab(StartAndLoginTest.loginToMain(), R.id.l2);
		AppRunner.tap(entry.findViewById(R.id.data_analysis));
		DataAnalysisAcitvity analysis = (DataAnalysisAcitvity) AppRunner.next();
		ViewGroup chart = (ViewGroup) analysis.findViewById(R.id.analysis_container);
		List<?> points = ReflectionHelpers.getField(analysis, "analysisList");
		Calendar now = Calendar.getInstance();
		// by month: one point per day so far; by year: one per month so far; next year: none yet
		int[] buttons = { 0, R.id.year_btn, R.id.date_r };
		int[] sizes = { now.get(Calendar.DATE), now.get(Calendar.MONTH) + 1, 0 };
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != 0)
				AppRunner.tap(analysis.findViewById(buttons[i]));
			final int size = sizes[i];
			AppRunner.waitUntil(() -> chart.getChildCount() == 1 && points.size() == size
					&& !(Boolean) ReflectionHelpers.getField(analysis, "gettingdata"));
			chart.removeAllViews();
		}
		assertEquals(now.get(Calendar.YEAR) + 1 + analysis.getString(R.string.year),
				((TextView) analysis.findViewById(R.id.date_show)).getText().toString());
	}

	@Test
	public void salesTargetsCreateTakenMonthModifyDelete() {
		MainActivity main = StartAndLoginTest.loginToMain();
		// a member's targets as the team screen opens them for its owner (TeamUserHomeActivity, R.id.his_target)
		main.startActivity(new Intent(main, TargetShowActivity.class).putExtra("memberId", "10001")
				.putExtra("teamId", "7001").putExtra("canSet", true));
		TargetShowActivity targets = (TargetShowActivity) AppRunner.next();
		ListView list = (ListView) targets.findViewById(R.id.target_list_view);
		// a refresh asked while the first fetch is out is dropped, so the user waits for the list
		AppRunner.waitUntil(() -> !(Boolean) ReflectionHelpers.getField(targets, "getTargeting"));
		for (String amount : new String[] { "50000", "60000" }) {
			AppRunner.tap(targets.findViewById(R.id.taget_create));
			TargetCreateAvtivity create = (TargetCreateAvtivity) AppRunner.next();
			AppRunner.type(create, R.id.target_editor, amount);
			AppRunner.tap(create.findViewById(R.id.taget_create));
			if (amount.equals("60000")) {
				// this month has a target already (5): the modify screen opens with it
				AppRunner.waitToast(create.getString(R.string.target_hasset));
				TargetModifyActivity modify = (TargetModifyActivity) AppRunner.next();
				assertEquals("50000", ((TextView) modify.findViewById(R.id.mod_editor)).getText().toString());
				AppRunner.type(modify, R.id.mod_editor, amount);
				AppRunner.tap(modify.findViewById(R.id.mod_target));
				AppRunner.waitUntil(() -> modify.isFinishing());
				result(create, modify);
			}
			AppRunner.waitUntil(() -> create.isFinishing());
			result(targets, create);
			AppRunner.waitUntil(() -> target(targets) != null && amount.equals(target(targets).TargetAmount));
		}
		// a long press asks to delete (and is consumed, so the modify screen does not open as well)
		AppRunner.longPressRow(list, 1);
		assertNull(AppRunner.next());
		AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_positive));
		AppRunner.waitUntil(() -> target(targets) == null);
	}

	/** The first target the list shows. */
	static TargetInfo target(TargetShowActivity targets) {
		List<TargetInfo> shown = ReflectionHelpers.getField(targets, "targetInfos");
		return shown.isEmpty() ? null : shown.get(0);
	}

	/** Picks a picture in the gallery (a new JPEG file the media store knows) and crops it, as the plan screens ask. */
	static void pickPicture(Activity screen) throws Exception {
		File file = new File(screen.getFilesDir(), "pick" + System.nanoTime() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Uri uri = Uri.parse("content://gallery/image/" + System.nanoTime());
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] { { file.getPath() } });
		shadowOf(screen.getContentResolver()).setCursor(uri, row);
		AppRunner.tap(screen.findViewById(R.id.gallary_sel));
		shadowOf(screen).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
				new Intent().setData(uri));
		shadowOf(screen).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*"),
				Activity.RESULT_OK, null);
	}

	/** The plans the list shows. */
	static List<SchedulingInfo> plans(PlanTaskListActivity list) {
		return ReflectionHelpers.getField(list, "schedulingList");
	}

	/** Writes a new plan for today from the plan list (pictures and reminder as the caller sets them) and returns it. */
	static SchedulingInfo newPlan(PlanTaskListActivity list, String text, Consumer<PlanTaskShowActivity> more) {
		AppRunner.tap(list.findViewById(R.id.commit));
		PlanTaskShowActivity plan = (PlanTaskShowActivity) AppRunner.next();
		AppRunner.type(plan, R.id.edit_plan, text);
		more.accept(plan);
		AppRunner.tap(plan.findViewById(R.id.commit));
		AppRunner.waitUntil(() -> plan.isFinishing());
		result(list, plan);
		AppRunner.waitUntil(() -> plans(list).stream().anyMatch(p -> p.schedulingContent.equals(text)));
		return plans(list).stream().filter(p -> p.schedulingContent.equals(text)).findFirst().get();
	}

	static PlanTaskListActivity planList(MainActivity main) {
		AppRunner.tap(tab(main, R.id.l2).findViewById(R.id.plan));
		return (PlanTaskListActivity) AppRunner.next();
	}

	/** Turns the time picker to h:m as a user does, moving it first (the screens take the time from its changes). */
	static void pickTime(TimePicker time, int h, int m) {
		time.setHour((h + 1) % 24);
		time.setHour(h);
		time.setMinute(m);
	}

	/** Taps a button of a plan's row in the list. */
	static Activity tapRow(PlanTaskListActivity list, SchedulingInfo plan, int button) {
		ListView rows = (ListView) list.findViewById(R.id.plan_list);
		AppRunner.tap(AppRunner.row(rows, rows.getHeaderViewsCount() + plans(list).indexOf(plan)).findViewById(button));
		return AppRunner.next();
	}

	@Test
	public void workPlanWithDateReminderAndPictureThenEditAndReminderFires() throws Exception {
		PlanTaskListActivity list = planList(StartAndLoginTest.loginToMain());
		String text = "拜访东单日杂店，补货清泉矿泉水 " + System.nanoTime();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		SchedulingInfo plan = newPlan(list, text, screen -> {
			// tomorrow from the calendar, a 09:30 reminder from the time picker, one picture from the gallery
			AppRunner.tap(screen.findViewById(R.id.date));
			cell(ReflectionHelpers.getField(screen, "calendarView"), day).doItemClick();
			AppRunner.tap(screen.findViewById(R.id.clock));
			pickTime(ReflectionHelpers.getField(screen, "timePicker"), 9, 30);
			AppRunner.tap(((View) ReflectionHelpers.getField(screen, "clock_ok")));
			try {
				pickPicture(screen);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		String tomorrow = new SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
		assertTrue(plan.schedulingTime.startsWith(tomorrow));
		assertEquals("1", plan.isWarn);
		assertEquals(tomorrow + " 09:30:00", plan.warnDate);
		// the uploaded picture is served where the list loads it from
		HttpURLConnection picture = (HttpURLConnection) new URL(HttpRequest.plan_dowloadUrlString + plan.schedulingPic).openConnection();
		assertEquals(200, picture.getResponseCode());
		// edit the plan's text
		PlanTaskShowActivity edit = (PlanTaskShowActivity) tapRow(list, plan, R.id.expand_jh);
		AppRunner.type(edit, R.id.edit_plan, text + " 改");
		AppRunner.tap(edit.findViewById(R.id.commit));
		AppRunner.waitUntil(() -> edit.isFinishing());
		result(list, edit);
		AppRunner.waitUntil(() -> plans(list).stream().anyMatch(p -> p.schedulingContent.equals(text + " 改")
				&& p.schedulingPic.equals(plan.schedulingPic)));
		// the reminder: the alarm fires AlarmReceiver, whose notification opens the plan list
		AppRunner.idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) list.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(plan.warnDate).getTime(), alarm.getTriggerAtMs());
		new AlarmReceiver().onReceive(list, shadowOf(alarm.operation).getSavedIntent());
		Notification shown = shadowOf((NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(PlanTaskListActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Takes a photo with the screen's 拍照 button: the camera writes the file that the screen named in EXTRA_OUTPUT. */
	static void takePhoto(Activity screen) {
		AppRunner.tap(screen.findViewById(R.id.camera_sel));
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void planWithCameraPictureReminderSetOfflineThenSummary() throws Exception {
		PlanTaskListActivity list = planList(StartAndLoginTest.loginToMain());
		String text = "整理货架并拍照 " + System.nanoTime();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		SchedulingInfo plan = newPlan(list, text, screen -> {
			// for tomorrow, so that a 9 o'clock reminder lies ahead
			AppRunner.tap(screen.findViewById(R.id.date));
			cell(ReflectionHelpers.getField(screen, "calendarView"), day).doItemClick();
			takePhoto(screen);
		});
		assertTrue(plan.schedulingPic.endsWith(".jpg"));
		// a reminder set while the network is down (that request fails), then the plan saved: its picture is named once
		PlanTaskShowActivity edit = (PlanTaskShowActivity) tapRow(list, plan, R.id.expand_jh);
		AppRunner.tap(edit.findViewById(R.id.clock));
		pickTime(ReflectionHelpers.getField(edit, "timePicker"), 9, 0);
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			AppRunner.tap(ReflectionHelpers.getField(edit, "clock_ok"));
			AppRunner.waitToast(edit.getString(R.string.network_error));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		AppRunner.tap(edit.findViewById(R.id.commit));
		AppRunner.waitUntil(() -> edit.isFinishing());
		result(list, edit);
		AppRunner.waitUntil(() -> plans(list).stream().anyMatch(p -> p.schedulingID.equals(plan.schedulingID) && "1".equals(p.isWarn)));
		SchedulingInfo saved = plans(list).stream().filter(p -> p.schedulingID.equals(plan.schedulingID)).findFirst().get();
		assertEquals(plan.schedulingPic, saved.schedulingPic);
		// the summary with a picture from the gallery and one from the camera
		SummaryActivity summary = (SummaryActivity) tapRow(list, saved, R.id.expand_zj);
		AppRunner.type(summary, R.id.edit_summary, "货架已整理");
		pickPicture(summary);
		takePhoto(summary);
		AppRunner.tap(summary.findViewById(R.id.committ));
		AppRunner.waitUntil(() -> summary.isFinishing());
		result(list, summary);
		AppRunner.waitUntil(() -> plans(list).stream().anyMatch(p -> p.schedulingContent.equals(text)
				&& p.summary.equals("货架已整理") && p.summaryPic.matches("\\w+\\.jpg_\\w+\\.jpg")));
	}

	@Test
	public void photoWallSignFirstThenCameraUploadViewAndDelete() throws Exception {
		// the device has an SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = loginWithShops();
		AppRunner.tap(openShop(main, "王府井百货小卖部").findViewById(R.id.daily_show));
		DailyShowActivity wall = (DailyShowActivity) AppRunner.next();
		View empty = wall.findViewById(R.id.offline_photo_preview_iv_empty);
		AppRunner.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		// not signed here today: the sign screen comes first, then the camera screen
		AppRunner.tap(wall.findViewById(R.id.capture_container));
		Activity sign = AppRunner.next();
		AppRunner.waitUntil(() -> sign.isFinishing());
		result(wall, sign);
		UploadPicActivity upload = (UploadPicActivity) AppRunner.next();
		Intent camera;
		while (!MediaStore.ACTION_IMAGE_CAPTURE.equals((camera = shadowOf(upload).getNextStartedActivityForResult().intent).getAction()))
			;
		FileOutputStream shot = new FileOutputStream((File) ReflectionHelpers.getField(upload, "tempFile"));
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, shot);
		shot.close();
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		AppRunner.tap(upload.findViewById(R.id.upload_pic_bt_upload));
		AppRunner.waitUntil(() -> upload.isFinishing());
		// back on the wall: the new picture is the latest one
		ReflectionHelpers.callInstanceMethod(wall, "onResume");
		Gallery latest = (Gallery) wall.findViewById(R.id.image_gallery_1);
		AppRunner.waitUntil(() -> latest.getAdapter().getCount() == 1 && empty.getVisibility() == View.GONE);
		// full-screen view, then delete it
		AppRunner.tapRow(latest, 0);
		PopupWindow full = ReflectionHelpers.getField(wall, "imagePopupWindow");
		assertTrue(full.isShowing());
		AppRunner.tap(full.getContentView().findViewById(R.id.delete));
		AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_positive));
		AppRunner.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
	}
}
