package com.lanrilix.android.businessexpert;

import android.app.Activity;

import com.lanrilix.android.businessexpert.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (mvn -Pstart test): launches LoadingActivity as Android would, with the server stand-in, and shows the screen
 * it lands on: its activity and visible texts are printed and a PNG is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	@Test
	public void start() throws Exception {
		Activity screen = AppRunner.launch(LoadingActivity.class, null);
		for (Activity next = AppRunner.next(); next != null; next = AppRunner.next())
			screen = next;
		File png = new File("target/start.png");
		AppRunner.screenshot(screen, png);
		System.out.println("=== Landed on " + screen.getClass().getName());
		System.out.println(AppRunner.visibleTexts(screen));
		System.out.println("=== Screenshot: " + png.getAbsolutePath());
	}
}
