/*
 * Application subclass that builds the app-wide shared objects when the process starts and keeps a
 * record of launch times. onCreate starts crash reporting and sets Utility.context and licUtil.
 * Only when the SD card is available does it create the Wi-Fi manager and data set, project
 * manager, user experience engine and version check, load the global and survey settings files,
 * and update a small SQLite timestamps database. The static fields are the shared state that other
 * screens reach directly or through the Get* accessors. Setting flags and launch times are also
 * copied into default shared preferences, so activities can read them without opening files.
 */
package com.privotix.android.devoa;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.privotix.android.devoa.datastructure.GlobalSetting;
import com.privotix.android.devoa.engine.AmWifiManager;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.engine.ProjectsManager;
import com.privotix.android.devoa.license.VersionCheck;
import com.privotix.android.devoa.license.licenseUtil;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.survey.SurveySettingObj;
import com.privotix.android.devoa.userexperience.UserExperienceEngine;
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports carry version, device, stack trace and logcat data; the logcat arguments keep the
 * last 200 lines at warning level or above. The user sees a toast rather than a dialog.
 */
@ReportsCrashes(formKey = "",
        mailTo = "crashreports@mail.example",
        customReportContent = {
        	ReportField.APP_VERSION_CODE,
        	ReportField.APP_VERSION_NAME,
        	ReportField.ANDROID_VERSION, 
        	ReportField.PHONE_MODEL,
        	ReportField.STACK_TRACE,
        	ReportField.LOGCAT
        }, 
        logcatArguments = { "-t", "200", "-v", "long", "*:W" },
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text)	// Text of the toast shown to user on crash
public class DevoAndroidApplication extends Application {

	// Name of the page opened most recently; GlobalSettingActivity sets it to "globalsetting".
	public static String lastPage = "";
	
    // These statics stay null when onCreate finds no SD card, except the project manager and user
    // experience engine, which their getters create on demand.
    public static DevoWiFiDataSet mDevoWiFiDataSet = null;
    public static AmWifiManager mAmWifiManager = null;
    public static ProjectsManager mProjectManager = null;
    public static UserExperienceEngine mUserExperienceEngine = null;
	
	// Holds the values loaded from GlobalSetting.config in onCreate; GlobalSettingActivity edits
	// this same instance when it is set.
	public static GlobalSetting mGlobalSettingObj = null;
	
	// Handle to the timestamps database; openOrCreateTimestampDatabase closes any earlier handle
	// before replacing it.
	private SQLiteDatabase mDatabase = null;
	
	public static VersionCheck mVersionCheck = null;
	public static licenseUtil licUtil = null;

    public DevoAndroidApplication() {
    }

    // Returns null if onCreate skipped setup because no SD card was available.
    public static DevoWiFiDataSet GetWifiObj() {
        return mDevoWiFiDataSet;
    }

    // Creates the manager on first use, so callers get one even when onCreate skipped setup.
    public static ProjectsManager GetProjectManager() {
        if (mProjectManager == null)
            mProjectManager = new ProjectsManager();
        return mProjectManager;
    }

    // Returns null if onCreate skipped setup because no SD card was available.
    public static AmWifiManager GetWiFiManager() {
        return mAmWifiManager;
    }

