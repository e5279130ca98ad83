/*
 * Robolectric tests for the editors of the single tests in a UX profile. Each test opens the
 * default profile's screen through Ux, clicks one test's block to start its editor and works the
 * editor's views. It then checks alerts, button visibility, whether the editor finishes, and what
 * the profile file holds after a reload. The fill and value helpers write and read views from the
 * same (id, value) pairs, so one array can fill a form and then check the reopened one.
 */
package com.privotix.android.devoa.userexperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.TestProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class EditUxTestActivityTest {

	/** The editor of the config that which picks from the default profile (given a Trace and an FTP test). */
	private static Activity open(Function<TestProfile, UxTestConfig> which) throws Exception {
		UxTestProfileActivity p = Ux.profile(0);
		// The configs are added only when there is no trace config yet, so later opens in the same
		// test add no second pair and get(0) keeps naming the first one.
		if (UxTestProfileActivity.testProfile.mTraceTestConfigs.isEmpty()) {
			p.AddNewTestConfig(2);
			p.AddNewTestConfig(4);
		}
		// which picks from the profile the screen has just opened, and Ux.edit finds the block by
		// identity (==), so the config must come from this same profile object.
		return Ux.edit(p, which.apply(UxTestProfileActivity.testProfile));
	}

	/** Pairs of view id and value: text for a text field, Boolean for a switch, position for a spinner. */
	private static void fill(Activity a, Object... idValue) {
		// The pairs are read two at a time: idValue[i] is a view id and idValue[i + 1] its value.
		// A value of the wrong type for the view fails its cast.
		for (int i = 0; i < idValue.length; i += 2) {
			View v = a.findViewById((Integer) idValue[i]);
			if (v instanceof Spinner)
				((Spinner) v).setSelection((Integer) idValue[i + 1]);
			else if (v instanceof CompoundButton)
				((CompoundButton) v).setChecked((Boolean) idValue[i + 1]);
			else
				((TextView) v).setText((String) idValue[i + 1]);
		}
	}

	/**
	 * Mirrors fill: an Integer position for a spinner, a Boolean for a switch and a String
	 * otherwise. A read-back value therefore equals the one filled in; for example, autoboxed 4
	 * equals the 4 given for spinnerSuccessRate.
	 */
	private static Object value(View v) {
		if (v instanceof Spinner)
			return ((Spinner) v).getSelectedItemPosition();
		if (v instanceof CompoundButton)
			return ((CompoundButton) v).isChecked();
		return ((TextView) v).getText().toString();
	}

	/** Saves the filled form, reloads the profile file and opens the editor again: it shows the values. */
	private static void savedAndReloaded(Activity a, Function<TestProfile, UxTestConfig> which, Object... idValue) throws Exception {
		// Save must pass validation and finish the editor before the reload; a refused value shows
		// an alert and leaves the form open.
		Ux.click(a, R.id.btnSave);
		assertTrue(a.isFinishing());
		// The profiles are re-read from their files, so the reopened editor shows what was
		// written, not the objects edited in memory.
		Ux.reload();
		Activity again = open(which);
		// Each field must come back as it was typed; for example, "5000" in the timeout field
		// reads back as the String "5000".
		for (int i = 0; i < idValue.length; i += 2)
			assertEquals(idValue[i + 1], value(again.findViewById((Integer) idValue[i])));
	}

	/**
	 * The same pairs fill the form and later check the reopened one.
	 */
	private static void savesEveryField(Function<TestProfile, UxTestConfig> which, Object... idValue) throws Exception {
		Activity a = open(which);
		fill(a, idValue);
		savedAndReloaded(a, which, idValue);
	}

	@Test
	public void ping() throws Exception {
		savesEveryField(t -> t.mPingTestConfigs.get(0), R.id.editTextTestName, "Gateway", R.id.editTextHostname, "localhost",
				R.id.editTextTimeout, "5000", R.id.spinnerSuccessRate, 4);
	}

	@Test
	public void trace() throws Exception {
		savesEveryField(t -> t.mTraceTestConfigs.get(0), R.id.editTextTestName, "Route", R.id.editTextHostname, "127.0.0.1",
				R.id.editTextTimeout, "150");
	}

	@Test
	public void http() throws Exception {
		savesEveryField(t -> t.mHttpTestConfigs.get(0), R.id.editTextTestName, "Page", R.id.editTextUrl, "http://localhost/a.pdf",
				R.id.editTextMaxSize, "1000", R.id.editTextMaxTime, "300", R.id.editTextTimeout, "60",
				R.id.editTextAvgThroughput, "2.5", R.id.spinnerSuccessRate, 0);
	}

	@Test
	public void ftp() throws Exception {
		// editTextUseAnonymous takes a Boolean, so fill treats it as a switch, and a username is
		// given along with it.
		savesEveryField(t -> t.mFtpTestConfigs.get(0), R.id.editTextTestName, "Files", R.id.editTextUrl, "ftp://localhost/f.zip",
				R.id.editTextUseAnonymous, false, R.id.editTextUsername, "tester", R.id.editTextMaxSize, "1",
				R.id.editTextMaxTime, "1", R.id.editTextTimeout, "1", R.id.editTextAvgThroughput, "0.01", R.id.spinnerSuccessRate, 3);
	}

	@Test
	public void video() throws Exception {
		savesEveryField(t -> t.mVideoTestConfigs.get(0), R.id.editTextTestName, "Clip", R.id.editTextUrl, "http://localhost/v.mp4",
				R.id.editTextMaxDuration, "300", R.id.editTextFreezeRate, "100", R.id.editTextStartupTime, "60.0",
				R.id.editTextInterruptions, "100");
	}

	@Test
	public void audio() throws Exception {
		savesEveryField(t -> t.mAudioTestConfigs.get(0), R.id.editTextTestName, "Song", R.id.editTextUrl, "http://localhost/a.mp3",
				R.id.editTextMaxDuration, "1", R.id.editTextFreezeRate, "0", R.id.editTextStartupTime, "0.1",
				R.id.editTextInterruptions, "0");
	}

	@Test
	public void youtube() throws Exception {
		savesEveryField(t -> t.mYoutubeTestConfigs.get(0), R.id.editTextTestName, "Stream", R.id.editTextUrl, "http://localhost/y",
				R.id.editTextMaxDuration, "45", R.id.editTextFreezeRate, "5", R.id.editTextStartupTime, "2.5",
				R.id.editTextInterruptions, "7");
	}

	@Test
	public void browse() throws Exception {
		savesEveryField(t -> t.mBrowseTestConfigs.get(0), R.id.editTextTestName, "Portal", R.id.editTextUrl, "http://localhost/",
				R.id.editTextMaxTime, "60", R.id.spinnerSuccessRate, 1);
	}

	@Test
	public void dnsSavesAndDeletes() throws Exception {
		Function<TestProfile, UxTestConfig> dns = t -> t.mDnsTestConfigs.get(0);
		Activity a = open(dns);
		// Turning switchObtainDns on hides the primary address field; it is turned off again below
		// so the addresses can be filled and saved.
		fill(a, R.id.switchObtainDns, true);
		assertEquals(View.GONE, a.findViewById(R.id.editTextPrimaryIp).getVisibility());
		savesEveryField(dns, R.id.editTextTestName, "Resolver", R.id.editTextUrl, "localhost", R.id.switchObtainDns, false,
				R.id.editTextPrimaryIp, "127.0.0.1", R.id.editTextSecondaryIp, "127.0.0.2", R.id.editTextTimeout, "10",
				R.id.spinnerSuccessRate, 4);

		// savesEveryField has already reloaded the profile, so this opens the reloaded DNS config.
		// Delete asks first, and the positive button removes the config and finishes the editor.
		a = open(dns);
		Ux.click(a, R.id.btnDelete);
		Ux.press(Ux.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertTrue(Ux.reload("Default Profile").mDnsTestConfigs.isEmpty());
	}

	@Test
	public void dnsOpensCleanAndTypingOffersSave() throws Exception {
		Activity a = open(t -> t.mDnsTestConfigs.get(0));
		// Idling runs any work posted during setup, so Save is checked as a freshly opened editor
		// leaves it: hidden until a field changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnSave).getVisibility());
		fill(a, R.id.editTextTestName, "Resolver");
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnSave).getVisibility());
	}

	/**
	 * Only SSID and BSSID differ between the scans built here.
	 */
	private static ScanResult scan(String ssid, String bssid) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.frequency = 2412;
		r.capabilities = "[WPA2-PSK-CCMP]";
		return r;
	}

	/** Picks the entry at position from the chooser that button opens; returns the chooser's entries. */
	private static List<Object> choose(Activity a, int button, int spinner, int position) {
		Ux.click(a, button);
		AlertDialog d = Ux.dialog();
		Spinner s = (Spinner) d.findViewById(spinner);
		// The entries are read before the selection, so the returned list is the chooser's full
		// order. The positive button then writes the chosen entry into the form's field.
		List<Object> entries = new java.util.ArrayList<Object>();
		for (int i = 0; i < s.getCount(); i++)
			entries.add(s.getItemAtPosition(i));
		s.setSelection(position);
		Ux.press(d, AlertDialog.BUTTON_POSITIVE);
		return entries;
	}

	@Test
	public void connectionChoosesFromTheScanList() throws Exception {
		Function<TestProfile, UxTestConfig> connection = t -> t.mConnectionConfig;
		Activity a = open(connection);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(
				scan("office", "aa:bb:cc:dd:ee:ff"), scan("Lab", "00:11:22:33:44:55"), scan("", "00:11:22:33:44:66")));
		// The scan-results broadcast and the idle let the editor take up the shadow's results
		// before a chooser opens.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		Ux.idle();

		// The SSID chooser leaves out the empty SSID and lists the rest sorted, so position 1 is
		// "office". The BSSID chooser keeps all three, sorted, so position 2 is
		// "aa:bb:cc:dd:ee:ff".
		assertEquals(List.of("Lab", "office"), choose(a, R.id.btnGetSSID, R.id.spinner_choose_ssid, 1));
		assertEquals(List.of("00:11:22:33:44:55", "00:11:22:33:44:66", "aa:bb:cc:dd:ee:ff"),
				choose(a, R.id.btnGetBSSID, R.id.spinner_choose_bssid, 2));
		// Security position 2 hides the preshared key field; values below switches back to
		// position 1 and fills in a key.
		fill(a, R.id.spinnerSecurityType, 2);
		Ux.idle();
		assertEquals(View.GONE, a.findViewById(R.id.editTextPresharedkey).getVisibility());

		assertEquals("office", value(a.findViewById(R.id.editTextSSID)));
		assertEquals("aa:bb:cc:dd:ee:ff", value(a.findViewById(R.id.editTextBSSID)));
		// The mixed-case BSSID is saved and read back unchanged.
		Object[] values = { R.id.editTextTestName, "Office link", R.id.editTextSSID, "office", R.id.editTextBSSID, "00:11:22:aa:BB:cc",
				R.id.spinnerSecurityType, 1, R.id.editTextPresharedkey, "secret", R.id.switchHotSpot, true, R.id.editTextTimeout, "60" };
		fill(a, values);
		savedAndReloaded(a, connection, values);
	}

	@Test
	public void cancelLeavesAndDeleteRemoves() throws Exception {
		Function<TestProfile, UxTestConfig> trace = t -> t.mTraceTestConfigs.get(0);
		Activity a = open(trace);
		// Cancel stays hidden until a field is edited.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnCancel).getVisibility());
		fill(a, R.id.editTextTestName, "Changed", R.id.editTextTimeout, "5");
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnCancel).getVisibility());
		Ux.click(a, R.id.btnCancel);
		assertTrue(a.isFinishing());
		// After Cancel the config still has its default name, so edits reach the config only
		// through Save.
		assertEquals("Trace (Google) 1", ((UserExperienceEngine.TraceTestConfig) trace.apply(UxTestProfileActivity.testProfile)).mTraceTestName);
		// A timeout refused on Save leaves the connection test as it was for Cancel.
		UserExperienceEngine.ConnectionTestConfig connection = UxTestProfileActivity.testProfile.mConnectionConfig;
		// Name and SSID are taken from the in-memory config before editing, and the assert below
		// reads the same object.
		String name = connection.mConnectionName, ssid = connection.mSSID;
		a = open(t -> t.mConnectionConfig);
		fill(a, R.id.editTextTestName, "Changed", R.id.editTextSSID, "Changed", R.id.editTextTimeout, "0");
		Ux.click(a, R.id.btnSave);
		assertEquals("Invalid Timeout Setting, please use 1-60 seconds", Ux.alert());
		Ux.click(a, R.id.btnCancel);
		assertEquals(name + " " + ssid, connection.mConnectionName + " " + connection.mSSID);

		a = open(trace);
		Ux.click(a, R.id.btnDelete);
		// The negative button keeps the editor open and deletes nothing.
		Ux.press(Ux.dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		Ux.click(a, R.id.btnDelete);
		Ux.press(Ux.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertTrue(UxTestProfileActivity.testProfile.mTraceTestConfigs.isEmpty());
		// The trace config is gone both from the profile in memory and from its file.
		assertTrue(Ux.reload("Default Profile").mTraceTestConfigs.isEmpty());
	}

	private static void nameChecks(Function<TestProfile, UxTestConfig> which, String otherTestsName) throws Exception {
		Activity a = open(which);
		// A name of spaces only counts as blank.
		fill(a, R.id.editTextTestName, "  ");
		Ux.click(a, R.id.btnSave);
		assertEquals("Test name cannot be blank. Please enter a test name.", Ux.alert());
		fill(a, R.id.editTextTestName, otherTestsName);
		Ux.click(a, R.id.btnSave);
		// Each alert is dismissed as it is read, so this is a new alert, and the form stays open
		// after both refusals.
		assertEquals("Test name already exists. Please enter a different test name.", Ux.alert());
		assertFalse(a.isFinishing());
	}

	/**
	 * Rows of field id, a value too low, the lowest, the highest, a value too high and the alert: each
	 * value out of range keeps the form open with the alert, and all fields at their lowest, then at
	 * their highest, save.
	 */
	private static void ranges(Function<TestProfile, UxTestConfig> which, Object... rows) throws Exception {
		Activity a = open(which);
		// Rows are six entries wide. Indices 1 and 4 are the refused values, each expected to
		// raise the alert at index 5. Each field is then set back to its shown value, so the next
		// row's alerts come from that row alone.
		for (int i = 0; i < rows.length; i += 6) {
			Object shown = value(a.findViewById((Integer) rows[i]));
			for (int bad : new int[] { 1, 4 }) {
				fill(a, rows[i], rows[i + bad]);
				Ux.click(a, R.id.btnSave);
				assertEquals(rows[i] + " " + rows[i + bad], rows[i + 5], Ux.alert());
				assertFalse(a.isFinishing());
			}
			fill(a, rows[i], shown);
		}
		// Every field is set to its lowest value (index 2) and saved, then the editor is reopened
		// and every field is set to its highest value (index 3). For ping this means "9" and
		// "5001" are refused, and "10" and then "5000" save.
		for (int edge : new int[] { 2, 3 }) {
			for (int i = 0; i < rows.length; i += 6)
				fill(a, rows[i], rows[i + edge]);
			Ux.click(a, R.id.btnSave);
			// The earlier alerts are dismissed, so alert() gives null unless this save raised a
			// new one.
			assertEquals(null, Ux.alert());
			assertTrue(a.isFinishing());
			a = open(which);
		}
	}

	@Test
	public void nameAndRangeChecks() throws Exception {
		nameChecks(t -> t.mPingTestConfigs.get(0), "dns (GOOGLE)");
		nameChecks(t -> t.mDnsTestConfigs.get(0), "CONNECTION");
		nameChecks(t -> t.mConnectionConfig, "Web browsing");

		ranges(t -> t.mPingTestConfigs.get(0), R.id.editTextTimeout, "9", "10", "5000", "5001", "Timeout must be between 10 and 5000 ms");
		ranges(t -> t.mDnsTestConfigs.get(0), R.id.editTextTimeout, "9", "10", "5000", "5001", "Timeout must be between 10 and 5000 ms");
		ranges(t -> t.mTraceTestConfigs.get(0), R.id.editTextTimeout, "0", "1", "150", "151", "Timeout must be between 1 and 150 seconds");
		ranges(t -> t.mBrowseTestConfigs.get(0), R.id.editTextMaxTime, "0", "1", "60", "61", "Max time must be between 1 and 60 seconds");
		// An empty BSSID is the row's accepted low end; a dash-separated address and a five-part
		// address are both refused.
		ranges(t -> t.mConnectionConfig, R.id.editTextTimeout, "0", "1", "60", "61", "Invalid Timeout Setting, please use 1-60 seconds",
				R.id.editTextBSSID, "00-11-22-33-44-55", "", "00:11:22:aa:BB:cc", "00:11:22:33:44",
				"Invalid MAC Address, please use format 00:11:22:33:44:55");
		// Rows shared by HTTP and FTP. The throughput row accepts decimals: 0.009 is refused and
		// 0.01 accepted.
		Object[] download = { R.id.editTextMaxSize, "0", "1", "1000", "1001", "Max size must be between 1 and 1000 MB",
				R.id.editTextMaxTime, "0", "1", "300", "301", "Max time must be between 1 and 300 seconds",
				R.id.editTextTimeout, "0", "1", "60", "61", "Timeout must be between 1 and 60 seconds",
				R.id.editTextAvgThroughput, "0.009", "0.01", "1000", "1000.1", "Throughput threshold must be between 0.01 and 1000 Mbps" };
		ranges(t -> t.mHttpTestConfigs.get(0), download);
		ranges(t -> t.mFtpTestConfigs.get(0), download);
		// Rows shared by the video, audio and YouTube configs.
		Object[] playback = { R.id.editTextMaxDuration, "0", "1", "300", "301", "Max duration must be between 1 and 300 seconds",
				R.id.editTextFreezeRate, "-1", "0", "100", "101", "Freeze rate must be between 0 and 100 %",
				R.id.editTextStartupTime, "0.09", "0.1", "60", "60.1", "Startup time must be between 0.1 and 60 seconds",
				R.id.editTextInterruptions, "-1", "0", "100", "101", "Interruptions must be between 0 and 100" };
		ranges(t -> t.mVideoTestConfigs.get(0), playback);
		ranges(t -> t.mAudioTestConfigs.get(0), playback);
		ranges(t -> t.mYoutubeTestConfigs.get(0), playback);
	}
}
