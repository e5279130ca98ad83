/*
 * Drives the discovery rules with fake scans built by DiscoveryTest's scan and ap helpers, then
 * reads the application-wide Wi-Fi data set and manager to check what each scan turned into. Reads
 * go through data(), which waits out the data set's rebuild throttle so the lists reflect the scan
 * just sent. The tests cover per-AP fields, grouping into networks and channels, and ageing out of
 * stale scan entries, which happens only when a later scan arrives.
 */
package com.privotix.android.devoa.discovery;

import static com.privotix.android.devoa.discovery.DiscoveryTest.ap;
import static com.privotix.android.devoa.discovery.DiscoveryTest.scan;
import static org.junit.Assert.assertEquals;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.datastructure.AmScanResult;
import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.engine.AmWifiManager;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.engine.DevoWiFiDataSet.WiFiChannel;
import com.privotix.android.devoa.engine.DevoWiFiDataSet.WiFiSSID;
import com.privotix.android.devoa.util.WiFiUtility.WiFi_Band;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** How scans become the networks, channels and APs that Discovery lists. */
@RunWith(RobolectricTestRunner.class)
public class WiFiScanRulesTest {

	/**
	 * Every read in these tests goes through here, so even the second read in a test sleeps again;
	 * that only costs time.
	 */
	private static DevoWiFiDataSet data() throws InterruptedException {
		Thread.sleep(120); // the data set rebuilds at most every 100 ms
		return DevoAndroidApplication.GetWifiObj();
	}

	@Test
	public void bandChannelAndSecurityComeFromFrequencyAndCapabilities() throws Exception {
		// Channels follow the 802.11 plan (2412→1, 2472→13, 2484→14, 5180→36, 5825→165, 2437→6,
		// 5745→149). For security, WPA2 beats WPA when both tags appear (b), EAP makes it
		// enterprise, and no WPA or WEP tag means OPEN.
		scan(ap("a", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
				ap("b", "00:00:00:00:00:02", "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", -50, 2472),
				ap("c", "00:00:00:00:00:03", "[WPA2-EAP-CCMP][ESS]", -50, 2484),
				ap("d", "00:00:00:00:00:04", "[WPA-PSK-TKIP][ESS]", -50, 5180),
				ap("e", "00:00:00:00:00:05", "[WPA-EAP-TKIP][ESS]", -50, 5825),
				ap("f", "00:00:00:00:00:06", "[WEP][ESS]", -50, 2437),
				ap("g", "00:00:00:00:00:07", "[ESS]", -50, 5745));
		List<String> aps = new ArrayList<String>();
		// An empty filter, 0 and null list every AP, and the expected list shows scan order is
		// kept.
		for (WiFiAP ap : data().GetAPListByFilter("", 0, null))
			aps.add(ap.SSID + " " + ap.channel + " " + ap.band + " " + ap.security);
		assertEquals(List.of("a 1 Frq_2_4GHz WPA2_PSK", "b 13 Frq_2_4GHz WPA2_PSK", "c 14 Frq_2_4GHz WPA2_ENT",
				"d 36 Frq_5GHz WPA_PSK", "e 165 Frq_5GHz WPA_ENT", "f 6 Frq_2_4GHz WEP", "g 149 Frq_5GHz OPEN"), aps);
	}

	@Test
	public void apsGroupBySsidAndByChannelWithinItsBand() throws Exception {
		// Home has three BSSIDs over both bands with mixed WPA2 and WPA, so it should come out as
		// Frq_2_4_5GHz and Multiple with its strongest -45. The empty and the blank SSID both fall
		// under "Unknown".
		scan(ap("Office", "00:00:00:00:00:01", "[WPA2-EAP-CCMP][ESS]", -70, 2412),
				ap("Home", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -45, 2412),
				ap("Home", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -60, 5180),
				ap("Home", "00:00:00:00:00:04", "[WPA-PSK-TKIP][ESS]", -75, 2462),
				ap("", "00:00:00:00:00:05", "[ESS]", -80, 2462),
				ap(" ", "00:00:00:00:00:06", "[ESS]", -85, 5180));
		List<String> networks = new ArrayList<String>();
		for (WiFiSSID n : data().GetSSIDList())
			networks.add(n.SSID + " " + n.numAP + " " + n.maxSignal + " " + n.band + " " + n.security);
		assertEquals(List.of("Home 3 -45 Frq_2_4_5GHz Multiple", "Office 1 -70 Frq_2_4GHz WPA2_ENT",
				"Unknown 2 -80 Frq_2_4_5GHz OPEN"), networks);

		List<String> channels = new ArrayList<String>();
		// Channels group across SSIDs: channel 1 holds Office and Home (max -45), channel 11 holds
		// Home at -75 and the hidden AP at -80 (max -75), and channel 36 holds -60 and -85.
		for (WiFiChannel c : data().GetChannelList())
			channels.add(c.CH + " " + c.band + " " + c.numAP + " " + c.maxSignal);
		assertEquals(List.of("1 Frq_2_4GHz 2 -45", "11 Frq_2_4GHz 2 -75", "36 Frq_5GHz 2 -60"), channels);
	}

	@Test
	public void apsUnseenForFiveMinutesAgeOutOnTheNextScan() throws Exception {
		AmWifiManager wifi = DevoAndroidApplication.GetWiFiManager();
		// The same BSSID on 2412 and 5180 MHz is kept twice, since entries are keyed by BSSID and
		// band, as GetScanResult's arguments show.
		scan(ap("Home", "00:00:00:00:00:01", "[ESS]", -45, 2412), ap("Home", "00:00:00:00:00:01", "[ESS]", -60, 5180),
				ap("Old", "00:00:00:00:00:02", "[ESS]", -70, 2437), ap("Recent", "00:00:00:00:00:03", "[ESS]", -70, 2437));
		// One BSSID on two bands is two entries.
		assertEquals(4, wifi.getScanResults().size());

		long now = System.currentTimeMillis();
		// 301 s is just past the five-minute limit and 290 s just under it, so only Old should be
		// dropped.
		wifi.GetScanResult("00:00:00:00:00:02", WiFi_Band.Frq_2_4GHz).lastSeenTime = now - 301000;
		wifi.GetScanResult("00:00:00:00:00:03", WiFi_Band.Frq_2_4GHz).lastSeenTime = now - 290000;
		// This scan carries only Home on 2.4 GHz. Home on 5 GHz keeps its old -60 and Recent
		// survives because it is younger than five minutes.
		scan(ap("Home", "00:00:00:00:00:01", "[ESS]", -50, 2412));

		List<String> left = new ArrayList<String>();
		for (AmScanResult r : wifi.getScanResults())
			left.add(r.mScanResult.SSID + " " + r.band + " " + r.mScanResult.level);
		assertEquals(List.of("Home Frq_2_4GHz -50", "Home Frq_5GHz -60", "Recent Frq_2_4GHz -70"), left);
	}
}
