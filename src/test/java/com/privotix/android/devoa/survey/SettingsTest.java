/*
 * Tests the survey settings screen as a survey opens it. The information tab shows the plan's size
 * in feet and today's date, and saves the entered text. The configuration tab refuses values
 * outside their ranges. The answer to "override the default settings?" decides whether the default
 * settings file is written as well as the working one. The @Before method builds a plan, opens its
 * survey, clicks the settings button and builds the settings screen from the captured request
 * intent. Each test can then return the screen's result to the same survey controller.
 */
package com.privotix.android.devoa.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/**
	 * The survey stays open so the settings result can be delivered back to it.
	 */
	ActivityController<SurveyActivity> survey;
	/**
	 * Used both to build the settings screen and, as the request, to deliver its result.
	 */
	Intent request;
	SurveySettingsActivity settings;

	/** The settings button of a survey on a 200 x 133.33 ft plan. */
	@Before
	public void openSettings() throws Exception {
		// 600 x 400 px at 200 ft wide gives a height of 200 * 400 / 600 = 133.33 ft, the values
		// the information tab shows.
		SurveyScreens.plan("Lobby", 600, 400, 200);
		survey = SurveyScreens.survey("Lobby");
		survey.get().findViewById(R.id.button_surveysettings).performClick();
		request = shadowOf(survey.get()).getNextStartedActivityForResult().intent;
		settings = Robolectric.buildActivity(SurveySettingsActivity.class, request).setup().get();
		// Lets work posted during setup finish before fields are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tab(int index) {
		((TabHost) settings.findViewById(R.id.tabhost_surveysetting)).setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((TextView) settings.findViewById(id)).setText(text);
	}

	/** Save, then the answer to "override default?"; the settings of the given file. */
	private void save(int answer) {
		// A save that passes the checks asks whether to override the defaults. The given button
		// answers it: positive also writes the default settings, negative writes only the working
		// ones.
		settings.findViewById(R.id.button_savesurveysettings).performClick();
		AlertDialog override = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to override the default settings?", shadowOf(override).getMessage().toString());
		override.getButton(answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SurveySettingObj stored(File dir) {
		SurveySettingObj obj = new SurveySettingObj();
		// Fails the test if SurveySetting.config in dir cannot be read back.
		assertTrue(SerializationManager.DeSerializeSurveySetting(dir + File.separator + "SurveySetting.config", obj));
		return obj;
	}

	@Test
	public void informationTabSavesToWorkingAndDefaultSettings() {
		assertEquals("200.00", text(R.id.dimension_width));
		assertEquals("133.33", text(R.id.dimension_height));
		assertEquals("ft", text(R.id.dimension_unit));
		// The date field holds today's date as MM/dd/yyyy.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), text(R.id.date));
		// The surrounding spaces are trimmed on save.
		type(R.id.surveyor, " Ann Lee ");
		type(R.id.location, "Floor 2");
		type(R.id.note, "East wing");

		save(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Survey Settings Successfully Saved", ShadowToast.getTextOfLatestToast());
		// After a positive answer, the working directory and the default (DB) directory hold the
		// same saved text.
		for (File dir : new File[] { Utility.getDevoSurveyWorkingDirectory(), Utility.getDevoSurveyDBDirectory() }) {
			SurveySettingObj obj = stored(dir);
			assertEquals("Ann Lee", obj.sSurveyor);
			assertEquals("Floor 2", obj.sLocation);
			assertEquals("East wing", obj.sNote);
		}
	}

	@Test
	public void configurationTabChecksRangesAndReturnsTheSettings() {
		tab(1);
		// Defaults: a sample every 3 s, a 20 ft propagation and a -80 dBm display threshold.
		assertEquals("3", text(R.id.samplingInterval));
		assertEquals("20.00", text(R.id.propagation));
		assertEquals("-80", text(R.id.minapsignal4display));
		// Each row gives a field, a value it refuses and the toast that names the reason. The
		// bounds are -101 to -1 dBm, 10 to 150 ft and 1 to 10.
		Object[][] refused = { { R.id.minapsignal4display, "0", "Please enter between -101 and -1 for the AP Signal Threshold" },
				{ R.id.minapsignal4display, "-102", "Please enter between -101 and -1 for the AP Signal Threshold" },
				{ R.id.minapsignal4display, "weak", "Minimal Signal value 'weak' is not a valid number" },
				{ R.id.propagation, "9.9", "Propogation Threshold is Out of Range (10.00 - 150.00) ft" },
				{ R.id.propagation, "151", "Propogation Threshold is Out of Range (10.00 - 150.00) ft" },
				{ R.id.samplingInterval, "0", "Sampling Interval Threshold is Out of Range: 1 and 10" },
				{ R.id.samplingInterval, "11", "Sampling Interval Threshold is Out of Range: 1 and 10" } };
		for (Object[] field : refused) {
			// All three fields are reset to valid values first, so only the one bad value can fail
			// the save.
			type(R.id.minapsignal4display, "-70");
			type(R.id.propagation, "30");
			type(R.id.samplingInterval, "5");
			type((Integer) field[0], (String) field[1]);
			// Clears earlier toasts so showedToast sees only this click.
			ShadowToast.reset();
			settings.findViewById(R.id.button_savesurveysettings).performClick();
			assertTrue((String) field[1], ShadowToast.showedToast((String) field[2]));
			// The reason toast comes first and the general failure toast last.
			assertEquals("Failed to Save Survey Settings", ShadowToast.getTextOfLatestToast());
		}
		type(R.id.samplingInterval, "10");
		((TextView) settings.findViewById(R.id.autosamCheck)).performClick();
		type(R.id.url, "http://127.0.0.1/plan.pdf");
		type(R.id.editTextsurveySSID, "LabNet");
		// A negative answer writes only the working settings; the default file keeps -80.
		save(AlertDialog.BUTTON_NEGATIVE);
		SurveySettingObj working = stored(Utility.getDevoSurveyWorkingDirectory());
		assertEquals(-70, working.minsignal);
		assertEquals(30, working.heatmapPropagation, 0);
		assertEquals(10, working.autoSamplingPeriod);
		assertTrue(working.autoSamplingOn);
		assertEquals("LabNet", working.throughputSSID);
		assertEquals("the default stays", -80, stored(Utility.getDevoSurveyDBDirectory()).minsignal);

		// Back sets the screen's result. The survey then takes the new settings in use and flags
		// the heatmap for reprocessing.
		settings.onBackPressed();
		SurveyScreens.answer(survey, request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		SurveySettingObj inUse = survey.get().getSurveySetting();
		assertEquals(-70, inUse.minsignal);
		assertEquals("http://127.0.0.1/plan.pdf", inUse.mUrl);
		assertTrue(inUse.reprocessHeatmap);
	}
}
