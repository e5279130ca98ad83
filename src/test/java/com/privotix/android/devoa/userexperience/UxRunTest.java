/*
 * Drives whole profile runs through RunUxTestActivity under Robolectric and checks each test's
 * state, the rows the Results screen shows for it, and what the run wrote to the profile's .aur
 * file. Each test builds a profile with UxLab.profile, fills in one or more test configs, starts
 * the run with UxLab.start and waits with UxLab.awaitEnd. It then reads results back through view
 * or saved. A fresh UxLab is made before every test and stopped after it, so servers started
 * through it belong to one test. The Pause, Skip and Stop tests poll run state with waitFor while
 * the run is still going, and they press the buttons mid-run.
 */
package com.privotix.android.devoa.userexperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.Screens;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.serialization.ux.UxTestResultArrayStorage;
import com.privotix.android.devoa.serialization.ux.UxTestResultStorage;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.TestProfile;
import com.privotix.android.devoa.userexperience.UxTestResult.TEST_STATES;
import com.privotix.android.devoa.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Runs of a profile on the Run screen against servers on this machine, and their saved results. */
@RunWith(RobolectricTestRunner.class)
public class UxRunTest {
	/**
	 * Lab for the current test, replaced in lab() before each test and stopped in stopLab() after
	 * it.
	 */
	private UxLab lab;

	@Before
	public void lab() throws Exception {
		lab = new UxLab();
	}

	@After
	public void stopLab() throws Exception {
		lab.stop();
	}

	/** The saved result of the profile's run, read back from <name>.aur. */
	private static List<UxTestResultStorage> saved(TestProfile p) {
		// Reads the result file the run wrote into the engine's working directory under the
		// profile's name. The tests rely on its order: entry 0 is the connection test, and the
		// profile's other tests follow, so in the DNS test entries 1 and 2 are the two DNS
		// configs.
		UxTestResultArrayStorage aur = SerializationManager.DeSerializeUxTestResult(
				UserExperienceEngine.GetWorkingDir() + p.mTestProfileName + ".aur");
		return aur.TestResultList;
	}

	/** The Results tab's table for one test of the profile. */
	private static List<String> view(TestProfile p, UxTestConfig config) {
		// ViewUxTestActivity takes its profile and config through static setters, so both must be
		// set before the activity is built, and each call replaces the previous pair.
		ViewUxTestActivity.SetTestProfile(p);
		ViewUxTestActivity.SetUxTestConfig(config);
		// setup() takes the activity through its lifecycle to resume, which fills the static
		// resultTable. The returned list is the texts Screens.texts gathers from the table of the
		// activity built last.
		Robolectric.buildActivity(ViewUxTestActivity.class).setup();
		return Screens.texts(ViewUxTestActivity.resultTable);
	}

