package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrilix.android.businessexpert.activity.LoadingActivity;
import com.lanrilix.android.businessexpert.activity.LoginActivity;
import com.lanrilix.android.businessexpert.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

	@Test
	public void goodPasswordReachesMainScreen() {
		final LoginActivity login = AppRunner.launch(LoginActivity.class, null);
		AppRunner.type(login, R.id.phone, PHONE);
		AppRunner.type(login, R.id.password, PASSWORD);
		login.findViewById(R.id.login).performClick();
		AppRunner.waitUntil(() -> login.isFinishing());
		Activity next = AppRunner.next();
		// the first login of a version shows the intro once, which leads on to MainActivity
		next.findViewById(R.id.about_start).performClick();
		Activity main = AppRunner.next();
		assertEquals(MainActivity.class, main.getClass());
	}

	@Test
	public void wrongPasswordStaysWithMessage() {
		final LoginActivity login = AppRunner.launch(LoginActivity.class, null);
		AppRunner.type(login, R.id.phone, PHONE);
		AppRunner.type(login, R.id.password, "wrong");
		login.findViewById(R.id.login).performClick();
		AppRunner.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
	}
}
