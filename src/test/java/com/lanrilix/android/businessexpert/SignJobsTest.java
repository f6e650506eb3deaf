package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.MyPOICustomerActivity;
import com.lanrilix.android.businessexpert.activity.SignMapActivity;
import com.lanrilix.android.businessexpert.activity.ViewMyPoiActivity;
import com.lanrilix.android.businessexpert.entity.PoiInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
}
