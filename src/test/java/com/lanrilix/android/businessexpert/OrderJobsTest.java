package com.lanrilix.android.businessexpert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.activity.*;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SignInfo;
import com.lanrilix.android.businessexpert.printer.BTPrinterManager;
import com.lanrilix.android.logic.database.SignRecordCashDataBase;
import com.lanrilix.android.logic.http.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	static MainActivity main;

	/** Logs in, opens the first tab's customer list and the seeded customer 20001's detail screen. */
	static ViewMyPoiActivity openCustomer() {
		return openCustomer(StartAndLoginTest.PHONE, "20001");
	}

	/** The same for the seeded account with this phone and its shop sid (13800000003: stock checking on, its shop 20002 has no phone). */
	static ViewMyPoiActivity openCustomer(String phone, final String sid) {
		main = StartAndLoginTest.loginToMain(phone);
		final MyPOICustomerActivity list = (MyPOICustomerActivity) main.getLocalActivityManager().getCurrentActivity();
		final ListView lv = (ListView) list.findViewById(R.id.customer_list_view);
		final int[] row = {-1};
		AppRunner.waitUntil(() -> {
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
				Object o = lv.getAdapter().getItem(i);
				if (o instanceof PoiInfo && sid.equals(((PoiInfo) o).sid)) return (row[0] = i) >= 0;
			}
			return false;
		});
		AppRunner.tapRow(lv, row[0]);
		return (ViewMyPoiActivity) AppRunner.next();
	}

	/** The sign-in step's record of today's visit (what SignMapActivity stores after signing in). */
	static void signedInToday(Activity a, String shopId) {
		SignInfo s = new SignInfo();
		s.signId = "1";
		s.shopId = shopId;
		s.createTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		SignRecordCashDataBase.getInstance(a.getApplicationContext(), ((MyApplication) a.getApplication()).getMe().uid + "",
				HttpRequest.resUrl + "").insertOrder(Arrays.asList(s));
	}

	static View popup(Activity a, String field) {
		return ((PopupWindow) ReflectionHelpers.getField(a, field)).getContentView();
	}

	static Activity page(Activity group, Class<?> cls) {
		return ((ActivityGroup) group).getLocalActivityManager().getActivity(cls.getName());
	}

	static Activity current(Activity group) {
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	static String scan(Activity rule, String barcode) throws Exception {
		File f = File.createTempFile("scan", ".png");
		BitMatrix m = new MultiFormatWriter().encode(barcode, BarcodeFormat.CODE_128, 400, 120);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		ImageIO.write(img, "png", f);
		System.setProperty("businessexpert.scan.image", f.getPath());
		AppRunner.tap(rule.findViewById(R.id.add_product));
		Activity capture = AppRunner.next();
		result(rule, 3, capture);
		return capture.getClass().getSimpleName();
	}

	/** In the pick step: taps the product row, enters count (and discount), adds it. */
	static void pick(RuleTableActivity rule, String name, String count, String discount) {
		pick(rule, name, count, discount, null);
	}

	/** The same with a price of its own (null: the catalogue's), which only an account with the right may type. */
	static void pick(RuleTableActivity rule, String name, String count, String discount, String price) {
		ListView lv = (ListView) rule.findViewById(R.id.rule_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o != null && name.equals(ReflectionHelpers.getField(o, "name"))) {
				AppRunner.tapRow(lv, i);
				break;
			}
		}
		View p = popup(rule, "showselectPopwindon");
		if (price != null) {
			assertTrue(p.findViewById(R.id.i_price).isEnabled());
			AppRunner.type(p, R.id.i_price, price);
		}
		AppRunner.type(p, R.id.i_count, count);
		AppRunner.type(p, R.id.discount_text, discount);
		AppRunner.tap(p.findViewById(R.id.ir_ok2));
	}

	/** Opens the order wizard (signed in today) on the pick step, once the catalogue is listed. */
	static Activity orderWizard(ViewMyPoiActivity poi) {
		signedInToday(poi, ((PoiInfo) ReflectionHelpers.getField(poi, "customer")).sid);
		AppRunner.tap(poi.findViewById(R.id.order_btn));
		Activity wizard = AppRunner.next();
		final Activity rule = current(wizard);
		final ListView lv = (ListView) rule.findViewById(R.id.rule_list);
		AppRunner.waitUntil(() -> lv.getAdapter().getCount() > 7 && (Boolean) ReflectionHelpers.getField(rule, "saveRuleOver"));
		return wizard;
	}

	/** Hands a finished child's result back to the screen that started it. */
	static void result(Activity to, int request, Activity child) {
		ReflectionHelpers.callInstanceMethod(to, "onActivityResult", ClassParameter.from(int.class, request),
				ClassParameter.from(int.class, shadowOf(child).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(child).getResultIntent()));
	}

	@Test
	public void placeOrder() {
		final Activity wizard = orderWizard(openCustomer());
		RuleTableActivity rule = (RuleTableActivity) current(wizard);
		pick(rule, "清泉矿泉水", "3", "");
		// without the right to change prices (Administer "1", also when the server names none) the price is fixed
		assertFalse(popup(rule, "showselectPopwindon").findViewById(R.id.i_price).isEnabled());
		pick(rule, "金麦香苏打饼干", "2", "9");
		AppRunner.tap(rule.findViewById(R.id.next));
		AppRunner.idle();
		Activity input = current(wizard);
		assertTrue(input instanceof InputDataFormRuleActivity);
		assertEquals("256.8", ((android.widget.TextView) input.findViewById(R.id.mytotal)).getText().toString());
		AppRunner.tap(input.findViewById(R.id.next));
		AppRunner.idle();
		Activity status = current(wizard);
		assertTrue(status instanceof OrderStatusManagerActivity);
		AppRunner.type(status, R.id.remark_content, "下午送货");
		AppRunner.tap(status.findViewById(R.id.select_delayPay));
		AppRunner.type(status, R.id.discount_text, "9.5");
		AppRunner.tap(status.findViewById(R.id.next));
		AppRunner.waitUntil(() -> current(wizard) instanceof ShowMyOrderActivity);
		Activity show = current(wizard);
		assertEquals(2, ((ListView) show.findViewById(R.id.myorder_list)).getAdapter().getCount());
		String texts = AppRunner.visibleTexts(show);
		assertTrue(texts, texts.contains("256.8元") && texts.contains("243.96元") && texts.contains("下午送货"));
	}

	@Test
	public void scanBarcodeInPickStep() throws Exception {
		RuleTableActivity rule = (RuleTableActivity) current(orderWizard(openCustomer()));
		scan(rule, "6901234500028"); // one product: its entry popup
		PopupWindow entry = ReflectionHelpers.getField(rule, "showselectPopwindon");
		assertTrue(entry.isShowing());
		assertEquals("清泉绿茶", ((android.widget.EditText) entry.getContentView().findViewById(R.id.i_name)).getText().toString());
		entry.dismiss();
		scan(rule, "6901234500011"); // two products share it: the chooser
		PopupWindow chooser = ReflectionHelpers.getField(rule, "barcodePopupWindow");
		assertTrue(chooser.isShowing());
		assertEquals(2, ((ListView) ReflectionHelpers.getField(rule, "barcodeListView")).getAdapter().getCount());
		chooser.dismiss();
		scan(rule, "6900000000000"); // none
		AppRunner.waitToast(rule.getString(R.string.no_product));
	}

	/** Submits a return of one product line with a remark; returns the return page (TuiDingActivity). */
	static TuiDingActivity giveBack(ViewMyPoiActivity poi, String product, String count, String remark) {
		AppRunner.tap(poi.findViewById(R.id.return_order));
		Activity group = AppRunner.next();
		RuleTableActivity rule = (RuleTableActivity) current(group);
		final ListView lv = (ListView) rule.findViewById(R.id.rule_list);
		AppRunner.waitUntil(() -> lv.getAdapter().getCount() > 7);
		pick(rule, product, count, "");
		AppRunner.tap(rule.findViewById(R.id.next));
		AppRunner.idle();
		final TuiDingActivity tui = (TuiDingActivity) current(group);
		AppRunner.tap(tui.findViewById(R.id.ok_btn));
		View pop = popup(tui, "remarkPopupWindow");
		AppRunner.type(pop, R.id.remark_content, remark);
		AppRunner.tap(pop.findViewById(R.id.md_rmkBtn));
		AppRunner.waitUntil(() -> !(Boolean) ReflectionHelpers.getField(tui, "orderComitting") || tui.isFinishing());
		return tui;
	}

	/** Return goods: pick in return mode (negative total), submit; the same return again is refused as a duplicate. */
	@Test
	public void returnGoods() {
		ViewMyPoiActivity poi = openCustomer();
		String remark = "破损退货" + System.nanoTime();
		TuiDingActivity tui = giveBack(poi, "洁丽抽纸", "2", remark);
		assertEquals("-104", text(tui, R.id.mytotal));
		assertTrue(tui.isFinishing()); // accepted (its finish closes the group on a device)
		AppRunner.waitToast(tui.getString(R.string.tuiding_ok));
		tui = giveBack(poi, "洁丽抽纸", "2", remark);
		assertFalse(tui.isFinishing());
		AppRunner.waitToast(tui.getString(R.string.tuiding_repeat));
	}

	/** Runs the whole order wizard for one product line; returns the summary page (step 4). */
	static ShowMyOrderActivity order(ViewMyPoiActivity poi, String product, String count) {
		final Activity wizard = orderWizard(poi);
		pick((RuleTableActivity) current(wizard), product, count, "");
		for (int step = 1; step <= 3; step++) {
			AppRunner.tap(current(wizard).findViewById(R.id.next));
			AppRunner.idle();
		}
		AppRunner.waitUntil(() -> current(wizard) instanceof ShowMyOrderActivity);
		return (ShowMyOrderActivity) current(wizard);
	}

	static double total(Activity show) {
		return Double.parseDouble(text(show, R.id.show_order_total).replace("元", ""));
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens "orders per customer" from the second tab and waits for today's totals. */
	static CustomerOrderActivity customerOrders() {
		AppRunner.tap(main.findViewById(R.id.l2));
		AppRunner.idle();
		AppRunner.tap(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.order));
		final CustomerOrderActivity co = (CustomerOrderActivity) AppRunner.next();
		final ListView lv = (ListView) co.findViewById(R.id.order_list);
		AppRunner.waitUntil(() -> lv.getAdapter().getCount() > 0 && !text(co, R.id.today_total).isEmpty()
				&& !(Boolean) ReflectionHelpers.getField(co, "gettingCustomer"));
		return co;
	}

	/** True once the percent shown is (total + on credit) / target x 100 and not zero. */
	static boolean percentShown(Activity co, double target) {
		String p = text(co, R.id.today_percent);
		double want = (Double.parseDouble(text(co, R.id.today_total)) + Double.parseDouble(text(co, R.id.mydelaytotal))) * 100 / target;
		return !p.isEmpty() && want > 0 && Math.abs(Double.parseDouble(p) - want) < 1e-6;
	}

	/** Browse by day and month: customer totals -> the customer's order and return documents -> their details. */
	@Test
	public void browseOrdersAndReturns() {
		ViewMyPoiActivity poi = openCustomer();
		String number = text(order(poi, "清泉绿茶", "4"), R.id.show_order_number);
		String remark = "退货" + System.nanoTime();
		giveBack(poi, "洁丽洗洁精", "1", remark);
		// this month's target, set as the targets screen sets it (getMyTarget then answers the percent)
		main.startActivity(new Intent(main, TargetShowActivity.class).putExtra("memberId", "10001").putExtra("teamId", "0")
				.putExtra("canSet", true));
		AppRunner.tap(AppRunner.next().findViewById(R.id.taget_create));
		final Activity create = AppRunner.next();
		AppRunner.type(create, R.id.target_editor, "8000");
		AppRunner.tap(create.findViewById(R.id.taget_create));
		AppRunner.waitUntil(() -> create.isFinishing());
		final CustomerOrderActivity co = customerOrders();
		final double day = Double.parseDouble(text(co, R.id.today_total));
		assertTrue(text(co, R.id.today_total), day >= 180);
		AppRunner.waitUntil(() -> percentShown(co, 8000)); // the day's totals against the month's target
		// month mode: the month's totals (at least the day's) against the target; today is marked on the calendar
		AppRunner.tap(co.findViewById(R.id.month_select));
		AppRunner.waitUntil(() -> percentShown(co, 8000) && !(Boolean) ReflectionHelpers.getField(co, "gettingCustomer"));
		assertTrue(Double.parseDouble(text(co, R.id.today_total)) >= day);
		final String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		AppRunner.waitUntil(() -> {
			for (Object m : (java.util.List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(co, "calendarView"), "remarks"))
				if (((String) ReflectionHelpers.getField(m, "schedulingTime")).startsWith(today)) return true;
			return false;
		});
		ListView lv = (ListView) co.findViewById(R.id.order_list);
		AppRunner.tapRow(lv, 0);
		final ShowMyOrderContainerActivity box = (ShowMyOrderContainerActivity) AppRunner.next();
		AppRunner.waitUntil(() -> !(Boolean) ReflectionHelpers.getField(box, "gettingOrder"));
		ListView docs = (ListView) page(box, ShowMyOrderMemberActivity.class).findViewById(R.id.myorder_list);
		int i = 0;
		while (!number.equals(ReflectionHelpers.getField(docs.getAdapter().getItem(i), "orderMember"))) i++;
		AppRunner.tapRow(docs, i);
		ShowMyOrderActivity show = (ShowMyOrderActivity) AppRunner.next();
		assertEquals(number, text(show, R.id.show_order_number));
		assertEquals(1, ((ListView) show.findViewById(R.id.myorder_list)).getAdapter().getCount());
		AppRunner.idle();
		String texts = AppRunner.visibleTexts(show);
		assertFalse(texts, texts.contains("删除")); // the lines' multi-delete boxes stay hidden
		AppRunner.tap(box.findViewById(R.id.output_select));
		AppRunner.idle();
		ListView rdocs = (ListView) page(box, ShowMyTuiDingMemberActivity.class).findViewById(R.id.myorder_list);
		AppRunner.tapRow(rdocs, rdocs.getAdapter().getCount() - 1);
		ShowMyTuiDingActivity tui = (ShowMyTuiDingActivity) AppRunner.next();
		AppRunner.idle();
		texts = AppRunner.visibleTexts(tui);
		assertTrue(texts, texts.contains("洁丽洗洁精\n1\n-88"));
		assertFalse(texts, texts.contains("删除") || texts.contains("取消")); // multi-delete mode is off
		// order_btn asks the targets tab to reopen the list ("refashrule_order" now reaches TargetEntry)
		AppRunner.tap(co.findViewById(R.id.order_btn));
		AppRunner.idle();
		assertTrue(co.isFinishing());
		assertTrue(AppRunner.next() instanceof CustomerOrderActivity);
	}

	/** Delete a whole order document (long press, confirm): the customer totals reload ("moneyupdate" now arrives). */
	@Test
	public void deleteDocumentReloadsTotals() {
		ViewMyPoiActivity poi = openCustomer();
		giveBack(poi, "清泉绿茶", "1", "留一张单据" + System.nanoTime()); // a day without documents keeps its old totals on screen
		String number = text(order(poi, "金麦香原味薯片", "1"), R.id.show_order_number);
		final CustomerOrderActivity co = customerOrders();
		final double before = Double.parseDouble(text(co, R.id.today_total));
		AppRunner.tapRow(((ListView) co.findViewById(R.id.order_list)), 0);
		final ShowMyOrderContainerActivity box = (ShowMyOrderContainerActivity) AppRunner.next();
		AppRunner.waitUntil(() -> !(Boolean) ReflectionHelpers.getField(box, "gettingOrder"));
		ListView docs = (ListView) page(box, ShowMyOrderMemberActivity.class).findViewById(R.id.myorder_list);
		int i = 0;
		while (!number.equals(ReflectionHelpers.getField(docs.getAdapter().getItem(i), "orderMember"))) i++;
		AppRunner.longPressRow(docs, i);
		AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_positive));
		AppRunner.waitUntil(() -> Double.parseDouble(text(co, R.id.today_total)) == before - 80);
	}

	/** Opens the line at pos of a shown order in ModifyOrderActivity (once its stock reply is in). */
	static ModifyOrderActivity modify(ShowMyOrderActivity show, int pos) {
		ListView lines = (ListView) show.findViewById(R.id.myorder_list);
		AppRunner.tapRow(lines, pos);
		final ModifyOrderActivity m = (ModifyOrderActivity) AppRunner.next();
		AppRunner.waitUntil(() -> (Boolean) ReflectionHelpers.getField(m, "stockLoadOver"));
		return m;
	}

	/** Change a line's count, delete a line, re-order a line into the cart: ModifyOrderActivity from ShowMyOrderActivity. */
	@Test
	public void changeDeleteAndReorderLines() {
		ViewMyPoiActivity poi = openCustomer();
		final Activity wizard = orderWizard(poi);
		pick((RuleTableActivity) current(wizard), "清泉矿泉水", "3", "");
		pick((RuleTableActivity) current(wizard), "洁丽抽纸", "1", "");
		for (int step = 1; step <= 3; step++) {
			AppRunner.tap(current(wizard).findViewById(R.id.next));
			AppRunner.idle();
		}
		AppRunner.waitUntil(() -> current(wizard) instanceof ShowMyOrderActivity);
		ShowMyOrderActivity show = (ShowMyOrderActivity) current(wizard);
		assertEquals(136, total(show), 0.001);
		ModifyOrderActivity m = modify(show, 0); // 清泉矿泉水 3 -> 5
		AppRunner.type(m, R.id.p_count, "5");
		AppRunner.tap(m.findViewById(R.id.ok_btn));
		AppRunner.waitUntil(() -> m.isFinishing());
		result(show, 2, m);
		assertEquals(192, total(show), 0.001);
		final ModifyOrderActivity d = modify(show, 1); // delete 洁丽抽纸
		AppRunner.tap(d.findViewById(R.id.delete_order));
		AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_positive));
		AppRunner.waitUntil(() -> d.isFinishing());
		result(show, 2, d);
		assertEquals(1, ((ListView) show.findViewById(R.id.myorder_list)).getAdapter().getCount());
		assertEquals(140, total(show), 0.001);
		ModifyOrderActivity r = modify(show, 0); // re-order 2 into the cart
		AppRunner.type(r, R.id.p_count, "2");
		AppRunner.tap(r.findViewById(R.id.new_order));
		assertTrue(r.isFinishing());
		assertEquals("2", ((MyApplication) r.getApplication()).getAddData().get(0).count);
		assertEquals("6901234500011", ((MyApplication) r.getApplication()).getAddData().get(0).productBarcode);
	}

	/** A return of one line, opened from the customer's "today's documents" (serch_order) return list. */
	static ShowMyTuiDingActivity returnDocument(ViewMyPoiActivity poi, String product) {
		giveBack(poi, product, "2", "退货单" + System.nanoTime());
		AppRunner.tap(poi.findViewById(R.id.serch_order));
		final ShowMyOrderContainerActivity box = (ShowMyOrderContainerActivity) AppRunner.next();
		AppRunner.waitUntil(() -> !(Boolean) ReflectionHelpers.getField(box, "gettingOrder"));
		AppRunner.tap(box.findViewById(R.id.output_select));
		ListView rdocs = (ListView) page(box, ShowMyTuiDingMemberActivity.class).findViewById(R.id.myorder_list);
		AppRunner.tapRow(rdocs, rdocs.getAdapter().getCount() - 1); // the newest
		final ShowMyTuiDingActivity tui = (ShowMyTuiDingActivity) AppRunner.next();
		AppRunner.waitUntil(() -> ReflectionHelpers.getField(tui, "getOrderRemarkRequest") != null
				&& !(Boolean) ReflectionHelpers.getField(tui, "needCreateRemark"));
		return tui;
	}

	/** Return document: change the returned count (changeReturnRoom), the remark (changeOrderRemark), delete the line. */
	@Test
	public void editReturnDocument() {
		final ShowMyTuiDingActivity tui = returnDocument(openCustomer(), "金麦香苏打饼干");
		ListView lines = (ListView) tui.findViewById(R.id.myorder_list);
		AppRunner.longPressRow(lines, 0);
		View pop = popup(tui, "mPopupWindow");
		AppRunner.type(pop, R.id.p_count, "3");
		AppRunner.tap(pop.findViewById(R.id.ok_btn));
		AppRunner.waitToast(tui.getString(R.string.mod_ok));
		assertTrue(AppRunner.visibleTexts(tui).contains("-288"));
		AppRunner.tap(tui.findViewById(R.id.show_remark));
		View rp = popup(tui, "remarkPopupWindow");
		AppRunner.type(rp, R.id.remark_content, "改为三箱");
		AppRunner.tap(rp.findViewById(R.id.md_rmkBtn));
		AppRunner.waitToast(tui.getString(R.string.md_rmk_ok));
		AppRunner.longPressRow(lines, 0);
		AppRunner.tap(popup(tui, "mPopupWindow").findViewById(R.id.delete_order));
		AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_positive));
		AppRunner.waitUntil(() -> tui.isFinishing());
		AppRunner.waitToast(tui.getString(R.string.del_order_ok));
	}

	/**
	 * Print a return receipt: printer set up in BTPrinterSettingActivity (from MoreActivity), then the return document
	 * prints over Bluetooth; the shop has no remark phone, which used to kill the print thread.
	 */
	@Test
	public void printReturnReceipt() throws Exception {
		ReflectionHelpers.setStaticField(BTPrinterManager.class, "manager", null); // a new process: no printer manager yet
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(true);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
		shadowOf(printer).setName("JQ打印机");
		shadowOf(bt).setBondedDevices(new java.util.HashSet<BluetoothDevice>(Arrays.asList(printer)));
		ViewMyPoiActivity poi = openCustomer("13800000003", "20002");
		MoreActivity more = AppRunner.launch(MoreActivity.class, null);
		AppRunner.tap(more, "printer");
		final BTPrinterSettingActivity setting = (BTPrinterSettingActivity) AppRunner.next();
		AppRunner.tap(setting, "search");
		Activity picker = AppRunner.next();
		AppRunner.tapRow((ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1), 0);
		result(setting, 1, picker);
		AppRunner.waitToast(setting.getString(R.string.connect_ok));
		// the printer's end of the RFCOMM socket
		Object ctl = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(BTPrinterManager.class, "manager"), "mBtManagement");
		BluetoothSocket socket = ReflectionHelpers.getField(ReflectionHelpers.getField(ctl, "mConnectedThread"), "mmBtSocket");
		final InputStream paper = shadowOf(socket).getOutputStreamSink();
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Thread feed = new Thread(() -> {
			try {
				for (int b; (b = paper.read()) >= 0;) printed.write(b);
			} catch (IOException end) {
			}
		});
		feed.setDaemon(true);
		feed.start();
		final ShowMyTuiDingActivity tui = returnDocument(poi, "清泉绿茶");
		tui.print(tui.findViewById(R.id.print));
		AppRunner.waitToast(tui.getString(R.string.print_ok));
		AppRunner.waitUntil(() -> new String(printed.toByteArray(), "GBK").contains("清泉绿茶"));
		assertTrue(new String(printed.toByteArray(), "GBK").contains("朝阳惠民商店"));
	}

	/**
	 * Stock on (second account): the pick step lists stocked products; "my stock" (second tab) shows what the order left;
	 * a line re-ordered into the cart; deleting the last line closes the summary.
	 */
	@Test
	public void stockCheckedOrderAndMyStock() {
		ViewMyPoiActivity poi = openCustomer("13800000003", "20002");
		// a shop with no phone or contact: the list's reply carries the remark fields that stand for them
		assertEquals(poi.getString(R.string.remark_null), ((TextView) poi.findViewById(R.id.contacts)).getText().toString());
		signedInToday(poi, "20002");
		AppRunner.tap(poi.findViewById(R.id.order_btn));
		final Activity wizard = AppRunner.next();
		final RuleTableActivity rule = (RuleTableActivity) current(wizard);
		final ListView lv = (ListView) rule.findViewById(R.id.rule_list);
		AppRunner.waitUntil(() -> lv.getAdapter().getCount() > 0 && (Boolean) ReflectionHelpers.getField(rule, "saveRuleOver"));
		java.util.Map<String, Integer> before = new java.util.HashMap<String, Integer>();
		java.util.Map<String, String> ids = new java.util.HashMap<String, String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o == null) continue;
			before.put((String) ReflectionHelpers.getField(o, "name"), Integer.valueOf((String) ReflectionHelpers.getField(o, "currentStock")));
			ids.put((String) ReflectionHelpers.getField(o, "name"), (String) ReflectionHelpers.getField(o, "ProductID"));
		}
		assertFalse(before.containsKey("洁丽抽纸")); // not stocked: not offered
		pick(rule, "清泉矿泉水", "2", "");
		pick(rule, "清泉绿茶", "1", "", "40"); // this account may change prices (Administer 0)
		for (int step = 1; step <= 2; step++) {
			if (step == 2) assertEquals("96", ((TextView) current(wizard).findViewById(R.id.mytotal)).getText().toString());
			AppRunner.tap(current(wizard).findViewById(R.id.next));
			AppRunner.idle();
		}
		// the water sells elsewhere before the order is sent: refused (3), the message names it; sent again once restocked
		AppRunner.server().setStock("10004", ids.get("清泉矿泉水"), 1);
		AppRunner.tap(current(wizard).findViewById(R.id.next));
		AppRunner.waitToast("清泉矿泉水," + wizard.getString(R.string.lessorder));
		assertTrue(current(wizard) instanceof OrderStatusManagerActivity);
		AppRunner.server().setStock("10004", ids.get("清泉矿泉水"), before.get("清泉矿泉水"));
		AppRunner.tap(current(wizard).findViewById(R.id.next));
		AppRunner.waitUntil(() -> current(wizard) instanceof ShowMyOrderActivity);
		AppRunner.tap(main.findViewById(R.id.l2));
		AppRunner.idle();
		AppRunner.tap(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.stock));
		final SetStockActivity stock = (SetStockActivity) AppRunner.next();
		AppRunner.waitUntil(() -> AppRunner.visibleTexts(stock).contains("清泉矿泉水"));
		String texts = AppRunner.visibleTexts(stock);
		int water = Integer.parseInt(texts.split("清泉矿泉水\n")[1].split("\n")[0]);
		int tea = Integer.parseInt(texts.split("清泉绿茶\n")[1].split("\n")[0]);
		assertEquals(before.get("清泉矿泉水") - 2, water);
		assertEquals(before.get("清泉绿茶") - 1, tea);
		// its lines (stock on): re-order one into the cart; delete both, the last deletion closes the summary
		ShowMyOrderActivity show = (ShowMyOrderActivity) current(wizard);
		final ModifyOrderActivity r = modify(show, 1);
		AppRunner.type(r, R.id.p_count, "1");
		AppRunner.tap(r.findViewById(R.id.new_order));
		AppRunner.waitUntil(() -> r.isFinishing());
		assertEquals("6901234500028", ((MyApplication) r.getApplication()).getAddData().get(0).productBarcode);
		for (int left = 2; left > 0; left--) {
			assertFalse(show.isFinishing());
			final ModifyOrderActivity d = modify(show, 0);
			AppRunner.tap(d.findViewById(R.id.delete_order));
			AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_positive));
			AppRunner.waitUntil(() -> d.isFinishing());
			result(show, 2, d);
		}
		assertTrue(show.isFinishing());
	}

	/** Sync the catalogue from the pick step (synchronize_btn, confirm): the pages are fetched again and the list refilled. */
	@Test
	public void syncCatalogue() {
		final RuleTableActivity rule = (RuleTableActivity) current(orderWizard(openCustomer()));
		AppRunner.tap(rule.findViewById(R.id.synchronize_btn));
		AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_positive));
		AppRunner.waitToast(rule.getString(R.string.synchroniz_finish));
		final ListView lv = (ListView) rule.findViewById(R.id.rule_list);
		AppRunner.waitUntil(() -> lv.getAdapter().getCount() > 7);
	}

	/**
	 * Product sales query (second tab, 按动销查询) of a new team's creator who sold 3 of a product: by day, by person
	 * (the member sold nothing), by store and product, by month.
	 */
	@Test
	public void productSalesQuery() {
		new TeamJobsTest().contacts();
		String a = AppRunner.newPhone(), b = AppRunner.newPhone();
		final String me = AppRunner.register(a, "动销甲"), member = AppRunner.register(b, "动销乙");
		TeamJobsTest.team(a, "动销队", b);
		final String shop = CustomerJobsTest.addShop(me, "动销商店" + System.nanoTime(), "13912345678", "北京", "王", 39.9, 116.4);
		for (int p = 101; p <= 107; p++) AppRunner.server().setStock(me, "" + p, 10); // its company checks stock
		order(openCustomer(a, shop), "洁丽洗洁精", "3");
		AppRunner.tap(main.findViewById(R.id.l2));
		AppRunner.idle();
		AppRunner.tap(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.serch_product));
		final SerchProductOrder q = (SerchProductOrder) AppRunner.next();
		AppRunner.waitUntil(() -> sold(q, "洁丽洗洁精") == 3);
		String id = ReflectionHelpers.getField(((java.util.List<?>) ReflectionHelpers.getField(q, "items")).get(0), "uId");
		ShadowToast.reset();
		choose(q, R.id.person_btn, "personListView", member);
		AppRunner.waitToast(q.getString(R.string.emptyteam_order));
		assertEquals(0, sold(q, "洁丽洗洁精"));
		choose(q, R.id.person_btn, "personListView", me);
		AppRunner.waitUntil(() -> sold(q, "洁丽洗洁精") == 3);
		for (int month = 0; month < 2; month++) {
			if (month == 1) AppRunner.tap(q.findViewById(R.id.month_select));
			AppRunner.waitUntil(() -> q.findViewById(R.id.ld_img).getVisibility() == View.GONE && sold(q, "洁丽洗洁精") == 3);
			choose(q, R.id.store_btn, "storeListView", shop);
			AppRunner.waitUntil(() -> sold(q, "洁丽洗洁精") == 3);
			choose(q, R.id.product_btn, "productListView", id);
			AppRunner.waitUntil(() -> sold(q, "洁丽洗洁精") == 3 && ((java.util.List<?>) ReflectionHelpers.getField(q, "items")).size() == 1);
		}
	}

	/** The count of a product the sales query lists (0 if not listed). */
	static int sold(Activity q, String product) {
		for (Object row : (java.util.List<?>) ReflectionHelpers.getField(q, "items"))
			if (product.equals(ReflectionHelpers.getField(row, "userName"))) return Integer.parseInt((String) ReflectionHelpers.getField(row, "quantity"));
		return 0;
	}

	/** Opens one of the sales query's choosers (person, store, product) with its button and picks the entry with this id. */
	static void choose(Activity q, int button, String list, final String id) {
		AppRunner.tap(q.findViewById(button));
		final ListView lv = ReflectionHelpers.getField(q, list);
		final int[] at = {-1};
		AppRunner.waitUntil(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (id.equals(ReflectionHelpers.getField(lv.getAdapter().getItem(i), "id"))) return (at[0] = i) >= 0;
			return false;
		});
		AppRunner.tapRow(lv, at[0]);
	}
}
