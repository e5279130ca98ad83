/*
 * Lets the user rescale a floor plan image by stating the real distance between two markers placed
 * on it. Edits go to a working copy, mFloorplan, built from the Floorplan passed in. Only Done
 * copies the working copy back into mFloorplantoSave and returns it as the result; Cancel and a
 * missing image file return RESULT_CANCELED. Lengths are kept in feet and converted with Utility
 * to feet or meters for display, following the "isFeetChecked" preference. The CalibrationView
 * reports marker drags through a Handler, which updates the working copy's distance and marker
 * positions.
 */
package com.privotix.android.devoa.survey;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.engine.FloorplanManager;
import com.privotix.android.devoa.util.UnitLocale;
import com.privotix.android.devoa.util.Utility;
import com.privotix.android.devoa.util.ValidateHelper;

import java.io.File;

/**
 * Activity for re-calibrating floor plan
 */
public class FloorplanCalibrationActivity extends MyBaseActivity {
	/**
	 * Bounds are in feet; the handlers divide them by UNIT_CONVERT_RATIO when meters are shown, so
	 * in feet mode the accepted input range is 5 to 50000.
	 */
	private static final int MIN_CALIBRATION_DISTANCE = 5;
	private static final int MAX_CALIBRATION_DISTANCE = 50000;

	// UI Controls
	CalibrationView mFloorView;
	EditText mPlanname;
	EditText mActualDist;
	TextView mXScale;
	TextView mYScale;
	TextView mDistUnit;
	TextView mHeightUnit;
	TextView mWidthUnit;

	// View Controls
	Button mCalibrationBtn;
	Button mDoneBtn;
	Button mCancelBtn;

	/**
	 * Working copy that the buttons and the Handler change; it is written back to mFloorplantoSave
	 * only when Done passes validation.
	 */
	Floorplan mFloorplan;
	FloorplanManager fpManager;
	/**
	 * Object sent back as the result on Done; left untouched if the user cancels.
	 */
	Floorplan mFloorplantoSave;
	String FloorplanFile;

	float displayXScale;
	float displayYScale;
	float displayActualDist;
	float actualDistance;
	/**
	 * Read by the Calibrate and Done handlers, so it must be set from the preference in onCreate
	 * before any click arrives.
	 */
	Boolean isFeetDisplayed;

