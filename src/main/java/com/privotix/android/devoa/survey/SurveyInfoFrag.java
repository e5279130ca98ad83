/*
 * Shows and edits a project's descriptive info (surveyor, location, note, date, floor dimensions)
 * and moves it between the form, a Bundle and a SurveySettingObj. Data must be loaded, and the
 * display unit chosen, before onCreateView, because only updateUI copies the fields into the
 * widgets and loading alone does not refresh them. Dimensions are kept in their stored unit and
 * also in a display copy converted to the unit chosen with setDisplayFeet.
 */
package com.privotix.android.devoa.survey;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SurveyInfoFrag extends Fragment {
	private TextView m_width, m_height, m_unit;
	private EditText m_Surveyor;
	private EditText m_Location;
	private TextView m_Date;
	private EditText m_Note;
	
	/**
	 * Must be set before loading, since the display dimensions are converted when loading, not
	 * when drawn.
	 */
	private Boolean displayFeet = true; // show width/height in feet or meters
	private View view;

	private String sNote;
	private String sDate;
	private String sSurveyor;
	private String sLocation;
	private Boolean bIsFeet;
	
	private float fWidth;
	private float fHeight;
	/**
	 * Display copies of the dimensions, in the unit given by displayFeet; fWidth and fHeight stay
	 * in the stored unit.
	 */
	private float iWidthDisp;
	private float iHeightDisp;
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.survey_info, container, false);
		
		m_width = (TextView) view.findViewById(R.id.dimension_width);
		m_height = (TextView) view.findViewById(R.id.dimension_height);
		m_unit = (TextView) view.findViewById(R.id.dimension_unit);
		m_Surveyor = (EditText) view	.findViewById(R.id.surveyor);
		m_Location = (EditText) view	.findViewById(R.id.location);
		m_Date = (TextView) view	.findViewById(R.id.date);
		m_Note = (EditText) view	.findViewById(R.id.note);
		
		updateUI();

		return view;
	}
	
	/**
	 * Always sets today's date, as month/day/four-digit year, overwriting any loaded sDate, so a
	 * save records the date the form was last built.
	 */
	private void updateUI(){
		m_Note.setText(sNote);

		m_Surveyor.setText(sSurveyor);
		m_Location.setText(sLocation);
		
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		sDate = df.format(new Date());
		m_Date.setText(sDate);
		
		// Shown with two decimals; the values saved keep full float precision.
		m_width.setText(String.format("%.2f", iWidthDisp));
		m_height.setText(String.format("%.2f", iHeightDisp));
		m_unit.setText(Utility.displayUnit(displayFeet));
	}

	
	public void saveSettingsToPref(Bundle projectSettings) {

		// save settings to project settings or temp object for future saves.
		if(!syncUI()) { // pull from UI
			return;
		}
		
		projectSettings.putString("sSurveyor", sSurveyor);
		projectSettings.putString("sLocation", sLocation);		
		projectSettings.putString("sDate", sDate);
		projectSettings.putString("sNote", sNote);
		
		// Saved under iWidth and iHeight in the stored unit, with sUnit recording whether that
		// unit is feet.
		projectSettings.putFloat("iWidth", fWidth);
		projectSettings.putFloat("iHeight", fHeight);
		projectSettings.putBoolean("sUnit", bIsFeet);
		
		projectSettings.putFloat("iWidthDisp", iWidthDisp);
		projectSettings.putFloat("iHeightDisp", iHeightDisp);
		
		
		projectSettings.putBoolean("infoUpdated", true);
		super.onPause();
	}

	
	
	public void loadSettingsFromObj(SurveySettingObj surveyProject) {
		if (surveyProject != null) {
			sNote = surveyProject.sNote;
			sDate = surveyProject.sDate;
			sSurveyor = surveyProject.sSurveyor;
			sLocation = surveyProject.sLocation;
			fWidth = surveyProject.width;	
			fHeight = surveyProject.height;
			bIsFeet = surveyProject.isFeetChecked;
			// Stored in feet but shown in meters gives the meters branch, stored in meters but
			// shown in feet gives the feet branch, and matching units are copied unchanged.
			if(bIsFeet && !displayFeet){ // switching from feet to meters
				iWidthDisp = Utility.convertToMeters(surveyProject.width);
				iHeightDisp = Utility.convertToMeters(surveyProject.height);
			} else if(!bIsFeet && displayFeet){ // switching from meters to feet
				iWidthDisp = Utility.convertToFeet(surveyProject.width);
				iHeightDisp = Utility.convertToFeet(surveyProject.height);
			} else { // no need to switch, or not switchable
				iWidthDisp = fWidth;
				iHeightDisp = fHeight;
			}
		}
	}

	public void loadSettingFromPref(Bundle projectSettings) {
		if (projectSettings != null) {
			// Missing keys default to empty strings, zero dimensions and feet, so a fresh Bundle
			// gives a blank form.
			sNote = projectSettings.getString("sNote", "");
			sDate = projectSettings.getString("sDate", "");
			sSurveyor = projectSettings.getString("sSurveyor", "");
			sLocation = projectSettings.getString("sLocation", "");
			fWidth = projectSettings.getFloat("iWidth", 0);	
			fHeight = projectSettings.getFloat("iHeight", 0);
			bIsFeet = projectSettings.getBoolean("sUnit", true);
			if(bIsFeet && !displayFeet){ // switching from feet to meters
				iWidthDisp = Utility.convertToMeters(fWidth);
				iHeightDisp = Utility.convertToMeters(fHeight);
			} else if(!bIsFeet && displayFeet){ // switching from meters to feet
				iWidthDisp = Utility.convertToFeet(fWidth);
				iHeightDisp = Utility.convertToFeet(fHeight);
			} else { // no need to switch, or not switchable
				iWidthDisp = fWidth;
				iHeightDisp = fHeight;
			}
		}
	}
	
	/**
	 * Uses m_Surveyor as the test for whether onCreateView has run. Only the three free-text
	 * fields are read back, trimmed; the date and dimensions are not editable here.
	 */
	private Boolean syncUI() {
		if(m_Surveyor==null) {
			return false;
		}
		sSurveyor = m_Surveyor.getText().toString().trim();
		sLocation = m_Location.getText().toString().trim();
		sNote = m_Note.getText().toString().trim();
		
		return true;
	}

	public void saveSettings(SurveySettingObj surveyProject) {
		
		// If the view was never built, the values last loaded are written back unchanged.
		syncUI();
		
		surveyProject.sNote = sNote;
		surveyProject.sSurveyor = sSurveyor;	
		surveyProject.sLocation = sLocation;		
	}

	/* Choose whether width/height are shown in feet or meters */
	public void setDisplayFeet(boolean isDisplayFeet) {
		displayFeet = isDisplayFeet;
	}
}
