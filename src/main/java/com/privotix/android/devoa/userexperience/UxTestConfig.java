/*
 * Holds one UxTestResult, created fresh and PENDING on construction.
 */
package com.privotix.android.devoa.userexperience;

public class UxTestConfig {

	public UxTestResult testResult;
	
	public UxTestConfig()
	{

		testResult = new UxTestResult();
		
	}
}
