/*
 * Edits a survey settings object passed in the launching intent through two tabs, each backed by a
 * fragment that is swapped into one frame when the tab changes. The Save button has the visible
 * tab's fragment write into the shared settings object, serializes the object to the working
 * directory, then asks whether to also write it as the default in the database directory. When the
 * activity is recreated, each fragment restores either from the saved-state bundle or from the
 * object. The selected tab index is stored in private preferences on pause and reselected on
 * resume, and Back returns the object to the caller with RESULT_OK.
 */
package com.privotix.android.devoa.survey;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.Utility;

import java.io.File;

public class SurveySettingsActivity extends Activity
{
	TabHost tabhost;
	FrameLayout layoutFrag;
	/**
	 * Both fragments are created once per activity instance and work on the same settings object,
	 * so a save from either tab writes into it.
	 */
	SurveyInfoFrag infoFrag = new SurveyInfoFrag();
	SurveyConfigFrag configFrag = new SurveyConfigFrag();
	private SharedPreferences mPrefs;
	private int tabIndex;
	public SurveySettingObj surveySettings;
	/**
	 * Read from default preferences in onCreate, true when unset, and passed to both fragments.
	 */
	public Boolean isDisplayFeet;
	private Context context;
	private static final int TAB_INFO_INDEX = 0;
	private static final int TAB_CONFIG_INDEX = 1;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_settings);

		context = this.getApplicationContext();

		ActionBar actionBar = this.getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.test_survey);

		// get Preference
		SharedPreferences isModifiedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		isDisplayFeet = isModifiedPreferences.getBoolean("isFeetChecked", true);

		// set tabs for survey setting
		tabhost = (TabHost) findViewById(R.id.tabhost_surveysetting);
		tabhost.setup();
		tabhost.addTab(tabhost.newTabSpec("Information").setIndicator("Information").setContent(R.id.tab1));
		tabhost.addTab(tabhost.newTabSpec("Configuration").setIndicator("Configuration").setContent(R.id.tab1));
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				tabChanged();
			}

		});

		// set button for save settings
		Button btnSave = (Button) findViewById(R.id.button_savesurveysettings);
		btnSave.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the visible tab's fragment writes into the object; only the config
				// fragment's result can stop the save, showing a toast before any file is written.
				if (tabhost.getCurrentTab() == TAB_INFO_INDEX)
				{
					infoFrag.saveSettings(surveySettings);
					
				} else
				{
					if (!configFrag.saveSettings(surveySettings))
					{
						Toast.makeText(getApplicationContext(), "Failed to Save Survey Settings", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// save to file
				String tempSurveySettingPath = Utility.getDevoSurveyWorkingDirectory().getPath() + File.separator + "SurveySetting.config";
				// The working-directory copy is written before the dialog appears, so answering No
				// still leaves it saved.
				saveSurveySettings2File(tempSurveySettingPath);

				// alert dialog for overriding default settings
				AlertDialog.Builder builder = new AlertDialog.Builder(SurveySettingsActivity.this);
				builder.setTitle(getString(R.string.warning));
				builder.setMessage(R.string.do_you_want_to_override_default_);
				builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// save file as default Setting
						String defaultSurveySettingPath = Utility.getDevoSurveyDBDirectory().getPath() + File.separator + "SurveySetting.config";
						// Yes writes a second copy of the same object under the database directory
						// as the default.
						saveSurveySettings2File(defaultSurveySettingPath);
						Toast.makeText(getApplicationContext(), "Survey Settings Successfully Saved", Toast.LENGTH_SHORT).show();

					}
				});

				builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Toast.makeText(getApplicationContext(), "Survey Settings Successfully Saved", Toast.LENGTH_SHORT).show();

					}
				});
				AlertDialog dialog = builder.create();
				// Outside touches do not dismiss the dialog; both buttons show the same success
				// toast.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

		});

		// get extra from intent for surveySettings Object
		Bundle extra = getIntent().getExtras();
		if (extra != null)
		{
			surveySettings = (SurveySettingObj) extra.getParcelable("SURVEY_SETTINGS_OBJ");
		}

		// Without a settings object in the extras the activity finishes, since every fragment load
		// and save depends on it.
		if (surveySettings == null)
		{
			finish();
		} else
		{

			infoFrag.setDisplayFeet(isDisplayFeet);
			configFrag.setDisplayFeet(isDisplayFeet);

			// On a fresh start both fragments load from the object; on recreation each checks its
			// own flag in the bundle and reloads its edited values from the bundle, otherwise from
			// the object.
			if (savedInstanceState == null)
			{
				infoFrag.loadSettingsFromObj(surveySettings);
				configFrag.loadSettingsFromObj(surveySettings);
			} else
			{
				if (savedInstanceState.getBoolean("infoUpdated", false))
					infoFrag.loadSettingFromPref(savedInstanceState);
				else
					infoFrag.loadSettingsFromObj(surveySettings);

				if (savedInstanceState.getBoolean("confUpdated", false))
					configFrag.loadSettingFromPref(savedInstanceState);
				else
					configFrag.loadSettingsFromObj(surveySettings);
			}
			layoutFrag = (FrameLayout) findViewById(R.id.layout_surveysetting);
		}

	}

	protected void tabChanged()
	{
		// Puts the fragment for the new tab into the frame; indices other than 0 and 1 are
		// ignored.
		switch (tabhost.getCurrentTab())
		{
		case TAB_INFO_INDEX:
			getFragmentManager().beginTransaction().replace(R.id.layout_surveysetting, infoFrag).commit();
			break;
		case TAB_CONFIG_INDEX:
			getFragmentManager().beginTransaction().replace(R.id.layout_surveysetting, configFrag).commit();
			break;
		}

	}

	protected void saveSurveySettings2File(String path)
	{
		File surveySettingFile = new File(path);

		// Any existing file at the path is removed before the current object is serialized there.
		if (surveySettingFile.exists())
			Utility.deleteFile(path);

		SerializationManager.SerializeSurveySetting(path, surveySettings);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{

		// Each fragment writes its values into the bundle before the superclass saves view state,
		// feeding the restore branch in onCreate.
		infoFrag.saveSettingsToPref(outState);
		configFrag.saveSettingsToPref(outState);
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onResume()
	{
		// Obtain information about current tabs from shared preferences.
		mPrefs = getSharedPreferences("DevoA", Activity.MODE_PRIVATE);
		tabIndex = mPrefs.getInt("Tab_Index", 0);
		// setCurrentTab does nothing when the index is already current, and a new TabHost starts
		// on tab 0; switching to tab 1 first makes the move to 0 a real change, so the listener
		// fires and the info fragment is placed.
		if (tabIndex == 0)
		{
			tabhost.setCurrentTab(1);
		}
		// Set the correct tab based on shared preferences.
		tabhost.setCurrentTab(tabIndex);
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		Intent intentresult = new Intent();
		// Hands the possibly edited object back to the caller under the same key it arrived with.
		intentresult.putExtra("SURVEY_SETTINGS_OBJ", (Parcelable) surveySettings);
		setResult((int) RESULT_OK, intentresult);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onPause()
	{
		mPrefs = getSharedPreferences("DevoA", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = mPrefs.edit();
		// The index is committed synchronously so onResume can reselect it, with 0 as the default.
		tabIndex = tabhost.getCurrentTab();
		edit.putInt("Tab_Index", tabIndex);
		edit.commit();
		super.onPause();
	}


}
