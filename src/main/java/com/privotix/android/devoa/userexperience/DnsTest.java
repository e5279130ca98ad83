/*
 * Runs a timed DNS lookup test for a configured host: it resolves the host a set number of times,
 * judges each try against a timeout, and judges the whole run against a success-rate threshold.
 * The DnsTest constructor builds a DnsResolver and puts a fresh DnsResult on the shared config,
 * and Resolve later casts and fills that same object, so the constructor must run first. run()
 * draws placeholder rows, calls Resolve, and then sets the final pass or fail state. Resolve uses
 * either the system resolver, with Wi-Fi DHCP servers, or dnsjava against a manual server, and
 * redraws the table through UpdateTable as each iteration finishes.
 */
package com.privotix.android.devoa.userexperience;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.privotix.android.devoa.serialization.ux.UxTestResultStorage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Test that performs DNS resolution
 *
 */
public class DnsTest extends RunTestThread {
	public DnsResolver resolver;
	public UserExperienceEngine.DnsTestConfig mConfig;

	/*
	 * contains the results of a DNS test
	 */
	public static class DnsResult extends UxTestResult {
		/**
		 * Outcome of one resolve iteration; a try that fails early keeps resolveTimeMs at 0 and
		 * ipAddress at null.
		 */
		public class ResolveResult {
			@Override
			public String toString() {
				String dnsString = "";

				// Three outputs are possible: resolved and passed, resolved but too slow, or not
				// resolved at all.
				if (successfulResolve) {
					dnsString += "Resolved " + ipAddress + " in " + String.format("%.2fms\n", resolveTimeMs);
					if (pass) {
						dnsString += "Pass\n\n";
					} else {
						dnsString += "Fail (resolve time not below threshold)\n\n";
					}
				} else {
					dnsString += "Unable to resolve host ";
					dnsString += "\nFail\n\n";
				}
				return dnsString;
			}
			public double resolveTimeMs;
			public String ipAddress;
			public boolean pass;
			public boolean successfulResolve;
			public String failureReason;
		}
		
		/**
		 * One entry per iteration, in run order; Resolve adds the entry before the iteration's
		 * outcome is known.
		 */
		public List<ResolveResult> results; 
		public String hostToResolve;
		
		public boolean autoDns;
		public int mTimeoutMs;
		public String primaryDnsIp, secondaryDnsIp;
		public float averageDnsResponseTime;

		/*
		 * restores a DNS result from storage
		 */
		public DnsResult(UxTestResultStorage utrs) {
			
			// The stored status is the ordinal of TEST_STATES, so reordering that enum changes how
			// saved results are read back.
			this.state = UxTestResult.TEST_STATES.values()[Integer.parseInt(utrs.TestResultStatus)];
			
			// A PENDING record carries no parameters, so nothing else is read and results is left
			// unset.
			if (state != UxTestResult.TEST_STATES.PENDING) {
				hostToResolve = utrs.GetTestResultParamValue("hostToResolve");
				
				// The stored value is the display text from toString, "Auto" or "Manual", compared
				// case-insensitively.
				if (utrs.GetTestResultParamValue("autoDns").equalsIgnoreCase("Auto")) {
					autoDns = true;
				} else {
					autoDns = false;
				}
				
				primaryDnsIp = utrs.GetTestResultParamValue("primaryDnsIp");
				secondaryDnsIp = utrs.GetTestResultParamValue("secondaryDnsIp");
				
				nPassedIterations = Integer.parseInt(utrs.GetTestResultParamValue("nPassedIterations"));
				nFailedIterations = Integer.parseInt(utrs.GetTestResultParamValue("nFailedIterations"));

				String resolveTimes = utrs.GetTestResultParamValue("resolveTimes");
				String ips = utrs.GetTestResultParamValue("ips");
				String pass = utrs.GetTestResultParamValue("pass");
				String successfulResolve = utrs.GetTestResultParamValue("successfulResolve");
				String failureReason = utrs.GetTestResultParamValue("failureReason");

				// Each stored list is comma-separated, and entry i of every list belongs to the
				// same iteration; the loop below takes its length from resolveTimes.
				String[] resolveTimesArr = resolveTimes.split(",");
				String[] ipsArr = ips.split(",");
				String[] passArr = pass.split(",");
				String[] successfulResolveArr = successfulResolve.split(",");
				String[] failureReasonArr = failureReason.split(",");

				results = new ArrayList<ResolveResult>();

				// only read resolves when none of the 4 stored lists is empty
				if (!resolveTimesArr[0].isEmpty() && !ipsArr[0].isEmpty() && !passArr[0].isEmpty() && !successfulResolveArr[0].isEmpty()) {
					for (int i=0; i<resolveTimesArr.length; i++) {
						ResolveResult rs = new ResolveResult();
						rs.resolveTimeMs = Double.parseDouble(resolveTimesArr[i]);
						rs.ipAddress = ipsArr[i];
						// Flags are stored as "1" for true; any other text reads as false.
						rs.pass = passArr[i].equalsIgnoreCase("1") ? true : false;
						rs.successfulResolve = successfulResolveArr[i].equalsIgnoreCase("1") ? true : false;
						// An iteration without a reason was stored as the text "null".
						rs.failureReason = failureReasonArr[i].equals("null") ? null : failureReasonArr[i];
						results.add(rs);
					}
				}

				testName = utrs.GetTestResultParamValue("testName");
				successRateThreshold = Float.parseFloat(utrs.GetTestResultParamValue("successRateThreshold"));
				averageDnsResponseTime = Float.parseFloat(utrs.GetTestResultParamValue("averageDnsResponseTime"));
				mTimeoutMs = Integer.parseInt(utrs.GetTestResultParamValue("mTimeoutMs"));
			}
		}
		
