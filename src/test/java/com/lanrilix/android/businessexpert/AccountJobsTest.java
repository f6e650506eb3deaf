/*
 * Robolectric tests that drive the account, main-screen and settings screens through the UI, then
 * check the outcome on the device (saved preferences, shown text) and on the server through fresh
 * LoginRequest calls. The static helpers chain into flows: register or logIn lead through toMain
 * to MainActivity, and meTab opens the profile tab. edit, back and newHeadIcon deliver screen
 * results by hand, since Robolectric does not pass activity results back on its own. Most tests
 * make a fresh phone with AppRunner.newPhone; the others reuse the fixed StartAndLoginTest
 * account.
 */
package com.lanrilix.android.businessexpert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.activity.AboutMeActivity;
import com.lanrilix.android.businessexpert.activity.AboutViewPager;
import com.lanrilix.android.businessexpert.activity.BTPrinterSettingActivity;
import com.lanrilix.android.businessexpert.activity.ChangePasswordActivity;
import com.lanrilix.android.businessexpert.activity.ChangeVersionCodeActivity;
import com.lanrilix.android.businessexpert.activity.EditContentActivity;
import com.lanrilix.android.businessexpert.activity.FeedBackActivity;
import com.lanrilix.android.businessexpert.activity.LoadingActivity;
import com.lanrilix.android.businessexpert.activity.LoginActivity;
import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.MoreActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.RegistActivity;
import com.lanrilix.android.businessexpert.activity.ResetPasswordActivity;
import com.lanrilix.android.businessexpert.activity.SetMustInfoActivity;
import com.lanrilix.android.businessexpert.activity.SetMyInfoActivity;
import com.lanrilix.android.businessexpert.activity.SetPasswordActivity;
import com.lanrilix.android.businessexpert.entity.AccountInfo;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.impl.LoginRequest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** Account, main screen and settings jobs (issue 4): each from the start, as a new user, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	static void waitToast(int text) {
		// The resource is resolved to its text first, because the wait compares against the text
		// the toast shows.
		String s = app().getString(text);
		AppRunner.waitToast(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The yes/no dialog (ui.AlertDialog) on screen, or null. */
	static Dialog alert() {
		// Only a showing dialog of the app's own AlertDialog type counts; the isShowing check
		// skips dialogs that were already dismissed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()) return d;
		}
		return null;
	}

	static void answerDialog(boolean yes) {
		// alert() is null when no dialog is up, so this throws NullPointerException; callers must
		// wait for the dialog first.
		AppRunner.tap(alert().findViewById(yes ? R.id.ui_alert_positive : R.id.ui_alert_negative));
		AppRunner.idle();
	}

	/** The next activity the app asked for, without starting it (system screens, restarts). */
	static Intent nextIntent() {
		AppRunner.idle();
		// getNextStartedActivity removes the intent it returns, so each call yields the next one,
		// and null once none are left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Hands a finished screen's result back to the activity that started it for requestCode. */
	static void back(Activity to, int requestCode, Activity from) {
		// requestCode must match the one the owner used when it started from, or the owner will
		// not treat the result as its own.
		shadowOf(to).callOnActivityResult(requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		AppRunner.idle();
	}

	/** The profile that the server gives at login. */
	static UserInfo serverMe(String phone, String password) {
		// Logs in by request rather than through the UI, so the returned profile reflects what the
		// server stores; status 200 and resultCode 0 are both required.
		LoginRequest r = new LoginRequest();
		r.setName(phone);
		r.setPassword(password);
		assertEquals(200, AppRunner.call(r));
		assertEquals(0, r.getResultCode());
		return r.getMe();
	}

	/** After a login screen finishes: the intro (once per version) and then the main screen. */
	static MainActivity toMain() {
		Activity next = AppRunner.next();
		// When the intro is showing it is left first; whatever screen comes next must be
		// MainActivity, or the cast fails.
		if (next instanceof AboutViewPager) {
			AppRunner.leaveIntro(next);
			next = AppRunner.next();
		}
		return (MainActivity) next;
	}

	static MainActivity logIn(String phone, String password) {
		LoginActivity login = AppRunner.launch(LoginActivity.class, null);
		AppRunner.type(login, R.id.phone, phone);
		AppRunner.type(login, R.id.password, password);
		AppRunner.tap(login.findViewById(R.id.login));
		// Waits for the login screen to finish before looking for the screen that follows it.
		AppRunner.waitUntil(login::isFinishing);
		return toMain();
	}

	static void fillAccount(SetPasswordActivity set, String activation, String sms, String password) {
		// All four fields are retyped on every call, so each call is a complete attempt with no
		// leftovers from the last one.
		AppRunner.type(set, R.id.active_code, activation);
		AppRunner.type(set, R.id.code, sms);
		AppRunner.type(set, R.id.password, password);
		AppRunner.type(set, R.id.confirm_password, password);
		AppRunner.tap(set.findViewById(R.id.regist_next));
	}

	/** From the login screen: SMS code, then the password form for that phone. */
	static SetPasswordActivity startRegistration(String phone) {
		LoginActivity login = AppRunner.launch(LoginActivity.class, null);
		AppRunner.tap(login.findViewById(R.id.login_regist));
		RegistActivity regist = (RegistActivity) AppRunner.next();
		AppRunner.type(regist, R.id.phone, phone);
		AppRunner.tap(regist.findViewById(R.id.get_code));
		// The password form is only looked for once the SMS screen has finished, so the code
		// request must have succeeded.
		AppRunner.waitUntil(regist::isFinishing);
		return (SetPasswordActivity) AppRunner.next();
	}

	/**
	 * Job 1 past the activation code (which the licence check refuses): an account put in place for the company, whose
	 * name and job SetMustInfoActivity sets, started as SetPasswordActivity starts it → (intro) → MainActivity.
	 */
	static MainActivity register(String phone, String password) {
		// The uid that putAccount returns is what SetMustInfoActivity receives, together with the
		// password and the phone as userName.
		String uid = AppRunner.server().putAccount("beijing", phone, password);
		SetMustInfoActivity info = AppRunner.launch(SetMustInfoActivity.class, new Intent(app(), SetMustInfoActivity.class)
				.putExtra("uid", uid).putExtra("password", password).putExtra("userName", phone));
		// The name is typed with an ASCII colon; registerANewAccount expects it back with a
		// full-width colon, so that conversion is part of what is checked.
		AppRunner.type(info, R.id.name, "新人:甲");
		((Spinner) info.findViewById(R.id.select_job)).setSelection(2);
		// Job position 2, chosen above, is what registerANewAccount expects back as pid 2.
		AppRunner.tap(info, "finishRegist");
		AppRunner.waitUntil(info::isFinishing);
		return toMain();
	}

	static SetMyInfoActivity meTab(MainActivity main) {
		StartAndLoginTest.closeDrawer(main);
		AppRunner.tap(main.findViewById(R.id.l5));
		AppRunner.idle();
		return (SetMyInfoActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void registerANewAccount() {
		String phone = AppRunner.newPhone();
		MainActivity main = register(phone, "pw0001");
		// the new account's phone and password are saved (SetMustInfoActivity used to save only the uid)
		AccountInfo saved = SharedPrefUtil.getAccountInfo(main);
		// The phone and password must be saved along with the uid for later logins.
		assertEquals(phone, saved.userName);
		assertEquals("pw0001", saved.password);
		UserInfo me = serverMe(phone, "pw0001");
		// The uid saved on the device must be the same one the server returns at login.
		assertEquals(saved.uid, me.uid);
		assertEquals("新人：甲", me.name);
		assertEquals(2, me.pid);
		// The header may shorten the name with "...", which is removed before comparing.
		assertEquals("新人：甲", text(main, R.id.new_main_head_name).replace("...", ""));
	}

	/** Registration from the login screen ends at the activation code: the licence check refuses every code. */
	@Test
	public void registrationEndsAtTheActivationCode() {
		// sendCode 9999: the phone is taken
		RegistActivity regist = AppRunner.launch(RegistActivity.class, null);
		// StartAndLoginTest.PHONE is already registered, so the screen stays open and shows the
		// toast.
		AppRunner.type(regist, R.id.phone, StartAndLoginTest.PHONE);
		AppRunner.tap(regist.findViewById(R.id.get_code));
		waitToast(R.string.error_phone_registed);
		assertFalse(regist.isFinishing());
		String phone = AppRunner.newPhone();
		SetPasswordActivity set = startRegistration(phone);
		String sms = AppRunner.server().lastSmsCode(phone);
		// the form's own checks, in order: blank fields, passwords that differ
		fillAccount(set, " ", sms, "pw0001");
		// A single space in the activation field already counts as blank.
		waitToast(R.string.active_code_is_not_empty);
		fillAccount(set, "LRX2024", "", "pw0001");
		waitToast(R.string.sms_code_is_not_empty);
		fillAccount(set, "LRX2024", sms, "");
		waitToast(R.string.password_is_not_empty);
		// The activation and SMS codes stay from the previous attempt; only the two passwords
		// change, and they are typed to differ: pw0001 against pw0002.
		AppRunner.type(set, R.id.confirm_password, "pw0002");
		AppRunner.type(set, R.id.password, "pw0001");
		AppRunner.tap(set.findViewById(R.id.regist_next));
		waitToast(R.string.password_must_same);
		// setAccount 1: wrong SMS code; 2: any activation code, the test version's code too (after its confirmation)
		fillAccount(set, "LRX2024", "000000".equals(sms) ? "111111" : "000000", "pw0001");
		// The SMS code typed just above is 000000, or 111111 when the real code is 000000, so it
		// can never match.
		waitToast(R.string.sms_code_error);
		fillAccount(set, "LRX2024", sms, "pw0001");
		waitToast(R.string.active_code_error);
		// The test version's code first raises a confirmation dialog; after yes it is refused like
		// any other code.
		fillAccount(set, set.getString(R.string.test_code), sms, "pw0001");
		answerDialog(true);
		waitToast(R.string.active_code_error);
		assertFalse(set.isFinishing());
		LoginRequest login = new LoginRequest();
		login.setName(phone);
		login.setPassword("pw0001");
		assertEquals(200, AppRunner.call(login));
		assertEquals(1, login.getResultCode()); // no account was made
	}

	@Test
	public void resetAForgottenPasswordThenLogIn() {
		String phone = AppRunner.newPhone();
		register(phone, "pw0001");
		LoginActivity login = AppRunner.launch(LoginActivity.class, null);
		AppRunner.tap(login.findViewById(R.id.login_forget_password));
		ResetPasswordActivity reset = (ResetPasswordActivity) AppRunner.next();
		AppRunner.type(reset, R.id.phone, phone);
		AppRunner.tap(reset.findViewById(R.id.get_code));
		waitToast(R.string.get_code_ok);
		AppRunner.type(reset, R.id.code, AppRunner.server().lastSmsCode(phone));
		AppRunner.type(reset, R.id.password, "pw0002");
		AppRunner.type(reset, R.id.confirm_password, "pw0002");
		AppRunner.tap(reset, "submit");
		AppRunner.waitUntil(reset::isFinishing);
		// The reset also replaces the password saved on the device, not just the one on the
		// server.
		assertEquals("pw0002", SharedPrefUtil.getAccountInfo(reset).password);
		assertEquals(phone, serverMe(phone, "pw0002").phone);
		// A full UI login with the new password must reach the main screen.
		assertTrue(logIn(phone, "pw0002") != null);
	}

	@Test
	public void passwordRefusals() {
		// resetCode 9999: unknown phone
		ResetPasswordActivity reset = AppRunner.launch(ResetPasswordActivity.class, null);
		AppRunner.type(reset, R.id.phone, "13700000000");
		AppRunner.tap(reset.findViewById(R.id.get_code));
		waitToast(R.string.phone_not_exist);
		// an empty SMS code is named as such (it used to say "password is empty")
		AppRunner.tap(reset, "submit");
		AppRunner.waitToast(reset.getString(R.string.sms_code_is_not_empty));
		// resetPassWord 1: wrong SMS code
		AppRunner.type(reset, R.id.phone, StartAndLoginTest.PHONE);
		AppRunner.type(reset, R.id.code, "x");
		AppRunner.type(reset, R.id.password, "pw9");
		AppRunner.type(reset, R.id.confirm_password, "pw9");
		AppRunner.tap(reset, "submit");
		waitToast(R.string.sms_code_error);
		// updatePassWord 1: wrong old password
		MainActivity main = StartAndLoginTest.loginToMain();
		// The drawer's password entry opens the change screen.
		AppRunner.tap(StartAndLoginTest.openDrawer(main).findViewById(R.id.new_main_password));
		ChangePasswordActivity change = (ChangePasswordActivity) AppRunner.next();
		changePassword(change, "wrong", "pw9");
		waitToast(R.string.old_password_error);
		assertFalse(change.isFinishing());
		// The fixed account's password must still work after both refusals, since other tests log
		// in with it.
		serverMe(StartAndLoginTest.PHONE, StartAndLoginTest.PASSWORD);
	}

	static void changePassword(ChangePasswordActivity change, String old, String password) {
		AppRunner.type(change, R.id.old_password, old);
		AppRunner.type(change, R.id.new_password, password);
		AppRunner.type(change, R.id.confirm_password, password);
		AppRunner.tap(change, "submit");
	}

	@Test
	public void changePasswordFromDrawerAndMeTab() {
		String phone = AppRunner.newPhone();
		MainActivity main = register(phone, "pw0001");
		AppRunner.tap(StartAndLoginTest.openDrawer(main).findViewById(R.id.new_main_password));
		ChangePasswordActivity change = (ChangePasswordActivity) AppRunner.next();
		changePassword(change, "pw0001", "pw0002");
		AppRunner.waitUntil(change::isFinishing);
		// The drawer path saves the new password on the device as well.
		assertEquals("pw0002", SharedPrefUtil.getAccountInfo(change).password);
		serverMe(phone, "pw0002");
		SetMyInfoActivity tab = meTab(main);
		AppRunner.tap(tab.findViewById(R.id.modify_passwd));
		change = (ChangePasswordActivity) AppRunner.next();
		changePassword(change, "pw0002", "pw0003");
		AppRunner.waitUntil(change::isFinishing);
		// The me tab started the change screen with request code 1009; its success toast appears
		// only after the result is handed back.
		back(tab, 1009, change);
		AppRunner.waitToast(tab.getString(R.string.modify_success));
		// Each change starts from the last: pw0001 to pw0002, then pw0002 to pw0003.
		serverMe(phone, "pw0003");
	}

	/** The activation-code change from the me tab ends at the licence check, which refuses every code. */
	@Test
	public void changeTheActivationCodeEndsAtTheRefusal() {
		AppRunner.tap(meTab(StartAndLoginTest.loginToMain()), "changeVersion");
		ChangeVersionCodeActivity change = (ChangeVersionCodeActivity) AppRunner.next();
		AppRunner.tap(change.findViewById(R.id.get_code));
		waitToast(R.string.get_code_ok);
		// The code button stays disabled after a successful send.
		assertFalse(change.findViewById(R.id.get_code).isEnabled());
		String sms = AppRunner.server().lastSmsCode(StartAndLoginTest.PHONE);
		// Two attempts in order: a wrong SMS code with an activation code, then the right SMS code
		// with a code the server refuses; toasts[i] is the expected reply to cases[i].
		String[][] cases = { { "000000".equals(sms) ? "1" : "000000", "LRX3001" }, { sms, "LRX3001" } };
		int[] toasts = { R.string.sms_code_error, R.string.version_code_error };
		for (int i = 0; i < cases.length; i++) {
			AppRunner.type(change, R.id.code, cases[i][0]);
			AppRunner.type(change, R.id.new_code, cases[i][1]);
			AppRunner.tap(change, "submit");
			waitToast(toasts[i]);
		}
		// The company shown at login is unchanged, so neither attempt moved the account.
		assertEquals("北京蓝日商贸有限公司", serverMe(StartAndLoginTest.PHONE, StartAndLoginTest.PASSWORD).companyName);
	}

	/** The EditContentActivity that owner started for requestCode saves text and returns it. */
	static void edit(Activity owner, int requestCode, String text) {
		EditContentActivity edit = (EditContentActivity) AppRunner.next();
		AppRunner.type(edit, R.id.edit, text);
		// Submitting finishes EditContentActivity; its result is then handed to owner under
		// requestCode.
		AppRunner.tap(edit, "submit");
		AppRunner.waitUntil(edit::isFinishing);
		back(owner, requestCode, edit);
	}

	/** Picture popup item → system picker (gallery 1004 or camera 1003) → crop (9999) → upload → updateUserInfo 6. */
	static String newHeadIcon(Activity owner, int item, int requestCode, Intent picked) {
		// Kept so the wait below can tell when a new URL has arrived.
		String before = app().getMe().headIconUrl;
		AppRunner.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
		Intent pick = nextIntent();
		// Request code 1004 expects a gallery pick (GET_CONTENT); any other code expects the
		// camera.
		assertEquals(requestCode == 1004 ? Intent.ACTION_GET_CONTENT : MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
		// picked is the picker's result; the camera path passes null.
		shadowOf(owner).callOnActivityResult(requestCode, Activity.RESULT_OK, picked);
		assertEquals("com.android.camera.action.CROP", nextIntent().getAction());
		// The crop result is a solid 320 by 320 bitmap of colour 0xFF3366CC, returned under
		// request code 9999 as the data extra; meTabShowsTheStoredHeadIcon checks that colour
		// later.
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3366CC);
		shadowOf(owner).callOnActivityResult(9999, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		AppRunner.waitUntil(() -> {
			String now = app().getMe().headIconUrl;
			return now != null && !now.equals(before);
		});
		String url = app().getMe().headIconUrl;
		// Returns only the file name, e.g. a/b/c.jpg gives c.jpg.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	@Test
	public void editMyProfileFromDrawerAndMeTab() {
		String phone = AppRunner.newPhone();
		MainActivity main = register(phone, "pw0001");
		// drawer: name, sex, head icon from the gallery
		AppRunner.tap(StartAndLoginTest.openDrawer(main).findViewById(R.id.new_main_image_edit));
		// Request code 1001 is the name editor opened from the drawer.
		edit(main, 1001, "小李");
		assertEquals("小李", text(main, R.id.new_main_head_name));
		((Spinner) main.findViewById(R.id.new_main_sex)).setSelection(1);
		// Lets the app handle the sex selection at position 1, which the server check below
		// expects as sex 1.
		AppRunner.idle();
		AppRunner.tap(StartAndLoginTest.openDrawer(main).findViewById(R.id.new_main_head_icon));
		String icon = newHeadIcon(main, R.id.pic_gallery, 1004, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Only the part after the last slash is compared with the server's head icon.
		AppRunner.waitUntil(() -> icon.equals(serverMe(phone, "pw0001").headIconUrl.replaceAll(".*/", "")));
		// the me tab shows them (the edits stick: MyApplication.getMe() used to drop sex and icon)
		SetMyInfoActivity tab = meTab(main);
		// The me tab must show the name and sex set from the drawer.
		assertEquals("小李", text(tab, R.id.name));
		assertEquals(1, ((Spinner) tab.findViewById(R.id.sex)).getSelectedItemPosition());
		// me tab: remark (the drawer follows), job, head icon from the camera
		AppRunner.tap(tab.findViewById(R.id.settings_remark));
		edit(tab, 1002, "诚信为本");
		assertEquals("诚信为本", text(tab, R.id.remark));
		// The drawer shows the remark after its own label.
		assertEquals("签名：诚信为本", text(main, R.id.new_main_remark));
		((Spinner) tab.findViewById(R.id.jobs)).setSelection(3);
		// Lets the app handle the job selection at position 3, expected as pid 3 on the server.
		AppRunner.idle();
		AppRunner.tap(tab.findViewById(R.id.head_icon));
		String icon2 = newHeadIcon(tab, R.id.take_photo, 1003, null);
		// The server is polled until all four edits from this test have arrived; they are sent
		// separately, so no order is assumed.
		AppRunner.waitUntil(() -> {
			UserInfo me = serverMe(phone, "pw0001");
			return me.sex == 1 && me.pid == 3 && "诚信为本".equals(me.remark) && me.headIconUrl.endsWith("/" + icon2);
		});
		// The name from the drawer edit is still present after the later edits.
		assertEquals("小李", serverMe(phone, "pw0001").name);
	}

	/** Under the device's own graphics (native), the me tab decodes the stored head icon and shows it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void meTabShowsTheStoredHeadIcon() {
		MainActivity main = register(AppRunner.newPhone(), "pw0001");
		AppRunner.tap(StartAndLoginTest.openDrawer(main).findViewById(R.id.new_main_head_icon));
		newHeadIcon(main, R.id.pic_gallery, 1004, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Bitmap shown = ((BitmapDrawable) ((ImageView) meTab(main).findViewById(R.id.head_icon)).getDrawable()).getBitmap();
		// The centre pixel must be the colour that newHeadIcon filled the crop with.
		assertEquals(0xFF3366CC, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void mainScreenStartUpIsAnswered() {
		// Reset first so the later wait sees the value written by the reply.
		AppConfig.visitDay = 0;
		String phone = AppRunner.newPhone();
		MainActivity main = register(phone, "pw0001");
		String[] requests = { "getStockStatusRequest", "getPropertyInfoRequest", "messageRequest", "offlineRequest",
				"getVisitCountByDayRequest", "getShowDateRequest" };
		AppRunner.waitUntil(() -> {
			for (String r : requests) {
				// Each name is a MainActivity field holding a sent request; null means not sent
				// yet, and a non-zero resultCode means no good reply yet (-1 before any reply).
				HttpRequest sent = ReflectionHelpers.getField(main, r);
				if (sent == null || sent.getResultCode() != 0) return false;
			}
			return !SharedPrefUtil.checkTodayDate(main).isEmpty();
		});
		// each reply is handled on the main thread after its request holds the result
		AppRunner.waitUntil(() -> AppConfig.visitDay != 0 && app().getProperties() != null);
		// Expected values from the replies: stock flag "1", seven visit days and six properties.
		assertEquals("1", SharedPrefUtil.checkStock(main));
		assertEquals(7, AppConfig.visitDay);
		assertEquals(6, app().getProperties().length);
		// the location fix, reverse-geocoded, becomes my address here and on the server
		AppRunner.waitUntil(() -> app().getMe().address != null && app().getMe().address.split("_").length == 3
				&& app().getMe().address.equals(serverMe(phone, "pw0001").address));
	}

	@Test
	public void settingsPage() {
		MainActivity main = StartAndLoginTest.loginToMain();
		AppRunner.tap(meTab(main).findViewById(R.id.settings));
		// The me tab's settings button and the drawer's settings entry both open MoreActivity.
		assertEquals(MoreActivity.class, AppRunner.next().getClass());
		AppRunner.tap(StartAndLoginTest.openDrawer(main).findViewById(R.id.new_main_draglayout_settings));
		MoreActivity more = (MoreActivity) AppRunner.next();
		AppRunner.tap(more, "about");
		Activity about = AppRunner.next();
		assertEquals(AboutMeActivity.class, about.getClass());
		assertEquals("V" + AppConfig.version, text(about, R.id.version));
		AppRunner.tap(more, "printer");
		assertEquals(BTPrinterSettingActivity.class, AppRunner.next().getClass());
		AppRunner.tap(more, "feedback");
		FeedBackActivity feedback = (FeedBackActivity) AppRunner.next();
		AppRunner.type(feedback, R.id.edit, "希望增加按品牌统计");
		AppRunner.tap(feedback, "submit");
		AppRunner.waitUntil(feedback::isFinishing);
		// Feedback was started with request code 1; the thanks toast follows the handed-back
		// result.
		back(more, 1, feedback);
		AppRunner.waitToast(more.getString(R.string.feedback_thanks));
		CheckBox sound = (CheckBox) more.findViewById(R.id.more_sound);
		// Sound starts enabled, and one tap turns it off in preferences.
		assertTrue(sound.isChecked());
		AppRunner.tap(sound);
		assertFalse(SharedPrefUtil.checkSound(more));
		AppRunner.tap(more, "checkUpdate");
		// With no update on offer, the check reports that there is none.
		waitToast(R.string.no_update);
	}

	@Test
	public void updateFromTheServer() throws Exception {
		// Random bytes give a package that can be compared byte for byte after the download.
		byte[] apk = new byte[300000];
		new Random().nextBytes(apk);
		// Offered as version 99.0 with a description that must appear in the prompt.
		AppRunner.server().offerUpdate("99.0", "新增客户标签", apk);
		try {
			MainActivity main = StartAndLoginTest.loginToMain();
			AppRunner.waitUntil(() -> alert() != null);
			assertTrue(((TextView) alert().findViewById(R.id.ui_alert_message)).getText().toString().contains("新增客户标签"));
			answerDialog(true);
			AppRunner.waitUntil(main::isFinishing);
			Intent install = nextIntent();
			// Other intents may be started first; they are skipped until the VIEW intent for
			// installing appears.
			while (!Intent.ACTION_VIEW.equals(install.getAction()))
				install = nextIntent();
			assertEquals("application/vnd.android.package-archive", install.getType());
			android.app.ProgressDialog progress = ReflectionHelpers.getField(main, "updateProgressDialog");
			// The progress dialog's last message ends at 100%.
			assertTrue(shadowOf(progress).getMessage().toString().endsWith("100%"));
			// The file handed to the installer must equal the offered bytes.
			assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
		} finally {
			// Withdrawn in finally so later tests see no update even when this one fails.
			AppRunner.server().withdrawUpdates();
		}
	}

	@Test
	public void exitSwitchAccountAndLogOut() {
		String phone = AppRunner.newPhone();
		MainActivity main = register(phone, "pw0001");
		String uid = app().getMe().uid;
		// exit, from the me tab and from the drawer: MainActivity restarts with CLEAR_TOP, which ends the app
		AppRunner.tap(meTab(main), "logout");
		// Both exit paths restart MainActivity with CLEAR_TOP; nextIntent consumes each intent, so
		// the second check sees its own restart.
		answerDialog(true);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, nextIntent().getFlags());
		AppRunner.tap(StartAndLoginTest.openDrawer(main).findViewById(R.id.new_main_exit));
		answerDialog(true);
		assertTrue(main.isFinishing());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, nextIntent().getFlags());
		// the account stays saved: the next start offers its phone
		AppRunner.launch(LoadingActivity.class, null);
		// The saved phone appears in the phone field of the screen after loading.
		assertEquals(phone, text(AppRunner.next(), R.id.phone));
		// switch account (drawer): profile and credentials cleared, the process ends
		main = logIn(phone, "pw0001");
		AppRunner.tap(StartAndLoginTest.openDrawer(main).findViewById(R.id.new_main_switch));
		// Switching ends the process; Robolectric records the kill instead of stopping the test.
		AppRunner.waitUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(null, SharedPrefUtil.getAccountInfo(main).userName);
		assertEquals(null, app().getMe().uid);
		AppRunner.launch(LoadingActivity.class, null);
		// An empty phone field shows the saved account was cleared.
		assertEquals("", text(AppRunner.next(), R.id.phone));
		// log out (me tab): the IM server is told, the account is cleared, the app restarts
		main = logIn(phone, "pw0001");
		// Waits until the IM server sees this user logged in, so the logout has a session to end.
		AppRunner.waitUntil(() -> AppRunner.server().imLoggedIn(uid));
		AppRunner.tap(meTab(main).findViewById(R.id.exit_current_account));
		AppRunner.waitUntil(() -> !AppRunner.server().imLoggedIn(uid) && SharedPrefUtil.getAccountInfo(app()).uid == null);
		// Intents are consumed until a restart with CLEAR_TOP appears.
		AppRunner.waitUntil(() -> {
			Intent i = nextIntent();
			return i != null && i.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP;
		});
		AppRunner.launch(LoadingActivity.class, null);
		assertEquals("", text(AppRunner.next(), R.id.phone));
	}
}
