/*
 * Runs a user-experience test profile and shows its results: onCreate builds one clickable block
 * per configured test and then RunTests creates one RunTestThread per test, in the same order. A
 * background runner thread starts the connection test first and, only if it passed or failed on
 * its timeout, starts the remaining tests one at a time. The test threads call back into this
 * activity to show or hide the media surface, web view and YouTube view, and share its static
 * fields. testProfile must be set, for example through SetTestProfile, before onCreate runs.
 * Pause, skip and stop act on the runner through pauseObj and thread interrupts, and every way the
 * runner ends writes the profile to a ".aur" file.
 */
package com.privotix.android.devoa.userexperience;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.userexperience.AudioTest.AudioTestResult;
import com.privotix.android.devoa.userexperience.BrowseTest.BrowseTestResult;
import com.privotix.android.devoa.userexperience.ConnectionTest.ConnectionTestResult;
import com.privotix.android.devoa.userexperience.DnsTest.DnsResult;
import com.privotix.android.devoa.userexperience.FtpTest.FtpTestResult;
import com.privotix.android.devoa.userexperience.HttpTest.HttpTestResult;
import com.privotix.android.devoa.userexperience.PingTest.PingTestResult;
import com.privotix.android.devoa.userexperience.TraceTest.TraceTestResult;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.AudioTestConfig;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.BrowseTestConfig;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.ConnectionTestConfig;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.DnsTestConfig;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.FtpTestConfig;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.HttpTestConfig;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.PingTestConfig;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.TestProfile;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.TraceTestConfig;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.VideoTestConfig;
import com.privotix.android.devoa.userexperience.UserExperienceEngine.YoutubeTestConfig;
import com.privotix.android.devoa.userexperience.VideoTest.VideoTestResult;
import com.privotix.android.devoa.userexperience.YoutubeTest.YoutubeTestResult;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.util.ArrayList;
import java.util.List;

public class RunUxTestActivity extends MyBaseActivity implements OnClickListener, OnInitializedListener {

	// UI
	static public TableLayout resultTable;
	/**
	 * Assigned in onCreate; AddToResultWindow posts through it, so it must be set before any test
	 * thread calls that method.
	 */
	static public ScrollView resultScrollView;
	/**
	 * Reset to false in onCreate and RunTests and set to true once the user taps a block;
	 * AddToResultWindow only posts to the scroll view while it is false.
	 */
	static public boolean dirtyDisplay;

	// Active test profile (has a list of all tests)
	static public TestProfile testProfile;

	// Global static object used to store status of whole multithread run test
	// session.
	static public String testRunStatus;
	/**
	 * Set to false in onCreate and to true in every onResume, so it becomes true once the activity
	 * comes back to the foreground.
	 */
	static public boolean hotspotAuthDone;

	// Video Test stuff
	public SurfaceHolder surfaceHolder;
	/**
	 * Shown and hidden only through ShowMediaSurface; onCreate hides it before any test starts.
	 */
	public SurfaceView mediaSurface;
	public MediaPlayer mediaPlayer;
	public boolean prepareHappened;

	// Youtube test Stuff
	static public YouTubePlayerFragment youTubePlayerFragment;
	static public YouTubePlayer youTubePlayer;
	/**
	 * The runner polls this flag after the last test and waits up to 100 polls of 100 ms, about 10
	 * seconds, for it to become false before saving.
	 */
	public static boolean waitForYoutubeRelease = false;
	private static YoutubeTest youtubetestHandler = null;

	// Browse Test stuff
	public WebView webview;

	// Runtest thread management (relies heavily on static references)
	static public ArrayList<RunTestThread> testThreads;
	/**
	 * Stays null if RunTests never ran, for example when the ping/trace alert is shown;
	 * onBackPressed uses that to decide whether to flag results for saving.
	 */
	public Thread runTestsThread;

	// ui test blocks
	static public List<UxTestBlock> uiTestBlocks;
	/**
	 * These four colors are read from resources in onCreate and used by HighlightTestblock to
	 * paint blocks by test state.
	 */
	static public int redBlockColor;
	static public int greenBlockColor;
	static public int blueBlockColor;
	static public int greyBlockColor;

	/**
	 * Reset to false both in onCreate and just before the runner thread starts.
	 */
	public boolean isResultSaved;

	public ImageButton btn_ux_stop_test;
	public ImageButton btn_ux_pause_test;
	public ImageButton btn_ux_skip_test;
	public TextView textViewPauseResume;
	/**
	 * Volatile because the pause button toggles it on the UI thread while the runner thread reads
	 * it before starting each test.
	 */
	public volatile boolean isPaused;
	/**
	 * Monitor shared by the pause button and the runner: the runner waits on it while paused, and
	 * the resume branch notifies it.
	 */
	public Object pauseObj;

	/**
	 * Set by the runner right after it starts each test other than the connection test; it is
	 * never cleared, so after the run it still points at the last started test.
	 */
	public Thread currentTestThread = null;

	/**
	 * Changes the media surface visibility on the UI thread; a background caller can pass a
	 * waiter, hold its monitor and wait on it, and the posted code notifies that waiter once the
	 * change is applied.
	 */
	public void ShowMediaSurface(final boolean show, final Object waiter) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (show) {
					mediaSurface.setVisibility(View.VISIBLE);
				} else {
					mediaSurface.setVisibility(View.GONE);
				}

