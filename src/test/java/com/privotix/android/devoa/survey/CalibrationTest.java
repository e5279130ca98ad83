/*
 * Exercises FloorplanCalibrationActivity on plans made by SurveyScreens.plan: dragging an end of
 * the measuring bar, typing a real distance and recalibrating, the distance range in feet and in
 * metres, renaming, cancelling and a plan file that is gone. open passes the plan as the
 * "Floorplan" extra; text and type read and set a TextView by id. onScreen maps a point given in
 * percent of the bitmap through the view's transform to screen coordinates, so touches hit the
 * drawn image at any scale. Results are read back from the result intent's "Floorplan" extra and
 * from the files on disk.
 */
package com.privotix.android.devoa.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Native graphics, as in the tutorial test, so bitmaps are decoded and drawn rather than left
 * empty.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalibrationTest {

	private FloorplanCalibrationActivity open(Floorplan fp) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloorplanCalibrationActivity.class);
		// The plan goes in under the same key the screen answers with on save.
		intent.putExtra("Floorplan", fp);
		return Robolectric.buildActivity(FloorplanCalibrationActivity.class, intent).setup().get();
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Where a point given in percent of the image is on the screen. */
	private float[] onScreen(CalibrationView view, float xPercent, float yPercent) {
		// Percent becomes bitmap pixels, then mapPoints rewrites the array in place through the
		// view's matrix; for example 37.5% of a 400-pixel-wide bitmap is x 150 before the
		// transform.
		float[] p = { view.getBitmapWidth() * xPercent / 100, view.getBitmapHeight() * yPercent / 100 };
		view.transform.mapPoints(p);
		return p;
	}

	@Test
	public void dragAnAnchorTypeTheDistanceAndSave() throws Exception {
		Floorplan fp = SurveyScreens.plan("Lobby", 400, 200, 0);
		FloorplanCalibrationActivity screen = open(fp);
		// For this plan the screen starts with an XScale of 200.00, a YScale of 100.00 and a bar
		// measuring 50.00.
		assertEquals("200.00", text(screen, R.id.XScale));
		assertEquals("100.00", text(screen, R.id.YScale));
		assertEquals("50.00", text(screen, R.id.actualDist));

		CalibrationView view = (CalibrationView) screen.findViewById(R.id.calibrationView);
		// Draws once into an offscreen bitmap of the view's size before points are mapped through
		// its transform.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		// The drag moves the bar's end at 37.5% to 12.5% at mid-height; with the other end at
		// 62.5%, as the saved recalibrateX2 shows, the bar goes from 25% to 50% of the width, and
		// 50% of the 200 ft XScale is 100.
		float[] from = onScreen(view, 37.5f, 50), to = onScreen(view, 12.5f, 50);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to[0], to[1], 0));
		// Runs what the touches posted to the main looper before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the bar now spans 50% of 200 ft", "100.00", text(screen, R.id.actualDist));

		type(screen, R.id.actualDist, "50");
		// The screen measures the bar as 100 but 50 is typed, so both scales are halved: XScale
		// 200 to 100 and YScale 100 to 50.
		screen.findViewById(R.id.button_calibrate).performClick();
		assertEquals("100.00", text(screen, R.id.XScale));
		assertEquals("50.00", text(screen, R.id.YScale));

		screen.findViewById(R.id.button_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Floorplan saved = (Floorplan) shadowOf(screen).getResultIntent().getSerializableExtra("Floorplan");
		assertEquals(100, saved.xScale, 0.01);
		assertEquals(50, saved.yScale, 0.01);
		assertEquals(50, saved.actualdist, 0.01);
		// The saved ends are in percent of the image width, 12.5 and 62.5, 50 apart.
		assertEquals(12.5, saved.recalibrateX, 0.01);
		assertEquals(62.5, saved.recalibrateX2, 0.01);
	}

	@Test
	public void distanceRangeInFeetAndInMetres() throws Exception {
		Floorplan fp = SurveyScreens.plan("Lobby", 400, 200, 100);
		FloorplanCalibrationActivity feet = open(fp);
		// Both sides of the feet range are refused with the same toast and save keeps the screen
		// open; 4.9 is just under 5 and 50001 just over 50000.
		for (String wrong : new String[] { "4.9", "50001" }) {
			type(feet, R.id.actualDist, wrong);
			feet.findViewById(R.id.button_calibrate).performClick();
			assertEquals("Out of Range (5.00 - 50000.00) ft", ShadowToast.getTextOfLatestToast());
			feet.findViewById(R.id.button_save).performClick();
			assertFalse(feet.isFinishing());
		}
		// Refused input leaves XScale at 100.
		assertEquals("100.00", text(feet, R.id.XScale));

		// Metres are chosen through the preference before a second screen is opened, since that
		// screen reads the unit when it starts.
		PreferenceManager.getDefaultSharedPreferences(feet).edit().putBoolean("isFeetChecked", false).commit();
		FloorplanCalibrationActivity metres = open(fp);
		assertEquals("m", text(metres, R.id.calibrationDistUnit));
		// 100 ft shown in metres is 100 × 0.3048 = 30.48; the range limits convert the same way, 5
		// ft to 1.52 m and 50000 ft to 15240.00 m.
		assertEquals("30.48", text(metres, R.id.XScale));
		type(metres, R.id.actualDist, "1.5");
		metres.findViewById(R.id.button_calibrate).performClick();
		assertEquals("Out of Range (1.52 - 15240.00) m", ShadowToast.getTextOfLatestToast());
		type(metres, R.id.actualDist, "30.48");
		metres.findViewById(R.id.button_calibrate).performClick();
		// Typing 30.48 m, which is 100 ft, for a bar spanning 50 ft doubles XScale from 30.48 to
		// 60.96.
		assertEquals("the 50 ft bar is 100 ft long", "60.96", text(metres, R.id.XScale));
	}

	@Test
	public void renameChecksTheName() throws Exception {
		// A plan named Hall must exist so the duplicate-name case has something to collide with.
		SurveyScreens.plan("Hall", 400, 200, 100);
		FloorplanCalibrationActivity screen = open(SurveyScreens.plan("Lobby", 400, 200, 100));
		// Each refused name keeps the screen open and toasts its own message.
		String[][] refused = { { "Hall", "A floor plan with this name already exists." },
				{ "", "Floor Plan Name cannot be empty" },
				{ "Lobby/2", "Floor Plan Name has one of the invalid characters |\\?*<\":>/" } };
		for (String[] name : refused) {
			type(screen, R.id.planname, name[0]);
			screen.findViewById(R.id.button_save).performClick();
			assertEquals(name[1], ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
		}
		type(screen, R.id.planname, "Atrium");
		screen.findViewById(R.id.button_save).performClick();
		// A valid name renames both of the plan's files, the png and the afp, and the old ones are
		// gone.
		assertEquals("Atrium", ((Floorplan) shadowOf(screen).getResultIntent().getSerializableExtra("Floorplan")).planname);
		File dir = new File(Utility.getDevoSurveyFPPath());
		assertTrue(new File(dir, "Atrium.png").exists());
		assertTrue(new File(dir, "Atrium.afp").exists());
		assertFalse(new File(dir, "Lobby.png").exists());
		assertFalse(new File(dir, "Lobby.afp").exists());
	}

	@Test
	public void cancelLeavesThePlan() throws Exception {
		Floorplan fp = SurveyScreens.plan("Lobby", 400, 200, 100);
		FloorplanCalibrationActivity screen = open(fp);
		// A calibration and a new name are entered but never saved.
		type(screen, R.id.actualDist, "25");
		screen.findViewById(R.id.button_calibrate).performClick();
		type(screen, R.id.planname, "Atrium");
		screen.findViewById(R.id.cancelbtn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// Cancel returns RESULT_CANCELED, and the stored file still loads with the original XScale
		// of 100.
		assertTrue(new File(fp.floorplanfile).exists());
		Floorplan stored = new Floorplan();
		stored.loadFloorplanFromFile(new File(fp.floorplanfile));
		assertEquals(100, stored.xScale, 0.01);
	}

	@Test
	public void missingImageClosesWithoutLoading() throws Exception {
		Floorplan fp = SurveyScreens.plan("Lobby", 400, 200, 100);
		// Deleting the file at floorplanfile before opening makes the screen finish at once with
		// RESULT_CANCELED, leaving the name field empty and the save button without a listener.
		new File(fp.floorplanfile).delete();
		FloorplanCalibrationActivity screen = open(fp);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals("", text(screen, R.id.planname));
		assertFalse(screen.findViewById(R.id.button_save).hasOnClickListeners());
	}
}