		/**
		 * Averages over every iteration, failed ones included, so early failures pull it down:
		 * times 10, 20 and one unresolved host (0) give 30 / 3 = 10 ms. An empty list returns 0
		 * rather than dividing by zero.
		 */
		public double GetAverageDnsResponseTimeMs() {
			double averageDnsResponseTimeMs = 0;
			if(results.size() < 1)
				return averageDnsResponseTimeMs;
			else {
				for (int i=0; i<results.size(); i++)
					averageDnsResponseTimeMs +=  results.get(i).resolveTimeMs;
				
				averageDnsResponseTimeMs = averageDnsResponseTimeMs / (float)results.size();
				
				return averageDnsResponseTimeMs;
			}
		}
		
		/**
		 * Starting result created before the test runs; the server addresses, thresholds and
		 * timeout are filled in later by Resolve.
		 */
		public DnsResult(String hostToResolve, boolean autoDns) {
			results = new ArrayList<ResolveResult>();
			this.hostToResolve = hostToResolve;
			this.autoDns = autoDns;
		}
		
		@Override
		public String toString() {
			
			String dnsString = "";
			
			dnsString += super.toString();
			
			dnsString += "Host to resolve:\n";
			dnsString += hostToResolve + "\n\n";
			
			dnsString += "Obtain DNS Addresses Automatically:\n";
			dnsString += (autoDns == true)? "Auto\n\n" : "Manual\n\n";
			
			dnsString += "DNS Servers:\n";
			dnsString += primaryDnsIp + "\n";
			dnsString += secondaryDnsIp + "\n\n";
			
			dnsString += "Test Status:\n";
			dnsString += GetStateString() + "\n\n";
			
			dnsString += "Success Rate:\n";
			// The success rate is scaled by 100 and truncated, so 0.666 prints as 66%.
			dnsString += Integer.toString((int)(GetSuccessRate() * 100)) + '%' + "\n\n";
			
			dnsString += "Test Results:\n";
			dnsString += Integer.toString(nPassedIterations) + "/" + Integer.toString(nPassedIterations + nFailedIterations) + " Tests Passed\n\n";
			
			// Add total average DNS Response time
			dnsString += "Overall average DNS response time:\n";
			dnsString += String.format("%.2fms\n\n", GetAverageDnsResponseTimeMs());
			
			
			for (int i=0; i < results.size(); i++) {
				dnsString += results.get(i).toString() + "\n";
			}
			
			return dnsString;
		}
	}
	
	/**
	 * Holds the host and server choice taken from the config; Resolve performs the iterations and
	 * writes into the config's DnsResult.
	 */
	public class DnsResolver {
		
		public Context context;
		public WifiManager wifiManager;
		
		public boolean useSystemDns;
		public String hostToResolve;
		public UserExperienceEngine.DnsTestConfig mConfig;
		public String primaryDnsIp, secondaryDnsIp;

