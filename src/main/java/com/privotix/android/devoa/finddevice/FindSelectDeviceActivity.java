/*
 * Lists the Wi-Fi access points held in the shared data set, filters them by a search query, and
 * opens FindDeviceActivity for the access point the user taps. onResume calls update at once and
 * then starts a runnable on UITimerhandler that calls update and reposts itself, so the list is
 * re-read every two seconds while the screen is visible; onPause removes that runnable and
 * dismisses any progress dialog. update re-reads the list, applies searchText, hands the result to
 * the adapter, and shows a progress dialog while no access points exist at all. searchText
 * survives recreation through the saved instance state and is re-applied when the options menu is
 * built.
 */
package com.privotix.android.devoa.finddevice;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.util.DisplayConversion;
import com.privotix.android.devoa.util.Utility;
import com.privotix.android.devoa.util.WiFiUtility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FindSelectDeviceActivity extends MyBaseActivity {
	private ListView deviceList = null;
	private APListAdapter mListAdapterAPs = null;
	private ProgressDialog mProgreesDialog = null;
	private List<WiFiAP> allAPList = null;
	private String searchText = null;
	/**
	 * Delay, in milliseconds, before the refresh runnable reposts itself, so update runs about
	 * every 2000 ms while resumed.
	 */
	private final static int FINDER_UI_TIMER_MS = 2000; // Timer
	private DevoWiFiDataSet mDevoTaskWiFiEnv;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key "SearchKeyword" must match the one read in onRestoreInstanceState.
		outState.putString("SearchKeyword", searchText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A restored non-empty query is put back into the search view by onCreateOptionsMenu.
		searchText = savedInstanceState.getString("SearchKeyword", null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_select_device);
		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.test_finddevice);

		mDevoTaskWiFiEnv = DevoAndroidApplication.GetWifiObj();
		allAPList = mDevoTaskWiFiEnv.GetAllAPList();
		// The adapter keeps a reference to this list; update later swaps in a new list through
		// refresh.
		mListAdapterAPs = new APListAdapter(this, allAPList);
		deviceList = (ListView) findViewById(R.id.listView_finder_deviceList);
		deviceList.setAdapter(mListAdapterAPs);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// pos indexes the list the adapter is showing, which may be filtered, so findAP
				// reads from the adapter and not from allAPList.
				findAP(pos);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the refresh loop so update never runs while paused; onResume builds a new runnable
		// each time.
		UITimerhandler.removeCallbacks(UITimerrunnable);
		if (mProgreesDialog != null) {
			mProgreesDialog.dismiss();
			mProgreesDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView projectName = (TextView) findViewById(R.id.textView_projectName);
		projectName.setText(DevoAndroidApplication.GetProjectManager()
				.getOpenedProjectName());
		// update runs here and again as soon as the posted runnable first fires, then every
		// FINDER_UI_TIMER_MS.
		update();
		UITimerrunnable = new Runnable() {
			public void run() {
				update();
				UITimerhandler.postDelayed(this, FINDER_UI_TIMER_MS);
			}
		};
		UITimerhandler.post(UITimerrunnable);
		// HelpActivity reads this key and opens the Finder help page.
		DevoAndroidApplication.lastPage = "finder";
	}

	/**
	 * Shares the activity's lock with update, so the adapter's list can't be replaced partway
	 * through the lookup; a null item starts nothing.
	 */
	protected synchronized void findAP(int index) {
		WiFiAP ap = (WiFiAP) mListAdapterAPs.getItem(index);
		if (ap != null) {
			Intent intent = new Intent(this, FindDeviceActivity.class);
			intent.putExtra("TASK_FINDER_DEVICE_MAC", ap.BSSID);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.devo_action_bar, menu);
		MenuItem mi = menu.findItem(R.id.action_search);
		mi.setVisible(true);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		searchView.setQueryHint(getString(R.string.by_name_or_mac_address));
		// A restored non-empty query expands the search field and submits it again, which
		// re-applies the filter.
		if (searchText != null && !searchText.isEmpty()) {
			mi.expandActionView();
			searchView.setQuery(searchText, true);
		}

		mi.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				if (item.getItemId() == R.id.action_search) {
					// Collapsing the search clears the filter and refreshes only when a filter was
					// active.
					if (searchText != null && !searchText.isEmpty()) {
						searchText = null;
						update();
					}
				}
				return true;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Re-filters only when the submitted text differs from the current filter,
				// ignoring case; returning false leaves the default submit handling to the
				// SearchView.
				if (!searchText.equalsIgnoreCase(query)) {
					searchText = query;
					update();
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Filters on every keystroke, so the list follows the text as it is typed.
				searchText = newText;
				update();
				return false;
			}
		});
		return true;
	}

	/**
	 * UI Update
	 */
	public synchronized void update() {
		allAPList = mDevoTaskWiFiEnv.GetAllAPList();
		// A null searchText means no filter; otherwise access points are kept in list order when
		// WiFiAP.matchSearch accepts them.
		if (searchText != null) {
			List<WiFiAP> filteredWiFiAP = new ArrayList<WiFiAP>();
			for (WiFiAP ap : allAPList) {
				if (ap.matchSearch(searchText)) {
					filteredWiFiAP.add(ap);
				}
			}
			mListAdapterAPs.refresh(filteredWiFiAP);
		} else {
			mListAdapterAPs.refresh(allAPList);
		}

		// update progress dialog
		int count = allAPList.size();
		Log.d("Finder", "AP Count: " + String.valueOf(count));
		// count comes from the unfiltered list, so the dialog appears only when the scan has no
		// access points at all, not when a filter matches none.
		if (count == 0) {
			if (mProgreesDialog == null) {
				mProgreesDialog = new ProgressDialog(this);
				mProgreesDialog = ProgressDialog.show(this,
						getString(R.string.scanning_in_progress), "Loading...");
				// Tapping outside hides the dialog, but the field stays non-null, so later empty
				// refreshes show no new dialog until access points appear or the activity pauses.
				mProgreesDialog.setCanceledOnTouchOutside(true);
			}
		} else {
			if (mProgreesDialog != null) {
				mProgreesDialog.cancel();
				mProgreesDialog = null;
			}
		}
	}

	/**
	 * Created in a field initializer on the main thread, so the posted runnables run on the UI
	 * thread and may touch views.
	 */
	private final Handler UITimerhandler = new Handler();
	private Runnable UITimerrunnable;

	/**
	 * APList Adpater
	 */
	class APListAdapter extends BaseAdapter {
		/**
		 * Backs the ListView with whatever list refresh last passed in.
		 */
		private LayoutInflater inflater = null;
		private List<WiFiAP> tests;

		APListAdapter(Context context, List<WiFiAP> mScanResultList) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tests = mScanResultList;
		}

		public List<WiFiAP> GetAPList() {
			return tests;
		}

		public void refresh(List<WiFiAP> filteredWiFiAP) {
			// Keeps the reference as given, without copying it, then tells the ListView to redraw
			// its rows.
			tests = filteredWiFiAP;
			this.notifyDataSetChanged();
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
			// A recycled row is reused and only its contents are reset below.
			if (convertView == null) {
				view = inflater.inflate(R.layout.row_wifi_list, null);
			}
			TextView tvApSSID = (TextView) view
					.findViewById(R.id.apName_ssid);
			TextView tvMac = (TextView) view.findViewById(R.id.mac);
			TextView tvSignal = (TextView) view.findViewById(R.id.signal);
			TextView tvChannel = (TextView) view.findViewById(R.id.channel);
			TextView tvSecurity = (TextView) view.findViewById(R.id.security);
			TextView tvBand = (TextView) view.findViewById(R.id.band);
			TextView lastseen = (TextView) view.findViewById(R.id.lastseentime);

			ImageView signalImg = (ImageView) view.findViewById(R.id.signal_image);
			ImageView secureImg = (ImageView) view.findViewById(R.id.secure_image);

			// Rows alternate colours by position: 0, 2, 4… use row_a and 1, 3, 5… use row_b.
			view.setBackgroundColor(getResources().getColor(
					position % 2 == 0 ? R.color.finder_list_activity_row_a
							: R.color.finder_list_activity_row_b));
			WiFiAP sr = tests.get(position);
			tvApSSID.setText(sr.getAPSSID4Display());
			tvMac.setText(sr.BSSID);
			tvSignal.setText(sr.signal + " dBm");
			tvChannel.setText("Channel: " + sr.channel);
			// Any band other than 2.4 GHz is shown as 5GHz.
			if (sr.band.equals(WiFiUtility.WiFi_Band.Frq_2_4GHz)) {
				tvBand.setText("2.4GHz");
			} else {
				tvBand.setText("5GHz");
			}
			lastseen.setText(Utility.FormatDateToString(new Date(sr.lastSeenTime)));

			String s = DisplayConversion.GetDisplaySecurityString(sr.security);
			tvSecurity.setText(s);
			// The lock icon depends on the display text: a string containing "OPEN" gets the
			// unlocked image.
			secureImg.setBackgroundResource(
					s.contains("OPEN") ? R.drawable.unlock : R.drawable.locked);

			signalImg.setBackgroundResource(DisplayConversion.GetSignalImage(sr.signal));

			return view;
		}
	}

	public class APMACUpComparator implements Comparator<WiFiAP> {
		/**
		 * Orders access points by BSSID in ascending order, ignoring case.
		 */
		public int compare(WiFiAP left, WiFiAP right) {
			return left.BSSID.compareToIgnoreCase(right.BSSID);
		}
	}
}
