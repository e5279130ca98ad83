/*
 * Edits one Wi-Fi connection test held in a static UserExperienceEngine.ConnectionTestConfig.
 * SetTestConfig must supply that config before the activity is created, because onCreate reads its
 * fields without a null check. onCreate starts a Wi-Fi scan, binds the views and copies the config
 * into the form, and onPause stops the scan. The two chooser buttons open dialog fragments, and
 * SetSelectedSSID and SetSelectedBSSID put a value into the matching field. Save checks the form,
 * writes it back into the same config object, calls UserExperienceEngine.SerializeAll and closes,
 * while Cancel closes without touching the config.
 */
package com.privotix.android.devoa.userexperience;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.engine.AmWifiManager;

public class EditUxTestActivityConnection extends MyBaseActivity
	implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener
{

    public EditText editTextTestName;
    public EditText editTextSSID;
    public EditText editTextBSSID;
    public Button btnGetSSID;
    public Button btnGetBSSID;
    public Spinner spinnerSecurityType;
    public EditText editTextPresharedkey;
    public Switch switchHotSpot;
    public ImageButton btnSave;
    public ImageButton btnCancel;
    public TextView securityLabel;
    public EditText editTextTimeout;
	
    /**
     * Static, so every instance of this screen edits the same object, and the form writes into it
     * in place rather than into a copy.
     */
    private static com.privotix.android.devoa.userexperience.UserExperienceEngine.ConnectionTestConfig testConfig = null;
    
    public static void SetTestConfig(UxTestConfig config)
    {
    	// The cast throws ClassCastException for any other UxTestConfig subtype, so only
    	// connection test configs may be passed here.
    	testConfig = (UserExperienceEngine.ConnectionTestConfig) config;
    }

   
    public void SetSelectedSSID(String ssid)
    {
    	// Only the field changes here; the value reaches testConfig when Save is pressed and the
    	// form is read.
    	editTextSSID.setText(ssid);
    }
    
    public void SetSelectedBSSID(String bssid)
    {
    	editTextBSSID.setText(bssid);
    }
    
    public void UpdateScanList()
    {
    	AmWifiManager wifi = DevoAndroidApplication.GetWiFiManager();
    	
    	if (null == wifi)
    		return;
        
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Keeps the soft keyboard from opening on its own when the form appears.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   	

        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.edit_ux_test_layout_connection);

        // Scanning starts here and stops in onPause. With a null manager, no scan is started and
        // the form still loads.
        AmWifiManager wifi = DevoAndroidApplication.GetWiFiManager();
        if (null != wifi)
        	wifi.startScan();
	    
        ActionBar bar = getActionBar();
        bar.show();
        bar.setIcon(R.drawable.ico_connection_80);
        this.setTitle("Connection Test");

        TextView textViewPrj = (TextView)findViewById(R.id.textViewProjectName);
        ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject(); 
        
    	// Shows the open project's name, or a placeholder when no project is open.
    	if (null != prj)
    		textViewPrj.setText(prj.getProjectName());
    	else
    		textViewPrj.setText("(No project open)");
        
        editTextTestName = (EditText)findViewById(R.id.editTextTestName);
        editTextSSID = (EditText)findViewById(R.id.editTextSSID);
        btnGetSSID = (Button)findViewById(R.id.btnGetSSID);
        editTextBSSID = (EditText)findViewById(R.id.editTextBSSID);
        btnGetBSSID = (Button)findViewById(R.id.btnGetBSSID);
        spinnerSecurityType = (Spinner)findViewById(R.id.spinnerSecurityType);
        editTextPresharedkey = (EditText)findViewById(R.id.editTextPresharedkey);
        switchHotSpot = (Switch)findViewById(R.id.switchHotSpot);
        btnSave = (ImageButton)findViewById(R.id.btnSave);
        btnCancel = (ImageButton)findViewById(R.id.btnCancel);
        securityLabel = (TextView)findViewById(R.id.TextView_securityLabel);

