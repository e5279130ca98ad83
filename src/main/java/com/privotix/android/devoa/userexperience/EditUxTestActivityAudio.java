/*
 * Edits an audio test through the shared form flow. SetTestConfig stores the config in a static
 * field before the activity starts, and onCreate hands it to CreateForm, which calls FindFields,
 * then ShowFields, then clears dirty. Save runs the base name checks first; SaveFields here then
 * parses and checks every number before writing any field back.
 */
package com.privotix.android.devoa.userexperience;

import android.os.Bundle;
import android.widget.EditText;

import com.privotix.android.devoa.R;

/**
 * Edits one online audio test held in the static testConfig. The quality stays as stored (AUTO).
 */
public class EditUxTestActivityAudio extends EditUxTestActivity
{

	public EditText url;
	public EditText maxDuration;
	public EditText freezeRate;
	public EditText startupTime;
	public EditText interruptions;
	
	/**
	 * ShowFields reads from this field as soon as the form opens, so it throws
	 * NullPointerException if SetTestConfig has not run first.
	 */
	private static UserExperienceEngine.AudioTestConfig testConfig = null;
    /**
     * The argument must be an AudioTestConfig, otherwise the cast throws ClassCastException.
     */
    public static void SetTestConfig(UxTestConfig config)
    {
    	testConfig = (UserExperienceEngine.AudioTestConfig) config;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);	    
	    CreateForm(R.layout.edit_ux_test_layout_audio, R.drawable.ico_audio_80, "Audio", testConfig);
	}
	
	@Override
	protected void FindFields()
	{
        url = (EditText)findViewById(R.id.editTextUrl);
        maxDuration = (EditText)findViewById(R.id.editTextMaxDuration);
        freezeRate = (EditText)findViewById(R.id.editTextFreezeRate);
        startupTime = (EditText)findViewById(R.id.editTextStartupTime);
        interruptions = (EditText)findViewById(R.id.editTextInterruptions);
        // There is no FindSuccessRate call, so successRate stays null and CreateForm records no
        // shown rate position.
        url.addTextChangedListener(this);
        maxDuration.addTextChangedListener(this);
        freezeRate.addTextChangedListener(this);
        startupTime.addTextChangedListener(this);
        interruptions.addTextChangedListener(this);
	}
	
	@Override
	protected void ShowFields()
	{
	    testName.setText(testConfig.mAudioTestConfigName);
	    url.setText(testConfig.mUrl);
	    maxDuration.setText(Integer.toString(testConfig.mMaxDurationSecs));
	    freezeRate.setText(Integer.toString(testConfig.mFreezeRate));
	    // Float.toString shows 2.5f as "2.5", which Float.parseFloat reads back unchanged on save.
	    startupTime.setText(Float.toString(testConfig.mStartupTime));
	    interruptions.setText(Integer.toString(testConfig.mInterruptions));
	}
	
	@Override
	protected boolean SaveFields()
	{
        // The playback wait is mMaxDurationSecs * 1000 ms, and 0 would mean no limit.
        int maxDurationValue = Integer.parseInt(maxDuration.getText().toString());
        if (OutOfRange(maxDurationValue, 1, 300, "Max duration must be between 1 and 300 seconds"))
        	return false;
        int freezeRateValue = Integer.parseInt(freezeRate.getText().toString());
        // The bounds are inclusive: 0 and 100 pass, while 101 shows the alert and returns false
        // before anything is written.
        if (OutOfRange(freezeRateValue, 0, 100, "Freeze rate must be between 0 and 100 %"))
        	return false;
        float startupTimeValue = Float.parseFloat(startupTime.getText().toString());
        // The lower bound of 0.1 rules out 0, so "0" or "0.05" is rejected; 60 itself passes.
        if (OutOfRange(startupTimeValue, 0.1f, 60, "Startup time must be between 0.1 and 60 seconds"))
        	return false;
        int interruptionsValue = Integer.parseInt(interruptions.getText().toString());
        if (OutOfRange(interruptionsValue, 0, 100, "Interruptions must be between 0 and 100"))
        	return false;
        // This point is reached only when all four numbers parsed and passed their checks. The
        // name was trimmed for the checks but is stored as typed.
        testConfig.mAudioTestConfigName = testName.getText().toString();
        testConfig.mUrl = url.getText().toString();
        testConfig.mMaxDurationSecs = maxDurationValue;
        testConfig.mFreezeRate = freezeRateValue;
        testConfig.mStartupTime = startupTimeValue;
        testConfig.mInterruptions = interruptionsValue;
        return true;
	}
}
