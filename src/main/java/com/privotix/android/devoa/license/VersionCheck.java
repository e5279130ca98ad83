/*
 * Runs on a background thread to fetch an XML product list over HTTP, find the build number listed
 * for one fixed SKU, and keep it in webVersion. GetIsNewVersionAvailable compares that number with
 * the app's own version number. Two user choices change what it reports: a skipped build, and a
 * seven-day snooze. Both are saved in a small text file in the app's external directory. The
 * constructor loads that file and saveVersionFile writes it back. Callers start the thread with
 * startCheck and read the result once run has finished.
 */
package com.privotix.android.devoa.license;

import android.util.Log;

import com.privotix.android.devoa.util.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionCheck extends Thread {
	/**
	 * Number of whole days after notifyInSevenDays during which GetIsNewVersionAvailable always
	 * reports false.
	 */
	private static final int MINIMUM_DAY = 7;
	private static final String PRODUCT_SKU = "A3001";
	private static final String VERSION_CHECK_FILE_NAME = "Version.txt";

	/**
	 * Build number the user chose to ignore; 0 means none. Saved as the first field of the version
	 * file.
	 */
	private int skipVersion = 0;
	/**
	 * Time of the last snooze; null means no snooze. Saved as the second field, either as
	 * yyyy.MM.dd or as "0".
	 */
	private Date lastCheck = null;
	/**
	 * Client from the latest getUrlData call, kept so that the finally block in run can shut its
	 * connection manager down.
	 */
	private DefaultHttpClient httpClient = null;

	/**
	 * Build number read from the server; stays 0 until a run finds one.
	 */
	public int webVersion;
	/**
	 * Has day precision only, so a lastCheck reloaded from the file is midnight of that day.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy.MM.dd");

	public VersionCheck() {
		loadVersionFile();
	}

	/**
	 * Has no effect until a run has stored a nonzero webVersion.
	 */
	public void ignoreNewDetectedVersion() {
		if (this.webVersion != 0) {
			this.skipVersion = this.webVersion;
		}
	}

	public void notifyInSevenDays() {
		this.lastCheck = new Date();
	}

	public boolean GetIsNewVersionAvailable() {
		boolean isnewer = false;
		if (this.lastCheck != null) {
			Date current = new Date();
			// Integer division counts whole days, so 6.9 days gives 6, which is under 7, and the
			// method returns false.
			if (((current.getTime() - this.lastCheck.getTime()) / (86400l * 1000l)) < MINIMUM_DAY)
				return isnewer;
		}
		// Utility.getVersionNumber must return a decimal integer string, or NumberFormatException
		// propagates to the caller.
		int currentversion = Integer.valueOf(Utility.getVersionNumber());
		if (this.webVersion != 0) {
			// Only the exact skipped build is suppressed: with skipVersion 110 and webVersion 120,
			// 120 is still reported if it is above the current version.
			if ((this.skipVersion == 0) || (this.webVersion != this.skipVersion)) {
				if (this.webVersion > currentversion) {
					isnewer = true;
				}
			}
		}

		return isnewer;
	}

	@Override
	public void run() {
		int version = 0;
		InputStream stream = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			stream = getUrlData("http://products.example/support/xml/ListOfProducts.xml");
			InputStreamReader streamReader = new InputStreamReader(stream);

			xpp.setInput(streamReader);
			int eventType = xpp.getEventType();
			String value;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					value = getXMLValue(xpp, "sku");
					if (value != null && value.equals(PRODUCT_SKU)) {
						// After nextText the parser sits on the sku end tag, and nextTag moves to
						// the next tag. So buildNumber is read only when it is the element right
						// after sku; otherwise the scan goes on.
						xpp.nextTag();
						value = getXMLValue(xpp, "buildNumber");
						if (value != null) {
							// A non-numeric build number throws NumberFormatException, which is an
							// IllegalArgumentException and is caught below.
							version = Integer.valueOf(value);
							break;
						}
					}
				}
				eventType = xpp.next();
			}

		} catch (URISyntaxException e) {
			// Failures are only logged, and version stays 0.
			Log.d("GetVersion", "URISyntaxException");
		} catch (ClientProtocolException e) {
			Log.d("GetVersion", "ClientProtocolException");
		} catch (IOException e) {
			Log.d("GetVersion", "IOException");
		} catch (XmlPullParserException e) {
			Log.d("GetVersion","XmlPullParserException");
		} catch (IllegalArgumentException e) {
			Log.d("GetVersion", "IllegalArgumentException");
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Log.d("GetVersion", "IOException");
				}
			}
			// getUrlData stores the client before executing the request, so a client whose request
			// failed is shut down too.
			if (this.httpClient != null) {
				this.httpClient.getConnectionManager().shutdown();
			}
		}

		Log.d("GetVersion", String.valueOf(version));
		// If nothing was found, the earlier webVersion is kept.
		if (version != 0) {
			this.webVersion = version;
		}

	}

	/**
	 * Returns the element's text only when the current tag has the given name; nextText also moves
	 * the parser to the matching end tag.
	 */
	protected String getXMLValue(XmlPullParser xpp, String tagName)
			throws XmlPullParserException, IOException {
		String name = xpp.getName();
		if (name != null && name.equals(tagName)) {
			return xpp.nextText();
		}
		return null;
	}

	/**
	 * A Thread can be started only once, so a second call throws IllegalThreadStateException.
	 */
	public void startCheck() {
		start();
	}

	private InputStream getUrlData(String url) throws URISyntaxException,
			ClientProtocolException, IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		this.httpClient = client;
		HttpGet method = new HttpGet(new URI(url));
		method.setURI(new URI(url));
		HttpResponse res = client.execute(method);
		return res.getEntity().getContent();

	}

	/**
	 * Expects one line of the form "skip;date". A line with fewer than two fields is ignored. A
	 * non-numeric first field throws NumberFormatException, which is not caught here.
	 */
	private void loadVersionFile() {
		String path = Utility.getDevoDirectoryExt() + File.separator
				+ VERSION_CHECK_FILE_NAME;
		File versionfile = new File(path);
		if (versionfile.exists()) {
			FileReader fileReader;
			try {
				fileReader = new FileReader(versionfile);
				BufferedReader reader = new BufferedReader(fileReader);
				String line = reader.readLine();
				reader.close();
				if (line != null && !line.isEmpty()) {
					String[] para = line.split(";");
					if (para.length >= 2) {
						this.skipVersion = Integer.valueOf(para[0]);
						if ("0".equals(para[1])) {
							this.lastCheck = null;
						} else {
							this.lastCheck = dateFormat.parse(para[1]);
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}

	public void saveVersionFile() {
		String path = Utility.getDevoDirectoryExt() + File.separator
				+ VERSION_CHECK_FILE_NAME;
		File versionfile = new File(path);
		if (versionfile.exists()) {
			Utility.deleteFile(path);
		}
		BufferedWriter writer = null;
		try {
			versionfile.createNewFile();
			FileWriter fileWriter = new FileWriter(versionfile);
			writer = new BufferedWriter(fileWriter);
			// For example, skipVersion 110 with no snooze is written as "110;0".
			String line = String.valueOf(this.skipVersion) + ";"
					+ ((this.lastCheck == null) ? "0" : dateFormat.format(this.lastCheck));
			writer.write(line);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
