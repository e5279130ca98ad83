/*
 * Android screen that shows a row of tappable tiles, one per test configured in a shared test
 * profile, and a two-column table with the result of one chosen test. Callers must set the static
 * testProfile and uxTestConfig through SetTestProfile and SetUxTestConfig before the activity
 * starts, because onCreate dereferences both. onCreate builds the tiles with BuildTestBlocks,
 * colours them with HighlightTestblock, locates the result table, and then renders
 * uxTestConfig.testResult. Tapping a tile goes through onClick to BuildResult, which wipes the
 * table with ClearAllRows and refills it row by row through AddRow. The restart button checks the
 * profile's connection settings and then hands the same profile to RunUxTestActivity.
 */
package com.privotix.android.devoa.userexperience;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the click listener for every tile created in BuildTestBlocks, so one
 * onClick handles all of them, while the restart button keeps its own anonymous listener.
 */
public class ViewUxTestActivity extends MyBaseActivity implements View.OnClickListener{

	/**
	 * Assigned in onCreate only after the tiles are built, and used by ClearAllRows and AddRow, so
	 * BuildResult must not run before that assignment.
	 */
	public static TableLayout resultTable;
	public static ScrollView resultScrollView;
	public ImageButton btn_ux_restart_test;
	public TextView tvRestart;

	/**
	 * Holds the tiles in the order BuildTestBlocks creates them: the connection tile first, then
	 * each DNS, ping, trace, HTTP, FTP, video, audio, browse and YouTube tile. HighlightTestblock
	 * walks this list, so it has to be filled before that method is called.
	 */
	public static List<UxTestBlock> uiTestBlocks;
	/**
	 * Resolved from resources in onCreate and read by the static HighlightTestblock, which has no
	 * Context of its own; they stay 0 until onCreate has run.
	 */
	public static int redBlockColor,greenBlockColor,blueBlockColor,greyBlockColor;

	/**
	 * Supplies the per-kind config lists that BuildTestBlocks turns into tiles and the connection
	 * settings the restart button checks; the same object is passed on to RunUxTestActivity.
	 */
	public static UserExperienceEngine.TestProfile testProfile;

	/**
	 * Names the test whose result fills the table when the screen first opens; onCreate reads its
	 * testResult without a null check.
	 */
	public static UxTestConfig uxTestConfig;

