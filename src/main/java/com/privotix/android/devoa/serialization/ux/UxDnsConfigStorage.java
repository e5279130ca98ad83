/*
 * Builds the stored config for a DNS test from a DNS config. It copies the two server addresses,
 * the host to resolve, the timeout and the success rate, encodes the auto flag as 0/1, and stores
 * the id as text.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.UserExperienceEngine;

public class UxDnsConfigStorage extends UxTestConfigStorage{

	public UxDnsConfigStorage(UserExperienceEngine.DnsTestConfig config, int id){		
		
		this.TestType = "DNS";
		this.DisplayName = config.mDnsTestName;
		this.InDefault = "0";
		this.TestCategory = "IP";

		TestParams.add(new UxTestParamStorage("EditByUserDNS", Integer.toString(config.mDnsConfigTypeAuto?0:1))); //0 = auto, 1 = DNS servers set by user
		TestParams.add(new UxTestParamStorage("dns1", config.mPrimaryIpAddress));
		TestParams.add(new UxTestParamStorage("dns2", config.mSecondaryIpAddress));
		TestParams.add(new UxTestParamStorage("URL", config.mUrlToResolve));
		// The number of tests is fixed at 5.
		TestParams.add(new UxTestParamStorage("NumOfTests", Integer.toString(5)));		
		// The timeout is copied from a millisecond field, while the other configs store their
		// timeouts from seconds fields.
		TestParams.add(new UxTestParamStorage("TimeOut", Integer.toString(config.mTimeoutMs)));
		
		TestThresholds.add(new UxTestThresholdStorage("SuccessRate", Integer.toString(config.mSuccessRate)));

		_configID = Integer.toString(id);		
	}	
	
}
