/*
 * Turns one in-memory ping test configuration into the generic storage form, made of display
 * fields, a parameter list and a threshold list. Domain, Timeout, SuccessRate and the display name
 * come from the config. Every other entry is a constant, no matter what the config holds.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.UserExperienceEngine;

/** Container class for a single PingTest ux configuration. Reformats a configuration of the ux for storage. */
public class UxPingConfigStorage extends UxTestConfigStorage
{

    public UxPingConfigStorage(UserExperienceEngine.PingTestConfig pingTestConfig,int id)
    {
        TestType = "Ping";
        DisplayName = pingTestConfig.mPingTestName;
        InDefault = "0";
        TestCategory = "IP";
        
        // Only Domain carries the host, and IP is always stored empty.
        TestParams.add( new UxTestParamStorage("Domain", pingTestConfig.mHostToPing));
        TestParams.add( new UxTestParamStorage("IP", ""));
        TestParams.add( new UxTestParamStorage("SelectIPorDomain", Integer.toString(1)));
        TestParams.add( new UxTestParamStorage("NumOfTests", Integer.toString(5)));
        // The value is mTimeoutMsecs, written unchanged as a decimal string.
        TestParams.add( new UxTestParamStorage("Timeout", Integer.toString(pingTestConfig.mTimeoutMsecs)));
        
        //TestThresholds is a list of UxTestThresholdStorage
        TestThresholds.add( new UxTestThresholdStorage("AvgRTT", Integer.toString(100)));
        // Both RTT thresholds are fixed at 100, and the SuccessRate threshold is the only one
        // taken from the config.
        TestThresholds.add( new UxTestThresholdStorage("MaxRTT", Integer.toString(100)));
        TestThresholds.add( new UxTestThresholdStorage("SuccessRate", Integer.toString(pingTestConfig.mSuccessRate)));
        // The id is supplied by the caller, for example UxTestProfileStorage, which numbers the
        // configs in sequence.
        this._configID = Integer.toString(id);
    }
}
