/*
 * Converts one ping test result into the generic storage form. Each iteration that has ping data
 * adds five name/value entries to the flat Iterations list. Summary figures such as avgRtt, maxRtt
 * and the timeout go into TestResultParamList, and the state ordinal plus a fixed type code
 * complete the record.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.PingTest;

/** Container class for a single PingTest ux iteration. Reformats a result of the ux for storage. */
public class UxPingResultStorage extends UxTestResultStorage
{
    public UxPingResultStorage(PingTest.PingTestResult pingTestResult)
    {
    	int i;
    	// The loop runs GetNumIterations() times, but an entry is written only where a summary
    	// exists at index i and holds at least one ping result. With 3 iterations where summary 1
    	// is empty, the list gets 10 entries, not 15.
    	for(i=0;i < pingTestResult.GetNumIterations();i++)
    	{
    		
    		if(pingTestResult.pingSummaries.size() > i && pingTestResult.pingSummaries.get(i).mPingResults.size() > 0)
    		{
    			Iterations.add(new UxTestIterationStorage("PingResponseType","0"));
    			// Only the first ping result's address is recorded for the iteration.
    			Iterations.add(new UxTestIterationStorage("ResolvedIPs",pingTestResult.pingSummaries.get(i).mPingResults.get(0).ipAddress));
    			Iterations.add(new UxTestIterationStorage("Result","0"));
    			Iterations.add(new UxTestIterationStorage("ResultStringKey","COMMON_SUCESS"));
    			Iterations.add(new UxTestIterationStorage("RTT", Float.toString(pingTestResult.pingSummaries.get(i).rttAvg)));
    		}
    		
    	}
    	TestResultParamList.add(new UxTestResultParamStorage("SuccessCount", Integer.toString(pingTestResult.nPassedIterations)));
    	// NumOfTests and TestCount both store the same iteration count.
    	TestResultParamList.add(new UxTestResultParamStorage("NumOfTests", Integer.toString(pingTestResult.GetNumIterations())));
    	TestResultParamList.add(new UxTestResultParamStorage("TestCount", Integer.toString(pingTestResult.GetNumIterations())));
    	TestResultParamList.add(new UxTestResultParamStorage("testName", pingTestResult.testName));
    	TestResultParamList.add(new UxTestResultParamStorage("hostToPing", pingTestResult.hostToPing));
    	TestResultParamList.add(new UxTestResultParamStorage("avgRtt", Float.toString(pingTestResult.avgRtt)));
    	TestResultParamList.add(new UxTestResultParamStorage("maxRtt", Float.toString(pingTestResult.maxRtt)));
    	TestResultParamList.add(new UxTestResultParamStorage("successRateThreshold", Float.toString(pingTestResult.successRateThreshold)));
    	TestResultParamList.add(new UxTestResultParamStorage("timeOut",Integer.toString( pingTestResult.timeOut)));
    	// Stores the ordinal, which depends on the declaration order of the state enum.
    	TestResultStatus = Integer.toString(pingTestResult.GetState().ordinal());
        TestResultType = "2";
        AndroidTestType = "ping";
    }
}
