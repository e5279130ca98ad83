/*
 * Builds the stored config for an HTTP download test from an HTTP config. It copies the timeout,
 * size and time limits, URL, throughput threshold and success rate, adds fixed values for test
 * count and SSL, and stores the id as text.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.UserExperienceEngine;

public class UxHttpConfigStorage extends UxTestConfigStorage{
    
    public UxHttpConfigStorage(UserExperienceEngine.HttpTestConfig config, int id){        
        
        this.TestType = "HTTP_Download";
        this.DisplayName = config.mHttpTestName;
        this.InDefault = "0";
        this.TestCategory = "Protocol";
        TestParams.add(new UxTestParamStorage("Timeout", Integer.toString(config.mTimeoutSecs)));
        TestParams.add(new UxTestParamStorage("MaxSize",Integer.toString(config.mMaxSizeMB)));
        TestParams.add(new UxTestParamStorage("MaxTime", Integer.toString(config.mMaxTimeSecs)));
        // The number of tests is fixed at 5.
        TestParams.add(new UxTestParamStorage("NumOfTests",Integer.toString(5)));
        TestParams.add(new UxTestParamStorage("URL", config.mUrl));
        // UseSSL is always stored as 0, whatever scheme the URL uses.
        TestParams.add(new UxTestParamStorage("UseSSL", Integer.toString(0))); 
        TestThresholds.add(new UxTestThresholdStorage("DownloadAvgThroughput", Float.toString(config.mAvgThroughputMbps)));        
        TestThresholds.add(new UxTestThresholdStorage("SuccessRate", Integer.toString(config.mSuccessRate)));

        _configID = Integer.toString(id);       
    }   
}
