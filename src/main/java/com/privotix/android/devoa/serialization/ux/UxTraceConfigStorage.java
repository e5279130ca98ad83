package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.UserExperienceEngine;

/**
 * Container class for a single TraceTest ux configuration. Reformats a
 * configuration of the ux for storage.
 */
public class UxTraceConfigStorage extends UxTestConfigStorage
{

    /**
     * NumOfTests is fixed at 5 and the SuccessRate threshold at 100, whatever the config holds.
     */
    public UxTraceConfigStorage(UserExperienceEngine.TraceTestConfig traceTestConfig,int configId)
    {
    	TestType = "Trace";
    	DisplayName = traceTestConfig.mTraceTestName;
    	InDefault = "0";
    	TestCategory = "IP";
        
        //TestParams is a list of UxTestParamStorage        
        TestParams.add(new UxTestParamStorage("HostName", traceTestConfig.mHostToTrace));
        TestParams.add( new UxTestParamStorage("NumOfTests", Integer.toString(5)));
        // mTimeoutSecs is written unconverted under the same Timeout name the ping config uses for
        // mTimeoutMsecs.
        TestParams.add( new UxTestParamStorage("Timeout", Integer.toString(traceTestConfig.mTimeoutSecs)));
        
        //TestThresholds is a list of UxTestThresholdStorage
        TestThresholds.add( new UxTestThresholdStorage("SuccessRate", Integer.toString(100)));
        this._configID = Integer.toString(configId);
    }
}
