/*
 * Turns an audio test configuration into the generic stored config form. It sets a fixed test
 * type, category and default flag, then adds named parameters and thresholds built as strings from
 * the config fields, and stores the given id as text.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.UserExperienceEngine;

public class UxAudioConfigStorage  extends UxTestConfigStorage {

	public UxAudioConfigStorage(UserExperienceEngine.AudioTestConfig config, int id){		
		
		this.TestType = "Online_Audio";
		this.DisplayName = config.mAudioTestConfigName;
		this.InDefault = "0";
		this.TestCategory = "Application";

		TestParams.add(new UxTestParamStorage("SuggestedQuality", "default"));
		TestParams.add(new UxTestParamStorage("TimeOut", Integer.toString(config.mMaxDurationSecs)));
		TestParams.add(new UxTestParamStorage("URLToEmbeddedAudio", config.mUrl));		
		
		// The ActualPlayTimeRatio threshold is fixed at 110 and not read from the config, while
		// the other three thresholds copy config fields.
		TestThresholds.add(new UxTestThresholdStorage("ActualPlayTimeRatio", Integer.toString(110)));
		TestThresholds.add(new UxTestThresholdStorage("BufferRatio", Integer.toString(config.mFreezeRate)));
		TestThresholds.add(new UxTestThresholdStorage("Interruptions", Integer.toString(config.mInterruptions)));		
		TestThresholds.add(new UxTestThresholdStorage("StartupTime", Float.toString(config.mStartupTime)));

		_configID = Integer.toString(id);
		
	}	
}
