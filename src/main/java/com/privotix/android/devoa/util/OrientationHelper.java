package com.privotix.android.devoa.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;

public class OrientationHelper {

	/**
	 * The current screen orientation as an ActivityInfo.SCREEN_ORIENTATION_* value (LANDSCAPE,
	 * PORTRAIT, REVERSE_LANDSCAPE or REVERSE_PORTRAIT). The rotation is read against the
	 * device's natural orientation, so tablets whose natural orientation is landscape map right.
	 */
	public static int getScreenOrientation(Display display) {
		int rotation = display.getRotation();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		boolean naturalPortrait;
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
			naturalPortrait = height > width;
		else
			naturalPortrait = width > height;

		if (naturalPortrait) {
			switch (rotation) {
			case Surface.ROTATION_90:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			case Surface.ROTATION_180:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			case Surface.ROTATION_270:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else {
			switch (rotation) {
			case Surface.ROTATION_90:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			case Surface.ROTATION_180:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			case Surface.ROTATION_270:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
	}

	/**
	 * Keeps the activity in the orientation it shows now.
	 */
	public static void LockScreenOrientation(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		activity.setRequestedOrientation(getScreenOrientation(display));
	}

	/**
	 * Lets the system choose the orientation again.
	 */
	public static void unlockOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