	/**
	 * Polls condition until it holds, failing with "timed out" after 60 seconds. Between polls it
	 * drains the main looper so work posted to the UI thread can run, then sleeps 25 ms so the
	 * run's worker threads can move on.
	 */
	private static void waitFor(RunUxTestActivity run, java.util.function.BooleanSupplier condition) throws Exception {
		// 60_000_000_000 ns is 60 s. nanoTime is a monotonic clock, so changes to the wall clock
		// neither shorten nor stretch the deadline.
		long end = System.nanoTime() + 60_000_000_000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	@Test
	public void connectionGatesTheOtherTests() throws Exception {
		// The device cannot join an SSID it is not on, so the connection test fails. The DNS test
		// after it must then stay PENDING, which shows that later tests do not run once the
		// connection test fails.
		TestProfile p = UxLab.profile("Gate");
		p.mConnectionConfig.mSSID = "OtherNet";
		p.AddDnsTestConfig();
		p.mDnsTestConfigs.get(0).mUrlToResolve = "localhost";

		UxLab.awaitEnd(UxLab.start(p), 60);

		assertEquals(TEST_STATES.FAIL, p.mConnectionConfig.testResult.GetState());
		assertEquals(TEST_STATES.PENDING, p.mDnsTestConfigs.get(0).testResult.GetState());
		assertTrue(view(p, p.mConnectionConfig).contains("Could not associate to configured network"));
		// Even a failed run leaves a result to save, and this is flagged both on the profile
		// screen's static field and on the profile itself.
		assertTrue(UxTestProfileActivity.pendingSaveResult && p.mPendingSave);
	}

	@Test
	public void dnsResolvesAutomaticallyAndThroughTheConfiguredServer() throws Exception {
		// The local DNS server is needed by the manual config below, which resolves UxLab.DNS_NAME
		// through 127.0.0.1.
		lab.ensureDns();
		TestProfile p = UxLab.profile("Dns");
		p.AddDnsTestConfig();
		p.mDnsTestConfigs.get(0).mUrlToResolve = "localhost";
		p.AddDnsTestConfig();
		UserExperienceEngine.DnsTestConfig manual = p.mDnsTestConfigs.get(1);
		manual.mDnsConfigTypeAuto = false;
		manual.mPrimaryIpAddress = "127.0.0.1";
		manual.mUrlToResolve = UxLab.DNS_NAME;
		manual.mTimeoutMs = 2000;
		manual.mSuccessRate = 100; // 5 of 5 reach it

		UxLab.awaitEnd(UxLab.start(p), 60);

		List<String> auto = view(p, p.mDnsTestConfigs.get(0));
		assertTrue(auto.toString(), auto.containsAll(List.of("Test Passed", "Auto", "5/5 passed")));
		List<String> byServer = view(p, manual);
		assertTrue(byServer.toString(), byServer.containsAll(List.of("Test Passed", "Manual", "5/5 passed")));
		// The addresses are saved as plain IPs.
		assertEquals("127.0.0.1,127.0.0.1,127.0.0.1,127.0.0.1,127.0.0.1,", saved(p).get(1).GetTestResultParamValue("ips"));
		// Entry 2 is the manual test, whose five answers come from the local server. The saved
		// form is each address followed by a comma, so five lookups give five comma-ended entries.
		assertEquals("1.2.3.4,1.2.3.4,1.2.3.4,1.2.3.4,1.2.3.4,", saved(p).get(2).GetTestResultParamValue("ips"));
	}

	@Test
	public void pingAndTraceRunTheSystemPing() throws Exception {
		// Both tests target loopback so the system ping answers without leaving the machine.
		TestProfile p = UxLab.profile("Ping");
		p.AddPingTestConfig();
		p.mPingTestConfigs.get(0).mHostToPing = "127.0.0.1";
		p.AddTraceTestConfig();
		p.mTraceTestConfigs.get(0).mHostToTrace = "127.0.0.1";

		UxLab.awaitEnd(UxLab.start(p), 90);

		List<String> ping = view(p, p.mPingTestConfigs.get(0));
		assertTrue(ping.toString(), ping.containsAll(List.of("Test Passed", "100.0%", "5/5 passed")));
		// The first hop is already the target: one hop, and its RTT is the destination's.
		List<String> trace = view(p, p.mTraceTestConfigs.get(0));
		assertEquals("Test Passed", trace.get(1));
		assertTrue(trace.toString(), trace.get(trace.size() - 1).matches("\\d+\\.\\d\\d ms: 127\\.0\\.0\\.1 \\(127\\.0\\.0\\.1\\)\n\n"));
	}

	@Test
	public void profileWithPingIsRefusedWhenPingIsMissing() throws Exception {
		// Set on the shared engine before the run starts. The profile below holds only a trace
		// test and is still refused, so a trace test counts as needing ping.
		DevoAndroidApplication.mUserExperienceEngine.isPingAvailable = false;
		TestProfile p = UxLab.profile("NoPing");
		p.AddTraceTestConfig();

		RunUxTestActivity run = UxLab.start(p);

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ping/Trace Unavailable", shadowOf(alert).getTitle());
		// No run thread is created while the dialog is up.
		assertNull(run.runTestsThread);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper delivers the click's work, after which the Run screen is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(run.isFinishing());
	}

	@Test
	public void httpDownloadsFromTheLocalServer() throws Exception {
		TestProfile p = UxLab.profile("Http");
		p.AddHttpTestConfig();
		// startHttp returns the URL of the local server, which must be running before the run
		// starts.
		p.mHttpTestConfigs.get(0).mUrl = lab.startHttp();

		UxLab.awaitEnd(UxLab.start(p), 60);

		List<String> http = view(p, p.mHttpTestConfigs.get(0));
		assertTrue(http.toString(), http.containsAll(List.of("Test Passed", "100.0%", "5/5 passed")));
		assertTrue(http.get(http.size() - 1).startsWith("Pass: "));
	}

	@Test
	public void ftpDownloadsToTheDeviceStorage() throws Exception {
		TestProfile p = UxLab.profile("Ftp");
		p.AddFtpTestConfig();
		p.mFtpTestConfigs.get(0).mUrl = lab.startFtp();
		// The target file is removed first so that the length check below measures only this run's
		// download.
		new File("/mnt/sdcard/ftp.tmp").delete();

		UxLab.awaitEnd(UxLab.start(p), 60);

		List<String> ftp = view(p, p.mFtpTestConfigs.get(0));
		assertTrue(ftp.toString(), ftp.containsAll(List.of("Test Passed", "100.0%", "5/5 passed")));
		// The FTP test writes to /mnt/sdcard/ftp.tmp, and its size must equal the served file's
		// FILE_BYTES.
		assertEquals(UxLab.FILE_BYTES, new File("/mnt/sdcard/ftp.tmp").length());
	}

	@Test
	public void videoAndAudioPlayTheirUrls() throws Exception {
		TestProfile p = UxLab.profile("Media");
		p.AddVideoTestConfig();
		p.mVideoTestConfigs.get(0).mUrl = "http://127.0.0.1/clip.mp4";
		p.mVideoTestConfigs.get(0).mMaxDurationSecs = 3;
		p.AddAudioTestConfig();
		p.mAudioTestConfigs.get(0).mUrl = "http://127.0.0.1/clip.mp3";
		p.mAudioTestConfigs.get(0).mMaxDurationSecs = 3;
		// ShadowMediaPlayer needs media info for a data source before it can prepare it.
		// MediaInfo(2000, 0) is a 2000 ms clip with no preparation delay, shorter than the 3 s
		// mMaxDurationSecs.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/clip.mp4"), new MediaInfo(2000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/clip.mp3"), new MediaInfo(2000, 0));

		UxLab.awaitEnd(UxLab.start(p), 60);

		List<String> video = view(p, p.mVideoTestConfigs.get(0));
		assertTrue(video.toString(), video.containsAll(List.of("Test Passed", "http://127.0.0.1/clip.mp4", "0")));
		List<String> audio = view(p, p.mAudioTestConfigs.get(0));
		assertTrue(audio.toString(), audio.containsAll(List.of("Test Passed", "http://127.0.0.1/clip.mp3", "0")));
	}

	@Test
	public void browseLoadsThePageFiveTimes() throws Exception {
		TestProfile p = UxLab.profile("Browse");
		p.AddBrowseTestConfig();
		String url = lab.startHttp();
		p.mBrowseTestConfigs.get(0).mUrl = url;
		p.mBrowseTestConfigs.get(0).mMaxTimeSecs = 3;

		RunUxTestActivity run = UxLab.start(p);
		// The shadow WebView does not load pages itself, so the client's page-started and
		// page-finished callbacks are fired once by hand.
		shadowOf(run.webview).performSuccessfulPageLoadClientCallbacks();
		UxLab.awaitEnd(run, 60);

		assertEquals(url, shadowOf(run.webview).getLastLoadedUrl());
		List<String> browse = view(p, p.mBrowseTestConfigs.get(0));
		assertTrue(browse.toString(), browse.containsAll(List.of("Test Passed", "100.0%", "5/5 passed")));
	}

	@Test
	public void youtubePlaysInTheLayoutsPlayer() throws Exception {
		TestProfile p = UxLab.profile("YouTube");
		p.AddYoutubeTestConfig();
		p.mYoutubeTestConfigs.get(0).mUrl = "http://127.0.0.1/watch/abcdefghijk";
		p.mYoutubeTestConfigs.get(0).mMaxDurationSecs = 2;

		RunUxTestActivity run = UxLab.start(p);
		// The player fragment must already be attached to the layout when start returns.
		assertTrue(RunUxTestActivity.youTubePlayerFragment.isAdded());
		UxLab.awaitEnd(run, 60);

		// The video id is taken from the URL's last path segment, here abcdefghijk.
		assertEquals("abcdefghijk", YoutubeTest.VIDEO_ID);
		List<String> youtube = view(p, p.mYoutubeTestConfigs.get(0));
		assertTrue(youtube.toString(), youtube.containsAll(List.of("Test Passed", "http://127.0.0.1/watch/abcdefghijk")));
	}

	@Test
	public void pauseHoldsTheNextTestUntilResume() throws Exception {
		TestProfile p = UxLab.profile("Pause");
		p.AddDnsTestConfig();
		p.mDnsTestConfigs.get(0).mUrlToResolve = "localhost";
		RunUxTestActivity run = UxLab.start(p);
		TextView label = (TextView) run.findViewById(com.privotix.android.devoa.R.id.textViewPauseResume);

		// Pause is pressed at once, before the connection test ends. The connection test still
		// finishes, but the DNS test must not start.
		run.btn_ux_pause_test.performClick();
		assertEquals("Resume", label.getText().toString());
		waitFor(run, () -> p.mConnectionConfig.testResult.GetState() == TEST_STATES.PASS);
		// 1.5 s gives a DNS test that was not held back time to leave PENDING.
		Thread.sleep(1500);
		assertEquals(TEST_STATES.PENDING, p.mDnsTestConfigs.get(0).testResult.GetState());

		run.btn_ux_pause_test.performClick();
		assertEquals("Pause", label.getText().toString());
		// After resume the held DNS test runs and the run ends.
		UxLab.awaitEnd(run, 30);
		assertEquals(TEST_STATES.PASS, p.mDnsTestConfigs.get(0).testResult.GetState());
	}

	@Test
	public void skipEndsOnlyTheCurrentTest() throws Exception {
		// A DNS server that never answers keeps the DNS test busy until it is skipped.
		try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress("127.0.0.2", 53))) {
			TestProfile p = UxLab.profile("Skip");
			p.AddDnsTestConfig();
			UserExperienceEngine.DnsTestConfig dns = p.mDnsTestConfigs.get(0);
			dns.mDnsConfigTypeAuto = false;
			dns.mPrimaryIpAddress = "127.0.0.2";
			dns.mUrlToResolve = UxLab.DNS_NAME + ".";
			p.AddHttpTestConfig();
			p.mHttpTestConfigs.get(0).mUrl = lab.startHttp();
			RunUxTestActivity run = UxLab.start(p);

			// Skipped while it waits for its first answer.
			waitFor(run, () -> run.currentTestThread instanceof DnsTest && ((DnsTest.DnsResult) dns.testResult).results.size() > 0);
			// A short wait so that the DNS test is waiting for an answer when skip is pressed.
			Thread.sleep(300);
			run.btn_ux_skip_test.performClick();
			UxLab.awaitEnd(run, 60);

			assertEquals(TEST_STATES.SKIPPED, dns.testResult.GetState());
			// Skip ends only the DNS test, and the HTTP test after it still runs and passes.
			assertEquals(TEST_STATES.PASS, p.mHttpTestConfigs.get(0).testResult.GetState());
		}
	}

	@Test
	public void stopEndsTheRunAndSavesItsResults() throws Exception {
		// The flag is static and outlives a single test (connectionGatesTheOtherTests sets it
		// true), so it is cleared before checking that stop sets it.
		UxTestProfileActivity.pendingSaveResult = false;
		TestProfile p = UxLab.profile("Stop");
		p.AddPingTestConfig();
		p.mPingTestConfigs.get(0).mHostToPing = "127.0.0.1";
		RunUxTestActivity run = UxLab.start(p);
		// Stop is pressed while the ping test is running.
		waitFor(run, () -> run.currentTestThread instanceof PingTest);

		run.btn_ux_stop_test.performClick();

		assertTrue(run.isFinishing());
		assertTrue(UxTestProfileActivity.pendingSaveResult);
		// Stop finishes the screen at once, but the threads end on their own. Joining them before
		// reading results keeps the checks from racing the worker.
		run.runTestsThread.join(10000);
		run.currentTestThread.join(20000);
		assertEquals(TEST_STATES.SKIPPED, p.mPingTestConfigs.get(0).testResult.GetState());
		// Entry 0 is the connection test, which passed before the stop. The status is saved as the
		// TEST_STATES ordinal written as a string.
		assertEquals(Integer.toString(TEST_STATES.PASS.ordinal()), saved(p).get(0).TestResultStatus);
	}

	@Test
	public void eachRuleFailsTheTestThatMissesIt() throws Exception {
		// Each config gets an input it cannot meet, and each failure reason is checked in the
		// order the configs are listed below.
		TestProfile p = UxLab.profile("Rules");
		// Connecting takes at least 7 s: over this threshold the connection fails, yet the run goes on.
		p.mConnectionConfig.timeOutSeconds = 5;
		p.AddDnsTestConfig();
		p.mDnsTestConfigs.get(0).mUrlToResolve = "nohost.invalid";
		p.AddPingTestConfig();
		p.mPingTestConfigs.get(0).mHostToPing = "nohost.invalid";
		p.AddVideoTestConfig();
		p.mVideoTestConfigs.get(0).mUrl = "http://127.0.0.1/clip.mp4";
		p.mVideoTestConfigs.get(0).mMaxDurationSecs = 3;
		// A zero start-up threshold, which any measured start-up time exceeds.
		p.mVideoTestConfigs.get(0).mStartupTime = 0;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/clip.mp4"), new MediaInfo(2000, 0));
		p.AddAudioTestConfig();
		p.mAudioTestConfigs.get(0).mUrl = "http://127.0.0.1/missing.mp3";
		p.mAudioTestConfigs.get(0).mMaxDurationSecs = 3;
		// Setting this source throws IOException, so the audio player is never prepared.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/missing.mp3"), new IOException("gone"));

		UxLab.awaitEnd(UxLab.start(p), 90);

		// expected[i] holds the reason for configs[i]. Each one-element row carries only the
		// message.
		String[][] expected = {
				{ "Connection took longer than Timeout Setting" },
				{ "Not enough iterations passed" },
				{ "Unable to resolve host nohost.invalid" },
				{ "Start up time exceeded threshold" } };
		UxTestConfig[] configs = { p.mConnectionConfig, p.mDnsTestConfigs.get(0), p.mPingTestConfigs.get(0),
				p.mVideoTestConfigs.get(0) };
		for (int i = 0; i < configs.length; i++) {
			// The reason text doubles as the assertion message, so a failure names the rule that
			// was checked.
			assertEquals(expected[i][0], TEST_STATES.FAIL, configs[i].testResult.GetState());
			assertEquals(expected[i][0], configs[i].testResult.failReason);
		}
		// None of the five lookups of nohost.invalid resolves.
		assertTrue(view(p, p.mDnsTestConfigs.get(0)).contains("0/5 passed"));
		// A source that cannot be set is not played (awaitEnd saw no crash), and never passes.
		assertFalse(p.mAudioTestConfigs.get(0).testResult.GetState() == TEST_STATES.PASS);
	}

	@Test
	public void reloadedResultsShowWhatTheRunShowed() throws Exception {
		lab.ensureDns();
		TestProfile p = UxLab.profile("Reload");
		p.AddDnsTestConfig();
		p.mDnsTestConfigs.get(0).mDnsConfigTypeAuto = false;
		p.mDnsTestConfigs.get(0).mPrimaryIpAddress = "127.0.0.1";
		p.mDnsTestConfigs.get(0).mUrlToResolve = UxLab.DNS_NAME;
		p.mDnsTestConfigs.get(0).mTimeoutMs = 2000;
		p.AddTraceTestConfig();
		p.mTraceTestConfigs.get(0).mHostToTrace = "127.0.0.1";
		// Downloads far under these throughputs fail.
		p.AddHttpTestConfig();
		p.mHttpTestConfigs.get(0).mUrl = lab.startHttp();
		p.mHttpTestConfigs.get(0).mAvgThroughputMbps = 1e9f;
		p.AddFtpTestConfig();
		p.mFtpTestConfigs.get(0).mUrl = lab.startFtp();
		p.mFtpTestConfigs.get(0).mAvgThroughputMbps = 1e9f;
		UxLab.awaitEnd(UxLab.start(p), 90);
		List<UxTestConfig> before = List.of(p.mConnectionConfig, p.mDnsTestConfigs.get(0), p.mTraceTestConfigs.get(0),
				p.mHttpTestConfigs.get(0), p.mFtpTestConfigs.get(0));
		// The tables as shown right after the run, kept to compare against those of the reopened
		// profile.
		List<List<String>> shown = new ArrayList<List<String>>();
		for (UxTestConfig c : before)
			shown.add(view(p, c));
		// Index 3 is the HTTP test, which fails on its throughput rule.
		assertTrue(shown.get(3).toString(), shown.get(3).containsAll(List.of("Test Failed", "Not enough iterations passed", "0/5 passed")));

		// Saved as a task (profile and result in one folder), then opened from it.
		File task = new File(Utility.getDevoUxDirectory(), "ReloadTask");
		task.mkdirs();
		SerializationManager.SerializeUxTestProfile(new File(task, "Reload.aup").getPath(), p);
		Files.copy(new File(UserExperienceEngine.GetWorkingDir() + "Reload.aur").toPath(), new File(task, "Reload.aur").toPath());
		// DeserializeTask reads the folder back, and the reopened profile is the first one in
		// mTestProfiles.
		assertTrue(DevoAndroidApplication.GetUserExperienceEngine().DeserializeTask(task.getPath()));
		TestProfile q = UserExperienceEngine.mTestProfiles.get(0);

		List<UxTestConfig> after = List.of(q.mConnectionConfig, q.mDnsTestConfigs.get(0), q.mTraceTestConfigs.get(0),
				q.mHttpTestConfigs.get(0), q.mFtpTestConfigs.get(0));
		for (int i = 0; i < after.size(); i++)
			assertEquals(shown.get(i), view(q, after.get(i)));

		// Restart runs the reopened profile again.
		ViewUxTestActivity screen = Robolectric.buildActivity(ViewUxTestActivity.class).setup().get();
		screen.btn_ux_restart_test.performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(RunUxTestActivity.class.getName(), next.getComponent().getClassName());
		// This is an identity check: restart hands the same profile object to the Run screen.
		assertTrue(RunUxTestActivity.testProfile == q);
	}
}
