/*
 * Tests the survey screen on a 600 x 400 px plan, 200 ft wide. Starting needs Wi-Fi enabled. Each
 * tap while surveying stores one row per AP that passes the signal minimum, and undo removes the
 * last tap. Other tests cover the heatmap, its AP, SSID and channel filters, greying signals from
 * the legend, the orientation lock, the tap info dialog after stopping, and auto samples placed
 * between taps. Scans are set before the screen opens, taps are given in image coordinates and
 * mapped through the view's matrix, and results are read from the survey table of Prj0.db or from
 * a rendered heatmap bitmap.
 */
package com.privotix.android.devoa.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.Screens;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyTest {

	/**
	 * BSSIDs of the three access points.
	 */
	static final String A = "aa:bb:cc:00:00:01", B = "aa:bb:cc:00:00:02", C = "aa:bb:cc:00:00:03";
	SurveyActivity screen;
	HeatMap map;

	@Before
	public void plan() throws Exception {
		// 600 x 400 px, 200 ft wide: a 20 ft propagation reaches 60 px.
		SurveyScreens.plan("Lobby", 600, 400, 200);
	}

	private void open() {
		// Both fields are set here. Scans and settings files must be in place before this call.
		screen = SurveyScreens.survey("Lobby").get();
		map = (HeatMap) screen.findViewById(R.id.surveyfloorplanview);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> texts(AlertDialog dialog) {
		return Screens.texts(dialog.getWindow().getDecorView());
	}

	@Test
	public void signalSurveyStoresTapsUndoesAndStops() throws Exception {
		// 2412, 5180 and 2437 MHz are channels 1, 36 and 6.
		SurveyScreens.scan(SurveyScreens.ap("Office", A, -50, 2412), SurveyScreens.ap("Office", B, -70, 5180),
				SurveyScreens.ap("Guest", C, -90, 2437));
		open();
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, start shows a dialog and the survey does not begin, so the settings
		// button stays visible.
		wifi.setWifiEnabled(false);
		click(R.id.button_surveystart);
		assertEquals(screen.getString(R.string.please_enable_wi_fi_service_before_starting_survey_),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button_surveysettings).getVisibility());

		wifi.setWifiEnabled(true);
		click(R.id.button_surveystart);
		// A running survey hides the settings button.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.button_surveysettings).getVisibility());
		click(R.id.button_surveydetail);
		ListView aps = (ListView) screen.findViewById(R.id.listView_survey);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_surveyDetail).getVisibility());
		// The detail list shows all three APs, the -90 dBm one included, even though the survey
		// does not store it.
		assertEquals(3, aps.getAdapter().getCount());
		assertTrue(Screens.texts(aps.getAdapter().getView(2, null, aps)).containsAll(Arrays.asList("Guest", C, "-90 dBm")));

		SurveyScreens.tapPlan(map, 100, 100);
		SurveyScreens.tapPlan(map, 300, 200);
		SurveyScreens.tapPlan(map, 500, 300);
		// rssi is kept in mW: -50 dBm is 1e-05, -70 dBm 1e-07; the -90 dBm AP is below the -80 dBm minimum.
		assertEquals(Arrays.asList("100 100 " + A + " 1e-05", "100 100 " + B + " 1e-07", "300 200 " + A + " 1e-05",
				"300 200 " + B + " 1e-07", "500 300 " + A + " 1e-05", "500 300 " + B + " 1e-07"),
				SurveyScreens.rows("SELECT CAST(round(xf) AS INTEGER), CAST(round(yf) AS INTEGER), macAddress, rssi FROM survey ORDER BY id"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button_surveyundo).getVisibility());
		// Undo removes the last tap, at (500, 300), with both of its rows.
		click(R.id.button_surveyundo);
		assertEquals(Arrays.asList("100 100", "300 200"),
				SurveyScreens.rows("SELECT DISTINCT CAST(round(xf) AS INTEGER), CAST(round(yf) AS INTEGER) FROM survey"));

		click(R.id.button_surveystart);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button_surveysettings).getVisibility());
		// Points inside grid cells (2.96 px wide): paint is anti-aliased at the cells' seams.
		assertEquals(ColorLegend.getColor(-50, false), SurveyScreens.heat(map, 99, 99));
		assertEquals(ColorLegend.getColor(-50, false), SurveyScreens.heat(map, 300, 200));
		// (300, 100) lies 100 px from the nearest tap, beyond the 60 px reach, so it stays
		// transparent.
		assertEquals("beyond the propagation", 0, SurveyScreens.heat(map, 300, 100));
		assertEquals("undone", 0, SurveyScreens.heat(map, 500, 300));
	}

	@Test
	public void surveyKeepsTheOrientationItOpensIn() {
		// A tablet whose natural orientation is landscape, turned a quarter left: it shows upside-down portrait.
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setWidth(800);
		display.setHeight(1280);
		display.setRotation(Surface.ROTATION_90);
		open();
		// The screen is locked to the orientation it opened in.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, screen.getRequestedOrientation());
	}

	@Test
	public void tapAfterStoppingShowsTheApsNearby() throws Exception {
		// -42 dBm is stored in mW and reads back as -41.999996 dBm
		SurveyScreens.scan(SurveyScreens.ap("Office", A, -42, 2412), SurveyScreens.ap("Lab", B, -70, 5180));
		open();
		click(R.id.button_surveystart);
		// One tap is stored, then the survey is stopped, so later taps only query the data.
		SurveyScreens.tapPlan(map, 100, 100);
		click(R.id.button_surveystart);

		SurveyScreens.tapPlan(map, 110, 100);
		// The dialog gives the tapped point in feet: 110 px * 200 / 600 = 36.67 and 100 px *
		// 133.33 / 400 = 33.33. It lists the sample 10 px away, with 2412 MHz as channel 1 and
		// 5180 MHz as channel 36.
		assertEquals(Arrays.asList(" X: 36.67, Y: 33.33", "SSID", "MAC", "Signal (dBm)", "Ch",
				"Office", A, "-42", "1", "Lab", B, "-70", "36"), texts(ShadowAlertDialog.getLatestAlertDialog()));
		SurveyScreens.tapPlan(map, 400, 300);
		// No sample lies near (400, 300).
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog()).contains("No data at this point"));
	}

	private List<String> sampledMacs() {
		// One MAC per sampling point the heatmap currently draws.
		List<String> macs = new ArrayList<String>();
		for (HeatMap.SamplePoint p : map.getSamplingPoints())
			macs.add(p.macAddress);
		return macs;
	}

	/** The kind of filter in the filter bar (the filter button opens it), then the item chosen in its list. */
	private List<String> filter(int kind, int item) {
		// The filter button toggles the bar, so it is clicked only while the bar is hidden.
		if (screen.findViewById(R.id.filterpopup).getVisibility() != View.VISIBLE)
			click(R.id.button_surveyfilter);
		// Each kind opens a list dialog; the texts it showed are returned before the item is
		// chosen.
		click(kind);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		List<String> items = texts(list);
		shadowOf(list).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return items;
	}

	@Test
	public void heatmapFiltersByApSsidAndChannel() throws Exception {
		SurveyScreens.scan(SurveyScreens.ap("Office", A, -50, 2412), SurveyScreens.ap("Office", B, -70, 5180));
		open();
		click(R.id.button_surveystart);
		SurveyScreens.tapPlan(map, 100, 100);
		SurveyScreens.scan(SurveyScreens.ap("Office", A, -85, 2412), SurveyScreens.ap("Office", B, -60, 5180),
				SurveyScreens.ap("Guest", C, -65, 2437));
		Thread.sleep(150); // the AP list is rebuilt at most every 100 ms
		SurveyScreens.tapPlan(map, 300, 200);
		click(R.id.button_surveystart);
		// At the first tap A (-50) beats B (-70). At the second, B (-60) beats C (-65), and A's
		// -85 is below the -80 minimum.
		assertEquals("the strongest AP of each point", Arrays.asList(A, B), sampledMacs());

		assertEquals(Arrays.asList(A, B, C), filter(R.id.filterap, 1));
		// Filtered to B, both points show B, and the first point is drawn in the colour of B's -70
		// dBm.
		assertEquals(Arrays.asList(B, B), sampledMacs());
		assertTrue(Screens.texts(screen.findViewById(R.id.filterpopup)).contains(B));
		assertEquals(ColorLegend.getColor(-70, false), SurveyScreens.heat(map, 99, 99));

		assertEquals(Arrays.asList("Guest", "Office"), filter(R.id.filterssid, 0));
		// SSIDs are listed sorted. Guest has only C, which was seen at the second tap alone.
		assertEquals(Arrays.asList(C), sampledMacs());

		assertEquals(Arrays.asList("Channel 1", "Channel 6", "Channel 36"), filter(R.id.filterchannel, 0));
		// Channel 1 is A's. A was stored only at the first tap, so nothing is drawn at (300, 200).
		assertEquals(Arrays.asList(A), sampledMacs());
		assertEquals(0, SurveyScreens.heat(map, 300, 200));

		// Clicking the filter text clears the filter and restores the strongest AP of each point.
		click(R.id.textView_surveyfilter);
		assertEquals(Arrays.asList(A, B), sampledMacs());
	}

	@Test
	public void legendEndsDragToGreyOutSignals() throws Exception {
		SurveyScreens.scan(SurveyScreens.ap("Office", A, -50, 2412));
		open();
		click(R.id.button_surveystart);
		SurveyScreens.tapPlan(map, 100, 100);
		click(R.id.button_surveystart);
		assertEquals(ColorLegend.getColor(-50, false), SurveyScreens.heat(map, 99, 99));

		// 20 blocks of 5 dBm across the legend, drawn from 13 px in: move the right end (0 dBm) to
		// block 8 (-60 dBm).
		View legend = screen.findViewById(R.id.colorlegend);
		// Drawing the legend into an off-screen bitmap runs its drawing pass before any touch
		// arrives.
		legend.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(legend.getWidth(), legend.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888)));
		float block = legend.getWidth() / 20f, y = legend.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The drag starts at the middle of block 19, the right end, passes block 14 and lifts at
		// the middle of block 8.
		legend.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 13 + 19.5f * block, y, 0));
		legend.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 13 + 14.5f * block, y, 0));
		legend.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 13 + 8.5f * block, y, 0));
		legend.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 13 + 8.5f * block, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ColorLegend.mLeftEnd);
		assertEquals(8, ColorLegend.mRightEnd);
		// A -50 dBm point lies above the new right end of -60 dBm, so it is drawn grey.
		assertEquals("above the right end", ColorLegend.GRAY_COLOR, SurveyScreens.heat(map, 99, 99));
	}

	@Test
	public void autoSamplesFillTheWayBetweenTaps() throws Exception {
		SurveySettingObj settings = new SurveySettingObj();
		settings.autoSamplingOn = true;
		settings.autoSamplingPeriod = 1;
		// Written to the default settings file before the screen opens, so the survey starts with
		// auto sampling every second.
		SerializationManager.SerializeSurveySetting(Utility.getDevoSurveyDBDirectory() + File.separator + "SurveySetting.config", settings);
		SurveyScreens.scan(SurveyScreens.ap("Office", A, -50, 2412));
		open();
		click(R.id.button_surveystart);
		SurveyScreens.tapPlan(map, 100, 100);
		Thread.sleep(1500); // the sampling thread takes a sample each second once the first tap is in
		SurveyScreens.tapPlan(map, 300, 100);
		click(R.id.button_surveystart);
		assertEquals(Arrays.asList("100 100", "300 100"), SurveyScreens.rows(
				"SELECT CAST(round(xf) AS INTEGER), CAST(round(yf) AS INTEGER) FROM survey WHERE autoGenerated = 0 ORDER BY id"));
		List<String> auto = SurveyScreens.rows(
				"SELECT CAST(round(xf) AS INTEGER), CAST(round(yf) AS INTEGER) FROM survey WHERE autoGenerated = 1 ORDER BY id");
		assertTrue(auto.size() > 0);
		// The k-th of n auto samples sits at x = 100 + 200 (k + 1) / (n + 1). For n = 2 that is
		// 167 and 233, both at y = 100.
		for (int k = 0; k < auto.size(); k++)
			assertEquals("spread evenly between the taps", Math.round(100 + 200f * (k + 1) / (auto.size() + 1)) + " 100", auto.get(k));
	}
}
