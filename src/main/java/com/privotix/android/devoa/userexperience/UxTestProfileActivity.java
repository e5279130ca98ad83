/*
 * Edits one user experience test profile, held in the static testProfile so the edit, run and view
 * screens can reach the same object. onCreate takes the profile from the engine's list by the
 * "idx" extra, or else deserializes the task directory from the extras and uses the first profile
 * loaded. onResume rebuilds one coloured block per test config and, if the profile has a result
 * waiting, asks whether to save it. A block tap opens an edit screen in configure mode or a result
 * screen otherwise, and the start button checks the connection settings before handing the profile
 * to RunUxTestActivity. Saving a result goes through project selection and TaskDetailActivity, and
 * onActivityResult then writes the .aup and .aur files into the returned directory.
 */
package com.privotix.android.devoa.userexperience;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.project.ProjectListActivity;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.taskresult.TaskDetailActivity;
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
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UxTestProfileActivity extends MyBaseActivity implements OnClickListener{
	public ImageButton btnStart;
	public Button btnSave;
	public Button btnConfigure,btnViewResults;
    /**
     * Reset to false in onCreate; as a static it would otherwise keep its value from an earlier
     * instance of this screen.
     */
    public static boolean pendingSaveResult = false;
    
	/**
	 * Static, so a new instance of this screen replaces it for every reader, including the
	 * anonymous listeners below and the static setters of the screens this one opens.
	 */
	public static TestProfile testProfile; // the working test profile to modify
	/**
	 * -1 means the screen was not opened from a saved task. Otherwise it holds the task id from
	 * the SELECTED_TASK_ID extra, and saveUxResult uses it to choose between editing that task and
	 * creating a new one.
	 */
	public static int mCurrentTaskId = -1;
	/**
	 * Both request codes must match the branches in onActivityResult, which tells the two
	 * returning screens apart by them.
	 */
	private static int INTENT_REQUEST_SAVE_TASK = 1001;
	private static int INTENT_REQUEST_SELECT_PROJECT = 1002;
	
	public EditText editText;
	
	/**
	 * True when a block tap opens the edit screen for its config, false when it opens the result
	 * view. Only the two tab buttons change it, and each change is followed by ReflectTabs.
	 */
	public boolean configureMode;
	public int testIdx = -1;
	public boolean isResultSaved;
	/**
	 * Copy of mCurrentTaskId taken when a save starts.
	 */
	private int taskID = -1;
	
	/**
	 * Paints the active tab medium blue and the other dark blue, so it must run after every change
	 * to configureMode or the tabs show the wrong mode.
	 */
	public void ReflectTabs()
	{
		if (configureMode) {
			btnConfigure.setBackgroundColor(getResources().getColor(R.color.medium_blue));
			btnViewResults.setBackgroundColor(getResources().getColor(R.color.dark_blue));
		}
		else
		{
			btnConfigure.setBackgroundColor(getResources().getColor(R.color.dark_blue));
			btnViewResults.setBackgroundColor(getResources().getColor(R.color.medium_blue));				
		}		
	}
	
	@TargetApi(14)
	@Override
	public void onCreate(Bundle savedInvanceState){
		super.onCreate(savedInvanceState);
		
		Intent intent = this.getIntent();
		// -1 is the default when no "idx" extra exists, which selects the task-directory branch
		// below.
		int idx = intent.getIntExtra("idx", -1);
		// These statics are reset because they outlive the previous instance of this activity.
		isResultSaved = false;
		pendingSaveResult = false;
		mCurrentTaskId = -1;
		
		// Get our singleton
		UserExperienceEngine eng = DevoAndroidApplication.GetUserExperienceEngine();
		
		if (idx != -1) {
			// The same object as in the engine's list, so edits here change the listed profile
			// directly rather than a copy.
			testProfile = UserExperienceEngine.mTestProfiles.get(idx);
		} else {
			// No profile index given; load the test profile from the task directory.
			intent.getExtras().getString("TASK_UX_PROFILE", null);
			String taskProfileDir = intent.getExtras().getString("TASK_UX_PROFILE_DIR", null);
			// Kept so a result saved later updates this task rather than creating a new one.
			mCurrentTaskId = intent.getExtras().getInt("SELECTED_TASK_ID", -1);			
			
			// On failure the activity finishes and returns before setContentView, so none of the
			// view code below runs against a missing layout or profile.
			if (!eng.DeserializeTask(taskProfileDir)) {
				Toast.makeText(this, "Failed to load UX Task", Toast.LENGTH_LONG).show();
				this.finish();
				return;
			} else {
				// If deserialization loads no profiles, testProfile keeps whatever value the
				// static already held.
				if (!UserExperienceEngine.mTestProfiles.isEmpty())
					testProfile = UserExperienceEngine.mTestProfiles.get(0);
			}
		}	
		
		// Keeps the keyboard hidden on entry, even though the profile name field is on the screen.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.ux_test_profile);
		
		// Every visit starts in configure mode; ReflectTabs further down paints the tabs to match.
		configureMode = true;
		btnConfigure = (Button)findViewById(R.id.buttonConfigure);
		btnViewResults = (Button)findViewById(R.id.buttonResult);
		
		btnConfigure.setOnClickListener(new OnClickListener(){
	    	 
			 @Override
			 public void onClick(View v) {
				 if (!configureMode) {
					 configureMode = true;
					 ReflectTabs();
				 }								 
			 }
	     });
		
		btnViewResults.setOnClickListener(new OnClickListener(){
	    	 
			 @Override
			 public void onClick(View v) {
				 
				 // The connection test's state is used to decide whether the profile has been run.
				 // For example, a new profile still has a PENDING connection result, so the tap
				 // only shows a toast and the screen stays in configure mode.
				 if (testProfile.mConnectionConfig.testResult.GetState() == UxTestResult.TEST_STATES.PENDING) {
					 Toast.makeText(UxTestProfileActivity.this, "Test has not been run. No result to display.", Toast.LENGTH_LONG).show();
				 }
				 else if (configureMode) {
					 configureMode = false;
					 ReflectTabs();
				 }												 
			 }
	     });
		
		ReflectTabs();		
		
		
		// getActionBar is the platform action bar; the @TargetApi(14) annotation above marks this
		// method as targeting that API level.
		ActionBar actionBar = this.getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.test_ux);
		this.setTitle("Test Profile");
		TextView textViewPrj = (TextView)findViewById(R.id.textViewProjectName);
		// Also refreshed in onResume, so a project opened on another screen shows up when the user
		// returns.
		ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject();
		if (prj != null){
			textViewPrj.setText(prj.getProjectName());
		} else {
			textViewPrj.setText("(No project open)");
		}
		
		editText = (EditText) findViewById(R.id.editProfileTestName);		
		// The field starts with the stored name; onKeyDown compares the two to decide whether the
		// name was edited.
		editText.setText(testProfile.mTestProfileName);
		
		ImageButton addNewTestBtn = (ImageButton) findViewById(R.id.btn_ux_add_test_to_profile);
		addNewTestBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				// Create an instance of the dialog fragment and show it
			    UxNewTestFragment dialog = new UxNewTestFragment();
			    // The dialog is a fragment shown through the activity's fragment manager under
			    // this tag.
			    dialog.show(getFragmentManager(), "NoticeDialogFragment");			    
			}	        
	    });
		
		btnSave = (Button) findViewById(R.id.btnSaveTitle);
		// The activity itself handles the click; onClick(View) tells btnSave, btnStart and the
		// test blocks apart by identity.
		btnSave.setOnClickListener(this);
				
		ImageButton btnDelete = (ImageButton) findViewById(R.id.btn_ux_delete_test_profile);
		btnDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UxTestProfileActivity.this);
					builder.setTitle("Confirm Delete");
					builder.setMessage("Do you want to delete this profile?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							// Goes through the engine held in UserExperienceActivity.eng, which
							// onResume restores if it is null. The screen then finishes because
							// its profile no longer exists.
							UserExperienceActivity.eng.DeleteTestProfile(testProfile);
								 
							dialog.dismiss();
							UxTestProfileActivity.this.finish();
						}

					});
					
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});

					AlertDialog alert = builder.create();
					alert.show();
			}
	    });
	      
		btnStart = (ImageButton) findViewById(R.id.btn_ux_start_test);
		// Like btnSave, handled by onClick(View) below.
		btnStart.setOnClickListener(this);										
	}
	
	/**
	 * Besides choosing a colour, this writes to the result: a block whose state is RUNNING is set
	 * back to PENDING before colouring. PASS is green, FAIL and ERROR are red, and PENDING or any
	 * other state is grey.
	 */
	public void SetBlockColor(UxTestBlock testBlock)
	{
		// A block still marked RUNNING is reset to PENDING
		if (testBlock.uxTestConfig.testResult.GetState() == UxTestResult.TEST_STATES.RUNNING)
			testBlock.uxTestConfig.testResult.state = UxTestResult.TEST_STATES.PENDING;				
		
		switch (testBlock.uxTestConfig.testResult.GetState()) {
		case RUNNING:
			testBlock.setBackgroundColor(getResources().getColor(R.color.dark_blue));				
			break;

		case PASS:			
			testBlock.setBackgroundColor(getResources().getColor(R.color.profile_green));
			break;
			
		case FAIL:
			testBlock.setBackgroundColor(getResources().getColor(R.color.home_activity_color_bottom_bar_red));
			break;			

		case PENDING:
			testBlock.setBackgroundColor(getResources().getColor(R.color.medium_grey));
			break;
			
		case ERROR:
			testBlock.setBackgroundColor(getResources().getColor(R.color.home_activity_color_bottom_bar_red));
			break;
			
		default:
			testBlock.setBackgroundColor(getResources().getColor(R.color.medium_grey));
			break;
		}
	}		
	
	/**
	 * Clears and refills four layouts: connection (the single connection config), IP (DNS, ping,
	 * trace), protocol (HTTP, FTP) and application (video, audio, browse, YouTube). Each block is
	 * an 80 dp square holding an icon and the config name, with this activity as its click
	 * listener so onClick can dispatch on the config type. Within a layout, blocks appear in list
	 * order, grouped by type.
	 */
	public void BuildTestBlocks()
	{
		LinearLayout layout;
		
		layout = (LinearLayout)findViewById(R.id.layoutConnection);
		// Each layout is emptied first because this runs on every resume and after every added
		// test; without it the blocks would be duplicated.
		layout.removeAllViews();
		
		// Create a test block for the test configuration
		UxTestBlock testBlock = new UxTestBlock(this);
		testBlock.setOnClickListener(this);
		testBlock.uxTestConfig = testProfile.mConnectionConfig;
		SetBlockColor(testBlock);
		
		testBlock.setOrientation(LinearLayout.VERTICAL);
		
		// 80 dp on each side, converted to pixels for the current screen density by GetValueInDp.
		LayoutParams params = new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80));
		testBlock.setLayoutParams(params);
		
		// The block is attached before its children are added; the children are added in order,
		// icon first and name below it, because the block is vertical.
		layout.addView(testBlock);
		
		ImageView imageView = new ImageView(this);		
		imageView.setImageResource(R.drawable.ico_connection_80);
		testBlock.addView(imageView);		

		TextView textView = new TextView(this);
		textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
		textView.setText(testProfile.mConnectionConfig.mConnectionName);
		testBlock.addView(textView);
				
		layout = (LinearLayout) findViewById(R.id.layoutIp);
		layout.removeAllViews();		
		
		DnsTestConfig dnsTestConfig;
		TraceTestConfig traceTestConfig;
		PingTestConfig pingTestConfig;
		
		// One block per DNS config, each followed by a spacer view.
		for (int i = 0; i < testProfile.mDnsTestConfigs.size(); i++) {
			dnsTestConfig = testProfile.mDnsTestConfigs.get(i);
			
			// Create a test block for the test configuration
			testBlock = new UxTestBlock(this);
			testBlock.setOnClickListener(this);
			testBlock.uxTestConfig = dnsTestConfig;
			SetBlockColor(testBlock);
			
			testBlock.setOrientation(LinearLayout.VERTICAL);
			
			params = new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80));
			testBlock.setLayoutParams(params);
			
			layout.addView(testBlock);			
			
			imageView = new ImageView(this);		
			imageView.setImageResource(R.drawable.ico_dns_80);
			
			testBlock.addView(imageView);		

			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(dnsTestConfig.mDnsTestName);
			testBlock.addView(textView);
			
			// Spacer 8 dp wide and 0 high with weight 1, so spare width in the row is shared
			// equally among the spacers. With three blocks and three spacers, each spacer gets a
			// third of the leftover width.
			View view = new View(this);
			LayoutParams viewParams = new LinearLayout.LayoutParams(this.GetValueInDp(8), GetValueInDp(0), 1);
			view.setLayoutParams(viewParams);
			layout.addView(view);
		}
		
		// Ping blocks follow the DNS blocks in the same IP row.
		for (int i = 0; i < testProfile.mPingTestConfigs.size(); i++) {
			pingTestConfig = testProfile.mPingTestConfigs.get(i);
			
			// Create a test block for the test configuration
			testBlock = new UxTestBlock(this);
			testBlock.setOnClickListener(this);
			testBlock.uxTestConfig = pingTestConfig;
			SetBlockColor(testBlock);
			
			testBlock.setOrientation(LinearLayout.VERTICAL);
			
			params = new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80));
			testBlock.setLayoutParams(params);
			
			layout.addView(testBlock);			
			
			imageView = new ImageView(this);		
			imageView.setImageResource(R.drawable.ico_ping_80);
			testBlock.addView(imageView);		

			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(pingTestConfig.mPingTestName);
			testBlock.addView(textView);
			
			View view = new View(this);
			LayoutParams viewParams = new LinearLayout.LayoutParams(this.GetValueInDp(8), GetValueInDp(0), 1);
			view.setLayoutParams(viewParams);
			layout.addView(view);
		}

		// Trace blocks come last in the IP row.
		for (int i = 0; i < testProfile.mTraceTestConfigs.size(); i++) {
			traceTestConfig = testProfile.mTraceTestConfigs.get(i);
			
			// Create a test block for the test configuration
			testBlock = new UxTestBlock(this);
			testBlock.setOnClickListener(this);
			testBlock.uxTestConfig = traceTestConfig;
			SetBlockColor(testBlock);
			
			testBlock.setOrientation(LinearLayout.VERTICAL);
			
			params = new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80));
			testBlock.setLayoutParams(params);
			
			layout.addView(testBlock);			
			
			imageView = new ImageView(this);		
			imageView.setImageResource(R.drawable.ico_trace_80);
			testBlock.addView(imageView);		

			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(traceTestConfig.mTraceTestName);
			testBlock.addView(textView);
			
			View view = new View(this);
			LayoutParams viewParams = new LinearLayout.LayoutParams(this.GetValueInDp(8), GetValueInDp(0), 1);
			view.setLayoutParams(viewParams);
			layout.addView(view);
		}		
		
		// HTTP and FTP blocks share the protocol row.
		layout = (LinearLayout) findViewById(R.id.layoutProtocol);
		layout.removeAllViews();
		
		HttpTestConfig httpTestConfig;
		FtpTestConfig ftpTestConfig;
				
		for (int i = 0; i < testProfile.mHttpTestConfigs.size(); i++) {
			httpTestConfig = testProfile.mHttpTestConfigs.get(i);
			
			// Create a test block for the test configuration
			testBlock = new UxTestBlock(this);
			testBlock.setOnClickListener(this);
			testBlock.uxTestConfig = httpTestConfig;
			SetBlockColor(testBlock);
			
			testBlock.setOrientation(LinearLayout.VERTICAL);

			params = new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80));
			testBlock.setLayoutParams(params);
			
			layout.addView(testBlock);			
									
			imageView = new ImageView(this);			
			imageView.setImageResource(R.drawable.ico_http_80);
			testBlock.addView(imageView);		

			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(httpTestConfig.mHttpTestName);
			testBlock.addView(textView);
			
			View view = new View(this);
			LayoutParams viewParams = new LinearLayout.LayoutParams(this.GetValueInDp(8), GetValueInDp(0), 1);
			view.setLayoutParams(viewParams);
			layout.addView(view);
		}				
		
		for (int i = 0; i < testProfile.mFtpTestConfigs.size(); i++) {
			ftpTestConfig = testProfile.mFtpTestConfigs.get(i);
			
			// Create a test block for the test configuration
			testBlock = new UxTestBlock(this);
			testBlock.setOnClickListener(this);
			testBlock.uxTestConfig = ftpTestConfig;
			SetBlockColor(testBlock);
			
			testBlock.setOrientation(LinearLayout.VERTICAL);
			
			params = new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80));
			testBlock.setLayoutParams(params);
			
			layout.addView(testBlock);			
			
			imageView = new ImageView(this);		
			imageView.setImageResource(R.drawable.ico_ftp_80);
			testBlock.addView(imageView);		

			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(ftpTestConfig.mFtpTestName);
			testBlock.addView(textView);
			
			View view = new View(this);
			LayoutParams viewParams = new LinearLayout.LayoutParams(this.GetValueInDp(8), GetValueInDp(0), 1);
			view.setLayoutParams(viewParams);
			layout.addView(view);
		}	
		
		// The application row holds video, audio, browse and YouTube blocks, in that order.
		layout = (LinearLayout) findViewById(R.id.layoutApplication);
		layout.removeAllViews();
		
		VideoTestConfig videoTestConfig;
		AudioTestConfig audioTestConfig;
		BrowseTestConfig browseTestConfig;
		YoutubeTestConfig youtubeTestConfig;
		
		for (int i = 0; i < testProfile.mVideoTestConfigs.size(); i++) {
			videoTestConfig = testProfile.mVideoTestConfigs.get(i);
			
			// Create a test block for the test configuration
			testBlock = new UxTestBlock(this);
			testBlock.setOnClickListener(this);
			testBlock.uxTestConfig = videoTestConfig;
			SetBlockColor(testBlock);
			
			testBlock.setOrientation(LinearLayout.VERTICAL);

			params = new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80));						
			testBlock.setLayoutParams(params);
			
			layout.addView(testBlock);			
									
			imageView = new ImageView(this);		
			imageView.setImageResource(R.drawable.ico_video_80);
			// Application icons are fixed at 40 dp square; the earlier rows add their icons
			// without layout params.
			LayoutParams params2 = new LinearLayout.LayoutParams(GetValueInDp(40), GetValueInDp(40));
			imageView.setLayoutParams(params2);
			testBlock.addView(imageView);		

			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(videoTestConfig.mVideoTestConfigName);
			testBlock.addView(textView);
			
			View view = new View(this);
			LayoutParams viewParams = new LinearLayout.LayoutParams(this.GetValueInDp(8), GetValueInDp(0), 1);
			view.setLayoutParams(viewParams);
			layout.addView(view);
		}	
		
		for (int i = 0; i < testProfile.mAudioTestConfigs.size(); i++) {
			audioTestConfig = testProfile.mAudioTestConfigs.get(i);
			
			// Create a test block for the test configuration
			testBlock = new UxTestBlock(this);
			testBlock.setOnClickListener(this);
			testBlock.uxTestConfig = audioTestConfig;
			SetBlockColor(testBlock);
			
			testBlock.setOrientation(LinearLayout.VERTICAL);

			params = new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80));						
			testBlock.setLayoutParams(params);
			
			layout.addView(testBlock);										
			
			imageView = new ImageView(this);		
			imageView.setImageResource(R.drawable.ico_audio_80);
			LayoutParams params2 = new LinearLayout.LayoutParams(GetValueInDp(40), GetValueInDp(40));
			imageView.setLayoutParams(params2);
			testBlock.addView(imageView);		

			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(audioTestConfig.mAudioTestConfigName);
			testBlock.addView(textView);
			
			View view = new View(this);
			LayoutParams viewParams = new LinearLayout.LayoutParams(this.GetValueInDp(8), GetValueInDp(0), 1);
			view.setLayoutParams(viewParams);
			layout.addView(view);
		}				
		
		for (int i = 0; i < testProfile.mBrowseTestConfigs.size(); i++) {
			browseTestConfig = testProfile.mBrowseTestConfigs.get(i);
			
			// Create a test block for the test configuration
			testBlock = new UxTestBlock(this);
			testBlock.setOnClickListener(this);
			testBlock.uxTestConfig = browseTestConfig;
			SetBlockColor(testBlock);
			
			testBlock.setOrientation(LinearLayout.VERTICAL);

			params = new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80));						
			testBlock.setLayoutParams(params);
			
			layout.addView(testBlock);										
			
			imageView = new ImageView(this);		
			// Browse tests use the network icon.
			imageView.setImageResource(R.drawable.ico_network);
			LayoutParams params2 = new LinearLayout.LayoutParams(GetValueInDp(40), GetValueInDp(40));
			imageView.setLayoutParams(params2);
			testBlock.addView(imageView);		

			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(browseTestConfig.mBrowseTestConfigName);
			testBlock.addView(textView);
			
			View view = new View(this);
			LayoutParams viewParams = new LinearLayout.LayoutParams(this.GetValueInDp(8), GetValueInDp(0), 1);
			view.setLayoutParams(viewParams);
			layout.addView(view);
		}	
		
		for (int i = 0; i < testProfile.mYoutubeTestConfigs.size(); i++) {
			youtubeTestConfig = testProfile.mYoutubeTestConfigs.get(i);
			
			// Create a test block for the test configuration
			testBlock = new UxTestBlock(this);
			testBlock.setOnClickListener(this);
			testBlock.uxTestConfig = youtubeTestConfig;
			SetBlockColor(testBlock);
			
			testBlock.setOrientation(LinearLayout.VERTICAL);

			params = new LinearLayout.LayoutParams(GetValueInDp(80), GetValueInDp(80));						
			testBlock.setLayoutParams(params);
			
			layout.addView(testBlock);										
			
			imageView = new ImageView(this);		
			// YouTube blocks reuse the video icon and differ from video blocks only in the name
			// shown.
			imageView.setImageResource(R.drawable.ico_video_80);
			LayoutParams params2 = new LinearLayout.LayoutParams(GetValueInDp(40), GetValueInDp(40));
			imageView.setLayoutParams(params2);
			testBlock.addView(imageView);		

			textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			textView.setText(youtubeTestConfig.mYoutubeTestConfigName);
			testBlock.addView(textView);
			
			View view = new View(this);
			LayoutParams viewParams = new LinearLayout.LayoutParams(this.GetValueInDp(8), GetValueInDp(0), 1);
			view.setLayoutParams(viewParams);
			layout.addView(view);
		}	
		
	}
	
	/**
	 * Converts density-independent pixels to whole pixels, dropping any fraction. At density 2.0,
	 * 80 gives 160; at density 1.5, 8 gives 12.
	 */
	public int GetValueInDp(int value)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onResume(){
		super.onResume();				
		// Records this screen under the "userexperience" key in the application-wide lastPage
		// field.
		DevoAndroidApplication.lastPage = "userexperience";
		
		// Rebuilt on every resume so colours and names show changes made by the edit and run
		// screens this one opens.
		BuildTestBlocks();		
		
		TextView textViewPrj = (TextView)findViewById(R.id.textViewProjectName);
		ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject();
		if (prj != null){
			textViewPrj.setText(prj.getProjectName());
		}
		else{
			textViewPrj.setText("(No project open)");
		}
		
		// If the profile has a result waiting to be saved, prompt for save
		if (UxTestProfileActivity.testProfile.mPendingSave) {
			PromptForSave();
					
			UxTestProfileActivity.testProfile.mPendingSave = false;
		}
		
		// Restore the user experience engine if it is missing
        if (UserExperienceActivity.eng == null) {
        
	        UserExperienceActivity.eng = DevoAndroidApplication.GetUserExperienceEngine();
	        Log.d("UX", "Restored UX Eng");
        
        }
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.devo_action_bar, menu);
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value;
		
	    // Only the back key is examined; every other key goes straight to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK))  {        	    	
	    	    
	    	String profileName = editText.getText().toString();
	    	// The comparison ignores case. For example, changing "Office" to "office" counts as
	    	// unchanged, so back leaves without a prompt and that edit is not saved.
	    	if (!profileName.equalsIgnoreCase(testProfile.mTestProfileName)) {
	    		
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Profile Name Changed");
				builder.setMessage("Do you want to save changes?");
				
				// Yes runs the same checks as the save button; if the name is refused, the stored
				// name is put back and the screen stays open.
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The same checks as btnSaveTitle. A refused name keeps the screen open
						// with the stored name restored.
						if (SaveProfileName())
							UxTestProfileActivity.this.finish(); // Close this activity
					}

				});
				
				
				// No leaves without renaming; the stored name is unchanged.
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UxTestProfileActivity.this.finish(); // Close this activity
					}

				});

				AlertDialog alert = builder.create();
				alert.show();
				// The dialog's buttons decide whether the screen closes.
				return true;
	    	}
			
			// The name was not changed, so back behaves as usual.
			value = super.onKeyDown(keyCode, event);
	    	
	    }	    
	    else {
	    	value = super.onKeyDown(keyCode, event);
	    }

	    return value;

	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	public void onClick(View view){
		// Start requires a non-empty SSID and, unless the security type is "None (Open)" or
		// "802.1x" (case ignored), a non-empty key. For example, a "WPA2" connection with an empty
		// key only shows the key toast.
		if (view == btnStart) {			
			if (testProfile.mConnectionConfig.mSSID == null || testProfile.mConnectionConfig.mSSID.isEmpty())
				Toast.makeText(this, "Blank SSID error. Please configure the Connection Test before running test", Toast.LENGTH_LONG).show();			
			else if (!testProfile.mConnectionConfig.mSecurityType.equalsIgnoreCase("None (Open)") &&
					 !testProfile.mConnectionConfig.mSecurityType.equalsIgnoreCase("802.1x") && 
					(testProfile.mConnectionConfig.key == null || testProfile.mConnectionConfig.key.isEmpty()))
				Toast.makeText(this, "Blank security key error. Please configure the Connection Test before running test", Toast.LENGTH_LONG).show();
			else {
				final Intent myIntent = new Intent(this, RunUxTestActivity.class);
				
				// Hand the profile to the run activity
				RunUxTestActivity.SetTestProfile(testProfile);			
				
				this.startActivity(myIntent);
			}
			
		} else if(view==btnSave){
			// The returned result is not needed here; on refusal SaveProfileName has already
			// restored the field and shown a toast.
			SaveProfileName();
		} else {
			// Only btnStart, btnSave and the test blocks use this listener, so any other view
			// reaching this branch is one of the blocks built in BuildTestBlocks.
			UxTestBlock testBlock = (UxTestBlock) view;
			if (testBlock != null) {
				UxTestConfig testConfig = testBlock.uxTestConfig;
				// In configure mode the config's runtime type picks the edit screen, and each
				// screen receives the config through its static setter before it starts.
				if (configureMode) {
					if (testConfig instanceof ConnectionTestConfig) {
						Intent myIntent = new Intent(this, EditUxTestActivityConnection.class);
						// Hand the config to the edit activity
						EditUxTestActivityConnection.SetTestConfig(testConfig);
						startActivity(myIntent);
					} else if (testConfig instanceof DnsTestConfig) {
						Intent myIntent = new Intent(this, EditUxTestActivityDns.class);
						EditUxTestActivityDns.SetTestConfig(testConfig);
						startActivity(myIntent);
					} else if (testConfig instanceof PingTestConfig) {
						Intent myIntent = new Intent(this, EditUxTestActivityPing.class);
						EditUxTestActivityPing.SetTestConfig(testConfig);
						startActivity(myIntent);
					} else if (testConfig instanceof TraceTestConfig) {
						Intent myIntent = new Intent(this, EditUxTestActivityTrace.class);
						EditUxTestActivityTrace.SetTestConfig(testConfig);
						startActivity(myIntent);
					} else if (testConfig instanceof HttpTestConfig) {
						Intent myIntent = new Intent(this, EditUxTestActivityHttp.class);
						EditUxTestActivityHttp.SetTestConfig(testConfig);
						startActivity(myIntent);
					} else if (testConfig instanceof FtpTestConfig) {
						Intent myIntent = new Intent(this, EditUxTestActivityFtp.class);
						EditUxTestActivityFtp.SetTestConfig(testConfig);
						startActivity(myIntent);
					} else if (testConfig instanceof VideoTestConfig) {
						Intent myIntent = new Intent(this, EditUxTestActivityVideo.class);
						EditUxTestActivityVideo.SetTestConfig(testConfig);
						startActivity(myIntent);
					} else if (testConfig instanceof AudioTestConfig) {
						Intent myIntent = new Intent(this, EditUxTestActivityAudio.class);
						EditUxTestActivityAudio.SetTestConfig(testConfig);
						startActivity(myIntent);
					} else if (testConfig instanceof BrowseTestConfig) {
						Intent myIntent = new Intent(this, EditUxTestActivityBrowse.class);
						EditUxTestActivityBrowse.SetTestConfig(testConfig);
						startActivity(myIntent);
					} else if (testConfig instanceof YoutubeTestConfig) {
						Intent myIntent = new Intent(this, EditUxTestActivityYoutube.class);
						EditUxTestActivityYoutube.SetTestConfig(testConfig);
						startActivity(myIntent);
					}
				} else {
					// In result mode every block opens the same view screen, given both the whole
					// profile and the tapped config.
					Intent myIntent = new Intent(this, ViewUxTestActivity.class);
					ViewUxTestActivity.SetTestProfile(testProfile);
					ViewUxTestActivity.SetUxTestConfig(testConfig);
					startActivity(myIntent);
				}
			}
		}
	}
	
	/**
	 * Renames the profile, and its file, to the name in editText. An empty name, one with a
	 * character a file name cannot hold or one another profile has is refused with a toast, the
	 * stored name is restored and false is returned.
	 */
	public boolean SaveProfileName()
	{
		String profileName = editText.getText().toString();
		
		if (profileName.isEmpty()) {
			Toast.makeText(this, "Test profile name cannot be empty", Toast.LENGTH_LONG).show();
			editText.setText(testProfile.mTestProfileName);
			return false;
		}
		
		// The character class matches a double quote, slash, colon, asterisk, question mark, angle
		// brackets or vertical bar. For example, "Lab/1" is refused.
		Pattern pattern = Pattern.compile("[\"\\/:*?<>|]");
		Matcher matcher = pattern.matcher(profileName);
		
		if (matcher.find()) {
			Toast.makeText(this, "Profile name has invalid characters", Toast.LENGTH_LONG).show();
			editText.setText(testProfile.mTestProfileName);
			return false;
		}
		
		// Other profiles are compared ignoring case, so "Home" clashes with an existing "home".
		// The current profile is skipped by reference, so changing only the case of its own name
		// is accepted.
		for (int i = 0; i < UserExperienceEngine.mTestProfiles.size(); i++) {
			if (UserExperienceEngine.mTestProfiles.get(i) != testProfile && profileName.equalsIgnoreCase(UserExperienceEngine.mTestProfiles.get(i).mTestProfileName)){
				Toast.makeText(this, "Duplicate name for test profile", Toast.LENGTH_LONG).show();
				editText.setText(testProfile.mTestProfileName);
				return false;
			}
		}
		
		// The old path has to be built before the name changes, because both paths come from
		// mTestProfileName.
		String fileName = UserExperienceEngine.GetWorkingDir() + testProfile.mTestProfileName + ".aup";
		
		testProfile.mTestProfileName = profileName;
		
		String fileNameNew = UserExperienceEngine.GetWorkingDir() + testProfile.mTestProfileName + ".aup";
		
		File file = new File(fileName);
		
		// Moves the existing profile file to the new name in the same working directory, so the
		// file follows the renamed profile.
		if (file != null)
			file.renameTo(new File(fileNameNew));
		
		// Writes out every profile so the stored data matches the new name.
		UserExperienceEngine.SerializeAll();
		
		Toast.makeText(this, "Test profile name saved", Toast.LENGTH_LONG).show();
		return true;
	}
	
	/**
	 * Maps the dialog's index to a test type: 0 DNS, 1 ping, 2 trace, 3 HTTP, 4 FTP, 5 video, 6
	 * audio, 7 browse, 8 YouTube. Each type is capped at five, so with five DNS tests index 0 only
	 * shows a toast. An index outside 0 to 8 adds nothing, and SerializeAll runs in every case.
	 * The parameter hides the field of the same name.
	 */
	public void AddNewTestConfig(int testIdx)
	{
		switch (testIdx)
		{
		case 0:
			if (testProfile.mDnsTestConfigs.size() < 5) {
				testProfile.AddDnsTestConfig();
				// Blocks are rebuilt at once so the new test appears without waiting for a resume.
				BuildTestBlocks();
			} else {
				Toast.makeText(this, "Maximum number of DNS tests reached", Toast.LENGTH_LONG).show();
			}
			break;
			
		case 1:
			if (testProfile.mPingTestConfigs.size() < 5) {
				testProfile.AddPingTestConfig();
				BuildTestBlocks();
			} else {
				Toast.makeText(this, "Maximum number of Ping tests reached", Toast.LENGTH_LONG).show();
			}
			break;
			
		case 2:
			if (testProfile.mTraceTestConfigs.size() < 5) {
				testProfile.AddTraceTestConfig();
				BuildTestBlocks();
			} else {
				Toast.makeText(this, "Maximum number of Trace tests reached", Toast.LENGTH_LONG).show();
			}
			break;
			
		case 3:
			if (testProfile.mHttpTestConfigs.size() < 5) {
				testProfile.AddHttpTestConfig();
				BuildTestBlocks();
			} else {
				Toast.makeText(this, "Maximum number of HTTP tests reached", Toast.LENGTH_LONG).show();
			}
			break;
			
		case 4:
			if (testProfile.mFtpTestConfigs.size() < 5) {
				testProfile.AddFtpTestConfig();
				BuildTestBlocks();
			} else {
				Toast.makeText(this, "Maximum number of FTP tests reached", Toast.LENGTH_LONG).show();
			}
			break;
			
		case 5:
			if (testProfile.mVideoTestConfigs.size() < 5) {
				testProfile.AddVideoTestConfig();
				BuildTestBlocks();
			} else {
				Toast.makeText(this, "Maximum number of Video tests reached", Toast.LENGTH_LONG).show();
			}
			break;	
			
		case 6:
			if (testProfile.mAudioTestConfigs.size() < 5) {
				testProfile.AddAudioTestConfig();
				BuildTestBlocks();
			} else {
				Toast.makeText(this, "Maximum number of Audio tests reached", Toast.LENGTH_LONG).show();
			}
			break;	
			
		case 7:
			if (testProfile.mBrowseTestConfigs.size() < 5) {
				testProfile.AddBrowseTestConfig();
				BuildTestBlocks();
			} else {
				Toast.makeText(this, "Maximum number of Browse tests reached", Toast.LENGTH_LONG).show();
			}
			break;	
			
		case 8:
			if (testProfile.mYoutubeTestConfigs.size() < 5) {
				testProfile.AddYoutubeTestConfig();
				BuildTestBlocks();
			} else {
				Toast.makeText(this, "Maximum number of YouTube tests reached", Toast.LENGTH_LONG).show();
			}
			break;	
			
		default:
			break;
		}
		UserExperienceEngine.SerializeAll();
	}
	
	
    /**
     * Posts the dialog through runOnUiThread. Only Yes acts, by starting the save flow in
     * saveUxResult(); No and dismissal leave the result unsaved.
     */
    private void PromptForSave()
    {  
    	
		this.runOnUiThread(new Runnable() {
			// Set when the user chooses to save
		    public boolean didSave = false;


		    public void run() {
		        AlertDialog.Builder builder = new AlertDialog.Builder(UxTestProfileActivity.this);
		        builder.setTitle("Save Result");
		        builder.setMessage("Do you want to save this test result?");
		        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                didSave = true;
		                saveUxResult();		                
		            }

		        });
		        
		        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

		            public void onClick(DialogInterface dialog, int which) {
		            }

		        });

		        AlertDialog alert = builder.create();
		        alert.setOnDismissListener( new DialogInterface.OnDismissListener() {
		            public void onDismiss(DialogInterface dialog) {
		            }
		        });
		        alert.show();
		    }
		});
    }
    
	/**
	 * Starts the save flow. With no open project it opens the project list for selection; when
	 * that returns RESULT_OK, onActivityResult calls this method again, which then opens the task
	 * detail screen. That screen returns the directory where the files are written.
	 */
	private synchronized void saveUxResult(){
    	// Check if there is an opened project
        if(DevoAndroidApplication.GetProjectManager().getOpenedProject() == null){
        	// If there is not an opened project, go to select project
        	Intent intent = new Intent(this, ProjectListActivity.class);
        	intent.putExtra("SELECT_PROJECT_TO_SAVE_RESULT", true);
        	startActivityForResult(intent, INTENT_REQUEST_SELECT_PROJECT);
        }else{
        	// Go to result detail page
        	Intent intent = new Intent(this, TaskDetailActivity.class);
        	
        	taskID = mCurrentTaskId;
    		// TASK_STATE 3 edits the task this screen was opened from; TASK_STATE 2 creates a new
    		// one with id -1.
    		if(taskID != -1){
    			// Edit existing task
    			intent.putExtra("TASK_STATE", 3);
    			intent.putExtra("SELECTED_TASK_ID", taskID);
    		}
    		else{
    			// New task, set the ID to -1
    			intent.putExtra("TASK_STATE", 2);
    			intent.putExtra("SELECTED_TASK_ID", -1);
    		}
            intent.putExtra("TASK_PROFILE_NAME", testProfile.mTestProfileName);
            // The default result name is "User Experience " followed by the current date in
            // Utility's format.
            String taskName = "User Experience " + Utility.FormatDateToString(new Date());
            intent.putExtra("TASK_RESULT_NAME", taskName);   
            
            // This intent is caused by an UX Task, so set the create type flag
            intent.putExtra("CREATE_TASK_TYPE", 1);
            
        	startActivityForResult(intent, INTENT_REQUEST_SAVE_TASK);
        }
    }
	
	@Override
    protected synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK reply from the task detail screen carries the target directory as the path
        // of its data URI; any other result code only shows a cancel toast.
        if (requestCode == INTENT_REQUEST_SAVE_TASK) {
            if (resultCode == Activity.RESULT_OK) {
            	String taskFilePath = data.getData().getPath();
            	if (!this.saveUxResult(taskFilePath)) {
            		Toast.makeText(UxTestProfileActivity.this,
                            "Task Save Serilization Failed", Toast.LENGTH_SHORT).show();
            	}else{
            		isResultSaved = true;
	            	Toast.makeText(UxTestProfileActivity.this,
	                        "Task Save Succeed", Toast.LENGTH_SHORT).show();
            	}
            }else{
            	Toast.makeText(UxTestProfileActivity.this,
                        "Task Save Canceled", Toast.LENGTH_SHORT).show();
            }
            
        }
        else if (requestCode == INTENT_REQUEST_SELECT_PROJECT) {
            // After a project is chosen, the save is retried, and the task detail screen's reply
            // comes back through the branch above. If no project is chosen, the save is dropped.
            if (resultCode == Activity.RESULT_OK) {
            	// This will open TaskDetailActivity, and activity result from that will handle the file save
            	this.saveUxResult();
            }
        }
        
    }
    
    /**
     * Writes the profile and its result into filePath, both named after the profile, so "Home"
     * gives Home.aup and Home.aur. Using &= keeps both writes running even if the first fails, and
     * the method returns true only if both succeed.
     */
    public boolean saveUxResult(String filePath){
        boolean result = true;
        // 1. serialize the task profile
        result &= SerializationManager.SerializeUxTestProfile(filePath + "/" + testProfile.mTestProfileName + ".aup", testProfile);
        // 2. serialize the task result
        result &= SerializationManager.SerializeUxTestResult(filePath + "/" + testProfile.mTestProfileName + ".aur", testProfile);
        Log.d("SAVE",filePath + "/" + testProfile.mTestProfileName + ".aur");
        return result;
    }
	
}
