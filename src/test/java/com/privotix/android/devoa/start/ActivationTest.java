/*
 * Checks the activation screen's serial fields and a refused licence download against a local
 * HTTPS licence server that is started before each test and stopped after it. The server gets a
 * TLS context built from a PKCS12 key store and listens on port 443. The test fills the fields,
 * presses Activate and polls the main looper until an alert other than the progress dialog
 * appears. It then checks that alert, the form the server received and that no licence file was
 * stored.
 */
package com.privotix.android.devoa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.license.Authenticate;
import com.privotix.android.devoa.license.licenseUtil;
import com.privotix.android.devoa.license.licenseUtil.LicenseErrType;
import com.privotix.android.devoa.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.server.LicenseServer;

/** Authenticate's fields and its download from the licence stand-in, which refuses every serial. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

	/**
	 * The same characters unlock both the key store and the private key inside it.
	 */
	private static final char[] PASSWORD = "standin".toCharArray();
	/**
	 * A new server is made for each test; lastForm keeps the last form it received.
	 */
	private LicenseServer server;

	@Before
	public void startLicenceServer() throws Exception {
		// the build made the stand-in's key pair; the test JVM trusts its certificate
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("target/standin-tls/server.p12")) {
			keys.load(in, PASSWORD);
		}
		// Only key managers are supplied. Passing null trust managers and a null random source
		// makes SSLContext use the JSSE defaults.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = new LicenseServer(ssl, 443);
	}

	@After
	public void stopLicenceServer() {
		// Stopping after each test frees the port for the next one.
		server.stop();
	}

	@Test
	public void refusedActivationShowsTheErrorAndStays() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Authenticate.class)
				.putExtra("LicenseErrType", LicenseErrType.LIC_ERR_NO_LICENSE);
		Authenticate screen = Robolectric.buildActivity(Authenticate.class, intent).setup().get();
		EditText product = screen.findViewById(R.id.serialnumber1);
		EditText number = screen.findViewById(R.id.serialnumber2);
		EditText key1 = screen.findViewById(R.id.serialkey1);
		Button activate = screen.findViewById(R.id.activate);

		// The product part is fixed and cannot be edited, and Activate stays disabled until the
		// serial is complete.
		assertEquals("A3001", product.getText().toString());
		assertFalse(product.isEnabled());
		assertFalse(activate.isEnabled());

		// The fields clip input: ten digits keep the first 8 (12345678), and ab12c keeps the first
		// 4 (ab12).
		number.setText("1234567890");
		assertEquals("12345678", number.getText().toString());
		key1.setText("ab12c");
		assertEquals("ab12", key1.getText().toString());
		((EditText) screen.findViewById(R.id.serialkey2)).setText("cd34");
		// Two of the three key fields are not enough; filling the third enables Activate.
		assertFalse(activate.isEnabled());
		((EditText) screen.findViewById(R.id.serialkey3)).setText("ef56");
		assertTrue(activate.isEnabled());

		View support = screen.findViewById(R.id.supportlic);
		assertEquals(View.INVISIBLE, support.getVisibility());
		// The support-licence toggle shows and hides its section, whose product field reads S3001.
		screen.findViewById(R.id.has_support_license).performClick();
		assertEquals(View.VISIBLE, support.getVisibility());
		assertEquals("S3001", ((EditText) screen.findViewById(R.id.serialnumber1_support)).getText().toString());
		screen.findViewById(R.id.has_support_license).performClick();
		assertEquals(View.INVISIBLE, support.getVisibility());

		activate.performClick();
		AlertDialog dialog = null;
		// Polls up to 200 times at 50 ms, about 10 s, skipping the progress dialog until the
		// result alert is the latest one.
		for (int i = 0; i < 200 && (dialog == null || dialog instanceof ProgressDialog); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}

		assertEquals("License download status", shadowOf(dialog).getTitle().toString());
		assertEquals("Serial number not found.", shadowOf(dialog).getMessage().toString());
		// The form joins the serial parts with hyphens, A3001-12345678 and ab12-cd34-ef56, then a
		// macAddress field whose value is not checked. lastForm is the failure message.
		assertTrue(server.lastForm, server.lastForm.contains("serialNumber=A3001-12345678&serialKey=ab12-cd34-ef56&macAddress="));
		assertFalse(screen.isFinishing());
		// After the refusal, the screen stays open and the stored licence file reads empty.
		assertEquals("", new licenseUtil().getLicenseFile());
	}

}
