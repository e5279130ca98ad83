/*
 * Hosts the survey heatmap view and drives a survey's start and stop, from the Start button
 * through Wi-Fi, mobile-data and throughput-setting checks to starting or stopping collection on
 * the view. onCreateView must run first, because it fills the static view, activity and
 * status-label fields that the static methods use from outside this fragment. Starting is gated by
 * dialogs: a check that shows a dialog returns false at once, and the survey only starts later if
 * the user picks the dialog option that calls startSurvey. Stopping recomputes the heatmap with
 * the activity's current filter and resets the survey and undo UI.
 */
package com.privotix.android.devoa.survey;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ApSurveyData;
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.datastructure.HeatmapFilterObj;
import com.privotix.android.devoa.survey.SurveyActivity.SurveyType;
import com.privotix.android.devoa.util.OrientationHelper;
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SurveyHeatmapFragment extends Fragment {

	private Floorplan mFloorplan;
	public SurveyType mSurveyType = SurveyType.Signal;
	/**
	 * Static, so the static methods below reach whichever view the last onCreateView inflated.
	 */
	private static HeatMap mSurveyView;
	private boolean mReset = false;
	private ImageButton MaximizeBtn;

	private String mTPSSID;
	private int minsignal;
	private float heatmapPropagation;
	private View view;
	private String mTPUrl;

	private int performanceIndex;	
	private int interpolationLevel;	
	private static SurveyActivity surveyActivity;

	private int minSamplingInterval;
	private boolean autoSamplingOn;
	/**
	 * Static flag that makes StartButtonClicked toggle between starting and stopping; set only in
	 * startSurvey and stopSurvey.
	 */
	private static boolean bSurveying = false;
	private static TextView throughputStatus;
	static {
		// Runs once when the class loads; permitAll turns off StrictMode thread checks for the
		// thread that loads it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();
		StrictMode.setThreadPolicy(policy); 
	}
	


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.survey_heatmapfrag, container, false);

		
		if (savedInstanceState != null) {
			// The type is saved as a boolean, so it comes back as Throughput when true and Signal
			// otherwise.
			mSurveyType = savedInstanceState.getBoolean("SurveyType") ? SurveyType.Throughput : SurveyType.Signal;
		}else {
			mSurveyType = SurveyType.Signal;
		}
		// The legend's end colors are set from the survey type before the view is built.
		ColorLegend.setColorSchemeEndPoints(mSurveyType == SurveyType.Throughput);

		surveyActivity = (SurveyActivity) getActivity();
		mFloorplan= surveyActivity.getFloorPlan();

		mSurveyView = (HeatMap) view.findViewById(R.id.surveyfloorplanview);
		mSurveyView.setScaleType(ImageView.ScaleType.CENTER);
		mSurveyView.setBitmapFile(mFloorplan.floorplanfile);
		mSurveyView.SetFloorPlan(mFloorplan);
		mSurveyView.resetZoom();
		
		throughputStatus = (TextView) view.findViewById(R.id.throughput_status);

		// With project path P and dbRawId 3 this gives P/Prj3.db, so each floor plan gets its own
		// survey database inside the project folder.
		String dbPath = surveyActivity.getSurveyProject().getProjectPath()+File.separator+"Prj"+mFloorplan.dbRawId+".db";
		mSurveyView.openOrCreateSurveyDatabase(dbPath);
		
		MaximizeBtn = (ImageButton) view.findViewById(R.id.button_surveymaximize);
		MaximizeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSurveyView.resetZoom();
			}});

		//handler for color items change event
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// getInt returns 0 when "NewColor" is missing, so only a message carrying exactly
				// 1 redraws the heatmap.
				int changed;
				changed = msg.getData().getInt("NewColor");
				if(changed == 1) {
					mSurveyView.onColorLengendChanged();
				}
			}
		};
		surveyActivity.setColorLegendHandler(handler);
		Log.d("Heatmap Fragment", "***** Initialized *****");
		mSurveyView.setSurveySettings(surveyActivity.getSurveySetting());

		return view;
	}

		
	/**
	 * Posts to the UI thread, so it can be called from a worker thread; error text is shown in
	 * yellow, other text in white.
	 */
	public static void SetThroughputStatus(final String status, final boolean error) {
		surveyActivity.runOnUiThread(new Runnable() {
		    public void run() {			    	
		    	if(error) { // change to yellow
		    		throughputStatus.setTextColor(Color.YELLOW);
		    	} else {
		    		throughputStatus.setTextColor(Color.WHITE);
		    	}
		    	throughputStatus.setText(status);
		    	Log.d("THROUGHPUT2", status);
		    }
		});
	}

	public static void SetThroughputStatusVisible(final boolean visible) {
		surveyActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	if(visible) {
		    		throughputStatus.setVisibility(View.VISIBLE);
		    	} else {
		    		// GONE rather than INVISIBLE, so the hidden label takes no layout space.
		    		throughputStatus.setVisibility(View.GONE);		    		
		    	}
		    }
		});
	}
		
	public static void processHeatmap(HeatmapFilterObj filter) {
		// The filter is set before CalcFilteredHeatmap so the recalculation uses it.
		mSurveyView.SetFilter(filter);
		mSurveyView.CalcFilteredHeatmap();
	}
	
	/**
	 * Shown only when sampling points already exist: item 0 clears them first, item 1 keeps them
	 * and adds to them, and both then run the start checks; Cancel just closes the dialog.
	 */
	public void Ask() {
		String[] SurveyAction = { "New survey", "Resume survey" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(surveyActivity);
		dialog.setTitle("Start survey");
		dialog.setItems(SurveyAction, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mReset = (id == 0);
				if (mReset) {
					mSurveyView.resetSurvey();
				}
				checkBeforeStartSurvey();
			}
		});

		dialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); // cancel old dialog
			}
		});
		dialog.show();
	}

	public void onSurveyTypeChanged() {
		mSurveyView.onSurveyTypeChanged(mSurveyType);
	}

	public void resetSurvey() {
	}

	public void undo() {
		// The view returns whether more steps can be undone, and that decides whether the undo
		// button stays visible.
		Boolean showBtn = mSurveyView.undo();
		SurveyActivity.displayUndoBtn(showBtn);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("SurveyType", mSurveyType == SurveyType.Throughput);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void checkBeforeStartSurvey() {
		
		Context context = surveyActivity.getApplicationContext();
		// A signal survey needs only Wi-Fi. A throughput survey also checks mobile data and the
		// throughput settings, and && stops at the first check that returns false.
		if(mSurveyType == SurveyType.Signal){//only check WiFi
			if (CheckWiFi(context)) {
			    startSurvey();
			}
		} else { // throughput
			// With this flag set, every check is skipped and the throughput survey starts at once.
			if(Utility.fakeTPValue) { // force it to work even if WiFi/Mobile is disabled
				startSurvey();
				return;
			}

			if(CheckWiFi(context) && CheckMobileData(context) && CheckTPSurveySetting()) {
				startSurvey();
			}	
		}
	}

	/**
	 * Order matters: orientation is locked first, then the flag and the activity's UI change, and
	 * only then does the view start collecting for the current survey type.
	 */
	private boolean startSurvey(){
		if (Utility.autoSurvey) {

		}
		// Lock screen orientation to current state
		OrientationHelper.LockScreenOrientation(surveyActivity);
		
		bSurveying = true;
		surveyActivity.SetSurveyStatus(bSurveying); // change UI
		mSurveyView.StartCollection(mSurveyType);
		return true;
	}

	public static void stopSurvey(){
		// Collection stops before processHeatmap, so the recomputed heatmap includes the last
		// samples.
		mSurveyView.StopCollection();
		processHeatmap(surveyActivity.getUIFilter());
		bSurveying = false;
		surveyActivity.SetSurveyStatus(bSurveying); // change UI
		SurveyActivity.displayUndoBtn(false); // to hide undo button
	}

	/**
	 * Returns false as soon as the dialog is shown; OK opens the Wi-Fi settings, and the user has
	 * to press Start again afterwards.
	 */
	public Boolean CheckWiFi(Context context){
		Boolean bEnableWiFi = true;
		//first check if WiFi is enabled
		if (!Utility.isWiFiEnabled(context)) { 
			bEnableWiFi = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(surveyActivity);
			builder.setTitle(getString(R.string.warning));
			builder.setMessage(R.string.please_enable_wi_fi_service_before_starting_survey_);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});

			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		return bEnableWiFi;
	}
	
	/**
	 * Returns true when mobile data is off. When it is on, it returns false and lets the dialog
	 * decide: Yes opens the wireless settings, No continues to the throughput-setting check.
	 */
	public Boolean CheckMobileData(Context context){
		Boolean bWarnMobile = true;
		//Also check if mobile data is enabled.
		if(Utility.isMobileDataEnabled(context)) {
			bWarnMobile = false;
			final AlertDialog.Builder builder = new AlertDialog.Builder(surveyActivity);
			builder.setTitle(getString(R.string.warning));
			builder.setMessage("Mobile data is enabled. Would you like to disable it before starting the Wi-Fi Throughput Survey?");
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							startActivityForResult(intent, 0);
						}
					});
			
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Continues the start sequence skipped by checkBeforeStartSurvey's &&,
							// so the throughput settings are still checked before starting.
							if(CheckTPSurveySetting() ){
								startSurvey();
							}	
						}
					});

			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		return bWarnMobile;
	}
	
	public Boolean CheckTPSurveySetting(){
		Boolean bTPEnabled = true;

		// The view reports whether the throughput URL and SSID are set; if not, OK sends the user
		// to the survey settings.
		if (!mSurveyView.ValidThroughputSettings()) { // if TP criteria not met
			bTPEnabled = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(surveyActivity);
			builder.setTitle(getString(R.string.warning));
			builder.setMessage("Throughput URL or SSID can NOT be empty, please configure it now.");
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					surveyActivity.gotoSurveySettings();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		return bTPEnabled;
	}
	
	public void StartButtonClicked() {
		if (!bSurveying) {
			// Counts only the points of the current survey type, so existing signal data does not
			// trigger the prompt for a throughput survey.
			if(mSurveyView.getSamplingPointCount(mSurveyType)!=0) { // if data is present
				Ask();
			} else {
				mReset = false;
				checkBeforeStartSurvey();
			}
			
		} else { //stop survey
			stopSurvey();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	public Boolean getHasData(){
		return mSurveyView.getHasData();
	}
	

	public List<ApSurveyData> GetApList() {
		// Copies the view's map values into a new list, in the map's iteration order.
		return new ArrayList<ApSurveyData>(mSurveyView.GetApList().values()); 		
	}

	public void setSurveySettings(SurveySettingObj surveySettingObj) {
		mSurveyView.setSurveySettings(surveySettingObj);
	}
}
