package com.privotix.android.devoa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Starts screens as Android does and reads what they show. */
public class Screens {

	/** The manifest's launcher activity, then each screen it hands on to, as far as one stays open. */
	public static Activity fromLauncher() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return follow(start(main));
	}

	/** As Android does, an activity that finishes in onCreate is neither started nor resumed. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
		if (!controller.get().isFinishing())
			controller.start().postCreate(null).resume().visible();
		return controller.get();
	}

	/** Follows the activities that this one started, while it finished itself. */
	public static Activity follow(Activity activity) throws Exception {
		Intent next;
		while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null)
			activity = start(next);
		return activity;
	}

	/** The texts of the visible views, depth first; a web view gives the page it loaded. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof WebView)
			out.add("[page] " + shadowOf((WebView) view).getLastLoadedUrl());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	public static void screenshot(View view, File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
