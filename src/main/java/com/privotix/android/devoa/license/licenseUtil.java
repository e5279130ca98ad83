/*
 * Checks the first license file found in the app's external directory. It reads the file line by
 * line, checks the product code, the device MAC address, the expiration date and a version limit,
 * and recomputes a signature. To do that it SHA-1-hashes each bracketed section and compares the
 * joined uppercase hex with the text after the [SIGNATURE] header. The outcome is kept in
 * m_licErrorType. checkLicense resets it first, records failed field checks but keeps reading, and
 * sets LIC_SUCCESS only if no error was recorded and the signatures match. getLicenseResultCode
 * reduces this state to three outcomes.
 */
package com.privotix.android.devoa.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.privotix.android.devoa.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class licenseUtil {

	/**
	 * LIC_NO_ERR is the state during a check; checkLicense changes it to LIC_SUCCESS only at the
	 * end.
	 */
	public enum LicenseErrType {
		LIC_NO_ERR, LIC_SUCCESS, LIC_ERR_NO_LICENSE, LIC_ERR_NO_SIGNATURE, LIC_ERR_NO_MAC, LIC_ERR_MAC_MISMATCH,
		LIC_ERR_SIGNATURE_MISTMATCH, LIC_ERR_EXPIRED, LIC_ERR_MIS_VERSION_CONTROL, LIC_ERR_INVALID_PRODUCT_CODE, LIC_ERR_SERIAL_MISMATCH;
	}

	public enum LicenseResultCode {
		SUCCESS, FAILED, NOT_FOUND;
	}

	private String m_fileSignature = "";
	private String m_generatedSignature = "";
	private String m_localSerialNumber = "";
	private LicenseErrType m_licErrorType = LicenseErrType.LIC_NO_ERR;

	public String getLocalSerialNumber() {
		return this.m_localSerialNumber;
	}

	public void setLocalSerialNumber(String serialNum) {
		this.m_localSerialNumber = serialNum;
	}

	public LicenseErrType getLicenseErrType() {
		return this.m_licErrorType;
	}

	public void setLicenseErrType(LicenseErrType licErrType) {
		this.m_licErrorType = licErrType;
	}

	/**
	 * Every state other than LIC_SUCCESS and LIC_ERR_NO_LICENSE, including LIC_NO_ERR, maps to
	 * FAILED.
	 */
	public LicenseResultCode getLicenseResultCode() {
		return (this.m_licErrorType == LicenseErrType.LIC_SUCCESS) ? LicenseResultCode.SUCCESS
				: (this.m_licErrorType == LicenseErrType.LIC_ERR_NO_LICENSE) ? LicenseResultCode.NOT_FOUND
						: LicenseResultCode.FAILED;
	}

	/**
	 * Returns the path of the first entry, in listFiles order, whose name contains ".lic"
	 * anywhere, or "" when there is none.
	 */
	public String getLicenseFile() {
		File cache = new File(Utility.getDevoDirectoryExt());
		File[] files = cache.listFiles();
		String licFileName = "";

		for (File file : files) {

			if (file.getName().contains(".lic")) {

				licFileName = file.getPath();
				break;
			}
		}
		return licFileName;
	}

	public void resetLicenseCheck() {
		this.setLicenseErrType(LicenseErrType.LIC_NO_ERR);
	}

	public void checkLicense(Context context) {
		resetLicenseCheck();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		long launchTime = prefs.getLong("firstLaunch", 0);
		// Used below to treat a clock set earlier than the stored last launch as expiry.
		long lastLaunchTime = prefs.getLong("lastLaunch", 0);

		String licFilePath = getLicenseFile();
		if (licFilePath.isEmpty()) {
			setLicenseErrType(LicenseErrType.LIC_ERR_NO_LICENSE);
			return;
		} else {
			setLocalSerialNumber(Utility.getFileNameWithoutExtension(licFilePath));
		}

		String macAddr = Utility.getMacAddr();
		if (macAddr == null) {
			setLicenseErrType(LicenseErrType.LIC_ERR_NO_MAC);
			return;
		}

		BufferedReader reader = null;
		try {
			File file = new File(licFilePath);
			reader = new BufferedReader(new FileReader(file));
			String line = null;
			StringBuilder signatureText = new StringBuilder();
			StringBuilder sectionText = new StringBuilder();
			boolean bReadSig = false;
			StringBuilder outputSig = new StringBuilder();
			int countSection = 0;
			line = reader.readLine();
			while (line != null) {
				line.trim();

				// Field checks only overwrite the error type, so when several fail, the last one
				// in the file wins.
				if (line.contains("SERIALNUMBER=")
						&& !line.contains("A3001")) {
					this.setLicenseErrType(LicenseErrType.LIC_ERR_INVALID_PRODUCT_CODE);
				}

				if (line.contains("HOSTLOCKADDRESS=")) {
					// For example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", which must appear
					// somewhere in the line.
					macAddr = macAddr.toUpperCase();
					macAddr = macAddr.replace(":", "");
					if (!line.contains(macAddr)) {
						this.setLicenseErrType(LicenseErrType.LIC_ERR_MAC_MISMATCH);
					}
				}

				if (line.contains("EXPIRATIONDATE=")) {
					// the date follows the 15-character "EXPIRATIONDATE=" prefix
					String dateString = line.substring(15,
							line.length());
					// A malformed date throws ParseException, and the general catch below then
					// ends the reading.
					long datelonginFile = (new SimpleDateFormat("yyyy.MM.dd"))
							.parse(dateString).getTime();
					long currenttime = System.currentTimeMillis();
					Date dt = new Date(currenttime);

					// The date parses as the start of that day, so the license counts as expired
					// from the first moment of its expiration date.
					if ((currenttime > datelonginFile)
							|| (currenttime < lastLaunchTime)) {
						this.setLicenseErrType(LicenseErrType.LIC_ERR_EXPIRED);
					}

				}

				if (line.contains("VERSIONCONTROL=")) {
					// Takes the value after the last '='. With VERSIONCONTROL=120, app version 121
					// fails and 120 passes.
					int m_versionControl = Integer.parseInt(line
							.substring(line.lastIndexOf("=") + 1));
					int appVersionNum = Integer.parseInt(Utility
							.getVersionNumber());
					if (appVersionNum > m_versionControl) {
						m_licErrorType = LicenseErrType.LIC_ERR_MIS_VERSION_CONTROL;
					}
				}

				// Blank lines are skipped, so they do not change any section hash.
				if (line.length() == 0) {
					line = reader.readLine();
					continue;
				}

				// Hashes the open section with one extra newline added. Every later line without
				// brackets is appended with no separator to form the expected signature.
				if (line.contains("[SIGNATURE]")) {
					sectionText.append("\n");
					outputSig.append(generateSignature(sectionText.toString()));
					sectionText.delete(0, sectionText.length());
					bReadSig = true;
				} else if (line.contains("[") && line.contains("]")) {
					if (sectionText.length() > 0) {
						sectionText.append("\n");
						outputSig.append(generateSignature(sectionText
								.toString()));
						sectionText.delete(0, sectionText.length());
					}
					// an extra salted hash is inserted before the third section
					if (countSection == 2) {
						outputSig.append(generateSignature("LICENSE_SIGNATURE_SALT\n"));
					}
					sectionText.append(line);
					sectionText.append("\n");
					countSection++;
				} else if (bReadSig) {
					signatureText.append(line);
				} else {
					sectionText.append(line);
					sectionText.append("\n");
				}
				line = reader.readLine();

			}

			m_fileSignature = signatureText.toString();
			m_generatedSignature = outputSig.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// A missing signature overrides any field error recorded earlier.
		if ((this.m_fileSignature == null)
				|| (this.m_generatedSignature == null)
				|| m_fileSignature.isEmpty()
				|| this.m_generatedSignature.isEmpty()) {
			this.setLicenseErrType(LicenseErrType.LIC_ERR_NO_SIGNATURE);
			return;
		}

		String rtnhashcode = m_generatedSignature;

		String signature = m_fileSignature;
		signature.trim();
		// Each hash is 40 hex characters, so any difference in length rejects the license before
		// comparing.
		if (rtnhashcode.length() != signature.length()) {
			this.setLicenseErrType(LicenseErrType.LIC_ERR_SIGNATURE_MISTMATCH);
			return;
		}

		// The comparison is case-sensitive, and the generated text is uppercase.
		for (int i = 0; i < rtnhashcode.length(); i++) {
			char ch = rtnhashcode.charAt(i);
			ch = signature.charAt(i);
			if (rtnhashcode.charAt(i) != signature.charAt(i)) {
				Log.d("licensecheck", "signature mismatch!");
				this.setLicenseErrType(LicenseErrType.LIC_ERR_SIGNATURE_MISTMATCH);

				return;
			}
		}

		if (this.getLicenseErrType() == LicenseErrType.LIC_NO_ERR) {
			this.setLicenseErrType(LicenseErrType.LIC_SUCCESS);
		}

	}

	/**
	 * Hashes the UTF-8 bytes with SHA-1. Adding 0x100 makes each byte three hex digits so that
	 * substring(1) keeps two: 0x0A becomes "10a", then "0a".
	 */
	private String generateSignature(String msg) throws UnsupportedEncodingException
	{
		MessageDigest digester = null;
		try {
			 digester = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}		
		digester.reset();
		byte[] buffer = msg.getBytes("UTF-8");
		digester.update(buffer);
		byte[] digest = digester.digest();
		String hexStr = "";
		for (int i = 0; i < digest.length; i++) {
			hexStr +=  Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
		}	
		return hexStr.toUpperCase();
	}

}