    // Creates the engine on first use, so callers get one even when onCreate skipped setup.
    public static UserExperienceEngine GetUserExperienceEngine() {
        if (mUserExperienceEngine == null)
            mUserExperienceEngine = new UserExperienceEngine();
        return mUserExperienceEngine;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Crash report
		ACRA.init(this);

        // Initialize Application specific data.
        
        Utility.context = getApplicationContext();
        
        // Created before the SD card check, so licUtil is set even when the rest of the setup is
        // skipped.
        licUtil = new licenseUtil();
        
        // All file-backed setup below needs external storage; without it no settings or timestamps
        // are loaded and the remaining statics stay null.
        if (Utility.isSdCardAvailable()) {
        
            if (mAmWifiManager == null) {
                mAmWifiManager = new AmWifiManager(getApplicationContext());
            }
    
            // The scan starts only when the data set is first created, so an existing instance is
            // neither replaced nor rescanned.
            if (mDevoWiFiDataSet == null) {
                mDevoWiFiDataSet = new DevoWiFiDataSet();
                mDevoWiFiDataSet.StartScan();
            }
    
            if (mProjectManager == null) {
                mProjectManager = new ProjectsManager();
            }
    
            if (mUserExperienceEngine == null) {
                mUserExperienceEngine = new UserExperienceEngine();
            }
            
            if (mVersionCheck == null ){
            	mVersionCheck = new VersionCheck();
            	mVersionCheck.startCheck();
            }
    
            this.initGlobalSetting();
    
            this.initSurveySetting();
    
            this.initTimestamps();
        }
        
    }
    
    // Reads the first and last launch times from row id 1 and copies them into shared preferences
    // as epoch milliseconds, then moves lastlaunch in the database to now. The preferences
    // therefore hold the previous launch time, not this one.
    private void initTimestamps() {
    	String devoDir = Utility.getDevoDirectoryExt();
    	String path = devoDir + File.separator + ".app.db";
    	
    	// get the database from its file or create if not already exists
    	openOrCreateTimestampDatabase( path );
    	
    	// The boolean from openOrCreateTimestampDatabase is not used; only whether the handle is
    	// open decides what happens here.
    	if ( mDatabase.isOpen() == true ) {
    		// Both values stay 0 when the table has no row with id 1.
    		long firstLaunch = 0, lastLaunch = 0, now = 0;
    		
    		// read timestamps table and get recorded firstlaunch and lastlaunch
    		Cursor c = mDatabase.rawQuery("SELECT firstlaunch, lastlaunch FROM timestamps where id = 1", null);
    		
    		// if firstlaunch and lastlaunch do exist in table then record them in respective shared preferences variables
    		if (c.moveToFirst()) 
    		{
    			// If several rows share id 1, each one rewrites the preferences, so the last row
    			// wins.
    			do 
    			{
    			    // Timestamp.valueOf reads the "yyyy-MM-dd HH:mm:ss" text in the local time
    			    // zone, the same zone and pattern SimpleDateFormat used to write it.
    			    firstLaunch = java.sql.Timestamp.valueOf(c.getString(0)).getTime();
    			    lastLaunch = java.sql.Timestamp.valueOf(c.getString(1)).getTime();
    			    
    			    // put recorded launch timestamps on shared preferences file to be used across app
    			    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    				SharedPreferences.Editor editor = sp.edit();
    				editor.putLong("firstLaunch", firstLaunch);
    				editor.putLong("lastLaunch", lastLaunch);
    				editor.apply(); 
    			} while (c.moveToNext());
    		}

    		c.close();
    		
    		// Update lastlaunch timestamp to current time 
    		try {
    			now = System.currentTimeMillis();
    			// The update runs only when the stored times are in order and the clock has passed
    			// lastLaunch; if the device clock is behind the stored lastLaunch, the later
    			// stored value is kept. With no row both values are 0, so the UPDATE runs but
    			// matches nothing.
    			if ((lastLaunch >= firstLaunch) && (now > lastLaunch)) {
    				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    				Date date = new Date();
    				// Writes the same text pattern that Timestamp.valueOf reads back on the next
    				// launch.
    				mDatabase.execSQL("UPDATE timestamps SET lastlaunch = ? WHERE id = 1", new String[] {dateFormat.format(date)});
    			}
    		} catch(SQLException sqle) {
    			sqle.printStackTrace();
    		}
    		
    	} else {
    		Log.d("DevoAndroidApplication", "database was closed when trying to update timestamps");
    	}
    	
    }

