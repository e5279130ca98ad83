/*
 * Shows and edits survey settings: auto sampling on/off and its interval, heatmap propagation
 * distance, minimum AP signal, a URL and a throughput SSID. Two more checkboxes, one of them
 * hidden at first, write straight to static flags on Utility. Values enter the fields through
 * loadSettingsFromObj or loadSettingFromPref, and onCreateView pushes them into the widgets via
 * updateUI, so loading and setDisplayFeet should come before the view is built. On the way out,
 * saveSettings and saveSettingsToPref first run syncUI, which checks each widget in turn and
 * copies it back into the fields; a failed check shows a toast and writes nothing out.
 */
package com.privotix.android.devoa.survey;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.engine.AmWifiManager;
import com.privotix.android.devoa.util.UnitLocale;
import com.privotix.android.devoa.util.Utility;

import org.apache.commons.lang3.math.NumberUtils;

public class SurveyConfigFrag extends Fragment {

	private boolean autoSamplingOn;
	private int autoSamplingPeriod;
	/**
	 * Held in feet whatever unit is displayed; syncUI converts meter entries to feet before
	 * storing them here.
	 */
	private float heatmapPropagation;
	private int minsignal;
	/**
	 * The same distance in the display unit; only updateUI sets it, and it is used only to fill
	 * the edit box.
	 */
	private float heatmapPropagationDisp;
	/**
	 * True shows feet; false shows meters, and both updateUI and syncUI then convert between
	 * units.
	 */
	private Boolean displayFeet = true;

	private View view;
	private EditText m_autosamplingEdit;
	private InputFilter[] mIntInputFilter2;
	private InputFilter[] mIntInputFilter4;
	private TextView m_HMunit;
	private EditText m_propagation;
	private EditText m_minsignal;
	private EditText m_urlEdit;
	private CheckBox m_autosamplingCheck;
	private InputFilter[] mfloatInputFilter;
	private EditText m_surveySSID;
	private String mUrl;

	/**
	 * This screen has no widget for it: it is loaded, clamped to 1..11 in updateUI, and written
	 * back on save.
	 */
	private int surveyPerformanceIndex;
	private String throughputSSID;
	/**
	 * Counts taps on the auto sampling checkbox; ten or more reveal the hidden auto survey
	 * section.
	 */
	private int clickCount = 0;

	// min and max values for autosampling interval
	private static final int MIN_AUTO_SAMPLING_PERIOD = 1;
	private static final int MAX_AUTO_SAMPLING_PERIOD = 10;

	// min and max values for AP seen signal threshold
	private static final int MIN_AP_SIGNAL_THRESHOLD = -101;
	private static final int MAX_AP_SIGNAL_THRESHOLD = -1;

