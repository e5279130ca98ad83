/*
 * Checks how home and the application's licenseUtil react to a licence file that is absent or
 * breaks a rule. The home tests follow the handoff: home finishes, starts Authenticate with the
 * LicenseErrType as an extra, and the test passes that intent to Screens.start and reads the
 * latest dialog. licenceFileRules instead calls checkLicense directly after each write and reads
 * back the error type that call left in the shared licenseUtil. Files are named after their
 * serial, so writing the same serial again replaces the previous content.
 */
package com.privotix.android.devoa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.HomeDevoActivity;
import com.privotix.android.devoa.Screens;
import com.privotix.android.devoa.license.Authenticate;
import com.privotix.android.devoa.license.licenseUtil;
import com.privotix.android.devoa.license.licenseUtil.LicenseErrType;
import com.privotix.android.devoa.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;

/** Home checks the licence file and hands a missing or failed one to Authenticate; none passes here. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

	private Context app;

	/**
	 * Marks the agreement accepted and the tutorial off before each test, so building home goes
	 * straight to the licence check without a tutorial dialog.
	 */
	@Before
	public void acceptAgreement() {
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("isEULAChecked", true).putBoolean("isTutorialEnabled", false).commit();
	}

	@Test
	public void homeWithoutLicenceOpensAuthenticate() throws Exception {
		// No licence file is written in this test, so the check reports LIC_ERR_NO_LICENSE.
		HomeDevoActivity home = Robolectric.buildActivity(HomeDevoActivity.class).setup().get();

		assertTrue(home.isFinishing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Authenticate.class.getName(), next.getComponent().getClassName());
		assertEquals(LicenseErrType.LIC_ERR_NO_LICENSE, next.getSerializableExtra("LicenseErrType"));
		Screens.start(next);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());	// nothing to report before an activation
	}

	@Test
	public void homeWithFailingLicenceShowsItsError() throws Exception {
		// A serial-only file whose signature was not made for it: the error type becomes signature
		// mismatch and Authenticate's dialog shows it as title and message.
		write("A3001-12345678", "[LICENSE]\nSERIALNUMBER=A3001-12345678\n", "0123456789ABCDEF");

		HomeDevoActivity home = Robolectric.buildActivity(HomeDevoActivity.class).setup().get();

		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LicenseErrType.LIC_ERR_SIGNATURE_MISTMATCH, next.getSerializableExtra("LicenseErrType"));
		Screens.start(next);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("License check failed", shadowOf(dialog).getTitle().toString());
		assertEquals("The license signature is invalid.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void licenceFileRules() throws Exception {
		// licUtil is a static of the application, so getLicenseErrType reports only the latest
		// checkLicense; each check is followed directly by its assertion.
		licenseUtil lic = DevoAndroidApplication.licUtil;

		// Runs before any file is written, so the first result is a missing licence.
		lic.checkLicense(app);
		assertEquals(LicenseErrType.LIC_ERR_NO_LICENSE, lic.getLicenseErrType());

		// Fixed files whose signatures fit their sections, so the rule each breaks is the one
		// reported (the last line that breaks one wins); no device can hold a licence for
		// "NOT-A-MAC" or product B2002.
		File file = write("B2002-12345678", "[HOST]\nHOSTLOCKADDRESS=NOT-A-MAC\n[TERMS]\nEXPIRATIONDATE=2099.12.31\n"
				+ "[LICENSE]\nSERIALNUMBER=B2002-12345678\n", PRODUCT_SIGNATURE);
		lic.checkLicense(app);
		assertEquals(LicenseErrType.LIC_ERR_INVALID_PRODUCT_CODE, lic.getLicenseErrType());
		// Removed so it is not on disk for the later checks.
		file.delete();

		// Serial and host sections shared by the next files; only the TERMS section and the
		// signature change, so each change decides which rule is reported.
		String serialAndHost = "[LICENSE]\nSERIALNUMBER=A3001-12345678\n[HOST]\nHOSTLOCKADDRESS=NOT-A-MAC\n";
		// An expiry in the past with its matching signature reports LIC_ERR_EXPIRED.
		file = write("A3001-12345678", serialAndHost + "[TERMS]\nEXPIRATIONDATE=2001.01.01\n", EXPIRED_SIGNATURE);
		lic.checkLicense(app);
		assertEquals(LicenseErrType.LIC_ERR_EXPIRED, lic.getLicenseErrType());

		// The same serial overwrites the file, now with a far-future expiry, so the host lock is
		// the rule left broken.
		file = write("A3001-12345678", serialAndHost + "[TERMS]\nEXPIRATIONDATE=2099.12.31\n", MAC_SIGNATURE);
		lic.checkLicense(app);
		assertEquals(LicenseErrType.LIC_ERR_MAC_MISMATCH, lic.getLicenseErrType());

		// a clock set back before the last launch counts as expired too
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("lastLaunch", System.currentTimeMillis() + 86400000L).commit();
		// lastLaunch one day ahead (86400000 ms is 24 hours) makes the clock look set back, so the
		// same file that just gave a MAC mismatch now reports expired, with a FAILED result code.
		lic.checkLicense(app);
		assertEquals(LicenseErrType.LIC_ERR_EXPIRED, lic.getLicenseErrType());
		assertEquals(licenseUtil.LicenseResultCode.FAILED, lic.getLicenseResultCode());

		// The same sections with a signature not made for them; since the signature line comes
		// last, its mismatch is what is reported.
		file = write("A3001-12345678", serialAndHost + "[TERMS]\nEXPIRATIONDATE=2099.12.31\n", "0".repeat(160));
		lic.checkLicense(app);
		assertEquals(LicenseErrType.LIC_ERR_SIGNATURE_MISTMATCH, lic.getLicenseErrType());
	}

	/**
	 * Each signature fits only the sections written with it; changing those sections turns the
	 * result into a signature mismatch instead of the rule the file is meant to break.
	 */
	private static final String PRODUCT_SIGNATURE = "CA75FC9EBCF3038071572A0294BBC9217DB8E970FD3F6C39F20A957F386F5F39"
			+ "EB367C3F489948CB23BC034A7D88E973C4D2AB9EABE2D03A0E78F2DB162233B5875E8610442AAB5F61771F4F965121BF";
	private static final String MAC_SIGNATURE = "CF41D7E54779890D4855B388B514B0A38123DAF2CA75FC9EBCF3038071572A02"
			+ "94BBC9217DB8E97023BC034A7D88E973C4D2AB9EABE2D03A0E78F2DBFD3F6C39F20A957F386F5F39EB367C3F489948CB";
	private static final String EXPIRED_SIGNATURE = "CF41D7E54779890D4855B388B514B0A38123DAF2CA75FC9EBCF3038071572A02"
			+ "94BBC9217DB8E97023BC034A7D88E973C4D2AB9EABE2D03A0E78F2DBD8054022C48AE35D18ED5F24313CE79DFC0089A1";

	/** A licence file as licenseUtil reads it: its sections, then the given signature. */
	private File write(String serial, String sections, String signature) throws Exception {
		// Named serial plus ".lic" in the external directory; FileWriter truncates an existing
		// file, and try-with-resources closes and flushes it before checkLicense reads it.
		File file = new File(Utility.getDevoDirectoryExt(), serial + ".lic");
		try (FileWriter out = new FileWriter(file)) {
			out.write(sections + "[SIGNATURE]\n" + signature + "\n");
		}
		return file;
	}
}
