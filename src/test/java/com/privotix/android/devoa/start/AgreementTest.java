/*
 * Runs the agreement screen twice in one test, rejecting first and accepting second, reading the
 * stored choice from the default shared preferences under isEULAChecked.
 */
package com.privotix.android.devoa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privotix.android.devoa.HomeDevoActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.license.licenseagreement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agreement on a fresh install: Back is ignored, Reject closes, Accept stores the choice and opens home. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

	@Test
	public void backIgnoredRejectClosesAcceptOpensHome() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

		licenseagreement rejected = Robolectric.buildActivity(licenseagreement.class).setup().get();
		rejected.onBackPressed();
		assertFalse(rejected.isFinishing());
		rejected.findViewById(R.id.reject).performClick();
		assertTrue(rejected.isFinishing());
		assertNull(shadowOf(rejected).getNextStartedActivity());
		// Rejecting leaves the preference unset, so it still reads its false default; the accept
		// check below therefore starts from false.
		assertFalse(prefs.getBoolean("isEULAChecked", false));

		licenseagreement accepted = Robolectric.buildActivity(licenseagreement.class).setup().get();
		accepted.findViewById(R.id.accept).performClick();
		// Accepting sets the flag before the screen finishes and starts home.
		assertTrue(prefs.getBoolean("isEULAChecked", false));
		assertTrue(accepted.isFinishing());
		assertEquals(HomeDevoActivity.class.getName(),
				shadowOf(accepted).getNextStartedActivity().getComponent().getClassName());
	}
}
