/*
 * Exercises the AP picker and the finder screens under Robolectric with native graphics. scan
 * pushes fake results into the WifiManager shadow and delivers the results broadcast, and tick
 * advances the main looper by one refresh period so the screens' timers pull the new data. Screens
 * are read through view texts, the list adapter, the chart series, the SoundPool shadow and a
 * bitmap render of the gauge, which needleAt uses to find the needle's direction. One test follows
 * a save from the stopped finder through TaskDetailActivity and back, passing the result along by
 * hand.
 */
package com.privotix.android.devoa.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.privotix.android.controls.GaugeView;
import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.Screens;
import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.engine.ProjectsManager;
import com.privotix.android.devoa.taskresult.TaskDetailActivity;
import com.privotix.android.devoa.util.WiFiUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindDeviceTest {
	/**
	 * The AP most tests track; on the picker it is the 5 GHz "Lab" entry.
	 */
	private static final String MAC = "00:11:22:33:44:01";
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * This runs before every test, so a test that switches sound off cannot silence the beeps of
	 * the next one.
	 */
	@Before
	public void soundOn() {
		// bSound is static and outlives a launch, as the finder means it to
		ReflectionHelpers.setStaticField(FindDeviceActivity.class, "bSound", true);
	}

	/** One scan broadcast, as the Wi-Fi service sends it, with APs on channel 6 (or 36). */
	private void scan(ScanResult... results) throws Exception {
		// DevoWiFiDataSet rebuilds its lists at most every 100 ms
		Thread.sleep(110);
		shadowOf(context.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(results));
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Idling delivers the broadcast now, so the app has taken in these results before the
		// caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ScanResult ap(String ssid, String bssid, int level, boolean band5) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.level = level;
		r.frequency = band5 ? 5180 : 2437;
		// Every fake AP has the same capabilities, so only SSID, BSSID, signal and band differ
		// between them.
		r.capabilities = "[WPA2-PSK-CCMP][ESS]";
		return r;
	}

	/** The screens' refresh timers tick every 2 s. */
	private static void tick() {
		// Each call runs the tasks due within 2 s, which gives one refresh per screen timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private FindDeviceActivity finder(String mac) {
		// The picker sets this same extra when a row is clicked, as the first test checks.
		Intent intent = new Intent(context, FindDeviceActivity.class).putExtra("TASK_FINDER_DEVICE_MAC", mac);
		return Robolectric.buildActivity(FindDeviceActivity.class, intent).setup().get();
	}

	/**
	 * Reads BSSIDs straight from the adapter in its order, so no row views need to be laid out.
	 */
	private static List<String> listed(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((WiFiAP) list.getAdapter().getItem(i)).BSSID);
		return out;
	}

	/** Direction of the gauge's needle: the angle (canvas degrees) of its red pixel at 0.15 of the dial. */
	private static boolean needleAt(GaugeView gauge, double degrees) {
		// The gauge is drawn into a bitmap and sampled at 0.15 of its smaller side from the
		// centre. Canvas y points down, so angles run clockwise: 180 samples the point left of
		// centre and 270 the point above it.
		Bitmap bitmap = Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888);
		gauge.draw(new Canvas(bitmap));
		float size = Math.min(gauge.getWidth(), gauge.getHeight());
		double a = Math.toRadians(degrees);
		int x = Math.round(gauge.getWidth() / 2f + (float) (0.15 * size * Math.cos(a)));
		int y = Math.round(gauge.getHeight() / 2f + (float) (0.15 * size * Math.sin(a)));
		int p = bitmap.getPixel(x, y);
		// In an ARGB_8888 int, bits 16–23 hold red and bits 8–15 hold green, so this accepts
		// strongly red pixels only.
		return ((p >> 16) & 0xFF) > 150 && ((p >> 8) & 0xFF) < 90;
	}

	@Test
	public void selectListsApsInScanOrderWaitsFiltersAndOpensTheFinder() throws Exception {
		FindSelectDeviceActivity select = Robolectric.buildActivity(FindSelectDeviceActivity.class).setup().get();
		Dialog waiting = ShadowDialog.getLatestDialog();
		// The picker opens with a progress dialog that waits for the first results.
		assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());

		scan(ap("Office", "00:11:22:33:44:02", -60, false), ap("Lab", MAC, -70, true));
		// The tick fills the list and dismisses the wait dialog.
		tick();
		ListView list = (ListView) select.findViewById(R.id.listView_finder_deviceList);
		assertFalse(waiting.isShowing());
		assertEquals(Arrays.asList("00:11:22:33:44:02", MAC), listed(list));
		// Lays out row views so child 0 exists. Its texts show SSID, signal in dBm, channel and
		// band.
		shadowOf(list).populateItems();
		List<String> row = Screens.texts(list.getChildAt(0));
		assertTrue(row.toString(), row.containsAll(Arrays.asList("Office", "-60 dBm", "Channel: 6", "2.4GHz")));

		// Office is updated in place at index 0 with -55 and Guest is added, so the list keeps
		// scan order across refreshes.
		scan(ap("Office", "00:11:22:33:44:02", -55, false), ap("Lab", MAC, -70, true), ap("Guest", "00:11:22:33:44:03", -80, false));
		tick();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(-55, ((WiFiAP) list.getAdapter().getItem(0)).signal);

		RoboMenu menu = new RoboMenu(select);
		select.onCreateOptionsMenu(menu);
		SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
		// "la" matches only "Lab" and "guest" matches "Guest", so the filter ignores case. An
		// empty query restores all three rows.
		search.setQuery("la", false);
		assertEquals(Arrays.asList(MAC), listed(list));
		search.setQuery("", false);
		assertEquals(3, list.getAdapter().getCount());
		search.setQuery("guest", false);

		// With the "guest" filter applied, row 0 is Guest, so the click must start the finder with
		// Guest's BSSID.
		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(select).getNextStartedActivity();
		assertEquals(FindDeviceActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("00:11:22:33:44:03", started.getStringExtra("TASK_FINDER_DEVICE_MAC"));
	}

	@Test
	public void finderFindsAnApWhoseBssidIsTypedInCapitals() throws Exception {
		// Scanned in lower case and requested in capitals, so the finder's BSSID match must ignore
		// case. Scanning before launch lets the first tick find the AP.
		scan(ap("Office", "a0:b1:c2:00:00:02", -61, false));
		FindDeviceActivity find = finder("A0:B1:C2:00:00:02");
		tick();
		assertEquals("Office (CH:6)", text(find, R.id.textView_apInfo_more));
		assertEquals("-61 dBm", text(find, R.id.currentSignal));
	}

	@Test
	public void finderFollowsTheSignalWithGaugeChartAndBeep() throws Exception {
		scan(ap("Lab", MAC, -70, true));
		FindDeviceActivity find = finder(MAC);
		tick();
		assertEquals(MAC + " (5GHz)", text(find, R.id.textView_apInfo));
		assertEquals("Lab (CH:36)", text(find, R.id.textView_apInfo_more));
		assertEquals("-70 dBm", text(find, R.id.currentSignal));

		scan(ap("Lab", MAC, -50, true));
		tick();
		scan(ap("Lab", MAC, -80, true));
		tick();
		assertEquals("-80 dBm", text(find, R.id.currentSignal));
		// The current reading follows the latest scan, while the maximum keeps -50 from the
		// earlier one.
		assertEquals("-50 dBm", text(find, R.id.maxSignal));
		// the needle: -100..0 dBm over 300 degrees from 120 (lower left), so -80 dBm points at 180
		assertTrue(needleAt((GaugeView) find.findViewById(R.id.gauge_view1), 180));
		// The series holds the newest reading first: index 0 is the latest -80 and index 1 the -50
		// before it. count is kept so later steps can check growth.
		XYSeries readings = ((XYPlot) find.findViewById(R.id.dynamicXYPlot)).getSeriesSet().iterator().next();
		int count = readings.size();
		assertEquals(-80, readings.getY(0).intValue());
		assertEquals(-50, readings.getY(1).intValue());

		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(find, "sp"));
		List<ShadowSoundPool.Playback> beeps = pool.getResourcePlaybacks(R.raw.find);
		// Each tick with sound on plays one beep, so the last beep belongs to the -80 reading and
		// the one before it to -50. Volume and rate differ between them.
		ShadowSoundPool.Playback last = beeps.get(beeps.size() - 1);
		assertEquals(0.2f, last.leftVolume, 0.001f);
		assertEquals(0.4f, last.rate, 0.001f);
		assertEquals(0.5f, beeps.get(beeps.size() - 2).rightVolume, 0.001f);

		int played = beeps.size();
		// Turning sound off stops the beeps, but the chart still gains one point on the next tick.
		find.findViewById(R.id.sound).performClick(); // sound off
		tick();
		assertEquals(played, pool.getResourcePlaybacks(R.raw.find).size());
		assertEquals(count + 1, readings.size());

		// While stopped, a stronger scan changes neither the shown signal nor the chart.
		find.findViewById(R.id.finder_stop).performClick(); // stop
		scan(ap("Lab", MAC, -40, true));
		tick();
		assertEquals("-80 dBm", text(find, R.id.currentSignal));
		assertEquals(count + 1, readings.size());
		// The same button resumes. After one tick the -40 reading shows and exactly one beep is
		// added.
		find.findViewById(R.id.finder_stop).performClick(); // play
		find.findViewById(R.id.sound).performClick(); // sound on
		tick();
		assertEquals("-40 dBm", text(find, R.id.currentSignal));
		assertEquals(played + 1, pool.getResourcePlaybacks(R.raw.find).size());
	}

	@Test
	public void stoppedFinderSavesItsResultThroughTaskDetailAndBackAsksFirst() throws Exception {
		ProjectsManager projects = DevoAndroidApplication.GetProjectManager();
		// Opens the default project so the saved result has a project to go to.
		projects.openProject(projects.getProjectbyName(ProjectsManager.DEFAULT_PROJECT_NAME));
		// The first reading is -45 and the next is -65. The saved Signal below is -45, the
		// strongest reading, not the latest.
		scan(ap("Lab", MAC, -45, false));
		FindDeviceActivity find = finder(MAC);
		scan(ap("Lab", MAC, -65, false));
		tick();

		find.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to save the result?", shadowOf(ask).getMessage().toString());
		// Agreeing to save while the finder still runs only shows a toast and starts nothing.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please stop finding first", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(find).getNextStartedActivity());

		find.findViewById(R.id.finder_stop).performClick();
		find.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After a stop, agreeing starts TaskDetailActivity for a result. Robolectric does not
		// launch it, so the test builds it from that intent.
		Intent toDetail = shadowOf(find).getNextStartedActivityForResult().intent;
		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, toDetail).setup().get();
		((TextView) detail.findViewById(R.id.editText_task_name)).setText("Lobby");
		detail.findViewById(R.id.checkBox_taskfinderfound).performClick();
		detail.findViewById(R.id.button_savetask).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Hands the detail screen's result back to the finder, which then reports the save.
		shadowOf(find).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());

		assertEquals("Task Save Succeed", ShadowToast.getTextOfLatestToast());
		// The result's data path is a folder that holds "<task name>.afr". Whitespace is stripped
		// so the field checks ignore JSON formatting.
		File afr = new File(shadowOf(detail).getResultIntent().getData().getPath(), "Lobby.afr");
		String json = new String(Files.readAllBytes(afr.toPath()), "UTF-8").replaceAll("\\s", "");
		// Channel 6 comes from the 2437 MHz frequency that ap uses for 2.4 GHz.
		for (String field : new String[] { "\"MacAddressString\":\"" + MAC + "\"", "\"IsFound\":true",
				"\"SSID\":\"Lab\"", "\"Channel\":6", "\"Signal\":-45" })
			assertTrue(json, json.contains(field));

		// Once the result is saved, back finishes the screen without opening another dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		find.onBackPressed();
		assertTrue(find.isFinishing());
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void gaugeMapsDbmOntoItsScaleAndALostApFallsToTheFloor() throws Exception {
		scan(ap("Lab", MAC, -50, false));
		FindDeviceActivity find = finder(MAC);
		tick();
		GaugeView gauge = (GaugeView) find.findViewById(R.id.gauge_view1);
		// The scale spans -100 to 0 dBm over 300 degrees from 120, so -50 lands at 120 + 150 =
		// 270.
		assertTrue(needleAt(gauge, 270)); // -50 dBm: straight up

		// not seen for 5 s: the reading drops to -100 dBm, the scale's start
		scan();
		// The empty scan leaves the AP's old entry in place. Moving its lastSeenTime 5 s back
		// makes the finder treat it as lost. Frq_2_4GHz matches ap(..., false).
		DevoAndroidApplication.GetWiFiManager().GetScanResult(MAC, WiFiUtility.WiFi_Band.Frq_2_4GHz).lastSeenTime -= 5000;
		tick();
		assertEquals("-100 dBm", text(find, R.id.currentSignal));
		assertEquals("-50 dBm", text(find, R.id.maxSignal));
		// -100 dBm is the scale's start at 120 degrees. The maximum and the last known SSID and
		// channel stay on screen.
		assertTrue(needleAt(gauge, 120));
		assertEquals("Lab (CH:6)", text(find, R.id.textView_apInfo_more));

		// values beyond the scale stop at its ends
		gauge.setValues(10, 10);
		// 10 dBm is clamped to the top of the scale, 120 + 300 = 420, which is 60 degrees.
		assertTrue(needleAt(gauge, 60));
		gauge.setValues(-120, -50);
		// -120 dBm is clamped to the bottom of the scale at 120 degrees.
		assertTrue(needleAt(gauge, 120));

		// For a MAC that was never scanned, the finder shows its placeholder and the floor
		// reading.
		FindDeviceActivity other = finder("00:11:22:33:44:99");
		tick();
		assertEquals("Looking for AP...", text(other, R.id.textView_apInfo_more));
		assertEquals("-100 dBm", text(other, R.id.currentSignal));
	}
}
