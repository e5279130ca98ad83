package com.privotix.android.devoa;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as a phone starts it: external storage mounted before the Application's onCreate, and
 * the static state a fresh process would have.
 */
public class DeviceApp extends DevoAndroidApplication {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mDevoWiFiDataSet = null;
		mAmWifiManager = null;
		mProjectManager = null;
		mUserExperienceEngine = null;
		mVersionCheck = null;
		lastPage = "";
		super.onCreate();
	}
}
