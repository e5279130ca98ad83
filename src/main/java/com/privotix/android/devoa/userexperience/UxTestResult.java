/*
 * Tracks one test's outcome: a TEST_STATES value, pass and fail iteration counts, and fail or
 * error text. Package setters change the state. The string forms of SetFail and SetError also
 * store the reason, which toString prints only in the FAIL or ERROR state. A new result starts
 * PENDING with zero counts and empty reasons.
 */
package com.privotix.android.devoa.userexperience;

import android.widget.TableLayout;

public class UxTestResult {

	
	public enum TEST_STATES {
		RUNNING,
		PASS,
		FAIL,
		STOPPED,
		PENDING,
		ERROR,
		SKIPPED
	}; // enum TEST_STATES
	
	protected TEST_STATES state;
	public String testName;
	public int nPassedIterations;
	public int nFailedIterations;
	public String failReason; 
	public String errorReason; 
	/**
	 * Not set by the constructor, so it starts at 0.
	 */
	public float successRateThreshold;
	
	
	// Default constructor
	UxTestResult() 
	{	
		state = TEST_STATES.PENDING;
		nPassedIterations = 0;
		nFailedIterations = 0;
		failReason = "";
		errorReason = "";
	}
	
	public void FillResultTable(TableLayout tl) { 
		
	}
	
	
	public int GetNumIterations()
	{
		return (nPassedIterations + nFailedIterations);
	}
	
	/**
	 * Returns the pass fraction from 0 to 1, and 0 when no iterations ran; for example, 3 passed
	 * and 1 failed give 0.75.
	 */
	float GetSuccessRate()
	{
		int count = GetNumIterations();
		float ret = 0.0f;
		
		if (count != 0)
		{
			ret = nPassedIterations / (float) count; // make sure we divide a float by an int, result should be float
		}
		
		return ret;
	}
	
	void SetPass()
	{
		state  = TEST_STATES.PASS;
	}
	
	void SetFail()
	{
		state = TEST_STATES.FAIL;
	}
	
	void SetFail(String _failSync)
	{
		SetFail();

		failReason = _failSync;
	}

	
	void SetError()
	{
		state = TEST_STATES.ERROR;
	}
	
	void SetError(String _errorSync)
	{
		SetError();

		errorReason = _errorSync;
	}
	
	void SetRunning()
	{
		state = TEST_STATES.RUNNING;
	}
	
	void SetSkipped()
	{
		state = TEST_STATES.SKIPPED;
	}
	
	public TEST_STATES GetState()
	{
		return state;
	}
	
	
	@Override
	public String toString( )
	{
		String ret = "";
		
		ret += "--------------------------------------------------\n";
		ret += "Test Result:\n";
		ret += GetStateString() + "\n\n";
		
		if (GetState() == TEST_STATES.FAIL)
		{
			ret += "Failure reason:\n";
			ret += (failReason + "\n\n");
		}
		
		if (GetState() == TEST_STATES.ERROR)
		{
			ret += "Error:\n";
			ret += (errorReason + "\n\n");
		}
		
		return ret;
	}
	

	String GetStateString()
	{
		String ret = "";
		switch (state)  {
		case RUNNING:
			ret = "Test Running";
			break;
		case PASS:
			ret = "Test Passed";
			break;
		case FAIL:
			ret = "Test Failed";
			break;
		case PENDING:
			ret = "Test Pending";
			break;
		case ERROR:
			ret = "Test Error";
			break;
		case SKIPPED:
			ret = "Test Skipped";
			break;				
		// STOPPED has no case above, so it gets this text.
		default:
			ret = "Test Status Unknown (Error)";
		}
		return ret;
	}

}
