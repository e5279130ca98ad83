package com.privotix.android.devoa.userexperience;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.TestProfile;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowWifiInfo;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The lab a UX run needs on this machine: the Wi-Fi network the connection test joins, an HTTP
 * server, an FTP server on port 21 and a DNS server on 127.0.0.1:53, all on loopback; a profile made
 * through the engine; the Run screen started as the profile's Start button starts it.
 */
public class UxLab {
	public static final String SSID = "UxLab";
	public static final String DNS_NAME = "dns-test.example";
	public static final int FILE_BYTES = 4 * 1024 * 1024;

	private HttpServer http;
	private FtpServer ftp;
	private Process dnsmasq;
	private File ftpRoot;
	private static final List<Throwable> crashes = new ArrayList<Throwable>();

	public UxLab() throws Exception {
		// As on Android: an exception that no thread catches ends the app, and MediaPlayer throws
		// on a call in a wrong state.
		crashes.clear();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setRssi(-48);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x1401A8C0; // 192.168.1.20
		dhcp.gateway = 0x0101A8C0; // 192.168.1.1
		dhcp.dns1 = 0x0100007F; // 127.0.0.1
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	/** A file of FILE_BYTES at /file.bin. */
	public String startHttp() throws Exception {
		final byte[] body = new byte[FILE_BYTES];
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/file.bin", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/file.bin";
	}

	/** Anonymous FTP on 127.0.0.1:21 (the port the app uses) serving /file.bin. */
	public String startFtp() throws Exception {
		new File("/mnt/sdcard").mkdirs();
		ftpRoot = Files.createTempDirectory("ftproot").toFile();
		Files.write(new File(ftpRoot, "file.bin").toPath(), new byte[FILE_BYTES]);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(ftpRoot.getPath());
		factory.getUserManager().save(anonymous);
		ftp = factory.createServer();
		ftp.start();
		return "ftp://127.0.0.1/file.bin";
	}

	/** DNS_NAME answered as 1.2.3.4 by 127.0.0.1:53; starts Debian's dnsmasq when none answers. */
	public void ensureDns() throws Exception {
		if (dnsAnswers())
			return;
		dnsmasq = new ProcessBuilder("dnsmasq", "--keep-in-foreground", "--no-resolv", "--no-hosts",
				"--listen-address=127.0.0.1", "--bind-interfaces", "--port=53", "--pid-file=",
				"--address=/" + DNS_NAME + "/1.2.3.4").redirectErrorStream(true).start();
		long end = System.nanoTime() + 10_000_000_000L;
		while (!dnsAnswers() && System.nanoTime() < end)
			Thread.sleep(200);
	}

	private static boolean dnsAnswers() throws Exception {
		SimpleResolver resolver = new SimpleResolver("127.0.0.1");
		resolver.setTimeout(1);
		Lookup lookup = new Lookup(DNS_NAME + ".", Type.A);
		lookup.setResolver(resolver);
		lookup.setCache(null);
		return lookup.run() != null;
	}

	public void stop() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(null);
		if (http != null)
			http.stop(0);
		if (ftp != null)
			ftp.stop();
		if (dnsmasq != null) {
			dnsmasq.destroy();
			dnsmasq.waitFor();
		}
	}

	/** A new profile through the engine, with only the connection test, pointed at the lab's network. */
	public static TestProfile profile(String name) {
		UserExperienceEngine eng = DevoAndroidApplication.GetUserExperienceEngine();
		eng.AddNewTestProfile(name);
		TestProfile p = UserExperienceEngine.mTestProfiles.get(UserExperienceEngine.mTestProfiles.size() - 1);
		p.mDnsTestConfigs.clear();
		p.mPingTestConfigs.clear();
		p.mHttpTestConfigs.clear();
		p.mVideoTestConfigs.clear();
		p.mAudioTestConfigs.clear();
		p.mBrowseTestConfigs.clear();
		p.mYoutubeTestConfigs.clear();
		p.mConnectionConfig.mSSID = SSID;
		p.mConnectionConfig.key = "labsecret";
		return p;
	}

	/** Saves the profiles as the app does and starts Run as the profile's Start button does. */
	public static RunUxTestActivity start(TestProfile p) {
		UserExperienceEngine.SerializeAll();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunUxTestActivity.class);
		RunUxTestActivity.SetTestProfile(p);
		return Robolectric.buildActivity(RunUxTestActivity.class, intent).setup().get();
	}

	/** Runs the main looper, its clock 4 times as fast as real time, until the run closes itself. */
	public static void awaitEnd(RunUxTestActivity run, int maxSecs) throws Exception {
		long end = System.nanoTime() + maxSecs * 1_000_000_000L;
		while (!run.isFinishing() || !crashes.isEmpty()) {
			if (!crashes.isEmpty())
				throw new AssertionError("the app crashed", crashes.get(0));
			if (System.nanoTime() > end)
				throw new AssertionError("run did not end in " + maxSecs + " s");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
