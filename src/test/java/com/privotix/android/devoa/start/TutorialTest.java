/*
 * Checks the tutorial dialog home shows at startup: its six pages, arrows that stop at the first
 * and last page, an image set chosen by the screen's orientation, and a don't-show-again box that
 * turns the tutorial off in both preferences and GlobalSetting.config. Before each test the static
 * showTutorial is reset by reflection and the agreement is marked accepted, so each new home shows
 * the dialog until the box is ticked.
 */
package com.privotix.android.devoa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotix.android.devoa.HomeDevoActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.GlobalSetting;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

/** The tutorial dialog that home shows while the preference allows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the images for real
public class TutorialTest {

	@Before
	public void freshProcess() throws Exception {
		// a static that lives as long as the process: a fresh process starts with the tutorial on
		Field show = HomeDevoActivity.class.getDeclaredField("showTutorial");
		// setAccessible lets reflection write the field whatever its access modifier, and set
		// takes null as the target because the field is static.
		show.setAccessible(true);
		show.set(null, true);
		// Only the agreement is set; isTutorialEnabled stays as the first launch wrote it, which
		// leaves the tutorial on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isEULAChecked", true).commit();
	}

	@Test
	public void sixPagesClampedAtBothEndsInTheScreensOrientationAndDontShowAgain() throws Exception {
		Robolectric.buildActivity(HomeDevoActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tutorial", shadowOf(dialog).getTitle().toString());
		TextView page = dialog.findViewById(R.id.textView_tutorial);
		ImageView image = dialog.findViewById(R.id.image_tutorial);

		assertEquals("1 of 6", page.getText().toString());
		assertImage(32, 48, image);	// the portrait set
		// Left on page 1 keeps it at 1.
		dialog.findViewById(R.id.button_tutorial_left).performClick();
		assertEquals("1 of 6", page.getText().toString());
		// Six presses from page 1 would pass page 6 by one; the count stops at 6.
		for (int i = 0; i < 6; i++)
			dialog.findViewById(R.id.button_tutorial_right).performClick();
		assertEquals("6 of 6", page.getText().toString());
		// The last page still uses a portrait image of the same size.
		assertImage(32, 48, image);
		dialog.findViewById(R.id.button_tutorial_left).performClick();
		assertEquals("5 of 6", page.getText().toString());

		// Switches the configuration to landscape; the next home, still allowed to show the
		// tutorial, uses the 48 by 32 landscape images.
		RuntimeEnvironment.setQualifiers("+land");
		Robolectric.buildActivity(HomeDevoActivity.class).setup();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertImage(48, 32, (ImageView) dialog.findViewById(R.id.image_tutorial));

		((CheckBox) dialog.findViewById(R.id.checkBox_tutorial)).setChecked(true);
		// Ticking the box alone, before the dialog is closed, writes the preference off and saves
		// the file, where feet and automatic Wi-Fi keep their default true.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("isTutorialEnabled", true));
		GlobalSetting saved = new GlobalSetting();
		SerializationManager.DeSerializeGlobalSetting(Utility.getDevoDirectoryExt() + File.separator + "GlobalSetting.config", saved);
		assertFalse(saved.isTutorialEnabled);
		assertTrue(saved.isFeetChecked && saved.isAutoEnableWifi);

		// Counting shown dialogs before and after another home shows that none was added once the
		// box was ticked.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(HomeDevoActivity.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * Compares width and height as one string so a failure reports both sizes; the drawable must
	 * be a BitmapDrawable or the cast fails.
	 */
	private static void assertImage(int width, int height, ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}
}
