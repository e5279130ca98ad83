/*
 * Converts a YouTube test configuration into the generic UX test config storage: it fills fixed
 * type, category and default fields, adds three parameters (suggested quality, timeout and video
 * URL) and four pass thresholds taken from the config, and stores the numeric config id as text.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.UserExperienceEngine;

public class UxYoutubeConfigStorage extends UxTestConfigStorage
{
	public UxYoutubeConfigStorage(final UserExperienceEngine.YoutubeTestConfig config, int configId)
	{
		TestType = "Youtube";
		DisplayName = config.mYoutubeTestConfigName;
		InDefault = "0";
		TestCategory = "Application";
		TestParams.add(new UxTestParamStorage("SuggestedQuality", "default"));
		TestParams.add(new UxTestParamStorage("TimeOut", Integer
				.toString(config.mMaxDurationSecs)));
		TestParams.add(new UxTestParamStorage("URLToEmbeddedVideo",
				config.mUrl));
		// The play-time ratio threshold is fixed at 110 and is not read from the config.
		TestThresholds.add(new UxTestThresholdStorage("ActualPlayTimeRatio",
				Integer.toString(110)));
		TestThresholds.add(new UxTestThresholdStorage("BufferRatio",
				Integer.toString(config.mFreezeRate)));
		TestThresholds.add(new UxTestThresholdStorage("Interruptions", Integer
				.toString(config.mInterruptions)));
		TestThresholds.add(new UxTestThresholdStorage("StartupTime", Float
				.toString(config.mStartupTime)));
		// The id is kept as a string, so 42 is stored as "42".
		_configID = Integer.toString(configId);
	}

}
