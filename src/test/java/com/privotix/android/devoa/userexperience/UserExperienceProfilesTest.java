/*
 * Robolectric tests of the profile list screen: adding profiles through its dialog, the sorted
 * list, opening a profile with a tap, and the refusals it reports by toast, including the cap on
 * the number of profiles. The engine's static mTestProfiles holds the profiles the screen lists.
 */
package com.privotix.android.devoa.userexperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserExperienceProfilesTest {

	private UserExperienceActivity open() {
		return Robolectric.buildActivity(UserExperienceActivity.class).setup().get();
	}

	private static List<String> rows(UserExperienceActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listViewUxProfiles);
		List<String> names = new ArrayList<String>();
		// The names are read from views built by the adapter itself, so rows that are not laid out
		// on screen are counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ux_profile_row_name)).getText().toString());
		return names;
	}

	/** Add with the name, then Add New; returns the dialog. */
	private static AlertDialog add(UserExperienceActivity a, String name) {
		Ux.click(a, R.id.ux_add_new_profile);
		AlertDialog d = Ux.dialog();
		((TextView) d.findViewById(R.id.ux_new_profile_name)).setText(name);
		Ux.press(d, AlertDialog.BUTTON_POSITIVE);
		return d;
	}

	@Test
	public void addedProfilesAreListedSortedAndOpenOnTap() throws Exception {
		UserExperienceActivity a = open();
		assertEquals(List.of("Default Profile"), rows(a));

		add(a, "beta");
		add(a, " Alpha ");

		// " Alpha " is listed trimmed, and the order ignores case: a case-sensitive sort would put
		// "Default Profile" before "beta".
		assertEquals(List.of("Alpha", "beta", "Default Profile"), rows(a));
		// Each profile is written as its trimmed name plus .aup in the UX directory.
		assertTrue(new File(Utility.getDevoUxDirectory(), "Alpha.aup").exists());
		assertTrue(new File(Utility.getDevoUxDirectory(), "beta.aup").exists());

		ListView list = (ListView) a.findViewById(R.id.listViewUxProfiles);
		// Row 0 is "Alpha", so the tap must start the profile screen for Alpha.
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(UxTestProfileActivity.class.getName(), opened.getComponent().getClassName());
		UxTestProfileActivity profile = (UxTestProfileActivity) com.privotix.android.devoa.Screens.start(opened);
		assertEquals("Alpha", ((TextView) profile.findViewById(R.id.editProfileTestName)).getText().toString());
	}

	@Test
	public void newProfileNameChecksAndLimit() throws Exception {
		UserExperienceActivity a = open();
		String[][] refused = { { "", "Test profile name cannot be empty" }, { "   ", "Test profile name cannot be empty" },
				{ "DEFAULT profile", "Duplicate name for test profile" } };
		for (String[] r : refused) {
			add(a, r[0]);
			// "DEFAULT profile" is refused as a duplicate of "Default Profile", so the duplicate
			// check ignores case.
			assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
		}
		for (char c : "\"/:*?<>|".toCharArray()) {
			add(a, "a" + c + "b");
			assertEquals("Profile name has invalid characters", ShadowToast.getTextOfLatestToast());
		}
		add(a, "a\\b");
		// A backslash is accepted, and "a\b" sorts before "Default Profile".
		assertEquals(List.of("a\\b", "Default Profile"), rows(a));

		// 99 profiles still open the dialog, 100 do not.
		for (int i = 2; i < 99; i++)
			UserExperienceEngine.mTestProfiles.add(a.eng.new TestProfile("p" + i));
		// Default Profile and "a\b" plus the 97 added here make 99.
		assertEquals(99, UserExperienceEngine.mTestProfiles.size());
		add(a, "last");
		assertEquals(100, UserExperienceEngine.mTestProfiles.size());
		// The toasts are reset so the checked toast comes from this click.
		ShadowToast.reset();
		Ux.click(a, R.id.ux_add_new_profile);
		assertEquals("Cannot add more than 100 test profiles", ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the one from adding "last"; it is not showing, so this click
		// opened no new dialog.
		assertFalse(Ux.dialog().isShowing());
	}
}
