package com.privotix.android.devoa.userexperience;

import android.os.Bundle;
import android.widget.EditText;

import com.privotix.android.devoa.R;

/**
 * Edits one Trace test held in the static testConfig.
 */
public class EditUxTestActivityTrace extends EditUxTestActivity
{

	public EditText hostname;
	public EditText timeout;
	
	/**
	 * Static so the caller can set it before this activity starts. onCreate and all the handlers
	 * read it without a null check, so SetTestConfig must run first.
	 */
	private static UserExperienceEngine.TraceTestConfig testConfig = null;
    /**
     * The argument must be a TraceTestConfig, otherwise the cast throws ClassCastException.
     */
    public static void SetTestConfig(UxTestConfig config)
    {
    	testConfig = (UserExperienceEngine.TraceTestConfig) config;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);	    
	    CreateForm(R.layout.edit_ux_test_layout_trace, R.drawable.ico_trace_80, "Trace", testConfig);
	}
	
	@Override
	protected void FindFields()
	{
        hostname = (EditText)findViewById(R.id.editTextHostname);
        timeout = (EditText)findViewById(R.id.editTextTimeout);
        hostname.addTextChangedListener(this);
        timeout.addTextChangedListener(this);
	}
	
	@Override
	protected void ShowFields()
	{
	    testName.setText(testConfig.mTraceTestName);
	    hostname.setText(testConfig.mHostToTrace);
	    timeout.setText(Integer.toString(testConfig.mTimeoutSecs));
	}
	
	@Override
	protected boolean SaveFields()
	{
        // Seconds. The timed phase pings at most 30 hops of at most 5 seconds each, so a timeout
        // above 150 seconds could never be reached.
        int timeoutValue = Integer.parseInt(timeout.getText().toString());
        if (OutOfRange(timeoutValue, 1, 150, "Timeout must be between 1 and 150 seconds"))
        	return false;
        testConfig.mTraceTestName = testName.getText().toString();
        testConfig.mHostToTrace = hostname.getText().toString();
        testConfig.mTimeoutSecs = timeoutValue;
        return true;
	}
}
