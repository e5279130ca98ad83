/*
 * Holds one survey project: its folder path, floor plan, optional task path and survey settings.
 * loadSurveySetting reads the settings from a config file in the project folder; if that file is
 * missing, it first copies the default config from the app's survey database directory.
 * setProjectPath has to be called before loading.
 */
package com.privotix.android.devoa.survey;

import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.io.Serializable;

public class SurveyProject implements Serializable {
	
	 public SurveySettingObj surveySettingObj;
	 public Floorplan floorPlan;
	private static final long serialVersionUID = -6054896631114808269L;
	private String projectPath;
	private String surveyTaskPath = null;
	
	public void setProjectPath(String projectdbpath) {
		this.projectPath = projectdbpath;
	}
	
	public String getProjectPath() {
		return this.projectPath;
	}
	
	public void setSurveyTaskPath(String surveyTaskPath) {
		this.surveyTaskPath = surveyTaskPath;
	}
	
	public String getSurveyTaskPath() {
		return this.surveyTaskPath;
	}
	
	
	public SurveyProject() {
		surveySettingObj = new SurveySettingObj();
	}
	
	/**
	 * Any failure, including a missing file, is caught and printed, and surveySettingObj keeps the
	 * values it already had.
	 */
	public void loadSurveySetting(){
		try {
			String tempSurveySettingPath = getProjectPath() +File.separator+ "SurveySetting.config";
			File surveySettingFile = new File(tempSurveySettingPath);

			if(!surveySettingFile.exists()){ // no settings file, copy default
				String defaultSurveySettingPath = Utility.getDevoSurveyDBDirectory().getPath()+ File.separator + "SurveySetting.config";
				File defaultSurveySettingFile = new File(defaultSurveySettingPath);
				
				if(defaultSurveySettingFile.exists()){ // first time usage. No settings file exists.
					Utility.copyFile(defaultSurveySettingFile, surveySettingFile);
				}
			}
			
			// Deserializes into the existing object rather than replacing it, so references held
			// elsewhere see the loaded values.
			SerializationManager.DeSerializeSurveySetting(tempSurveySettingPath, surveySettingObj);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
