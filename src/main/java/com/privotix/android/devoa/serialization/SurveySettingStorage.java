/*
 * Copies survey settings between a SurveySettingObj and flat private fields that can be saved to
 * and loaded from a file as one unit. The constructor reads from the live object, and
 * FillSurveySettingObj writes the stored values back, so a loaded instance can restore the
 * settings.
 */
package com.privotix.android.devoa.serialization;

import com.privotix.android.devoa.survey.SurveySettingObj;

/**
 * Storage class to store a SurveySetting data.
 */

public class SurveySettingStorage {
    /**
     * These initial values stay in place when the constructor is given null.
     */
    private boolean _isAutoSamplingEnable = false;
    private int _Sampling = 3;
    private float _propagation = 20f;
    private int _MinSignal = -80;
    private boolean _isAP = false;
    private String _SelectedSSID;
    private String _SelectMacAddress;
    private String _Surveyor;
    private String _location;
    private String _date;
    private String _note;
    private String _throughputUrl = "http://dl.google.com/picasa/picasa39-setup.exe";

    private float _FastSmoothValue = 5.0f;

    public SurveySettingStorage(SurveySettingObj data){
        if( data != null) {
            _isAutoSamplingEnable = data.autoSamplingOn;
            _Sampling = data.autoSamplingPeriod;
            _propagation = data.heatmapPropagation;
            _MinSignal = data.minsignal;
            _isAP = false;

            _SelectedSSID = data.throughputSSID;
            _SelectMacAddress = null;

            _Surveyor = data.sSurveyor;
            _location = data.sLocation;
            _date = data.sDate;

            _throughputUrl = data.mUrl;
            _note  = data.sNote;

            _FastSmoothValue = data.surveyPerformanceIndex;
        }
    }

    /**
     * Does nothing when given null; otherwise it overwrites every mapped field, copying nulls as
     * they stand when the stored strings are null.
     */
    public void FillSurveySettingObj(SurveySettingObj surveySetting){
        if( surveySetting != null) {
            surveySetting.autoSamplingOn = _isAutoSamplingEnable ;
            surveySetting.autoSamplingPeriod = _Sampling;
            surveySetting.heatmapPropagation = _propagation ;
            surveySetting.minsignal = _MinSignal;

            surveySetting.throughputSSID = _SelectedSSID;

            surveySetting.sSurveyor = _Surveyor;
            surveySetting.sLocation = _location;
            surveySetting.sDate = _date;

            surveySetting.sNote = _note;
            surveySetting.mUrl = _throughputUrl;

            // The stored float is rounded to the nearest whole number on the way back, so 5.5f
            // gives 6 and 5.4f gives 5.
            surveySetting.surveyPerformanceIndex = Math.round(_FastSmoothValue);
        }
    }
}