	/**
	 * Has to be called before this activity is launched, since onCreate and BuildTestBlocks read
	 * testProfile straight away.
	 */
	public static void SetTestProfile(UserExperienceEngine.TestProfile testProf){
		ViewUxTestActivity.testProfile = testProf;
	}
	/**
	 * Sets the test shown first; like SetTestProfile, it has to be called before the activity
	 * starts.
	 */
	public static void SetUxTestConfig(UxTestConfig uxTestConfigIn){
		ViewUxTestActivity.uxTestConfig = uxTestConfigIn;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById below, otherwise those lookups find
		// nothing.
		setContentView(R.layout.view_ux_test_layout);

		TextView textViewPrj = (TextView)findViewById(R.id.textViewProjectName);
		// Shows the opened project's name in the top bar, or a placeholder when no project is
		// open; onResume repeats the same lookup.
		ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject();
		if (prj != null){
			textViewPrj.setText(prj.getProjectName());
		} else{
			textViewPrj.setText("(No project open)");
		}

		// These four colours map result states to tile backgrounds in HighlightTestblock: red for
		// fail and error, green for pass, blue for running, grey for pending.
		redBlockColor = (int) getResources().getColor(R.color.home_activity_color_bottom_bar_red);
		greenBlockColor = (int) getResources().getColor(R.color.profile_green);
		blueBlockColor = (int) getResources().getColor(R.color.dark_blue);
		greyBlockColor = (int) getResources().getColor(R.color.medium_grey);


		// A new list on each creation, so tiles from an earlier instance of the activity are not
		// kept; BuildTestBlocks clears it again before filling it.
		uiTestBlocks = new ArrayList<UxTestBlock>();

		//==================================================================================
		// Connect to elements from layout here
		//==================================================================================

		btn_ux_restart_test		=(ImageButton)	findViewById(R.id.btn_ux_restart_test);
		tvRestart				=(TextView) 	findViewById(R.id.tvRestart);
		
		//=================================================================================
		// Button Listeners
		//=================================================================================
		
		btn_ux_restart_test.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Checks values entered
				// If they are incorrect we don't start the test and instead popup a warning as to what is incorrect
				if (testProfile.mConnectionConfig.mSSID == null || 
						testProfile.mConnectionConfig.mSSID.isEmpty()){
					// An SSID that is null or empty fails the first check, whatever the security
					// type.
					Toast.makeText(ViewUxTestActivity.this, "Blank SSID error. " +
							"Please configure the Connection Test before running test", Toast.LENGTH_LONG).show();
				}
				else if(!testProfile.mConnectionConfig.mSecurityType.equalsIgnoreCase("None (Open)") && 
						(testProfile.mConnectionConfig.key == null || 
						testProfile.mConnectionConfig.key.isEmpty())){
					Toast.makeText(ViewUxTestActivity.this, "Blank security key error. " +
							"Please configure the Connection Test before running test", Toast.LENGTH_LONG).show();
				}
				else{
					Intent myIntent = new Intent(ViewUxTestActivity.this, RunUxTestActivity.class);
					// The profile is handed over through RunUxTestActivity's static setter before
					// startActivity, so it is already in place when that activity is created.
					RunUxTestActivity.SetTestProfile(testProfile);
					ViewUxTestActivity.this.startActivity(myIntent);
				}
			}
		});

		//=================================================================================
		// Setup activity title
		//=================================================================================
		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.ico_video_80);
		// Keeps the soft keyboard hidden while this screen is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setTitle("View Test");

		// Tiles are built before they are coloured; HighlightTestblock iterates uiTestBlocks,
		// which BuildTestBlocks fills. The argument passed to it is not read.
		BuildTestBlocks();
		HighlightTestblock(null);

		// The table views are looked up here, after the tiles and before BuildResult, because
		// AddRow and ClearAllRows need resultTable to be set.
		resultTable		= (TableLayout) findViewById(R.id.ResultTable);
		resultScrollView= (ScrollView) findViewById(R.id.scrollViewTestResult);

		BuildResult(uxTestConfig.testResult);

	}

	/**
	 * Picks the layout from the runtime class of the result. Each matched branch first clears the
	 * table and then adds rows, starting with a bold header of test name and state. A result of an
	 * unmatched class, including null, leaves the table as it was. Any exception while filling a
	 * branch is logged and ends that branch, so the table keeps whatever rows were added before
	 * the failure.
	 */
	public void BuildResult(UxTestResult resultParent){
		// The result view is structured as 2 columns; the left being the data point and the right being the value of the
		// measurement (or other string of data associated w/ the data point)
		// The test name and pass/fail rows are shown in bold

		if (resultParent instanceof ConnectionTest.ConnectionTestResult){
			try{
				ConnectionTest.ConnectionTestResult	result = (ConnectionTest.ConnectionTestResult) resultParent;

				ClearAllRows();

				AddRow(result.testName, result.GetStateString(), true, true);
				AddRow("SSID/AP", result.ssidAp, false, false);
				AddRow("Hotspot Auth Req'd", (result.hotspot ? "Yes" : "No"), false, false);
				AddRow("Pass/Fail", result.GetStateString(), true, true);
				AddRow("Failure Reason", result.failReason, false, false);
				// Connection time is shown in milliseconds while its threshold is shown in
				// seconds; the two numbers use different units.
				AddRow("Connection Time",Long.toString(result.totalConnectionTimeMs) + " ms",false,false);
				AddRow("Connection Time Threshold", Integer.toString(result.connectionTimeThreshold)+" seconds",false, false);
				AddRow("AP Signal Strength", Integer.toString(result.apSignalStrength) + " dBm", false, false);
				AddRow("DHCP Address", result.dhcpAddress,false,false);
				AddRow("Gateway IP Address",result.gatewayAddress,false,false);

			}catch(Exception e){
				Log.d("View Result", e.toString());
			}
		} else if (resultParent instanceof DnsTest.DnsResult){

			DnsTest.DnsResult result = (DnsTest.DnsResult) resultParent;

			try{
				ClearAllRows();  

				AddRow(result.testName, result.GetStateString(), true, true);
				AddRow("Host To Resolve", result.hostToResolve, false, false);
				AddRow("Auto/Manual DNS",(result.autoDns ? "Auto" : "Manual"),false, false);
				// Both DNS servers share one cell, one per line.
				AddRow("DNS Servers", result.primaryDnsIp + "\n" + result.secondaryDnsIp, false, false);
				AddRow("Pass/Fail", result.GetStateString(), true, true);
				// The success rate is scaled from a fraction to a percentage, e.g. 0.75 becomes
				// "75.0%". The threshold on the next row is printed as stored, followed by a
				// percent sign.
				AddRow("Success Rate", Float.toString(result.GetSuccessRate() * 100) + "%",false, false);
				AddRow("Success Rate Threshold", Float.toString(result.successRateThreshold) + "%", false, false);
				AddRow("Test Result", Integer.toString(result.nPassedIterations) + "/" + Integer.toString(result.GetNumIterations()) + " passed",
						false, false);
				// String.format uses the default locale, so the decimal separator follows the
				// device settings.
				AddRow("Average DNS Response Time", String.format("%.2f ms",result.averageDnsResponseTime),false, false);
				AddRow("Timeout Threshold",Float.toString(result.mTimeoutMs) + " ms",false,false);
				String iterationResult = "";
				// Builds one multi-line cell: each iteration gives "Pass: 12.34 ms" or "Fail:
				// ...", then its failure reason on a new line when there is one, with a blank line
				// between iterations.
				for( int i = 0; i < result.results.size(); i++){
					iterationResult += String.format("%s: %.2f ms",
							(result.results.get(i).pass ? "Pass" : "Fail"),result.results.get(i).resolveTimeMs);

					if (result.results.get(i).failureReason!=null){
						iterationResult += "\n" + result.results.get(i).failureReason;
					}
					iterationResult += "\n\n";
				}

				AddRow("Iterations", iterationResult , false, false);
			}catch(Exception e){
				Log.d("View Result", e.toString());
			}
		} else if (resultParent instanceof PingTest.PingTestResult){
			PingTest.PingTestResult result = (PingTest.PingTestResult) resultParent;

			try{
				ClearAllRows();  

				AddRow(result.testName, result.GetStateString(), true, true);
				AddRow("Hostname", result.hostToPing, false, false);
				AddRow("Pass/Fail", result.GetStateString(), true, true);
				// "%%" prints a literal percent sign, and one decimal is kept: 0.8 becomes
				// "80.0%".
				AddRow("Success Rate", String.format("%.1f%%",result.GetSuccessRate() * 100), false, false);
				AddRow("Success Rate Threshold", Float.toString(result.successRateThreshold) + "%", false, false);
				AddRow("Test Result", Integer.toString(result.nPassedIterations) + "/" + Integer.toString(result.GetNumIterations()) + " passed",
						false, false);
				AddRow("Average RTT", String.format("%.2f ms",result.avgRtt),false, false);
				AddRow("Max RTT", Float.toString(result.maxRtt) + " ms",false, false);
				String iterationResult = "";
				for( int i = 0; i < result.pingSummaries.size(); i++){
					// An average round-trip time of exactly 0.0 is shown as "Timeout". Otherwise
					// the iteration counts as Pass only when its average is strictly below
					// timeOut, e.g. 35.2 with timeOut 1000 gives "Pass: 35.20 ms (avg)".
					if (result.pingSummaries.get(i).rttAvg!=0.0){
						iterationResult += String.format("%s: %.2f ms (avg)",(result.pingSummaries.get(i).rttAvg<result.timeOut ? "Pass" : "Fail"),result.pingSummaries.get(i).rttAvg);
					} else {
						iterationResult += "Timeout";
					}
					iterationResult += "\n\n";
				}

				AddRow("Iterations", iterationResult , false, false);
			}catch(Exception e){
				Log.d("View Result", e.toString());
			}
		} else if (resultParent instanceof TraceTest.TraceTestResult){
			TraceTest.TraceTestResult result = (TraceTest.TraceTestResult) resultParent;

			try{
				ClearAllRows();

				AddRow(result.testName, result.GetStateString(),true,true);
				AddRow("Hostname", result.hostName, false,false);
				AddRow("Pass/Fail", result.GetStateString(),true,true);
				// Destination RTT is printed as a raw float with no unit appended.
				AddRow("Destination RTT", Float.toString(result.destinationRtt),false,false);
				String iterationResult = "";
				// The Hops row is added only when pingSummaries is not null; otherwise the table
				// stops after Destination RTT.
				if (result.pingSummaries!=null){
					for (int i =0; i<result.pingSummaries.size();i++){
						// Each hop shows only its first ping result as "rtt ms: host (ip)"; an rtt
						// of 0 adds " - Timeout", and a hop with no results shows "Invalid trace
						// result".
						if (result.pingSummaries.get(i).mPingResults.size()>0){
							iterationResult += String.format("%.2f ms: %s (%s)",result.pingSummaries.get(i).mPingResults.get(0).rtt,
									result.pingSummaries.get(i).mPingResults.get(0).host,result.pingSummaries.get(i).mPingResults.get(0).ipAddress);
							if (result.pingSummaries.get(i).mPingResults.get(0).rtt == 0){
								iterationResult += " - Timeout";
							}
						} else {
							iterationResult += "Invalid trace result";
						}
						iterationResult += "\n";
						iterationResult += "\n";
					}
					AddRow("Hops", iterationResult, false,false);
				}
			}catch(Exception e){
				Log.d("View Result", e.toString());
			}

		}else if (resultParent instanceof HttpTest.HttpTestResult){
			HttpTest.HttpTestResult result = (HttpTest.HttpTestResult) resultParent;
			try{
				ClearAllRows();
				AddRow(result.testName, result.GetStateString(), true, true);
				AddRow("URL", result.url, false, false);
				AddRow("Pass/Fail", result.GetStateString(), true, true);
				// Unlike the DNS and ping layouts, HTTP results also show a failure reason row.
				AddRow("Failure Reason", result.failReason, false, false);
				AddRow("Success Rate",Float.toString(result.GetSuccessRate() * 100) + "%",false, false);
				AddRow("Success Rate Threshold", Float.toString(result.successRateThreshold) + "%", false, false);
				AddRow("Test Result", Integer.toString(result.nPassedIterations) + "/" + Integer.toString(result.GetNumIterations()) + " passed",
						false, false);
				AddRow("Avg Download Speed", String.format("%.2f Mbps", result.avgDownloadSpeedMbps),false, false);
				AddRow("Download Avg Speed Threshold", String.format("%.2f Mbps",result.avgDownloadSpeedThresholdMbps),false, false);
				String iterationResult = "";
				for( int i = 0; i < result.throughputs.size(); i++){
					// Each throughput is divided by 1048576 (2^20) and the quotient is labelled
					// Mbps. An iteration passes when that quotient is at least the average-speed
					// threshold: 5242880 gives 5.00, which passes against a threshold of 4.0.
					iterationResult += String.format("%s: %.2f Mbps",( result.throughputs.get(i).floatValue() / 1048576.0F >= result.avgDownloadSpeedThresholdMbps ? "Pass" : "Fail"),result.throughputs.get(i).floatValue() / 1048576.0F);
					iterationResult += "\n\n";
				}

				AddRow("Iterations", iterationResult , false, false);
			}catch(Exception e){
				Log.d("View Result", e.toString());
			}
		}else if (resultParent instanceof FtpTest.FtpTestResult){
			FtpTest.FtpTestResult result = (FtpTest.FtpTestResult) resultParent;
			try{
				ClearAllRows();
				AddRow(result.testName, result.GetStateString(), true, true);
				AddRow("URL", result.url, false, false);
				AddRow("Pass/Fail", result.GetStateString(), true, true);
				AddRow("Success Rate",Float.toString(result.GetSuccessRate() * 100) + "%",false, false);
				AddRow("Success Rate Threshold", Float.toString(result.successRateThreshold) + "%", false, false);
				AddRow("Test Result", Integer.toString(result.nPassedIterations) + "/" + Integer.toString(result.GetNumIterations()) + " passed",
						false, false);
				AddRow("Avg Download Speed", String.format("%.2f Mbps", result.avgDownloadSpeedMbps),false, false);
				AddRow("Download Avg Speed Threshold", String.format("%.2f Mbps",result.avgDownloadSpeedThresholdMbps),false, false);
				String iterationResult = "";
				for( int i = 0; i < result.throughputs.size(); i++){
					// Uses the same per-iteration conversion and at-least-threshold rule as the
					// HTTP branch.
					iterationResult += String.format("%s: %.2f Mbps",( result.throughputs.get(i).floatValue() / 1048576.0F >= result.avgDownloadSpeedThresholdMbps ? "Pass" : "Fail"),result.throughputs.get(i).floatValue() / 1048576.0F);
					iterationResult += "\n\n";
				}

				AddRow("Iterations", iterationResult , false, false);
			}catch(Exception e){
				Log.d("View Result", e.toString());
			}
		} else if (resultParent instanceof VideoTest.VideoTestResult){
			VideoTest.VideoTestResult result = (VideoTest.VideoTestResult) resultParent;
			try{
				ClearAllRows(); 
				AddRow(result.testName, result.GetStateString(), true, true);
				AddRow("URL", result.url, false, false);
				AddRow("Pass/Fail", result.GetStateString(), true, true);
				AddRow("Failure Reason", result.failReason, false, false);
				// Video, audio and YouTube results share this seven-row layout, with no
				// per-iteration list.
				AddRow("Start-up Time", String.format("%.2f seconds",result.startupTimeSecs),false, false);
				AddRow("Freeze Rate", String.format("%.2f",result.freezeRate),false, false);
				AddRow("Interruptions", Integer.toString(result.nInterruptions),false, false);
			}catch(Exception e){
				Log.d("View Result", e.toString());
			}
		} else if (resultParent instanceof AudioTest.AudioTestResult){
			AudioTest.AudioTestResult result = (AudioTest.AudioTestResult) resultParent;
			try{
				ClearAllRows(); 
				AddRow(result.testName, result.GetStateString(), true, true);
				AddRow("URL", result.url, false, false);
				AddRow("Pass/Fail", result.GetStateString(), true, true);
				AddRow("Failure Reason", result.failReason, false, false);
				AddRow("Start-up Time", String.format("%.2f seconds",result.startupTimeSecs),false, false);
				AddRow("Freeze Rate", String.format("%.2f",result.freezeRate),false, false);
				AddRow("Interruptions", Integer.toString(result.nInterruptions),false, false);
			}catch(Exception e){
				Log.d("View Result", e.toString());
			}
		} else if (resultParent instanceof BrowseTest.BrowseTestResult){
			BrowseTest.BrowseTestResult result = (BrowseTest.BrowseTestResult) resultParent;
			try{
				ClearAllRows();

				AddRow(result.testName, result.GetStateString(), true, true);
				AddRow("URL", result.url, false, false);
				AddRow("Pass/Fail", result.GetStateString(), true, true);
				// In the browse layout the failure reason row is bold on both sides, unlike the
				// other layouts.
				AddRow("Failure Reason", result.failReason, true, true);

				AddRow("Success Rate",Float.toString(result.GetSuccessRate() * 100) + "%",false, false);
				AddRow("Success Rate Threshold", Float.toString(result.successRateThreshold) + "%", false, false);
				AddRow("Test Result", Integer.toString(result.nPassedIterations) + "/" + Integer.toString(result.GetNumIterations()) + " passed",
						false, false);
				AddRow("Avg Download Time", String.format("%.2f secs", result.avgDownloadTime),false, false);
				AddRow("Max Time Threshold", Float.toString(result.maxTimeThreshold) + " secs",false, false);
				String iterationResult = "";
				for( int i = 0; i < result.loadTimesSeconds.size(); i++){
					// A page load passes only when it is strictly below maxTimeThreshold: 2.5
					// against 3.0 gives "Pass: 2.50 secs", and exactly 3.0 gives Fail.
					iterationResult += String.format("%s: %.2f secs",(result.loadTimesSeconds.get(i).floatValue() < result.maxTimeThreshold ? "Pass" : "Fail"),result.loadTimesSeconds.get(i));
					iterationResult += "\n\n";
				}

				AddRow("Iterations", iterationResult , false, false);
			}catch(Exception e){
				Log.d("View Result", e.toString());
			}
		} else if (resultParent instanceof YoutubeTest.YoutubeTestResult){
			YoutubeTest.YoutubeTestResult result = (YoutubeTest.YoutubeTestResult) resultParent;
			try{
				ClearAllRows(); 
				AddRow(result.testName, result.GetStateString(), true, true);
				AddRow("URL", result.url, false, false);
				AddRow("Pass/Fail", result.GetStateString(), true, true);
				AddRow("Failure Reason", result.failReason, false, false);
				AddRow("Start-up Time", String.format("%.2f seconds",result.startupTimeSecs),false, false);
				AddRow("Freeze Rate", String.format("%.2f",result.freezeRate),false, false);
				AddRow("Interruptions", Integer.toString(result.nInterruptions),false, false);
			}catch(Exception e){
				Log.d("View Result", e.toString());
			}
		}
	}

	public void ClearAllRows(){
		// Removes every row, including the header, so each BuildResult branch starts from an empty
		// table.
		resultTable.removeAllViews();
	}

	/**
	 * Builds one table row of two TextViews, each with weight 1 so they split the row width
	 * equally, white text on the green background, and 1-pixel margins that leave thin gaps
	 * between cells. Either side can be made bold on its own. If something throws, it is logged
	 * and the row is skipped, so later rows still get added.
	 */
	public void AddRow(String left, String right, boolean leftBold, boolean rightBold){
		try{
			TableRow tr = new TableRow(this);
			TableRow.LayoutParams tlp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			tr.setLayoutParams(tlp);

			// Make left text view
			TextView tv = new TextView(this);
			tv.setText(left);
			tlp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			tlp.setMargins(1, 1, 1, 1);
			tlp.weight = 1;
			// The left cell fills the row's height, so a short label stays as tall as a right cell
			// that wraps across many lines, such as an iteration list.
			tlp.height = TableRow.LayoutParams.MATCH_PARENT;
			tv.setLayoutParams(tlp);
			tv.setBackgroundColor(getResources().getColor(R.color.profile_green));
			tv.setTextColor(Color.WHITE);
			if (leftBold){
				tv.setTypeface(null,Typeface.BOLD);
			}
			tr.addView(tv);

			// Make right text view
			tlp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			tlp.setMargins(1, 1, 1, 1);
			tlp.weight = 1;
			tlp.height = TableRow.LayoutParams.WRAP_CONTENT;
			tv = new TextView(this);
			tv.setText(right);
			tv.setLayoutParams(tlp);
			tv.setBackgroundColor(getResources().getColor(R.color.profile_green));
			tv.setTextColor(Color.WHITE);
			if (rightBold){
				tv.setTypeface(null,Typeface.BOLD);
			}
			tr.addView(tv);

			// Make table layout parameters
			TableLayout.LayoutParams tableLp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
			// The row is appended at the bottom, so rows appear in the order BuildResult adds
			// them.
			resultTable.addView(tr, tableLp);
		} catch(Exception e){
			Log.d("View Result",e.toString());
		}
	}

	public void ClearResultsWindow(){
	}

	public static void AddToResultWindow(String resultToAdd){
	}

	@Override
	protected void onResume() {
		// Repeats onCreate's project-name lookup each time the screen returns to the foreground,
		// so the bar shows whichever project is open at that moment.
		super.onResume();
		// Refresh the project name shown on the top bar
		TextView textViewPrj = (TextView)findViewById(R.id.textViewProjectName);
		ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject();
		if (prj != null){
			textViewPrj.setText(prj.getProjectName());
		} else{
			textViewPrj.setText("(No project open)");
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// Inflates the shared action-bar menu; returning true makes it visible.
		inflater.inflate(R.menu.devo_action_bar, menu);
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		item.getItemId();
		// Every menu selection is left to the superclass; this activity handles no item itself.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears both the tile list and the container before rebuilding, so calling it again does not
	 * duplicate tiles. Each tile is an 80dp square vertical LinearLayout holding an icon and the
	 * test's name, keeps a reference to its config, and is followed by a spacer. List order in
	 * uiTestBlocks matches the on-screen order.
	 */
	public void BuildTestBlocks(){

		uiTestBlocks.clear();

		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layoutTestList);
		linearLayout.removeAllViews();

		// Generate the "Connection Test" view
		// Base the size on dp
		UxTestBlock testBlock = new UxTestBlock(this);
		// Keeping the config on the tile lets onClick and HighlightTestblock reach that test's
		// result directly from the tapped view.
		testBlock.uxTestConfig = testProfile.mConnectionConfig;
		testBlock.setBackgroundColor(getResources().getColor(R.color.profile_green));
		testBlock.setOrientation(LinearLayout.VERTICAL);
		// GetValueInDp(80) turns 80dp into pixels, e.g. 160 pixels at density 2.0.
		testBlock.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80),GetValueInDp(80)));
		linearLayout.addView(testBlock);
		// Tiles route taps to this activity's onClick, which shows that tile's result.
		testBlock.setOnClickListener(this);

		uiTestBlocks.add(testBlock);

		// Add image resource
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.ico_connection_80);
		testBlock.addView(imageView);

		// Add text
		TextView textView = new TextView(this);
		textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
		textView.setText(testProfile.mConnectionConfig.mConnectionName);
		testBlock.addView(textView);

		// Create a spacing view
		View spacer = new View(this);
		// Each spacer is 8dp wide and 0 tall with weight 1, so the spacers share any spare room in
		// the container.
		spacer.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0),1));
		linearLayout.addView(spacer);

		// Generate the "DNS Tests" views
		for (int i=0;i<testProfile.mDnsTestConfigs.size();i++){
			UserExperienceEngine.DnsTestConfig dnsTestConfig = testProfile.mDnsTestConfigs.get(i);
			testBlock = new UxTestBlock(this);
			testBlock.uxTestConfig = dnsTestConfig;

			testBlock.setBackgroundColor(getResources().getColor(R.color.profile_green));
			testBlock.setOrientation(LinearLayout.VERTICAL);
			testBlock.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80),GetValueInDp(80)));
			linearLayout.addView(testBlock);
			testBlock.setOnClickListener(this);

			uiTestBlocks.add(testBlock);

			// Add image resource
			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.ico_dns_80);
			testBlock.addView(imageView);

			// Add text
			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(dnsTestConfig.mDnsTestName);
			testBlock.addView(textView);

			// Create a spacing view
			spacer = new View(this);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0),1));
			linearLayout.addView(spacer);
		}

		// Generate the "Ping Tests" views
		for (int i=0;i<testProfile.mPingTestConfigs.size();i++){
			UserExperienceEngine.PingTestConfig pingTestConfig = testProfile.mPingTestConfigs.get(i);
			testBlock = new UxTestBlock(this);
			testBlock.uxTestConfig = pingTestConfig;

			testBlock.setBackgroundColor(getResources().getColor(R.color.profile_green));
			testBlock.setOrientation(LinearLayout.VERTICAL);
			testBlock.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80),GetValueInDp(80)));
			linearLayout.addView(testBlock);
			testBlock.setOnClickListener(this);

			uiTestBlocks.add(testBlock);

			// Add image resource
			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.ico_ping_80);
			testBlock.addView(imageView);

			// Add text
			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(pingTestConfig.mPingTestName);
			testBlock.addView(textView);

			// Create a spacing view
			spacer = new View(this);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0),1));
			linearLayout.addView(spacer);
		}

		// Generate the "Trace Tests" views
		for (int i=0;i<testProfile.mTraceTestConfigs.size();i++){
			UserExperienceEngine.TraceTestConfig traceTestConfig = testProfile.mTraceTestConfigs.get(i);
			testBlock = new UxTestBlock(this);
			testBlock.uxTestConfig = traceTestConfig;

			testBlock.setBackgroundColor(getResources().getColor(R.color.profile_green));
			testBlock.setOrientation(LinearLayout.VERTICAL);
			testBlock.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80),GetValueInDp(80)));
			linearLayout.addView(testBlock);
			testBlock.setOnClickListener(this);

			uiTestBlocks.add(testBlock);

			// Add image resource
			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.ico_trace_80);
			testBlock.addView(imageView);

			// Add text
			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(traceTestConfig.mTraceTestName);
			testBlock.addView(textView);

			// Create a spacing view
			spacer = new View(this);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0),1));
			linearLayout.addView(spacer);
		}

		// Generate the "HTTP Tests" views
		for (int i=0;i<testProfile.mHttpTestConfigs.size();i++){
			UserExperienceEngine.HttpTestConfig httpTestConfig = testProfile.mHttpTestConfigs.get(i);
			testBlock = new UxTestBlock(this);
			testBlock.uxTestConfig = httpTestConfig;

			testBlock.setBackgroundColor(getResources().getColor(R.color.profile_green));
			testBlock.setOrientation(LinearLayout.VERTICAL);
			testBlock.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80),GetValueInDp(80)));
			linearLayout.addView(testBlock);
			testBlock.setOnClickListener(this);

			uiTestBlocks.add(testBlock);

			// Add image resource
			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.ico_http_80);
			testBlock.addView(imageView);

			// Add text
			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(httpTestConfig.mHttpTestName);
			testBlock.addView(textView);

			// Create a spacing view
			spacer = new View(this);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0),1));
			linearLayout.addView(spacer);
		}

		// Generate the "FTP Tests" views
		for (int i=0;i<testProfile.mFtpTestConfigs.size();i++){
			UserExperienceEngine.FtpTestConfig ftpTestConfig = testProfile.mFtpTestConfigs.get(i);
			testBlock = new UxTestBlock(this);
			testBlock.uxTestConfig = ftpTestConfig;

			testBlock.setBackgroundColor(getResources().getColor(R.color.profile_green));
			testBlock.setOrientation(LinearLayout.VERTICAL);
			testBlock.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80),GetValueInDp(80)));
			linearLayout.addView(testBlock);
			testBlock.setOnClickListener(this);

			uiTestBlocks.add(testBlock);

			// Add image resource
			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.ico_ftp_80);
			testBlock.addView(imageView);

			// Add text
			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(ftpTestConfig.mFtpTestName);
			testBlock.addView(textView);

			// Create a spacing view
			spacer = new View(this);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0),1));
			linearLayout.addView(spacer);
		}

		// Generate the "Video Tests" views
		for (int i=0;i<testProfile.mVideoTestConfigs.size();i++){
			UserExperienceEngine.VideoTestConfig videoTestConfig = testProfile.mVideoTestConfigs.get(i);
			testBlock = new UxTestBlock(this);
			testBlock.uxTestConfig = videoTestConfig;

			testBlock.setBackgroundColor(getResources().getColor(R.color.profile_green));
			testBlock.setOrientation(LinearLayout.VERTICAL);
			testBlock.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80),GetValueInDp(80)));
			linearLayout.addView(testBlock);
			testBlock.setOnClickListener(this);

			uiTestBlocks.add(testBlock);

			// Add image resource
			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.ico_video_80);
			// Video, audio, browse and YouTube icons are sized to 40dp; the connection, DNS, ping,
			// trace, HTTP and FTP icons keep their own size.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(40), GetValueInDp(40)));

			testBlock.addView(imageView);

			// Add text
			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(videoTestConfig.mVideoTestConfigName);
			testBlock.addView(textView);

			// Create a spacing view
			spacer = new View(this);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0),1));
			linearLayout.addView(spacer);
		}

		// Generate the "Audio Tests" views
		for (int i=0;i<testProfile.mAudioTestConfigs.size();i++){
			UserExperienceEngine.AudioTestConfig audioTestConfig = testProfile.mAudioTestConfigs.get(i);
			testBlock = new UxTestBlock(this);
			testBlock.uxTestConfig = audioTestConfig;

			testBlock.setBackgroundColor(getResources().getColor(R.color.profile_green));
			testBlock.setOrientation(LinearLayout.VERTICAL);
			testBlock.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80),GetValueInDp(80)));
			linearLayout.addView(testBlock);
			testBlock.setOnClickListener(this);

			uiTestBlocks.add(testBlock);

			// Add image resource
			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.ico_audio_80);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(40), GetValueInDp(40)));
			testBlock.addView(imageView);

			// Add text
			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(audioTestConfig.mAudioTestConfigName);
			testBlock.addView(textView);

			// Create a spacing view
			spacer = new View(this);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0),1));
			linearLayout.addView(spacer);
		}

		// Generate the "Browse Tests" views
		for (int i=0;i<testProfile.mBrowseTestConfigs.size();i++){
			UserExperienceEngine.BrowseTestConfig browseTestConfig = testProfile.mBrowseTestConfigs.get(i);
			testBlock = new UxTestBlock(this);
			testBlock.uxTestConfig = browseTestConfig;

			testBlock.setBackgroundColor(getResources().getColor(R.color.profile_green));
			testBlock.setOrientation(LinearLayout.VERTICAL);
			testBlock.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80),GetValueInDp(80)));
			linearLayout.addView(testBlock);
			testBlock.setOnClickListener(this);

			uiTestBlocks.add(testBlock);

			// Add image resource
			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.ico_network);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(40), GetValueInDp(40)));
			testBlock.addView(imageView);

			// Add text
			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(browseTestConfig.mBrowseTestConfigName);
			testBlock.addView(textView);

			// Create a spacing view
			spacer = new View(this);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0),1));
			linearLayout.addView(spacer);
		}

		// Generate the "YouTube Tests" views
		for (int i=0;i<testProfile.mYoutubeTestConfigs.size();i++){
			UserExperienceEngine.YoutubeTestConfig youtubeTestConfig = testProfile.mYoutubeTestConfigs.get(i);
			testBlock = new UxTestBlock(this);
			testBlock.uxTestConfig = youtubeTestConfig;

			testBlock.setBackgroundColor(getResources().getColor(R.color.profile_green));
			testBlock.setOrientation(LinearLayout.VERTICAL);
			testBlock.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80),GetValueInDp(80)));
			linearLayout.addView(testBlock);
			testBlock.setOnClickListener(this);

			uiTestBlocks.add(testBlock);

			// Add image resource
			imageView = new ImageView(this);
			// YouTube tiles use the same icon as video tiles.
			imageView.setImageResource(R.drawable.ico_video_80);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(40), GetValueInDp(40)));
			testBlock.addView(imageView);

			// Add text
			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(youtubeTestConfig.mYoutubeTestConfigName);
			testBlock.addView(textView);

			// Create a spacing view
			spacer = new View(this);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0),1));
			linearLayout.addView(spacer);
		}
	}

	/**
	 * Treats the input as density-independent pixels and returns device pixels, with the fraction
	 * cut off by the int cast: 8 at density 1.33 gives 10.64, which becomes 10.
	 */
	public int GetValueInDp(int valueIn){ // Converts a value to dp
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueIn, 
				getResources().getDisplayMetrics()));
	}

	// Colours each test block by its result state; a leftover running state is reset to pending first
	public static void HighlightTestblock(UxTestConfig uxTestConfigIn){ 
		// Static, so it works only through the static list and colours; before onCreate has filled
		// them, the colours are still 0.
		for (int i=0;i<uiTestBlocks.size();i++){
			UxTestBlock testBlock = uiTestBlocks.get(i);

			if (testBlock.uxTestConfig.testResult.GetState() == UxTestResult.TEST_STATES.RUNNING){
				// This writes the state back into the shared result object, so the reset stays
				// after this screen is left.
				testBlock.uxTestConfig.testResult.state = UxTestResult.TEST_STATES.PENDING;
			}
			// PASS maps to green, FAIL and ERROR to red, and PENDING and any unlisted state to
			// grey.
			switch(testBlock.uxTestConfig.testResult.GetState()){
			case RUNNING:
				testBlock.setBackgroundColor(blueBlockColor);
				break;
			case PASS:
				testBlock.setBackgroundColor(greenBlockColor);
				break;
			case FAIL:
				testBlock.setBackgroundColor(redBlockColor);
				break;
			case PENDING:
				testBlock.setBackgroundColor(greyBlockColor);
				break;
			case ERROR:
				testBlock.setBackgroundColor(redBlockColor);
				break;
			default:
				testBlock.setBackgroundColor(greyBlockColor);
				break;
			}
		}
	}

	@Override
	public void onClick(View clickedView) {
		// Only tiles register this activity as their listener, so the cast holds for every view
		// that reaches here.
		final UxTestBlock testBlock = (UxTestBlock) clickedView;

		if (testBlock!=null){
			ClearResultsWindow();
			// Redraws the result table for the tapped tile's test, using the same dispatch as the
			// result shown on open.
			BuildResult(testBlock.uxTestConfig.testResult);
		}
	}
}
