/*
 * Drives the app under Robolectric from the login screen into the customer tab and checks each
 * customer job: the list with its filters and search, syncing and the red dots, adding customers
 * from a map or nearby shops, the detail screen, position fixing, the customer card, the
 * shelf-photo list and the product catalogue. Data is seeded over the app's own request classes
 * through call and addShop, which run on the test thread. The screens are then used through taps,
 * and their results are read from private fields with ReflectionHelpers. The screens load on
 * worker threads, so every check polls with AppRunner.waitUntil and uses settle to drain posted
 * work before asserting.
 */
package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.lanrilix.android.businessexpert.activity.AboutViewPager;
import com.lanrilix.android.businessexpert.activity.AddCustomerMapActivity;
import com.lanrilix.android.businessexpert.activity.AddNewPOICustomerActivity;
import com.lanrilix.android.businessexpert.activity.ChangePoiRemarkActivity;
import com.lanrilix.android.businessexpert.activity.DailyShowActivity;
import com.lanrilix.android.businessexpert.activity.EditShopContentActivity;
import com.lanrilix.android.businessexpert.activity.FixMapActivity;
import com.lanrilix.android.businessexpert.activity.MorePrepertSearchActivity;
import com.lanrilix.android.businessexpert.activity.MorePropertyActivity;
import com.lanrilix.android.businessexpert.activity.OrderAssemblyLineActivity;
import com.lanrilix.android.businessexpert.activity.ShowAllMyPoiActivity;
import com.lanrilix.android.businessexpert.activity.SignMapActivity;
import com.lanrilix.android.businessexpert.activity.TuiOrderAssemblyLineActivity;
import com.lanrilix.android.businessexpert.activity.ViewMyPoiActivity;
import com.lanrilix.android.businessexpert.entity.CustomerProperty;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.logic.database.CompanyRule_DataBase;
import com.lanrilix.android.logic.http.impl.CreatePropertyRequest;
import com.lanrilix.android.logic.http.impl.GetCompanyRuleVerRequest;
import com.lanrilix.android.logic.http.impl.GetCustomerPropertyRequest;
import com.lanrilix.android.logic.http.impl.GetMyPoiListRequest;
import com.lanrilix.android.logic.http.impl.GetPropertyInfoRequest;
import com.lanrilix.android.logic.imservice.MessageService;
import com.lanrilix.android.businessexpert.activity.NearbyPoiLIstActivity;
import com.lanrilix.android.businessexpert.activity.NearbyPoiMapActivity;
import com.lanrilix.android.businessexpert.activity.ViewSystemPoiActivity;
import com.lanrilix.android.businessexpert.activity.LoginActivity;
import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.MyPOICustomerActivity;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.MyPoiListAdapter;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText;
import com.lanrilix.android.businessexpert.ui.PropertySerchAdapter;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.HttpUtil;
import com.lanrilix.android.logic.http.RequestThread;
import com.lanrilix.android.logic.http.impl.AddMyPoiRequest;
import com.lanrilix.android.logic.http.impl.ChangeVipPoiRequest;
import com.lanrilix.android.logic.http.impl.GetVerInformationRequest;
import com.lanrilix.android.logic.http.impl.LoginRequest;
import com.lanrilix.android.logic.http.impl.SigninRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

