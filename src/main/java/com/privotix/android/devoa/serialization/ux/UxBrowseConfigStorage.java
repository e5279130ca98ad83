/*
 * Builds the stored config for a web browsing test from a browse config. It copies the name, URL,
 * time limit and success-rate threshold, and stores the id as text.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.UserExperienceEngine;

public class UxBrowseConfigStorage extends UxTestConfigStorage {

	public UxBrowseConfigStorage(UserExperienceEngine.BrowseTestConfig config, int id){		
				
		this.TestType = "Web_Browsing";
		this.DisplayName = config.mBrowseTestConfigName;
		this.InDefault = "0";
		this.TestCategory = "Application";

		TestParams.add(new UxTestParamStorage("MaxTime", Integer.toString(config.mMaxTimeSecs)));		
        // The number of tests is fixed at 5, whatever the config says.
        TestParams.add(new UxTestParamStorage("NumOfTests", Integer.toString(5)));
        TestParams.add(new UxTestParamStorage("URLToWebsite", config.mUrl));				
		
		TestThresholds.add(new UxTestThresholdStorage("SuccessRate", Integer.toString(config.mSuccessRate)));

		_configID = Integer.toString(id);

	}
}
