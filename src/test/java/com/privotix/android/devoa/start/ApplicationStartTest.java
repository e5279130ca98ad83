/*
 * Checks what the application's startup produces on a first launch and what a later onCreate does
 * with state already on disk. The first launch is the one Robolectric runs when it creates the
 * application for the test, so the first block only reads its results: the error reporter, the
 * Wi-Fi and engine statics, three files on external storage, default preferences and equal launch
 * times. The test then rewrites the settings file, the survey settings file and the timestamps
 * database and calls onCreate again by hand. The last block shows that the second launch reads
 * those back instead of writing defaults over them.
 */
package com.privotix.android.devoa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.datastructure.GlobalSetting;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.Utility;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;

/** DevoAndroidApplication.onCreate on a first launch and on a later one. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

	@Test
	public void firstLaunchWritesTheDefaultsAndALaterLaunchReadsThem() throws Exception {
		// Robolectric has already called this application's onCreate before the test method runs,
		// which is why nothing here starts it.
		DevoAndroidApplication app = (DevoAndroidApplication) RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		File dir = new File(Utility.getDevoDirectoryExt());
		File config = new File(dir, "GlobalSetting.config");
		File survey = new File(Utility.getDevoSurveyDBDirectory(), "SurveySetting.config");
		File db = new File(dir, ".app.db");

		assertNotNull(ACRA.getErrorReporter());
		assertNotNull(DevoAndroidApplication.GetWiFiManager());
		assertNotNull(DevoAndroidApplication.GetWifiObj());
		assertNotNull(DevoAndroidApplication.mProjectManager);
		assertNotNull(DevoAndroidApplication.mUserExperienceEngine);
		assertNotNull(DevoAndroidApplication.mVersionCheck);
		assertTrue(config.exists() && survey.exists() && db.exists());
		assertTrue(prefs.getBoolean("isFeetChecked", false) && prefs.getBoolean("isTutorialEnabled", false)
				&& prefs.getBoolean("isAutoEnableWifi", false));
		long firstLaunch = prefs.getLong("firstLaunch", 0);
		assertTrue(firstLaunch > 0);
		// On a first launch both keys receive the same value, so equality is what marks this run
		// as the first.
		assertEquals(firstLaunch, prefs.getLong("lastLaunch", 0));

		// before the next launch: other settings in the file, a survey setting of the user's, an
		// earlier first launch in the database
		GlobalSetting edited = new GlobalSetting();
		// A GlobalSetting with two flags switched off; finding them off in preferences after the
		// relaunch proves onCreate loads the existing file instead of writing defaults over it.
		edited.isFeetChecked = false;
		edited.isAutoEnableWifi = false;
		SerializationManager.SerializeGlobalSetting(config.getPath(), edited);
		// Replaces the survey settings file with the user's own content, which must come back
		// unchanged after the relaunch.
		Files.write(survey.toPath(), "{\"minsignal\":-70}".getBytes());
		SQLiteDatabase timestamps = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Moves row 1's firstlaunch in the timestamps table to an earlier time; after the relaunch
		// the firstLaunch preference must equal that time in epoch milliseconds, so the database,
		// not the preference, supplies the first launch.
		timestamps.execSQL("UPDATE timestamps SET firstlaunch = ? WHERE id = 1", new Object[] { "2020-01-02 03:04:05" });
		// Closed before the relaunch so the application opens the database with no other
		// connection holding it.
		timestamps.close();

		app.onCreate();

		assertFalse(prefs.getBoolean("isFeetChecked", true));
		assertFalse(prefs.getBoolean("isAutoEnableWifi", true));
		assertTrue(prefs.getBoolean("isTutorialEnabled", false));
		assertEquals("{\"minsignal\":-70}", new String(Files.readAllBytes(survey.toPath())));
		assertEquals(Timestamp.valueOf("2020-01-02 03:04:05").getTime(), prefs.getLong("firstLaunch", 0));
		// lastLaunch is only required to be no more than a second below the first run's value, not
		// strictly later.
		assertTrue(prefs.getLong("lastLaunch", 0) >= firstLaunch - 1000);
	}
}
