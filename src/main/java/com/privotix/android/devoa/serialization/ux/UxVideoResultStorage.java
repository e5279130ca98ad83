/*
 * Converts one video test result into the generic storage form, using result parameters only.
 * Nothing is added to Iterations, so GetTestIterationValue returns null for every name. Some
 * entries are computed through the result's getters, several are fixed at "0", and the rest copy
 * the result's fields. The state ordinal and a fixed type code complete the record.
 */
package com.privotix.android.devoa.serialization.ux;

import com.privotix.android.devoa.userexperience.VideoTest;

/**
 * Container class for a VideoTest ux iteration. Reformats a
 * result of the ux for storage.
 */
public class UxVideoResultStorage extends UxTestResultStorage {
	/**
	 * Requires bufferingStarts to be non-null, because its size becomes BufferingCount.
	 */
	public UxVideoResultStorage(VideoTest.VideoTestResult videoTestResult) {
		TestResultParamList.add(new UxTestResultParamStorage("Preparing",
				Float.toString(videoTestResult.GetStartupTime())));
		TestResultParamList.add(new UxTestResultParamStorage("BufferingCount",
				Integer.toString(videoTestResult.bufferingStarts.size())));
		TestResultParamList.add(new UxTestResultParamStorage("BufferRatio",
				Float.toString(videoTestResult.GetFreezeRate())));
		// From here through ErrorMsgKey, each value is the fixed string "0" and does not depend on
		// the result.
		TestResultParamList.add(new UxTestResultParamStorage(
				"ActualPlayTimeRatio", "0"));
		TestResultParamList.add(new UxTestResultParamStorage("BufferingTotal", "0"));
		TestResultParamList
				.add(new UxTestResultParamStorage("PlayingTotal", "0"));
		TestResultParamList.add(new UxTestResultParamStorage("PlaybackTotal", "0"));
		TestResultParamList.add(new UxTestResultParamStorage("Elapse", "0"));
		TestResultParamList.add(new UxTestResultParamStorage("PlaybackQuality", "0"));
		TestResultParamList.add(new UxTestResultParamStorage("ErrorMsgKey", "0"));
		
		// Preparing and BufferRatio came from getters, while startupTimeSecs and freezeRate below
		// copy the raw fields. The two pairs can differ if the getters compute rather than return
		// the fields.
		TestResultParamList.add(new UxTestResultParamStorage("testName", videoTestResult.testName));
		TestResultParamList.add(new UxTestResultParamStorage("url", videoTestResult.url));
		TestResultParamList.add(new UxTestResultParamStorage("nInterruptions", Integer.toString(videoTestResult.nInterruptions)));
		TestResultParamList.add(new UxTestResultParamStorage("startupTimeSecs",Float.toString(videoTestResult.startupTimeSecs)));
		TestResultParamList.add(new UxTestResultParamStorage("freezeRate",Float.toString(videoTestResult.freezeRate)));
		// A null failReason is stored as "".
		TestResultParamList.add(new UxTestResultParamStorage("failReason", videoTestResult.failReason));
		// The ordinal depends on the declaration order of the state enum.
		TestResultStatus = Integer.toString(videoTestResult.GetState().ordinal());
    	TestResultType = "6";
        AndroidTestType = "video";

	}
}
