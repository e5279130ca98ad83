/*
 * Flattens one finished HTTP test result into the generic name/value storage shape of
 * UxTestResultStorage. Per-iteration values go into the flat Iterations list, and whole-test
 * values go into TestResultParamList. The state and a fixed type code are stored as strings. It
 * reads only the result object, and reads its times and throughputs lists by iteration index.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.HttpTest;

/** Container class for a single HTTP ux iteration. Reformats a result of the HTTP ux for storage. */
public class UxHttpResultStorage extends UxTestResultStorage
{
    public UxHttpResultStorage(HttpTest.HttpTestResult httpTestResult)
    {
    	int i;
    	
    	// Iterations has no grouping, so each pass appends six entries in a fixed order. With 3
    	// iterations the list holds 18 entries, and GetTestIterationValue("Speed") returns the
    	// value from iteration 0, because the lookup stops at the first match.
    	for(i=0;i < httpTestResult.GetNumIterations();i++)
    	{
    		Iterations.add(new UxTestIterationStorage("Result","0"));
    		Iterations.add(new UxTestIterationStorage("WebExceptionStatus","0"));
    		// Requires times and throughputs to hold at least GetNumIterations() entries. A
    		// shorter list makes get(i) throw IndexOutOfBoundsException.
    		Iterations.add(new UxTestIterationStorage("ActualTime",Double.toString( httpTestResult.times.get(i))));
    		Iterations.add(new UxTestIterationStorage("ActualLength",Long.toString( httpTestResult.fileLength)));
    		Iterations.add(new UxTestIterationStorage("Speed",Float.toString( httpTestResult.throughputs.get(i))));
    		Iterations.add(new UxTestIterationStorage("ResultStringKey","COMMON_SUCESS"));
    		
    	}
    	TestResultParamList.add(new UxTestResultParamStorage("testName", httpTestResult.testName));
    	TestResultParamList.add(new UxTestResultParamStorage("successRateThreshold", Float.toString( httpTestResult.successRateThreshold)));
    	TestResultParamList.add(new UxTestResultParamStorage("SuccessCount", Integer.toString( httpTestResult.nPassedIterations)));
    	TestResultParamList.add(new UxTestResultParamStorage("AvgThroughput",Float.toString( httpTestResult.avgDownloadSpeedMbps)));
    	TestResultParamList.add(new UxTestResultParamStorage("url", httpTestResult.url));
    	TestResultParamList.add(new UxTestResultParamStorage("failReason", httpTestResult.failReason));
    	TestResultParamList.add(new UxTestResultParamStorage("avgDownloadSpeedMbps",Float.toString( httpTestResult.avgDownloadSpeedMbps)));
    	TestResultParamList.add(new UxTestResultParamStorage("avgDownloadSpeedThresholdMbps", Float.toString( httpTestResult.avgDownloadSpeedThresholdMbps)));
    	String throughputs="";
    	// Every value gets a trailing comma: throughputs [1.5, 2.0] become "1.5,2.0,", and an
    	// empty list gives "".
    	for(i=0;i< httpTestResult.throughputs.size();i++)
    	{
    		throughputs += Float.toString(httpTestResult.throughputs.get(i))+","; 
    	}
    	TestResultParamList.add(new UxTestResultParamStorage("throughputs",throughputs));
    	// testName and successRateThreshold are now in the list twice, and name lookups return the
    	// earlier copy.
    	TestResultParamList.add(new UxTestResultParamStorage("testName", httpTestResult.testName));
    	TestResultParamList.add(new UxTestResultParamStorage("successRateThreshold", Float.toString( httpTestResult.successRateThreshold)));
    	// Stores the enum ordinal, so reordering the state enum's constants changes what is stored
    	// for the same state.
    	TestResultStatus = Integer.toString(httpTestResult.GetState().ordinal());
    	TestResultType = "5";
    	AndroidTestType = "http";
        
    }
}
