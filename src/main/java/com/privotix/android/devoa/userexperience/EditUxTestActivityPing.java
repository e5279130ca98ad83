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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;

/**
 * Edits one Ping test held in the static testConfig. The Save and Cancel buttons are shown only
 * while dirty is set, through ReflectDirty.
 */
public class EditUxTestActivityPing extends MyBaseActivity
    implements TextWatcher,
    AdapterView.OnItemSelectedListener
{

	public EditText testName;
	public EditText hostname;
	public EditText timeout;
	public Spinner successRate;
	public ImageButton btnDelete;
	public ImageButton btnSave;
	public ImageButton btnCancel;	
	public boolean dirty;
	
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
    	AlertDialog.Builder builder = new AlertDialog.Builder(EditUxTestActivityPing.this);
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

	    setContentView(R.layout.edit_ux_test_layout_ping);
	    
	    ActionBar bar = getActionBar();
        bar.show();
        bar.setIcon(R.drawable.ico_ping_80);
        // Keeps the soft keyboard closed when the form opens, even though an EditText takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   	

        this.setTitle("Ping");
        
        TextView textViewPrj = (TextView)findViewById(R.id.textViewProjectName);
        ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject(); 
        
    	if (null != prj)
    		textViewPrj.setText(prj.getProjectName());
    	else
    		textViewPrj.setText("(No project open)");
	    
        testName = (EditText)findViewById(R.id.editTextTestName);
        hostname = (EditText)findViewById(R.id.editTextHostname);
        timeout = (EditText)findViewById(R.id.editTextTimeout);
        successRate = (Spinner)findViewById(R.id.spinnerSuccessRate);
        successRate.setOnItemSelectedListener(this);
        	        
        btnDelete = (ImageButton)findViewById(R.id.btnDelete);
        btnSave = (ImageButton)findViewById(R.id.btnSave);
        btnCancel = (ImageButton)findViewById(R.id.btnCancel);
        
        // Any edit marks the form dirty. The watchers also fire for the setText calls below;
        // dirty is cleared again at the end of onCreate.
        testName.addTextChangedListener(this);
        hostname.addTextChangedListener(this);
        timeout.addTextChangedListener(this);
        
        // Asks before deleting. Yes removes the config and closes the screen; No only dismisses
        // the dialog.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(EditUxTestActivityPing.this);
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
                	if(strTestName.isEmpty()) {   // Do not allow empty Ping test name
                		ShowAlert("Test name cannot be blank. Please enter a test name.");
                		return;
                	}
                	if(!UxTestProfileActivity.testProfile.IsTestNameUnique(strTestName, testConfig)){   // Do not allow duplicate Ping test name
                		ShowAlert("Test name already exists. Please enter a different test name.");
                		return;
	                }
	                // Compared with the maximum RTT in ms. Ping itself gives up after 5 seconds
	                // (-w 5), so a larger timeout could never be reached.
	                int timeoutValue = Integer.parseInt(timeout.getText().toString());
	                if(timeoutValue < 10 || timeoutValue > 5000) { // Check for valid range
	                	ShowAlert("Timeout must be between 10 and 5000 ms");
	                	return;
	                }
                    testConfig.mPingTestName = testName.getText().toString();
	                testConfig.mHostToPing = hostname.getText().toString();
                	testConfig.mTimeoutMsecs = timeoutValue;
	                // Position i maps to (i + 1) * 20 percent, in the order of
	                // success_rate_ping_types_array and the restore switch in onCreate.
	                switch(successRate.getSelectedItemPosition())
                	{
                	case 0:
                		testConfig.mSuccessRate = 20;
                		break;
                	case 1:
                		testConfig.mSuccessRate = 40;
                		break;
                	case 2:
                		testConfig.mSuccessRate = 60;
                		break;
                	case 3:
                		testConfig.mSuccessRate = 80;
                		break;
                	case 4:
                		testConfig.mSuccessRate = 100;
                		break;
                	}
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

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.success_rate_ping_types_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        successRate.setAdapter(adapter);
		
	    testName.setText(testConfig.mPingTestName);
	    hostname.setText(testConfig.mHostToPing);
	    timeout.setText(Integer.toString(testConfig.mTimeoutMsecs));
	    
	    // Runs after setAdapter so the spinner has entries to select. A rate other than 20, 40,
	    // 60, 80 or 100 leaves the first entry selected.
	    switch (testConfig.mSuccessRate) {
	    case 20:
	    	successRate.setSelection(0);
	        break;
	    case 40:
	    	successRate.setSelection(1);
	        break;
	    case 60:
	    	successRate.setSelection(2);
	        break;
	    case 80:
	    	successRate.setSelection(3);
	        break;
	    case 100:
	    	successRate.setSelection(4);
	        break;
	    default:
	        break;
	    }
	    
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


	/**
	 * Any selection on the success-rate spinner marks the form dirty.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		dirty = true;
		ReflectDirty();		
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		
	}

	
}
