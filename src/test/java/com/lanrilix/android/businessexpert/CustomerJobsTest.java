package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.lanrilix.android.businessexpert.activity.AboutViewPager;
import com.lanrilix.android.businessexpert.activity.AddCustomerMapActivity;
import com.lanrilix.android.businessexpert.activity.AddNewPOICustomerActivity;
import com.lanrilix.android.businessexpert.activity.NearbyPoiLIstActivity;
import com.lanrilix.android.businessexpert.activity.NearbyPoiMapActivity;
import com.lanrilix.android.businessexpert.activity.ViewSystemPoiActivity;
import com.lanrilix.android.businessexpert.activity.LoginActivity;
import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.MyPOICustomerActivity;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SignInfo;
import com.lanrilix.android.businessexpert.ui.MyPoiListAdapter;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText;
import com.lanrilix.android.logic.database.SignRecordCashDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.HttpUtil;
import com.lanrilix.android.logic.http.impl.AddMyPoiRequest;
import com.lanrilix.android.logic.http.impl.ChangeVipPoiRequest;
import com.lanrilix.android.logic.http.impl.GetVerInformationRequest;
import com.lanrilix.android.logic.http.impl.LoginRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Customer and map jobs (issue 5, inventory B §1), from a logged-in main screen against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {
	static final String ME = "10001", OTHER = "10002";
	// the location stand-in's default fix
	static final double LAT = 39.915, LON = 116.404;

	// ---- helpers ----

	static <T extends HttpRequest> T call(T r) {
		AppRunner.server();
		if (HttpRequest.BUSINESS_URL == null) { // the server address comes with a login reply
			LoginRequest l = new LoginRequest();
			l.setName(StartAndLoginTest.PHONE);
			l.setPassword(StartAndLoginTest.PASSWORD);
			new HttpUtil.RequestRunnable(l, null).run();
		}
		new HttpUtil.RequestRunnable(r, null).run();
		return r;
	}

	/** A shop stored on the server as the app's addStore sends it; returns its shop id. */
	static String addShop(String uid, String name, String phone, String address, String contact, double lat, double lon) {
		PoiInfo p = new PoiInfo();
		p.name = name;
		p.phoneNum = phone;
		p.address = address;
		p.contacts = contact;
		p.uid = UUID.randomUUID().toString();
		p.source = 1;
		p.postCode = "";
		p.city = "北京市_北京市_东城区";
		p.latitude = (int) (lat * 1e6);
		p.longitude = (int) (lon * 1e6);
		return call(new AddMyPoiRequest(uid, p)).getShopId();
	}

	static MainActivity login(String phone) {
		final LoginActivity login = AppRunner.launch(LoginActivity.class, null);
		AppRunner.type(login, R.id.phone, phone);
		AppRunner.type(login, R.id.password, StartAndLoginTest.PASSWORD);
		login.findViewById(R.id.login).performClick();
		AppRunner.waitUntil(() -> login.isFinishing());
		Activity next = AppRunner.next();
		assertEquals(AboutViewPager.class, next.getClass());
		next.findViewById(R.id.about_start).performClick();
		return (MainActivity) AppRunner.next();
	}

	/** The customer tab once its list holds every name given. */
	static MyPOICustomerActivity customers(MainActivity main, String... names) {
		final MyPOICustomerActivity poi = (MyPOICustomerActivity) main.getLocalActivityManager().getCurrentActivity();
		try {
		AppRunner.waitUntil(() -> names(poi).containsAll(Arrays.asList(names)) && !poi.findViewById(R.id.loading).isShown());
		} catch (AssertionError e) { System.out.println("DEBUG " + names(poi) + " " + poi.findViewById(R.id.loading).getVisibility()+ " " + adapter(poi).getDataList().size()); throw e; }
		return poi;
	}

	static MyPoiListAdapter adapter(Activity poi) {
		return ReflectionHelpers.getField(poi, "adapter");
	}

	/** Names of the rows the list shows. */
	static List<String> names(Activity poi) {
		List<String> r = new ArrayList<String>();
		MyPoiListAdapter a = adapter(poi);
		for (int i = 0; i < a.getCount(); i++) r.add(((PoiInfo) a.getItem(i)).name);
		return r;
	}

	/** Clicks a view inside one of the activity's popup windows (field name). */
	static void popupClick(Object activity, String popup, int id) {
		((PopupWindow) ReflectionHelpers.getField(activity, popup)).getContentView().findViewById(id).performClick();
		AppRunner.idle();
	}

	static void confirmDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ui_alert_positive).performClick();
		AppRunner.idle();
	}

	static String unique(String s) {
		return s + UUID.randomUUID().toString().substring(0, 6);
	}

	// ---- J1 customer list ----

	/** The second account holds 500 shops around the fix and one 30 km away, past the list's 500 rows. */
	private static synchronized void seedOther() {
		if (!"0".equals(call(new GetVerInformationRequest(OTHER, "-1", "1")).getVer())) return;
		addShop(OTHER, "最近的店", "010-1000", "东长安街1号", "王一", LAT, LON);
		String vip = addShop(OTHER, "贵宾超市", "010-1001", "王府井大街2号", "王二", LAT + 0.001, LON);
		for (int i = 0; i < 498; i++) addShop(OTHER, "小铺" + i, "010-2" + i, "胡同" + i + "号", "店主" + i, LAT + 0.002 + i * 0.00002, LON + 0.002);
		addShop(OTHER, "远方商店", "13912345678", "远郊大道88号", "远方老板", LAT + 0.3, LON);
		ChangeVipPoiRequest v = new ChangeVipPoiRequest(OTHER, vip);
		v.setMesg("1");
		call(v);
	}

	@Test
	public void customerListAfterFixWithFiltersDistanceOrderAndSearch() {
		seedOther();
		// today's sign-in at the nearest shop is on record (as getMySign / a sign-in leave it)
		SignInfo sign = new SignInfo();
		sign.signId = "1";
		sign.shopId = "";
		sign.signType = 0;
		sign.createTime = "2024-01-01";
		MainActivity main = login("13800000002");
		MyPOICustomerActivity poi = customers(main, "最近的店", "小铺497");
		List<String> all = names(poi);
		assertEquals(500, all.size());
		assertEquals("最近的店", all.get(0));
		assertTrue(all.indexOf("贵宾超市") < all.indexOf("小铺0") && all.indexOf("小铺0") < all.indexOf("小铺497"));
		assertTrue(!all.contains("远方商店"));
		// title popup: VIP
		poi.findViewById(R.id.titleName).performClick();
		popupClick(poi, "selectPopWindow", R.id.vip_poi);
		assertEquals(Arrays.asList("贵宾超市"), names(poi));
		// visited today: the shops with a sign record
		for (PoiInfo p : adapter(poi).getDataList()) sign.shopId = p.sid;
		SignRecordCashDataBase.getInstance(poi, OTHER, HttpRequest.resUrl).insertOrder(Arrays.asList(sign));
		poi.sendBroadcast(new android.content.Intent(MyPOICustomerActivity.ACTION_UPDATE_POI).putExtra("noVer", true));
		AppRunner.waitUntil(() -> ((List<?>) ReflectionHelpers.getField(poi, "visitPoiInfos")).size() == 1);
		popupClick(poi, "selectPopWindow", R.id.today_poi);
		assertEquals(Arrays.asList("贵宾超市"), names(poi));
		popupClick(poi, "selectPopWindow", R.id.all_poi);
		AppRunner.waitUntil(() -> names(poi).size() == 500);
		// search by each field of R.array.poi_serch: the far shop comes from the database search
		MySelecteEditText search = (MySelecteEditText) poi.findViewById(R.id.my_edit);
		String[] texts = { "远方商店", "13912345678", "远郊大道", "远方老板" };
		for (int type = 0; type < texts.length; type++) {
			search.onItemClick(null, null, type, 0);
			search.setText(texts[type]);
			AppRunner.waitUntil(() -> names(poi).equals(Arrays.asList("远方商店")));
			search.setText("");
			AppRunner.waitUntil(() -> names(poi).size() > 1);
		}
	}

	// ---- J2 sync customers and the red dot ----

	@Test
	public void syncCustomersPagesAndRedDotFollowsServerCount() {
		String a = unique("甲店");
		addShop(ME, a, "010-3000", "前门大街20号", "赵甲", LAT, LON + 0.001);
		MainActivity main = login(StartAndLoginTest.PHONE);
		final MyPOICustomerActivity poi = customers(main, a);
		final View dot = ReflectionHelpers.getField(poi, "point_poi");
		assertEquals(View.GONE, dot.getVisibility());
		// another device adds a shop: the next refresh compares the counts and shows the dot
		String b = unique("乙店");
		addShop(ME, b, "010-3001", "前门大街21号", "钱乙", LAT, LON + 0.002);
		poi.onStartRefreshing();
		AppRunner.waitUntil(() -> dot.getVisibility() == View.VISIBLE);
		assertTrue(!names(poi).contains(b));
		poi.findViewById(R.id.synchronization).performClick();
		popupClick(poi, "synchronizWindow", R.id.synchroniz_poi);
		confirmDialog();
		customers(main, a, b);
		assertEquals(View.GONE, dot.getVisibility());
	}

	// ---- J3 add a customer at a map position ----

	static Activity nextStarted() {
		final Activity[] a = new Activity[1];
		AppRunner.waitUntil(() -> (a[0] = AppRunner.next()) != null);
		return a[0];
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRunner.idle();
	}

	/** From the tab's "add" popup to the form that AddCustomerMapActivity opens for a tapped map point. */
	static AddNewPOICustomerActivity addForm(MyPOICustomerActivity poi) {
		poi.findViewById(R.id.add_customer).performClick();
		popupClick(poi, "addNewWindow", R.id.add_location);
		final AddCustomerMapActivity map = (AddCustomerMapActivity) AppRunner.next();
		AppRunner.waitUntil(() -> ReflectionHelpers.<Boolean>getField(map, "located"));
		View mv = map.findViewById(R.id.quick_map);
		tap(mv, mv.getWidth() / 2f + 40, mv.getHeight() / 2f);
		return (AddNewPOICustomerActivity) nextStarted();
	}

	@Test
	public void addCustomerAtTappedMapPosition() {
		MainActivity main = login(StartAndLoginTest.PHONE);
		MyPOICustomerActivity poi = customers(main);
		final AddNewPOICustomerActivity form = addForm(poi);
		// the address comes from reverse geocoding the tapped point
		assertTrue(((TextView) form.findViewById(R.id.address)).getText().toString().startsWith("北京市东城区"));
		String name = unique("新开便利店");
		AppRunner.type(form, R.id.name, name);
		AppRunner.type(form, R.id.contact, "孙老板");
		AppRunner.type(form, R.id.phone, "13700001111");
		form.submit(null);
		AppRunner.waitUntil(() -> form.isFinishing());
		customers(main, name);
	}

	// ---- J4 nearby shops: list, map, add a POI as customer ----

	@Test
	public void nearbyShopsListAndMapAddPoisAsCustomers() {
		MainActivity main = login(StartAndLoginTest.PHONE);
		MyPOICustomerActivity poi = customers(main);
		poi.findViewById(R.id.add_customer).performClick();
		popupClick(poi, "addNewWindow", R.id.add_zhoubian);
		final NearbyPoiLIstActivity list = (NearbyPoiLIstActivity) AppRunner.next();
		final ListView rows = (ListView) list.findViewById(R.id.poi_list_view);
		AppRunner.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 5);
		PoiInfo first = (PoiInfo) rows.getAdapter().getItem(0);
		rows.performItemClick(null, 0, 0);
		final ViewSystemPoiActivity view = (ViewSystemPoiActivity) AppRunner.next();
		AppRunner.type(view, R.id.contact, "周店长");
		if (((TextView) view.findViewById(R.id.phone)).getText().length() == 0) AppRunner.type(view, R.id.phone, "13600002222");
		view.findViewById(R.id.add_to_mine).performClick();
		AppRunner.waitUntil(() -> view.isFinishing());
		customers(main, first.name);
		// the map: a marker tap opens the add popup
		list.showMap(null);
		final NearbyPoiMapActivity map = (NearbyPoiMapActivity) AppRunner.next();
		AppRunner.waitUntil(() -> ReflectionHelpers.<List<?>>getField(map, "datas").size() > 5);
		List<PoiInfo> datas = ReflectionHelpers.getField(map, "datas");
		int i = datas.get(0).name.equals(first.name) ? 1 : 0;
		String second = datas.get(i).name;
		map.onTap(i);
		PopupWindow pop = ReflectionHelpers.getField(map, "addPoiPopupWindow");
		assertTrue(pop.isShowing());
		((TextView) pop.getContentView().findViewById(R.id.contact_text)).setText("吴经理");
		if (((TextView) pop.getContentView().findViewById(R.id.phone_text)).getText().length() == 0)
			((TextView) pop.getContentView().findViewById(R.id.phone_text)).setText("13600003333");
		pop.getContentView().findViewById(R.id.okbtn).performClick();
		AppRunner.waitUntil(() -> map.isFinishing());
		customers(main, first.name, second);
	}
}
