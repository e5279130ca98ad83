/*
 * Settings screen for the floor plan unit (feet or meters) and for automatic Wi-Fi enabling.
 * onCreate takes the application's shared GlobalSetting object, or a new default one, overwrites
 * its flags from default shared preferences and shows them in two radio groups. The save button
 * copies the radio choices back into that object, writes them to shared preferences and to
 * GlobalSetting.config, and closes the page. When the application object exists, this is the same
 * instance, so saved changes are visible app-wide at once.
 */
package com.privotix.android.devoa;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.privotix.android.devoa.datastructure.GlobalSetting;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.Utility;

import java.io.File;

/**
 * Page allows user to set automatic Wi-Fi enabling
 * Set Unit of measurement
 */
public class GlobalSettingActivity extends MyBaseActivity {
	private GlobalSetting globalSettingObj;

	private RadioGroup radioFloorplanUnit;
	private RadioButton radioFeet;
	private RadioButton radioMeter;

	private RadioGroup radioAutoEnableWifiOrNot;
	private RadioButton radioAutoEnableWifi;
	private RadioButton radioNotAutoEnableWifi;

	private Button saveSettingButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_setting);
		setTheme(android.R.style.Theme_Holo);
		final ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.android_options);
		DevoAndroidApplication.lastPage = "globalsetting";

		if (DevoAndroidApplication.mGlobalSettingObj != null) {
			this.globalSettingObj = DevoAndroidApplication.mGlobalSettingObj;
		} else {
			// Default View
			this.globalSettingObj = new GlobalSetting();
		}

		// Preferences override the object's current values, and each flag defaults to true if it
		// was never written. For example, with no stored preferences, feet and auto-enable are
		// selected.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this); 
		boolean isFeetChecked = sp.getBoolean("isFeetChecked", true);
		boolean isTutorialEnabled = sp.getBoolean("isTutorialEnabled", true);
		boolean isAutoEnableWifi = sp.getBoolean("isAutoEnableWifi", true);
		if (globalSettingObj != null) {
			this.globalSettingObj.setIsFeetChecked(isFeetChecked);
			this.globalSettingObj.setIsTutorialEnabled(isTutorialEnabled);
			this.globalSettingObj.setIsAutoEnableWifi(isAutoEnableWifi);
		}
		// Unit setting for floorplan, default: feet
		radioFloorplanUnit = (RadioGroup) this
				.findViewById(R.id.radioFloorplanUnit);
		radioFeet = (RadioButton) this.findViewById(R.id.radioFeet);
		radioMeter = (RadioButton) this.findViewById(R.id.radioMeter);
		// Both buttons of each pair are set explicitly so exactly one starts checked.
		radioFeet.setChecked(globalSettingObj.isFeetChecked);
		radioMeter.setChecked(!globalSettingObj.isFeetChecked);

		// Auto Enable/Disable wifi setting, default: enable
		radioAutoEnableWifiOrNot = (RadioGroup) this
				.findViewById(R.id.radioAutoEnableWifiOrNot);
		radioAutoEnableWifi = (RadioButton) this
				.findViewById(R.id.radioAutoEnableWifi);
		radioNotAutoEnableWifi = (RadioButton) this
				.findViewById(R.id.radioNotAutoEnableWifi);
		radioAutoEnableWifi.setChecked(globalSettingObj.isAutoEnableWifi);
		radioNotAutoEnableWifi.setChecked(!globalSettingObj.isAutoEnableWifi);
		
		saveSettingButton = (Button) findViewById(R.id.button_saveglobalsetting);
		saveSettingButton.setOnClickListener(new View.OnClickListener(){
        	  @Override
        	  public void onClick(View v) {
      			// Any checked id other than the feet button, including no selection, counts as
      			// meters.
      			if (radioFloorplanUnit.getCheckedRadioButtonId() == R.id.radioFeet) {
      				globalSettingObj.setIsFeetChecked(true);
      			} else {
      				globalSettingObj.setIsFeetChecked(false);
      			}
      			// The tutorial flag is switched off on every save, whatever its previous value.
      			globalSettingObj.setIsTutorialEnabled(false);
            			
      			if (radioAutoEnableWifiOrNot.getCheckedRadioButtonId() == R.id.radioAutoEnableWifi) {
      				globalSettingObj.setIsAutoEnableWifi(true);
      			} else {
      				globalSettingObj.setIsAutoEnableWifi(false);
      			}
      			
      			saveGlobalSetting();
        		finish();
        	  }
        });

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.devo_action_bar, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // The settings entry is disabled while this settings page itself is showing.
	    MenuItem settingsItem = menu.findItem(R.id.menu_settings);
	    settingsItem.setEnabled(false);
	    return super.onPrepareOptionsMenu(menu);
	}
	
	/*
	 * Save globalSettingObj to shared preferences and serialize it to single .config file
	 */
	protected void saveGlobalSetting() {
		// Save current settings to shared preferences, to be remembered over app restart
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this); 
		// apply writes asynchronously; on the next launch initGlobalSetting overwrites these keys
		// from the file anyway.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isFeetChecked", globalSettingObj.isFeetChecked);
		editor.putBoolean("isTutorialEnabled", globalSettingObj.isTutorialEnabled);
		editor.putBoolean("isAutoEnableWifi", globalSettingObj.isAutoEnableWifi);
		editor.apply();
		
		// Save current settings to file
		if (serializeGlobalSetting()) {
			Toast.makeText(this, "Global setting successfully saved", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "Failed to save global setting to file", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Writes to the same path that initGlobalSetting reads at startup, so the saved flags load on
	 * the next launch; the result decides which toast saveGlobalSetting shows.
	 */
	public Boolean serializeGlobalSetting() {
		String settingPath = Utility.getDevoDirectoryExt() + File.separator + "GlobalSetting.config";
		return SerializationManager.SerializeGlobalSetting(settingPath, globalSettingObj);
	}
	
}