		public DnsResolver(UserExperienceEngine.DnsTestConfig config, Context context) {
			this.context = context;
			this.mConfig = config;
			hostToResolve = config.mUrlToResolve;
			useSystemDns = config.mDnsConfigTypeAuto;
			// Manual server addresses are kept only when auto DNS is off; in auto mode they come
			// from DhcpInfo at resolve time.
			if (!useSystemDns) {
				primaryDnsIp = config.mPrimaryIpAddress;
				secondaryDnsIp = config.mSecondaryIpAddress;
			}
		}

		public String intToIp(int i) {

			return String.format(Locale.US,
							"%d.%d.%d.%d",
							(i & 0xff),
							(i >> 8 & 0xff),
							(i >> 16 & 0xff),
							(i >> 24 & 0xff));
		}

		public DnsResult Resolve(int numTests) {
			/*
			 * perform the given number of DNS resolves; auto DNS servers
			 * are taken from the Wi-Fi DhcpInfo
			 */
			Log.d("THREAD_DEBUG", "Performing DNS test");

			publishProgress("Starting DNS Test...\n");

			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			DhcpInfo wifiDhcpInfo = wifiManager.getDhcpInfo();
			// This is the object the DnsTest constructor placed on the config, so Resolve fills it
			// in place rather than building a new one.
			DnsResult result = (DnsResult)mConfig.testResult;
			result.SetRunning();

			result.autoDns = useSystemDns;
			if (mConfig.mDnsConfigTypeAuto) {
				result.primaryDnsIp = intToIp(wifiDhcpInfo.dns1);
				result.secondaryDnsIp = intToIp(wifiDhcpInfo.dns2);
			} else {
				result.primaryDnsIp = mConfig.mPrimaryIpAddress;
				result.secondaryDnsIp = mConfig.mSecondaryIpAddress;				
			}
			
			result.testName = mConfig.mDnsTestName;
			result.successRateThreshold = mConfig.mSuccessRate;
			result.mTimeoutMs = mConfig.mTimeoutMs;
			
			// First redraw shows the servers and thresholds before any iteration has run.
			UpdateTable(result);
			
			publishProgress("DNS Servers:\n");
			publishProgress(result.primaryDnsIp + "\n");
			publishProgress(result.secondaryDnsIp + "\n");
			
			// A TTL of 0 keeps the JVM from answering later iterations from its own address cache,
			// so each one reaches a DNS server. The TTLs are security properties; getProperty
			// returns the previous value, or null if none was set.
			String oldDnsCacheTtl = Security.getProperty("networkaddress.cache.ttl");
			String oldDnsCacheNegTtl = Security.getProperty("networkaddress.cache.negative.ttl");
			Security.setProperty("networkaddress.cache.ttl", "0");
			Security.setProperty("networkaddress.cache.negative.ttl", "0");
			
			// The interrupt check runs once before each iteration, so an interrupt during a lookup
			// takes effect at the next iteration.
			for (int i = 0; i < numTests; i++) {
				
				/*
				 * allows for interruption before test completes
				 */
				if (isInterrupted()) {
					result.SetSkipped();
					HighlightTestblock(mConfig);
					publishProgress("Skipping test!\n");
					// Returns before the cache properties are set back, with the partly filled
					// result marked SKIPPED.
					return result;
				}
				
				DnsResult.ResolveResult resolveResult = result.new ResolveResult();
				// Added before the lookup, so every early continue below still leaves a failed
				// entry in the list.
				result.results.add(resolveResult);

				/*
				 * detect whether the test should be performed with auto or
				 * custom DNS servers
				 */
				InetAddress address = null;
				if (mConfig.mDnsConfigTypeAuto) {
					// using auto DNS
					long startTime = System.nanoTime();
					try {
						address = InetAddress.getByName(hostToResolve);
						resolveResult.successfulResolve = true;
					} catch (UnknownHostException e) {
						resolveResult.successfulResolve = false;
						resolveResult.pass = false;
						resolveResult.failureReason = "Unknown host";
						result.nFailedIterations += 1;
						UpdateTable(result);
						e.printStackTrace();
						continue;
					}
					long endTime = System.nanoTime();
					double timeMs = (double) (endTime - startTime) / 1000000;
					resolveResult.resolveTimeMs = timeMs;

					// fail the iteration if the resolve took longer than the timeout
					if (resolveResult.resolveTimeMs > mConfig.mTimeoutMs) {
						resolveResult.pass = false;
						result.nFailedIterations += 1;
						resolveResult.failureReason = "Resolve time longer than threshold";
					} else {
						if (resolveResult.successfulResolve) {
							resolveResult.pass = true;
							result.nPassedIterations += 1;
						}
					}

					if (address != null) {
						resolveResult.ipAddress = address.getHostAddress();
						Log.d("DNS",
								  resolveResult.ipAddress + " resolved in "
								+ Double.toString(timeMs) + " milliseconds");
						publishProgress(resolveResult.ipAddress + " resolved in "
								+ Double.toString(timeMs) + " milliseconds\n");
					}
				} else {
					// using custom DNS - query using dnsjava
					long startTime = System.nanoTime();
					Resolver resolver = null;
					
					// create resolver for the primary DNS server
					try {
						 // Only the primary server is queried; the secondary address is shown but
						 // never used for lookups.
						 resolver = new SimpleResolver(mConfig.mPrimaryIpAddress);
					} catch (UnknownHostException e) {
						resolveResult.successfulResolve = false;
						resolveResult.pass = false;
						resolveResult.failureReason = "Unknown host";
						result.nFailedIterations += 1;
						UpdateTable(result);
						e.printStackTrace();
						continue;
					} 
					
					// create lookup
					Lookup lookup = null;
					try {
						 lookup = new Lookup(hostToResolve, Type.A);
					} catch (TextParseException e) {
						resolveResult.successfulResolve = false;
						resolveResult.pass = false;
						resolveResult.failureReason = "Invalid host name";
						result.nFailedIterations += 1;
						UpdateTable(result);
						e.printStackTrace();
						continue;
					}
					lookup.setResolver(resolver);
					// dnsjava returns null when the lookup fails, and that case is handled below
					// as an unresolved host.
					Record[] records = lookup.run();
					
					long endTime = System.nanoTime();
					double timeMs = (double) (endTime - startTime) / 1000000;
					resolveResult.resolveTimeMs = timeMs;

					String tmpIpAddress = null;
					// The lookup asks for type A only, so the first record is cast to ARecord and
					// its address is the one reported.
					if (records != null && records.length > 0 && ((ARecord)records[0]).getAddress() != null) {
						tmpIpAddress = ((ARecord)records[0]).getAddress().getHostAddress();
					}
	
					// resolve and set success
					if (tmpIpAddress != null && !tmpIpAddress.isEmpty()) {
						resolveResult.successfulResolve = true;
					} else {
						resolveResult.successfulResolve = false;
						resolveResult.pass = false;
						resolveResult.failureReason = "Unable to resolve host";
						result.nFailedIterations += 1;
						UpdateTable(result);
						// An empty answer counts as a failure before the timeout check, so it is
						// never counted twice.
						continue;
					}
	
					// fail the iteration if the resolve took longer than the timeout
					if (resolveResult.resolveTimeMs > mConfig.mTimeoutMs) {
						resolveResult.pass = false;
						result.nFailedIterations += 1;
						resolveResult.failureReason = "Resolve time longer than threshold";
					} else {
						if (resolveResult.successfulResolve) {
							resolveResult.pass = true;
							result.nPassedIterations += 1;
						}
					}
	
					if (tmpIpAddress != null) {
						resolveResult.ipAddress = tmpIpAddress;
						Log.d("DNS",
								  resolveResult.ipAddress + " resolved in "
								+ Double.toString(timeMs) + " milliseconds");
						publishProgress(resolveResult.ipAddress + " resolved in "
								+ Double.toString(timeMs) + " milliseconds\n");
					}
				}
				
				// A successful or slow iteration redraws here; each failure path redraws itself
				// before its continue.
				UpdateTable(result);
			}

			// The earlier values are restored only if both were set; if either was unset, the 0
			// TTLs stay in effect for the rest of the process.
			if (oldDnsCacheTtl != null && oldDnsCacheNegTtl != null) {
				Security.setProperty("networkaddress.cache.ttl", oldDnsCacheTtl);
				Security.setProperty("networkaddress.cache.negative.ttl", oldDnsCacheNegTtl);
			}
			
			return result;
		}
	}
	
	
	/**
	 * Rebuilds every row from the result on each call. It does nothing while dirtyDisplay is set,
	 * and any exception while drawing is logged and ignored.
	 */
	public void UpdateTable(DnsResult result) {
		if (RunUxTestActivity.dirtyDisplay)
			return;
		try {
			
			ClearAllRows();
			AddRow(result.testName, result.GetStateString(), true, true);
			AddRow("Host To Resolve", result.hostToResolve, false, false);
			AddRow("Auto/Manual DNS", result.autoDns ? "Auto" : "Manual", false, false);

			AddRow("DNS Servers", result.primaryDnsIp + "\n" + result.secondaryDnsIp, false, false);
			AddRow("Pass/Fail", result.GetStateString(), true, true);
			AddRow("Success Rate", Float.toString(result.GetSuccessRate() * 100) + "%", false, false);
			AddRow("Success Rate Threshold", Float.toString(result.successRateThreshold) + "%", false, false);
			AddRow("Test Result", Integer.toString(result.nPassedIterations) + "/"
						+ Integer.toString(result.GetNumIterations()) + " passed",false,false);
			// averageDnsResponseTime is set only by run() after Resolve returns, so this row shows
			// 0.00 ms while iterations are in progress.
			AddRow("Average DNS Response Time", String.format("%.2f ms", result.averageDnsResponseTime), false, false);
			// The int timeout goes through Float.toString, so 500 displays as "500.0 ms".
			AddRow("Timeout Threshold", Float.toString(result.mTimeoutMs) + " ms",false,false);
			
			String itertext = "";
			for (int i=0; i<result.results.size(); i++) {
				itertext += String.format("%s: %.2f ms", (result.results.get(i).pass ? "Pass" : "Fail"), result.results.get(i).resolveTimeMs);
				if (result.results.get(i).failureReason != null)
					itertext += "\n"+result.results.get(i).failureReason;
				itertext += "\n\n";
			}
			
			AddRow("Iterations", itertext, false, false);
			
		} catch (Exception e) {
			Log.d("View Result", e.toString());
		}
	}

	
	/*
	 * constructor copies parameters to internal structures
	 */
	DnsTest(Activity pActivity, UserExperienceEngine.DnsTestConfig config, Context context) {
		super(pActivity);
		mConfig = config;
		resolver = new DnsResolver(mConfig, context);
		// Must happen before Resolve, which casts mConfig.testResult to DnsResult and fills it.
		mConfig.testResult = new DnsResult(mConfig.mUrlToResolve, mConfig.mDnsConfigTypeAuto);
		mConfig.testResult.testName = mConfig.mDnsTestName;
	}
	