/** Customer and map jobs (issue 5, inventory B §1), from a logged-in main screen against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {
	/**
	 * The id the helpers pass for the main account; shops added under it are expected to appear
	 * after logging in with StartAndLoginTest.PHONE.
	 */
	static final String ME = "10001";
	// a second account of its own (registered on first use), so that no other area's test touches its shops
	static String OTHER, OTHER_PHONE;
	// the location stand-in's default fix
	static final double LAT = 39.915, LON = 116.404;


	// ---- helpers ----

	static <T extends HttpRequest> T call(T r) {
		// Called for its effect before any request; the returned value is not used here.
		AppRunner.server();
		// A login is made first only while the address is still null; later calls skip it as long
		// as the field stays set.
		if (HttpRequest.BUSINESS_URL == null) { // the server address comes with a login reply
			LoginRequest l = new LoginRequest();
			l.setName(StartAndLoginTest.PHONE);
			l.setPassword(StartAndLoginTest.PASSWORD);
			new HttpUtil.RequestRunnable(l, null).run();
		}
		// The runnable is run directly on the test thread, so callers read the reply from r right
		// after call returns, as addShop does with getShopId.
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
		// A fresh random uid per shop keeps repeated seeding and parallel areas from colliding on
		// the same record.
		p.uid = UUID.randomUUID().toString();
		p.source = 1;
		p.postCode = "";
		p.city = "北京市_北京市_东城区";
		// Coordinates go to the server as integer microdegrees: 39.915 becomes about 39915000, and
		// the cast truncates, so a product just below an integer loses one; the position check in
		// fixShopPositionToCurrentFix uses the same expression, so both sides match.
		p.latitude = (int) (lat * 1e6);
		p.longitude = (int) (lon * 1e6);
		// Returns the id the server assigns, which the tests later use to find the shop again on
		// the server.
		return call(new AddMyPoiRequest(uid, p)).getShopId();
	}

	static MainActivity login(String phone) {
		final LoginActivity login = AppRunner.launch(LoginActivity.class, null);
		AppRunner.type(login, R.id.phone, phone);
		AppRunner.type(login, R.id.password, StartAndLoginTest.PASSWORD);
		AppRunner.tap(login.findViewById(R.id.login));
		// The login screen finishes only after a successful reply, so waiting on it also waits for
		// the login request.
		AppRunner.waitUntil(() -> login.isFinishing());
		Activity next = AppRunner.next();
		// This login expects the intro pager every time; a different first screen fails here
		// instead of at the cast below.
		assertEquals(AboutViewPager.class, next.getClass());
		AppRunner.leaveIntro(next);
		return (MainActivity) AppRunner.next();
	}

	/** The customer tab once its list holds every name given. */
	static MyPOICustomerActivity customers(MainActivity main, String... names) {
		// The main screen hosts its tabs as child activities, and right after login the current
		// child is the customer tab.
		final MyPOICustomerActivity poi = (MyPOICustomerActivity) main.getLocalActivityManager().getCurrentActivity();
		// the rows are marked with today's sign-ins last (the popup's "today" count is then set)
		AppRunner.waitUntil(() -> names(poi).containsAll(Arrays.asList(names)) && !poi.findViewById(R.id.loading).isShown()
				&& (names.length == 0 || ReflectionHelpers.<TextView>getField(poi, "today_poi_text").getText().toString().contains("(")));
		// The condition can hold while worker threads still have updates to post, so the queue is
		// drained before the caller reads the list.
		settle();
		return poi;
	}

	/** Lets the screen's worker threads finish what they post to the main looper. */
	static void settle() {
		// Fifteen rounds of idle plus a 20 ms sleep give about 300 ms for worker threads to post
		// and for the main looper to run what they post.
		for (int i = 0; i < 15; i++) {
			AppRunner.idle();
			SystemClock.sleep(20);
		}
	}

	static MyPoiListAdapter adapter(Activity poi) {
		// Reads the private field named adapter; both MyPOICustomerActivity and
		// ShowAllMyPoiActivity are passed here, so each must keep that field.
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
		// The popup field must already be built by the screen, and the caller opens the popup
		// first; a null field fails here with a cast or null error.
		AppRunner.tap(((PopupWindow) ReflectionHelpers.getField(activity, popup)).getContentView().findViewById(id));
		AppRunner.idle();
	}

	static void confirmDialog() {
		// Takes the most recent dialog, so it must be called right after the action that opens the
		// confirmation.
		Dialog d = ShadowDialog.getLatestDialog();
		AppRunner.tap(d.findViewById(R.id.ui_alert_positive));
		AppRunner.idle();
	}

	static String unique(String s) {
		// Appends the first six characters of a random UUID, so two runs that use the same base
		// give different names on the shared server.
		return s + UUID.randomUUID().toString().substring(0, 6);
	}

	// ---- J1 customer list ----

	/** The second account holds 500 shops around the fix and one 30 km away, past the list's 500 rows. */
	private static synchronized void seedOther() {
		// Registers the second account lazily, once per JVM; the method is synchronized so two
		// tests cannot register it twice.
		if (OTHER == null)
			OTHER = AppRunner.register(OTHER_PHONE = AppRunner.newPhone(), "孙悦");
		// Seeding goes on only when the server reports version "0" for this account; any other
		// version means the shops are already stored, so later tests reuse them.
		if (!"0".equals(call(new GetVerInformationRequest(OTHER, "-1", "1")).getVer())) return;
		addShop(OTHER, "最近的店", "010-1000", "东长安街1号", "王一", LAT, LON);
		String vip = addShop(OTHER, "贵宾超市", "010-1001", "王府井大街2号", "王二", LAT + 0.001, LON);
		// The 498 small shops step north by 0.00002° from LAT + 0.002, so the last one sits about
		// 0.01194° from the fix. This puts them in index order after the VIP shop at +0.001, which
		// is the order the list test asserts.
		for (int i = 0; i < 498; i++) addShop(OTHER, "小铺" + i, "010-2" + i, "胡同" + i + "号", "店主" + i, LAT + 0.002 + i * 0.00002, LON + 0.002);
		// This shop sits 0.3° of latitude away, roughly 33 km, so it is the 501st by distance and
		// falls outside the 500 rows.
		addShop(OTHER, "远方商店", "13912345678", "远郊大道88号", "远方老板", LAT + 0.3, LON);
		ChangeVipPoiRequest v = new ChangeVipPoiRequest(OTHER, vip);
		// Message "1" marks the shop as VIP, which the VIP filter below relies on.
		v.setMesg("1");
		call(v);
	}

	/** Picks a view of the title popup; the list's own sign marking (a worker thread) may still swap the full list
	 *  back in once, so pick again until the list stays. */
	static void pick(final MyPOICustomerActivity poi, final int id, final String... expected) {
		// Each attempt reopens the title popup, picks the filter and drains the queue, then
		// compares the list with the expected list in order; a mismatch retries the whole pick.
		AppRunner.waitUntil(() -> {
			AppRunner.tap(poi.findViewById(R.id.titleName));
			popupClick(poi, "selectPopWindow", id);
			settle();
			return names(poi).equals(Arrays.asList(expected));
		});
	}

	@Test
	public void customerListAfterFixWithFiltersDistanceOrderAndSearch() {
		seedOther();
		MainActivity main = login(OTHER_PHONE);
		MyPOICustomerActivity poi = customers(main, "最近的店", "小铺497");
		List<String> all = names(poi);
		// 501 shops are stored, but the list holds 500 nearest rows.
		assertEquals(500, all.size());
		assertEquals("最近的店", all.get(0));
		// The distance order follows from the seeding: the VIP shop at +0.001 comes before small
		// shop 0 at +0.002, which comes before the last small shop.
		assertTrue(all.indexOf("贵宾超市") < all.indexOf("小铺0") && all.indexOf("小铺0") < all.indexOf("小铺497"));
		assertTrue(!all.contains("远方商店"));
		// two reloads that overlap (a location fix while a sync ends) show each shop once
		for (int i = 0; i < 2; i++)
			poi.sendBroadcast(new android.content.Intent(MyPOICustomerActivity.ACTION_UPDATE_POI).putExtra("noVer", true));
		// Both broadcasts are queued before the looper runs, so the two reloads overlap instead of
		// running one after the other.
		AppRunner.idle();
		// The wait also requires the tab's thread pool to be idle, so a second reload still
		// running cannot add rows after the count below is taken.
		AppRunner.waitUntil(() -> names(poi).size() >= 500 && !poi.findViewById(R.id.loading).isShown()
				&& ReflectionHelpers.<ThreadPoolExecutor>getField(poi, "threadPool").getActiveCount() == 0);
		settle();
		// Exactly 500 proves the overlapping reloads did not show any shop twice.
		assertEquals(500, names(poi).size());
		// title popup: VIP
		AppRunner.tap(poi.findViewById(R.id.titleName));
		pick(poi, R.id.vip_poi, "贵宾超市");
		// visited today: the shops signed at today (a sign-in from another device; the list asks getMySign)
		String vip = null;
		// The sid is taken from the shown rows, because the seeding helper's return value was not
		// kept for the VIP shop.
		for (PoiInfo p : adapter(poi).getDataList()) if (p.name.equals("贵宾超市")) vip = p.sid;
		SigninRequest sign = new SigninRequest();
		// Longitude is passed before latitude, both as strings, in the order setSignRequest takes
		// them.
		sign.setSignRequest(OTHER, vip, "0", String.valueOf(LON), String.valueOf(LAT), "", "");
		call(sign);
		poi.sendBroadcast(new android.content.Intent(MyPOICustomerActivity.ACTION_UPDATE_POI).putExtra("noVer", true));
		// The reload fetches the sign-ins, and the one visited shop must be stored before the
		// today filter can show it.
		AppRunner.waitUntil(() -> ((List<?>) ReflectionHelpers.getField(poi, "visitPoiInfos")).size() == 1);
		pick(poi, R.id.today_poi, "贵宾超市");
		AppRunner.tap(poi.findViewById(R.id.titleName));
		popupClick(poi, "selectPopWindow", R.id.all_poi);
		// Switching back to all must restore the full 500 rows before the search part starts.
		AppRunner.waitUntil(() -> names(poi).size() == 500);
		// search by each field of R.array.poi_serch: the far shop comes from the database search
		MySelecteEditText search = (MySelecteEditText) poi.findViewById(R.id.my_edit);
		String[] texts = { "远方商店", "13912345678", "远郊大道", "远方老板" };
		for (int type = 0; type < texts.length; type++) {
			// The position passed to onItemClick picks the search field, in the same order as
			// texts: name, phone, part of the address, then contact.
			search.onItemClick(null, null, type, 0);
			search.setText(texts[type]);
			AppRunner.waitUntil(() -> names(poi).equals(Arrays.asList("远方商店")));
			search.setText("");
			// Clearing the text must bring back more than the single match before the next field
			// type is tried.
			AppRunner.waitUntil(() -> names(poi).size() > 1);
		}
	}

	@Test
	public void updateDeclinedDuringTheFirstSyncClosesTheAppWithoutACrash() throws Exception {
		seedOther();
		// The newer version is offered before login, so the update prompt appears while the tab's
		// first sync is running.
		AppRunner.server().offerUpdate("99.1", "修正", new byte[16]);
		// The offer is withdrawn in finally, so a failure here cannot leave later tests facing the
		// prompt.
		try {
			MainActivity main = login(OTHER_PHONE);
			MyPOICustomerActivity poi = (MyPOICustomerActivity) main.getLocalActivityManager().getCurrentActivity();
			// the update is offered while the tab's first sync of the 500 shops runs; declined, the main screen closes
			AppRunner.waitUntil(() -> AccountJobsTest.alert() != null
					&& ReflectionHelpers.<Dialog>getField(poi, "progressBarDialog") != null
					&& ReflectionHelpers.<Dialog>getField(poi, "progressBarDialog").isShowing());
			// The negative button declines the update, which is what closes the main screen.
			AppRunner.tap(AccountJobsTest.alert().findViewById(R.id.ui_alert_negative));
			assertTrue(main.isFinishing());
			AppRunner.close(main);
			// the sync's replies still come in after the tab shut its thread pool
			AppRunner.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof RequestThread));
			settle();
		} finally {
			AppRunner.server().withdrawUpdates();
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
		// Right after the list loads, the local and server counts match, so the dot is hidden.
		assertEquals(View.GONE, dot.getVisibility());
		// another device adds a shop: the next refresh compares the counts and shows the dot
		String b = unique("乙店");
		addShop(ME, b, "010-3001", "前门大街21号", "钱乙", LAT, LON + 0.002);
		// A refresh compares the counts but does not load the new shop into the list, as the next
		// assertion shows.
		poi.onStartRefreshing();
		AppRunner.waitUntil(() -> dot.getVisibility() == View.VISIBLE);
		assertTrue(!names(poi).contains(b));
		AppRunner.tap(poi.findViewById(R.id.synchronization));
		popupClick(poi, "synchronizWindow", R.id.synchroniz_poi);
		// The sync asks for confirmation; without the positive tap nothing is fetched.
		confirmDialog();
		customers(main, a, b);
		// After the full sync the counts match again, so the dot is hidden.
		assertEquals(View.GONE, dot.getVisibility());
	}

	// ---- J3 add a customer at a map position ----

	static Activity nextStarted() {
		// A one-element array lets the lambda store the activity it finds, because lambdas can
		// only capture effectively final locals.
		final Activity[] a = new Activity[1];
		AppRunner.waitUntil(() -> (a[0] = AppRunner.next()) != null);
		return a[0];
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t and the same point, and the up event comes 50 ms
		// later, which the view takes as one tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRunner.idle();
	}

	/** From the tab's "add" popup to the form that AddCustomerMapActivity opens for a tapped map point. */
	static AddNewPOICustomerActivity addForm(MyPOICustomerActivity poi) {
		AppRunner.tap(poi.findViewById(R.id.add_customer));
		popupClick(poi, "addNewWindow", R.id.add_location);
		final AddCustomerMapActivity map = (AddCustomerMapActivity) AppRunner.next();
		// The map tap below is only handled once the screen has its first location fix.
		AppRunner.waitUntil(() -> ReflectionHelpers.<Boolean>getField(map, "located"));
		View mv = map.findViewById(R.id.quick_map);
		// The tap lands 40 pixels right of the centre, so the chosen point differs from the fix
		// itself.
		tap(mv, mv.getWidth() / 2f + 40, mv.getHeight() / 2f);
		return (AddNewPOICustomerActivity) nextStarted();
	}

	@Test
	public void addCustomerAtTappedMapPosition() {
		MainActivity main = login(StartAndLoginTest.PHONE);
		// No names are passed, so this waits only until the list has loaded.
		MyPOICustomerActivity poi = customers(main);
		final AddNewPOICustomerActivity form = addForm(poi);
		// the address comes from reverse geocoding the tapped point
		assertTrue(((TextView) form.findViewById(R.id.address)).getText().toString().startsWith("北京市东城区"));
		String name = unique("新开便利店");
		AppRunner.type(form, R.id.name, name);
		AppRunner.type(form, R.id.contact, "孙老板");
		AppRunner.type(form, R.id.phone, "13700001111");
		AppRunner.tap(form, "submit");
		AppRunner.waitUntil(() -> form.isFinishing());
		customers(main, name);
	}

	// ---- J4 nearby shops: list, map, add a POI as customer ----

	@Test
	public void nearbyShopsListAndMapAddPoisAsCustomers() {
		MainActivity main = login(StartAndLoginTest.PHONE);
		MyPOICustomerActivity poi = customers(main);
		AppRunner.tap(poi.findViewById(R.id.add_customer));
		popupClick(poi, "addNewWindow", R.id.add_zhoubian);
		final NearbyPoiLIstActivity list = (NearbyPoiLIstActivity) AppRunner.next();
		final ListView rows = (ListView) list.findViewById(R.id.poi_list_view);
		AppRunner.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 5);
		// The first row is kept before tapping, because the map part later avoids this
		// already-added shop.
		PoiInfo first = (PoiInfo) rows.getAdapter().getItem(0);
		AppRunner.tapRow(rows, 0);
		final ViewSystemPoiActivity view = (ViewSystemPoiActivity) AppRunner.next();
		AppRunner.type(view, R.id.contact, "周店长");
		// The phone number may come filled from the shop's data, so it is typed only when the
		// field is empty.
		if (((TextView) view.findViewById(R.id.phone)).getText().length() == 0) AppRunner.type(view, R.id.phone, "13600002222");
		AppRunner.tap(view.findViewById(R.id.add_to_mine));
		AppRunner.waitUntil(() -> view.isFinishing());
		customers(main, first.name);
		// the map: a marker tap opens the add popup
		AppRunner.tap(list, "showMap");
		final NearbyPoiMapActivity map = (NearbyPoiMapActivity) AppRunner.next();
		AppRunner.waitUntil(() -> ReflectionHelpers.<List<?>>getField(map, "datas").size() > 5);
		// the 列表 popup: a row opens its own shop (the list has a header row)
		AppRunner.tap(map.findViewById(R.id.show_list));
		final ListView shown = ReflectionHelpers.getField(map, "customerListView");
		// The list popup's adapter fills asynchronously, so this waits for more than five rows.
		AppRunner.waitUntil(() -> shown.getAdapter().getCount() > 5);
		AppRunner.tapRow(shown, 2);
		// Taking the next started intent shows where the row led without driving that screen.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(((PoiInfo) shown.getAdapter().getItem(2)).name, ((PoiInfo) opened.getSerializableExtra("data")).name);
		// The list popup is closed first, so the marker tap below opens the add popup on a clear
		// map.
		ReflectionHelpers.<PopupWindow>getField(map, "popUpWindow").dismiss();
		List<PoiInfo> datas = ReflectionHelpers.getField(map, "datas");
		// If the map's first entry is the shop just added, the second entry is used, so a new
		// customer is always added here.
		int i = datas.get(0).name.equals(first.name) ? 1 : 0;
		String second = datas.get(i).name;
		// onTap is called with the entry's index, as a marker tap would do.
		map.onTap(i);
		PopupWindow pop = ReflectionHelpers.getField(map, "addPoiPopupWindow");
		assertTrue(pop.isShowing());
		((TextView) pop.getContentView().findViewById(R.id.contact_text)).setText("吴经理");
		if (((TextView) pop.getContentView().findViewById(R.id.phone_text)).getText().length() == 0)
			((TextView) pop.getContentView().findViewById(R.id.phone_text)).setText("13600003333");
		AppRunner.tap(pop.getContentView().findViewById(R.id.okbtn));
		// A successful add from the popup finishes the map screen.
		AppRunner.waitUntil(() -> map.isFinishing());
		customers(main, first.name, second);
	}

	// ---- J5 customer detail ----

	static ViewMyPoiActivity detail(MyPOICustomerActivity poi, String name) {
		// The +1 skips the header row that sits ahead of the adapter's items in the ListView.
		AppRunner.tapRow((ListView) poi.findViewById(R.id.customer_list_view), names(poi).indexOf(name) + 1);
		return (ViewMyPoiActivity) AppRunner.next();
	}

	/** Hands a finished child's result back to the activity that started it. */
	static void result(Activity parent, Activity child) {
		// Results are not passed back between activities here, so the child's result code and
		// intent are handed to the parent's result handling by hand.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppRunner.idle();
	}

	static PoiInfo onServer(String sid) {
		// Only page 1 is fetched, so a shop past the first page reads as absent.
		GetMyPoiListRequest g = new GetMyPoiListRequest(RuntimeEnvironment.getApplication(), ME, ME);
		g.setPageIndex(1);
		List<PoiInfo> l = call(g).getPoiInfos();
		// Returns null when the sid is missing or the list is null, which the delete check at the
		// end relies on.
		for (int i = 0; l != null && i < l.size(); i++) if (l.get(i).sid.equals(sid)) return l.get(i);
		return null;
	}

	static void waitToast(final String text) {
		AppRunner.waitToast(text);
		// The reset is needed because two steps wait for the same text; without it the second wait
		// would match the first toast.
		ShadowToast.reset();
	}

	@Test
	public void customerDetailVipTypeEditorsHandOffsAndDelete() {
		String name = unique("详情店");
		String sid = addShop(ME, name, "010-5000", "东单北大街45号", "郑老板", LAT + 0.004, LON);
		MainActivity main = login(StartAndLoginTest.PHONE);
		final MyPOICustomerActivity poi = customers(main, name);
		final ViewMyPoiActivity view = detail(poi, name);
		AppRunner.tap(view.findViewById(R.id.vip_check));
		waitToast(view.getString(R.string.mod_ok));
		AppRunner.tap(view.findViewById(R.id.type_text));
		AppRunner.tap(ReflectionHelpers.<PopupWindow>getField(view, "poiTypePopupWindow").getContentView()
				.findViewById(R.id.bianli));
		waitToast(view.getString(R.string.mod_ok));
		// One tap on the VIP check sets vip_shop to 1, and choosing the bianli type in the popup
		// stores type 1.
		assertEquals(1, onServer(sid).vip_shop);
		assertEquals(1, onServer(sid).type);
		// name, phone, address and contact through ChangePoiRemarkActivity
		int[] ids = { R.id.name, R.id.phone, R.id.addr, R.id.contacts };
		String[] values = { unique("改名店"), "13511112222", "东单北大街46号", "冯老板" };
		for (int i = 0; i < ids.length; i++) {
			AppRunner.tap(view.findViewById(ids[i]));
			final ChangePoiRemarkActivity edit = (ChangePoiRemarkActivity) AppRunner.next();
			AppRunner.type(edit, R.id.edit, values[i]);
			AppRunner.tap(edit, "submit");
			AppRunner.waitUntil(() -> edit.isFinishing());
			// The editor's result must reach the detail screen before the field can show the new
			// value.
			result(view, edit);
			assertEquals(values[i], ((TextView) view.findViewById(ids[i])).getText().toString());
		}
		PoiInfo p = onServer(sid);
		assertEquals(Arrays.asList(values), Arrays.asList(p.name, p.phoneNum, p.address, p.contacts));
		// the list reads the renamed shop back from its remark column
		customers(main, values[0]);
		// the second editor gets the shop id it sends
		view.edit(view.findViewById(R.id.phone));
		final EditShopContentActivity edit = (EditShopContentActivity) AppRunner.next();
		AppRunner.type(edit, R.id.edit, "010-5999");
		AppRunner.tap(edit, "submit");
		AppRunner.waitUntil(() -> edit.isFinishing());
		assertEquals("010-5999", onServer(sid).phoneNum);
		// hand-offs to the order, return, sign and photo screens, and the card
		Object[][] hand = { { R.id.order_btn, OrderAssemblyLineActivity.class, "customer" },
				{ R.id.return_order, TuiOrderAssemblyLineActivity.class, "customer" },
				{ R.id.sign_btn, SignMapActivity.class, "data" }, { R.id.daily_show, DailyShowActivity.class, "data" },
				{ null, MorePropertyActivity.class, "data" } };
		// A null id in the first column means the screen's more method is used instead of a
		// button.
		for (Object[] h : hand) {
			if (h[0] == null) AppRunner.tap(view, "more");
			else AppRunner.tap(view.findViewById((Integer) h[0]));
			// getNextStartedActivity removes the intent it returns, so each round sees only the
			// intent its own tap started.
			Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(((Class<?>) h[1]).getName(), in.getComponent().getClassName());
			// The extra key differs by screen: the order screens read customer, the others read
			// data.
			assertEquals(sid, ((PoiInfo) in.getSerializableExtra((String) h[2])).sid);
		}
		AppRunner.tap(view, "delete");
		confirmDialog();
		// Deleting finishes the detail screen and removes the shop from the list.
		AppRunner.waitUntil(() -> view.isFinishing() && !names(poi).contains(values[0]));
		assertEquals(null, onServer(sid));
	}

	// ---- J6 correct a shop's position ----

	@Test
	public void fixShopPositionToCurrentFix() {
		final String name = unique("待校正店");
		// The shop is stored 0.05° north of the fix, so the check below can only pass after the
		// fix moves it.
		addShop(ME, name, "010-6000", "美术馆后街77号", "褚老板", LAT + 0.05, LON);
		MainActivity main = login(StartAndLoginTest.PHONE);
		final MyPOICustomerActivity poi = customers(main, name);
		ViewMyPoiActivity view = detail(poi, name);
		AppRunner.tap(view.findViewById(R.id.fix));
		final FixMapActivity fix = (FixMapActivity) AppRunner.next();
		AppRunner.waitUntil(() -> ReflectionHelpers.<Boolean>getField(fix, "located"));
		AppRunner.tap(fix.findViewById(R.id.fix));
		AppRunner.waitUntil(() -> fix.isFinishing());
		AppRunner.waitUntil(() -> {
			for (PoiInfo p : adapter(poi).getDataList())
				if (p.name.equals(name)) return p.latitude == (int) (LAT * 1e6) && p.fixedCount == 1;
			return false;
		});
	}

	// ---- J7 customer card ----

	@Test
	public void customerCardCopiedFromAnotherShopIsSubmittedAfterSignIn() {
		String from = unique("样板店"), to = unique("新卡店");
		String fromId = addShop(ME, from, "010-7000", "南河沿大街29号", "卫老板", LAT, LON + 0.003);
		String toId = addShop(ME, to, "010-7001", "南河沿大街30号", "蒋老板", LAT, LON + 0.004);
		CustomerProperty[] card = call(new GetPropertyInfoRequest(ME)).getProperties();
		// The first property holds the source shop's name and the rest hold numbered values, so
		// the copy can be checked by property 1 and property 2.
		for (int i = 0; i < card.length; i++) card[i].content = i == 0 ? from : "值" + i;
		call(new CreatePropertyRequest(ME, card, fromId));
		MainActivity main = login(StartAndLoginTest.PHONE);
		ViewMyPoiActivity view = detail(customers(main, to), to);
		AppRunner.tap(view, "more");
		final MorePropertyActivity more = (MorePropertyActivity) AppRunner.next();
		// This is the object the screen edits in place, so the waits below see it change without
		// fetching it again.
		final PoiInfo customer = ReflectionHelpers.getField(more, "customer");
		AppRunner.waitUntil(() -> customer.properties != null && customer.properties.length == card.length);
		// copy from the other shop: search it by name, pick its card
		AppRunner.tap(more, "onSearchClick");
		final MorePrepertSearchActivity search = (MorePrepertSearchActivity) AppRunner.next();
		((MySelecteEditText) search.findViewById(R.id.my_edit)).setText(from);
		AppRunner.tap(search.findViewById(R.id.search));
		final ListView rows = (ListView) search.findViewById(R.id.customer_list_view);
		// The search must give exactly one row, and it must be the source shop, before that row is
		// picked.
		AppRunner.waitUntil(() -> rows.getAdapter().getCount() == 1 && ((PropertySerchAdapter) rows.getAdapter()).getDataList().get(0).shopName.equals(from));
		AppRunner.tapRow(rows, 0);
		AppRunner.tap(ReflectionHelpers.<PopupWindow>getField(search, "propertyPopupWindow").getContentView()
				.findViewById(R.id.pro_confirm));
		// The search screen's pick returns as a result, so it is handed to the card screen here.
		result(more, search);
		AppRunner.waitUntil(() -> customer.properties[1].content.equals("值1"));
		// submitting needs today's sign-in at the shop: the sign screen opens first
		AppRunner.tap(more, "submit");
		AppRunner.waitToast(more.getString(R.string.firstsign));
		// Submitting without today's sign-in opens the sign screen instead of saving.
		Intent sign = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SignMapActivity.class.getName(), sign.getComponent().getClassName());
		// An OK result stands for a finished sign-in, after which the screen saves and finishes.
		shadowOf(more).receiveResult(sign, Activity.RESULT_OK, null);
		AppRunner.waitUntil(() -> more.isFinishing());
		GetCustomerPropertyRequest saved = call(new GetCustomerPropertyRequest(ME, ME, toId));
		assertEquals("值2", saved.getProperties()[2].content);
		// A non-empty propertyLastModifyTime on the server shows the card save also marked the
		// shop.
		assertTrue(onServer(toId).propertyLastModifyTime.length() > 0);
	}

	// ---- J8 shelf-photo customer list ----

	@Test
	public void shelfPhotoCustomerListWithLettersAndSearch() {
		String name = unique("阿里小店");
		addShop(ME, name, "010-8000", "西长安街6号", "韩老板", LAT, LON);
		MainActivity main = login(StartAndLoginTest.PHONE);
		customers(main, name);
		// Switches the main screen to the tab whose child holds the daily_show button.
		AppRunner.tap(main.findViewById(R.id.l2));
		AppRunner.idle();
		AppRunner.tap(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.daily_show));
		final ShowAllMyPoiActivity all = (ShowAllMyPoiActivity) AppRunner.next();
		AppRunner.waitUntil(() -> names(all).contains(name));
		List<PoiInfo> rows = adapter(all).getDataList();
		// Each letter must compare no greater than the next, so the rows are sorted by their
		// letter.
		for (int i = 1; i < rows.size(); i++) assertTrue(rows.get(i - 1).getLetter().compareTo(rows.get(i).getLetter()) <= 0);
		((MySelecteEditText) all.findViewById(R.id.my_edit)).setText(name);
		AppRunner.waitUntil(() -> names(all).equals(Arrays.asList(name)));
	}

	// ---- J9 product catalogue ----

	@Test
	public void syncProductCatalogueClearsItsDot() {
		MainActivity main = login(StartAndLoginTest.PHONE);
		final MyPOICustomerActivity poi = customers(main);
		final View dot = ReflectionHelpers.getField(poi, "point_rule");
		// Right after login this dot shows, because a catalogue sync is due.
		AppRunner.waitUntil(() -> dot.getVisibility() == View.VISIBLE);
		AppRunner.tap(poi.findViewById(R.id.synchronization));
		popupClick(poi, "synchronizWindow", R.id.synchroniz_rule);
		confirmDialog();
		waitToast(poi.getString(R.string.synchroniz_finish));
		// The database is opened per user and resource address, the same way the app stores its
		// catalogue.
		final CompanyRule_DataBase rules = CompanyRule_DataBase.getInstance(poi, ME, HttpRequest.resUrl);
		// every product of the server's catalogue (other areas' seed adds to it) is now on the phone
		final int count = Integer.parseInt(call(new GetCompanyRuleVerRequest(ME)).getCount());
		AppRunner.waitUntil(() -> rules.getDataToTalCount() == count);
		// a later version check finds the same MaxTime and count
		ReflectionHelpers.setField(poi, "getRuleVerInfor", null);
		poi.sendBroadcast(new Intent(MyPOICustomerActivity.ACTION_CHECK_RULE_VERSOIN));
		AppRunner.waitUntil(() -> ReflectionHelpers.getField(poi, "getRuleVerInfor") != null
				&& ReflectionHelpers.<GetCompanyRuleVerRequest>getField(poi, "getRuleVerInfor").getCount() != null);
		settle();
		// The second version check finds nothing new, so the dot stays hidden.
		assertEquals(View.GONE, dot.getVisibility());
	}

	// ---- rules and mended slips ----

	@Test
	public void emptyShopNameIsRefusedWithItsMessage() {
		MainActivity main = login(StartAndLoginTest.PHONE);
		AddNewPOICustomerActivity form = addForm(customers(main));
		AppRunner.type(form, R.id.contact, "孙老板");
		AppRunner.type(form, R.id.phone, "13700001111");
		AppRunner.tap(form, "submit");
		AppRunner.waitToast(form.getString(R.string.error_sname_null));
		// A refused form stays open, so the user can still correct it.
		assertTrue(!form.isFinishing());
	}

	@Test
	public void customerListChangesOnlyOnTheMainThread() {
		String name = unique("主线程店");
		addShop(ME, name, "010-9000", "东华门大街9号", "秦老板", LAT, LON);
		MyPOICustomerActivity poi = customers(login(StartAndLoginTest.PHONE), name);
		ListView list = (ListView) poi.findViewById(R.id.customer_list_view);
		// the list is emptied and read again from the database by a worker thread, while the main thread waits
		poi.sendBroadcast(new Intent(MyPOICustomerActivity.ACTION_UPDATE_POI).putExtra("noVer", true));
		AppRunner.idle();
		// The 500 ms sleep lets the reload run partway before the check below.
		SystemClock.sleep(500);
		// ListView's check at its next layout ("The content of the adapter has changed but ListView did not receive a notification")
		assertEquals(ReflectionHelpers.<Integer>getField(list, "mItemCount").intValue(), list.getAdapter().getCount());
		AppRunner.waitUntil(() -> names(poi).contains(name));
		// The same equality must hold once the reload has finished and the shop is back.
		assertEquals(ReflectionHelpers.<Integer>getField(list, "mItemCount").intValue(), list.getAdapter().getCount());
	}

	@Test
	public void newHeadIconReachesTheCustomerTab() {
		MainActivity main = login(StartAndLoginTest.PHONE);
		MyPOICustomerActivity poi = customers(main);
		// A unique URL keeps any earlier cached icon from matching.
		String url = "http://203.0.113.10:77/userIcon/" + unique("icon") + ".jpg";
		// A 7×7 bitmap is stored in the cache under that URL, so the tab can load it without a
		// download.
		CacheManager.getInstance(poi).writeBitmapCache(Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888), url);
		poi.sendBroadcast(new Intent(MessageService.ACTION_UPDATE_CURRENT_HEAD_ICON).putExtra("url", url));
		AppRunner.idle();
		// The width of 7 proves the tab shows the cached bitmap for the URL from the broadcast.
		assertEquals(7, ((BitmapDrawable) ((ImageView) poi.findViewById(R.id.head_icon)).getDrawable()).getBitmap().getWidth());
	}
}
