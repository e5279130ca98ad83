/*
 * Shows Wi-Fi scan data in three tabs (networks by SSID, channels, access points) that share one
 * ListView, taking the data either from the live data set held by the application object or from
 * lists loaded from a saved result file. updateUI is the central refresh. It fetches the SSID,
 * channel and filtered AP lists from the data set and chooses live or loaded lists by
 * isViewingResult. It then sorts loaded lists, applies the search text, hands the result to the
 * current tab's adapter, retitles the tabs with counts and posts an "UpdateChart" message. Tapping
 * a network or channel row sets a filter and jumps to the AP tab, and the AP tab's context menu
 * opens device finding for the chosen BSSID. A host-supplied Handler receives "SetFilter", "Tab"
 * and "UpdateChart" bundles, and the current tab is kept in the "DevoA" preferences between
 * sessions.
 */
package com.privotix.android.devoa.discovery;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.engine.DevoWiFiDataSet.SortBy;
import com.privotix.android.devoa.engine.DevoWiFiDataSet.WiFiChannel;
import com.privotix.android.devoa.engine.DevoWiFiDataSet.WiFiSSID;
import com.privotix.android.devoa.finddevice.FindDeviceActivity;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.DisplayConversion;
import com.privotix.android.devoa.util.SortingComparator;
import com.privotix.android.devoa.util.Utility;
import com.privotix.android.devoa.util.WiFiUtility.WiFi_Band;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiscoveryFragment extends Fragment {
	/**
	 * Tab index restored from preferences in onCreateView; static, so every instance shares it.
	 */
	private static int tab = 0;
	/**
	 * Static, so it is shared by all instances; each message send is skipped while it is null.
	 */
	private static Handler mHandler = null;
	

	private DevoWiFiDataSet mDevoTaskWiFiEnv;
	private SharedPreferences mPrefs;
	/**
	 * Loading dialog that updateUI shows while a filtered live AP view is empty and cancels on a
	 * later refresh.
	 */
	private ProgressDialog mProgreesDialog;

	public DevoWiFiDataSet GetWiFi(){
		return mDevoTaskWiFiEnv;
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}

	/**
	 * Valid only after onCreateView, which assigns tabHost.
	 */
	public int GetCurrentTab() {
		return tabHost.getCurrentTab();
	}
	
	/**
	 * BandFilter keeps its value, but in the loaded-result filtering it is consulted only while
	 * CHFilter is nonzero.
	 */
	public void ClearFilter() {
		SSIDFilter = "";
		CHFilter = 0;
		filter = null;
		tabHost.invalidate();
		updateUI();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Mode 0 is a private preferences file; "CurrentTab" is written back in onPause.
		mPrefs = getActivity().getApplicationContext().getSharedPreferences(
				"DevoA", 0);
		tab = mPrefs.getInt("CurrentTab", 0);

		view = inflater.inflate(R.layout.discoverytab, container, false);

		mListView = (ListView) view.findViewById(R.id.wifi_list);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The filter fields are set before setCurrentTab(2), because switching tabs runs
				// tabChanged and then updateUI, which must already see the new filter; the other
				// filter field keeps whatever value it had until ClearFilter runs.
				switch (tabHost.getCurrentTab()) {
				case 0:
					SSIDFilter = ((WiFiSSID) mListAdapterNetworks.getItem(arg2)).SSID;
					filter = SSIDFilter;
					tabHost.setCurrentTab(2);
					break;
				case 1:
					// Example: tapping the channel-6 row on 2.4GHz gives CHFilter 6, the 2.4GHz
					// band and the label "CH : 6".
					CHFilter = ((WiFiChannel) mListAdapterChannels.getItem(arg2)).CH;
					BandFilter = ((WiFiChannel) mListAdapterChannels.getItem(arg2)).band;
					filter = "CH : " + Integer.toString(CHFilter);
					tabHost.setCurrentTab(2);
					break;
				// Rows on the AP tab set no filter and send no message.
				default:
					return;
				}
				
				if (mHandler != null){
					Message msg = mHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("SetFilter", filter);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});
		// Registered for every tab, but onCreateContextMenu adds items only on the AP tab.
		registerForContextMenu(mListView);
		// Must be assigned before any tab change, since tabChanged calls updateUI, which reads
		// this data set.
		mDevoTaskWiFiEnv = DevoAndroidApplication.GetWifiObj();

		tabHost = (TabHost) view.findViewById(R.id.tabHost_discovery);
		tabHost.setup();

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Title = FullTitle;
		// All three tabs point at the same content view; tabChanged swaps the ListView adapter
		// instead.
		for (int tabIndex = 0; tabIndex < 3; tabIndex++) {
			tabHost.addTab(tabHost.newTabSpec(Title[tabIndex]).setContent(R.id.tab1).setIndicator(Title[tabIndex]));
		}

		// The adapters are created before the tab-change listener is installed, so tabChanged
		// never sees a null adapter.
		mListAdapterNetworks = new NetworksListAdapter(getActivity(), sSIDList4TableView);
		mListAdapterChannels = new ChannelListAdapter(getActivity(), channelList4TableView);
		mListAdapterAPs = new APListAdapter(getActivity(), aPList4TableView);

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				tabChanged();
			}
		});
		// Tabs start at index 0, and selecting the tab that is already current does not fire the
		// listener. When the saved tab is 0, the code first moves to tab 1 so that the switch back
		// to 0 runs tabChanged and attaches an adapter.
		if (tab == tabHost.getCurrentTab() && tab == 0) {
			tabHost.setCurrentTab(1);
		}
		tabHost.setCurrentTab(tab);
		updateUI();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Tabs 0 and 1 clear the filter label while the SSID and channel filter fields stay set; the
	 * AP tab keeps the label so the host can still show it. The host is then sent the new tab
	 * index under "Tab".
	 */
	private void tabChanged() {
		Log.v("Discovery Activity", "Tab Switched");

		switch (tabHost.getCurrentTab()) {
		case 0:
			mListView.setAdapter(mListAdapterNetworks);
			filter = null;
			break;
		case 1:
			mListView.setAdapter(mListAdapterChannels);
			filter = null;
			break;
		default:
			mListView.setAdapter(mListAdapterAPs);
			break;
		}
		updateUI();
		if (mHandler != null){
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("Tab", tabHost.getCurrentTab());
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

	}	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// At this point, only AP section has a context menu. So, plus an
		// additional check.
		if (tabHost.getCurrentTab() == 2) {
			getActivity().getMenuInflater().inflate(R.menu.discovery_ap_context_menu,
					menu);
			AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) menuInfo;
			// Remembered for onContextItemSelected, which receives only the menu item.
			selectedAP = (WiFiAP) mListView.getItemAtPosition(acmi.position);
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_findap:
			Intent i = new Intent(getActivity(), FindDeviceActivity.class);
			// The BSSID is handed to the finder under the extra key it reads.
			i.putExtra("TASK_FINDER_DEVICE_MAC", selectedAP.BSSID);
			startActivity(i);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Save our preferences/settings
		Editor ed = mPrefs.edit();
		// Read back into the static tab field by the next onCreateView.
		ed.putInt("CurrentTab", tabHost.getCurrentTab());
		ed.commit();
	}

	@Override
	public void onDestroyView() {
		// Dismissed here so the dialog does not outlive the window it was shown on.
		if (mProgreesDialog != null) {
			mProgreesDialog.dismiss();
			mProgreesDialog = null;
		}
		super.onDestroyView();
	}

	/**
	 * Rebuilds the current tab's list. The source is live or loaded according to isViewingResult.
	 * Loaded lists are sorted by the entry of sortBy whose index matches the tab, and rows are
	 * kept only if the search text is null or the row matches it. The displayed list is refreshed
	 * in place and its size is counted.
	 */
	public void updateUI() {
		int count=0;
		// Live lists are refetched on every call, even in result view, because updateTabTitle and
		// saveDiscoveryTaskInfo read them.
		sSIDListFromScan = mDevoTaskWiFiEnv.GetSSIDList();
		channelListFromScan = mDevoTaskWiFiEnv.GetChannelList();
		aPListFromScan = mDevoTaskWiFiEnv.GetAPListByFilter(SSIDFilter, CHFilter, BandFilter);
		// This local shadows the static tab field.
		int tab = tabHost.getCurrentTab();

		switch (tab) {
		case 0:
			List<WiFiSSID> ssidList;
			// Live lists are shown in the data set's own order; only loaded lists are sorted here.
			if (!isViewingResult)
				ssidList = sSIDListFromScan;
			else {
				ssidList = sSIDListFromTask;
				ssidList = SortingComparator.sortSSID(ssidList, sortBy[0]);
			}
			// The same list object is cleared and refilled each time, so references returned by
			// GetSSIDList see the new rows.
			sSIDList4TableView.clear();
			for (int i = 0; i < ssidList.size(); i++) {
				WiFiSSID ssid = ssidList.get(i);
				if (searchText == null || ssid.matchSearch(searchText))
					sSIDList4TableView.add(ssid);
			}
			mListAdapterNetworks.refresh(sSIDList4TableView);
			count = sSIDList4TableView.size();
			break;
		case 1:
			List<WiFiChannel> chList;
			if (!isViewingResult)
				chList = channelListFromScan;
			else {
				chList = channelListFromTask;
				chList = SortingComparator.sortChannel(chList, sortBy[1]);
			}
			channelList4TableView.clear();
			for (int i = 0; i < chList.size(); i++) {
				WiFiChannel channel = chList.get(i);
				if (searchText == null || channel.matchSearch(searchText))
					channelList4TableView.add(channel);
			}
			mListAdapterChannels.refresh(channelList4TableView);
			count = channelList4TableView.size();
			break;
		default://AP List only for one seleted SSID or Channel
			List<WiFiAP> APList = new ArrayList<WiFiAP>();
			// Loaded APs are filtered here because the data set only filters live data. Example:
			// with CHFilter 6 on 2.4GHz, an AP on channel 6 at 5GHz is dropped. An empty
			// SSIDFilter skips the SSID test, and CHFilter 0 skips the channel test.
			if (isViewingResult) {	//filter by channel and ssid info
				for (int i = 0; i < aPListFromTask.size(); i++) {
					WiFiAP AP = aPListFromTask.get(i);
					Boolean remove = false;
					if (CHFilter != 0 && (CHFilter != AP.channel || BandFilter != AP.band))
						remove = true;
					if (SSIDFilter.length() > 0 && !SSIDFilter.equals(AP.getAPSSID4Display()))
						remove = true;
					if (!remove)
						APList.add(AP);
				}
				APList = SortingComparator.sortAP(APList, sortBy[2]);
			}
				
			else
				APList = aPListFromScan;
			aPList4TableView.clear();
			for (int i = 0; i < APList.size(); i++) {
				WiFiAP ap = APList.get(i);
				if (searchText == null || ap.matchSearch(searchText))
					aPList4TableView.add(ap);
			}
			
			mListAdapterAPs.refresh(aPList4TableView);
			count = aPList4TableView.size();
		}
		
		mListView.invalidateViews();
		updateTabTitle(tab);
		
		// The dialog appears only for an empty live list with no search text and a filter label
		// set. That label is set only by tapping a network or channel row, since tabChanged nulls
		// it on tabs 0 and 1. Any refresh failing this test cancels the dialog.
		if (count == 0 && searchText == null && !isViewingResult && filter != null) {
			if (mProgreesDialog == null) {
				mProgreesDialog = new ProgressDialog(getActivity());
				mProgreesDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.scanning_in_progress), "Loading...");
			    mProgreesDialog.setCanceledOnTouchOutside(true);
			}
		}
		else if (mProgreesDialog != null) {
			mProgreesDialog.cancel();
			mProgreesDialog = null;
		}
		
		if (mHandler != null){
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			// The chart update carries the tab index that was refreshed.
			bundle.putInt("UpdateChart", tab);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Sets each tab title to its name plus a count in parentheses, for example "Network(5)". With
	 * non-empty search text, the counts are the sizes of the displayed lists, and a tab not
	 * currently shown keeps the size from its last refresh. Otherwise they are totals of the live
	 * or loaded lists.
	 */
	private void updateTabTitle(int tab) {
		String[] strCount = new String[3];
		int count;
		if (searchText != null && !searchText.isEmpty()) {
			count = sSIDList4TableView.size();
			strCount[0] = "(" + Integer.toString(count) + ")";
			count = channelList4TableView.size();
			strCount[1] = "(" + Integer.toString(count) + ")";
			count = aPList4TableView.size();
			strCount[2] = "(" + Integer.toString(count) + ")";
		} else {
			if (isViewingResult)
				count = sSIDListFromTask.size();
			else
				count = sSIDListFromScan.size();
			strCount[0] = "(" + Integer.toString(count) + ")";

			if (isViewingResult)
				count = channelListFromTask.size();
			else
				count = channelListFromScan.size();
			strCount[1] = "(" + Integer.toString(count) + ")";

			// The AP count falls back to the unfiltered source when nothing is displayed.
			// Otherwise result view counts the filtered rows, while live view counts
			// aPListFromScan, which the data set has already filtered.
			if (aPList4TableView.size() == 0) {
				if (isViewingResult)
					count = aPListFromTask.size();
				else
					count = aPListFromScan.size();
			} else {
				if (isViewingResult)
					count = aPList4TableView.size();
				else
					count = aPListFromScan.size();
			}
			strCount[2] = "(" + Integer.toString(count) + ")";
		}
		for (int i = 0; i < 3; i++) {
			final TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			// The current tab is drawn with a purple background and white text, and the others
			// with opaque black and grey.
			tv.setBackgroundColor(tab == i ? Color.rgb(128, 100, 162) : 0xFF000000);
			tv.setTextColor(tab == i ? 0xFFFFFFFF : Color.GRAY);
			tv.setText(Title[i] + strCount[i]);
		}
	}

	/**
	 * Returns the adapters' backing lists themselves; their contents change on each updateUI.
	 */
	public List<WiFiSSID> GetSSIDList() {
		return sSIDList4TableView;
	}

	public List<WiFiChannel> GetChannelList() {
		return channelList4TableView;
	}

	public List<WiFiAP> GetAPList() {
		return aPList4TableView;
	}

	/**
	 * A null text shows every row; the list refreshes at once.
	 */
	public void search(String text) {
		searchText = text;
		updateUI();
	}

	/**
	 * Does not refresh; call updateUI afterwards to show the other source.
	 */
	public void setIsViewingResult(Boolean viewResult) {
		this.isViewingResult = viewResult;
	}

	/**
	 * Clears the loaded lists before reading "DiscoveryResult.adr" in the given directory, and
	 * returns the deserializer's result.
	 */
	public Boolean loadDiscoveryTaskInfo(String path) {
		sSIDListFromTask.clear();
		channelListFromTask.clear();
		aPListFromTask.clear();
		return SerializationManager.deSerializeDiscovery(sSIDListFromTask,
				channelListFromTask, aPListFromTask, path + File.separator
						+ "DiscoveryResult.adr");
	}
	
	public Boolean saveDiscoveryTaskInfo(String path) {
		// Clearing the filters first runs updateUI, so the live AP list is refetched with an empty
		// SSID and zero channel filter before it is copied.
		ClearFilter();
		List<WiFiSSID> ssidListToSave = new ArrayList<WiFiSSID>();
		List<WiFiChannel> channelListToSave = new ArrayList<WiFiChannel>();
		List<WiFiAP> apListToSave = new ArrayList<WiFiAP>();
		// New lists are built from the live lists' elements; the element objects themselves are
		// shared, not duplicated.
		for (WiFiSSID ssid : sSIDListFromScan)
			ssidListToSave.add(ssid);
		for (WiFiChannel ch : channelListFromScan)
			channelListToSave.add(ch);
		for (WiFiAP ap: aPListFromScan)
			apListToSave.add(ap);
		
		Boolean result = SerializationManager.serializeDiscovery(
											ssidListToSave, channelListToSave, apListToSave, 
												path + File.separator + "DiscoveryResult.adr");
		return result;
	}

	/**
	 * Sorting is applied in updateUI only to loaded lists, so in live view these settings change
	 * nothing visible.
	 */
	public void SetSSIDSorting(SortBy id){
		sortBy[0] = id;
		updateUI();
	}
	public void SetCHSorting(SortBy id){
		sortBy[1] = id;
		updateUI();
	}
	public void SetAPSorting(SortBy id){
		sortBy[2] = id;
		updateUI();
	}
	
	/**
	 * Adapter for the networks tab. refresh replaces the list reference and notifies the ListView.
	 * getItem returns 0 when the list is null.
	 */
	class NetworksListAdapter extends BaseAdapter {

		private List<WiFiSSID> tests;
		private LayoutInflater inflater = null;

		NetworksListAdapter(Context context, List<WiFiSSID> mScanResultList) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tests = mScanResultList;
		}
		
		public void refresh(List<WiFiSSID> SSIDList) {
			tests = SSIDList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tests == null ? 0 : tests.size();
		}

		@Override
		public Object getItem(int position) {
			return tests == null ? 0 : tests.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = inflater.inflate(R.layout.row_networks_list, null);
			}
			TextView tvApName = (TextView) view
					.findViewById(R.id.nt_apName_ssid);
			TextView tvSignal = (TextView) view
					.findViewById(R.id.nt_strong_signal);
			TextView tvBand = (TextView) view.findViewById(R.id.nt_band);
			TextView tvNumApp = (TextView) view.findViewById(R.id.nt_total);
			TextView tvSecurity = (TextView) view
					.findViewById(R.id.nt_security);

			ImageView secureImg = (ImageView) view
					.findViewById(R.id.nt_stong_unlock_image);
			ImageView signalImg = (ImageView) view
					.findViewById(R.id.nt_stong_signal_image);

			// Row colour alternates by position parity, so recycled views are recoloured on every
			// bind.
			view.setBackgroundColor(getResources()
					.getColor(
							position % 2 == 0 ? R.color.wifi_list_activity_row_a
									: R.color.wifi_list_activity_row_b));

			WiFiSSID sr = tests.get(position);

			tvApName.setText(sr.SSID);
			tvSignal.setText(sr.maxSignal + " dBm");
			tvBand.setText(DisplayConversion.GetDisplayBand(sr.band));
			tvNumApp.setText("#APs: " + sr.numAP);

			String s = DisplayConversion.GetDisplaySecurityString(sr.security);
			tvSecurity.setText(s);
			// The lock icon depends only on whether the display string contains "OPEN".
			secureImg.setBackgroundResource(s.contains("OPEN") ? R.drawable.unlock : R.drawable.locked);
			signalImg.setBackgroundResource(DisplayConversion.GetSignalImage(sr.maxSignal));
			return view;
		}
	}

	class ChannelListAdapter extends BaseAdapter {

		private List<WiFiChannel> tests;
		private LayoutInflater inflater = null;

		ChannelListAdapter(Context context, List<WiFiChannel> mScanResultList) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tests = mScanResultList;
		}

		@Override
		public int getCount() {
			return tests == null ? 0 : tests.size();
		}

		@Override
		public Object getItem(int position) {
			return tests == null ? 0 : tests.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = inflater.inflate(R.layout.row_channels_list, null);
			}
			TextView tvBand = (TextView) view
					.findViewById(R.id.ch_strong_band);
			TextView tvChannel = (TextView) view
					.findViewById(R.id.ch_strong_channel);
			TextView tvSignal = (TextView) view
					.findViewById(R.id.ch_strong_signal);
			TextView tvNumApp = (TextView) view.findViewById(R.id.ch_total);
			ImageView signalImg = (ImageView) view
					.findViewById(R.id.ch_strong_signal_image);

			view.setBackgroundColor(getResources()
					.getColor(
							position % 2 == 0 ? R.color.wifi_list_activity_row_a
									: R.color.wifi_list_activity_row_b));

			WiFiChannel sr = tests.get(position);

			// Every band value other than 2.4GHz is labelled "5GHz".
			if (sr.band.equals(WiFi_Band.Frq_2_4GHz))
				tvBand.setText("2.4GHz");
			else
				tvBand.setText("5GHz");
			tvChannel.setText("Channel: " + sr.CH);
			tvSignal.setText(sr.maxSignal + " dBm");
			tvNumApp.setText("#APs: " + sr.numAP);
			signalImg.setBackgroundResource(DisplayConversion.GetSignalImage(sr.maxSignal));
			
			return view;
		}
		
		public void refresh(List<WiFiChannel> channelList) {
			tests = channelList;
			notifyDataSetChanged();
		}
	}

	class APListAdapter extends BaseAdapter {

		private List<WiFiAP> tests;
		private LayoutInflater inflater = null;

		APListAdapter(Context context, List<WiFiAP> mScanResultList) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tests = mScanResultList;
		}

		@Override
		public int getCount() {
			return tests == null ? 0 : tests.size();
		}

		@Override
		public Object getItem(int position) {
			return tests == null ? 0 : tests.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = inflater.inflate(R.layout.row_wifi_list, null);
			}
			TextView tvApSSID = (TextView) view.findViewById(R.id.apName_ssid);
			TextView tvMac = (TextView) view.findViewById(R.id.mac);
			TextView tvSignal = (TextView) view.findViewById(R.id.signal);
			TextView tvChannel = (TextView) view.findViewById(R.id.channel);
			TextView tvSecurity = (TextView) view.findViewById(R.id.security);
			TextView tvBand = (TextView) view.findViewById(R.id.band);
			TextView lastseen = (TextView) view
					.findViewById(R.id.lastseentime);

			ImageView signalImg = (ImageView) view
					.findViewById(R.id.signal_image);
			ImageView secureImg = (ImageView) view
					.findViewById(R.id.secure_image);

			view.setBackgroundColor(getResources()
					.getColor(
							position % 2 == 0 ? R.color.wifi_list_activity_row_a
									: R.color.wifi_list_activity_row_b));

			WiFiAP sr = tests.get(position);

			tvApSSID.setText(sr.getAPSSID4Display());
			tvMac.setText(sr.BSSID);
			tvSignal.setText(sr.signal + " dBm");
			tvChannel.setText("Channel: " + sr.channel);

			// Any band besides 2.4GHz and 5GHz gets the combined label.
			if (sr.band.equals(WiFi_Band.Frq_2_4GHz))
				tvBand.setText("2.4GHz");
			else if (sr.band.equals(WiFi_Band.Frq_5GHz))
				tvBand.setText("5GHz");
			else
				tvBand.setText("2.4/5GHz");

			// lastSeenTime is taken as milliseconds since the epoch by the Date constructor.
			lastseen.setText(Utility.FormatDateToString(new Date(sr.lastSeenTime)));

			String s = DisplayConversion.GetDisplaySecurityString(sr.security);
			tvSecurity.setText(s);
			secureImg.setBackgroundResource(s.contains("OPEN") ? R.drawable.unlock : R.drawable.locked);
			signalImg.setBackgroundResource(DisplayConversion.GetSignalImage(sr.signal));
			return view;
		}

		public void refresh(List<WiFiAP> aPList) {
			tests = aPList;
			notifyDataSetChanged();
		}
	}

	/**
	 * An empty string means no SSID filter. It is matched against getAPSSID4Display in result
	 * view.
	 */
	private String SSIDFilter = "";
	/**
	 * Zero means no channel filter. Together with BandFilter it selects one channel on one band.
	 */
	private int CHFilter = 0;
	private WiFi_Band BandFilter;
	/**
	 * Text label describing the active filter, sent to the host as "SetFilter"; null when no row
	 * filter is shown.
	 */
	public String filter = null;
	private String[] FullTitle = new String[] {  "Network", "Channel",
			"AP List" };
	private String[] ShortTitle = new String[] {  "Net", "CH", "AP" };
	private String[] Title;
	private NetworksListAdapter mListAdapterNetworks;
	private ChannelListAdapter mListAdapterChannels = null;
	private APListAdapter mListAdapterAPs = null;
	private ListView mListView;
	private TabHost tabHost;
	private View view;

	/**
	 * Lists filled from a saved result by loadDiscoveryTaskInfo and used while isViewingResult is
	 * true.
	 */
	List<WiFiSSID> sSIDListFromTask = new ArrayList<WiFiSSID>();
	List<WiFiChannel> channelListFromTask = new ArrayList<WiFiChannel>();
	List<WiFiAP> aPListFromTask = new ArrayList<WiFiAP>();

	/**
	 * Lists currently bound to the adapters, rebuilt in place by updateUI.
	 */
	List<WiFiSSID> sSIDList4TableView = new ArrayList<WiFiSSID>();
	List<WiFiChannel> channelList4TableView = new ArrayList<WiFiChannel>();
	List<WiFiAP> aPList4TableView = new ArrayList<WiFiAP>();
	
	/**
	 * Latest lists from the live data set, reassigned on every updateUI.
	 */
	List<WiFiSSID> sSIDListFromScan = new ArrayList<WiFiSSID>();
	List<WiFiChannel> channelListFromScan = new ArrayList<WiFiChannel>();
	List<WiFiAP> aPListFromScan = new ArrayList<WiFiAP>();

	private String searchText = null;
	private Boolean isViewingResult = false;
	private WiFiAP selectedAP = null;
	
	/**
	 * Indexed by tab: 0 networks, 1 channels, 2 APs.
	 */
	private SortBy[] sortBy = new SortBy[]{SortBy.SSID_UP, SortBy.CH_UP, SortBy.MAC_UP};
}
