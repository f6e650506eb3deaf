package com.lanrilix.android.businessexpert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.lanrilix.android.businessexpert.activity.AboutViewPager;
import com.lanrilix.android.businessexpert.activity.LoginActivity;
import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.RequestThread;
import com.lanrilix.android.logic.http.impl.SetMustInfoRequest;
import com.lanrilix.android.logic.imservice.MessageService;

import standin.StandInServer;

/** Test side of the host: the server stand-in, the settings that point the app at it, and driving screens as Android would. */
public final class AppRunner {
	private static StandInServer server;
	private static MessageService messageService;
	// every service of this and the previous test (one per login)
	private static final List<MessageService> services = new ArrayList<MessageService>();
	private static ServiceController<MessageService> serviceController;
	// services the app started (other than MessageService), one instance per class as Android keeps them
	private static final Map<String, Service> startedServices = new HashMap<String, Service>();
	// the screens started in the current test's app, so logout() can close them
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private static Application startedIn;
	private static int lastPhone;

	private AppRunner() {
	}


	/**
	 * Starts the stand-in once per Robolectric sandbox (per JVM while all tests share one) and points the app's addresses
	 * at it (proxy and IM host settings), again on each use: a test in another sandbox (a native-graphics test) points the
	 * JVM's settings at its own stand-in.
	 */
	public static synchronized StandInServer server() {
		if (server == null)
			server = StandInServer.start();
		server.useAsProxy();
		return server;
	}

