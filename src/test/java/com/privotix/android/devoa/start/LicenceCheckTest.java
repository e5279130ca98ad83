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
import java.security.MessageDigest;
import java.text.SimpleDateFormat;

/** Home checks the licence file and hands a missing or failed one to Authenticate; none passes here. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

	private Context app;
	private String mac;

	@Before
	public void acceptAgreement() {
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("isEULAChecked", true).putBoolean("isTutorialEnabled", false).commit();
		mac = Utility.getMacAddr().replace(":", "").toUpperCase();
	}

	@Test
	public void homeWithoutLicenceOpensAuthenticate() throws Exception {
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
		write("A3001-12345678", mac, "2099.12.31", "0123456789ABCDEF");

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
		licenseUtil lic = DevoAndroidApplication.licUtil;
		String future = "2099.12.31";

		lic.checkLicense(app);
		assertEquals(LicenseErrType.LIC_ERR_NO_LICENSE, lic.getLicenseErrType());

		File file = write("B2002-12345678", mac, future, null);
		lic.checkLicense(app);
		assertEquals(LicenseErrType.LIC_ERR_INVALID_PRODUCT_CODE, lic.getLicenseErrType());
		file.delete();

		file = write("A3001-12345678", "AABBCCDDEEFF", future, null);
		lic.checkLicense(app);
		assertEquals(LicenseErrType.LIC_ERR_MAC_MISMATCH, lic.getLicenseErrType());
		file.delete();

		file = write("A3001-12345678", mac, "2001.01.01", null);
		lic.checkLicense(app);
		assertEquals(LicenseErrType.LIC_ERR_EXPIRED, lic.getLicenseErrType());
		file.delete();

		file = write("A3001-12345678", mac, future, "0".repeat(160));
		lic.checkLicense(app);
		assertEquals(LicenseErrType.LIC_ERR_SIGNATURE_MISTMATCH, lic.getLicenseErrType());
		file.delete();

		// a clock set back before the last launch counts as expired too (the expiry line, read last,
		// overrides the product code's error)
		write("B2002-12345678", mac, future, null);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("lastLaunch", System.currentTimeMillis() + 86400000L).commit();
		lic.checkLicense(app);
		assertEquals(LicenseErrType.LIC_ERR_EXPIRED, lic.getLicenseErrType());
		assertEquals(licenseUtil.LicenseResultCode.FAILED, lic.getLicenseResultCode());
	}

	/**
	 * A licence file as licenseUtil reads it. With signature null it carries the signature of its
	 * sections, so that the rule a field breaks is the one reported; every file here breaks one.
	 */
	private File write(String serial, String hostMac, String expiry, String signature) throws Exception {
		String[] sections = { "[LICENSE]\nSERIALNUMBER=" + serial + "\n", "[HOST]\nHOSTLOCKADDRESS=" + hostMac + "\n",
				"[TERMS]\nEXPIRATIONDATE=" + expiry + "\n" };
		if (signature == null)
			signature = sha1(sections[0] + "\n") + sha1(sections[1] + "\n") + sha1("LICENSE_SIGNATURE_SALT\n")
					+ sha1(sections[2] + "\n");
		File file = new File(Utility.getDevoDirectoryExt(), serial + ".lic");
		try (FileWriter out = new FileWriter(file)) {
			out.write(String.join("", sections) + "[SIGNATURE]\n" + signature + "\n");
		}
		return file;
	}

	private static String sha1(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA1").digest(text.getBytes("UTF-8")))
			hex.append(String.format("%02X", b));
		return hex.toString();
	}
}