	/**
	 * Propagation bounds in feet; syncUI compares the value, already converted to feet, against
	 * them.
	 */
	private static final float MIN_PROPOGATION_FEET = 10;
	private static final float MAX_PROPOGATION_FEET = 150;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.survey_config, container, false);

		// Reset so the hidden section needs ten fresh taps each time the view is built.
		clickCount = 0;
		
		final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_hidden_autosurvey);
		// If the static flag is already on, the section shows at once, so the user can still
		// switch it off.
		if (Utility.autoSurvey) layout.setVisibility(View.VISIBLE);

		final CheckBox autoSurveyCheck = (CheckBox) view.findViewById(R.id.CheckBox_autosurvey);
		autoSurveyCheck
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener
				() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean checked) {
						// Mirrors the checkbox into a static flag, so the setting is shared
						// outside this fragment as soon as it is toggled.
						if (!autoSurveyCheck.isChecked()) Utility.autoSurvey = false;
						else Utility.autoSurvey = true;
					}
				});
		
		final CheckBox fakeTP = (CheckBox) view.findViewById(R.id.CheckBox_useArtificialTPValue);
		fakeTP
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener
				() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean checked) {
						if (!fakeTP.isChecked()) Utility.fakeTPValue = false;
						else Utility.fakeTPValue = true;
					}
				});
		
		// tapping the auto sampling checkbox ten times reveals the hidden auto survey options
		m_autosamplingCheck = (CheckBox) view.findViewById(R.id.autosamCheck);
		m_autosamplingCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCount++;
				// Uses >= so that further taps leave the section visible instead of toggling it.
				if (clickCount >= 10) {
					layout.setVisibility(View.VISIBLE);
				}
			}
		});
	
		m_autosamplingEdit = (EditText) view.findViewById(R.id.samplingInterval);
		// Filters are built once per fragment instance and reused if the view is rebuilt. A length
		// of 2 caps the interval at two digits, so syncUI still has to reject 0 and 11..99.
		if (mIntInputFilter2 == null) {
			mIntInputFilter2 = new InputFilter[1];
			mIntInputFilter2[0] = new InputFilter.LengthFilter(2);
		}
		m_autosamplingEdit.setFilters(mIntInputFilter2);
		
		if (mIntInputFilter4 == null) {
			mIntInputFilter4 = new InputFilter[1];
			mIntInputFilter4[0] = new InputFilter.LengthFilter(4);
		}

		m_HMunit = (TextView) view.findViewById(R.id.hmunit);
		m_propagation = (EditText) view
				.findViewById(R.id.propagation);
		m_minsignal = (EditText) view.findViewById(R.id.minapsignal4display);
		m_urlEdit = (EditText) view.findViewById(R.id.url);

		m_surveySSID = (EditText) view.findViewById(R.id.editTextsurveySSID);
		Button btnrefresh = (Button) view.findViewById(R.id.btnRefreshSurvey);

		btnrefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The SSID list is read when the button is pressed, sorted in ascending
				// alphabetical order.
				AmWifiManager wifimanger = DevoAndroidApplication
						.GetWiFiManager();
				final ArrayAdapter<String> spinnerSSIDArrayAdapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_spinner_dropdown_item,
						wifimanger.getSsidStringsSortedAlphaAsc());

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setAdapter(spinnerSSIDArrayAdapter,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The chosen SSID goes into the field and the edit box; syncUI
								// later rereads the box, so a hand edit after picking wins.
								throughputSSID = spinnerSSIDArrayAdapter
										.getItem(which).toString();
								m_surveySSID.setText(throughputSSID);
							}

						});
				builder.show();
			}
		});

		if (mfloatInputFilter == null) {
			mfloatInputFilter = new InputFilter[1];
			mfloatInputFilter[0] = new InputFilter.LengthFilter(5);
		}

		// Must run after every widget reference above is assigned, since updateUI writes to each
		// of them.
		updateUI();
		return view;
	}

    private void updateUI() {
        // auto sampling
        m_autosamplingCheck.setChecked(autoSamplingOn);
        m_autosamplingEdit.setText(Integer.toString(autoSamplingPeriod));

        // Converts for display only; heatmapPropagation itself stays in feet.
        if (!displayFeet)
            heatmapPropagationDisp = Utility.convertToMeters(heatmapPropagation);
        else
            heatmapPropagationDisp = heatmapPropagation;

        // Two decimals, e.g. 20.0 feet shows as "20.00".
        m_propagation.setText(String.format("%.2f", heatmapPropagationDisp));

        // unit of the Heatmap
        m_HMunit.setText(Utility.displayUnit(displayFeet));

        m_minsignal.setText(Integer.toString(minsignal));
        // url
        if (mUrl != null && mUrl.length() != 0)
            m_urlEdit.setText(mUrl);

        // performance index, clamped to 1..11
        final int MAX_PERFORM_INDEX = 11;
        // Clamps to 1..11, e.g. 14 becomes 11, and 0 or any negative becomes 1.
        surveyPerformanceIndex = (surveyPerformanceIndex > MAX_PERFORM_INDEX) ? MAX_PERFORM_INDEX
                : surveyPerformanceIndex;
        surveyPerformanceIndex = (surveyPerformanceIndex <= 0) ? 1 : surveyPerformanceIndex;

        // SSID
        m_surveySSID.setText(throughputSSID);
    }

    /**
     * Returns false if the view was never inflated. Fields are checked one by one and stored as
     * they pass, so a failure at a later field still leaves the earlier fields updated, e.g.
     * minsignal changes even when the propagation check fails.
     */
    private Boolean syncUI() {
        if (null == m_minsignal)
            return false;

        // MinimalSginal
        String strMinSignal = m_minsignal.getText().toString().trim();
        Boolean _bNumberFlag = Utility.isNumber(strMinSignal);
        if (_bNumberFlag == false) {
            String msg = "Minimal Signal value '" + strMinSignal + "' is not a valid number";
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        // If parsing fails it falls back to -101. The accepted range is -101..-1 inclusive: "-50"
        // passes, while "0" or "-120" shows a toast.
        int value = NumberUtils.toInt(m_minsignal.getText().toString().trim(), -101);

        // check boundary
        if (!(value <= -1 && value >= -101)) {
            Toast.makeText(getActivity(),
                    "Please enter between " + String.valueOf(-101)
                            + " and " + String.valueOf(-1)
                            + " for the AP Signal Threshold", Toast.LENGTH_SHORT)
                    .show();
            return false;

        }
        minsignal = value;
        

        // Propagation
        String strPropagation = m_propagation.getText().toString().trim();
        _bNumberFlag = Utility.isNumber(strPropagation);
        if (_bNumberFlag == false) {
            String msg = "Propogation value '" + strPropagation
                    + "' is not a valid number";
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Falls back to 20.0 if parsing fails. In meter mode the value is converted to feet first,
        // so the range check is always done in feet.
        float fvalue = NumberUtils.toFloat(m_propagation.getText().toString().trim(), 20.0f);
        float minValue = MIN_PROPOGATION_FEET;
        float maxValue = MAX_PROPOGATION_FEET;
        if (!displayFeet) {
            fvalue = Utility.convertLength2Feet(fvalue, 1);
        }
        // The bounds in the message are turned back into the display unit by dividing by the
        // ratio; in feet mode the ratio is 1, so the message reads 10.00 - 150.00.
        final float _unit_conv_param = displayFeet ? 1.0f : UnitLocale.UNIT_CONVERT_RATIO;
        minValue = MIN_PROPOGATION_FEET / _unit_conv_param;
        maxValue = MAX_PROPOGATION_FEET / _unit_conv_param;
        // In feet mode, for example, "200" is rejected and "20" is stored as 20.0.
        if (fvalue < MIN_PROPOGATION_FEET
                || fvalue > MAX_PROPOGATION_FEET) {
            String msg = String.format(
                    "Propogation Threshold is Out of Range (%.2f - %.2f) %s",
                    minValue, maxValue, Utility.displayUnit(displayFeet));
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        heatmapPropagation = fvalue;

        // Autosampling Interval
        String strAutoSamplingEdit = m_autosamplingEdit.getText().toString().trim();
        _bNumberFlag = Utility.isNumber(strAutoSamplingEdit);
        if (_bNumberFlag == false) {
            String msg = "Auto Sampling Interval value '" + strAutoSamplingEdit
                    + "' is not a valid number";
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        // check boundary
        value = NumberUtils.toInt(strAutoSamplingEdit, 3);
        if (!(value >= MIN_AUTO_SAMPLING_PERIOD
                    && value <= MAX_AUTO_SAMPLING_PERIOD)) {
            Toast.makeText(getActivity(), "Sampling Interval Threshold is Out of Range: "
                            + String.valueOf(MIN_AUTO_SAMPLING_PERIOD) + " and "
                            + String.valueOf(MAX_AUTO_SAMPLING_PERIOD),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        autoSamplingPeriod = value;
        // The checkbox, URL and SSID get no checks: the trimmed text is stored as typed, and empty
        // text is allowed.
        autoSamplingOn = m_autosamplingCheck.isChecked();
        mUrl = m_urlEdit.getText().toString().trim();
        throughputSSID = m_surveySSID.getText().toString().trim();

        return true;
    }

    /**
     * Writes nothing unless syncUI succeeds. The auto sampling flag is stored as 1 or 0, and
     * confUpdated marks the bundle as holding edited settings.
     */
    public void saveSettingsToPref(Bundle pref) {
        if (syncUI()) {
            pref.putInt("AutoSampling", autoSamplingOn ? 1 : 0);
            pref.putInt("AutoSamplingPeriod", autoSamplingPeriod);
            pref.putFloat("HeatmapPropagation", heatmapPropagation);
            pref.putInt("MinSignal", minsignal);
            pref.putInt("PerformanceIndex", surveyPerformanceIndex);
            pref.putString("Url", mUrl);
            pref.putString("TPSSID", throughputSSID);
            pref.putBoolean("confUpdated", true);
            super.onPause();
        }
    }

    /**
     * A null config is ignored. Only the fields change; the widgets show the new values the next
     * time onCreateView runs updateUI.
     */
    public void loadSettingsFromObj(SurveySettingObj config) {
        if (config != null){
            autoSamplingOn = config.autoSamplingOn;
            autoSamplingPeriod = config.autoSamplingPeriod;
            heatmapPropagation = config.heatmapPropagation;
            minsignal = config.minsignal;
            mUrl = config.mUrl;
            surveyPerformanceIndex = config.surveyPerformanceIndex;
            throughputSSID = config.throughputSSID;
        }
    }

    /**
     * Defaults for missing keys are auto sampling on, period 1, propagation 20 feet, signal -101,
     * index 5, and empty URL and SSID. Auto sampling is on only when the stored int is exactly 1.
     */
    public void loadSettingFromPref(Bundle pref) {
        if (pref != null){
            autoSamplingOn = (pref.getInt("AutoSampling", 1) == 1);
            autoSamplingPeriod = pref.getInt("AutoSamplingPeriod", 1);
            heatmapPropagation = pref.getFloat("HeatmapPropagation", 20.0f);
            minsignal = pref.getInt("MinSignal", -101);
            mUrl = pref.getString("Url", "");
            surveyPerformanceIndex = pref.getInt("PerformanceIndex", 5);
            throughputSSID = pref.getString("TPSSID", "");
        }
    }
	
    /**
     * If validation fails it returns false and leaves config untouched. reprocessHeatmap is raised
     * when the signal threshold, the performance index or the propagation changes, and it is never
     * cleared here, so an earlier true stays set. Propagation uses exact float comparison.
     */
    public Boolean saveSettings(SurveySettingObj config) {

        if (!syncUI())
            return false;

        config.autoSamplingOn = autoSamplingOn;
        config.autoSamplingPeriod = autoSamplingPeriod;

        if (config.minsignal != minsignal)
            config.reprocessHeatmap = true;
        config.minsignal = minsignal;

        if (config.surveyPerformanceIndex != surveyPerformanceIndex)
            config.reprocessHeatmap = true;
        config.surveyPerformanceIndex = surveyPerformanceIndex;

        if (config.heatmapPropagation != heatmapPropagation)
            config.reprocessHeatmap = true;
        config.heatmapPropagation = heatmapPropagation;

        config.mUrl = mUrl;
        config.throughputSSID = throughputSSID;

        return true;
    }

    /**
     * Rewrites the box to fit min..max: empty text counts as min, and a value at or below min
     * becomes min without notice. Above max it becomes max and a warning dialog appears; e.g. with
     * 1..10, "15" becomes "10" and "0" becomes "1".
     */
    @SuppressWarnings("unused")
    private void checkIntValueRange(EditText s, int min, int max) {

        String str = s.getText().toString().trim();
        if (str.length() == 0)
            str = String.valueOf(min);

        int val = Integer.parseInt(str.trim());
        try {
            if (val <= min)
                s.setText(String.valueOf(min));
            else if (val > max) {
                s.setText(String.valueOf(max));
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(getString(R.string.warning));
                String str_msg = "Value Out of Range of : "
                        + String.valueOf(min) + " and " + String.valueOf(max);
                builder.setMessage(str_msg);
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The OK button only dismisses the warning; the clamped value
                                // stays in the box.
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (NumberFormatException e) {

        }

    }

    /**
     * Call this before the view is built and before saving: updateUI and syncUI both read the flag
     * to decide which unit the propagation box is in.
     */
    public void setDisplayFeet(boolean isDisplayFeet) {
        this.displayFeet = isDisplayFeet;

    }
	
}
