/*
 * Exercises the profile editor screen: renaming and its checks, the rows and tabs that hold test
 * blocks, deleting, the add-test dialog and its per-type limit, and the checks made before a run
 * starts. Each test opens the profile through Ux.profile and drives it with Ux.type, Ux.click,
 * Ux.press and Ux.dialog. It then reads state back from the static testProfile, the views, and the
 * .aup files in the Devo UX directory. The helpers here read the name field, list the configs
 * behind a row's blocks, and press back after typing a new name.
 */
package com.privotix.android.devoa.userexperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.TestProfile;
import com.privotix.android.devoa.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UxTestProfileActivityTest {

	/**
	 * True when a profile file with that name exists. The tests use it to see which file a rename
	 * or delete left on disk.
	 */
	private static boolean aup(String name) {
		return new File(Utility.getDevoUxDirectory(), name + ".aup").exists();
	}

	private static String name(UxTestProfileActivity p) {
		return ((TextView) p.findViewById(R.id.editProfileTestName)).getText().toString();
	}

	/**
	 * Collects the configs of UxTestBlock children only, in layout order, and skips any other
	 * child. List equality on the result therefore checks both membership and order.
	 */
	private static List<UxTestConfig> row(UxTestProfileActivity p, int id) {
		ViewGroup layout = (ViewGroup) p.findViewById(id);
		List<UxTestConfig> configs = new ArrayList<UxTestConfig>();
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof UxTestBlock)
				configs.add(((UxTestBlock) layout.getChildAt(i)).uxTestConfig);
		return configs;
	}

	private static AlertDialog back(UxTestProfileActivity p, String newName) {
		Ux.type(p, R.id.editProfileTestName, newName);
		// Only an ACTION_DOWN event is sent. The unsaved-changes dialog it raises is returned for
		// the caller to answer.
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return Ux.dialog();
	}

	@Test
	public void renameChecksOnSaveTitleAndOnBack() throws Exception {
		// A second profile named Alpha makes "ALPHA" count as a duplicate, so the name check
		// ignores case.
		DevoAndroidApplication.GetUserExperienceEngine().AddNewTestProfile("Alpha");
		UxTestProfileActivity p = Ux.profile(0);
		String[][] refused = { { "", "Test profile name cannot be empty" }, { "a:b", "Profile name has invalid characters" },
				{ "ALPHA", "Duplicate name for test profile" } };
		// Each refused name shows its own toast and leaves the field back at the current name.
		for (String[] r : refused) {
			Ux.type(p, R.id.editProfileTestName, r[0]);
			Ux.click(p, R.id.btnSaveTitle);
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
			assertEquals("Default Profile", name(p));
		}
		Ux.type(p, R.id.editProfileTestName, "Office");
		Ux.click(p, R.id.btnSaveTitle);
		assertEquals("Test profile name saved", ShadowToast.getTextOfLatestToast());
		// A saved rename writes Office.aup and removes Default Profile.aup.
		assertTrue(aup("Office"));
		assertFalse(aup("Default Profile"));

		// A name containing | is refused on back too: the save fails, the screen stays open, and
		// the field returns to Office.
		AlertDialog d = back(p, "x|y");
		assertEquals("Do you want to save changes?", shadowOf(d).getMessage());
		Ux.press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Profile name has invalid characters", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		assertEquals("Office", name(p));

		Ux.press(back(p, "Lab"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(p.isFinishing());
		assertTrue(aup("Lab"));
		assertFalse(aup("Office"));
	}

	@Test
	public void blocksInTheirRowsTabsAndDelete() throws Exception {
		UxTestProfileActivity p = Ux.profile(0);
		TestProfile t = UxTestProfileActivity.testProfile;
		// The default profile's blocks sit in their rows in this exact order, and no trace or FTP
		// block is among them.
		assertEquals(List.of(t.mConnectionConfig), row(p, R.id.layoutConnection));
		assertEquals(List.of(t.mDnsTestConfigs.get(0), t.mPingTestConfigs.get(0)), row(p, R.id.layoutIp));
		assertEquals(List.of(t.mHttpTestConfigs.get(0)), row(p, R.id.layoutProtocol));
		assertEquals(List.of(t.mVideoTestConfigs.get(0), t.mAudioTestConfigs.get(0), t.mBrowseTestConfigs.get(0),
				t.mYoutubeTestConfigs.get(0)), row(p, R.id.layoutApplication));

		// No results before the connection test has run: the Configure tab stays.
		Ux.click(p, R.id.buttonResult);
		assertEquals("Test has not been run. No result to display.", ShadowToast.getTextOfLatestToast());
		// On the Configure tab a block opens its edit screen. Once results exist, the same click
		// opens ViewUxTestActivity instead.
		Ux.block(p, t.mHttpTestConfigs.get(0)).performClick();
		assertEquals(EditUxTestActivityHttp.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

		// A passed connection test is what lets the Results tab open.
		t.mConnectionConfig.testResult.state = UxTestResult.TEST_STATES.PASS;
		Ux.click(p, R.id.buttonResult);
		// The active tab is marked by a medium_blue background.
		int active = p.getResources().getColor(R.color.medium_blue);
		assertEquals(active, ((ColorDrawable) p.findViewById(R.id.buttonResult).getBackground()).getColor());
		Ux.block(p, t.mHttpTestConfigs.get(0)).performClick();
		assertEquals(ViewUxTestActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		Ux.click(p, R.id.buttonConfigure);
		assertEquals(active, ((ColorDrawable) p.findViewById(R.id.buttonConfigure).getBackground()).getColor());

		Ux.click(p, R.id.btn_ux_delete_test_profile);
		// The negative button keeps the profile. The positive one deletes its file and removes it
		// from the engine's list.
		Ux.press(Ux.dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(p.isFinishing());
		Ux.click(p, R.id.btn_ux_delete_test_profile);
		Ux.press(Ux.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(p.isFinishing());
		assertFalse(aup("Default Profile"));
		assertTrue(UserExperienceEngine.mTestProfiles.isEmpty());
	}

	@Test
	public void newTestDialogAddsEachTypeUpToFive() throws Exception {
		UxTestProfileActivity p = Ux.profile(0);
		TestProfile t = UxTestProfileActivity.testProfile;
		List<?>[] lists = { t.mDnsTestConfigs, t.mPingTestConfigs, t.mTraceTestConfigs, t.mHttpTestConfigs, t.mFtpTestConfigs,
				t.mVideoTestConfigs, t.mAudioTestConfigs, t.mBrowseTestConfigs, t.mYoutubeTestConfigs };
		int[] rows = { R.id.layoutIp, R.id.layoutIp, R.id.layoutIp, R.id.layoutProtocol, R.id.layoutProtocol,
				R.id.layoutApplication, R.id.layoutApplication, R.id.layoutApplication, R.id.layoutApplication };
		String[] types = { "DNS", "Ping", "Trace", "HTTP", "FTP", "Video", "Audio", "Browse", "YouTube" };
		// For each of the nine types, add is clicked until one click past the limit: n runs from
		// the current count to 5. For example, DNS starts at 1, so the clicks at n=1..4 bring it
		// to 5, and the click at n=5 leaves it at 5 and shows the maximum toast.
		for (int type = 0; type < 9; type++) {
			for (int n = lists[type].size(); n <= 5; n++) {
				Ux.click(p, R.id.btn_ux_add_test_to_profile);
				AlertDialog d = Ux.dialog();
				Spinner spinner = (Spinner) d.findViewById(R.id.ux_new_test_type);
				assertEquals(9, spinner.getCount());
				// The spinner position follows test_types_array, checked below: position 0 is DNS
				// and position 8 is YouTube.
				spinner.setSelection(type);
				Ux.press(d, AlertDialog.BUTTON_POSITIVE);
				assertEquals(Math.min(n + 1, 5), lists[type].size());
			}
			assertEquals("Maximum number of " + types[type] + " tests reached", ShadowToast.getTextOfLatestToast());
			assertTrue(row(p, rows[type]).containsAll(lists[type]));
		}
		assertEquals(List.of("DNS", "Ping", "Trace", "HTTP Download", "FTP Download", "Online Video", "Online Audio",
				"Web Browsing", "YouTube"), List.of(p.getResources().getStringArray(R.array.test_types_array)));
		// The fifth trace added carries the number 5 after its default name.
		assertEquals("Trace (Google) 5", Ux.reload("Default Profile").mTraceTestConfigs.get(4).mTraceTestName);
	}

	@Test
	public void startRunsTheProfileOnceItsConnectionIsConfigured() throws Exception {
		UxTestProfileActivity p = Ux.profile(0);
		TestProfile t = UxTestProfileActivity.testProfile;
		// Start checks the SSID first and then the key, and neither failure starts an activity.
		t.mConnectionConfig.mSSID = "";
		Ux.click(p, R.id.btn_ux_start_test);
		assertEquals("Blank SSID error. Please configure the Connection Test before running test", ShadowToast.getTextOfLatestToast());
		t.mConnectionConfig.mSSID = "Lab";
		t.mConnectionConfig.key = "";
		Ux.click(p, R.id.btn_ux_start_test);
		assertEquals("Blank security key error. Please configure the Connection Test before running test", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(p).getNextStartedActivity());

		// With an open network the empty key is accepted, and the Run screen receives this same
		// profile object.
		t.mConnectionConfig.mSecurityType = "None (Open)";
		Ux.click(p, R.id.btn_ux_start_test);
		assertEquals(RunUxTestActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertTrue(RunUxTestActivity.testProfile == t);
	}
}
