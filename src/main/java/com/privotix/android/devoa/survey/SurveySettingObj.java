/*
 * Holds the survey settings and project info, and can travel both by Java serialization and as a
 * Parcelable. For parceling, every field is turned into a 15-string array in a fixed order and
 * parsed back from the same positions, so adding a field means changing writeToParcel, the array
 * size and the Parcel constructor together.
 */
package com.privotix.android.devoa.survey;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SurveySettingObj implements Parcelable, Serializable {

	private static final long serialVersionUID = 1226302736236254861L;
	
	public static final Parcelable.Creator<SurveySettingObj> CREATOR = new Parcelable.Creator<SurveySettingObj>() {
	    public SurveySettingObj createFromParcel(Parcel in) {
	        return new SurveySettingObj(in); 
	    }

	    public SurveySettingObj[] newArray(int size) {
	        return new SurveySettingObj[size];
	    }
	};
	
	// Variables for survey-related settings
	public Boolean isFeetChecked = true;
	/**
	 * Defaults used until a deserialized config or a parcel sets the field.
	 */
	public boolean autoSamplingOn = false;
	public int autoSamplingPeriod = 3;
	public int minsignal = -80;
	public float heatmapPropagation = 20f;
	public String mUrl = "https://www.wi-fi.org/system/files/Wi-Fi_CERTIFIED_ac_infographic_20130619.pdf";
	public int surveyPerformanceIndex = 5;
	public String throughputSSID = "";
	public Boolean reprocessHeatmap = false;
	
	// Variables for additional project information
	public String sNote;
	public String sDate;
	public String sSurveyor;
	public String sLocation;
	public float width;
	public float height;
	
	public SurveySettingObj() {
	}
	
	public SurveySettingObj(Parcel in) {
        // Must match the 15 strings written by writeToParcel, or readStringArray fails.
        String[] data = new String[15];
        in.readStringArray(data);
         
        sNote = data[0];
        sDate = data[1];
        sSurveyor = data[2];
        sLocation = data[3];
        // Numbers and booleans come back through String.valueOf and parse: width 12.5 is written
        // as "12.5" and parsed back to 12.5.
        width = Float.parseFloat(data[4]);
        height = Float.parseFloat(data[5]);
        // A null Boolean is written as "null", and parseBoolean turns that into false.
        isFeetChecked = Boolean.parseBoolean(data[6]);
        autoSamplingOn = Boolean.parseBoolean(data[7]);
        minsignal = Integer.parseInt(data[8]);
        autoSamplingPeriod = Integer.parseInt(data[9]);
        heatmapPropagation = Float.parseFloat(data[10]);
        mUrl = data[11];
        surveyPerformanceIndex = Integer.parseInt(data[12]);
        throughputSSID = data[13];
        reprocessHeatmap = Boolean.parseBoolean(data[14]);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Position in this array is the field's identity; the Parcel constructor reads index 8 as
		// minsignal and 9 as autoSamplingPeriod, matching this order.
		dest.writeStringArray(new String[] { sNote, sDate, sSurveyor, sLocation,
                 String.valueOf(width), String.valueOf(height), String.valueOf(isFeetChecked), String.valueOf(autoSamplingOn), String.valueOf(minsignal),
                 String.valueOf(autoSamplingPeriod), String.valueOf(heatmapPropagation), mUrl, String.valueOf(surveyPerformanceIndex), throughputSSID, 
                 String.valueOf(reprocessHeatmap)});
	}
	
	public void setDimensions(float width, float height) {
		this.height = height;
		this.width = width;		
	}

	public void setLengthUnit(boolean isFeet) {
		isFeetChecked = isFeet;		
	}
}
