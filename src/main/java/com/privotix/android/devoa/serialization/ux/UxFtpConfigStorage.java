/*
 * Builds the stored config for an FTP download test from an FTP config. It copies the URL, user
 * name, anonymous flag as 1/0, timeout, size and time limits, throughput threshold and success
 * rate, and stores the id as text.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.UserExperienceEngine;

public class UxFtpConfigStorage extends UxTestConfigStorage{
    
    public UxFtpConfigStorage(UserExperienceEngine.FtpTestConfig config, int id){        
        
        this.TestType = "FTP_Download";
        this.DisplayName = config.mFtpTestName;
        this.InDefault = "0";
        this.TestCategory = "Protocol";
        TestParams.add(new UxTestParamStorage("URL", config.mUrl));
        TestParams.add(new UxTestParamStorage("Username", config.userName));
        // The password is always stored as an empty string, and only the user name is copied from
        // the config.
        TestParams.add(new UxTestParamStorage("Password", ""));
        TestParams.add(new UxTestParamStorage("UseAnonymous", Integer.toString(config.useAnonymous?1:0)));
        TestParams.add(new UxTestParamStorage("Timeout", Integer.toString(config.mTimeoutSecs)));
        // The number of tests is fixed at 5.
        TestParams.add(new UxTestParamStorage("NumOfTests",Integer.toString(5)));
        TestParams.add(new UxTestParamStorage("MaxSize",Integer.toString(config.mMaxSizeMB)));
        TestParams.add(new UxTestParamStorage("MaxTime", Integer.toString(config.mMaxTimeSecs)));
        // The throughput threshold is written as float text, so 2.5 becomes "2.5".
        TestThresholds.add(new UxTestThresholdStorage("DownloadAvgThroughput", Float.toString(config.mAvgThroughputMbps)));        
        TestThresholds.add(new UxTestThresholdStorage("SuccessRate", Integer.toString(config.mSuccessRate)));

        _configID = Integer.toString(id);       
    }   
}
