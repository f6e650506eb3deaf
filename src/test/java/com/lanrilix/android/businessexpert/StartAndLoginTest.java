package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrilix.android.businessexpert.activity.CommunicationPlatformActivity;
import com.lanrilix.android.businessexpert.activity.LoadingActivity;
import com.lanrilix.android.businessexpert.activity.LoginActivity;
import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.MyPOICustomerActivity;
import com.lanrilix.android.businessexpert.activity.SetMyInfoActivity;
import com.lanrilix.android.businessexpert.activity.TargetEntry;
import com.lanrilix.android.businessexpert.activity.team.TeamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start lands on LoginActivity; the seeded account logs in to MainActivity; a wrong password stays with its message. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
	static final String PHONE = "13800000000";
	static final String PASSWORD = "123456";

	@Test
	public void startLandsOnLogin() {
		Activity loading = AppRunner.launch(LoadingActivity.class, null);
		assertTrue(loading.isFinishing());
		assertEquals(LoginActivity.class, AppRunner.next().getClass());
	}

	/** Logs in with the seeded account from the start and returns the main screen (the intro shows once first). */
	static MainActivity loginToMain() {
		return loginToMain(PHONE);
	}

	static MainActivity loginToMain(String phone) {
		return AppRunner.loginToMain(phone, PASSWORD);
	}

	/** Opens the drawer as a user does, unless it is open: 更多 on the customer tab. */
	static MainActivity openDrawer(MainActivity main) {
		if (!drawerOpen(main)) {
			AppRunner.tap(main.findViewById(R.id.l1));
			AppRunner.tap(main.getLocalActivityManager().getCurrentActivity(), "showMoreAction");
			AppRunner.idle();
		}
		return main;
	}

	/** Closes the drawer if it is open, as a user does: a tap on the main screen beside it. */
	static void closeDrawer(MainActivity main) {
		if (!drawerOpen(main))
			return;
		View drawer = main.findViewById(R.id.new_main_draglayout);
		float x = drawer.getWidth() - 4, y = drawer.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRunner.idle();
	}

	private static boolean drawerOpen(MainActivity main) {
		return ((ViewGroup) main.findViewById(R.id.new_main_draglayout)).getChildAt(0).isShown();
	}

	@Test
	public void goodPasswordReachesMainScreenWithItsTabsAndDrawer() {
		MainActivity main = loginToMain();
		// the first tab is the customer list
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyPOICustomerActivity);
		int[] tabs = { R.id.l2, R.id.l3, R.id.l4, R.id.l5, R.id.l1 };
		Class<?>[] screens = { TargetEntry.class, TeamActivity.class, CommunicationPlatformActivity.class,
				SetMyInfoActivity.class, MyPOICustomerActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			AppRunner.tap(main.findViewById(tabs[i]));
			AppRunner.idle();
			assertEquals(screens[i], main.getLocalActivityManager().getCurrentActivity().getClass());
		}
		assertFalse(main.findViewById(R.id.new_main_draglayout_settings).isShown());
		assertTrue(openDrawer(main).findViewById(R.id.new_main_draglayout_settings).isShown());
	}

	@Test
	public void wrongPasswordStaysWithMessage() {
		final LoginActivity login = AppRunner.launch(LoginActivity.class, null);
		AppRunner.type(login, R.id.phone, PHONE);
		AppRunner.type(login, R.id.password, "wrong");
		AppRunner.tap(login.findViewById(R.id.login));
		AppRunner.waitToast(login.getString(R.string.login_failed));
		assertTrue(!login.isFinishing());
	}
}
