/*
 * Drives the survey screen's throughput mode under Robolectric against a real HTTP server on the
 * loopback interface. The server is started before each test and stopped after it. The first test
 * walks the start button through three outcomes: missing configuration sends the user to settings,
 * a connection to a different SSID is refused, and the configured SSID measures the download until
 * a tap stores one survey row and colours the map. The other tests check that a redirect to
 * another host flags a web login, and pin the edges of the throughput colour scale.
 */
package com.privotix.android.devoa.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.HttpThroughputObject;
import com.privotix.android.devoa.util.Utility;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThroughputTest {

	/**
	 * BSSID shared by the scanned access point and the faked Wi-Fi connection, so the stored
	 * survey row can be matched against it.
	 */
	static final String AP = "aa:bb:cc:00:00:09";
	HttpServer server;

	/** A download that trickles 1 KB every 20 ms for 6 s, long enough for the 3 s measuring window. */
	@Before
	public void slowServer() throws Exception {
		// Port 0 lets the OS pick a free port, which tests read back through
		// getAddress().getPort() to build their URLs; a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/plan.pdf", exchange -> {
			// A length of 0 selects chunked transfer, so the body can keep streaming through the
			// whole loop without a declared size.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 300; i++) {
					// Flushing after each 1 KB chunk keeps bytes arriving at a steady pace rather
					// than sitting in a buffer until the loop ends.
					out.write(new byte[1024]);
					out.flush();
					Thread.sleep(20);
				}
			} catch (Exception e) {
				// the survey stopped reading
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 closes exchanges that are still trickling at once; the handler's catch
		// absorbs the write failure this causes.
		server.stop(0);
	}

	/**
	 * Replaces the shadow WifiManager's connection info with a completed link to the given SSID on
	 * BSSID AP at -55 dBm. The survey compares this SSID with its configured throughput SSID.
	 */
	private void connectTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(AP);
		shadowOf(info).setRssi(-55);
		shadowOf(info).setLinkSpeed(54);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void throughputSurveyMeasuresTheDownloadAtEachTap() throws Exception {
		SurveyScreens.plan("Lobby", 600, 400, 200);
		SurveyScreens.scan(SurveyScreens.ap("LabNet", AP, -55, 5180));
		// Connecting to Guest while the scan only shows LabNet sets up the mismatch checked after
		// configuration.
		connectTo("Guest");
		ActivityController<SurveyActivity> controller = SurveyScreens.survey("Lobby");
		SurveyActivity screen = controller.get();
		HeatMap map = (HeatMap) screen.findViewById(R.id.surveyfloorplanview);
		TextView status = (TextView) screen.findViewById(R.id.throughput_status);
		// Switching the survey type hides the filter button and shows the throughput status;
		// idling runs posted main-thread work before the visibility checks.
		screen.findViewById(R.id.button_surveytype).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.button_surveyfilter).getVisibility());
		assertEquals(View.VISIBLE, status.getVisibility());

		// With no URL or SSID configured, start shows an alert; its positive button opens the
		// settings screen for a result.
		screen.findViewById(R.id.button_surveystart).performClick();
		AlertDialog noSsid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Throughput URL or SSID can NOT be empty, please configure it now.", shadowOf(noSsid).getMessage().toString());
		noSsid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		SurveySettingObj configured = screen.getSurveySetting();
		// Points the URL at this test's server and port, then returns the edited settings as an OK
		// result from the settings screen.
		configured.mUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/plan.pdf";
		configured.throughputSSID = "LabNet";
		SurveyScreens.answer(controller, settings, Activity.RESULT_OK, new Intent().putExtra("SURVEY_SETTINGS_OBJ", (Parcelable) configured));

		// Still connected to Guest while LabNet is configured, so start is refused with this
		// status text and the settings button shown.
		screen.findViewById(R.id.button_surveystart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LabNet not found in WiFi Profiles", status.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button_surveysettings).getVisibility());

		connectTo("LabNet");
		screen.findViewById(R.id.button_surveystart).performClick();
		// Measuring runs off the main thread against the real server, so this polls up to 100
		// times at 100 ms (about 10 s), idling the main looper each time, until a reading appears.
		for (int i = 0; i < 100 && !status.getText().toString().startsWith("Current throughput:"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Requires whole digits, a dot and exactly two decimals, such as "Current throughput:
		// 12.34 Mbps".
		assertTrue(status.getText().toString(), status.getText().toString().matches("Current throughput: \\d+\\.\\d\\d Mbps"));
		SurveyScreens.tapPlan(map, 100, 100);
		screen.findViewById(R.id.button_surveystart).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Exactly one row is stored, its columns joined by spaces. Channel 36 follows from 5180
		// MHz as (5180 - 5000) / 5. The rssi column holds milliwatts from dbmToMw(-55), not dBm.
		List<String> rows = SurveyScreens.rows("SELECT macAddress, ssid, channel, rssi, throughput FROM survey");
		assertEquals(1, rows.size());
		String[] row = rows.get(0).split(" ");
		assertEquals(AP + " LabNet 36", row[0] + " " + row[1] + " " + row[2]);
		assertEquals(HeatMap.dbmToMw(-55), Float.parseFloat(row[3]), 1e-9);
		float bitsPerSecond = Float.parseFloat(row[4]);
		assertTrue(row[4], bitsPerSecond > 0);
		// The map pixel at (99, 99), beside the tap, takes the legend colour of the stored
		// bits-per-second value.
		assertEquals(ColorLegend.getColor(bitsPerSecond, true), SurveyScreens.heat(map, 99, 99));
	}

	@Test
	public void aRedirectToAnotherHostAsksForAWebLogin() throws Exception {
		int port = server.getAddress().getPort();
		server.createContext("/portal", exchange -> {
			// The redirect names localhost while the request used the IP literal, so the host
			// differs even though both reach this server; -1 sends no body.
			exchange.getResponseHeaders().add("Location", "http://localhost:" + port + "/login");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.createContext("/login", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		// The check runs right after construction; the download's thread is stopped before the
		// test ends.
		HttpThroughputObject download = new HttpThroughputObject("http://127.0.0.1:" + port + "/portal", RuntimeEnvironment.getApplication());
		assertTrue(download.isWebLoginRequired());
		download.StopThroughputThread();
	}

	@Test
	public void throughputColoursUpTo400Mbps() throws Exception {
		SurveyScreens.plan("Lobby", 600, 400, 200);
		SurveyActivity screen = SurveyScreens.survey("Lobby").get();
		screen.findViewById(R.id.button_surveytype).performClick();
		// getColor takes bits per second, so 1e6 is one megabit. A reading of 0 maps to 0, 350 and
		// 400 Mbps share the top colour, and 401 Mbps falls off the scale to gray.
		float mbps = 1e6f;
		assertEquals("no reading", 0, ColorLegend.getColor(0, true));
		assertEquals(Color.rgb(254, 2, 0), ColorLegend.getColor(0.5f * mbps, true));
		assertEquals(Color.rgb(255, 255, 9), ColorLegend.getColor(12 * mbps, true));
		assertEquals(Color.rgb(0, 254, 158), ColorLegend.getColor(350 * mbps, true));
		assertEquals(Color.rgb(0, 254, 158), ColorLegend.getColor(400 * mbps, true));
		assertEquals(ColorLegend.GRAY_COLOR, ColorLegend.getColor(401 * mbps, true));
	}
}
