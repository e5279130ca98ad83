/*
 * Checks the new-version dialog home shows once the application's version check knows the listed
 * build. A ProductListServer on port 80, given 2, is started once for the class, and each test
 * waits until the check's webVersion reads 2 before building home. The two tests close the dialog
 * in two ways, read what went into Version.txt and then pause and resume home to confirm the
 * dialog does not return.
 */
package com.privotix.android.devoa.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.HomeDevoActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.util.Utility;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.ProductListServer;

/** The version check started with the app, against the product list stand-in listing build 2. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	/**
	 * Static so the class-level setup and teardown can reach it.
	 */
	private static ProductListServer server;
	private ActivityController<HomeDevoActivity> home;

	@BeforeClass
	public static void startProductList() throws Exception {
		// Retries while the port is taken: attempts run for i from 0 to 40, so 41 attempts with
		// 500 ms between them, about 20 seconds, before the BindException is rethrown.
		for (int i = 0; server == null; i++) {
			try {
				server = new ProductListServer(80, 2);
			} catch (BindException busy) {
				if (i == 40)
					throw busy;
				Thread.sleep(500);
			}
		}
	}

	@AfterClass
	public static void stopProductList() {
		server.stop();
	}

	@Before
	public void homeAfterTheCheck() throws Exception {
		// webVersion stays 0 until the check has a result; polling 200 times at 50 ms gives it up
		// to 10 seconds, and the assertion after it fails if the value is not 2.
		for (int i = 0; i < 200 && DevoAndroidApplication.mVersionCheck.webVersion == 0; i++)
			Thread.sleep(50);
		assertEquals(2, DevoAndroidApplication.mVersionCheck.webVersion);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isEULAChecked", true).putBoolean("isTutorialEnabled", false).commit();
		// Built after the preferences are written, so no tutorial dialog comes before the version
		// dialog.
		home = Robolectric.buildActivity(HomeDevoActivity.class).setup();
	}

	@Test
	public void newVersionIsShownAndPostponed() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Version Available", shadowOf(dialog).getTitle().toString());

		// Cancel postpones the reminder; idling the main looper runs the posted handling before
		// Version.txt is read.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// A postpone stores version 0 and today's date in yyyy.MM.dd form.
		assertEquals("0;" + new SimpleDateFormat("yyyy.MM.dd").format(new Date()), versionFile());
		assertNoNewDialogOnResume();
	}

	@Test
	public void dontRemindSkipsThisVersion() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.checkBox_version)).setChecked(true);
		// With the box ticked, dismissing stores the listed build 2 and a 0 in place of a date.
		dialog.dismiss();

		assertEquals("2;0", versionFile());
		assertNoNewDialogOnResume();
	}

	/**
	 * Pausing and resuming home must not add a dialog, which the shown-dialog count before and
	 * after shows.
	 */
	private void assertNoNewDialogOnResume() {
		int shown = ShadowDialog.getShownDialogs().size();
		home.pause().resume();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	private static String versionFile() throws Exception {
		// Reads Version.txt whole, decoded with the platform's default charset.
		return new String(Files.readAllBytes(new File(Utility.getDevoDirectoryExt(), "Version.txt").toPath()));
	}
}
