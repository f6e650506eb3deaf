/*
 * Robolectric tests for the app's offline mode and for photos kept on the phone, driven through
 * the real screens with AppRunner and its stub server. loginAndSync logs in online and writes
 * customers and seed products into the per-user databases keyed by uid and HttpRequest.resUrl.
 * enterOffline then nulls resUrl and starts the offline shell from the login screen, so it must
 * come after loginAndSync. tab and page reach activities embedded in the shell and in the order
 * pager, and placeOrder walks the pager pages in order. Tests then check screen text, what the
 * stub server recorded, and what the offline tables still hold.
 */
package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.activity.LoginActivity;
import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.UploadPicActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineCustomerPositionActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineImage_DataBase;
import com.lanrilix.android.businessexpert.activity.offline.OfflinePhotoPreviewActivity;
import com.lanrilix.android.businessexpert.activity.offline.ViewOfflinePhotoActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineInputDataFormRuleActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineOrderShowAdapter;
import com.lanrilix.android.businessexpert.activity.offline.OfflineOrderStatusManagerActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineOrder_DataBase;
import com.lanrilix.android.businessexpert.activity.offline.OfflineOrder_list_DataBase;
import com.lanrilix.android.businessexpert.activity.offline.OfflineRuleTableActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineShowMyOrderActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineMainActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineOrderAssemblyLineActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineSetMyInfoActivity;
import com.lanrilix.android.businessexpert.entity.ImageInfo;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.CompanyRule_DataBase;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Offline mode (entered from LoginActivity with what an earlier online login and sync stored) and photo uploads. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

	/**
	 * The Robolectric application context, used to open the per-user databases and to read the
	 * saved user info.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a customer whose address and name differ per call; dailyShowCount starts at "0", and
	 * both modify times share one timestamp. Tests feed it to CustomerRecordDataBase and pass it
	 * as the "data" intent extra.
	 */
	static PoiInfo customer(String sid, String name) {
		PoiInfo p = new PoiInfo();
		p.sid = sid;
		p.name = name;
		p.address = "北京市东城区" + name;
		p.phoneNum = "010-1234567";
		p.dailyShowCount = "0";
		p.propertyLastModifyTime = p.dailyShowLastModifyTime = "2024/05/06 09:30:00";
		return p;
	}

	/** Logs in online with the seeded account; the screens it asks for next are left unstarted. */
	static void loginOnline() {
		// The login screen's next screens are only queued in the shadow application, never
		// created, so callers must drain or clear that queue themselves.
		final LoginActivity login = AppRunner.launch(LoginActivity.class, null);
		AppRunner.type(login, R.id.phone, StartAndLoginTest.PHONE);
		AppRunner.type(login, R.id.password, StartAndLoginTest.PASSWORD);
		AppRunner.tap(login.findViewById(R.id.login));
		// The login is done once the screen finishes; loginAndSync clears the queue afterwards,
		// while the upload test reads MainActivity from it.
		AppRunner.waitUntil(() -> login.isFinishing());
	}

	/** Logs in online, then writes what the customer and product syncs write (under HttpRequest.resUrl, as they do). */
	static void loginAndSync(PoiInfo... customers) throws Exception {
		loginOnline();
		// Drops the intents the login queued, so that later started() and AppRunner.next() calls
		// see only what the test itself causes.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The databases are keyed by this uid and by the resUrl the login just set; the offline
		// screens later read from the tables stored under these keys.
		String uid = SharedPrefUtil.getUserInfo(app()).uid;
		CustomerRecordDataBase.getInstance(app(), uid, HttpRequest.resUrl).insertData(Arrays.asList(customers));
		// the product sync stores getProduceInfo's ProduceList as GetRuleTableRequest reads it; here from the seed
		InputStream in = OfflineJobsTest.class.getResourceAsStream("/stub/seed.json");
		// The "\\A" delimiter makes Scanner return the whole resource as one token, which is
		// parsed as one JSON object.
		JSONArray seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("products");
		List<RuleTableInfo> products = new ArrayList<RuleTableInfo>();
		for (int i = 0; i < seed.length(); i++) {
			JSONObject o = seed.getJSONObject(i);
			RuleTableInfo r = new RuleTableInfo();
			r.name = o.getString("productName");
			r.ProductID = o.getString("productId");
			r.rule = o.getString("productSpec");
			r.price = o.getString("productPrices");
			r.barCode = o.getString("productBarcode");
			// factoryID is always "0"; every other field is copied from one seed product field.
			r.factoryID = "0";
			r.categoryID = o.getString("categoryId");
			r.brandID = o.getString("trademarkId");
			products.add(r);
		}
		// Products are written under the same uid and resUrl as the customers, so both syncs land
		// in the same user's store.
		CompanyRule_DataBase.getInstance(app(), uid, HttpRequest.resUrl).insertData(products);
	}

	/** A new start without network: the login screen's offline button. */
	static OfflineMainActivity enterOffline() {
		// resUrl is a static set by the online login; nulling it makes this start look like one
		// without an online session, so the offline screens show only stored data.
		HttpRequest.resUrl = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppRunner.tap(login.findViewById(R.id.login_offline));
		assertTrue(login.isFinishing());
		// The offline shell is the activity the button's tap started, taken from the shadow queue.
		return (OfflineMainActivity) AppRunner.next();
	}

	/**
	 * An id of 0 keeps whichever tab the shell opened on, the customer list in these tests;
	 * otherwise the tab button is tapped and the looper idled so the shell switches its embedded
	 * activity before it is read.
	 */
	static Activity tab(OfflineMainActivity main, int id) {
		if (id != 0) {
			AppRunner.tap(main.findViewById(id));
			AppRunner.idle();
		}
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The class names of the activities the app asked for since the last look, the latest first. */
	static List<String> started() {
		List<String> names = new ArrayList<String>();
		// Each getNextStartedActivity call removes one intent, so the loop empties the queue;
		// intents without a component are skipped.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			if (i.getComponent() != null) names.add(i.getComponent().getClassName());
		return names;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Taps a button of the most recent dialog, then idles so that the button's listener and
	 * anything it posts have run.
	 */
	static void clickDialog(int button) {
		AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(button));
		AppRunner.idle();
	}

	@Test
	public void offlineLoginShowsSavedProfileAndLeaves() throws Exception {
		loginAndSync();
		OfflineMainActivity main = enterOffline();
		// l5 is the profile tab; its fields are filled from the profile the online login saved.
		OfflineSetMyInfoActivity me = (OfflineSetMyInfoActivity) tab(main, R.id.l5);
		assertEquals("张伟", text(me, R.id.name));
		assertEquals("用心服务每一位客户", text(me, R.id.remark));
		assertEquals("北京蓝日商贸有限公司", text(me, R.id.companyName));
		// Expectations come from the app's own string arrays, so they follow the resources rather
		// than fixed text.
		assertEquals(me.getResources().getStringArray(R.array.sex)[0], text(me, R.id.settings_sex));
		assertEquals(me.getResources().getStringArray(R.array.jobs)[1], text(me, R.id.settings_indus));
		AppRunner.tap(me.findViewById(R.id.exit_current_account));
		assertEquals(me.getString(R.string.is_exit_offline_login),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_message)).getText().toString());
		clickDialog(R.id.ui_alert_positive);
		assertTrue(me.isFinishing());
		// back to the offline shell with CLEAR_TOP, and the login screen on top of it
		assertEquals(Arrays.asList(LoginActivity.class.getName(), OfflineMainActivity.class.getName()), started());
	}

	@Test
	public void browseAndSearchCustomersOffline() throws Exception {
		loginAndSync(customer("30001", "华联超市"), customer("30002", "物美便利店"));
		OfflineMainActivity main = enterOffline();
		// Tab 0 means no tap: the shell's first tab, the customer list.
		final OfflineCustomerPositionActivity list = (OfflineCustomerPositionActivity) tab(main, 0);
		// The list loads asynchronously; the title carries the customer count, two here.
		AppRunner.waitUntil(() -> text(list, R.id.titleName).equals("客户网（2）"));
		((MySelecteEditText) list.findViewById(R.id.my_edit)).setText("物美");
		final ListView lv = (ListView) list.findViewById(R.id.customer_list_view);
		AppRunner.waitUntil(() -> lv.getAdapter().getCount() == 2); // the header row and one customer
		// Row 0 is the header, so row 1 is the only match.
		AppRunner.tapRow(lv, 1);
		OfflineOrderAssemblyLineActivity order = (OfflineOrderAssemblyLineActivity) AppRunner.next();
		// The order pager receives the chosen customer as the Serializable extra "customer".
		assertEquals("物美便利店", ((PoiInfo) order.getIntent().getSerializableExtra("customer")).name);
	}

	/** Opens the customer from the offline list, orders 3 of the first product with a remark, and returns the last page. */
	static OfflineShowMyOrderActivity placeOrder(OfflineMainActivity main, String name, String remark) {
		final OfflineCustomerPositionActivity list = (OfflineCustomerPositionActivity) tab(main, R.id.l1);
		final ListView customers = (ListView) list.findViewById(R.id.customer_list_view);
		// More than one row means at least one customer has loaded beyond the header.
		AppRunner.waitUntil(() -> customers.getAdapter().getCount() > 1);
		// Starts at 1 to skip the header row and taps every row with a matching name.
		for (int i = 1; i < customers.getAdapter().getCount(); i++) {
			if (name.equals(((PoiInfo) customers.getAdapter().getItem(i)).name)) AppRunner.tapRow(customers, i);
		}
		final OfflineOrderAssemblyLineActivity order = (OfflineOrderAssemblyLineActivity) AppRunner.next();
		// The product page is the first pager page; see page for why its parent is set.
		final Activity rules = page(order, OfflineRuleTableActivity.class);
		final ListView products = (ListView) rules.findViewById(R.id.rule_list);
		// The product list is ready once its loading animation is gone.
		AppRunner.waitUntil(() -> rules.findViewById(R.id.loading_ani).getVisibility() == View.GONE);
		AppRunner.tapRow(products, 0);
		// Tapping a product opens a popup asking for the count; the shadow application hands back
		// the latest one.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.i_count)).setText("3");
		AppRunner.tap(pop.findViewById(R.id.ir_ok2));
		AppRunner.tap(rules.findViewById(R.id.next));
		// Idling lets the pager create the next page before page() looks it up by class name.
		AppRunner.idle();
		AppRunner.tap(page(order, OfflineInputDataFormRuleActivity.class).findViewById(R.id.next));
		AppRunner.idle();
		Activity status = page(order, OfflineOrderStatusManagerActivity.class);
		AppRunner.type(status, R.id.remark_content, remark);
		AppRunner.tap(status.findViewById(R.id.next));
		// The last page appears only after the order is saved, so this polls until the pager holds
		// it.
		AppRunner.waitUntil(() -> page(order, OfflineShowMyOrderActivity.class) != null);
		return (OfflineShowMyOrderActivity) page(order, OfflineShowMyOrderActivity.class);
	}

	/** A page of the order pager; its parent is the pager screen, as Android sets it (Robolectric leaves it out). */
	static Activity page(OfflineOrderAssemblyLineActivity order, Class<?> cls) {
		// The pager registers each page under its class name; until a page is created this returns
		// null.
		Activity a = order.getLocalActivityManager().getActivity(cls.getName());
		// Pages that call getParent() then reach the pager, as on a device.
		if (a != null) shadowOf(a).setParent(order);
		return a;
	}

	@Test
	public void placeOrderOfflineEndsOnTheSavedOrder() throws Exception {
		loginAndSync(customer("30003", "京客隆"));
		OfflineShowMyOrderActivity shown = placeOrder(enterOffline(), "京客隆", "下午送货");
		// the first product of the seed by name order is 清泉矿泉水 at 28.00
		ListView lines = (ListView) shown.findViewById(R.id.offline_show_order_list);
		// One row, because placeOrder picks a single product.
		assertEquals(1, lines.getAdapter().getCount());
		RuleTableInfo line = ((OfflineOrderShowAdapter) lines.getAdapter()).getAllData().get(0);
		assertEquals("3", line.saleCount);
		assertEquals("京客隆", text(shown, R.id.shop_name));
		// The expected total uses the app's own Util.multiplyBigDecimal on "3" and the line price,
		// so the check follows that helper's formatting plus the currency suffix.
		assertEquals(Util.multiplyBigDecimal("3", line.price) + shown.getString(R.string.yuan), text(shown, R.id.offline_show_order_total));
		assertEquals("下午送货", text(shown, R.id.offline_show_order_remark));
	}

	@Test
	public void listViewAndHideSavedOrders() throws Exception {
		loginAndSync(customer("30004", "超市发"));
		OfflineMainActivity main = enterOffline();
		// Both orders are for the same customer; each number is read from its last order page.
		String kept = text(placeOrder(main, "超市发", "一号"), R.id.offline_show_order_number);
		String hidden = text(placeOrder(main, "超市发", "二号"), R.id.offline_show_order_number);
		final ListView orders = (ListView) tab(main, R.id.l2).findViewById(R.id.offline_order_list_lv);
		AppRunner.waitUntil(() -> orders.getAdapter().getCount() == 2);
		// The list order is not assumed: at is the row of the order to hide, and 1 - at is the
		// kept one.
		int at = hidden.equals(((RuleTableInfo) orders.getAdapter().getItem(0)).orderNumber) ? 0 : 1;
		AppRunner.tapRow(orders, 1 - at);
		Activity view = AppRunner.next();
		assertEquals(kept, text(view, R.id.offline_show_order_number));
		assertEquals("一号", text(view, R.id.offline_show_order_remark));
		// A long press on the hidden order leads to a delete confirmation, accepted below, which
		// removes its row.
		AppRunner.longPressRow(orders, at);
		assertEquals(null, AppRunner.next()); // the long press asks to delete and opens nothing
		clickDialog(R.id.ui_alert_positive);
		assertEquals(1, orders.getAdapter().getCount());
		assertEquals(kept, ((RuleTableInfo) orders.getAdapter().getItem(0)).orderNumber);
	}

	@Test
	public void savedOrdersAreUploadedOnTheNextOnlineStartWithTheirBarcodes() throws Exception {
		loginAndSync(customer("30005", "美廉美"));
		OfflineMainActivity main = enterOffline();
		String number = text(placeOrder(main, "美廉美", "补货"), R.id.offline_show_order_number);
		// The offline line table stores the barcode in ProductBrand; it is compared with the
		// ProductBarcode the server receives.
		String barcode = OfflineOrder_DataBase.getInstance(app(), "10001", "lanrilix01").selectRuleByOrderNumber(number).get(0).ProductBrand;
		// a second order, deleted on the phone: it is sent too (status 1), and is no sale
		String deleted = text(placeOrder(main, "美廉美", "作废"), R.id.offline_show_order_number);
		final ListView orders = (ListView) tab(main, R.id.l2).findViewById(R.id.offline_order_list_lv);
		AppRunner.waitUntil(() -> orders.getAdapter().getCount() == 2);
		// Long-presses whichever row holds the second order, then confirms the delete.
		AppRunner.longPressRow(orders, deleted.equals(((RuleTableInfo) orders.getAdapter().getItem(0)).orderNumber) ? 0 : 1);
		clickDialog(R.id.ui_alert_positive);
		// the next start with network: online login, and the customer tab sends what was kept
		loginOnline();
		assertEquals(MainActivity.class, AppRunner.next().getClass());
		// The toast counts two orders: the kept one and the one deleted on the phone.
		AppRunner.waitUntil(() -> ShadowToast.showedToast("成功上传2条离线订单"));
		JSONObject sent = null, sentLine = null;
		for (JSONObject o : AppRunner.server().records("orderDocs"))
			if (number.equals(o.getString("OrderNumber"))) sent = o;
		// The deleted order must never appear among the stub server's order lines, while the kept
		// one is found by number.
		for (JSONObject o : AppRunner.server().records("orders")) {
			if (number.equals(o.getString("OrderNumber"))) sentLine = o;
			assertFalse(deleted.equals(o.getString("OrderNumber")));
		}
		assertEquals("补货", sent.getString("Remark"));
		// The kept order is sent with status "0", against the status 1 of the deleted one.
		assertEquals("0", sent.getString("status"));
		assertEquals("3", sentLine.getString("SaleCount"));
		assertEquals(barcode, sentLine.getString("ProductBarcode"));
		// After a successful upload both offline tables are empty; selectRuleByOrderNumber then
		// gives null rather than an empty list.
		assertEquals(0, OfflineOrder_list_DataBase.getInstance(app(), "10001", "lanrilix01").getDataToTalCount());
		assertEquals(null, OfflineOrder_DataBase.getInstance(app(), "10001", "lanrilix01").selectRuleByOrderNumber(number));
	}

	/** Takes photos of a customer in UploadPicActivity (started as DailyShowActivity starts it) and keeps them for later. */
	static void keepPhotos(PoiInfo customer, int n) throws Exception {
		// The customer goes in as the "data" extra, as DailyShowActivity passes it.
		final UploadPicActivity up = Robolectric.buildActivity(UploadPicActivity.class,
				new Intent(app(), UploadPicActivity.class).putExtra("data", customer)).setup().get();
		for (int i = 0; i < n; i++) {
			// The screen asks for the camera by itself for the first photo; each further photo
			// starts from the capture container.
			if (i > 0) AppRunner.tap(up.findViewById(R.id.upload_pic_capture_container));
			// the camera writes its picture to the file the screen named in EXTRA_OUTPUT
			Intent camera;
			while (!MediaStore.ACTION_IMAGE_CAPTURE.equals((camera = shadowOf(up).getNextStartedActivityForResult().intent).getAction()));
			// tempFile is the screen's private file for the photo; a 640 x 480 JPEG at quality 90
			// is written there as a camera would.
			FileOutputStream out = new FileOutputStream((File) ReflectionHelpers.getField(up, "tempFile"));
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// With EXTRA_OUTPUT a camera returns no data, so the result carries null and the
			// screen reads the file.
			shadowOf(up).receiveResult(camera, Activity.RESULT_OK, null);
		}
		// Leaving with unuploaded photos brings up a dialog; its positive button keeps them on the
		// phone.
		AppRunner.tap(up, "onBack");
		assertEquals(up.getString(R.string.native_have_no_upload_photo),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_message)).getText().toString());
		clickDialog(R.id.ui_alert_positive);
		AppRunner.waitUntil(() -> up.isFinishing());
	}

	static List<ImageInfo> keptPhotos() {
		// Opens the offline photo table under the same keys as the order tables; the tests use the
		// size of selectOrder's list as the number of kept photos.
		return OfflineImage_DataBase.getInstance(app(), "10001", "lanrilix01").selectOrder();
	}

	static int dailyShows(String shop) throws Exception {
		// Counts the stub server's daily show records whose ShopID equals shop; 0 if none came in.
		int n = 0;
		for (JSONObject o : AppRunner.server().records("dailyShows"))
			if (shop.equals(o.getString("ShopID"))) n++;
		return n;
	}

	@Test
	public void keepReviewDeleteAndUploadOneCustomersPhotos() throws Exception {
		PoiInfo c = customer("30006", "家乐福");
		loginAndSync(c);
		keepPhotos(c, 3);
		ActivityController<OfflinePhotoPreviewActivity> controller = Robolectric.buildActivity(
				OfflinePhotoPreviewActivity.class, new Intent(app(), OfflinePhotoPreviewActivity.class).putExtra("data", c));
		// The preview lists only this customer's kept photos, three here.
		final OfflinePhotoPreviewActivity preview = controller.setup().get();
		final GridView wall = (GridView) preview.findViewById(R.id.offline_photo_preview_gv_wall);
		AppRunner.waitUntil(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 3);
		AppRunner.tapRow(wall, 0);
		// Tapping a photo opens its detail screen, which has the delete button.
		Activity detail = AppRunner.next();
		AppRunner.tap(detail.findViewById(R.id.offline_photo_preview_bt_delete));
		clickDialog(R.id.ui_alert_positive);
		AppRunner.waitUntil(() -> keptPhotos().size() == 2);
		// Pausing and resuming makes the preview reload, so the grid drops the deleted photo.
		controller.pause().resume();
		AppRunner.waitUntil(() -> wall.getAdapter().getCount() == 2);
		AppRunner.tap(preview.findViewById(R.id.offline_photo_preview_bt_upload));
		AppRunner.waitUntil(() -> preview.isFinishing());
		// Both remaining photos reach the server as daily shows, and none stays kept.
		assertEquals(2, dailyShows("30006"));
		assertEquals(0, keptPhotos().size());
	}

	@Test
	public void uploadAllKeptPhotosWhereEachPhotoCountsByItsOwnResult() throws Exception {
		// the second customer has no shop id yet: the server refuses a daily show without one
		PoiInfo shop = customer("30007", "沃尔玛"), unsaved = customer("", "新开小店");
		loginAndSync(shop, unsaved);
		keepPhotos(shop, 1);
		keepPhotos(unsaved, 1);
		final ViewOfflinePhotoActivity all = Robolectric.buildActivity(ViewOfflinePhotoActivity.class).setup().get();
		final GridView grid = (GridView) all.findViewById(R.id.mGridView);
		// The adapter is set once the kept photos have loaded.
		AppRunner.waitUntil(() -> grid.getAdapter() != null);
		// each customer's photos under its name (StickyGridHeadersAdapter's headers)
		AppRunner.idle();
		// Each header is a customer name followed by a newline.
		String texts = AppRunner.visibleTexts(all);
		assertTrue(texts, texts.contains("新开小店\n") && texts.contains("沃尔玛\n"));
		AppRunner.tap(all.findViewById(R.id.upload_pic_bt_upload));
		// both replies are in before the app reads them
		long end = System.currentTimeMillis() + 20000;
		while (dailyShows("30007") == 0 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		Thread.sleep(500);
		AppRunner.idle();
		assertEquals(1, dailyShows("30007"));
		List<ImageInfo> left = keptPhotos();
		// Only the refused photo is kept, and it is the one of the customer with the empty sid.
		assertEquals(1, left.size());
		assertEquals("", left.get(0).sid);
	}

	@Test
	public void networkBackShowsTheHintAndUploadsTheKeptPhotos() throws Exception {
		PoiInfo c = customer("30008", "物美超市");
		AppRunner.login(StartAndLoginTest.PHONE);
		keepPhotos(c, 1);
		// The connectivity broadcast stands for the network coming back while the app runs.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRunner.idle();
		assertTrue(ShadowToast.showedToast("网络已恢复正常..."));
		// the main screen uploads them, as the customer tab's 同步照片 does
		AppRunner.waitToast("所有照片上传完成!");
		assertEquals(1, dailyShows("30008"));
		// One daily show arrives for the shop and the kept photo is removed.
		assertEquals(0, keptPhotos().size());
	}
}
