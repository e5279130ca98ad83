package com.privotix.android.devoa.survey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.util.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Images, Wi-Fi scans, taps and activity results for the survey tests. */
class SurveyScreens {

	/** An image file as a camera or gallery leaves it; exifOrientation 0 writes no EXIF. */
	static File image(File file, int width, int height, int exifOrientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 210, 230));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (exifOrientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
			exif.saveAttributes();
		}
		return file;
	}

	/** A calibrated plan in the survey FloorPlan folder, xScale feet wide. */
	static Floorplan plan(String name, int width, int height, float xScale) throws Exception {
		Floorplan fp = new Floorplan();
		fp.planname = name;
		fp.floorplanfile = image(new File(Utility.getDevoSurveyFPPath(), name + ".png"), width, height, 0).getPath();
		fp.xScale = xScale;
		fp.yScale = xScale * height / width;
		fp.actualdist = 50;
		fp.saveFloorplanToFile();
		return fp;
	}

	/** An access point as a scan reports it. */
	static ScanResult ap(String ssid, String bssid, int level, int frequency) {
		return ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", level, frequency);
	}

	/** The device's next scan: these APs, announced by the scan broadcast. */
	static void scan(ScanResult... aps) {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (ScanResult ap : aps)
			list.add(ap);
		shadowOf(wifi).setScanResults(list);
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap at (x, y) of the view, confirmed once the double-tap time has passed. */
	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** As Android returns to an activity that started another for a result. */
	static <T extends Activity> void answer(ActivityController<T> screen, Intent request, int resultCode, Intent data) {
		screen.pause().stop();
		shadowOf(screen.get()).receiveResult(request, resultCode, data);
		screen.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The survey screen of this plan, opened as the floor plan grid opens it. */
	static ActivityController<SurveyActivity> survey(String plan) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class);
		intent.putExtra("FloorplanName", plan);
		ActivityController<SurveyActivity> screen = Robolectric.buildActivity(SurveyActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** A tap on the plan at this point of the image file. */
	static void tapPlan(HeatMap map, float x, float y) {
		float[] p = { x, y };
		map.getImageViewMatrix().mapPoints(p);
		tap(map, p[0], p[1]);
	}

	/** The rows of the survey table of the running survey, each as its columns joined by spaces. */
	static List<String> rows(String sql) {
		File db = new File(Utility.getDevoSurveyWorkingDirectory(), "Prj0.db");
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<String> out = new ArrayList<String>();
		try (Cursor c = d.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++)
					row.append(i == 0 ? "" : " ").append(c.getString(i));
				out.add(row.toString());
			}
		} finally {
			d.close();
		}
		return out;
	}

	/** The colour the heatmap gives this point of the image. */
	static int heat(HeatMap map, int x, int y) {
		Bitmap grid = Bitmap.createBitmap(map.mScaleParams.totalWidth, map.mScaleParams.totalHeight, Bitmap.Config.ARGB_8888);
		map.DrawHeatmapBitmap(new Canvas(grid));
		return grid.getPixel(x, y);
	}
}