    // Closes any open handle and opens or creates the file. Returns true when the timestamps table
    // already exists or was just created and seeded; a handle that is not open gives false.
    public boolean openOrCreateTimestampDatabase(String databaseFilePath) {
    	boolean b = false;
    	
    	if (mDatabase != null) {
            if (mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
        
        mDatabase = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);

        if (mDatabase == null) {
            b = false;
        } else if (mDatabase == null || mDatabase.isOpen() == false) {
        	b = false;
        } else if ( isTableExisting( "timestamps" ) == true ) {
        	b = true;
        } else {
        	b = initTimestampTable();
        }

        return b;
    }
    
    // Matches tbl_name in sqlite_master, so any schema entry belonging to that table counts;
    // DISTINCT keeps one row per name.
    private boolean isTableExisting(String tableName) {
    	boolean b = false;
    	
    	// To check if table exists query sqlite_master, if table name exists there then the table exists
        Cursor cursor = mDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] {tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                b = true;
            }
            cursor.close();
        }

        return b;
    }
    
    // Creates the table and inserts the single row id 1 with both timestamps set to now, so the
    // first launch reads equal first and last times. Because b starts true, a null or closed
    // database returns true with nothing done; a failed CREATE returns false.
    private boolean initTimestampTable() {
    	boolean b = true;
        
    	if (mDatabase != null && mDatabase.isOpen() == true) {
    		String query = "CREATE TABLE IF NOT EXISTS timestamps (id int, firstlaunch timestamp, lastlaunch timestamp );";
            try {
            	mDatabase.execSQL(query);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            
            try {
    			long now = System.currentTimeMillis();
    			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			Date date = new Date();
    			
            	// The insert commits only if setTransactionSuccessful is reached; endTransaction
            	// in finally ends the transaction either way.
            	mDatabase.beginTransaction();
            	
    			ContentValues cv = new ContentValues();
                cv.put("id", 1);
                cv.put("firstlaunch", dateFormat.format(date));
                cv.put("lastlaunch", dateFormat.format(date));
    			mDatabase.insert("timestamps", 
    					null, 
    					cv);
    			mDatabase.setTransactionSuccessful();
    		} catch (SQLException e) {
    			e.printStackTrace();
                b = false;
    		}
            finally {
            	mDatabase.endTransaction();
            }
        }

        return b;
    }

	// Loads GlobalSetting.config into a fresh default object when the file exists, otherwise
	// writes the defaults to create the file. Either way it then copies the three flags into
	// default shared preferences, where GlobalSettingActivity reads them.
	private void initGlobalSetting() {
		// Global Setting Init, read/write GlobalSetting.config
		mGlobalSettingObj = new GlobalSetting();
		String GlobalSettingPath = Utility.getDevoDirectoryExt() + File.separator + "GlobalSetting.config";
		if (new File(GlobalSettingPath).exists()) {
			SerializationManager.DeSerializeGlobalSetting(GlobalSettingPath, mGlobalSettingObj);
		} else {
			SerializationManager.SerializeGlobalSetting(GlobalSettingPath, mGlobalSettingObj);
		}
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this); 
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putBoolean("isFeetChecked", mGlobalSettingObj.isFeetChecked);
		editor.putBoolean("isTutorialEnabled", mGlobalSettingObj.isTutorialEnabled);
		editor.putBoolean("isAutoEnableWifi", mGlobalSettingObj.isAutoEnableWifi);
		editor.apply(); 

	}
	
	// Creates SurveySetting.config with defaults only when it is missing; an existing file is left
	// as it is and is not read here.
	private void initSurveySetting() {
		// Survey Setting Init, write default SurveySetting.config if missing
		SurveySettingObj defaultsetting = new SurveySettingObj();
		String ReportSettingPath = Utility.getDevoSurveyDBDirectory() + File.separator + "SurveySetting.config";
		if (!new File(ReportSettingPath).exists()) {
			SerializationManager.SerializeSurveySetting(ReportSettingPath, defaultsetting);
		}
		
	}

}
