package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.activity.LoginActivity;
import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineCustomerPositionActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineMainActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineOrderAssemblyLineActivity;
import com.lanrilix.android.businessexpert.activity.offline.OfflineSetMyInfoActivity;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.logic.database.CompanyRule_DataBase;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.http.HttpRequest;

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
import org.robolectric.shadows.ShadowDialog;

/** Offline mode (entered from LoginActivity with what an earlier online login and sync stored) and photo uploads. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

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

	/** Logs in online, then writes what the customer and product syncs write (under HttpRequest.resUrl, as they do). */
	static MainActivity loginAndSync(PoiInfo... customers) throws Exception {
		MainActivity main = StartAndLoginTest.loginToMain();
		String uid = SharedPrefUtil.getUserInfo(app()).uid;
		CustomerRecordDataBase.getInstance(app(), uid, HttpRequest.resUrl).insertData(Arrays.asList(customers));
		// the product sync stores getProduceInfo's ProduceList as GetRuleTableRequest reads it; here from the seed
		InputStream in = OfflineJobsTest.class.getResourceAsStream("/stub/seed.json");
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
			r.factoryID = "0";
			r.categoryID = o.getString("categoryId");
			r.brandID = o.getString("trademarkId");
			products.add(r);
		}
		CompanyRule_DataBase.getInstance(app(), uid, HttpRequest.resUrl).insertData(products);
		return main;
	}

	/** A new start without network: the login screen's offline button. */
	static OfflineMainActivity enterOffline() {
		HttpRequest.resUrl = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_offline).performClick();
		assertTrue(login.isFinishing());
		return (OfflineMainActivity) AppRunner.next();
	}

	static Activity tab(OfflineMainActivity main, int id) {
		if (id != 0) {
			main.findViewById(id).performClick();
			AppRunner.idle();
		}
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The class names of the activities the app asked for since the last look, the latest first. */
	static List<String> started() {
		List<String> names = new ArrayList<String>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			if (i.getComponent() != null) names.add(i.getComponent().getClassName());
		return names;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void clickDialog(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		AppRunner.idle();
	}

	@Test
	public void offlineLoginShowsSavedProfileAndLeaves() throws Exception {
		loginAndSync();
		OfflineMainActivity main = enterOffline();
		OfflineSetMyInfoActivity me = (OfflineSetMyInfoActivity) tab(main, R.id.l5);
		assertEquals("张伟", text(me, R.id.name));
		assertEquals("用心服务每一位客户", text(me, R.id.remark));
		assertEquals("北京蓝日商贸有限公司", text(me, R.id.companyName));
		assertEquals(me.getResources().getStringArray(R.array.sex)[0], text(me, R.id.settings_sex));
		assertEquals(me.getResources().getStringArray(R.array.jobs)[1], text(me, R.id.settings_indus));
		me.logout(null);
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
		final OfflineCustomerPositionActivity list = (OfflineCustomerPositionActivity) tab(main, 0);
		AppRunner.waitUntil(() -> text(list, R.id.titleName).equals("客户网（2）"));
		((MySelecteEditText) list.findViewById(R.id.my_edit)).setText("物美");
		final ListView lv = (ListView) list.findViewById(R.id.customer_list_view);
		AppRunner.waitUntil(() -> lv.getAdapter().getCount() == 2); // the header row and one customer
		lv.performItemClick(null, 1, 0);
		OfflineOrderAssemblyLineActivity order = (OfflineOrderAssemblyLineActivity) AppRunner.next();
		assertEquals("物美便利店", ((PoiInfo) order.getIntent().getSerializableExtra("customer")).name);
	}
}
