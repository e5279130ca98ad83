package com.privotix.android.devoa.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import com.privotix.android.devoa.R;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers for the app folders, files, dates, units and device state. context must be set
 * (DevoAndroidApplication.onCreate) before any member that reads resources or system services.
 */
public class Utility {

	public static Context context;

	// Hidden survey options, set from SurveyConfigFrag.
	public static boolean autoSurvey = false;
	public static boolean fakeTPValue = false;

	private static final String PROJECT_FOLDER_NAME = "Projects";
	private static final String SURVEY_FOLDER_NAME = "Survey";
	private static final String SURVEY_FP_FOLDER_NAME = "FloorPlan";
	private static final String SURVEY_TEMP_FOLDER_NAME = "TEMP";
	private static final String UX_FOLDER_NAME = "UserExperience";

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String NTP_HOST = "pool.ntp.org";
	private static final int NTP_TIMEOUT_MS = 5000;
	private static final String[] IMAGE_FORMATS = { ".jpg", ".jpeg", ".png", ".bmp", ".gif" };

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// Returns the folder, creating it first when missing.
	private static File makeDirectory(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * App root on external storage, e.g. "/sdcard/Devo". Holds the licence, Version.txt,
	 * GlobalSetting.config and .app.db.
	 */
	public static String getDevoDirectoryExt() {
		File dir = new File(Environment.getExternalStorageDirectory(),
				context.getString(R.string.app_directory_name));
		return makeDirectory(dir).getPath();
	}

	public static File getDevoProjectDirectory() {
		return makeDirectory(new File(getDevoDirectoryExt(), PROJECT_FOLDER_NAME));
	}

	/**
	 * Survey root: default SurveySetting.config, FloorPlan/ and TEMP/.
	 */
	public static File getDevoSurveyDBDirectory() {
		return makeDirectory(new File(getDevoDirectoryExt(), SURVEY_FOLDER_NAME));
	}

	public static String getDevoSurveyFPPath() {
		return makeDirectory(new File(getDevoSurveyDBDirectory(), SURVEY_FP_FOLDER_NAME)).getPath();
	}

	/**
	 * The TEMP folder under the survey root, where a running survey keeps its files.
	 */
	public static File getDevoSurveyWorkingDirectory() {
		return makeDirectory(new File(getDevoSurveyDBDirectory(), SURVEY_TEMP_FOLDER_NAME));
	}

	/**
	 * UX test profiles (.aup) and results (.aur).
	 */
	public static File getDevoUxDirectory() {
		return makeDirectory(new File(getDevoDirectoryExt(), UX_FOLDER_NAME));
	}

	/**
	 * Removes the survey TEMP folder with its content. Errors are printed only.
	 */
	public static void deleteTempSurveydata() {
		File temp = new File(getDevoSurveyDBDirectory(), SURVEY_TEMP_FOLDER_NAME);
		if (temp.exists()) {
			try {
				deleteFolder(temp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Full paths of the files directly inside dir whose names end with ext (case ignored). Empty
	 * when there are none or dir cannot be listed.
	 */
	public static List<String> findFilesByExt(String dir, String ext) {
		List<String> result = new ArrayList<String>();
		if (dir == null || ext == null)
			return result;
		File[] files = new File(dir).listFiles();
		if (files == null)
			return result;
		String lowerExt = ext.toLowerCase();
		for (File file : files) {
			if (file.isFile() && file.getName().toLowerCase().endsWith(lowerExt)) {
				result.add(file.getPath());
			}
		}
		return result;
	}

	/**
	 * True when the file is gone afterwards, including when it never existed.
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		if (!file.exists())
			return true;
		return file.delete();
	}

	/**
	 * Deletes a folder and everything in it. Throws if any entry cannot be deleted.
	 */
	public static void deleteFolder(File folder) throws IOException {
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					deleteFolder(file);
				}
			}
		}
		if (folder.exists() && !folder.delete()) {
			throw new IOException("Failed to delete " + folder.getPath());
		}
	}

	/**
	 * Copies one file; a folder is handed to copyDirectory.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			copyDirectory(src, dst);
			return;
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies a folder tree into dst, creating dst when missing. Existing files are overwritten.
	 */
	public static void copyDirectory(File src, File dst) throws IOException {
		if (!src.isDirectory()) {
			copyFile(src, dst);
			return;
		}
		if (!dst.exists() && !dst.mkdirs()) {
			throw new IOException("Failed to create " + dst.getPath());
		}
		String[] children = src.list();
		if (children == null)
			throw new IOException("Failed to list " + src.getPath());
		for (String child : children) {
			copyDirectory(new File(src, child), new File(dst, child));
		}
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	public static boolean renameFile(String oldPath, String newPath) {
		return new File(oldPath).renameTo(new File(newPath));
	}

	/**
	 * Zips the folder dir into zipFile. Entries keep the folder's own name as their top level,
	 * e.g. "Project 1/ProjectInfo", and empty folders are kept.
	 */
	public static void CompressFile(String dir, File zipFile) throws IOException {
		File folder = new File(dir);
		if (!folder.isDirectory())
			throw new IOException("Not a folder: " + dir);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			addToZip(zos, folder, folder.getName());
		} finally {
			zos.close();
		}
	}

	private static void addToZip(ZipOutputStream zos, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			zos.putNextEntry(new ZipEntry(entryName + "/"));
			zos.closeEntry();
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					addToZip(zos, child, entryName + "/" + child.getName());
				}
			}
		} else {
			zos.putNextEntry(new ZipEntry(entryName));
			InputStream in = new FileInputStream(file);
			try {
				copyStream(in, zos);
			} finally {
				in.close();
			}
			zos.closeEntry();
		}
	}

	/**
	 * Extracts zipFile into destDir and returns the extracted top folder: destDir/<name> when
	 * every entry lies under one folder <name> (as CompressFile writes), else destDir itself.
	 * Returns null when the file holds no entries (or is no zip).
	 */
	public static String UncompressFile(String zipFile, String destDir) throws IOException {
		File dest = new File(destDir);
		if (!dest.exists() && !dest.mkdirs())
			throw new IOException("Failed to create " + destDir);

		String topName = null;
		boolean singleTop = true;
		int count = 0;
		String destCanon = dest.getCanonicalPath();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				String name = entry.getName().replace('\\', '/');
				File outFile = new File(dest, name);
				String outCanon = outFile.getCanonicalPath();
				if (!outCanon.equals(destCanon) && !outCanon.startsWith(destCanon + File.separator))
					throw new IOException("Entry outside destination folder: " + name);
				count++;

				int slash = name.indexOf('/');
				String first = (slash < 0) ? null : name.substring(0, slash);
				if (first == null || (topName != null && !topName.equals(first))) {
					singleTop = false;
				} else {
					topName = first;
				}

				if (entry.isDirectory()) {
					outFile.mkdirs();
				} else {
					File parent = outFile.getParentFile();
					if (parent != null && !parent.exists())
						parent.mkdirs();
					OutputStream out = new FileOutputStream(outFile);
					try {
						copyStream(zis, out);
					} finally {
						out.close();
					}
				}
				zis.closeEntry();
			}
		} finally {
			zis.close();
		}

		if (count == 0)
			return null;
		if (singleTop && topName != null)
			return new File(dest, topName).getPath();
		return dest.getPath();
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static String getFileName(String path) {
		return new File(path).getName();
	}

	public static String getFileNameWithoutExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return (dot > 0) ? name.substring(0, dot) : name;
	}

	/**
	 * Folder part of a path, without the trailing separator; "" when there is none.
	 */
	public static String getDirectoryByFilePath(String path) {
		String parent = new File(path).getParent();
		return (parent == null) ? "" : parent;
	}

	/**
	 * Extension with its dot, e.g. ".png"; "" when the name has none.
	 */
	public static String getFileNameExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return (dot > 0) ? name.substring(dot) : "";
	}

	public static String[] getImageFormatsSupported() {
		return IMAGE_FORMATS.clone();
	}

	public static boolean getIsImageFormatSupported(String path) {
		String ext = getFileNameExtension(path);
		for (String format : IMAGE_FORMATS) {
			if (format.equalsIgnoreCase(ext))
				return true;
		}
		return false;
	}

	public static boolean isImageFile(String path) {
		return getIsImageFormatSupported(path);
	}

	public static String toLowerCase(String str) {
		return (str == null) ? null : str.toLowerCase();
	}

	public static String FormatDateToString(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/**
	 * Reads the FormatDateToString form; null when the text does not parse.
	 */
	public static Date PraseStringToDate(String str) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String GetDateNowString() {
		return FormatDateToString(new Date());
	}

	/**
	 * The build number (the package's versionCode) as a string of digits.
	 */
	public static String getVersionNumber() {
		return String.valueOf(getVersionCode(context));
	}

	public static int getVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return (info == null) ? 0 : info.versionCode;
	}

	public static String getVersionName(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return (info == null) ? null : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Wi-Fi MAC as "aa:bb:cc:dd:ee:ff", from wlan0 or else from WifiManager; null if none.
	 */
	public static String getMacAddr() {
		try {
			NetworkInterface nif = NetworkInterface.getByName("wlan0");
			if (nif != null) {
				byte[] mac = nif.getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						if (sb.length() > 0)
							sb.append(':');
						sb.append(String.format("%02x", b & 0xFF));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null && info.getMacAddress() != null)
				return info.getMacAddress().toLowerCase();
		}
		return null;
	}

	/**
	 * Current time from an NTP pool server; null on any failure.
	 */
	public static Date getNTPDate() {
		NTPUDPClient client = new NTPUDPClient();
		client.setDefaultTimeout(NTP_TIMEOUT_MS);
		try {
			client.open();
			TimeInfo info = client.getTime(InetAddress.getByName(NTP_HOST));
			return info.getMessage().getTransmitTimeStamp().getDate();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			client.close();
		}
	}

	/**
	 * End of the beta period.
	 */
	public static Calendar betaExpDate() {
		return new GregorianCalendar(2014, Calendar.DECEMBER, 31);
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWiFiEnabled(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	/**
	 * The "mobile data" switch of the device settings.
	 */
	public static boolean isMobileDataEnabled(Context ctx) {
		return Settings.Global.getInt(ctx.getContentResolver(), "mobile_data", 0) == 1;
	}

	public static void switchWifiSetting(boolean enable) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null)
			wifiManager.setWifiEnabled(enable);
	}

	/**
	 * DhcpInfo addresses hold the first octet in the lowest byte, e.g. 0x0101A8C0 gives
	 * "192.168.1.1".
	 */
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}

	/**
	 * Converts a length held in storedUnit to shownUnit (0 feet, 1 metres).
	 */
	public static float displayLength(float value, int storedUnit, int shownUnit) {
		if (storedUnit == shownUnit)
			return value;
		if (shownUnit == 1)
			return convertToMeters(value);
		return convertToFeet(value);
	}

	/**
	 * A length given in unit (0 feet, 1 metres) expressed in feet.
	 */
	public static float convertLength2Feet(float value, int unit) {
		return (unit == 1) ? convertToFeet(value) : value;
	}

	public static float convertToFeet(float meters) {
		return meters * UnitLocale.UNIT_CONVERT_RATIO;
	}

	public static float convertToMeters(float feet) {
		return feet / UnitLocale.UNIT_CONVERT_RATIO;
	}

	public static String displayUnit(Boolean isFeet) {
		return context.getString(isFeet ? R.string.strImperial : R.string.strMetric);
	}

	/**
	 * True for an optionally signed integer or decimal such as "-101", "2.5" or ".5".
	 */
	public static Boolean isNumber(String str) {
		if (str == null)
			return false;
		return str.matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
	}

	/**
	 * 0 when the text is not a number.
	 */
	public static float parseFloat(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float roundTwoDecimals(float value) {
		return Math.round(value * 100) / 100f;
	}
}
