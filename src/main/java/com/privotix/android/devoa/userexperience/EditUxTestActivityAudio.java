package com.privotix.android.devoa.userexperience;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;

/**
 * Edits one online audio test held in the static testConfig. The Save and Cancel buttons are
 * shown only while dirty is set, through ReflectDirty. The quality stays as stored (AUTO).
 */
public class EditUxTestActivityAudio extends MyBaseActivity
    implements TextWatcher
{

	public EditText testName;
	public EditText url;
	public EditText maxDuration;
	public EditText freezeRate;
	public EditText startupTime;
	public EditText interruptions;
	public ImageButton btnDelete;
	public ImageButton btnSave;
	public ImageButton btnCancel;	
	public boolean dirty;
	
	/**
	 * Static so the caller can set it before this activity starts. onCreate and all the handlers
	 * read it without a null check, so SetTestConfig must run first.
	 */
	private static UserExperienceEngine.AudioTestConfig testConfig = null;
    /**
     * The argument must be an AudioTestConfig, otherwise the cast throws ClassCastException.
     */
    public static void SetTestConfig(UxTestConfig config)
    {
    	testConfig = (UserExperienceEngine.AudioTestConfig) config;
    }
    
    public void ReflectDirty()
    {
    	if (dirty)
    	{
    		btnSave.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);            
    	}
    	else
    	{
            btnSave.setVisibility(View.INVISIBLE);
            btnCancel.setVisibility(View.INVISIBLE);    		
    	}
    }
    
    /**
     * Shows the message with an OK button; the form stays open.
     */
    private void ShowAlert(String message)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(EditUxTestActivityAudio.this);
    	builder.setMessage(message)
    	       .setCancelable(false)
    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() { 
    	           public void onClick(DialogInterface dialog, int id) {
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);	    

	    setContentView(R.layout.edit_ux_test_layout_audio);
	    
	    ActionBar bar = getActionBar();
        bar.show();
        bar.setIcon(R.drawable.ico_audio_80);
        // Keeps the soft keyboard closed when the form opens, even though an EditText takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   	

        this.setTitle("Audio");
        
        TextView textViewPrj = (TextView)findViewById(R.id.textViewProjectName);
        ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject(); 
        
    	if (null != prj)
    		textViewPrj.setText(prj.getProjectName());
    	else
    		textViewPrj.setText("(No project open)");
	    
        testName = (EditText)findViewById(R.id.editTextTestName);
        url = (EditText)findViewById(R.id.editTextUrl);
        maxDuration = (EditText)findViewById(R.id.editTextMaxDuration);
        freezeRate = (EditText)findViewById(R.id.editTextFreezeRate);
        startupTime = (EditText)findViewById(R.id.editTextStartupTime);
        interruptions = (EditText)findViewById(R.id.editTextInterruptions);
        	        
        btnDelete = (ImageButton)findViewById(R.id.btnDelete);
        btnSave = (ImageButton)findViewById(R.id.btnSave);
        btnCancel = (ImageButton)findViewById(R.id.btnCancel);
        
        // Any edit marks the form dirty. The watchers also fire for the setText calls below;
        // dirty is cleared again at the end of onCreate.
        testName.addTextChangedListener(this);
        url.addTextChangedListener(this);
        maxDuration.addTextChangedListener(this);
        freezeRate.addTextChangedListener(this);
        startupTime.addTextChangedListener(this);
        interruptions.addTextChangedListener(this);
        
        // Asks before deleting. Yes removes the config and closes the screen; No only dismisses
        // the dialog.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(EditUxTestActivityAudio.this);
            	builder.setTitle("Confirm Delete");
            	builder.setMessage("Do you want to delete this test?");

            	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int which) {
            	    	UserExperienceActivity.eng.DeleteTestConfig(testConfig);
            	    	dialog.dismiss();
            	    	finish();
            	    }
            	});

            	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int which) {
            	    	dialog.dismiss();
            	    }
            	});

            	AlertDialog alert = builder.create();
            	alert.show();
            }
        });
        
        
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// All the checks run before any field of testConfig is written, so a rejection
            	// leaves the config as it was.
            	try{
                	String strTestName = testName.getText().toString().trim();
                	if(strTestName.isEmpty()) {   // Do not allow empty Audio test name
                		ShowAlert("Test name cannot be blank. Please enter a test name.");
                		return;
                	}
                	if(!UxTestProfileActivity.testProfile.IsTestNameUnique(strTestName, testConfig)){   // Do not allow duplicate Audio test name
                		ShowAlert("Test name already exists. Please enter a different test name.");
                		return;
	                }
	                // The playback wait is mMaxDurationSecs * 1000 ms, and 0 would mean no limit.
	                int maxDurationValue = Integer.parseInt(maxDuration.getText().toString());
	                if(maxDurationValue < 1 || maxDurationValue > 300) { // Check for valid range
	                	ShowAlert("Max duration must be between 1 and 300 seconds");
	                	return;
	                }
	                int freezeRateValue = Integer.parseInt(freezeRate.getText().toString());
	                if(freezeRateValue < 0 || freezeRateValue > 100) { // Check for valid range
	                	ShowAlert("Freeze rate must be between 0 and 100 %");
	                	return;
	                }
	                float startupTimeValue = Float.parseFloat(startupTime.getText().toString());
	                if(startupTimeValue < 0.1f || startupTimeValue > 60) { // Check for valid range
	                	ShowAlert("Startup time must be between 0.1 and 60 seconds");
	                	return;
	                }
	                int interruptionsValue = Integer.parseInt(interruptions.getText().toString());
	                if(interruptionsValue < 0 || interruptionsValue > 100) { // Check for valid range
	                	ShowAlert("Interruptions must be between 0 and 100");
	                	return;
	                }
                    testConfig.mAudioTestConfigName = testName.getText().toString();
	                testConfig.mUrl = url.getText().toString();
	                testConfig.mMaxDurationSecs = maxDurationValue;
	                testConfig.mFreezeRate = freezeRateValue;
	                testConfig.mStartupTime = startupTimeValue;
	                testConfig.mInterruptions = interruptionsValue;
            	}catch(NumberFormatException exception)
    			{
    			}
              	  	       
            	// Serializes every test, not only this one.
            	UserExperienceEngine.SerializeAll();
            	finish();
            	}
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	finish();
        }
        });        
		
	    testName.setText(testConfig.mAudioTestConfigName);
	    url.setText(testConfig.mUrl);
	    maxDuration.setText(Integer.toString(testConfig.mMaxDurationSecs));
	    freezeRate.setText(Integer.toString(testConfig.mFreezeRate));
	    startupTime.setText(Float.toString(testConfig.mStartupTime));
	    interruptions.setText(Integer.toString(testConfig.mInterruptions));
	    
	    // Opens in a clean state, with Save and Cancel hidden until something marks the form
	    // dirty.
	    dirty = false;
	    ReflectDirty();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		dirty = false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.devo_action_bar, menu);
	    return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    item.getItemId();
	    
	    return super.onOptionsItemSelected(item);
	}


	@Override
	public void afterTextChanged(Editable arg0)
	{
		dirty = true;
		ReflectDirty();
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	
}