        // Registered before the form is filled, so the selection made while loading also reaches
        // onItemSelected and sets the key field's visibility for the loaded type.
        spinnerSecurityType.setOnItemSelectedListener(this);
        
        editTextTimeout = (EditText) findViewById(R.id.editTextTimeout);
        
        btnSave.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	
        	 // The blank-name, unique-name, timeout and BSSID checks all run before any field of
        	 // testConfig is written, so a rejection at those points leaves the config as it was.
             	String strTestName = editTextTestName.getText().toString().trim();
             	if(strTestName.isEmpty()) {   // Do not allow empty connection test name
             		AlertDialog.Builder builder = new AlertDialog.Builder(com.privotix.android.devoa.userexperience.EditUxTestActivityConnection.this);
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
                if(!UxTestProfileActivity.testProfile.IsTestNameUnique(strTestName, testConfig)){   // Do not allow duplicate connection test name
             		AlertDialog.Builder builder = new AlertDialog.Builder(com.privotix.android.devoa.userexperience.EditUxTestActivityConnection.this);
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
                // Accepted range is 1 to 60 seconds inclusive, e.g. 0 and 61 raise the alert. A
                // timeout that is not a number keeps the saved one.
                int timeOutS = testConfig.timeOutSeconds;
                // For example, "30" gives 30 and passes the range check. "abc" or an empty field
                // leaves the saved value, which is then range-checked like typed input.
                try { timeOutS = Integer.parseInt(editTextTimeout.getText().toString()); } catch(NumberFormatException exception) { }
                if(timeOutS < 1 || timeOutS > 60)
                {	EditUxTestActivity.ShowAlert(EditUxTestActivityConnection.this, "Invalid Timeout Setting, please use 1-60 seconds");
             		return;
                }
                // Optional BSSID input
                if(editTextBSSID.getText().toString().matches ("^([0-9a-fA-F]{2}[:]){5}([0-9a-fA-F]{2})$")){
                	// Reached only when the whole text is six two-digit hex pairs joined by
                	// colons, in either letter case. For example, "aa:BB:01:23:45:67" matches.
                	testConfig.mMacAddress = editTextBSSID.getText().toString();
                }
                else if(editTextBSSID.getText().toString().isEmpty()){
                	testConfig.mMacAddress = ""; // Set the variable to empty string
                }
                else { // Alert for invalid formatting of MAC Address
                	// Any other non-empty text stops the save here, such as "00-11-22-33-44-55" or
                	// a five-pair address. The BSSID check is the last one, so nothing in
                	// testConfig has changed yet.
                	AlertDialog.Builder builder = new AlertDialog.Builder(com.privotix.android.devoa.userexperience.EditUxTestActivityConnection.this);
             		builder.setMessage("Invalid MAC Address, please use format 00:11:22:33:44:55")
             		       .setCancelable(false)
             		       .setPositiveButton("OK", new DialogInterface.OnClickListener() { 
             		           public void onClick(DialogInterface dialog, int id) {
             		           }
             		       });
             		AlertDialog alert = builder.create();
                        alert.show();
             		return;
                }
                
                // All checks have passed, so the remaining fields are copied across. The name and
                // SSID are stored exactly as typed.
                testConfig.mConnectionName = editTextTestName.getText().toString();
                testConfig.mSSID = editTextSSID.getText().toString();
                testConfig.mHotspotAuthReqd = switchHotSpot.isChecked();
                // Maps the spinner position to the stored label; position 2, for example, stores
                // "None (Open)". A position outside 0 to 3, such as -1 when nothing is selected,
                // leaves mSecurityType unchanged. These labels must match the strings compared
                // when the form is loaded below.
                switch(spinnerSecurityType.getSelectedItemPosition())
        		{
        		case 0: // WPA/WPA2 PSK
        			testConfig.mSecurityType = "WPA/WPA2 PSK";
        			break;
        		case 1: // WEP
        			testConfig.mSecurityType = "WEP";
        			break;
        		case 2: // None (Open)
        			testConfig.mSecurityType = "None (Open)";
        			break;
        		case 3: // 802.1x EAP
        			testConfig.mSecurityType = "802.1x";
        			break;
        		}
                // The key text is stored for every security type, including the types whose key
                // field onItemSelected hides.
                testConfig.key = editTextPresharedkey.getText().toString();
                
                testConfig.timeOutSeconds = timeOutS;
        	        	  	       
        	// Runs only after every check has passed; by now the config object has already been
        	// updated in place.
        	UserExperienceEngine.SerializeAll();
        	finish();
        	}
        	});

        btnCancel.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// Nothing typed in the form is copied into testConfig on this path, so the saved
        	// config stays as it was.
        	finish();
        }
        });        
        
        btnGetSSID.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	UxSsidChooserFragment ssidChooser = new  UxSsidChooserFragment();
        	ssidChooser.show(getFragmentManager(), "NoticeDialogFragment");
        }
        });
        
        btnGetBSSID.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View w){
        		UxBssidChooserFragment bssidChooser = new UxBssidChooserFragment();
        		bssidChooser.show(getFragmentManager(), "NoticeDialogFragment");
        	}
        });
        
        // Fills the form from testConfig. A null mSecurityType skips the spinner block, so the
        // spinner keeps its default position.
        editTextTestName.setText(testConfig.mConnectionName);
        editTextSSID.setText(testConfig.mSSID);
        editTextBSSID.setText(testConfig.mMacAddress);
        switchHotSpot.setChecked(testConfig.mHotspotAuthReqd);
        if (null != testConfig.mSecurityType)
	        {
	        // Each label selects the position Save writes it from. A label matching none of the
	        // four leaves the spinner where it is.
	        if (testConfig.mSecurityType.equals("WPA/WPA2 PSK"))
	        	spinnerSecurityType.setSelection(0);
	        if (testConfig.mSecurityType.equals("WEP"))
	        	spinnerSecurityType.setSelection(1);
	        if (testConfig.mSecurityType.equals("None (Open)"))
	        	spinnerSecurityType.setSelection(2);
	        if (testConfig.mSecurityType.equals("802.1x"))
	        	spinnerSecurityType.setSelection(3);
	        }
        editTextPresharedkey.setText(testConfig.key);
        // Shows the saved seconds, for example 30 as "30", which Save parses back.
        editTextTimeout.setText(Integer.toString(testConfig.timeOutSeconds));

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops the scan started in onCreate whenever the activity leaves the foreground; onResume
		// only calls the superclass.
		AmWifiManager wifi = DevoAndroidApplication.GetWiFiManager();
        if (null != wifi)
        	wifi.stopScan();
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

	/// Spinner interface method /////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Only the security spinner is handled here, and the position is read back from the
		// spinner.
		if(parent == spinnerSecurityType) {
			switch(spinnerSecurityType.getSelectedItemPosition())
			{
			case 0: // WPA/WPA2 PSK
				// The WPA/WPA2 PSK and WEP types show the key label and field.
				securityLabel.setVisibility(View.VISIBLE);
				editTextPresharedkey.setVisibility(View.VISIBLE);
				break;
			case 1: // WEP
				securityLabel.setVisibility(View.VISIBLE);
				editTextPresharedkey.setVisibility(View.VISIBLE);
				break;
			case 2: // None(Open)
				// GONE also removes the hidden label and field from the layout, so the views below
				// move up.
				securityLabel.setVisibility(View.GONE);
				editTextPresharedkey.setVisibility(View.GONE);
				break;
			case 3:// 802.1x EAP
				securityLabel.setVisibility(View.GONE);
				editTextPresharedkey.setVisibility(View.GONE);
				// The 802.1x type hides the key field like an open network and also shows a long
				// toast about the device's Wi-Fi profile.
				Toast.makeText(this,"A matching 802.1x WiFi profile must be configured on your Android device prior to test run",android.widget.Toast.LENGTH_LONG).show();
				break;
			}
		}
    }
    public void onNothingSelected(AdapterView<?> parent) {
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		
	}
	
}
