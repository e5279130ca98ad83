/*
 * Flattens a browse test result into string name/value pairs. It stores pass and fail counts, an
 * average load time, every individual load time joined into one string, descriptive fields and
 * thresholds. It then sets the status from the result state's enum position and tags the entry as
 * type "7", "browse".
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.BrowseTest;

public class UxBrowseResultStorage extends UxTestResultStorage {

	public UxBrowseResultStorage(BrowseTest.BrowseTestResult result){
		
		//for the results we list all params regardless of whether they are used or not.		
		
        TestResultParamList.add(new UxTestResultParamStorage("SuccessCount",Integer.toString(result.nPassedIterations)));
        // floatValue() is called on the object returned by GetAverageLoadTimeMilliseconds(), so a
        // null return throws here and the storage is not built.
        TestResultParamList.add(new UxTestResultParamStorage("AverageMilliseconds",Float.toString(result.GetAverageLoadTimeMilliseconds().floatValue())));
        
        
        //these are android specific: a listing of all numbers as well as pass/fail counts
        TestResultParamList.add(new UxTestResultParamStorage("nPassedIterations", Integer.toString(result.nPassedIterations)));
        TestResultParamList.add(new UxTestResultParamStorage("nFailedIterations", Integer.toString(result.nFailedIterations)));
                
        // Every load time is followed by a comma. For example, [1.5, 2.25] becomes "1.5,2.25," and
        // an empty list gives "", so a reader splitting on commas must ignore the final empty
        // field.
        String loadTimeList = ""; 
        for (int i=0; i<result.loadTimesSeconds.size(); i++){
        	loadTimeList += Float.toString(result.loadTimesSeconds.get(i).floatValue())+ ",";
        }        
        TestResultParamList.add(new UxTestResultParamStorage("loadTimesSeconds", loadTimeList));
        
        TestResultParamList.add(new UxTestResultParamStorage("testName", result.testName));
        TestResultParamList.add(new UxTestResultParamStorage("url", result.url ));
		TestResultParamList.add(new UxTestResultParamStorage("failReason", result.failReason ));
		
        TestResultParamList.add(new UxTestResultParamStorage("avgDownloadTime", Float.toString(result.avgDownloadTime)));
        TestResultParamList.add(new UxTestResultParamStorage("maxTimeThreshold", Float.toString(result.maxTimeThreshold)));        
        TestResultParamList.add(new UxTestResultParamStorage("successRateThreshold", Float.toString(result.successRateThreshold))); 
        		        
		// * State : Pass/Fail
        TestResultStatus = Integer.toString(result.GetState().ordinal());	

		// Type "7" marks browse results. The status is the ordinal of GetState(), which ties
		// stored values to that enum's order.
		this.TestResultType = "7";
		this.AndroidTestType = "browse";
	}	
}
