/*
 * Shows Wi-Fi discovery results in one shared table fragment, with an optional chart area beside
 * it: a pie chart for networks and two bar charts for the 2.4 GHz and 5 GHz channels. The fragment
 * reports back through a Handler whose messages carry the keys "SetFilter", "UpdateChart" and
 * "Tab". The activity answers those messages by showing the filter button, refreshing a chart, or
 * swapping chart fragments. A timer started in onResume redraws the table every two seconds unless
 * paused. Each tab's sort choice is an index into the parallel tables All_SB and AllAction. Saving
 * goes through project selection and TaskDetailActivity via startActivityForResult, and the
 * fragment then serializes the result.
 */
package com.privotix.android.devoa.discovery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.discovery.BarChartFragment.ChartType;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.engine.DevoWiFiDataSet.SortBy;
import com.privotix.android.devoa.project.ProjectListActivity;
import com.privotix.android.devoa.taskresult.TaskDetailActivity;
import com.privotix.android.devoa.util.OrientationHelper;
import com.privotix.android.devoa.util.Utility;
import com.privotix.android.devoa.util.WiFiUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiscoveryActivity extends MyBaseActivity {

	/**
	 * Tab indices match what discoveryFrag.GetCurrentTab returns and the row order of All_SB and
	 * AllAction; MAX_COUNT sizes mSortBy and the save/restore loops.
	 */
	public final static int DISCOVERY_TAB_NETWORKS = 0;
	public final static int DISCOVERY_TAB_CHANNELS = 1;
	public final static int DISCOVERY_TAB_APS = 2;
	public final static int DISCOVERY_TAB_MAX_COUNT = 3;

	/**
	 * Static, so every instance of this activity, including one recreated after rotation, reuses
	 * the same fragment with its filter, tab and loaded data; onCreate reads discoveryFrag.filter
	 * for that reason.
	 */
	private static DiscoveryFragment discoveryFrag = new DiscoveryFragment();

	/**
	 * Request codes let onActivityResult tell a returning TaskDetailActivity from a returning
	 * ProjectListActivity.
	 */
	private static int INTENT_REQUEST_SAVE_TASK = 1001;
	private static int INTENT_REQUEST_SELECT_PROJECT = 1002;

	/**
	 * Live data set from the application; sort() applies orderings to it only while not viewing a
	 * saved result.
	 */
	private DevoWiFiDataSet mDevoTaskWiFiEnv;

	private FrameLayout fragmentTable;
	private FrameLayout fragmentPie;
	private FrameLayout fragmentChart24;
	private FrameLayout fragmentChart5;
	private RelativeLayout layoutChart;
	private ImageButton mStopBtn;
	private Button mChannelChartBtn;
	private Button mSortBtn;
	private Button mFilterBtn;
	private ImageButton mTableBtn;
	private ImageButton mChartBtn;

	private String searchText;

	private PieChartFragment pieChartNetworks = new PieChartFragment();
	/**
	 * Both bar charts are fed the same channel list in updateChart; each one is built for its own
	 * band.
	 */
	private BarChartFragment barChartChannel24 = new BarChartFragment(
			WiFiUtility.WiFi_Band.Frq_2_4GHz);
	private BarChartFragment barChartChannel5 = new BarChartFragment(WiFiUtility.WiFi_Band.Frq_5GHz);

	private Boolean isLandscapeMode = false;
	/**
	 * Gates displayChart and updateChart, so chart updates sent while the table is showing are
	 * ignored.
	 */
	private Boolean isChartDisplaying = false;

	/**
	 * Stays -1 until the fragment's first "Tab" message; with -1, removeFragment and updateChart
	 * fall to their default cases and do nothing.
	 */
	private int tabIndex = -1;
	private boolean isPaused = false;

	/**
	 * Tracks the type both bar charts were last set to; the channel button shows the other type,
	 * the one a click would switch to.
	 */
	private ChartType mChartType = ChartType.NumofAP;

	/**
	 * Per tab, the row index last picked in the sort dialog; it starts at 0, the first ascending
	 * option.
	 */
	private int mSortBy[] = new int[DISCOVERY_TAB_MAX_COUNT];

	public Boolean isViewingResult = false;

	/**
	 * taskID -1 means the result is not yet a stored task, so saveDiscoveryResult creates a new
	 * one instead of editing.
	 */
	private String taskFilePath = null;
	private int taskID = -1;
	private boolean isResultSaved = false;

	public List<DevoWiFiDataSet.WiFiSSID> ssidList = new ArrayList<DevoWiFiDataSet.WiFiSSID>();
	public List<DevoWiFiDataSet.WiFiChannel> channelList = new ArrayList<DevoWiFiDataSet.WiFiChannel>();
	public List<WiFiAP> apList = new ArrayList<WiFiAP>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout must be set before the findViewById calls below can find anything.
		setContentView(R.layout.discovery_main);

		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.test_discovery);

		// get wifi object
		mDevoTaskWiFiEnv = DevoAndroidApplication.GetWifiObj();

		fragmentTable = (FrameLayout) findViewById(R.id.fragment_discovery_table);
		fragmentPie = (FrameLayout) findViewById(R.id.fragment_discovery_Pie);
		fragmentChart24 = (FrameLayout) findViewById(R.id.fragment_discovery_chart24);
		fragmentChart5 = (FrameLayout) findViewById(R.id.fragment_discovery_chart5);

		layoutChart = (RelativeLayout) findViewById(R.id.layout_discovery_chart);

		// Determine whether the screen is in landscape orientation
		Display display = getWindowManager().getDefaultDisplay();
		int orientation = OrientationHelper.getScreenOrientation(display);
		// In landscape, the chart area is shown next to the table from the start (see the branch
		// near the end of onCreate).
		isLandscapeMode = orientation == 0 || orientation == 8;

		// setup channel chart btn
		mChannelChartBtn = (Button) findViewById(R.id.Button_discovery_channelchart);
		// A missing button ends onCreate here, so the later listeners, the handler and the
		// fragment transaction are never set up.
		if (mChannelChartBtn == null)
			return;
		mChannelChartBtn.setText("dBm");
		mChannelChartBtn.setVisibility(View.INVISIBLE);
		mChannelChartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both charts get the opposite of the current mChartType before the field flips,
				// so charts and field stay in step: NumofAP sets the charts to MaxSignal, the
				// field to MaxSignal, and the label to "#AP".
				barChartChannel24
						.SetChartType(mChartType == ChartType.NumofAP ? ChartType.MaxSignal
								: ChartType.NumofAP);
				barChartChannel5
						.SetChartType(mChartType == ChartType.NumofAP ? ChartType.MaxSignal
								: ChartType.NumofAP);
				mChartType = mChartType == ChartType.NumofAP ? ChartType.MaxSignal
						: ChartType.NumofAP;
				if (mChartType == ChartType.NumofAP) {
					mChannelChartBtn.setText("dBm");
				} else {
					mChannelChartBtn.setText("#AP");
				}
				// Refreshes only the channel charts, and only if chart mode is on.
				updateChart(1);
			}
		});

		// setup sort
		mSortBtn = (Button) findViewById(R.id.Button_discovery_sort);
		if (mSortBtn == null)
			return;
		mSortBtn.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.arrow_down, 0, 0, 0);
		mSortBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Labels and SortBy values come from the same row, so the dialog's item id picks
				// the matching ordering; rows 0 and 1 hold 8 choices, row 2 holds 10.
				final String Action[] = AllAction[discoveryFrag
						.GetCurrentTab()];

				final SortBy SB[] = All_SB[discoveryFrag
						.GetCurrentTab()];

				AlertDialog.Builder builder = new AlertDialog.Builder(
						v.getContext());
				builder.setTitle("Sorting by");
				builder.setItems(Action,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								// Order matters: store the choice, relabel the button from it,
								// reorder the data, then redraw the table.
								mSortBy[discoveryFrag.GetCurrentTab()] = id;
								setBtnDisplay();
								sort(SB[id]);
								discoveryFrag.updateUI();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});

		// setup filter
		mFilterBtn = (Button) findViewById(R.id.Button_discovery_filter);
		if (mFilterBtn == null)
			return;
		mFilterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFilterBtn.setVisibility(View.INVISIBLE);
				discoveryFrag.ClearFilter();
			}
		});

		// Setup table mode button
		mTableBtn = (ImageButton) findViewById(R.id.Button_discovery_tableview);
		if (mTableBtn == null)
			return;
		mTableBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Table mode removes the current tab's chart fragments and clears
				// isChartDisplaying, so later "UpdateChart" messages become no-ops.
				mTableBtn.setVisibility(View.INVISIBLE);
				mChartBtn.setVisibility(View.VISIBLE);
				fragmentTable.setVisibility(View.VISIBLE);
				layoutChart.setVisibility(View.INVISIBLE);
				mSortBtn.setVisibility(View.VISIBLE);
				mChannelChartBtn.setVisibility(View.INVISIBLE);
				removeFragment(tabIndex);
				isChartDisplaying = false;
			}
		});

		// Setup chart mode button
		mChartBtn = (ImageButton) findViewById(R.id.Button_discovery_chartview);
		if (mChartBtn == null)
			return;
		mChartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// isChartDisplaying must be set before displayChart, which returns early
				// otherwise.
				mTableBtn.setVisibility(View.VISIBLE);
				mChartBtn.setVisibility(View.INVISIBLE);
				mSortBtn.setVisibility(View.INVISIBLE);
				layoutChart.setVisibility(View.VISIBLE);
				fragmentTable.setVisibility(View.INVISIBLE);
				isChartDisplaying = true;
				displayChart();
			}
		});

		mStopBtn = (ImageButton) findViewById(R.id.Button_discovery_stop);
		mStopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pausing only stops the timer's table redraws; the icon shows the action the next
				// tap performs.
				if (!isPaused) {
					// stop
					mStopBtn.setImageResource(R.drawable.ic_action_play);
					isPaused = true;
				} else {
					// continue to work
					mStopBtn.setImageResource(R.drawable.ic_action_pause);
					isPaused = false;
				}
			}
		});

		// Restores the filter label from the shared fragment, which keeps its filter across
		// activity instances.
		if (discoveryFrag.filter != null) {
			mFilterBtn.setVisibility(View.VISIBLE);
			mFilterBtn.setText(discoveryFrag.filter);
		}
		else
			mFilterBtn.setVisibility(View.INVISIBLE);

		// Built on the main thread, so handleMessage runs on the UI thread. A non-empty
		// "SetFilter" takes precedence; otherwise one message may both refresh a chart and switch
		// tabs.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String filter = msg.getData().getString("SetFilter");

				if (filter != null && filter.length() != 0) {
					mFilterBtn.setVisibility(View.VISIBLE);
					mFilterBtn.setText(filter);
				} else {
					int updateChartIndex = msg.getData().getInt("UpdateChart", -1);

					if (updateChartIndex != -1) {
						Log.v("Discovery Activity", "updating Chart");
						updateChart(updateChartIndex);
					}

					int tab = msg.getData().getInt("Tab", -1);

					// Acts only on a real tab change: drop the old tab's charts, show the new
					// tab's chart, and relabel the sort button. Moving to networks or channels
					// clears the filter, so a filter only survives on the APs tab.
					if (tab != -1 && tabIndex != tab) {
						removeFragment(tabIndex);
						tabIndex = tab;
						Log.v("Discovery Activity", "switching tab");
						displayChart();
						setBtnDisplay();

						if (tab != DISCOVERY_TAB_APS) {
							if (mFilterBtn != null)
								mFilterBtn.setVisibility(View.INVISIBLE);
							discoveryFrag.ClearFilter();
						}
					}
				}
			}
		};

		// Load task information if user selected viewing specific task
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			taskFilePath = extra.getString("TASK_ROOT_PATH", null);
			isViewingResult = extra.getBoolean("TASK_COMPLETED", false);
			taskID = extra.getInt("SELECTED_TASK_ID", -1);

			discoveryFrag.setIsViewingResult(isViewingResult);

			// A saved task is loaded only when an id is given and the task is marked completed.
			if (taskID != -1 && isViewingResult) {
				// Load task
				boolean loadSuccess = discoveryFrag
						.loadDiscoveryTaskInfo(taskFilePath);
				if (!loadSuccess) {
					// TODO change string def
					Toast.makeText(this,
							"Task Loading Fail During De-serialization",
							Toast.LENGTH_SHORT).show();
				}

			}
		}

		isResultSaved = false;
		// The fragment gets the handler before the transaction that attaches it is committed.
		discoveryFrag.setHandler(handler);

		// The same extras, possibly null, become the fragment's arguments.
		discoveryFrag.setArguments(extra);
		discoveryFrag.setIsViewingResult(isViewingResult);

		// No pause control when viewing a result, since the timer does not repeat in that mode.
		if (isViewingResult) {
			mStopBtn.setVisibility(View.INVISIBLE);
		}

		mTableBtn.setVisibility(View.INVISIBLE);
		// Portrait starts in table mode. Landscape turns chart mode on at once, though with
		// tabIndex still -1 no chart appears until the first "Tab" message.
		if (!isLandscapeMode) {
			layoutChart.setVisibility(View.INVISIBLE);
			mChartBtn.setVisibility(View.VISIBLE);

		} else {
			isChartDisplaying = true;
			mChartBtn.setVisibility(View.INVISIBLE);
			displayChart();
		}

		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_discovery_table, discoveryFrag).commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys are "SortIndex0" to "SortIndex2"; chart type and tabIndex are not saved.
		outState.putString("searchKeyword", searchText);
		for (int i = 0; i < DISCOVERY_TAB_MAX_COUNT; i++) {
			outState.putInt("SortIndex" + String.valueOf(i), mSortBy[i]);
		}
		outState.putBoolean("isPaused", isPaused);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so mStopBtn already exists and its icon can be set to match
		// the restored pause state.
		searchText = savedInstanceState.getString("searchKeyword", null);

		for (int i = 0; i < DISCOVERY_TAB_MAX_COUNT; i++) {
			mSortBy[i] = savedInstanceState.getInt("SortIndex" + String.valueOf(i), 0);
		}
		isPaused = savedInstanceState.getBoolean("isPaused", false);
		if (mStopBtn != null)
			mStopBtn.setImageResource(isPaused ? R.drawable.ic_action_play
					: R.drawable.ic_action_pause);

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		Boolean dataOption = true;
		// No prompt if the result was saved or is a stored one; "yes" starts the save flow without
		// leaving, "no" leaves.
		if ( isResultSaved || isViewingResult) {
			goBack();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.warning));
			builder.setMessage(R.string.do_you_want_to_save_result_);

			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							saveDiscoveryResult();
						}
					});
			builder.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							goBack();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void goBack() {
		// Calls the superclass directly to skip this class's save prompt.
		super.onBackPressed();
	}

	protected void removeFragment(int tabIndex) {

		// The APs tab has no chart fragments, so its case falls to default; each removal is its
		// own transaction.
		switch (tabIndex) {
		case DISCOVERY_TAB_NETWORKS:
			getFragmentManager().beginTransaction().remove(pieChartNetworks)
					.commit();
			break;
		case DISCOVERY_TAB_CHANNELS:
			getFragmentManager().beginTransaction().remove(barChartChannel24)
					.commit();
			getFragmentManager().beginTransaction().remove(barChartChannel5)
					.commit();
			break;
		default:
		}
	}

	/**
	 * Picks the layout for the current tab, then pushes the current data into it.
	 */
	protected void displayChart() {

		if (!isChartDisplaying)
			return;

		switch (tabIndex) {
		case DISCOVERY_TAB_NETWORKS:
			displayNetworksPieView();
			break;

		case DISCOVERY_TAB_CHANNELS:
			displayChannelChartView();
			break;

		case DISCOVERY_TAB_APS:
			displayAPChartView();
			break;

		default:
		}
		updateChart(tabIndex);
	}

	private void updateChart(int updateChartIndex) {
		if (!isChartDisplaying)
			return;

		// Only the networks and channels tabs have chart data to push; APs and -1 do nothing.
		switch (updateChartIndex) {
		case DISCOVERY_TAB_NETWORKS:

			pieChartNetworks.update(discoveryFrag.GetSSIDList());
			break;

		case DISCOVERY_TAB_CHANNELS:
			barChartChannel24.update(discoveryFrag.GetChannelList());
			barChartChannel5.update(discoveryFrag.GetChannelList());
			break;

		default:
			;
		}
	}

	private void displayNetworksPieView() {
		Log.v("Discovery Activity", "Creating Networks Chart");
		fragmentPie.setVisibility(View.VISIBLE);
		fragmentChart24.setVisibility(View.INVISIBLE);
		fragmentChart5.setVisibility(View.INVISIBLE);
		mChannelChartBtn.setVisibility(View.INVISIBLE);
		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_discovery_Pie, pieChartNetworks)
				.commit();

		// Runs the commit immediately, so the fragment is attached before displayChart's following
		// updateChart call reaches it.
		getFragmentManager().executePendingTransactions();
	}

	private void displayChannelChartView() {
		Log.v("Discovery Activity", "Creating Channel Chart");
		fragmentPie.setVisibility(View.INVISIBLE);
		fragmentChart24.setVisibility(View.VISIBLE);
		fragmentChart5.setVisibility(View.VISIBLE);
		mChannelChartBtn.setVisibility(View.VISIBLE);
		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_discovery_chart24, barChartChannel24)
				.commit();

		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_discovery_chart5, barChartChannel5)
				.commit();

		getFragmentManager().executePendingTransactions();
	}

	/**
	 * The APs tab has no chart: every chart container and the type button are hidden.
	 */
	private void displayAPChartView() {
		Log.v("Discovery Activity", "Creating AP Chart");
		fragmentPie.setVisibility(View.INVISIBLE);
		fragmentChart24.setVisibility(View.INVISIBLE);
		fragmentChart5.setVisibility(View.INVISIBLE);
		mChannelChartBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume posts a fresh runnable each time, so removing it here keeps only one timer
		// running.
		UITimerhandler.removeCallbacks(UITimerrunnable);
	}

	@Override
	protected void onDestroy() {
		// The shared fragment outlives this activity, so it must not keep this activity's handler.
		discoveryFrag.setHandler(null);
		super.onDestroy();
	}

	private final Handler UITimerhandler = new Handler();

	private Runnable UITimerrunnable;

	@Override
	protected void onResume() {
		super.onResume();
		TextView projectName = (TextView) findViewById(R.id.textView_projectName);
		projectName
				.setText(DevoAndroidApplication.GetProjectManager().getOpenedProjectName());

		// Reapplies the remembered ordering for the tab the fragment shows, e.g. after a restore
		// set mSortBy.
		SortBy[] SB = All_SB[discoveryFrag.GetCurrentTab()];
		sort(SB[mSortBy[discoveryFrag.GetCurrentTab()]]);

		// Redraws every 2000 ms unless paused; when viewing a result it runs once and is not
		// rescheduled.
		UITimerrunnable = new Runnable() {
			@Override
			public void run() {
				if (!isPaused)
					discoveryFrag.updateUI();
				if (!isViewingResult)
					UITimerhandler.postDelayed(this, 2000);
			}
		};
		UITimerhandler.post(UITimerrunnable);
		
		DevoAndroidApplication.lastPage = "discovery";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu items for use in action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.devo_action_bar, menu);

		// Disable save btn if user is viewing task
		MenuItem mi = menu.findItem(R.id.menu_saveTask);
		// Saving is offered only for a live scan.
		mi.setVisible(true);
		mi.setEnabled(!isViewingResult);
		
		// Setup search action
		mi = menu.findItem(R.id.action_search);
		mi.setVisible(true);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		searchView.setQueryHint(getString(R.string.by_name_or_mac_address));
		// After recreation, a restored search is shown again by expanding the item and
		// resubmitting the text.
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
				// Collapsing clears the search only if one is active, avoiding a needless fragment
				// search.
				if (item.getItemId() == R.id.action_search
						&& searchText != null && !searchText.isEmpty()) {
					searchText = null;
					discoveryFrag.search(searchText);
				}
				return true;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Skips the search if the text matches the current one ignoring case; returning
				// false leaves SearchView's default handling in place.
				if (searchText == null || !searchText.equalsIgnoreCase(query)) {
					searchText = query;
					discoveryFrag.search(searchText);
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the field resets the search at once; non-empty edits wait for submit.
				if (newText == null || newText.isEmpty()) {
					searchText = null;
					discoveryFrag.search(searchText);
				}
				return false;
			}
		});

		return true;
	}

	/*
	 * Define sorting criteria for each different tab
	 */
	private void sort(SortBy id) {
		// A saved result is reordered inside the fragment; a live scan is reordered in the shared
		// data set the fragment reads from.
		switch (discoveryFrag.GetCurrentTab()) {
		case DISCOVERY_TAB_NETWORKS: {
			if (isViewingResult)
				discoveryFrag.SetSSIDSorting(id);
			else
				mDevoTaskWiFiEnv.SetSSIDSorting(id);
		}
			break;

		case DISCOVERY_TAB_CHANNELS:
			if (isViewingResult)
				discoveryFrag.SetCHSorting(id);
			else
				mDevoTaskWiFiEnv.SetCHSorting(id);
			break;

		case DISCOVERY_TAB_APS:
			if (isViewingResult)// user is viewing saved results
				discoveryFrag.SetAPSorting(id);
			else
				// user is viewing finished task or current updating task
				mDevoTaskWiFiEnv.SetAPSorting(id);
			break;
		}
	}

	// Sorting Resource Start
	private final SortBy All_SB[][] = {
			{ SortBy.SSID_UP, SortBy.SSID_DOWN, SortBy.SIGNAL_UP,
					SortBy.SIGNAL_DOWN, SortBy.NUM_AP_UP, SortBy.NUM_AP_DOWN,
					SortBy.MEDIA_UP, SortBy.MEDIA_DOWN },
			{ SortBy.CH_UP, SortBy.CH_DOWN, SortBy.SIGNAL_UP,
					SortBy.SIGNAL_DOWN, SortBy.NUM_AP_UP, SortBy.NUM_AP_DOWN,
					SortBy.MEDIA_UP, SortBy.MEDIA_DOWN },
			{ SortBy.MAC_UP, SortBy.MAC_DOWN, SortBy.SSID_UP, SortBy.SSID_DOWN,
					SortBy.CH_UP, SortBy.CH_DOWN, SortBy.SIGNAL_UP,
					SortBy.SIGNAL_DOWN, SortBy.MEDIA_UP, SortBy.MEDIA_DOWN }, };

	/**
	 * Same shape as All_SB, with each label naming the SortBy at the same position; even indices
	 * are ascending and odd descending, which setBtnDisplay relies on for the arrow.
	 */
	private final String AllAction[][] = {
			{ "SSID (Ascending)", "SSID (Descending)", "Max. Signal (Ascending)",
					"Max. Signal (Descending)", "# of AP (Ascending)",
					"# of AP (Descending)", "Wi-Fi Band (Ascending)",
					"Wi-Fi Band (Descending)" },
			{ "Channel (Ascending)", "Channel (Descending)",
					"Max. Signal (Ascending)", "Max. Signal (Descending)",
					"# of AP (Ascending)", "# of AP (Descending)",
					"Wi-Fi Band (Ascending)", "Wi-Fi Band (Descending)" },
			{ "MAC (Ascending)", "MAC (Descending)", "SSID (Ascending)",
					"SSID (Descending)", "Channel (Ascending)",
					"Channel (Descending)", "Max. Signal (Ascending)",
					"Max. Signal (Descending)", "Wi-Fi Band (Ascending)",
					"Wi-Fi Band (Descending)" }, };

	// Sorting Resource End

	private void setBtnDisplay() {
		// Every label contains " (", so the cut below always finds it.
		int tab = discoveryFrag.GetCurrentTab();
		int index = mSortBy[tab];

		String s = AllAction[tab][index];
		// Keeps the text before " (", e.g. "Max. Signal (Descending)" becomes "Max. Signal"; that
		// is index 3, which is odd, so arrow_down is chosen.
		s = s.substring(0, s.indexOf("(") - 1);
		mSortBtn.setCompoundDrawablesWithIntrinsicBounds(
				index % 2 == 1 ? R.drawable.arrow_down : R.drawable.arrow_up,
				0, 0, 0);
		mSortBtn.setText(s);
		// Resets the mode buttons for the tab; the case numbers match the tab constants, and the
		// APs tab has no chart, so its chart button is hidden.
		mTableBtn.setVisibility(View.INVISIBLE);
		if (isLandscapeMode) {
			mChartBtn.setVisibility(View.INVISIBLE);
		} else {
			switch (tab) {
			case 0:
				mChartBtn.setVisibility(View.VISIBLE);
				mChartBtn.setImageResource(R.drawable.pie_chart);
				break;
			case 1:
				mChartBtn.setVisibility(View.VISIBLE);
				mChartBtn.setImageResource(R.drawable.bar_chart);
				break;
			case 2:
				mChartBtn.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Save WLAN Discovery results
		case R.id.menu_saveTask: {
			// The save item starts the save flow, and the call still falls through to the
			// superclass.
			saveDiscoveryResult();
		}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected synchronized void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// The returned URI's path becomes the file the fragment serializes to; success marks the
		// result saved so back no longer prompts.
		if (requestCode == INTENT_REQUEST_SAVE_TASK) {
			if (resultCode == Activity.RESULT_OK) {
				taskFilePath = data.getData().getPath();
				boolean success = discoveryFrag.saveDiscoveryTaskInfo(taskFilePath);
				if (!success) {
					Toast.makeText(this, "Task Save Serilization Failed",
							Toast.LENGTH_SHORT).show();
				} else {
					isResultSaved = true;
					Toast.makeText(this, "Task Save Succeed",
							Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(this, "Task Save Canceled", Toast.LENGTH_SHORT)
						.show();
		} else if (requestCode == INTENT_REQUEST_SELECT_PROJECT) {
			// Once a project has been chosen, the save is retried; it now reaches
			// TaskDetailActivity if a project is open.
			if (resultCode == Activity.RESULT_OK) {
				saveDiscoveryResult();
			}
		}
	}

	private synchronized void saveDiscoveryResult() {
		// get opened project
		if (DevoAndroidApplication.GetProjectManager().getOpenedProject() == null) {
			Intent intent = new Intent(this, ProjectListActivity.class);
			intent.putExtra("SELECT_PROJECT_TO_SAVE_RESULT", true);
			startActivityForResult(intent, INTENT_REQUEST_SELECT_PROJECT);

		} else {
			Intent intent = new Intent(this, TaskDetailActivity.class);
			// Edit the existing task, or create a new one
			if (taskID != -1) {
				intent.putExtra("TASK_STATE", 3);
				intent.putExtra("SELECTED_TASK_ID", taskID);
			} else {
				intent.putExtra("TASK_STATE", 2);
				intent.putExtra("SELECTED_TASK_ID", -1);
				String taskName = "Discovery "
						+ Utility.FormatDateToString(new Date());

				intent.putExtra("TASK_RESULT_NAME", taskName);
			}
			intent.putExtra("CREATE_TASK_TYPE", 3);
			startActivityForResult(intent, INTENT_REQUEST_SAVE_TASK);
		}
	}
}
