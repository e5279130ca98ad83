/*
 * Gathers the result of every test in a profile into one list of generic result storage objects.
 * It reads each config's testResult and casts it to the matching result class. It wraps each
 * result in the type-specific storage class, in the same type order that UxTestProfileStorage uses
 * for configs. A second constructor creates an empty list, which callers can fill themselves.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.AudioTest;
import com.privotix.android.devoa.userexperience.BrowseTest;
import com.privotix.android.devoa.userexperience.ConnectionTest;
import com.privotix.android.devoa.userexperience.DnsTest;
import com.privotix.android.devoa.userexperience.FtpTest;
import com.privotix.android.devoa.userexperience.HttpTest;
import com.privotix.android.devoa.userexperience.PingTest;
import com.privotix.android.devoa.userexperience.TraceTest;
import com.privotix.android.devoa.userexperience.UserExperienceEngine;
import com.privotix.android.devoa.userexperience.VideoTest;
import com.privotix.android.devoa.userexperience.YoutubeTest;

import java.util.ArrayList;

/** Container class for an array of ux results. Reformats an array of ux results for storage. */
public class UxTestResultArrayStorage
{
    /**
     * The order follows the profile's config order, so entry i belongs to the config whose
     * _configID is i.
     */
    public ArrayList<UxTestResultStorage> TestResultList = new ArrayList<UxTestResultStorage>();

    public UxTestResultArrayStorage(UserExperienceEngine.TestProfile profile)
    {
    	// The connection result is always first. Each cast fails with ClassCastException if
    	// testResult holds a different result class.
    	TestResultList.add(new UxConnectionResultStorage((ConnectionTest.ConnectionTestResult) profile.mConnectionConfig.testResult));

        // The loop order must stay identical to UxTestProfileStorage, because results are paired
        // with configs only by position.
        for (UserExperienceEngine.AudioTestConfig audioTestConfig : profile.mAudioTestConfigs)
        {
            TestResultList.add(new UxAudioResultStorage((AudioTest.AudioTestResult) audioTestConfig.testResult));
        }

        for (UserExperienceEngine.BrowseTestConfig browseTestConfig : profile.mBrowseTestConfigs)
        {
            TestResultList.add(new UxBrowseResultStorage((BrowseTest.BrowseTestResult) browseTestConfig.testResult));
        }

        for (UserExperienceEngine.DnsTestConfig dnsTestConfig : profile.mDnsTestConfigs)
        {
            TestResultList.add(new UxDnsResultStorage((DnsTest.DnsResult) dnsTestConfig.testResult));
        }

        for (UserExperienceEngine.FtpTestConfig ftpTestConfig : profile.mFtpTestConfigs)
        {
            TestResultList.add(new UxFtpResultStorage((FtpTest.FtpTestResult) ftpTestConfig.testResult));
        }

        for (UserExperienceEngine.HttpTestConfig httpTestConfig : profile.mHttpTestConfigs)
        {
            // A null testResult passes the cast, but the HTTP, ping, trace and video storage
            // constructors read its fields, so those tests must have run first.
            TestResultList.add(new UxHttpResultStorage((HttpTest.HttpTestResult) httpTestConfig.testResult));
        }

        for (UserExperienceEngine.PingTestConfig pingTestConfig : profile.mPingTestConfigs)
        {
            // Each ping config contributes exactly one entry, even if its result has no usable
            // iterations.
            TestResultList.add(new UxPingResultStorage((PingTest.PingTestResult) pingTestConfig.testResult));
        }

        for (UserExperienceEngine.TraceTestConfig traceTestConfig : profile.mTraceTestConfigs)
        {
            TestResultList.add(new UxTraceResultStorage((TraceTest.TraceTestResult) traceTestConfig.testResult));
        }
        
        for (UserExperienceEngine.VideoTestConfig videoTestConfig : profile.mVideoTestConfigs)
        {
            TestResultList.add(new UxVideoResultStorage((VideoTest.VideoTestResult) videoTestConfig.testResult));
        }
        
        for (UserExperienceEngine.YoutubeTestConfig youtubeTestConfig : profile.mYoutubeTestConfigs)
        {
            TestResultList.add(new UxYoutubeResultStorage((YoutubeTest.YoutubeTestResult) youtubeTestConfig.testResult));
        }
    }
    
    /**
     * Leaves TestResultList empty, holding no results.
     */
    public UxTestResultArrayStorage()
	{
		
	}
}