	/**
	 * The system's part in binding MessageService, which Robolectric leaves out: the service is created and its binder handed
	 * to MyApplication's connection; hostServices() then calls onBind with the intent that the app bound with.
	 */
	private static void hostMessageService() {
		// a new test is a new app run: the previous run's IM service ends, so its account is offline again
		for (Iterator<MessageService> i = services.iterator(); i.hasNext();) {
			MessageService old = i.next();
			if (old.getApplication() == RuntimeEnvironment.getApplication())
				continue;
			i.remove();
			endIm(old);
		}
		// the device plays any sound (R.raw.msg): Robolectric's media player needs to be told so
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		Application app = RuntimeEnvironment.getApplication();
		// ActivityGroup screens (MainActivity's tabs) launch children through ActivityThread, whose SDK-sandbox check asks
		// a package-manager call that Robolectric lacks: this host runs no SDK sandbox
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				(FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		startedServices.clear();
		serviceController = Robolectric.buildService(MessageService.class).create();
		messageService = serviceController.get();
		services.add(messageService);
		if (startedIn != app) {
			// Robolectric's Activity shadow answers getParent() from a field that only its setParent() sets, so an
			// ActivityGroup's children (TeamActivity's tabs) would see no parent: hand it the one Android attached
			app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
					AppRunner.class.getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class },
					(proxy, method, args) -> {
						if (method.getName().equals("onActivityPreCreated"))
							shadowOf((Activity) args[0]).setParent((Activity) ReflectionHelpers.getField(args[0], "mParent"));
						return null;
					}));
		}
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
				messageService.new ServiceBinder());
	}

	/** Unbinds a bound IM service and waits until its account has logged out of the IM server. */
	private static void endIm(MessageService s) {
		if (!s.isStarted())
			return;
		CountDownLatch ended = new CountDownLatch(1);
		s.onUnbind(null);
		s.logOut(ended::countDown);
		try {
			ended.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static void hostServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (MessageService.class.getName().equals(name)) {
				messageService.onBind(intent);
				continue;
			}
			Service s = startedServices.get(name);
			try {
				if (s == null)
					startedServices.put(name, s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			s.onStartCommand(intent, 0, startedServices.size());
		}
	}

	// database helpers the app keeps in a static field for the whole process; each test is a new process (new data dir)
	private static final String[] DATABASES = { "logic.database.CompanyRule_DataBase", "logic.database.OrderCacheDataBase",
			"logic.database.SignRecordCashDataBase", "logic.database.CompanyRule_BrandDatabase",
			"logic.database.TempOrderCacheDataBase", "logic.database.ReadExternalDataBase",
			"logic.database.CustomerRecordDataBase", "logic.database.CompanyRule_CategoryDatabase",
			"logic.database.CompanyRule_FactoryDatabase", "logic.database.DataBaseVerManager", "logic.database.SignDataBase",
			"businessexpert.activity.offline.OfflineImage_DataBase",
			"businessexpert.activity.offline.OfflineOrder_list_DataBase",
			"businessexpert.activity.offline.OfflineOrder_DataBase" };

	private static void newProcess() {
		for (String name : DATABASES) {
			try {
				ReflectionHelpers.setStaticField(Class.forName("com.lanrilix.android." + name), "instance", null);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A content provider of the device that answers nothing but what a subclass overrides. */
	public abstract static class HostProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri u) {
			return null;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * The media provider's part that a camera request needs: Android turns a file:// EXTRA_OUTPUT into a content:// Uri
	 * by asking the media provider to scan the file (MediaStore.scanFile); Robolectric has no media provider.
	 */
	public static class MediaScan extends HostProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** Starts an activity through its whole start-up, as Android does (in a new process: no database helper kept). */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		server();
		newProcess();
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		hostMessageService();
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		return track(Robolectric.buildActivity(cls, intent)).setup().get();
	}

	private static <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
		if (startedIn != RuntimeEnvironment.getApplication()) {
			screens.clear();
			startedIn = RuntimeEnvironment.getApplication();
		}
		screens.add(c);
		return c;
	}

	/** A phone number no account has yet (this JVM's stand-in store is shared by all tests). */
	public static synchronized String newPhone() {
		return String.format("1390000%04d", ++lastPhone);
	}

	private static void ok(HttpRequest request) {
		if (call(request) != 200 || request.getResultCode() != 0)
			throw new AssertionError(request.getClass().getSimpleName() + " -> " + request.getResultCode());
	}

	/**
	 * A new account of the Beijing company (password 123456), put in place on the server (registration ends at the
	 * activation code, which the stand-in refuses), with its name and job set as SetMustInfoActivity sets them; returns its uid.
	 */
	public static String register(String phone, String name) {
		String uid = server().putAccount("beijing", phone, "123456");
		SetMustInfoRequest info = new SetMustInfoRequest();
		info.setUid(uid);
		info.setName(name);
		info.setPid("1");
		ok(info);
		return uid;
	}

	/** Logs in from the login screen (password 123456) and returns the main screen. */
	public static MainActivity login(String phone) {
		return loginToMain(phone, "123456");
	}

	/** Logs in from the login screen and returns the main screen; the intro shows on the first login of a version only. */
	public static MainActivity loginToMain(String phone, String password) {
		final LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.phone, phone);
		type(login, R.id.password, password);
		tap(login.findViewById(R.id.login));
		waitUntil(() -> login.isFinishing());
		Activity next = next();
		if (next instanceof AboutViewPager) {
			leaveIntro(next);
			next = next();
		}
		return (MainActivity) next;
	}

	/** Leaves the app before another account logs in: closes the screens, logs out of the IM server, stops the service. */
	public static void logout() {
		// the replies already on their way are handled while their screens still stand (a user leaves after them)
		waitUntil(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof RequestThread)
					return false;
			return true;
		});
		idle();
		for (int i = screens.size() - 1; i >= 0; i--) {
			try {
				screens.get(i).destroy();
			} catch (RuntimeException alreadyDestroyed) {
				// finished screens
			}
		}
		screens.clear();
		// logged out once, here, before the next account logs in (a late logout would end that uid's next session)
		services.remove(messageService);
		endIm(messageService);
		serviceController.destroy();
		// the old screens' and service's receivers go with them, as with the process of a closed app
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			w.context.unregisterReceiver(w.broadcastReceiver);
		idle();
	}

	/** Android's part once a screen has finished: it is paused, stopped and destroyed (an ActivityGroup with its tabs). */
	public static void close(Activity finished) {
		for (ActivityController<?> c : screens)
			if (c.get() == finished)
				c.pause().stop().destroy();
	}

	/** Starts the next activity of the app that the app asked for, or null when none was asked for. */
	public static Activity next() {
		hostServices();
		Intent intent;
		// implicit intents (system screens such as the Bluetooth prompt) belong to other apps: skipped
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		if (intent == null)
			return null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return track(Robolectric.buildActivity(cls, intent)).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (replies arrive from worker threads), at most 20 s. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				shadowOf(Looper.getMainLooper()).idle();
				hostServices();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what is due on the main looper, and the system's part for services. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		hostServices();
	}

	/** Sends a request as the app does and waits for the reply; returns the HTTP code (the request holds the parsed reply). */
	public static int call(HttpRequest request) {
		final int[] code = { -1 };
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				code[0] = msg.getData().getInt("httpCode");
			}
		};
		RequestManager.sendRequest(RuntimeEnvironment.getApplication(), request, handler.obtainMessage(1));
		waitUntil(() -> code[0] != -1);
		return code[0];
	}

	/**
	 * Waits until a toast with this text has been shown (the customer tab's own toasts may come between or after), then
	 * forgets the toasts shown so far, so that the next check needs a new one.
	 */
	public static void waitToast(String text) {
		waitUntil(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	/**
	 * Taps a control as a user does: scrolled into view where a scrolling parent holds it, then it must be shown, have a
	 * size and lie inside its window, or the test fails (a screen that hides what its job needs fails that job's test).
	 */
	public static void tap(View v) {
		reachable(v);
		v.performClick();
	}

	/** Taps the control of a screen whose android:onClick calls handler, as a user does (see tap(View)). */
	public static void tap(Activity activity, String handler) {
		View v = wired(activity.getWindow().getDecorView(), handler);
		if (v == null)
			throw new AssertionError("no shown control of " + activity.getClass().getSimpleName() + " calls " + handler);
		tap(v);
	}

	private static View wired(View v, String handler) {
		Object info = ReflectionHelpers.getField(v, "mListenerInfo");
		Object click = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
		if (click != null && click.getClass().getName().equals("android.view.View$DeclaredOnClickListener")
				&& handler.equals(ReflectionHelpers.getField(click, "mMethodName")) && v.isShown())
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = wired(((ViewGroup) v).getChildAt(i), handler);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps row position of a list (header rows counted) as a user does: the row is scrolled to and must be reachable. */
	public static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** Holds a finger on row position of a list past the long-press time and lifts it, as a user does (row reachable). */
	public static void longPressRow(AdapterView<?> list, int position) {
		View row = row(list, position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The shown view of row position of a list (header rows counted), scrolled to; fails unless it can be reached. */
	public static View row(AdapterView<?> list, int position) {
		reachable(list);
		list.setSelection(position);
		idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null)
			throw new AssertionError("row " + position + " of " + name(list) + " is not shown");
		reachable(row);
		return row;
	}

	/** Leaves the intro (AboutViewPager) as a user does: pages to its last page, where the start button shows, and taps it. */
	public static void leaveIntro(Activity intro) {
		ViewPager pager = (ViewPager) intro.findViewById(R.id.about_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		tap(intro.findViewById(R.id.about_start));
	}

	private static void reachable(View v) {
		idle();
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		idle();
		// a page still sliding in (a pager's smooth scroll) is waited for, up to a second, as a user waits; the scroll moves
		// as the screen is drawn, which Robolectric's windows do not do by themselves
		View root = v.getRootView();
		for (int ms = 0; ms < 1000 && !reached(v); ms += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
		}
		Rect shown = new Rect();
		v.getGlobalVisibleRect(shown);
		if (!reached(v))
			throw new AssertionError(name(v) + " cannot be reached: shown " + v.isShown() + ", size " + v.getWidth() + "x"
					+ v.getHeight() + ", visible part " + shown + " of window " + root.getWidth() + "x" + root.getHeight());
	}

	/** Whether a view is shown, has a size, and a part of it lies inside its window. */
	private static boolean reached(View v) {
		Rect shown = new Rect();
		return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(shown)
				&& shown.intersect(0, 0, v.getRootView().getWidth(), v.getRootView().getHeight());
	}

	private static String name(View v) {
		return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void type(View parent, int id, String text) {
		((EditText) parent.findViewById(id)).setText(text);
	}

	/** The texts of the visible views of a screen, in layout order. */
	public static String visibleTexts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t == null || t.length() == 0)
				t = ((TextView) v).getHint();
			if (t != null && t.length() > 0)
				sb.append(t).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), sb);
		}
	}

	/** Draws the window's decor view into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
