package com.privotix.android.devoa.license;

public interface OnLicenseDownloadedListener {
	/**
	 * Notification for when the license is ready.
	 * 
	 * @param licenseFile
	 *            the license file
	 */
	void onLicenseReady(String licenseFile);

}
