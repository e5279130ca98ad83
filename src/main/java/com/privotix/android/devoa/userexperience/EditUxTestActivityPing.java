package com.privotix.android.devoa.userexperience;

import android.os.Bundle;
import android.widget.EditText;

import com.privotix.android.devoa.R;

/**
 * Edits one Ping test held in the static testConfig.
 */
public class EditUxTestActivityPing extends EditUxTestActivity
{

	public EditText hostname;
	public EditText timeout;
	
	/**
	 * Static so the caller can set it before this activity starts. onCreate and all the handlers
	 * read it without a null check, so SetTestConfig must run first.
	 */
	private static UserExperienceEngine.PingTestConfig testConfig = null;
    /**
     * The argument must be a PingTestConfig, otherwise the cast throws ClassCastException.
     */
    public static void SetTestConfig(UxTestConfig config)
    {
    	testConfig = (UserExperienceEngine.PingTestConfig) config;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);	    
	    CreateForm(R.layout.edit_ux_test_layout_ping, R.drawable.ico_ping_80, "Ping", testConfig);
	}
	
	@Override
	protected void FindFields()
	{
        hostname = (EditText)findViewById(R.id.editTextHostname);
        timeout = (EditText)findViewById(R.id.editTextTimeout);
        hostname.addTextChangedListener(this);
        timeout.addTextChangedListener(this);
        FindSuccessRate();
	}
	
	@Override
	protected void ShowFields()
	{
	    testName.setText(testConfig.mPingTestName);
	    hostname.setText(testConfig.mHostToPing);
	    timeout.setText(Integer.toString(testConfig.mTimeoutMsecs));
	    ShowSuccessRate(testConfig.mSuccessRate);
	}
	
	@Override
	protected boolean SaveFields()
	{
        // Compared with the maximum RTT in ms. Ping itself gives up after 5 seconds (-w 5), so a
        // larger timeout could never be reached.
        int timeoutValue = Integer.parseInt(timeout.getText().toString());
        if (OutOfRange(timeoutValue, 10, 5000, "Timeout must be between 10 and 5000 ms"))
        	return false;
        testConfig.mPingTestName = testName.getText().toString();
        testConfig.mHostToPing = hostname.getText().toString();
        testConfig.mTimeoutMsecs = timeoutValue;
        testConfig.mSuccessRate = SelectedSuccessRate(testConfig.mSuccessRate);
        return true;
	}
}
