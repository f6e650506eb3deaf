package com.lanrilix.android.businessexpert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.lanrilix.android.logic.imservice.MessageService;

import standin.StandInServer;

/** Test side of the host: the server stand-in, the settings that point the app at it, and driving screens as Android would. */
public final class AppRunner {
	private static StandInServer server;
	private static MessageService messageService;

	private AppRunner() {
	}

	/** Starts the stand-in once per JVM and points the app's addresses at it (proxy and IM host settings). */
	public static synchronized StandInServer server() {
		if (server == null) {
			server = StandInServer.start();
			server.useAsProxy();
		}
		return server;
	}

	/**
	 * The system's part in binding MessageService, which Robolectric leaves out: the service is created and its binder handed
	 * to MyApplication's connection; hostServices() then calls onBind with the intent that the app bound with.
	 */
	private static void hostMessageService() {
		// the device plays any sound (R.raw.msg): Robolectric's media player needs to be told so
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		Application app = RuntimeEnvironment.getApplication();
		// ActivityGroup screens (MainActivity's tabs) launch children through ActivityThread, whose SDK-sandbox check asks
		// a package-manager call that Robolectric lacks: this host runs no SDK sandbox
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				(FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		messageService = Robolectric.buildService(MessageService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
				messageService.new ServiceBinder());
	}

	private static void hostServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (MessageService.class.getName().equals(intent.getComponent().getClassName()))
				messageService.onBind(intent);
		}
	}

	/** Starts an activity through its whole start-up, as Android does. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		server();
		hostMessageService();
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the next activity that the app asked for, or null when none was asked for. */
	public static Activity next() {
		hostServices();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			return null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A fresh install's databases: the app's database classes keep their open helper in a static field across
	 * Robolectric tests (same JVM), which would otherwise serve the previous test's rows.
	 */
	public static void forgetDatabases(Class<?>... helpers) {
		for (Class<?> c : helpers)
			ReflectionHelpers.setStaticField(c, "instance", null);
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

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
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
