/*
 * Builds a storable copy of a whole test profile. It holds the name, two empty metadata strings,
 * and one config storage object per test. Configs are added in a fixed type order and get
 * consecutive ids starting at 0. UxTestResultArrayStorage walks the same type order, so position i
 * in its result list matches the config whose _configID is i.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.UserExperienceEngine;

import java.util.ArrayList;

/** Container class for a ux configuration. Reformats a configuration of the ux for storage. */
public class UxTestProfileStorage
{
    public String ProfileName;
    public String EnvironmentType;
    public String CreateTime;
    public ArrayList<UxTestConfigStorage> TestConfigList;

    /**
     * Requires profile and its mConnectionConfig to be usable, and every typed config list to be
     * non-null, because each is iterated directly.
     */
    public UxTestProfileStorage(UserExperienceEngine.TestProfile profile)
    {
        ProfileName = profile.mTestProfileName;
        // EnvironmentType and CreateTime are never filled here. They stay empty strings.
        EnvironmentType = "";
        CreateTime = "";

        TestConfigList = new ArrayList<UxTestConfigStorage>();
        
        // Ids are assigned in insertion order. With 2 audio configs and 1 ping config, connection
        // gets 0, the audio configs get 1 and 2, and ping gets 3.
        int configId = 0;
        
        // The connection config always comes first and takes id 0.
        TestConfigList.add(new UxConnectionConfigStorage(profile.mConnectionConfig,configId++));

        // Changing the order of these loops renumbers the ids and breaks the positional match with
        // UxTestResultArrayStorage.
        for (UserExperienceEngine.AudioTestConfig audioTestConfig : profile.mAudioTestConfigs)
        {
            TestConfigList.add(new UxAudioConfigStorage(audioTestConfig,configId++));
        }

        for (UserExperienceEngine.BrowseTestConfig browseTestConfig : profile.mBrowseTestConfigs)
        {
            TestConfigList.add(new UxBrowseConfigStorage(browseTestConfig,configId++));
        }

        for (UserExperienceEngine.DnsTestConfig dnsTestConfig : profile.mDnsTestConfigs)
        {
            TestConfigList.add(new UxDnsConfigStorage(dnsTestConfig,configId++));
        }

        for (UserExperienceEngine.FtpTestConfig ftpTestConfig : profile.mFtpTestConfigs)
        {
            TestConfigList.add(new UxFtpConfigStorage(ftpTestConfig,configId++));
        }

        for (UserExperienceEngine.HttpTestConfig httpTestConfig : profile.mHttpTestConfigs)
        {
            TestConfigList.add(new UxHttpConfigStorage(httpTestConfig,configId++));
        }

        for (UserExperienceEngine.PingTestConfig pingTestConfig : profile.mPingTestConfigs)
        {
            TestConfigList.add(new UxPingConfigStorage(pingTestConfig,configId++));
        }

        for (UserExperienceEngine.TraceTestConfig traceTestConfig : profile.mTraceTestConfigs)
        {
            TestConfigList.add(new UxTraceConfigStorage(traceTestConfig,configId++));
        }
        
        for (UserExperienceEngine.VideoTestConfig videoTestConfig : profile.mVideoTestConfigs)
        {
            TestConfigList.add(new UxVideoConfigStorage(videoTestConfig,configId++));
        }

        for (UserExperienceEngine.YoutubeTestConfig youtubeTestConfig : profile.mYoutubeTestConfigs)
        {
            TestConfigList.add(new UxYoutubeConfigStorage(youtubeTestConfig,configId++));
        }
    }
}
