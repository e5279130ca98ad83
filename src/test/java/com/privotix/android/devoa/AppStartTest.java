/*
 * Checks the two ways the app can open under Robolectric. With no stored agreement flag, the
 * launcher chain ends on the licence agreement screen, which loads the EULA page and offers Accept
 * and Reject. Once the flag is set, the home activity shows its six tiles, each visible and
 * clickable.
 */
package com.privotix.android.devoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import com.privotix.android.devoa.license.licenseagreement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void freshInstallOpensTheAgreement() throws Exception {
		// fromLauncher follows activities that finish in onCreate, so this is the first screen
		// that stays open, not necessarily the launcher activity itself.
		Activity screen = Screens.fromLauncher();

		assertEquals(licenseagreement.class, screen.getClass());
		List<String> texts = Screens.texts(screen.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("[page] file:///android_asset/NetAlly_EULA.htm"));
		assertTrue(texts.contains("Accept"));
		assertTrue(texts.contains("Reject"));
	}

	@Test
	public void acceptedAgreementShowsHomeWithSixTiles() {
		// Stores isEULAChecked in the default shared preferences before home is created; commit
		// writes it at once.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isEULAChecked", true).commit();

		HomeDevoActivity home = Robolectric.buildActivity(HomeDevoActivity.class).create().start().get();

		int[] tiles = { R.id.home_projects, R.id.task_userexperience, R.id.task_discovery,
				R.id.task_finddevice, R.id.task_survey, R.id.home_taskresult };
		for (int id : tiles) {
			View tile = home.findViewById(id);
			assertEquals(View.VISIBLE, tile.getVisibility());
			assertTrue(tile.hasOnClickListeners());
		}
		assertTrue(Screens.texts(home.getWindow().getDecorView()).containsAll(List.of(
				"Projects", "User Experience", "Discovery", "Find Device", "Survey", "Task Results")));
	}
}
