/*
 * Flattens a DNS result into string name/value pairs. It starts with eight fixed placeholder keys,
 * then adds the host, DNS mode, server addresses and pass/fail counts. It walks result.results
 * once to build five parallel comma-joined lists, then adds the test name, thresholds and the
 * status from the state's ordinal. The entry is tagged type "1", "dns".
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.DnsTest;

public class UxDnsResultStorage extends UxTestResultStorage{

	/**Takes an input of a dnsResult and backs up its results*/
	public UxDnsResultStorage(DnsTest.DnsResult result){		
		// The first eight entries hold constants only: empty values plus a success key and zero
		// codes, independent of the result.
		TestResultParamList.add(new UxTestResultParamStorage("ConnectionMilliseconds",""));		
		TestResultParamList.add(new UxTestResultParamStorage("GatewayIPaddress",""));
		TestResultParamList.add(new UxTestResultParamStorage("IPaddress",""));
		TestResultParamList.add(new UxTestResultParamStorage("NotificationReason", ""));					
		TestResultParamList.add(new UxTestResultParamStorage("ReasonStringKey", "COMMON_SUCESS"));
		TestResultParamList.add(new UxTestResultParamStorage("Result", "0"));
		TestResultParamList.add(new UxTestResultParamStorage("ReturnValueCode", "0"));
		TestResultParamList.add(new UxTestResultParamStorage("Signal", "" ));	
		
        TestResultParamList.add(new UxTestResultParamStorage("hostToResolve",result.hostToResolve));
		// The DNS mode is stored as the word "Auto" or "Manual", unlike the 0/1 flag the config
		// storage writes.
		TestResultParamList.add(new UxTestResultParamStorage("autoDns", result.autoDns ? "Auto" : "Manual"));
        TestResultParamList.add(new UxTestResultParamStorage("primaryDnsIp", result.primaryDnsIp));
        TestResultParamList.add(new UxTestResultParamStorage("secondaryDnsIp", result.secondaryDnsIp));
        TestResultParamList.add(new UxTestResultParamStorage("nPassedIterations", Integer.toString(result.nPassedIterations)));
        TestResultParamList.add(new UxTestResultParamStorage("nFailedIterations", Integer.toString(result.nFailedIterations)));
		
        // The five strings grow in step, one field per entry of result.results, so the nth field
        // of each describes the same resolve. For example, a pass at 12.0 ms followed by a failure
        // at 30.5 ms gives resolveTimes "12.0,30.5," and pass "1,0,". A null ipAddress or
        // failureReason appears as the text "null", and an empty results list leaves all five
        // strings as "".
        String ResolveTimes = "";
        String ips = "";
        String pass = "";
        String successfulResolve = "";
        String failureReason = "";
        		
        for (int i=0; i<result.results.size(); i++){
        	ResolveTimes += Double.toString(result.results.get(i).resolveTimeMs)+ ",";       
        	ips += result.results.get(i).ipAddress+ ",";
        	pass+= (result.results.get(i).pass?"1":"0") + ",";            
        	successfulResolve+=(result.results.get(i).successfulResolve?"1":"0")+ ",";
        	failureReason += result.results.get(i).failureReason+ ",";        	 
        }
        
        TestResultParamList.add(new UxTestResultParamStorage("resolveTimes", ResolveTimes));
        TestResultParamList.add(new UxTestResultParamStorage("ips", ips));
        TestResultParamList.add(new UxTestResultParamStorage("pass", pass));
        TestResultParamList.add(new UxTestResultParamStorage("successfulResolve", successfulResolve));
        TestResultParamList.add(new UxTestResultParamStorage("failureReason", failureReason));
        
        TestResultParamList.add(new UxTestResultParamStorage("testName", result.testName));        
		TestResultParamList.add(new UxTestResultParamStorage("successRateThreshold", Float.toString(result.successRateThreshold)));
		TestResultParamList.add(new UxTestResultParamStorage("averageDnsResponseTime", Float.toString(result.averageDnsResponseTime)));
		TestResultParamList.add(new UxTestResultParamStorage("mTimeoutMs", Integer.toString(result.mTimeoutMs)));
        // * State : Pass/Fail
        TestResultStatus = Integer.toString(result.GetState().ordinal());

		// Type "1" marks DNS results. Status is the ordinal of GetState().
		this.TestResultType = "1";
		this.AndroidTestType = "dns";
		
	}	
}