	// 0 = feet, 1 = meter
	int displayUnit = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set up the view
		setContentView(R.layout.calibration);

		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.test_survey);

		if (fpManager == null) {
			fpManager = new FloorplanManager(null);
		}
		// On re-creation this restores the working copy saved by onSaveInstanceState, so edits
		// made before a rotation become the new baseline.
		if (savedInstanceState != null) {
			mFloorplantoSave = (Floorplan) savedInstanceState
					.getSerializable("floorplan");
		} else {
			// On first launch the plan comes from the "Floorplan" extra, so the starting intent
			// must carry extras.
			mFloorplantoSave = (Floorplan) getIntent().getExtras().get(
					"Floorplan"); // get the current floor plan
		}

		// With no plan, none of the views are wired, and the activity shows a bare layout.
		if (mFloorplantoSave != null) {
			mFloorplan = new Floorplan();
			// copy the Floorplan to-save -> Floorplan
			copyFloorplan(mFloorplan, mFloorplantoSave);

			FloorplanFile = mFloorplan.floorplanfile;
			File file = new File(FloorplanFile);
			// Without the image file nothing can be calibrated, so the activity returns
			// RESULT_CANCELED at once.
			if (!file.exists()) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
				return;
			}

			// Link up the CalibrationButton with an OnClickListener (fired when
			// the button is clicked on)
			mCalibrationBtn = (Button) findViewById(R.id.button_calibrate);
			mCalibrationBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String txt = mActualDist.getText().toString().trim();

					// An empty field is ignored, with no warning shown.
					if (txt.length() > 0) {

						float factor = UnitLocale.UNIT_CONVERT_RATIO;// convert feet<->meter by this
												// factor

						if (isFeetDisplayed)
							factor = 1.0f;

						// Both bounds are in the display unit; in feet mode the factor is 1.0,
						// giving a 5.00 to 50000.00 range.
						float minValue = MIN_CALIBRATION_DISTANCE / factor;
						float maxValue = MAX_CALIBRATION_DISTANCE / factor;
						String warningTxt = String.format(
								"Out of Range (%.2f - %.2f) %s", minValue,
								maxValue, Utility.displayUnit(isFeetDisplayed));

						if (Utility.parseFloat(txt) < minValue
								|| Utility.parseFloat(txt) > maxValue) {
							Toast.makeText(getApplicationContext(), warningTxt,
									Toast.LENGTH_SHORT).show();
						} else {
							// The input is turned into feet before reCalibrate, which rescales
							// both plan dimensions in proportion. The label text and the view are
							// then refreshed from the new scales.
							actualDistance = Utility.convertLength2Feet(
									Utility.parseFloat(txt), displayUnit); // convert
																		// from
																		// display
																		// unit
																		// to
																		// Feet
							reCalibrate(actualDistance);

							displayXScale = Utility.displayLength(
									mFloorplan.xScale, mFloorplan.unit,
									displayUnit);// the display unit is different
													// from the storage unit
													// ie. Meter
							displayYScale = Utility.displayLength(
									mFloorplan.yScale, mFloorplan.unit,
									displayUnit);// ie. Meter
							mXScale.setText(String.format("%.2f",
									displayXScale));
							mYScale.setText(String.format("%.2f",
									displayYScale));

							mFloorView.setDimension(displayXScale,
									displayYScale);
						}
					}
				}

			});

			// Link up the Done button with an OnClickListener (fired when
			// the button is clicked on)
			mDoneBtn = (Button) findViewById(R.id.button_save);
			mDoneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// check the input distance value correctness
					String txt = mActualDist.getText().toString().trim();

					// Done checks the distance again, because the user may have typed a value
					// without pressing Calibrate. An empty field skips this check.
					if (txt.length() > 0) {
						float factor = UnitLocale.UNIT_CONVERT_RATIO;// convert feet<->meter by this
												// factor

						if (isFeetDisplayed)
							factor = 1.0f;

						float minValue = MIN_CALIBRATION_DISTANCE / factor;
						float maxValue = MAX_CALIBRATION_DISTANCE / factor;
						String warningTxt = String.format(
								"Out of Range (%.2f - %.2f) %s", minValue,
								maxValue, Utility.displayUnit(isFeetDisplayed));

						float input = Utility.parseFloat(txt);
						if (input < minValue || input > maxValue) {
							Toast.makeText(getApplicationContext(), warningTxt,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}

					// check floor plan name correctness
					String newplanname = mPlanname.getText().toString().trim();
					String oldFloorPlanFileName = mFloorplan.floorplanfile;
					Utility.getFileNameExtension(oldFloorPlanFileName);

					// Renaming happens only when the name differs, ignoring case. A new name is
					// rejected if a ".afp" file with that name already exists in the plan's
					// project folder, or if ValidateHelper returns a warning.
					if (!mFloorplan.planname.equalsIgnoreCase(newplanname)) {
						String txtPlanFile = mFloorplan.dbPrjPath
								+ File.separator + newplanname + ".afp";
						File ff = new File(txtPlanFile);
						if (ff.exists()) {
							Toast.makeText(v.getContext(),
									R.string.duplicate_floor_plan_name,
									Toast.LENGTH_SHORT).show();
							return; // duplication, cannot rename
						}

						/* check for reserved names */
						String warningText = ValidateHelper
								.generateNameCheckingMessage(newplanname,
										"Floor Plan Name", false);
						if (warningText != null) {
							Toast.makeText(v.getContext(), warningText,
									Toast.LENGTH_SHORT).show();
							return;
						}

						if (!mFloorplan.planname.equalsIgnoreCase(newplanname)) {
							// Runs before copyFloorplan, so any change it makes to mFloorplan is
							// carried into the returned plan.
							fpManager.renameFloorplan(mFloorplan, newplanname);
						}
					}

					// update other fields in the Floorplan based on user
					// changes
					copyFloorplan(mFloorplantoSave, mFloorplan);
					mFloorView.setDimension(displayXScale, displayYScale);

					// send back result
					Intent intent = new Intent();
					// Returns mFloorplantoSave, which now holds the edited fields of the working
					// copy.
					intent.putExtra("Floorplan", mFloorplantoSave);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

			mCancelBtn = (Button) findViewById(R.id.cancelbtn);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});

			mFloorView = (CalibrationView) findViewById(R.id.calibrationView);
			// The view is loaded before the default-scale block below, since that block needs the
			// bitmap's pixel size.
			mFloorView.setBitmapFile(FloorplanFile, mFloorplan.xScale,
					mFloorplan.yScale);
			// A scale of 0 marks an uncalibrated plan. It gets a width of 200, a height in
			// proportion to the bitmap, and two markers 50 apart centred on the width. For a
			// 1000x500 bitmap, yScale = 100, recalibrateX = (200-50)/2/200*100 = 37.5 and
			// recalibrateX2 = 62.5.
			if (mFloorplan.xScale == 0)// this is a new floorplan with scale 0,0
			{
				mFloorplan.xScale = 200;
				mFloorplan.yScale = mFloorplan.xScale
						* mFloorView.getBitmapHeight()
						/ mFloorView.getBitmapWidth();
				mFloorplan.actualdist = 50;

				mFloorplan.recalibrateX = (mFloorplan.xScale - mFloorplan.actualdist)
						/ 2 / mFloorplan.xScale * 100;
				mFloorplan.recalibrateY = 50;
				mFloorplan.recalibrateX2 = (mFloorplan.xScale + mFloorplan.actualdist)
						/ 2 / mFloorplan.xScale * 100;
				mFloorplan.recalibrateY2 = 50;
			}
			mPlanname = (EditText) findViewById(R.id.planname);
			mPlanname.setText(mFloorplan.planname);

			// get the display unit preference
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			// The preference defaults to true, so feet are shown unless meters were chosen. Only
			// in meter mode are the unit labels replaced.
			isFeetDisplayed = prefs.getBoolean("isFeetChecked", true);
			if (!isFeetDisplayed) {

				displayUnit = 1;// else get the preference unit,
								// but the unit stored in DB
								// will
								// always be feet
				String strMetric = getString(R.string.strMetric);
				mDistUnit = (TextView) findViewById(R.id.calibrationDistUnit);
				mDistUnit.setText(strMetric);
				mHeightUnit = (TextView) findViewById(R.id.calibrationHeightUnit);
				mHeightUnit.setText(strMetric);
				mWidthUnit = (TextView) findViewById(R.id.calibrationWidthUnit);
				mWidthUnit.setText(strMetric);
			}
			displayXScale = Utility.displayLength(mFloorplan.xScale,
					mFloorplan.unit, displayUnit);// the display unit is
													// different from the
													// storage unit ie. Meter
			displayYScale = Utility.displayLength(mFloorplan.yScale,
					mFloorplan.unit, displayUnit);
			displayActualDist = Utility.displayLength(mFloorplan.actualdist,
					mFloorplan.unit, displayUnit);

			mXScale = (TextView) findViewById(R.id.XScale);
			mXScale.setText(String.format("%.2f", displayXScale));
			mYScale = (TextView) findViewById(R.id.YScale);
			mYScale.setText(String.format("%.2f", displayYScale));
			mActualDist = (EditText) findViewById(R.id.actualDist);
			mActualDist.setText(String.format("%.2f", displayActualDist));

			// Created in onCreate, so messages are handled on the UI thread. The view sends the
			// measured marker distance as "update" in the display unit. Only the distance and the
			// marker positions change here; the scales change only through the Calibrate button.
			Handler handle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					mFloorplan.actualdist = Utility.convertLength2Feet(msg
							.getData().getFloat("update"), displayUnit);
					FloorView.Vector2D tp = mFloorView.GetC1();
					mFloorplan.recalibrateX = tp.getX();
					mFloorplan.recalibrateY = tp.getY();
					tp = mFloorView.GetC2();
					mFloorplan.recalibrateX2 = tp.getX();
					mFloorplan.recalibrateY2 = tp.getY();

					displayActualDist = Utility.displayLength(
							mFloorplan.actualdist, mFloorplan.unit,
							displayUnit);
					mActualDist.setText(String.format("%.2f",
							displayActualDist));

				}
			};

			// Hands the view the stored marker positions, so the markers reappear where they were
			// last saved or at the defaults set above.
			mFloorView.setHandler(handle, mFloorplan.recalibrateX,
					mFloorplan.recalibrateY, mFloorplan.recalibrateX2,
					mFloorplan.recalibrateY2);
			// then display the scale
			displayXScale = Utility.displayLength(mFloorplan.xScale,
					mFloorplan.unit, displayUnit);
			displayYScale = Utility.displayLength(mFloorplan.yScale,
					mFloorplan.unit, displayUnit);
			mFloorView.setDimension(displayXScale, displayYScale);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Records this screen as the last page shown in the shared application state.
		DevoAndroidApplication.lastPage = "calibration";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.devo_action_bar, menu);

		return true;
	}

	// override this method to save Floorplan object referenced by Activity
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the working copy, not the incoming plan, so unsaved calibration edits survive
		// re-creation.
		outState.putSerializable("floorplan", mFloorplan);
	}

	/**
	 * set the actual distance of the anchored bars, if actual distance changes,
	 * scale the whole picture
	 * 
	 * @param newActualDist
	 *            , in FEET
	 */
	protected void reCalibrate(float newActualDist) {
		// Scales both dimensions by the ratio of the new to the old distance. With xScale 200,
		// actualdist 50 and a new distance of 100, xScale becomes 400. An equal distance leaves
		// the plan unchanged.
		float oldActualDist = mFloorplan.actualdist;
		if (newActualDist != oldActualDist) {
			mFloorplan.xScale = mFloorplan.xScale / oldActualDist * newActualDist;
			mFloorplan.yScale = mFloorplan.yScale / oldActualDist * newActualDist;
			mFloorplan.actualdist = newActualDist;
		}
	}

	/**
	 * copy the plan2 floor plan to the plan1
	 * 
	 * @param plan1
	 * @param plan2
	 */
	private void copyFloorplan(Floorplan plan1, Floorplan plan2) {

		// Copies these twelve fields only; any other fields of plan1 keep their values. The call
		// at start copies the incoming plan into the working copy, and Done copies it back the
		// other way.
		plan1.actualdist = plan2.actualdist;
		plan1.recalibrateX = plan2.recalibrateX;
		plan1.recalibrateX2 = plan2.recalibrateX2;
		plan1.recalibrateY = plan2.recalibrateY;
		plan1.recalibrateY2 = plan2.recalibrateY2;
		plan1.unit = plan2.unit;
		plan1.xScale = plan2.xScale;
		plan1.yScale = plan2.yScale;
		plan1.floorplanfile = plan2.floorplanfile;
		plan1.floorplanInfoPath = plan2.floorplanInfoPath;
		plan1.dbPrjPath = plan2.dbPrjPath;
		plan1.planname = plan2.planname;
	}
}