				// The notify must run inside synchronized (waiter), because Object.notify requires
				// holding the monitor.
				if (waiter != null) {
					synchronized (waiter) {
						waiter.notify();
					}
				}
			}
		});
	}

	/**
	 * Posts the visibility change to the UI thread so test threads can call it directly.
	 */
	public void ShowWebView(final boolean show) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (show) {
					webview.setVisibility(View.VISIBLE);
				} else {
					webview.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Relies on youTubePlayerFragment having been found in onCreate and already having a view;
	 * getView() must not be null when the posted code runs.
	 */
	public void ShowYoutube(final boolean show) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (show) {
					youTubePlayerFragment.getView().setVisibility(View.VISIBLE);
				} else {
					youTubePlayerFragment.getView().setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Configures the web view for a browse test and loads config.mUrl on the UI thread. Each
	 * onPageStarted appends a nanoTime to result.startTimes and each onPageFinished appends one to
	 * stopTimes, so the lists grow per callback rather than per call; onPageFinished then notifies
	 * config, which wakes a thread waiting on that object.
	 */
	public void LoadUrlToWebView(final BrowseTestConfig config) {

		// On calling load, on load finished will get called automatically.

		runOnUiThread(new Runnable() {

			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {

				// The settings and client are set up again on every call so each load uses this
				// config's result object.
				WebSettings webSettings = webview.getSettings();
				webSettings.setJavaScriptEnabled(true);

				// Disable caching so every load comes from the server.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				// Clearing the cache along with LOAD_NO_CACHE keeps earlier loads from shortening
				// the measured page time.
				webview.clearCache(true);

				webview.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning false lets the web view follow redirects itself, so the
						// redirected pages are timed in the same view.
						return false;
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						Log.d("Browse Test", "onPageStarted:" + url);

						// config.testResult has to be a BrowseTestResult; any other type throws
						// ClassCastException inside the callback.
						BrowseTestResult result = (BrowseTestResult) config.testResult;

						result.startTimes.add(System.nanoTime());
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						Log.d("Browse Test", "onPageFinished:" + url);

						BrowseTestResult result = (BrowseTestResult) config.testResult;

						result.stopTimes.add(System.nanoTime());

						// Holding the config monitor is required for notify; the waiting thread
						// must wait on the same config object.
						synchronized (config) {
							config.notify();
						}

					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						Log.d("Browse Test Error", description);
						
						BrowseTestResult result = (BrowseTestResult) config.testResult;

						// Codes not listed fall to default and leave the result unchanged.
						switch (errorCode) {
						case WebViewClient.ERROR_AUTHENTICATION:
							result.SetFail("Browser: User authentication failed on server");
							break; // user authentication failed on server
						case WebViewClient.ERROR_BAD_URL:
							result.SetFail("Browser: Malformed URL");
							break; // the URL is bad
						case WebViewClient.ERROR_CONNECT:
							result.SetFail("Browser: Failed to connect to the server");
							break; // failed to connect to the server
						case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
							result.SetFail("Browser: Failed to perform SSL handshake");
							break; // failed to perform SSL handshake
						case WebViewClient.ERROR_FILE:
							result.SetFail("Browser: Generic file error");
							break; // generic file error
						case WebViewClient.ERROR_FILE_NOT_FOUND:
							result.SetFail("Browser: File not found");
							break; // file not found
						case WebViewClient.ERROR_HOST_LOOKUP:
							result.SetFail("Browser: Server or proxy hostname lookup failed");
							break; // server or proxy hostname lookup
						case WebViewClient.ERROR_IO:
							result.SetFail("Browser: Failed to read or write to the server");
							break; // failed to read or write to the server
						case WebViewClient.ERROR_PROXY_AUTHENTICATION:
							result.SetFail("Browser: User authentication failed on proxy");
							break; // user authentication failed on proxy
						case WebViewClient.ERROR_REDIRECT_LOOP:
							result.SetFail("Browser: Too many redirects");
							break; // too many redirects
						case WebViewClient.ERROR_TIMEOUT:
							result.SetFail("Browser: Connection timed out");
							break; // connection timed out
						case WebViewClient.ERROR_TOO_MANY_REQUESTS:
							result.SetFail("Browser: Too many requests during this load");
							break; // too many requests during this load
						case WebViewClient.ERROR_UNKNOWN:
							result.SetFail("Browser: Unknown error");
							break; // generic error
						case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
							result.SetFail("Browser: Unsupported authentication scheme (not basic or digest)");
							break; // unsupported authentication scheme (not basic or digest)
						case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
							result.SetFail("Browser: Unsupported URI scheme");
							break; // unsupported URI scheme
						default:
							break;
						}
					}
				});

				// The load is started last so the client above is in place before any page
				// callback can fire.
				webview.loadUrl(config.mUrl);
			}
		});
	}

	public void ClearResultsWindow() {
	}

	/**
	 * Must be called before the activity is created, since onCreate and BuildTestBlocks read
	 * testProfile at once.
	 */
	public static void SetTestProfile(TestProfile testProf) {
		testProfile = testProf;
	}

	/**
	 * Called from the test threads; appending under the class lock keeps concurrent appends from
	 * overwriting each other, because each append builds a new string from the old one.
	 */
	public static void AddToResultWindow(String appendText) {

		synchronized (RunUxTestActivity.class) {
			testRunStatus = testRunStatus + appendText;
		}

		// The post is skipped once a block has been tapped and dirtyDisplay is true.
		if (dirtyDisplay == false) {
			resultScrollView.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * Removes every row, so callers rebuild the whole table afterwards; it touches views and so
	 * must run on the UI thread.
	 */
	public void ClearAllRows() {
		resultTable.removeAllViews();
	}

	/**
	 * Adds a two-cell row to resultTable. An empty rightCell gives a small spinner in the right
	 * cell instead of text; a null rightCell makes isEmpty throw, and the catch below only logs
	 * it, so no row is added.
	 */
	public void AddTableRow(String leftCell, String rightCell, boolean leftCellBold, boolean rightCellBold) {
		try {
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			TextView rowLabel = new TextView(this);
			rowLabel.setText(leftCell);
			LinearLayout.LayoutParams tlpLeft = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			tlpLeft.setMargins(1, 1, 1, 1);
			tlpLeft.weight = 1;
			// The left label's height is MATCH_PARENT so it fills the row when the right cell is
			// taller.
			tlpLeft.height = tlpLeft.MATCH_PARENT;
			rowLabel.setLayoutParams(tlpLeft);
			rowLabel.setBackgroundColor(getResources().getColor(R.color.profile_green));
			rowLabel.setTextColor(Color.WHITE);
			if (leftCellBold) {
				rowLabel.setTypeface(null, Typeface.BOLD);
			}

			tr.addView(rowLabel);

			if (rightCell.isEmpty()) {
				LinearLayout.LayoutParams tlpRight = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				tlpRight.setMargins(1, 1, 1, 1);

				ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
				pb.setLayoutParams(tlpRight);
				pb.setBackgroundColor(getResources().getColor(R.color.profile_green));

				tr.addView(pb);
			} else {
				LinearLayout.LayoutParams tlpRight = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				tlpRight.setMargins(1, 1, 1, 1);
				tlpRight.weight = 1;
				tlpRight.height = tlpRight.WRAP_CONTENT;

				TextView rowDetail = new TextView(this);
				rowDetail.setText(rightCell);
				rowDetail.setLayoutParams(tlpRight);
				rowDetail.setBackgroundColor(getResources().getColor(R.color.profile_green));
				rowDetail.setTextColor(Color.WHITE);
				if (rightCellBold) {
					rowDetail.setTypeface(null, Typeface.BOLD);
				}
				tr.addView(rowDetail);
			}
			// The row is attached only after both cells are built, so a failure part-way leaves
			// the table unchanged.
			resultTable.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));

		} catch (Exception e) {
			Log.d("Exception", e.toString());
		}
	}

	/**
	 * Resets the static run state, builds the blocks, finds the views, wires the buttons and then
	 * either starts the tests or shows the ping/trace alert. setContentView must come before
	 * BuildTestBlocks, which looks up layoutTestList, and testProfile must already be non-null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pauseObj = new Object();
		isPaused = false;
		hotspotAuthDone = false;

		isResultSaved = false;

		// The statics outlive any single activity instance, so each new instance starts from an
		// empty status and fresh flags.
		testRunStatus = new String(); // Will be used for storing multithread
										// run test state.
		dirtyDisplay = false;

		redBlockColor = getResources().getColor(R.color.home_activity_color_bottom_bar_red);
		greenBlockColor = getResources().getColor(R.color.profile_green);
		blueBlockColor = getResources().getColor(R.color.dark_blue);
		greyBlockColor = getResources().getColor(R.color.medium_grey);

		// New lists so the blocks and threads from an earlier run are not reused; a Java Thread
		// can be started only once.
		uiTestBlocks = new ArrayList<UxTestBlock>();
		testThreads = new ArrayList<RunTestThread>();

		setContentView(R.layout.run_ux_test_layout);

		// Setup the actionbar/title.
		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.ico_video_80);

		// Keeps the soft keyboard hidden while the test screen is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setTitle("Run Test");

		// Build the test blocks for the active profile
		BuildTestBlocks();

		resultTable = (TableLayout) findViewById(R.id.ResultTable);
		resultScrollView = (ScrollView) findViewById(R.id.scrollViewTestResult);

		mediaSurface = (SurfaceView) findViewById(R.id.playersurface);
		webview = (WebView) findViewById(R.id.webview);
		btn_ux_stop_test = (ImageButton) findViewById(R.id.btn_ux_stop_test);
		btn_ux_pause_test = (ImageButton) findViewById(R.id.btn_ux_pause_test);
		btn_ux_skip_test = (ImageButton) findViewById(R.id.btn_ux_skip_test);
		textViewPauseResume = (TextView) findViewById(R.id.textViewPauseResume);

		TextView textViewPrj = (TextView) findViewById(R.id.textViewProjectName);
		ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject();
		if (prj != null) {
			textViewPrj.setText(prj.getProjectName());
		} else {
			textViewPrj.setText("(No project open)");
		}

		btn_ux_stop_test.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop shares onBackPressed, so it interrupts the runner and every test thread,
				// then finishes.
				onBackPressed(); // same as pressing back: stops all test threads
			}
		});

		btn_ux_pause_test.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Pausing takes effect only between tests: the runner checks isPaused before
				// starting the next test, and a test that is already running goes on.
				if (isPaused) {
					isPaused = false;
					// change text on the button
					textViewPauseResume.setText("Pause");
					AddToResultWindow("\n\n***Resuming test execution...\n\n");
					// The flag is cleared before notify, so the runner's while loop sees false
					// when it wakes and goes on.
					synchronized (pauseObj) {
						pauseObj.notify();
					}

				} else {
					// change text on the button
					isPaused = true;
					textViewPauseResume.setText("Resume");
					AddToResultWindow("\n\n***Pausing test execution...\n\n");

				}
			}
		});

		btn_ux_skip_test.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop the current test
				if (currentTestThread != null) {
					// Only the current test thread is interrupted; the runner's join on it returns
					// once that thread ends, and the runner moves to the next test. During the
					// connection test currentTestThread is still null, so skip does nothing then.
					currentTestThread.interrupt();
				}
			}
		});

		youTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtubefragment);

		// All three playback views start hidden; these calls post to the UI thread, so the change
		// is applied after onCreate returns.
		ShowMediaSurface(false, null);
		ShowWebView(false);
		ShowYoutube(false);

		// This is a Video Test stuff
		surfaceHolder = mediaSurface.getHolder();

		// RunTests appends to this list and relies on index 0 being the connection test, so it
		// must be empty here.
		testThreads = new ArrayList<RunTestThread>();
		// When the profile has any ping or trace test and the engine reports ping unavailable, the
		// alert is shown and RunTests is not called, so no thread is created or started.
		if (testProfile.mPingTestConfigs.size() > 0 || testProfile.mTraceTestConfigs.size() > 0) {
			// Check to see if device supports ping/traceroute.
			if (DevoAndroidApplication.mUserExperienceEngine.isPingAvailable == false) {
				// Device does not support Ping. Display alert and make user
				// remove ping/traceroute from test profile.
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle("Ping/Trace Unavailable");
				builder1.setMessage("Ping and Trace are not supported on this device. Remove all Ping and Trace tests from the Test Profile.");

				builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						RunUxTestActivity.this.finish();
					}
				});

				AlertDialog alert = builder1.create();

				// Finishing on dismiss as well covers leaving the dialog without pressing OK, for
				// example with the back key.
				alert.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						RunUxTestActivity.this.finish();
					}
				});

				alert.show();
			} else {
				RunTests();
			}
		} else {
			RunTests();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Need to restore the project displayed on screen on resuming to this
		// activity
		TextView textViewPrj = (TextView) findViewById(R.id.textViewProjectName);
		ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject();
		if (prj != null) {
			textViewPrj.setText(prj.getProjectName());
		} else {
			textViewPrj.setText("(No project open)");
		}

		hotspotAuthDone = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Interrupts the runner first so it saves and returns, then interrupts every test thread in
	 * the list, then finishes.
	 */
	@Override
	public void onBackPressed() {

		// Clear all old threads.
		if (runTestsThread != null)
			runTestsThread.interrupt();

		// The list holds every test thread built by RunTests, including ones the runner has not
		// started yet.
		for (int i = 0; i < testThreads.size(); i++) {
			Thread t1 = (Thread) testThreads.get(i);
			t1.interrupt();
		}

		// Results are flagged for saving only when a runner was created, that is when RunTests
		// ran.
		if (runTestsThread != null) {
			// Flag the test results for saving.
			UxTestProfileActivity.pendingSaveResult = true;
		}
		finish();
	}

	/**
	 * Runs the default Activity back behavior directly, skipping the override above and its thread
	 * interrupts.
	 */
	private void goBack() {

		Log.d("DEBUG", "goBack");
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Action bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.devo_action_bar, menu);

		// Returning true makes the inflated menu appear.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the row of test blocks from testProfile in a fixed order: connection, DNS, ping,
	 * trace, HTTP, FTP, video, audio, browse, YouTube. RunTests adds threads in the same order.
	 * Each block keeps its config so HighlightTestblock and onClick can reach the result, and this
	 * activity is every block's click listener.
	 */
	public void BuildTestBlocks() {
		uiTestBlocks.clear();

		LinearLayout llTestList = (LinearLayout) findViewById(R.id.layoutTestList);
		llTestList.removeAllViews();

		// Add blocks for each test.
		UxTestBlock ll = new UxTestBlock(this); // use the ones I define.

		// The connection block is always added, so mConnectionConfig must not be null; its name is
		// read a few lines below.
		ll.uxTestConfig = testProfile.mConnectionConfig;

		ll.setBackgroundColor(getResources().getColor(R.color.profile_green));
		ll.setOrientation(LinearLayout.VERTICAL);
		// Each block is 80 dp square; GetValueInDp turns that into pixels for the current screen.
		ll.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80)));

		llTestList.addView(ll);
		ll.setOnClickListener(this);

		uiTestBlocks.add(ll); // add to a global array so we can manage the ui
		// blocks status easily

		ImageView i = new ImageView(this);
		i.setImageResource(R.drawable.ico_connection_80);

		ll.addView(i);

		TextView t = new TextView(this);
		t.setTextAppearance(this, android.R.style.TextAppearance_Small);

		t.setText(testProfile.mConnectionConfig.mConnectionName);

		ll.addView(t);

		View x = new View(this);
		// Spacer after each block: 8 dp wide, 0 high, with weight 1.0 so it takes a share of any
		// leftover space in the list.
		x.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0), 1.0f));
		llTestList.addView(x);

		for (int l = 0; l < testProfile.mDnsTestConfigs.size(); l++) {
			DnsTestConfig dnsConfig = (DnsTestConfig) testProfile.mDnsTestConfigs.get(l);

			ll = new UxTestBlock(this); // use the ones I define.
			ll.uxTestConfig = dnsConfig;
			ll.setBackgroundColor(getResources().getColor(R.color.profile_green));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80)));

			llTestList.addView(ll);
			ll.setOnClickListener(this);

			uiTestBlocks.add(ll); // add to a global array so we can manage the
			// ui
			// blocks status easily

			i = new ImageView(this);
			i.setImageResource(R.drawable.ico_dns_80);

			ll.addView(i);

			t = new TextView(this);
			t.setTextAppearance(this, android.R.style.TextAppearance_Small);
			t.setText(dnsConfig.mDnsTestName);

			ll.addView(t);

			x = new View(this);
			x.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0), 1.0f));
			llTestList.addView(x);
		}

		for (int l = 0; l < testProfile.mPingTestConfigs.size(); l++) {
			PingTestConfig config = (PingTestConfig) testProfile.mPingTestConfigs.get(l);

			ll = new UxTestBlock(this); // use the ones I define.
			ll.uxTestConfig = config;
			ll.setBackgroundColor(getResources().getColor(R.color.profile_green));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80)));

			llTestList.addView(ll);
			ll.setOnClickListener(this);

			uiTestBlocks.add(ll); // add to a global array so we can manage the
			// ui
			// blocks status easily

			i = new ImageView(this);
			i.setImageResource(R.drawable.ico_ping_80);

			ll.addView(i);

			t = new TextView(this);
			t.setTextAppearance(this, android.R.style.TextAppearance_Small);

			t.setText(config.mPingTestName);

			ll.addView(t);

			x = new View(this);
			x.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0), 1.0f));
			llTestList.addView(x);
		}

		for (int l = 0; l < testProfile.mTraceTestConfigs.size(); l++) {
			TraceTestConfig config = (TraceTestConfig) testProfile.mTraceTestConfigs.get(l);

			ll = new UxTestBlock(this); // use the ones I define.
			ll.uxTestConfig = config;
			ll.setBackgroundColor(getResources().getColor(R.color.profile_green));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80)));

			llTestList.addView(ll);
			ll.setOnClickListener(this);

			uiTestBlocks.add(ll); // add to a global array so we can manage the
			// ui
			// blocks status easily

			i = new ImageView(this);
			i.setImageResource(R.drawable.ico_trace_80);

			ll.addView(i);

			t = new TextView(this);
			t.setTextAppearance(this, android.R.style.TextAppearance_Small);

			t.setText(config.mTraceTestName);

			ll.addView(t);

			x = new View(this);
			x.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0), 1.0f));
			llTestList.addView(x);
		}

		for (int l = 0; l < testProfile.mHttpTestConfigs.size(); l++) {
			HttpTestConfig config = (HttpTestConfig) testProfile.mHttpTestConfigs.get(l);

			ll = new UxTestBlock(this); // use the ones I define.
			ll.uxTestConfig = config;
			ll.setBackgroundColor(getResources().getColor(R.color.profile_green));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80)));

			llTestList.addView(ll);
			ll.setOnClickListener(this);

			uiTestBlocks.add(ll); // add to a global array so we can manage the
			// ui
			// blocks status easily

			i = new ImageView(this);
			i.setImageResource(R.drawable.ico_http_80);

			ll.addView(i);

			t = new TextView(this);
			t.setTextAppearance(this, android.R.style.TextAppearance_Small);

			t.setText(config.mHttpTestName);

			ll.addView(t);

			x = new View(this);
			x.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0), 1.0f));
			llTestList.addView(x);
		}

		for (int l = 0; l < testProfile.mFtpTestConfigs.size(); l++) {
			FtpTestConfig config = (FtpTestConfig) testProfile.mFtpTestConfigs.get(l);

			ll = new UxTestBlock(this); // use the ones I define.
			ll.uxTestConfig = config;
			ll.setBackgroundColor(getResources().getColor(R.color.profile_green));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80)));

			llTestList.addView(ll);
			ll.setOnClickListener(this);

			uiTestBlocks.add(ll); // add to a global array so we can manage the
			// ui
			// blocks status easily

			i = new ImageView(this);
			i.setImageResource(R.drawable.ico_ftp_80);

			ll.addView(i);

			t = new TextView(this);
			t.setTextAppearance(this, android.R.style.TextAppearance_Small);

			t.setText(config.mFtpTestName);

			ll.addView(t);

			x = new View(this);
			x.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0), 1.0f));
			llTestList.addView(x);
		}

		for (int l = 0; l < testProfile.mVideoTestConfigs.size(); l++) {
			VideoTestConfig config = (VideoTestConfig) testProfile.mVideoTestConfigs.get(l);

			ll = new UxTestBlock(this); // use the ones I define.
			ll.uxTestConfig = config;
			ll.setBackgroundColor(getResources().getColor(R.color.profile_green));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80)));

			llTestList.addView(ll);
			ll.setOnClickListener(this);

			uiTestBlocks.add(ll); // add to a global array so we can manage the
			// ui
			// blocks status easily

			i = new ImageView(this);
			i.setImageResource(R.drawable.ico_video_80);
			// Video, audio, browse and YouTube icons are fixed at 40 dp; the other icons keep
			// their own size.
			i.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(40), GetValueInDp(40)));
			ll.addView(i);

			t = new TextView(this);
			t.setTextAppearance(this, android.R.style.TextAppearance_Small);

			t.setText(config.mVideoTestConfigName);

			ll.addView(t);

			x = new View(this);
			x.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0), 1.0f));
			llTestList.addView(x);
		}

		for (int l = 0; l < testProfile.mAudioTestConfigs.size(); l++) {
			AudioTestConfig config = (AudioTestConfig) testProfile.mAudioTestConfigs.get(l);

			ll = new UxTestBlock(this); // use the ones I define.
			ll.uxTestConfig = config;
			ll.setBackgroundColor(getResources().getColor(R.color.profile_green));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80)));

			llTestList.addView(ll);
			ll.setOnClickListener(this);

			uiTestBlocks.add(ll); // add to a global array so we can manage the
			// ui
			// blocks status easily

			i = new ImageView(this);
			i.setImageResource(R.drawable.ico_audio_80);
			i.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(40), GetValueInDp(40)));
			ll.addView(i);

			t = new TextView(this);
			t.setTextAppearance(this, android.R.style.TextAppearance_Small);

			t.setText(config.mAudioTestConfigName);

			ll.addView(t);

			x = new View(this);
			x.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0), 1.0f));
			llTestList.addView(x);
		}

		for (int l = 0; l < testProfile.mBrowseTestConfigs.size(); l++) {
			BrowseTestConfig config = (BrowseTestConfig) testProfile.mBrowseTestConfigs.get(l);

			ll = new UxTestBlock(this); // use the ones I define.
			ll.uxTestConfig = config;
			ll.setBackgroundColor(getResources().getColor(R.color.profile_green));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80)));

			llTestList.addView(ll);
			ll.setOnClickListener(this);

			uiTestBlocks.add(ll); // add to a global array so we can manage the
			// ui
			// blocks status easily

			i = new ImageView(this);
			i.setImageResource(R.drawable.ico_network);
			i.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(40), GetValueInDp(40)));
			ll.addView(i);

			t = new TextView(this);
			t.setTextAppearance(this, android.R.style.TextAppearance_Small);

			t.setText(config.mBrowseTestConfigName);

			ll.addView(t);

			x = new View(this);
			x.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0), 1.0f));
			llTestList.addView(x);
		}

		for (int l = 0; l < testProfile.mYoutubeTestConfigs.size(); l++) {
			YoutubeTestConfig config = (YoutubeTestConfig) testProfile.mYoutubeTestConfigs.get(l);

			ll = new UxTestBlock(this); // use the ones I define.
			ll.uxTestConfig = config;
			ll.setBackgroundColor(getResources().getColor(R.color.profile_green));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80)));

			llTestList.addView(ll);
			ll.setOnClickListener(this);

			uiTestBlocks.add(ll); // add to a global array so we can manage the
			// ui
			// blocks status easily

			i = new ImageView(this);
			// Generic video icon for youtube tests
			i.setImageResource(R.drawable.ico_video_80);
			i.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(40), GetValueInDp(40)));
			ll.addView(i);

			t = new TextView(this); 
			t.setTextAppearance(this, android.R.style.TextAppearance_Small);

			t.setText(config.mYoutubeTestConfigName);

			ll.addView(t);

			x = new View(this);
			x.setLayoutParams(new LinearLayout.LayoutParams(GetValueInDp(8), GetValueInDp(0), 1.0f));
			llTestList.addView(x);
		}
	}

	/**
	 * Converts dp to pixels by multiplying by the display density and truncating to int. For
	 * example 8 dp at density 1.33 gives 10.64, which becomes 10 pixels; 80 dp at density 2.0
	 * gives 160.
	 */
	public int GetValueInDp(int dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources()
				.getDisplayMetrics());
	}

	/**
	 * Recolors every block from its own test state, whatever config is passed. It calls
	 * setBackgroundColor on views, so callers must be on the UI thread; every block's testResult
	 * must be non-null.
	 */
	public static void HighlightTestblock(UxTestConfig config) {

		// Color each block by the state of its test result.
		for (int i = 0; i < uiTestBlocks.size(); i++) {
			UxTestBlock block = (UxTestBlock) uiTestBlocks.get(i);

			switch (block.uxTestConfig.testResult.GetState()) {
			case RUNNING:
				block.setBackgroundColor(blueBlockColor);
				break;
			case PASS:
				block.setBackgroundColor(greenBlockColor);
				break;
			// FAIL and ERROR share red, while PENDING, SKIPPED and any other state share grey.
			case FAIL:
				block.setBackgroundColor(redBlockColor);
				break;
			case PENDING:
				block.setBackgroundColor(greyBlockColor);
				break;
			case ERROR:
				block.setBackgroundColor(redBlockColor);
				break;
			case SKIPPED:
				block.setBackgroundColor(greyBlockColor);
				break;
			default:
				block.setBackgroundColor(greyBlockColor);
				break;

			}
		}
	}

	/**
	 * Builds one test thread per config without starting any, in the same order as
	 * BuildTestBlocks, so index 0 is always the connection test. It then starts a runner thread
	 * that runs them in sequence, waits for the YouTube release, saves the profile and finishes
	 * the activity.
	 */
	public void RunTests() {

		// The application context goes to DnsTest only; the other tests get this activity.
		Context context = getApplicationContext();

		ConnectionTestConfig conTestConfig;

		conTestConfig = testProfile.mConnectionConfig;
		ConnectionTest connectionTest = new ConnectionTest(this, conTestConfig);
		testThreads.add(connectionTest);

		for (int i = 0; i < testProfile.mDnsTestConfigs.size(); i++) {
			DnsTestConfig dnsTestConfig = (DnsTestConfig) testProfile.mDnsTestConfigs.get(i);
			DnsTest dnsTest = new DnsTest(this, dnsTestConfig, context);
			testThreads.add(dnsTest);
		}

		for (int i = 0; i < testProfile.mPingTestConfigs.size(); i++) {
			PingTestConfig pingTestConfig = (PingTestConfig) testProfile.mPingTestConfigs.get(i);
			PingTest pingTest = new PingTest(this, pingTestConfig);
			testThreads.add(pingTest);
		}

		for (int i = 0; i < testProfile.mTraceTestConfigs.size(); i++) {
			TraceTestConfig traceTestConfig = (TraceTestConfig) testProfile.mTraceTestConfigs.get(i);
			TraceTest traceTest = new TraceTest(this, traceTestConfig);
			testThreads.add(traceTest);
		}

		for (int i = 0; i < testProfile.mHttpTestConfigs.size(); i++) {
			HttpTestConfig httpTestConfig = (HttpTestConfig) testProfile.mHttpTestConfigs.get(i);
			HttpTest HttpTest = new HttpTest(this, httpTestConfig);
			testThreads.add(HttpTest);
		}

		for (int i = 0; i < testProfile.mFtpTestConfigs.size(); i++) {
			FtpTestConfig FtpTestConfig = (FtpTestConfig) testProfile.mFtpTestConfigs.get(i);
			FtpTest FtpTest = new FtpTest(this, FtpTestConfig);
			testThreads.add(FtpTest);
		}

		for (int i = 0; i < testProfile.mVideoTestConfigs.size(); i++) {
			VideoTestConfig videoTestConfig = (VideoTestConfig) testProfile.mVideoTestConfigs.get(i);
			VideoTest videoTest = new VideoTest(this, videoTestConfig);
			testThreads.add(videoTest);
		}

		for (int i = 0; i < testProfile.mAudioTestConfigs.size(); i++) {
			AudioTestConfig audioTestConfig = (AudioTestConfig) testProfile.mAudioTestConfigs.get(i);
			AudioTest audioTest = new AudioTest(this, audioTestConfig);
			testThreads.add(audioTest);
		}

		// Browse tests
		for (int i = 0; i < testProfile.mBrowseTestConfigs.size(); i++) {
			BrowseTestConfig browseTestConfig = (BrowseTestConfig) testProfile.mBrowseTestConfigs.get(i);
			BrowseTest browseTest = new BrowseTest(this, browseTestConfig);
			testThreads.add(browseTest);
		}

		// Youtube tests
		for (int i = 0; i < testProfile.mYoutubeTestConfigs.size(); i++) {
			YoutubeTestConfig youtubeTestConfig = (YoutubeTestConfig) testProfile.mYoutubeTestConfigs.get(i);
			YoutubeTest youtubeTest = new YoutubeTest(this, youtubeTestConfig);
			testThreads.add(youtubeTest);

		}

		dirtyDisplay = false;

		// Runner thread: it owns the run's sequencing, and every interrupt path writes the partial
		// results before it returns.
		runTestsThread = new Thread() {

			public void run() {

				// Run the connection test first; the other tests only run if it
				// passed or failed on the connection timeout.
				ConnectionTest firstTest;
				// Index 0 is the connection test added first above; the cast depends on that
				// order.
				firstTest = (ConnectionTest) testThreads.get(0);
				String path;

				firstTest.start();

				try {
					// join blocks until the connection test thread ends; an interrupt here, as
					// sent by onBackPressed, saves and stops the run.
					firstTest.join();
				} catch (InterruptedException e) {
					// The path is the working dir, then the profile name, then ".aur", with no
					// separator added. For example, profile "Lobby" gives GetWorkingDir() +
					// "Lobby.aur". On interrupt the partial results are written and the runner
					// ends.
					path = UserExperienceEngine.GetWorkingDir() + testProfile.mTestProfileName + ".aur";
					SerializationManager.SerializeUxTestResult(path, testProfile);
					Log.d("SAVE LOCAL ON INTERRUPT", path + "/" + testProfile);
					e.printStackTrace();
					return;
				}

				// Wait while the connection test is still running or pending.
				while (firstTest.result.GetState() == UxTestResult.TEST_STATES.RUNNING
						|| firstTest.result.GetState() == UxTestResult.TEST_STATES.PENDING) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						path = UserExperienceEngine.GetWorkingDir() + testProfile.mTestProfileName + ".aur";
						SerializationManager.SerializeUxTestResult(path, testProfile);
						Log.d("SAVE LOCAL ON INTERRUPT", path + "/" + testProfile);
						return;
					}
				}

				// The other tests run only on PASS, or on FAIL whose reason matches the timeout
				// text, ignoring case. For example, FAIL with reason "connection took longer than
				// timeout setting" still runs them, while FAIL for any other reason skips straight
				// to the save below.
				if (UxTestResult.TEST_STATES.PASS == firstTest.result.GetState() || (UxTestResult.TEST_STATES.FAIL == firstTest.result
								.GetState() && firstTest.result.failReason
								.equalsIgnoreCase("Connection took longer than Timeout Setting"))) {
					// Run the rest
					for (int i = 1; i < testThreads.size() && !isInterrupted(); i++) {
						try {

							// The wait sits in a while loop so a wakeup while isPaused is still
							// true goes back to waiting; an interrupt during the wait leads to the
							// catch below.
							if (isPaused == true) {
								synchronized (pauseObj) {
									while (isPaused == true) {
										pauseObj.wait();
									}
								}
							}

							RunTestThread testThread = (RunTestThread) testThreads.get(i);
							// Each RunTestThread is started here and only once, and the runner
							// joins it before the next one, so tests never overlap.
							testThread.start();
							currentTestThread = testThreads.get(i);
							// The skip button interrupts the test thread, not the runner, so this
							// join returns normally when that test ends and the loop goes on.
							testThreads.get(i).join();
						} catch (InterruptedException e) {
							path = UserExperienceEngine.GetWorkingDir() + testProfile.mTestProfileName + ".aur";
							SerializationManager.SerializeUxTestResult(path, testProfile);
							Log.d("SAVE LOCAL ON INTERRUPT", path + "/" + testProfile);
							return;
						}
					}
				}

				int count = 0;
				// Gives the YouTube test up to 100 waits of 100 ms, about 10 seconds, to clear
				// waitForYoutubeRelease before saving.
				while (waitForYoutubeRelease == true && count < 100) {
					Log.d("DEBUG", "waitforyoutube release");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// Killed thread
						path = UserExperienceEngine.GetWorkingDir() + testProfile.mTestProfileName + ".aur";
						SerializationManager.SerializeUxTestResult(path, testProfile);
						Log.d("SAVE LOCAL ON INTERRUPT", path + "/" + testProfile);
						e.printStackTrace();
					}
					count++;
				}

				// Normal end of the run: the whole profile, with all results, is written to the
				// working dir plus the profile name plus ".aur".
				path = UserExperienceEngine.GetWorkingDir() + testProfile.mTestProfileName + ".aur";
				SerializationManager.SerializeUxTestResult(path, testProfile);
				Log.d("SAVE LOCAL", path + "/" + testProfile);

				// Tells the profile activity that there are results to save.
				UxTestProfileActivity.pendingSaveResult = true;
				finish();
			}
		};
		// Both flags are set before start so the runner cannot finish before they are set.
		isResultSaved = false;
		testProfile.mPendingSave = true;
		runTestsThread.start();
	}

	/**
	 * Builds a two-cell row with text in both cells, with no spinner case; onClick uses it to lay
	 * out each result. Any exception is logged and the row is dropped.
	 */
	public void AddRow(String leftCell, String rightCell, boolean leftCellBold, boolean rightCellBold) {
		try {
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			TextView rowLabel = new TextView(this);
			rowLabel.setText(leftCell);
			LinearLayout.LayoutParams tlpLeft = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			tlpLeft.setMargins(1, 1, 1, 1);
			tlpLeft.weight = 1;
			tlpLeft.height = tlpLeft.MATCH_PARENT;
			rowLabel.setLayoutParams(tlpLeft);
			rowLabel.setBackgroundColor(getResources().getColor(R.color.profile_green));
			rowLabel.setTextColor(Color.WHITE);
			if (leftCellBold == true)
				rowLabel.setTypeface(null, Typeface.BOLD);

			tr.addView(rowLabel);

			LinearLayout.LayoutParams tlpRight = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			tlpRight.setMargins(1, 1, 1, 1);
			tlpRight.weight = 1;
			tlpRight.height = tlpRight.WRAP_CONTENT;

			TextView rowDetail = new TextView(this);
			rowDetail.setText(rightCell);
			rowDetail.setLayoutParams(tlpRight);
			rowDetail.setBackgroundColor(getResources().getColor(R.color.profile_green));
			rowDetail.setTextColor(Color.WHITE);
			if (rightCellBold == true)
				rowDetail.setTypeface(null, Typeface.BOLD);

			tr.addView(rowDetail);

			resultTable.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			Log.d("View Result", e.toString());
		}
	}

	/**
	 * Block tap: shows the tapped test's details in resultTable, chosen by the runtime type of its
	 * result. Each branch clears the table first, and its first row is the test name with its
	 * state.
	 */
	@Override
	public void onClick(View v) {

		UxTestBlock b1 = (UxTestBlock) v;
		if(b1 == null)
		{
			return;
		}
		// Taps are ignored while the current test is YouTube, video or audio, because the code
		// below would hide the views that test is playing in.
		if(currentTestThread instanceof YoutubeTest || currentTestThread instanceof VideoTest || currentTestThread instanceof AudioTest) {
			return;
		}
		
		// Marks the display as user-controlled, so AddToResultWindow stops posting to the scroll
		// view.
		dirtyDisplay = true;

		// If you changed screen focus, disable the video surface and youtube
		// core.
		ShowMediaSurface(false, null);
		ShowWebView(false);
		ShowYoutube(false);
		
		// Display result based on the test.
		UxTestResult result = b1.uxTestConfig.testResult;

		if (result instanceof ConnectionTestResult) {
			try {
				ConnectionTestResult connResult = (ConnectionTestResult) result;

				ClearAllRows();
				AddRow(connResult.testName, connResult.GetStateString(), true, true);

				AddRow("SSID/AP", connResult.ssidAp, false, false);

				AddRow("Hotspot Auth Req'd", (connResult.hotspot == true) ? "Yes" : "No", false, false);
				AddRow("Pass/Fail", connResult.GetStateString(), true, true);

				AddRow("Failure Reason", connResult.failReason, false, false);
				// Connection time is shown in ms, while its threshold is shown in seconds.
				AddRow("Connection Time", Long.toString(connResult.totalConnectionTimeMs) + " ms", false, false);

				AddRow("Connection Time Threshold", Integer.toString(connResult.connectionTimeThreshold) + " seconds", false, false);
				AddRow("AP Signal Strength", Integer.toString(connResult.apSignalStrength) + " dBm", false, false);

				AddRow("DHCP Address", connResult.dhcpAddress, false, false);
				AddRow("Gateway IP Address", connResult.gatewayAddress, false, false);
			} catch (Exception e) {
				Log.d("View Result", e.toString());
			}

		} else if (result instanceof DnsResult) {
			DnsResult dnsResult = (DnsResult) result;

			try {
				ClearAllRows();
				AddRow(dnsResult.testName, dnsResult.GetStateString(), true, true);
				AddRow("Host To Resolve", dnsResult.hostToResolve, false, false);

				AddRow("Auto/Manual DNS", (dnsResult.autoDns == true) ? "Auto" : "Manual", false, false);

				AddRow("DNS Servers", dnsResult.primaryDnsIp + "\n" + dnsResult.secondaryDnsIp, false, false);

				// Adding PassFail info
				AddRow("Pass/Fail", dnsResult.GetStateString(), true, true);

				// Adding Success rate info
				AddRow("Success Rate", Float.toString(dnsResult.GetSuccessRate() * 100) + "%", false, false);
				AddRow("Success Rate Threshold", Float.toString(dnsResult.successRateThreshold) + "%", false, false);
				AddRow("Test Result", Integer.toString(dnsResult.nPassedIterations) + "/" + Integer.toString(dnsResult.GetNumIterations()) + " passed", false, false);

				// Adding info about average dns response time
				AddRow("Average DNS Response Time", String.format("%.2f ms", dnsResult.averageDnsResponseTime), false, false);
				AddRow("Timeout Threshold", Float.toString(dnsResult.mTimeoutMs) + " ms", false, false);

				// Each iteration shows as "Pass: 12.34 ms" or "Fail: ...", followed by its failure
				// reason on a new line when one is set, with a blank line between iterations.
				String strIterations = "";
				for (int i = 0; i < dnsResult.results.size(); i++) {
					strIterations += String.format("%s: %.2f ms", dnsResult.results.get(i).pass ? "Pass" : "Fail", dnsResult.results.get(i).resolveTimeMs);

					if (dnsResult.results.get(i).failureReason != null) {
						strIterations += "\n" + dnsResult.results.get(i).failureReason;
					}
					strIterations += "\n\n";
				}
				AddRow("Iterations", strIterations, false, false);

			} catch (Exception e) {
				Log.d("View Result", e.toString());
			}
		} else if (result instanceof PingTestResult) {
			PingTestResult pingResult = (PingTestResult) result;

			try {
				ClearAllRows();
				AddRow(pingResult.testName, pingResult.GetStateString(), true, true);
				AddRow("Hostname", pingResult.hostToPing, false, false);

				// Adding PassFail info
				AddRow("Pass/Fail", pingResult.GetStateString(), true, true);

				// Adding Success rate info
				AddRow("Success Rate", String.format("%.1f%%", pingResult.GetSuccessRate() * 100), false, false);
				AddRow("Success Rate Threshold", Float.toString(pingResult.successRateThreshold) + "%", false, false);
				AddRow("Test Result", Integer.toString(pingResult.nPassedIterations) + "/" + Integer.toString(pingResult.GetNumIterations()) + " passed", false, false);

				// Adding avg rtt info
				AddRow("Average RTT", String.format("%.2f ms", pingResult.avgRtt), false, false);

				AddRow("Max RTT", Float.toString(pingResult.maxRtt) + " ms", false, false);

				String strIterations = "";
				for (int i = 0; i < pingResult.pingSummaries.size(); i++) {
					// A zero average RTT is shown as "Timeout". Otherwise the entry passes only
					// when rttAvg is below timeOut, so with timeOut 1000 an average of 45.2 shows
					// "Pass: 45.20 ms (avg)".
					if (pingResult.pingSummaries.get(i).rttAvg != 0) {
						strIterations += String.format("%s: %.2f ms (avg)", pingResult.pingSummaries.get(i).rttAvg < pingResult.timeOut ? "Pass" : "Fail", pingResult.pingSummaries.get(i).rttAvg);

					} else {
						strIterations += "Timeout";
					}
					strIterations += "\n\n";
				}
				AddRow("Iterations", strIterations, false, false);
			} catch (Exception e) {
				Log.d("View Result", e.toString());
			}
		} else if (result instanceof TraceTestResult) {
			TraceTestResult traceResult = (TraceTestResult) result;

			try {
				ClearAllRows();
				AddRow(traceResult.testName, traceResult.GetStateString(), true, true);
				AddRow("Hostname", traceResult.hostName, false, false);

				// Adding PassFail info
				AddRow("Pass/Fail", traceResult.GetStateString(), true, true);

				AddRow("Destination RTT", Float.toString(traceResult.destinationRtt), false, false);
				// With no hop list, the method returns early and the table keeps only the rows
				// added so far.
				if (traceResult.pingSummaries == null) {
					return;
				}

				String strIterations = "";
				for (int i = 0; i < traceResult.pingSummaries.size(); i++) {

					if (traceResult.pingSummaries.get(i).mPingResults.size() > 0) {
						// Each hop uses only its first ping result, for example "12.50 ms: host
						// (ip)"; an RTT of exactly 0 gets " - Timeout" appended.
						strIterations += String.format("%.2f ms: %s (%s)", traceResult.pingSummaries
								.get(i).mPingResults.get(0).rtt,
								traceResult.pingSummaries.get(i).mPingResults.get(0).host,
								traceResult.pingSummaries.get(i).mPingResults.get(0).ipAddress);

						if (traceResult.pingSummaries.get(i).mPingResults.get(0).rtt == 0) {
							strIterations += " - Timeout";
						}

					} else {
						strIterations += "Invalid trace result";
					}
					strIterations += "\n\n";
				}
				AddRow("Hops", strIterations, false, false);

			} catch (Exception e) {
				Log.d("View Result", e.toString());
			}
		} else if (result instanceof HttpTestResult) {
			HttpTestResult httpResult = (HttpTestResult) result;

			try {
				ClearAllRows();
				AddRow(httpResult.testName, httpResult.GetStateString(), true, true);
				AddRow("URL", httpResult.url, false, false);

				// Adding PassFail info
				AddRow("Pass/Fail", httpResult.GetStateString(), true, true);
				AddRow("Failure Reason", httpResult.failReason, false, false);

				// Adding Success rate info
				AddRow("Success Rate", Float.toString(httpResult.GetSuccessRate() * 100) + "%", false, false);

				AddRow("Success Rate Threshold", Float.toString(httpResult.successRateThreshold) + "%", false, false);

				AddRow("Test Result", Integer.toString(httpResult.nPassedIterations) + "/" + Integer.toString(httpResult.GetNumIterations()) + " passed", false, false);

				// Adding download speed info
				AddRow("Avg Download Speed", String.format("%.2f Mbps", httpResult.avgDownloadSpeedMbps), false, false);
				AddRow("Download Avg Speed Threshold", String.format("%.2f Mbps", httpResult.avgDownloadSpeedThresholdMbps), false, false);

				String strIterations = "";
				for (int i = 0; i < httpResult.throughputs.size(); i++) {
					// Throughput is divided by 1048576 (2^20) to get the Mbps figure; for example
					// 3145728 gives 3.00, which passes against a 2.5 threshold because the test is
					// >=.
					strIterations += String.format("%s: %.2f Mbps", (httpResult.throughputs.get(i).floatValue() / (1048576) >= httpResult.avgDownloadSpeedThresholdMbps ? "Pass" : "Fail"), httpResult.throughputs.get(i).floatValue() / (1048576));
					strIterations += "\n\n";
				}
				AddRow("Iterations", strIterations, false, false);
			} catch (Exception e) {
				Log.d("View Result", e.toString());
			}
		} else if (result instanceof FtpTestResult) {
			FtpTestResult FtpResult = (FtpTestResult) result;

			try {
				ClearAllRows();
				AddRow(FtpResult.testName, FtpResult.GetStateString(), true, true);
				AddRow("URL", FtpResult.url, false, false);

				// Adding PassFail info
				AddRow("Pass/Fail", FtpResult.GetStateString(), true, true);

				// Adding Success rate info
				AddRow("Success Rate", Float.toString(FtpResult.GetSuccessRate() * 100) + "%", false, false);

				AddRow("Success Rate Threshold", Float.toString(FtpResult.successRateThreshold) + "%", false, false);

				AddRow("Test Result", Integer.toString(FtpResult.nPassedIterations) + "/" + Integer.toString(FtpResult.GetNumIterations()) + " passed", false, false);

				// Adding download speed info
				AddRow("Avg Download Speed", String.format("%.2f Mbps", FtpResult.avgDownloadSpeedMbps), false, false);
				AddRow("Download Avg Speed Threshold", String.format("%.2f Mbps", FtpResult.avgDownloadSpeedThresholdMbps), false, false);

				String strIterations = "";
				for (int i = 0; i < FtpResult.throughputs.size(); i++) {
					// Same conversion as HTTP: each throughput over 2^20 is compared with the
					// threshold using >=, so a value equal to the threshold passes.
					strIterations += String.format("%s: %.2f Mbps", (FtpResult.throughputs.get(i).floatValue() / (1048576) >= FtpResult.avgDownloadSpeedThresholdMbps ? "Pass" : "Fail"), FtpResult.throughputs.get(i).floatValue() / (1048576));
					strIterations += "\n\n";
				}
				AddRow("Iterations", strIterations, false, false);
			} catch (Exception e) {
				Log.d("View Result", e.toString());
			}
		} else if (result instanceof VideoTestResult) {
			VideoTestResult videoResult = (VideoTestResult) result;

			try {
				ClearAllRows();
				AddRow(videoResult.testName, videoResult.GetStateString(), true, true);
				AddRow("URL", videoResult.url, false, false);

				// Adding PassFail info
				AddRow("Pass/Fail", videoResult.GetStateString(), true, true);

				AddRow("Failure Reason", videoResult.failReason, false, false);
				// Video shows start-up time, freeze rate and interruptions, with no per-iteration
				// list.
				AddRow("Start-up Time", String.format("%.2f seconds", videoResult.startupTimeSecs), false, false);
				AddRow("Freeze Rate", String.format("%.2f", videoResult.freezeRate), false, false);
				AddRow("Interruptions", Integer.toString(videoResult.nInterruptions), false, false);
			} catch (Exception e) {
				Log.d("View Result", e.toString());
			}

		} else if (result instanceof AudioTestResult) {
			AudioTestResult audioResult = (AudioTestResult) result;

			try {
				ClearAllRows();
				AddRow(audioResult.testName, audioResult.GetStateString(), true, true);
				AddRow("URL", audioResult.url, false, false);

				// Adding PassFail info
				AddRow("Pass/Fail", audioResult.GetStateString(), true, true);

				AddRow("Failure Reason", audioResult.failReason, false, false);
				
				AddRow("Start-up Time", String.format("%.2f seconds", audioResult.startupTimeSecs), false, false);
				AddRow("Freeze Rate", String.format("%.2f", audioResult.freezeRate), false, false);
				AddRow("Interruptions", Integer.toString(audioResult.nInterruptions), false, false);

			} catch (Exception e) {
				Log.d("View Result", e.toString());
			}

		} else if (result instanceof BrowseTestResult) {
			BrowseTestResult browseResult = (BrowseTestResult) result;

			try {
				ClearAllRows();
				AddRow(browseResult.testName, browseResult.GetStateString(), true, true);
				AddRow("URL", browseResult.url, false, false);

				// Adding PassFail info
				AddRow("Pass/Fail", browseResult.GetStateString(), true, true);

				// Unlike the other result views, the failure reason row here is bold.
				AddRow("Failure Reason", browseResult.failReason, true, true);
				// Adding Success rate info
				AddRow("Success Rate", Float.toString(browseResult.GetSuccessRate() * 100) + "%", false, false);

				AddRow("Success Rate Threshold", Float.toString(browseResult.successRateThreshold) + "%", false, false);

				AddRow("Test Result", Integer.toString(browseResult.nPassedIterations) + "/" + Integer.toString(browseResult.GetNumIterations()) + " passed", false, false);

				// Adding download time info
				AddRow("Avg Download Time", String.format("%.2f secs", browseResult.avgDownloadTime), false, false);
				AddRow("Max Time Threshold", Float.toString(browseResult.maxTimeThreshold) + " secs", false, false);
				String strIterations = "";
				for (int i = 0; i < browseResult.loadTimesSeconds.size(); i++) {
					// A load passes only when strictly below maxTimeThreshold; with a threshold of
					// 3.0, 2.4 shows "Pass: 2.40 secs" and exactly 3.0 shows "Fail".
					strIterations += String.format("%s: %.2f secs", (browseResult.loadTimesSeconds.get(i) < browseResult.maxTimeThreshold ? "Pass" : "Fail"), browseResult.loadTimesSeconds.get(i));
					strIterations += "\n\n";
				}
				AddRow("Iterations", strIterations, false, false);
				
			} catch (Exception e) {
				Log.d("View Result", e.toString());
			}

		} else if (result instanceof YoutubeTestResult) {
			YoutubeTestResult youtubeResult = (YoutubeTestResult) result;
			try {
				ClearAllRows();
				AddRow(youtubeResult.testName, youtubeResult.GetStateString(), true, true);
				AddRow("URL", youtubeResult.url, false, false);

				// Adding PassFail info
				AddRow("Pass/Fail", youtubeResult.GetStateString(), true, true);

				AddRow("Failure Reason", youtubeResult.failReason, false, false);
				// YouTube results use the same three playback rows as video and audio.
				AddRow("Start-up Time", String.format("%.2f seconds", youtubeResult.startupTimeSecs), false, false);
				AddRow("Freeze Rate", String.format("%.2f", youtubeResult.freezeRate), false, false);
				AddRow("Interruptions", Integer.toString(youtubeResult.nInterruptions), false, false);
			} catch (Exception e) {
				Log.d("View Result", e.toString());
			}
		}
	}

	/**
	 * Both player-initialization callbacks return without doing anything, and the player passed to
	 * the success callback is not stored.
	 */
	@Override
	public void onInitializationFailure(Provider arg0, YouTubeInitializationResult arg1) {
		return;
	}

	@Override
	public void onInitializationSuccess(Provider arg0, YouTubePlayer playerFragment, boolean restored) {
		return;
	}

	/**
	 * Stores the YouTube test in a private static field shared by every instance of the activity.
	 */
	public static void SetYoutubeTestHandler(YoutubeTest youtube) {
		youtubetestHandler = youtube;
	}

}
