/*
 * Drives DiscoveryActivity with fake Wi-Fi scans. scan() sets the shadow WifiManager's results and
 * sends the scan-results broadcast, while idle() and refresh() advance the main looper so
 * receivers and timers run. Each test opens the activity through open(), then reads tab titles,
 * list rows, drawable ids, plot bars and the pie page through small helpers built on
 * Screens.texts. setUp resets statics that outlive a test and feeds five access points: Home on
 * 2.4 and 5 GHz, Cafe, Office and one with an empty SSID. The shadows let the framework's TabHost
 * run and record every URL sent to the web view.
 */
package com.privotix.android.devoa.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.Screens;
import com.privotix.android.devoa.engine.ProjectsManager;
import com.privotix.android.devoa.finddevice.FindDeviceActivity;
import com.privotix.android.devoa.project.ProjectListActivity;
import com.privotix.android.devoa.serialization.StorageUtil;
import com.privotix.android.devoa.taskresult.TaskDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Discovery from home's tile, fed by the device's Wi-Fi scans. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DiscoveryTest.RealTabHost.class, DiscoveryTest.RealTabSpec.class,
		DiscoveryTest.RecordingWebView.class })
public class DiscoveryTest {

	/** Robolectric's ShadowTabHost keeps no TabWidget: these let the framework's TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// An empty shadow like RealTabHost: with no @Implementation methods, the framework's TabSpec
	// code runs unchanged.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Keeps every URL the page is sent, not only the last. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * URLs in load order: index 0 is the page, and later entries are the javascript: calls the
		 * pie fragment sends.
		 */
		final List<String> urls = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			// Recorded before delegating, so the superclass still keeps the last URL, which
			// Screens.texts reads.
			urls.add(url);
			super.loadUrl(url);
		}
	}

	// 2412 MHz is channel 1. HOME5 shares the SSID on 5180 MHz (channel 36), so Home counts as one
	// network with two APs and a 2.4/5GHz band.
	static final ScanResult HOME24 = ap("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -45, 2412);
	static final ScanResult HOME5 = ap("Home", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -60, 5180);
	// Capabilities hold only [ESS], so the rows show this network as OPEN with the unlock icon.
	static final ScanResult CAFE = ap("Cafe", "00:11:22:33:44:03", "[ESS]", -80, 2437);
	static final ScanResult OFFICE = ap("Office", "00:11:22:33:44:04", "[WPA2-EAP-CCMP][ESS]", -70, 2412);
	// The empty SSID is shown as Unknown; 5745 MHz appears as channel 149 in the expected rows.
	static final ScanResult HIDDEN = ap("", "00:11:22:33:44:05", "[WEP][ESS]", -92, 5745);

	private ActivityController<DiscoveryActivity> controller;
	private DiscoveryActivity activity;

	static ScanResult ap(String ssid, String bssid, String caps, int level, int freq) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = caps;
		r.level = level;
		r.frequency = freq;
		r.timestamp = 1000;
		return r;
	}

	/** The scans the device reports, then the broadcast that AmWifiManager listens for. */
	static void scan(ScanResult... results) {
		Context app = RuntimeEnvironment.getApplication();
		// The results must be in place before the broadcast, because the receiver reads them when
		// it is delivered.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(results));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// The broadcast is delivered on the main looper, so the receiver runs only once the looper
		// idles.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One turn of the screen's 2 s refresh; the data set rebuilds at most every 100 ms. */
	static void refresh() throws InterruptedException {
		// A real sleep longer than the 100 ms rebuild limit, so the next rebuild is not skipped;
		// idleFor then fires the 2000 ms timer on the main looper.
		Thread.sleep(120);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	@Before
	public void setUp() {
		// Statics that outlive a test: the shared table fragment and StorageUtil's data set.
		ReflectionHelpers.setStaticField(DiscoveryActivity.class, "discoveryFrag", new DiscoveryFragment());
		// Binds StorageUtil's data set to the one the application returns now, so both read the
		// same scans in this test.
		ReflectionHelpers.setStaticField(StorageUtil.class, "mDevoTaskWiFiEnv", DevoAndroidApplication.GetWifiObj());
		// Every test starts from these five results: four networks (Home twice), four channels (1,
		// 6, 36, 149) and five APs.
		scan(HOME24, HOME5, CAFE, OFFICE, HIDDEN);
	}

	@After
	public void tearDown() {
		// Null when a test never opened the screen; pausing, stopping and destroying the activity
		// releases it before the next test.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private DiscoveryActivity open(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible; idle then delivers anything
		// posted while these ran.
		controller = Robolectric.buildActivity(DiscoveryActivity.class, intent).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	private DiscoveryActivity open() {
		return open(new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class));
	}

	private TabHost tabs() {
		return (TabHost) activity.findViewById(R.id.tabHost_discovery);
	}

	private void tab(int index) {
		// Clicking the tab's own view goes through the TabWidget as a tap would, rather than
		// calling setCurrentTab.
		tabs().getTabWidget().getChildTabViewAt(index).performClick();
		idle();
	}

	private String tabTitle(int index) {
		// The title carries the row count, e.g. "Network(4)".
		return ((TextView) tabs().getTabWidget().getChildTabViewAt(index).findViewById(android.R.id.title))
				.getText().toString();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.wifi_list);
	}

	private View row(int position) {
		// Builds a fresh row from the adapter, so rows that are not laid out can be read too.
		return list().getAdapter().getView(position, null, list());
	}

	/** Each row's texts joined by " | ". */
	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++)
			out.add(String.join(" | ", Screens.texts(row(i))));
		return out;
	}

	private int icon(View row, int id) {
		// The resource id the background was created from, e.g. R.drawable.locked.
		return shadowOf(((ImageView) row.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void sortBy(String label) {
		click(R.id.Button_discovery_sort);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The item is found by its label, so the tests do not depend on the order of the sort
		// dialog's items.
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(items.indexOf(label));
		idle();
	}

	private List<String> names() {
		List<String> out = new ArrayList<String>();
		for (String row : rows())
			out.add(row.substring(0, row.indexOf(" | ")));
		return out;
	}

	/** The action bar's search, opened by a tap on its item. */
	private SearchView search() {
		SearchView view = find(activity.getWindow().getDecorView(), SearchView.class);
		// If the search view is missing or not shown, tapping the action item expands it and the
		// view is looked up again.
		if (view == null || !view.isShown()) {
			activity.findViewById(R.id.action_search).performClick();
			idle();
			view = find(activity.getWindow().getDecorView(), SearchView.class);
		}
		return view;
	}

	static <T> T find(View view, Class<T> type) {
		// Depth first; the first match is returned, or null when there is none.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void tabsListNetworksChannelsAndApsAndRefreshWhileLive() throws Exception {
		open();

		// Tab counts from the set-up scan: Network counts SSIDs including Unknown, Channel counts
		// 1, 6, 36 and 149, and AP List counts all five APs.
		assertEquals("Network(4)", tabTitle(0));
		assertEquals("Channel(4)", tabTitle(1));
		assertEquals("AP List(5)", tabTitle(2));
		// Sorted by SSID by default. Home's row merges its two APs: band 2.4/5GHz, two APs and the
		// stronger signal of -45 versus -60.
		assertEquals(Arrays.asList("Cafe | 2.4GHz | OPEN | #APs: 1 | -80 dBm",
				"Home | 2.4/5GHz | WPA2-PSK | #APs: 2 | -45 dBm",
				"Office | 2.4GHz | WPA2-ENT | #APs: 1 | -70 dBm",
				"Unknown | 5GHz | WEP | #APs: 1 | -92 dBm"), rows());
		// Cafe at -80 dBm gets the unlock icon and signal2, while Home at -45 gets locked and
		// signal4.
		assertEquals(R.drawable.unlock, icon(row(0), R.id.nt_stong_unlock_image));
		assertEquals(R.drawable.wifi_signal2, icon(row(0), R.id.nt_stong_signal_image));
		assertEquals(R.drawable.locked, icon(row(1), R.id.nt_stong_unlock_image));
		assertEquals(R.drawable.wifi_signal4, icon(row(1), R.id.nt_stong_signal_image));

		tab(1);
		// Channel 1 holds HOME24 and OFFICE, so it shows 2 APs with a maximum of -45 dBm, the
		// stronger of -45 and -70.
		assertEquals(Arrays.asList("Channel: 1 | 2.4GHz | #APs: 2 | -45 dBm",
				"Channel: 6 | 2.4GHz | #APs: 1 | -80 dBm",
				"Channel: 36 | 5GHz | #APs: 1 | -60 dBm",
				"Channel: 149 | 5GHz | #APs: 1 | -92 dBm"), rows());
		// The hidden AP at -92 dBm gives the weakest icon, signal1.
		assertEquals(R.drawable.wifi_signal1, icon(row(3), R.id.ch_strong_signal_image));

		tab(2);
		String first = rows().get(0);
		// Only the start and end are checked; the middle fields are not asserted.
		assertTrue(first, first.startsWith("Home | 00:11:22:33:44:01 | Channel: 1 | 2.4GHz | WPA2-PSK | "));
		assertTrue(first, first.endsWith(" | -45 dBm"));
		assertEquals(R.drawable.locked, icon(row(0), R.id.secure_image));

		// A new scan shows on the next refresh.
		scan(HOME24, HOME5, CAFE, OFFICE, HIDDEN, ap("Lab", "00:11:22:33:44:06", "[WPA-PSK-TKIP][ESS]", -50, 2462));
		// The new scan shows only after the screen's refresh timer runs.
		refresh();
		assertEquals("AP List(6)", tabTitle(2));
		assertEquals("Network(5)", tabTitle(0));
		// Lab at 2462 MHz is channel 11. It lands at index 5 in the default MAC order because its
		// MAC ends in 06.
		assertTrue(rows().get(5), rows().get(5).startsWith("Lab | 00:11:22:33:44:06 | Channel: 11 | 2.4GHz | WPA-PSK"));
	}

	@Test
	public void networkOrChannelRowDrillsDownToItsApsUntilTheFilterIsCleared() {
		open();
		Button filter = (Button) activity.findViewById(R.id.Button_discovery_filter);
		// The filter button stays invisible until a row drills down.
		assertEquals(View.INVISIBLE, filter.getVisibility());

		// Row 1 is Home in SSID order. Tapping it switches to the AP tab and keeps only Home's two
		// APs.
		list().performItemClick(row(1), 1, 1);
		idle();
		assertEquals(2, tabs().getCurrentTab());
		assertEquals(View.VISIBLE, filter.getVisibility());
		assertEquals("Home", filter.getText().toString());
		assertEquals(2, rows().size());
		assertTrue(rows().get(0).startsWith("Home | 00:11:22:33:44:01"));
		assertTrue(rows().get(1).startsWith("Home | 00:11:22:33:44:02"));
		assertEquals("AP List(2)", tabTitle(2));

		// Tapping the filter button clears the filter and shows all five APs again.
		click(R.id.Button_discovery_filter);
		assertEquals(View.INVISIBLE, filter.getVisibility());
		assertEquals(5, rows().size());

		// Channel 1 of 2.4 GHz: Home's and Office's APs there, not Home's 5 GHz one.
		tab(1);
		// Row 0 on the channel tab is channel 1. The filter keeps APs on that channel and band, so
		// HOME5 on 36 is dropped.
		list().performItemClick(row(0), 0, 0);
		idle();
		assertEquals("CH : 1", filter.getText().toString());
		assertEquals(2, rows().size());
		assertTrue(rows().get(0).startsWith("Home | 00:11:22:33:44:01"));
		assertTrue(rows().get(1).startsWith("Office | 00:11:22:33:44:04"));

		// Going back to another tab drops the filter.
		tab(0);
		assertEquals(View.INVISIBLE, filter.getVisibility());
		tab(2);
		assertEquals(5, rows().size());
	}

	@Test
	public void eachTabSortsItsOwnWayAndSearchFindsByNameOrMac() {
		open();
		Button sort = (Button) activity.findViewById(R.id.Button_discovery_sort);
		// Each tab has its own default sort: SSID for networks, Channel for channels and MAC for
		// APs.
		assertEquals("SSID", sort.getText().toString());

		// Home is the only network with more than one AP, so it comes first.
		sortBy("# of AP (Descending)");
		assertEquals("# of AP", sort.getText().toString());
		// The left compound drawable shows the sort direction: arrow_down for descending, arrow_up
		// for ascending.
		assertEquals(R.drawable.arrow_down, shadowOf(sort.getCompoundDrawables()[0]).getCreatedFromResId());
		assertTrue(rows().get(0).startsWith("Home | "));

		tab(2);
		assertEquals("MAC", sort.getText().toString());
		sortBy("Max. Signal (Ascending)");
		assertEquals(R.drawable.arrow_up, shadowOf(sort.getCompoundDrawables()[0]).getCreatedFromResId());
		List<String> aps = rows();
		// Ascending by maximum signal: the hidden AP at -92 is first and HOME24 at -45 is last of
		// the five.
		assertTrue(aps.get(0).startsWith("Unknown | 00:11:22:33:44:05"));
		assertTrue(aps.get(4).startsWith("Home | 00:11:22:33:44:01"));

		tab(1);
		assertEquals("Channel", sort.getText().toString());
		sortBy("Channel (Descending)");
		// 149 is the highest channel, so it leads in descending order.
		assertTrue(rows().get(0).startsWith("Channel: 149 | "));

		// Back on the networks tab its own order stands.
		tab(0);
		assertEquals("# of AP", sort.getText().toString());
		assertTrue(rows().get(0).startsWith("Home | "));

		sortBy("Wi-Fi Band (Ascending)");
		// Cafe and Office are 2.4GHz, Unknown is 5GHz, and dual-band Home comes last.
		assertEquals(List.of("Cafe", "Office", "Unknown", "Home"), names());

		// "caf" matches "Cafe" although the case differs, so matching ignores case, and the tab
		// title drops to Network(1).
		search().setQuery("caf", true);
		idle();
		assertEquals(Arrays.asList("Cafe | 2.4GHz | OPEN | #APs: 1 | -80 dBm"), rows());
		assertEquals("Network(1)", tabTitle(0));

		tab(2);
		// On the AP tab a MAC fragment matches too; "44:04" picks Office's AP only.
		search().setQuery("44:04", true);
		idle();
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).startsWith("Office | 00:11:22:33:44:04"));

		// An empty query brings back all five APs.
		search().setQuery("", false);
		idle();
		assertEquals(5, rows().size());
	}

	private XYPlot plot(int frame) {
		return find(activity.findViewById(frame), XYPlot.class);
	}

	/** The bars' heights, and the channel under each. */
	private String bars(int frame) {
		XYPlot plot = plot(frame);
		// Only the first series of the plot is read.
		XYSeries series = plot.getSeriesSet().iterator().next();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < series.size(); i++)
			out.add(plot.getGraphWidget().getDomainValueFormat().format(i) + "=" + series.getY(i));
		return String.join(" ", out);
	}

	@Test
	public void chartsShowThePieOfNetworksAndTheChannelBars() throws Exception {
		open();
		// In portrait the chart replaces the table, which becomes invisible.
		click(R.id.Button_discovery_chartview);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_discovery_chart).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_discovery_table).getVisibility());

		// The page calls piechart.init() once loaded; Robolectric runs no script, so the test does.
		WebView web = (WebView) activity.findViewById(R.id.webview);
		RecordingWebView page = Shadow.extract(web);
		// The first URL loads the page; the calls that init triggers follow it.
		assertEquals("file:///android_asset/piechart.html", page.urls.get(0));
		((PieChartFragment.JSinterface) page.getJavascriptInterface("piechart")).init();
		idle();
		List<String> calls = page.urls.subList(1, page.urls.size());
		// After init the fragment sends resize, setfontsize, redraw and then the data, in that
		// order.
		assertTrue(calls.toString(), calls.get(0).matches("javascript:resize\\(\\d+,\\d+\\)"));
		assertTrue(calls.get(1).matches("javascript:setfontsize\\(\\d+,\\d+\\)"));
		assertEquals("javascript:redraw()", calls.get(2));
		// Home, with two APs, comes first with value 2; each network with one AP follows with
		// value 1.
		assertEquals("javascript:setContentInfo('[{\"name\":\"Home\",\"value\":2,\"color\":\"#A34947\"},"
				+ "{\"name\":\"Cafe\",\"value\":1,\"color\":\"#446892\"},"
				+ "{\"name\":\"Office\",\"value\":1,\"color\":\"#A2642F\"},"
				+ "{\"name\":\"Unknown\",\"value\":1,\"color\":\"#317182\"}]')", calls.get(3));
		// No script runs here, so the test checks that the asset itself defines the functions the
		// fragment calls.
		try (Scanner in = new Scanner(activity.getAssets().open("piechart.html"), "UTF-8")) {
			String html = in.useDelimiter("\\A").next();
			for (String name : new String[] { "resize", "setfontsize", "redraw", "setContentInfo" })
				assertTrue(name, html.contains("function " + name + "("));
			assertTrue(html.contains("piechart.init()"));
			assertTrue(html.contains("getContext(\"2d\")"));
		}
		// After init the loading text is gone and the legend lists the same four networks.
		assertEquals(View.GONE, activity.findViewById(R.id.loadingText).getVisibility());
		GridView legend = (GridView) activity.findViewById(R.id.legend);
		assertEquals(4, legend.getAdapter().getCount());
		View first = legend.getAdapter().getView(0, null, legend);
		assertEquals(Arrays.asList("Home"), Screens.texts(first));
		assertEquals(0xFFA64F4D, ((android.graphics.drawable.ColorDrawable) first.findViewById(R.id.sampleColor)
				.getBackground()).getColor());

		click(R.id.Button_discovery_tableview);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_discovery_table).getVisibility());
		tab(1);
		click(R.id.Button_discovery_chartview);
		// The channel tab's chart has two plots, one for each band: 2.4 GHz holds channels 1 and
		// 6, and 5 GHz holds 36 and 149.
		assertEquals("2.4 GHz Channels", plot(R.id.fragment_discovery_chart24).getTitle());
		assertEquals("Number of APs", plot(R.id.fragment_discovery_chart24).getRangeLabel());
		assertEquals("1=2 6=1", bars(R.id.fragment_discovery_chart24));
		assertEquals("36=1 149=1", bars(R.id.fragment_discovery_chart5));

		Button type = (Button) activity.findViewById(R.id.Button_discovery_channelchart);
		assertEquals("dBm", type.getText().toString());
		// The button names the mode a click switches to. Clicking it shows maximum signal, and the
		// label changes to "#AP".
		click(R.id.Button_discovery_channelchart);
		assertEquals("#AP", type.getText().toString());
		assertEquals("Max signal (dBm)", plot(R.id.fragment_discovery_chart5).getRangeLabel());
		// Per channel the bar is the strongest AP, e.g. channel 1 takes -45 from Home over -70
		// from Office.
		assertEquals("1=-45 6=-80", bars(R.id.fragment_discovery_chart24));
		assertEquals("36=-60 149=-92", bars(R.id.fragment_discovery_chart5));
		// A second click goes back to AP counts.
		click(R.id.Button_discovery_channelchart);
		assertEquals("1=2 6=1", bars(R.id.fragment_discovery_chart24));
	}

	@Test
	public void pauseHoldsTheListsUntilPlay() throws Exception {
		open();
		ImageButton stop = (ImageButton) activity.findViewById(R.id.Button_discovery_stop);
		click(R.id.Button_discovery_stop);
		// While paused, the button shows the play icon.
		assertEquals(R.drawable.ic_action_play, shadowOf(stop.getDrawable()).getCreatedFromResId());
		// a rotation keeps the pause
		activity = controller.recreate().get();
		idle();
		// The recreated activity has new views, so the button is looked up again.
		stop = (ImageButton) activity.findViewById(R.id.Button_discovery_stop);
		assertEquals(R.drawable.ic_action_play, shadowOf(stop.getDrawable()).getCreatedFromResId());

		scan(HOME24, ap("Lab", "00:11:22:33:44:06", "[ESS]", -50, 2462));
		refresh();
		// Still four networks while paused, although the new scan reported Lab.
		assertEquals("Network(4)", tabTitle(0));

		click(R.id.Button_discovery_stop);
		assertEquals(R.drawable.ic_action_pause, shadowOf(stop.getDrawable()).getCreatedFromResId());
		refresh();
		// Five after play: the data set keeps the networks already seen (Home, Cafe, Office,
		// Unknown) and adds Lab.
		assertEquals("Network(5)", tabTitle(0));
	}

	@Test
	public void longPressOnAnApFindsIt() {
		open();
		tab(2);
		// MAC descending puts the hidden AP, ending in 05, in the first laid-out row.
		sortBy("MAC (Descending)");
		list().getChildAt(0).performLongClick();
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, menu.getListView().getAdapter().getCount());
		assertEquals("Find AP", String.valueOf(menu.getListView().getAdapter().getItem(0)));
		shadowOf(menu).clickOnItem(0);
		idle();

		Intent find = shadowOf(activity).getNextStartedActivity();
		assertEquals(FindDeviceActivity.class.getName(), find.getComponent().getClassName());
		// The find screen gets the long-pressed AP's MAC as an extra.
		assertEquals("00:11:22:33:44:05", find.getStringExtra("TASK_FINDER_DEVICE_MAC"));
	}

	@Test
	public void saveWithoutAProjectPicksOneFirstAndTheSavedResultViewsAgain() throws Exception {
		open();
		ShadowActivity discovery = shadowOf(activity);
		discovery.clickMenuItem(R.id.menu_saveTask);
		// With no project open, saving first starts the project list for a result, flagged as
		// selection for saving.
		ShadowActivity.IntentForResult pick = discovery.getNextStartedActivityForResult();
		assertEquals(ProjectListActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertTrue(pick.intent.getBooleanExtra("SELECT_PROJECT_TO_SAVE_RESULT", false));

		// The project list's job: the default project is opened and OK returned.
		ProjectsManager projects = DevoAndroidApplication.GetProjectManager();
		projects.openProject(projects.getProjectbyName(ProjectsManager.DEFAULT_PROJECT_NAME));
		discovery.receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		idle();

		ShadowActivity.IntentForResult save = discovery.getNextStartedActivityForResult();
		assertEquals(TaskDetailActivity.class.getName(), save.intent.getComponent().getClassName());
		assertEquals(3, save.intent.getIntExtra("CREATE_TASK_TYPE", 0));
		// The detail screen is run from the intent discovery sent, and the task is given a name
		// there.
		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, save.intent).setup().get();
		((EditText) detail.findViewById(R.id.editText_task_name)).setText("Morning scan");
		detail.findViewById(R.id.button_savetask).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		Intent result = shadowOf(detail).getResultIntent();
		// The detail screen's result is handed back to discovery as its result for the save
		// request.
		discovery.receiveResult(save.intent, Activity.RESULT_OK, result);
		idle();
		assertEquals("Task Save Succeed", ShadowToast.getTextOfLatestToast());
		// The result's data path is the task folder, which must now hold DiscoveryResult.adr.
		File saved = new File(result.getData().getPath(), "DiscoveryResult.adr");
		assertTrue(saved.getPath(), saved.isFile());
		int task = result.getIntExtra("SELECTED_TASK_ID", -1);
		// This first task saved in the project gets id 0.
		assertEquals(0, task);
		controller.pause().stop().destroy();

		// Live scans move on; viewing the task shows what was saved.
		scan(HOME24, ap("Lab", "00:11:22:33:44:06", "[ESS]", -50, 2462));
		Intent view = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
				.putExtra("TASK_STATE", TaskDetailActivity.TASK_STATE_MODIFY_EXISTING).putExtra("SELECTED_TASK_ID", task);
		detail = Robolectric.buildActivity(TaskDetailActivity.class, view).setup().get();
		detail.findViewById(R.id.button_opentask).performClick();
		// Opening the task starts discovery on the saved result.
		open(shadowOf(detail).getNextStartedActivity());
		// Four networks come from the saved scan, not from the live scan of Home and Lab.
		assertEquals("Network(4)", tabTitle(0));
		assertEquals("Cafe | 2.4GHz | OPEN | #APs: 1 | -80 dBm", rows().get(0));
		assertTrue(rows().get(1), rows().get(1).matches("Home \\| .* \\| WPA2-PSK \\| #APs: 2 \\| -45 dBm"));
		tab(2);
		assertEquals("AP List(5)", tabTitle(2));
		// A saved result has no live scanning, so the stop button is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.Button_discovery_stop).getVisibility());
	}

	@Test
	public void pieShowsSevenLargestNetworksAndTheRestAsOthers() {
		List<ScanResult> many = new ArrayList<ScanResult>();
		// Net i gets 11 - i APs: Net1 has 10, down to Net9 with 2.
		for (int i = 1; i <= 9; i++)
			for (int n = 0; n < 11 - i; n++)
				many.add(ap("Net" + i, String.format("00:00:00:00:%02d:%02d", i, n), "[ESS]", -50, 2412));
		scan(many.toArray(new ScanResult[0]));
		open();
		click(R.id.Button_discovery_chartview);
		GridView legend = (GridView) activity.findViewById(R.id.legend);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < legend.getAdapter().getCount(); i++)
			names.addAll(Screens.texts(legend.getAdapter().getView(i, null, legend)));
		// The legend keeps the seven largest networks and groups the rest under Others.
		assertEquals(List.of("Net1", "Net2", "Net3", "Net4", "Net5", "Net6", "Net7", "Others"), names);
		RecordingWebView page = Shadow.extract(activity.findViewById(R.id.webview));
		((PieChartFragment.JSinterface) page.getJavascriptInterface("piechart")).init();
		idle();
		String data = page.urls.get(page.urls.size() - 1);
		// Net7 has 11 - 7 = 4 APs.
		assertTrue(data, data.contains("{\"name\":\"Net7\",\"value\":4,"));
		// Others: Net8's 3 APs, Net9's 2 and the 5 of the set-up scan.
		assertTrue(data, data.endsWith("{\"name\":\"Others\",\"value\":10,\"color\":\"#7B9547\"}]')"));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheChartBesideTheTable() {
		// With the land qualifier, the table and the chart are both shown, so the chart-view
		// button is hidden.
		open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_discovery_table).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_discovery_chart).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.Button_discovery_chartview).getVisibility());
		assertNotNull(activity.getFragmentManager().findFragmentById(R.id.fragment_discovery_Pie));
		RecordingWebView page = Shadow.extract(activity.findViewById(R.id.webview));
		((PieChartFragment.JSinterface) page.getJavascriptInterface("piechart")).init();
		idle();

		tab(1);
		// On the channel tab the pie fragment is removed and the channel bars are shown beside the
		// table instead.
		assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_discovery_Pie));
		assertEquals("1=2 6=1", bars(R.id.fragment_discovery_chart24));
	}
}