	/**
	 * performs the DNS test if not skipped
	 */
	@Override
	public void run() {
		LogInfo();
		HighlightTestblock(mConfig);

		// show placeholder rows while the test is running
		if (!RunUxTestActivity.dirtyDisplay) {
			ClearAllRows();
			AddRow(mConfig.mDnsTestName, "Running", true, true);
			AddRow("Host To Resolve", mConfig.mUrlToResolve,false,false);
			AddRow("Auto/Manual DNS", mConfig.mDnsConfigTypeAuto? "Auto": "Manual",
					false, false);

			AddRow("DNS Servers", "", false, false);
			AddRow("Pass/Fail", "", true, true);
			AddRow("Success Rate", "", false, false);
			AddRow("Success Rate Threshold", "", false, false);
			AddRow("Test Result", "", false, false);
			AddRow("Average DNS Response Time", "", false, false);
			AddRow("Timeout Threshold", "", false,false);

			AddRow("Iterations","",false,false);
		}

		// Runs five iterations; the returned object is the same one stored on mConfig.
		DnsResult result = resolver.Resolve(5);
		// A skipped test keeps its SKIPPED state
		if (result.GetState() == UxTestResult.TEST_STATES.SKIPPED)
			return;
		
		// set result of the test and find average DNS response time
		result.averageDnsResponseTime = (float)result.GetAverageDnsResponseTimeMs();
		
		// set final pass or fail state
		if ((float)(result.GetSuccessRate() * 100f) >= mConfig.mSuccessRate) { // output SUCCESS since overall success rate reaches the threshold
			result.SetPass();
		} 
		else { // success rate below threshold, output FAIL
			result.SetFail();
			result.failReason = "Not enough iterations passed";
		}

		publishProgress(result.GetStateString() + "\n\n");
		publishProgress(result.toString());
		publishProgress(mConfig.toString());

		HighlightTestblock(mConfig);
		mConfig.testResult = result;
	}

}
