/*
 * Robolectric tests of the floor plan list screen: adding a plan from the camera, the gallery or
 * file storage through a chooser dialog, the tap-and-hold menu on a plan, the cap of thirty plans,
 * and the warning shown when external storage is not mounted. A content provider registered under
 * the media store authority maps image URIs to file paths held in a static list. pick opens the
 * chooser and returns the intent it started. The test answers that intent through
 * SurveyScreens.answer, then calibrate runs the calibration screen that follows and feeds its
 * result back. Plans land in the survey floor plan folder, where later grid checks find them.
 */
package com.privotix.android.devoa.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.Screens;
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes Bitmap compress and decode work on real pixels, which the image size
 * checks below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloorplanTest {

	/** The device's media store: scanned files get content URIs, whose DATA column is the file. */
	public static class Media extends ContentProvider {
		/**
		 * The index of each path is the id of its content URI. The list is static so the test can
		 * reach the provider's data through the class, and it must be cleared before each use.
		 */
		static final List<String> files = new ArrayList<String>();
		/**
		 * Appends the path and returns a URI whose id is its index: the first path added gets id
		 * 0, the second id 1.
		 */
		static Uri add(String path) {
			files.add(path);
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1);
		}
		/**
		 * Every call, whatever its method name, registers arg as a new file and returns its URI
		 * under EXTRA_STREAM.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}
		/**
		 * Ignores the projection, selection and sort order, and returns one row holding the DATA
		 * path at the URI's id. An id that was never added throws from files.get.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { files.get((int) ContentUris.parseId(uri)) });
			return c;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Writes go nowhere: insert returns null, and delete and update report zero rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Add floor plan, then the picker chosen in the dialog; the intent it started. */
	private Intent pick(Activity screen, int item) {
		// Item 0 of the dialog is the camera, 1 the gallery and 2 storage, as the action checks in
		// the test confirm.
		screen.findViewById(R.id.button_newfloorplan).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Each read removes the intent from the shadow's queue, so the next call sees the next
		// started activity.
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** The calibration screen that opened next, closed with Done or Cancel; the plan it was given. */
	private Floorplan calibrate(ActivityController<FloorplanActivity> controller, int button) {
		// Takes the next started-for-result intent, which must be the calibration screen opened
		// after a picker returns.
		Intent next = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(FloorplanCalibrationActivity.class.getName(), next.getComponent().getClassName());
		// Builds the calibration screen from the same intent so that it receives the Floorplan
		// extra.
		Activity calibration = Robolectric.buildActivity(FloorplanCalibrationActivity.class, next).setup().get();
		calibration.findViewById(button).performClick();
		// Hands the calibration result back to the floor plan screen in the way Android does when
		// returning to it.
		SurveyScreens.answer(controller, next, shadowOf(calibration).getResultCode(), shadowOf(calibration).getResultIntent());
		// The plan is read from the request intent, so it is the plan as handed to calibration,
		// not as calibration returned it.
		return (Floorplan) next.getSerializableExtra("Floorplan");
	}

	@Test
	public void plansComeFromCameraGalleryAndStorage() throws Exception {
		// The static list can still hold paths from an earlier run; ids must start again at 0.
		Media.files.clear();
		// Under MediaStore.AUTHORITY, content URIs built on EXTERNAL_CONTENT_URI resolve to the
		// Media provider.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		ActivityController<FloorplanActivity> controller = Robolectric.buildActivity(FloorplanActivity.class).setup();
		FloorplanActivity screen = controller.get();
		// 0 is View.VISIBLE: the "no floor plan" text shows while no plan exists.
		assertEquals(0, ((TextView) screen.findViewById(R.id.textView_noFloorPlan)).getVisibility());

		Intent camera = pick(screen, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output URI's id indexes Media.files. The test writes a 400 x 300 JPEG there, tagged
		// rotated 90 degrees, to act as the photo.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		SurveyScreens.image(new File(Media.files.get((int) ContentUris.parseId(shot))), 400, 300, ExifInterface.ORIENTATION_ROTATE_90);
		SurveyScreens.answer(controller, camera, Activity.RESULT_OK, null);
		Floorplan fromCamera = calibrate(controller, R.id.button_save);
		assertEquals("floorplan0", fromCamera.planname);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fromCamera.floorplanfile, size);
		// After the EXIF rotation is applied, the 400 x 300 shot is saved 300 wide and 400 tall.
		assertEquals("copied upright", 300, size.outWidth);
		assertEquals(400, size.outHeight);
		assertTrue(new File(Utility.getDevoSurveyFPPath(), "floorplan0.afp").exists());

		Intent gallery = pick(screen, 1);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery returns a content URI of a file registered with Media. The plan name is the
		// file name without its extension plus 0, so lobby.jpg becomes lobby0.
		Uri lobby = Media.add(SurveyScreens.image(new File(screen.getCacheDir(), "DCIM/lobby.jpg"), 320, 200, 0).getPath());
		SurveyScreens.answer(controller, gallery, Activity.RESULT_OK, new Intent().setData(lobby));
		assertEquals("lobby0", calibrate(controller, R.id.cancelbtn).planname);

		Intent storage = pick(screen, 2);
		assertEquals(Intent.ACTION_GET_CONTENT, storage.getAction());
		File png = SurveyScreens.image(new File(screen.getCacheDir(), "Download/hall.png"), 300, 300, 0);
		// Storage returns a plain file URI, which the screen copies into a plan file of its own.
		SurveyScreens.answer(controller, storage, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Floorplan fromStorage = calibrate(controller, R.id.cancelbtn);
		assertEquals("hall0", fromStorage.planname);
		assertTrue(new File(fromStorage.floorplanfile).exists());

		// 0 is View.VISIBLE. Cells are listed by name, not in the order added. Only the plan
		// closed with Done is marked green; the two closed with Cancel stay light grey.
		GridView grid = (GridView) screen.findViewById(R.id.SurveyFloorPlanGrid);
		assertEquals(0, grid.getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		String[] names = { "floorplan0", "hall0", "lobby0" };
		int[] marks = { Color.GREEN, Color.LTGRAY, Color.LTGRAY };
		for (int i = 0; i < 3; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.fpname)).getText().toString());
			assertEquals(marks[i], ((ColorDrawable) cell.findViewById(R.id.boxlayout).getBackground()).getColor());
		}
	}

	/** Tap and hold the grid cell of this plan, then the context menu item. */
	private void menu(FloorplanActivity screen, String plan, int item) {
		GridView grid = (GridView) screen.findViewById(R.id.SurveyFloorPlanGrid);
		// Idling first lets the grid lay out its child views, which are searched by name below.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < grid.getChildCount(); i++)
			if (plan.equals(((TextView) grid.getChildAt(i).findViewById(R.id.fpname)).getText().toString()))
				grid.getChildAt(i).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The menu's first text is the plan name.
		assertEquals(plan, Screens.texts(menu.getWindow().getDecorView()).get(0));
		shadowOf(menu).clickOnItem(item);
	}

	@Test
	public void tapAndHoldOpensCalibratesOrDeletes() throws Exception {
		// Lobby is 100 ft wide. Hall has an xScale of 0, which the menu treats as not calibrated.
		SurveyScreens.plan("Lobby", 300, 200, 100);
		SurveyScreens.plan("Hall", 300, 200, 0);
		FloorplanActivity screen = Robolectric.buildActivity(FloorplanActivity.class).setup().get();

		// Item 0 is Open. On an uncalibrated plan it only shows a toast and starts nothing.
		menu(screen, "Hall", 0);
		assertEquals("Please calibrate floor plan from the \"tap and hold\" menu.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Open on a calibrated plan starts the survey screen and passes the plan name.
		menu(screen, "Lobby", 0);
		Intent survey = shadowOf(screen).getNextStartedActivity();
		assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());
		assertEquals("Lobby", survey.getStringExtra("FloorplanName"));

		// Item 1 is Calibrate; it passes the whole plan to the calibration screen.
		menu(screen, "Hall", 1);
		Intent calibration = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(FloorplanCalibrationActivity.class.getName(), calibration.getComponent().getClassName());
		assertEquals("Hall", ((Floorplan) calibration.getSerializableExtra("Floorplan")).planname);

		// Item 2 is Delete. Once confirmed, the plan's image and .afp file are both removed and
		// the grid drops to the one plan left.
		menu(screen, "Lobby", 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(Utility.getDevoSurveyFPPath(), "Lobby.png").exists());
		assertFalse(new File(Utility.getDevoSurveyFPPath(), "Lobby.afp").exists());
		GridView grid = (GridView) screen.findViewById(R.id.SurveyFloorPlanGrid);
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void thirtyPlansAtMost() throws Exception {
		// Thirty saved plans already reach the cap.
		for (int i = 0; i < 30; i++)
			SurveyScreens.plan("Plan" + i, 20, 20, 0);
		FloorplanActivity screen = Robolectric.buildActivity(FloorplanActivity.class).setup().get();
		screen.findViewById(R.id.button_newfloorplan).performClick();
		// At the cap, the add button shows only a toast and opens no chooser dialog.
		assertEquals("Up to 30 Floorplans supported", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noStorageWarnsAndLeaves() {
		// With external storage unmounted, opening the screen shows a warning, and its OK button
		// finishes the activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		FloorplanActivity screen = Robolectric.buildActivity(FloorplanActivity.class).setup().get();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.no_external_storage), shadowOf(warning).getMessage().toString());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
