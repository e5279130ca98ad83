/*
 * Lets the user edit the settings of one FTP download test. The caller hands the config in through
 * the static SetTestConfig before the activity starts, and onCreate passes it to CreateForm with
 * this test's layout, icon and title. FindFields binds the widgets and registers this activity for
 * their changes, ShowFields copies the config values into them, and SaveFields parses and
 * range-checks the four numeric fields before it writes every field back to the same config
 * object.
 */
package com.privotix.android.devoa.userexperience;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Switch;

import com.privotix.android.devoa.R;

/**
 * Edits one FTP download test held in the static testConfig.
 */
public class EditUxTestActivityFtp extends EditUxTestActivity
{

	public EditText url;
	/**
	 * A Switch rather than an EditText, so its state is read with isChecked and its changes arrive
	 * through setOnCheckedChangeListener instead of a text watcher.
	 */
	public Switch useAnonymous;
	public EditText userName;
	public EditText maxSize;
	public EditText maxTime;
	public EditText timeout;
	public EditText avgThroughput;
	
	/**
	 * Static so the caller can set it before this activity starts. onCreate and all the handlers
	 * read it without a null check, so SetTestConfig must run first.
	 */
	private static UserExperienceEngine.FtpTestConfig testConfig = null;
    /**
     * The argument must be an FtpTestConfig, otherwise the cast throws ClassCastException.
     */
    public static void SetTestConfig(UxTestConfig config)
    {
    	testConfig = (UserExperienceEngine.FtpTestConfig) config;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);	    
	    CreateForm(R.layout.edit_ux_test_layout_ftp, R.drawable.ico_ftp_80, "FTP", testConfig);
	}
	
	@Override
	protected void FindFields()
	{
        url = (EditText)findViewById(R.id.editTextUrl);
        // The id has the editText prefix, but the view is cast to Switch, so the layout must hold
        // a Switch under that id or the cast throws ClassCastException.
        useAnonymous = (Switch)findViewById(R.id.editTextUseAnonymous);
        userName = (EditText)findViewById(R.id.editTextUsername);
        maxSize = (EditText)findViewById(R.id.editTextMaxSize);
        maxTime = (EditText)findViewById(R.id.editTextMaxTime);
        timeout = (EditText)findViewById(R.id.editTextTimeout);
        avgThroughput = (EditText)findViewById(R.id.editTextAvgThroughput);
        // This class declares no listener interfaces, so the checked-change and text-change
        // callbacks come from the base class.
        useAnonymous.setOnCheckedChangeListener(this);
        url.addTextChangedListener(this);
        userName.addTextChangedListener(this);
        maxSize.addTextChangedListener(this);
        maxTime.addTextChangedListener(this);
        timeout.addTextChangedListener(this);
        avgThroughput.addTextChangedListener(this);
        // Binds the shared success-rate control here so that ShowFields and SaveFields can use it
        // later through ShowSuccessRate and SelectedSuccessRate.
        FindSuccessRate();
	}
	
	@Override
	protected void ShowFields()
	{
	    testName.setText(testConfig.mFtpTestName);
	    url.setText(testConfig.mUrl);
	    useAnonymous.setChecked(testConfig.useAnonymous);
	    userName.setText(testConfig.userName);
	    maxSize.setText(Integer.toString(testConfig.mMaxSizeMB));
	    maxTime.setText(Integer.toString(testConfig.mMaxTimeSecs));
	    timeout.setText(Integer.toString(testConfig.mTimeoutSecs));
	    // Float.toString shows 5f as "5.0" and 2.5f as "2.5", and SaveFields reads the value back
	    // with Float.parseFloat.
	    avgThroughput.setText(Float.toString(testConfig.mAvgThroughputMbps));
	    ShowSuccessRate(testConfig.mSuccessRate);
	}
	
	@Override
	protected boolean SaveFields()
	{
        // FtpTest passes mMaxSizeMB * 1024 * 1024 as an int byte limit, which overflows from
        // 2048 MB.
        int maxSizeValue = Integer.parseInt(maxSize.getText().toString());
        // At the upper bound, 1000 * 1024 * 1024 = 1,048,576,000 bytes, which is still below the
        // int maximum of 2,147,483,647.
        if (OutOfRange(maxSizeValue, 1, 1000, "Max size must be between 1 and 1000 MB"))
        	return false;
        // Per download; the test runs 5 downloads.
        int maxTimeValue = Integer.parseInt(maxTime.getText().toString());
        if (OutOfRange(maxTimeValue, 1, 300, "Max time must be between 1 and 300 seconds"))
        	return false;
        // Each numeric field must hold a parsable number, or Integer.parseInt throws
        // NumberFormatException instead of returning false.
        int timeoutValue = Integer.parseInt(timeout.getText().toString());
        if (OutOfRange(timeoutValue, 1, 60, "Timeout must be between 1 and 60 seconds"))
        	return false;
        float avgThroughputValue = Float.parseFloat(avgThroughput.getText().toString());
        // "0.005" parses but falls below 0.01, so the save is refused.
        if (OutOfRange(avgThroughputValue, 0.01f, 1000, "Throughput threshold must be between 0.01 and 1000 Mbps"))
        	return false;
        // Writing starts only after all four checks have passed, so a rejected value leaves
        // testConfig unchanged.
        testConfig.mFtpTestName = testName.getText().toString();
        testConfig.mUrl = url.getText().toString();
        testConfig.useAnonymous = useAnonymous.isChecked();
        // The user name is saved whatever the switch is set to.
        testConfig.userName = userName.getText().toString();
        testConfig.mMaxSizeMB = maxSizeValue;
        testConfig.mMaxTimeSecs = maxTimeValue;
        testConfig.mTimeoutSecs = timeoutValue;
        testConfig.mAvgThroughputMbps = avgThroughputValue;
        testConfig.mSuccessRate = SelectedSuccessRate(testConfig.mSuccessRate);
        // True means every field has been written. False means a check failed and nothing was
        // changed.
        return true;
	}
}
