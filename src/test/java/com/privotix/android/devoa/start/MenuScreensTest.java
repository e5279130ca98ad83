/*
 * Reaches settings, help and about through the options menu and checks what each does.
 * fromHomeMenu builds home, drops the Authenticate start its licence check queues, clicks a menu
 * item and returns the activity that click started, or home itself when nothing was started, as
 * with About, which opens a dialog. The settings test follows a save into preferences,
 * GlobalSetting.config and a newly built settings screen. The help test checks the page picked
 * from DevoAndroidApplication.lastPage and how Back walks the WebView history; the about test
 * checks the version labels and the agreement screen opened from the dialog.
 */
package com.privotix.android.devoa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.GlobalSettingActivity;
import com.privotix.android.devoa.HomeDevoActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.Screens;
import com.privotix.android.devoa.datastructure.GlobalSetting;
import com.privotix.android.devoa.help.HelpActivity;
import com.privotix.android.devoa.license.licenseagreement;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Settings, help and about from the action bar menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	private SharedPreferences prefs;

	/**
	 * Before each test the agreement is accepted and the tutorial turned off, so no tutorial
	 * dialog sits in front of home and About's dialog is the latest one.
	 */
	@Before
	public void acceptAgreement() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("isEULAChecked", true).putBoolean("isTutorialEnabled", false).commit();
	}

	/** Home's menu item; home itself has already handed on to Authenticate (no licence here). */
	private static Activity fromHomeMenu(int item) throws Exception {
		HomeDevoActivity home = Robolectric.buildActivity(HomeDevoActivity.class).setup().get();
		// Pops exactly one intent, the Authenticate start, so the next read returns only what the
		// menu click started.
		shadowOf(home).getNextStartedActivity();
		shadowOf(home).clickMenuItem(item);
		Intent next = shadowOf(home).getNextStartedActivity();
		// A null intent means the item opened no screen; returning home lets the caller reach its
		// dialog and any later start through it.
		return next == null ? home : Screens.start(next);
	}

	@Test
	public void settingsSaveToPreferencesAndFile() throws Exception {
		GlobalSettingActivity settings = (GlobalSettingActivity) fromHomeMenu(R.id.menu_settings);
		RadioButton feet = settings.findViewById(R.id.radioFeet);
		RadioButton wifiOn = settings.findViewById(R.id.radioAutoEnableWifi);
		// Feet and automatic Wi-Fi are both on at first, as the first launch wrote them.
		assertTrue(feet.isChecked() && wifiOn.isChecked());

		settings.findViewById(R.id.radioMeter).performClick();
		settings.findViewById(R.id.radioNotAutoEnableWifi).performClick();
		settings.findViewById(R.id.button_saveglobalsetting).performClick();

		assertFalse(prefs.getBoolean("isFeetChecked", true));
		assertFalse(prefs.getBoolean("isAutoEnableWifi", true));
		// The tutorial flag was only turned off in preferences by the setup; finding it off here
		// and in the file shows the save carries it along unchanged.
		assertFalse(prefs.getBoolean("isTutorialEnabled", true));
		GlobalSetting saved = new GlobalSetting();
		// Reads the file back into a new GlobalSetting, so the check covers what was written to
		// disk, not the object in memory.
		SerializationManager.DeSerializeGlobalSetting(Utility.getDevoDirectoryExt() + File.separator + "GlobalSetting.config", saved);
		assertFalse(saved.isFeetChecked || saved.isAutoEnableWifi || saved.isTutorialEnabled);
		assertEquals("Global setting successfully saved", ShadowToast.getTextOfLatestToast());
		// After a successful save the screen toasts and finishes itself.
		assertTrue(settings.isFinishing());

		// A fresh settings screen built directly must show the saved choices rather than the
		// defaults.
		settings = Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
		assertTrue(((RadioButton) settings.findViewById(R.id.radioMeter)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.radioNotAutoEnableWifi)).isChecked());
	}

	@Test
	public void helpShowsThePageOfTheLastScreenAndBackWalksItsHistory() throws Exception {
		GlobalSettingActivity settings = Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
		shadowOf(settings).clickMenuItem(R.id.menu_help);
		HelpActivity help = (HelpActivity) Screens.start(shadowOf(settings).getNextStartedActivity());
		WebView page = help.findViewById(R.id.helpwebview);
		// Opened from the settings screen, help loads settings.htm.
		assertEquals("file:///android_asset/help/settings.htm", shadowOf(page).getLastLoadedUrl());

		// a link followed to the overview, then Back twice
		shadowOf(page).pushEntryToHistory("file:///android_asset/help/settings.htm");
		// Two entries give the page a history to step back through, ending on the overview page.
		shadowOf(page).pushEntryToHistory("file:///android_asset/help/overview.htm");
		// The first Back steps the WebView back once and keeps help open.
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(help.isFinishing());
		// The second Back, with no earlier page left, finishes help.
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(help.isFinishing());

		// every screen that sets lastPage has its page among the assets
		for (String last : new String[] { "home", "userexperience", "survey", "finder", "discovery", "projects",
				"tasks", "floorplan", "calibration", "globalsetting", "" }) {
			// lastPage is a static of the application that help reads when it is created, so
			// setting it before each build selects the page.
			DevoAndroidApplication.lastPage = last;
			help = Robolectric.buildActivity(HelpActivity.class).setup().get();
			String url = shadowOf((WebView) help.findViewById(R.id.helpwebview)).getLastLoadedUrl();
			// Strips the asset URL prefix to get the asset path; open throws when no such asset
			// exists, failing the test, and close releases the stream.
			help.getAssets().open(url.substring("file:///android_asset/".length())).close();
		}
	}

	@Test
	public void aboutShowsVersionBuildAndTheAgreement() throws Exception {
		// About opens a dialog and no screen, so fromHomeMenu returns home, through which the
		// agreement start is read later.
		Activity home = fromHomeMenu(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("1.0.1", ((TextView) about.findViewById(R.id.textView_app_version)).getText().toString());
		assertEquals("1", ((TextView) about.findViewById(R.id.textView_build_number)).getText().toString());

		about.findViewById(R.id.button_eula).performClick();
		// The agreement button starts licenseagreement from home; opened this way it shows the
		// fromabout view and hides the one with id bottom.
		licenseagreement agreement = (licenseagreement) Screens.start(shadowOf(home).getNextStartedActivity());
		assertEquals(View.VISIBLE, agreement.findViewById(R.id.fromabout).getVisibility());
		assertEquals(View.INVISIBLE, agreement.findViewById(R.id.bottom).getVisibility());
		agreement.findViewById(R.id.button_ok).performClick();
		// OK finishes the agreement screen.
		assertTrue(agreement.isFinishing());
	}
}
