/*
 * Edits one DNS test held in a static UserExperienceEngine.DnsTestConfig. SetTestConfig must
 * supply that config before onCreate, which reads it without a null check. onCreate attaches
 * change listeners, fills the form from the config, then clears the dirty flag so Save and Cancel
 * stay hidden until the user changes something. After that, text edits, the auto-DNS switch and a
 * new success-rate choice set the flag, and ReflectDirty shows the buttons. Save checks the name
 * and timeout, writes the form into the config in place, calls UserExperienceEngine.SerializeAll
 * and closes, while Delete asks first and then hands the config to
 * UserExperienceActivity.eng.DeleteTestConfig.
 */
package com.privotix.android.devoa.userexperience;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;

public class EditUxTestActivityDns extends MyBaseActivity
    implements View.OnKeyListener,
    TextWatcher,
    CompoundButton.OnCheckedChangeListener,
    AdapterView.OnItemSelectedListener
{

	public EditText testName;
	public EditText url;
	public Switch autoDns;
	public EditText primary;
	public EditText secondary;
	public EditText timeout;
	public Spinner successRate;
	public TextView primaryLabel;	
	public TextView secondaryLabel;
	public ImageButton btnDelete;
	public ImageButton btnSave;
	public ImageButton btnCancel;	
	/**
	 * True once a field has changed since the form finished loading; ReflectDirty turns it into
	 * the visibility of Save and Cancel.
	 */
	public boolean dirty;
	/**
	 * Spinner position shown when loading finished. It starts as INVALID_POSITION (-1), which
	 * matches no real position until onCreate records the loaded one.
	 */
	private int shownRatePosition = AdapterView.INVALID_POSITION;
	
	private static UserExperienceEngine.DnsTestConfig testConfig = null;
    public static void SetTestConfig(UxTestConfig config)
    {
    	// The cast throws ClassCastException for any other UxTestConfig subtype, so only DNS test
    	// configs may be passed.
    	testConfig = (UserExperienceEngine.DnsTestConfig) config;
    }
    
  
    public void ReflectDirty()
    {
    	if (dirty)
    	{
    		// Save and Cancel are shown together and hidden together, following the one flag.
    		btnSave.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);            
    	}
    	else
    	{
            // INVISIBLE rather than GONE keeps the buttons' space in the layout, so the form does
            // not shift when they appear.
            btnSave.setVisibility(View.INVISIBLE);
            btnCancel.setVisibility(View.INVISIBLE);    		
    	}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);	    

	    setContentView(R.layout.edit_ux_test_layout_dns);
	    
	    ActionBar bar = getActionBar();
        bar.show();
        bar.setIcon(R.drawable.ico_dns_80);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   	

        this.setTitle("DNS");
        
        TextView textViewPrj = (TextView)findViewById(R.id.textViewProjectName);
        ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject(); 
        
    	if (null != prj)
    		textViewPrj.setText(prj.getProjectName());
    	else
    		textViewPrj.setText("(No project open)");
	    
        testName = (EditText)findViewById(R.id.editTextTestName);
        url = (EditText)findViewById(R.id.editTextUrl);
        autoDns = (Switch)findViewById(R.id.switchObtainDns);
        primary = (EditText)findViewById(R.id.editTextPrimaryIp);
        secondary = (EditText)findViewById(R.id.editTextSecondaryIp);
        timeout = (EditText)findViewById(R.id.editTextTimeout);
        successRate = (Spinner)findViewById(R.id.spinnerSuccessRate);
        // These listeners are attached before the fields are filled below, so the loading setText
        // and setChecked calls also set dirty. The reset at the end of onCreate undoes that.
        autoDns.setOnCheckedChangeListener(this);
        successRate.setOnItemSelectedListener(this);
        testName.addTextChangedListener(this);
        url.addTextChangedListener(this);
        primary.addTextChangedListener(this);
        secondary.addTextChangedListener(this);
        timeout.addTextChangedListener(this);
        
        primaryLabel = (TextView)findViewById(R.id.textViewPrimaryIp);
        secondaryLabel = (TextView)findViewById(R.id.textViewSecondaryIp);
        	        
        btnDelete = (ImageButton)findViewById(R.id.btnDelete);
        btnSave = (ImageButton)findViewById(R.id.btnSave);
        btnCancel = (ImageButton)findViewById(R.id.btnCancel);
        
        
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(com.privotix.android.devoa.userexperience.EditUxTestActivityDns.this);
            	builder.setTitle("Confirm Delete");
            	builder.setMessage("Do you want to delete this test?");

            	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int which) {
            	    	// Removes the config through the engine and closes without running any of
            	    	// Save's checks or writes.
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
            	// The try covers parseInt below. An empty or non-numeric timeout throws
            	// NumberFormatException, which the catch answers with an alert and an early
            	// return, so nothing is serialized.
            	try{
                	String strTestName = testName.getText().toString().trim();
                	if(strTestName.isEmpty()) {   // Do not allow empty DNS test name
                		AlertDialog.Builder builder = new AlertDialog.Builder(com.privotix.android.devoa.userexperience.EditUxTestActivityDns.this);
	                		builder.setMessage("Test name cannot be blank. Please enter a test name.")
	                		       .setCancelable(false)
	                		       .setPositiveButton("OK", new DialogInterface.OnClickListener() { 
	                		           public void onClick(DialogInterface dialog, int id) {
	                		           }
	                		       });
                		AlertDialog alert = builder.create();
                		alert.show();
                		return;
                	}
                	if(!UxTestProfileActivity.testProfile.IsTestNameUnique(strTestName, testConfig)){   // Do not allow duplicate DNS test name
	                		AlertDialog.Builder builder = new AlertDialog.Builder(com.privotix.android.devoa.userexperience.EditUxTestActivityDns.this);
	                		builder.setMessage("Test name already exists. Please enter a different test name.")
	                		       .setCancelable(false)
	                		       .setPositiveButton("OK", new DialogInterface.OnClickListener() { 
	                		           public void onClick(DialogInterface dialog, int id) {
	                		           }
	                		       });
	                		AlertDialog alert = builder.create();
	                		alert.show();
	                		return;
	                }
	                // Parsed only after both name checks, so a bad name is reported before a bad
	                // timeout.
	                int timeoutValue = Integer.parseInt(timeout.getText().toString());
	                // Range is 10 to 5000 ms inclusive: 9 and 5001 raise the alert, while 10 and
	                // 5000 are accepted.
	                if(timeoutValue < 10 || timeoutValue > 5000) { // Check for valid range
	                		AlertDialog.Builder builder = new AlertDialog.Builder(com.privotix.android.devoa.userexperience.EditUxTestActivityDns.this);
	                		builder.setMessage("Timeout must be between 10 and 5000 ms")
	                		       .setCancelable(false)
	                		       .setPositiveButton("OK", new DialogInterface.OnClickListener() { 
	                		           public void onClick(DialogInterface dialog, int id) {
	                		           }
	                		       });
	                		AlertDialog alert = builder.create();
	                		alert.show();
	                		return;
	                }
	                else
	                	testConfig.mTimeoutMs = timeoutValue;
                    testConfig.mDnsTestName = testName.getText().toString();
	                testConfig.mUrlToResolve = url.getText().toString();
	            	if (autoDns.isChecked())
	            		testConfig.mDnsConfigTypeAuto = true;
	            	else
	            		testConfig.mDnsConfigTypeAuto = false;
	                // The manual addresses are stored even when auto DNS is on and their fields
	                // are hidden.
	                testConfig.mPrimaryIpAddress  = primary.getText().toString();
	                testConfig.mSecondaryIpAddress = secondary.getText().toString();
	                // Positions 0 to 4 store (position + 1) × 20, so position 3 stores 80. Any
	                // other position leaves mSuccessRate unchanged. The load switch further down
	                // reverses this mapping.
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
            		// Reached for an empty or non-numeric timeout; the return skips SerializeAll
            		// and keeps the activity open.
            		EditUxTestActivity.ShowAlert(EditUxTestActivityDns.this, "Timeout must be a number between 10 and 5000 ms");
            		return;
    			}
              	  	       
            	// Reached only when no check returned early and parseInt did not throw.
            	UserExperienceEngine.SerializeAll();
            	finish();
            	}
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// Nothing typed is copied into testConfig on this path, so the saved config stays as
        	// it was.
        	finish();
        }
        });        

        
        // This replaces the activity listener set on autoDns above, so a change both marks the
        // form dirty and shows or hides the manual address fields.
        autoDns.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				dirty = true;
				ReflectDirty();
				if (isChecked)
				{
					primary.setVisibility(View.GONE);
					secondary.setVisibility(View.GONE);
					primaryLabel.setVisibility(View.GONE);
					secondaryLabel.setVisibility(View.GONE);
				}
				else
				{
					primary.setVisibility(View.VISIBLE);
					secondary.setVisibility(View.VISIBLE);
					primaryLabel.setVisibility(View.VISIBLE);
					secondaryLabel.setVisibility(View.VISIBLE);
				}
			}        	
        });

        
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.success_rate_ping_types_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        
        successRate.setAdapter(adapter);
		
	    // Each setText here fires afterTextChanged, and setChecked fires the switch listener only
	    // when it actually changes the switch's state.
	    testName.setText(testConfig.mDnsTestName);
	    url.setText(testConfig.mUrlToResolve);
	    autoDns.setChecked(testConfig.mDnsConfigTypeAuto);
	    primary.setText(testConfig.mPrimaryIpAddress);
	    secondary.setText(testConfig.mSecondaryIpAddress);
	    url.setText(testConfig.mUrlToResolve);
	    timeout.setText(Integer.toString(testConfig.mTimeoutMs));
	    
	        // A saved rate other than 20, 40, 60, 80 or 100 selects nothing here. The spinner then
	        // keeps its first item, which a later Save would store as 20.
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
	        
	    
	    // Needed because setChecked does not notify the listener when the switch already shows the
	    // saved state, so the address fields would otherwise keep their layout visibility.
	    if (autoDns.isChecked())
		{
			primary.setVisibility(View.GONE);
			secondary.setVisibility(View.GONE);
			primaryLabel.setVisibility(View.GONE);
			secondaryLabel.setVisibility(View.GONE);
		}
		else
		{
			primary.setVisibility(View.VISIBLE);
			secondary.setVisibility(View.VISIBLE);
			primaryLabel.setVisibility(View.VISIBLE);
			secondaryLabel.setVisibility(View.VISIBLE);
		}
	    
	    // Clears the flag set by the loading calls above, so the form opens with Save and Cancel
	    // hidden.
	    dirty = false;
	    ReflectDirty();
	    // A spinner reports its selection through onItemSelected after onCreate returns. Recording
	    // the loaded position lets that first report be ignored.
	    shownRatePosition = successRate.getSelectedItemPosition();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Only the flag is cleared here; the buttons change visibility at the next ReflectDirty
		// call.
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
	    // Returning true lets the inflated action bar menu be shown.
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
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		dirty = true;
		ReflectDirty();		
		// Returning false leaves the key event to normal handling after the form is marked dirty.
		return false;
	}


	@Override
	public void afterTextChanged(Editable arg0)
	{
		// Fires for every edit of the five text fields, including the setText calls made while the
		// form loads.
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


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Serves only views that use this activity as their CompoundButton listener; autoDns gets
		// its own listener in onCreate.
		dirty = true;
		ReflectDirty();		
	}


	/**
	 * A selection on the success-rate spinner other than the one shown when the form opened
	 * marks the form dirty.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// For example, with a saved rate of 60 loaded at position 2, a later report of position 2
		// is ignored, while choosing position 4 (100) shows Save and Cancel.
		if (position == shownRatePosition)
			return;
		dirty = true;
		ReflectDirty();		
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		
	}

	
}
