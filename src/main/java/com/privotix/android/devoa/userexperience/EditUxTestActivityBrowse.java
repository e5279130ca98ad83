/*
 * Edits a web browsing test: the URL, the per-load time limit and the success rate. They are read
 * from and written back to the static config through the base form's FindFields, ShowFields and
 * SaveFields steps.
 */
package com.privotix.android.devoa.userexperience;

import android.os.Bundle;
import android.widget.EditText;

import com.privotix.android.devoa.R;

/**
 * Edits one web browsing test held in the static testConfig.
 */
public class EditUxTestActivityBrowse extends EditUxTestActivity
{

	public EditText url;
	public EditText maxTime;
	
	private static UserExperienceEngine.BrowseTestConfig testConfig = null;
    /**
     * The argument must be a BrowseTestConfig, otherwise the cast throws ClassCastException.
     */
    public static void SetTestConfig(UxTestConfig config)
    {
    	testConfig = (UserExperienceEngine.BrowseTestConfig) config;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);	    
	    CreateForm(R.layout.edit_ux_test_layout_browse, R.drawable.ico_network, "Web Browsing", testConfig);
	}
	
	@Override
	protected void FindFields()
	{
        url = (EditText)findViewById(R.id.editTextUrl);
        maxTime = (EditText)findViewById(R.id.editTextMaxTime);
        url.addTextChangedListener(this);
        maxTime.addTextChangedListener(this);
        // Without this call successRate would stay null, and ShowSuccessRate and
        // SelectedSuccessRate would throw.
        FindSuccessRate();
	}
	
	@Override
	protected void ShowFields()
	{
	    testName.setText(testConfig.mBrowseTestConfigName);
	    url.setText(testConfig.mUrl);
	    maxTime.setText(Integer.toString(testConfig.mMaxTimeSecs));
	    // A stored rate of 60 selects position 2 (60 / 20 - 1); a rate such as 50 leaves the first
	    // entry, 20 %, selected.
	    ShowSuccessRate(testConfig.mSuccessRate);
	}
	
	@Override
	protected boolean SaveFields()
	{
        // Seconds allowed for each of the 5 page loads.
        int maxTimeValue = Integer.parseInt(maxTime.getText().toString());
        // With 5 loads, the 60-second cap allows at most 300 seconds in total.
        if (OutOfRange(maxTimeValue, 1, 60, "Max time must be between 1 and 60 seconds"))
        	return false;
        testConfig.mBrowseTestConfigName = testName.getText().toString();
        testConfig.mUrl = url.getText().toString();
        testConfig.mMaxTimeSecs = maxTimeValue;
        // Maps the selection back: position 2 gives (2 + 1) * 20 = 60.
        testConfig.mSuccessRate = SelectedSuccessRate(testConfig.mSuccessRate);
        return true;
	}
}
