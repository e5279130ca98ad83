package com.privotix.android.devoa;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: launches the app from the manifest's launcher, prints the texts of
 * the screen that opens and saves a screenshot of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = Screens.fromLauncher();
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : Screens.texts(screen.getWindow().getDecorView()))
			System.out.println("  " + text);
		File png = new File("target/start.png");
		Screens.screenshot(screen.getWindow().getDecorView(), png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
