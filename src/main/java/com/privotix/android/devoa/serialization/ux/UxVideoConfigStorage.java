/*
 * Turns one video test configuration into the generic storage form. The URL, duration limit,
 * freeze rate, interruption count and startup time come from the config. SuggestedQuality and
 * ActualPlayTimeRatio are constants. The id passed in becomes the config's _configID string.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.UserExperienceEngine;

/**
 * Container class for a VideoTest ux configuration. Reformats a
 * configuration of the ux for storage.
 */
public class UxVideoConfigStorage extends UxTestConfigStorage {
	 public UxVideoConfigStorage(UserExperienceEngine.VideoTestConfig videoTestConfig,int id)
	    {
	    	TestType = "Online_Video";
	    	DisplayName = videoTestConfig.mVideoTestConfigName;
	    	InDefault = "0";
	    	TestCategory = "Application";
	    	
	    	TestParams.add( new UxTestParamStorage("SuggestedQuality", "default"));
	        // The TimeOut parameter is taken from mMaxDurationSecs.
	        TestParams.add( new UxTestParamStorage("TimeOut", Integer.toString(videoTestConfig.mMaxDurationSecs)));
	        TestParams.add( new UxTestParamStorage("URLToEmbeddedVideo", videoTestConfig.mUrl));
	        //TestThresholds
	        TestThresholds.add( new UxTestThresholdStorage("ActualPlayTimeRatio", Integer.toString(110)));
	        TestThresholds.add( new UxTestThresholdStorage("BufferRatio", Integer.toString( videoTestConfig.mFreezeRate)));
	        TestThresholds.add( new UxTestThresholdStorage("Interruptions", Integer.toString(videoTestConfig.mInterruptions)));
	        // The startup time is a float, so it is stored as, for example, "2.5" rather than an
	        // integer string.
	        TestThresholds.add( new UxTestThresholdStorage("StartupTime", Float.toString(videoTestConfig.mStartupTime)));
	        _configID = Integer.toString(id);
	    }

}
