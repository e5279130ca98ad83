/*
 * Runs a Wi-Fi site survey screen over a floor plan. onCreate wires the toolbar buttons and builds
 * the floor plan and SurveyProject, either fresh in a TEMP folder or from a saved task passed in
 * the intent extras, then installs a SurveyHeatmapFragment that does the surveying and drawing.
 * The activity owns the heatmap filter (mFilter) and sends each change to the static
 * SurveyHeatmapFragment.processHeatmap. Saving opens ProjectListActivity when no project is open,
 * then TaskDetailActivity, whose result gives the folder that saveSurveyProjAndData copies the
 * temp survey folder into. Every button handler uses heatmapFrag, so onCreate must have created
 * it.
 */
package com.privotix.android.devoa.survey;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.APListAdapter;
import com.privotix.android.devoa.datastructure.ApSurveyData;
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.datastructure.HeatmapFilterObj;
import com.privotix.android.devoa.datastructure.HeatmapFilterObj.FilterTypeEnum;
import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.engine.FloorplanManager;
import com.privotix.android.devoa.project.ProjectListActivity;
import com.privotix.android.devoa.taskresult.TaskDetailActivity;
import com.privotix.android.devoa.util.OrientationHelper;
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SurveyActivity extends MyBaseActivity {
	private ImageButton startBtn, typeBtn, settingsBtn, colorLegendBtn, filterBtn, detailBtn;
	/**
	 * Static so the static displayUndoBtn can reach the button without an activity reference;
	 * onDestroy clears it only when it still belongs to the instance being destroyed.
	 */
	private static ImageButton undoBtn;
	private LinearLayout m_filterpopup, surveyDetailLayout;
	private Button m_filtertext;
	private ImageButton m_filterap, m_filterssid, m_filterchannel;
	/**
	 * Replaced on every onCreate that has extras: built with a null root for a new survey, or with
	 * the task's root path when a saved task is reopened.
	 */
	private static FloorplanManager m_fpManager;
    /**
     * Request codes that onActivityResult uses to tell the three started activities apart.
     */
    private static int INTENT_REQUEST_SELECT_PROJECT = 1003;
    private static int INTENT_REQUEST_SETTINGS = 1004;
    private static int INTENT_REQUEST_SAVE_TASK = 1005;

	private Floorplan mFloorplan;
	private ColorLegend mColorLegend;
    private SurveyProject surveyProject;
    /**
     * True while a survey is running. Only SetSurveyStatus changes it; while it is true, saving is
     * refused and the back key shows a warning instead.
     */
    private boolean bSurveying = false;
    /**
     * Scratch collections filled and emptied inside showFilterlistDialog. The two maps use each
     * value as its own key, so repeated channels or SSIDs from several APs appear once.
     */
    List<ApSurveyData> mFilter_AppliedFilterAPList = new ArrayList<ApSurveyData>();
    HashMap<Integer, Integer> mFilter_chHashMap = new HashMap<Integer, Integer>();
    HashMap<String, String> mFilter_ssidHashMap = new HashMap<String, String>();
    /**
     * Current heatmap filter. It is saved under "Filter" in onSaveInstanceState and restored in
     * onCreate.
     */
    private HeatmapFilterObj mFilter;
    /**
     * -1 means the survey is not yet a stored task; saveTaskResult sends TASK_STATE 2 for -1 and 3
     * otherwise.
     */
    private int taskID = -1;
    private String taskFilePath = null;
    /**
     * Once true, back leaves at once without asking to save.
     */
    private Boolean isResultSaved = false;
    public SurveyHeatmapFragment heatmapFrag = null;

    public enum SurveyType {
        Signal,
        Throughput
    }

	// disable network access check.
	static {
		// permitAll lifts every StrictMode thread check, disk as well as network, for the thread
		// that loads this class. That lets file copies such as those in saveSurveyProjAndData run
		// on that thread without being flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();

		StrictMode.setThreadPolicy(policy);

	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.survey);
        ActionBar actionBar = getActionBar();
        actionBar.show();
        actionBar.setIcon(R.drawable.test_survey);

        // On recreation the saved filter is reused; loadFiltertoUI below then shows it again.
        if (savedInstanceState != null) {
        	mFilter = (HeatmapFilterObj)savedInstanceState.getSerializable("Filter");
        }
        else {
        	mFilter = new HeatmapFilterObj();
        }

        OrientationHelper.LockScreenOrientation(this);

        startBtn = (ImageButton)findViewById(R.id.button_surveystart);
        startBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Start and stop are decided by the fragment, which reports the mode back through
            	// SetSurveyStatus.
            	heatmapFrag.StartButtonClicked();
            }
        });
        
        typeBtn = (ImageButton)findViewById(R.id.button_surveytype);
        typeBtn.setImageResource(R.drawable.ico_signal);
        typeBtn.setOnClickListener(new View.OnClickListener() {        
            public void onClick(View v) {
            	// Flips Signal and Throughput in the fragment first, because the icon, legend end
            	// points and filter button visibility below all read the new type. The filter is
            	// hidden for Throughput. setFilterOff then clears any filter and reprocesses the
            	// heatmap.
            	heatmapFrag.mSurveyType = heatmapFrag.mSurveyType == SurveyType.Signal ? SurveyType.Throughput : SurveyType.Signal;
            	((ImageButton)v).setImageResource(heatmapFrag.mSurveyType == SurveyType.Signal ? R.drawable.ico_signal : R.drawable.ico_throughput_p);
            	ColorLegend.setColorSchemeEndPoints(heatmapFrag.mSurveyType == SurveyType.Throughput);
            	
            	if (heatmapFrag.mSurveyType == SurveyType.Throughput) {
            		filterBtn.setVisibility(View.INVISIBLE);
            	}
            	else {
            		filterBtn.setVisibility(View.VISIBLE);
            	}
            	
            	heatmapFrag.onSurveyTypeChanged();
            	setFilterOff();
            }
        });
        
        settingsBtn = (ImageButton)findViewById(R.id.button_surveysettings);
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	gotoSurveySettings();
            }
        });
        
        colorLegendBtn = (ImageButton)findViewById(R.id.button_surveycolorlegend);
        colorLegendBtn.setImageResource(R.drawable.ico_color_legend_off);
        colorLegendBtn.setOnClickListener(new View.OnClickListener() {        
            public void onClick(View v) {
            	// The legend icon shows what a tap will do: "on" while the legend is hidden, "off"
            	// while it is shown.
            	LinearLayout layout = (LinearLayout)findViewById(R.id.layout_colorlegend);
            	if (layout.getVisibility() == View.VISIBLE) {
            		layout.setVisibility(View.INVISIBLE);
            		colorLegendBtn.setImageResource(R.drawable.ico_color_legend_on);
            	}
            	else {
            		layout.setVisibility(View.VISIBLE);
            		colorLegendBtn.setImageResource(R.drawable.ico_color_legend_off);
            	}
            }
        });
        
        undoBtn = (ImageButton)findViewById(R.id.button_surveyundo);
        undoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				heatmapFrag.undo();
			}
        });
        
        surveyDetailLayout = (LinearLayout)findViewById(R.id.layout_surveyDetail);
        detailBtn = (ImageButton) findViewById(R.id.button_surveydetail);
        detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each time the panel opens, the adapter is rebuilt from the application's current
				// AP list, so the list matches the latest data rather than the data from the first
				// opening.
				if(surveyDetailLayout.getVisibility() == View.VISIBLE){
					surveyDetailLayout.setVisibility(View.INVISIBLE);
				}
				else {
					surveyDetailLayout.setVisibility(View.VISIBLE);
			        DevoWiFiDataSet mDevoTaskWiFiEnv = DevoAndroidApplication.GetWifiObj();
			        List<WiFiAP> allAPList = mDevoTaskWiFiEnv.GetAllAPList();
			        ListAdapter mListAdapterAPs = new APListAdapter(getApplicationContext(), allAPList,
			                    getResources().getColor(R.color.survey_list_activity_row_a), 
			                    getResources().getColor(R.color.survey_list_activity_row_b));
			        
			        ListView view = (ListView) findViewById(R.id.listView_survey);
			        view.setAdapter(mListAdapterAPs);
				}
			}
        });
        
        m_filterpopup = (LinearLayout)findViewById(R.id.filterpopup);
        // Starts hidden, but loadFiltertoUI may show it again if a restored filter is active.
        m_filterpopup.setVisibility(View.INVISIBLE);
        m_filtertext = (Button) findViewById(R.id.textView_surveyfilter);
        m_filtertext.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View arg0) {
				// Tapping the filter text clears the filter.
				setFilterOff();
			}
        });
        m_filterap = (ImageButton) findViewById(R.id.filterap);
        m_filterssid = (ImageButton) findViewById(R.id.filterssid);
        m_filterchannel  = (ImageButton) findViewById(R.id.filterchannel);
        m_filterap.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View arg0) {  
        		// Each filter type button hides the popup and opens the choice dialog for its
        		// type; the choice is applied only when an item is picked.
        		m_filterpopup.setVisibility(View.INVISIBLE);
        		showFilterlistDialog(FilterTypeEnum.FILTER_AP);
			} 	
        });
        m_filterssid.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View arg0) {
        		m_filterpopup.setVisibility(View.INVISIBLE);
        		showFilterlistDialog(FilterTypeEnum.FILTER_SSID);
			} 	
        });
        m_filterchannel.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View arg0) {
        		m_filterpopup.setVisibility(View.INVISIBLE);
        		showFilterlistDialog(FilterTypeEnum.FILTER_CHANNEL);
			} 	
        });

        filterBtn = (ImageButton) findViewById(R.id.button_surveyfilter);
        filterBtn.setOnClickListener(new View.OnClickListener() {        
            public void onClick(View v) {
            	// Only toggles the popup; the filter itself does not change here.
            	if(m_filterpopup.getVisibility() == View.VISIBLE)
            	{
            		m_filterpopup.setVisibility(View.INVISIBLE);
            	}
            	else {
            		m_filterpopup.setVisibility(View.VISIBLE);
            	}
            }
        });

        // Must come after the filter views and filterBtn are found, since it sets their state.
        loadFiltertoUI();
        
        mColorLegend = (ColorLegend)findViewById(R.id.colorlegend);
        // Without extras the activity finishes. SELECTED_TASK_ID -1 (or absent) starts a new
        // survey on the named floor plan; any other id reopens a saved task from TASK_ROOT_PATH.
        Bundle extra = getIntent().getExtras();
        if (extra != null){
        	taskID = extra.getInt("SELECTED_TASK_ID", -1);
        	if(taskID == -1){       		
	        	String fpName = extra.getString("FloorplanName");
	        	m_fpManager = new FloorplanManager(null);
	    		mFloorplan = m_fpManager.getFloorplanbyName(fpName);
	    		
	        	surveyProject = new SurveyProject();
	        	// New-survey defaults: today's date, dimensions from the floor plan's scale, and
	        	// feet as the unit.
	        	surveyProject.surveySettingObj.sDate = Utility.FormatDateToString(new Date());
	        	surveyProject.surveySettingObj.width = mFloorplan.xScale;
	        	surveyProject.surveySettingObj.height = mFloorplan.yScale;
	        	surveyProject.surveySettingObj.isFeetChecked = true;
	        	// New surveys are written to a TEMP folder under the survey database directory,
	        	// created here if missing. goBack calls Utility.deleteTempSurveydata, and a save
	        	// copies the folder into the task folder.
	        	String tempSurveyPath = Utility.getDevoSurveyDBDirectory() + File.separator + "TEMP";
	        	surveyProject.setProjectPath(tempSurveyPath);
	        	
	        	File outFile = new File(tempSurveyPath);
	        	if(!outFile.exists()){
	        		outFile.mkdirs();
	        	}
        	} 
        	else {
        		taskFilePath = extra.getString("TASK_ROOT_PATH", null);
        		String floorplanname = extra.getString("TASK_SURVEY_FLOORPLAN", null);
        		m_fpManager = new FloorplanManager(taskFilePath);
        		mFloorplan = m_fpManager.getFloorplanbyName(floorplanname);
        		// For a saved task the project arrives serialized in the extras, not rebuilt from
        		// the floor plan.
        		surveyProject = (SurveyProject)extra.getSerializable("TASK_SURVEY_PROJECT");
        	}
    		
    		// finish does not stop onCreate, so the else branch is what keeps the fragment from
    		// being created without a floor plan.
    		if(mFloorplan == null) {
    			Toast.makeText(this, "Null Floor Plan", Toast.LENGTH_SHORT).show();
    			this.finish();
    		} else {
		    	// Settings are loaded first and then their dimensions are overwritten with the
		    	// floor plan's scale, so the floor plan wins over stored values.
		    	loadSurveySettings();
		    	if(surveyProject != null && surveyProject.surveySettingObj != null){
		    		surveyProject.surveySettingObj.setDimensions(mFloorplan.xScale, mFloorplan.yScale);
		    	}
		    	
		    	heatmapFrag = new SurveyHeatmapFragment();
    			// commit is asynchronous, but SetSurveyStatus below only reads the fragment
    			// object's mSurveyType field, which is reachable as soon as the object is
    			// constructed.
    			getFragmentManager().beginTransaction().replace(R.id.layout_heatmap, heatmapFrag).commit();
		    	SetSurveyStatus(false);
    		}
    	} 
        else this.finish();
        
    }
    
	@Override
    public void onBackPressed() {
		
		// When the result is unsaved, the dialog asks first. Yes starts the save flow and stays on
		// this screen; No deletes temp data and leaves.
		if (isResultSaved) {
			goBack();
		} else {
		
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(getString(R.string.warning));
	        builder.setMessage(R.string.do_you_want_to_save_result_);
	        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface arg0, int arg1) {
	            	saveTaskResult();
	            }
	        });
	        
	        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface arg0, int arg1) {
	            	//return back to previous view.
	            	goBack();
	            }
	        });
	
	        AlertDialog dialog = builder.create();
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.show();
		}
    }
    
    private void goBack(){
    	// Temp survey data is deleted before leaving, so anything unsaved is discarded.
    	Utility.deleteTempSurveydata();
    	super.onBackPressed();
    }
	
    private void loadSurveySettings()
	{
    	surveyProject.loadSurveySetting();
	}
    
    private void saveSurveyProjAndData(){
    	surveyProject.floorPlan = mFloorplan;
    	String tempSurveyPath = surveyProject.getProjectPath();
    	// Reset first and set true only after the copy returns normally. Any caught exception
    	// leaves it false, which onActivityResult checks before reporting success.
    	isResultSaved = false;
    	
    	try {
    		File inFile = new File(tempSurveyPath);
    		File outFile = new File(taskFilePath);
    		
    		// The task's own TaskInfo, if present, is placed in the temp folder so that
    		// copyDirectory carries that copy into the task folder.
    		File taskInfoUpdated = new File(taskFilePath + File.separator + "TaskInfo");
    		File taskInfoTemp = new File(tempSurveyPath + File.separator + "TaskInfo");
    		// Copy the task's TaskInfo file into the temp survey folder before copying it back.
    		if(taskInfoUpdated.exists())
    		{
    			Utility.copyFile(taskInfoUpdated, taskInfoTemp);
    		}
    		
			Utility.copyDirectory(inFile, outFile);
			isResultSaved = true;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Collects the choices for one filter type from the fragment's AP list and shows them in a
     * sorted pick list. AP and SSID lists return without a dialog when empty; the channel list
     * shows even when empty.
     */
    private void showFilterlistDialog(final HeatmapFilterObj.FilterTypeEnum flType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        List<ApSurveyData> aplist = heatmapFrag.GetApList();
        mFilter_AppliedFilterAPList.clear();
        mFilter_chHashMap.clear();
        mFilter_ssidHashMap.clear();
        int i=0;
        for(i=0; i < aplist.size(); i++){
        	switch(flType) {
        		case FILTER_AP:
        			mFilter_AppliedFilterAPList.add(aplist.get(i));
        			break;
        		case FILTER_CHANNEL:
        			// Channel is both key and value, so three APs on channel 6 give one "6" entry.
        			mFilter_chHashMap.put(aplist.get(i).channel,
        					aplist.get(i).channel);
        			break;
        		case FILTER_SSID:
        			mFilter_ssidHashMap.put(aplist.get(i).ssid,
        					aplist.get(i).ssid);
        			break;
        	}
        }

        switch(flType) {
			case FILTER_AP: {
	        	if (mFilter_AppliedFilterAPList.size()==0) {
	        		return;
	        	}
	    		final CharSequence[] apCharSequences = new CharSequence[mFilter_AppliedFilterAPList.size()];
	    		// APs are listed by MAC address in ascending string order.
	    		Collections.sort(mFilter_AppliedFilterAPList, new Comparator<ApSurveyData>(){
	        		@Override 
	            	public int compare (ApSurveyData element1, ApSurveyData element2) {
	            		return element1.mac.compareTo(element2.mac);
	            	}
	    		});
	    		
	    		for (i=0; i < mFilter_AppliedFilterAPList.size(); i++){
	    			apCharSequences[i] = mFilter_AppliedFilterAPList.get(i).mac;
	    		}
	    		DialogInterface.OnClickListener apDialogListener = new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                // Guards against an index past the captured array; the listener uses its
		                // own final array, not the scratch list cleared at the end.
		                if(which < apCharSequences.length)
		                {
		                    CharSequence selectedmac = apCharSequences[which];
		                    String apSelected = selectedmac.toString();
		                    setFilterOn(FilterTypeEnum.FILTER_AP, apSelected.trim());
		                }
		            }
		        };
		        builder.setItems(apCharSequences, apDialogListener);
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			}
    		case FILTER_SSID: {
    			final List<String> ssidlist = new ArrayList<String>();
    			Iterator<String> ssidIterator = mFilter_ssidHashMap.values().iterator();
    			// Null SSIDs are skipped; if there are no SSIDs at all, no dialog is shown.
    			if (ssidIterator != null && ssidIterator.hasNext()) {
	                do {
	                    String nextitem = ssidIterator.next();
	                    if(nextitem != null) {
	                    	ssidlist.add(nextitem);
	                    }
	                } while (ssidIterator.hasNext());
    			} else return;
    			
    			Collections.sort(ssidlist, new Comparator<String>() {
		            @Override
		            public int compare (String element1, String element2) {
		            	return element1.compareTo(element2);
		            }        
	            });
    			
    			DialogInterface.OnClickListener DialogListener = new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
                        if(which < ssidlist.size())
                        {
    	                    CharSequence selected = ssidlist.get(which);
    	                    setFilterOn(FilterTypeEnum.FILTER_SSID, selected.toString());
                        }
		            }
    			};
    			builder.setItems(ssidlist.toArray(new CharSequence[ssidlist.size()]), DialogListener);
				AlertDialog dialog = builder.create();
				dialog.show();
    			break;
    		}
    		case FILTER_CHANNEL: {
    			final List<Integer> channellist = new ArrayList<Integer>(mFilter_chHashMap.values());
    			Collections.sort(channellist, new Comparator<Integer>() {
		            @Override
					public int compare (Integer element1, Integer element2) {
		            	// Ascending channel order, e.g. 11, 1, 6 becomes 1, 6, 11.
		            	return element1-element2;
		            }        
	            });

    			final List<String> channelstrlist = new ArrayList<String>();
    			for (Integer ch : channellist) {
					// Each label is the survey_channel string, a space and the number. On a pick
					// the label string is removed and the rest trimmed, leaving "6" for
					// setFilterOn to parse.
					channelstrlist.add(getString(R.string.survey_channel) + " " +Integer.toString(ch));
    			}
				
    			DialogInterface.OnClickListener chDialogListener = new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
                        if(which < channellist.size()) {
    	                    CharSequence ch = channelstrlist.get(which);
    	                    String ch1 = ch.toString().replace(getString(R.string.survey_channel), "");
    	                    setFilterOn(FilterTypeEnum.FILTER_CHANNEL, ch1.trim());
                        }
		            }
    			};
    			builder.setItems(channelstrlist.toArray(new CharSequence[channelstrlist.size()]), chDialogListener);
				AlertDialog dialog = builder.create();
				dialog.show();
    			break;
    		}
        }
        // Clearing here does not affect the open dialog, because each listener captured its own
        // final list or array.
        mFilter_AppliedFilterAPList.clear();
        mFilter_chHashMap.clear();
        mFilter_ssidHashMap.clear();
    }

    
    /**
     * Shows the popup and selects the button that matches the stored filter type. FILTER_NONE or
     * any other value hides the popup and deselects the filter button, leaving the filter text as
     * it was.
     */
    private void loadFiltertoUI()
    {
    	filterBtn.setSelected(true);
    	m_filterpopup.setVisibility(View.VISIBLE);
		m_filterap.setSelected(false);
		m_filterchannel.setSelected(false);
		m_filterssid.setSelected(false);
		switch (mFilter.mFilterType) {
		case FILTER_AP:
			m_filterap.setSelected(true);
			m_filtertext.setText(mFilter.mApMacAddress);
			break;
    	case FILTER_CHANNEL:
			m_filterchannel.setSelected(true);
			m_filtertext.setText(String.valueOf(mFilter.mChannel));
			break;
    	case FILTER_SSID:
			m_filterssid.setSelected(true);
			m_filtertext.setText(mFilter.mSsid);
			break;
    	case FILTER_NONE:
    	default:
			filterBtn.setSelected(false);
			m_filterpopup.setVisibility(View.INVISIBLE);
    	}
    }

    /**
     * Stores the chosen value in mFilter, selects exactly one type button and reruns the heatmap
     * with the new filter. For FILTER_CHANNEL the text must be a decimal integer, because it goes
     * through Integer.parseInt.
     */
    private void setFilterOn(FilterTypeEnum type, String text)
    {
		filterBtn.setSelected(true);
    	mFilter.mFilterType = type;
    	m_filterpopup.setVisibility(View.VISIBLE);
    	switch (type) {
    	case FILTER_AP:
			m_filterap.setSelected(true);
			m_filterchannel.setSelected(false);
			m_filterssid.setSelected(false);
			mFilter.mApMacAddress = text;
			m_filtertext.setText(text);
			break;
    	case FILTER_CHANNEL:
			m_filterap.setSelected(false);
			m_filterchannel.setSelected(true);
			m_filterssid.setSelected(false);
			mFilter.mChannel = Integer.parseInt(text);
			m_filtertext.setText(String.valueOf(mFilter.mChannel));
			break;
    	case FILTER_SSID:
			m_filterap.setSelected(false);
			m_filterchannel.setSelected(false);
			m_filterssid.setSelected(true);
            mFilter.mSsid = text;
            m_filtertext.setText(mFilter.mSsid);
			break;
    	case FILTER_NONE:
    		break;
    	}
		SurveyHeatmapFragment.processHeatmap(mFilter);
    }
    
    /**
     * Clears the filter to FILTER_NONE, resets every filter control and reruns the heatmap
     * unfiltered. It is called on a tap of the filter text and on each survey type change.
     */
    private void setFilterOff()
    {
    	mFilter.mFilterType = FilterTypeEnum.FILTER_NONE;
		m_filterap.setSelected(false);
		m_filterssid.setSelected(false);
		m_filterchannel.setSelected(false);
		m_filtertext.setText("Filter Off");
		m_filterpopup.setVisibility(View.INVISIBLE);
		filterBtn.setSelected(false);
		SurveyHeatmapFragment.processHeatmap(mFilter);
    }
    
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// keep the heatmap filter across activity recreation
		savedInstanceState.putSerializable("Filter", mFilter);
		super.onSaveInstanceState(savedInstanceState);
	}
    
    @Override 
    protected void onResume () {
    	// Shows the opened project's name, records this screen as the last page, and asks the
    	// Wi-Fi manager for a fresh scan each time the screen resumes.
    	TextView projectName = (TextView)findViewById(R.id.textView_projectName);
    	projectName.setText(DevoAndroidApplication.GetProjectManager().getOpenedProjectName());
        super.onResume();
        DevoAndroidApplication.lastPage = "survey";
        Log.d("SurveyActivity.onResume", "Scan Resumed");
        DevoAndroidApplication.mAmWifiManager.startScan();
    }
    @Override 
    protected void onPause () {
        super.onPause();      
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INTENT_REQUEST_SETTINGS) {
        	// data is null when settings were left without a result. New settings replace the
        	// project's copy and go to the fragment; the heatmap is rerun only if reprocessHeatmap
        	// is set.
        	SurveySettingObj settings = data == null ? null : (SurveySettingObj) data.getParcelableExtra("SURVEY_SETTINGS_OBJ");
        	if (settings != null) {
				surveyProject.surveySettingObj = settings;
				heatmapFrag.setSurveySettings(surveyProject.surveySettingObj);
				if(surveyProject.surveySettingObj.reprocessHeatmap){
					SurveyHeatmapFragment.processHeatmap(mFilter);
				}
        	}
        } else if(requestCode == INTENT_REQUEST_SAVE_TASK) {
    		if(resultCode == Activity.RESULT_OK){
				// The task folder comes from the returned URI's path. On failure the method
				// returns early with isResultSaved false; on success it deletes the svd, path and
				// svp files and records the new task id, so a later save sends TASK_STATE 3.
				taskFilePath = data.getData().getPath();
    			saveSurveyProjAndData();
    			if (!isResultSaved) {
    				Toast.makeText(this, "Task Save Failed", Toast.LENGTH_SHORT).show();
    				return;
    			}
				removeConvertedFiles();
				taskID = data.getExtras().getInt("SELECTED_TASK_ID", -1);
				isResultSaved = true;
				Toast.makeText(this, "Task Save Succeed", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Task Save Canceled", Toast.LENGTH_SHORT).show();
			}
    	} else if (requestCode == INTENT_REQUEST_SELECT_PROJECT) {
    		// After a project is picked, the save is retried. saveTaskResult starts the picker
    		// again if still no project is open.
    		if(resultCode == Activity.RESULT_OK)
    			saveTaskResult();
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.devo_action_bar, menu);
        // The shared action bar menu is used, and this screen makes its save item visible.
        MenuItem mi = (MenuItem)menu.findItem(R.id.menu_saveTask);
        mi.setVisible(true);
        return true;
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.menu_saveTask:
        	return saveTaskResult();
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Refuses while surveying and returns false. Otherwise it starts the project picker when no
     * project is open, or TaskDetailActivity with the task id or, for a new task, the name "Survey
     * " plus the plan name. It returns true in both of these cases.
     */
    private boolean saveTaskResult() {
    	if(bSurveying) {
    		Toast.makeText(this, "Please stop survey first before saving the result", Toast.LENGTH_SHORT).show();
    	}
    	else {
			
    		if(DevoAndroidApplication.GetProjectManager().getOpenedProject() == null) {
    			Intent intent = new Intent (this, ProjectListActivity.class); 
    			intent.putExtra("SELECT_PROJECT_TO_SAVE_RESULT", true);
    			startActivityForResult(intent, INTENT_REQUEST_SELECT_PROJECT);
    		} else { 
    			Intent intent = new Intent (this, TaskDetailActivity.class); 
    			if(taskID != -1){
    				intent.putExtra("TASK_STATE", 3);
    				intent.putExtra("SELECTED_TASK_ID", taskID);
    			} else {
    				intent.putExtra("TASK_STATE", 2);
        			intent.putExtra("SELECTED_TASK_ID", -1);
    				String taskName = "Survey " + mFloorplan.planname;
    				intent.putExtra("TASK_RESULT_NAME", taskName);
    			}
        			
    			intent.putExtra("CREATE_TASK_TYPE", 2);
    			intent.putExtra("TASK_FLOOR_PLAN_NAME", mFloorplan.planname);
    			intent.putExtra("TASK_SURVEY_HAS_RESULT", heatmapFrag.getHasData());
    	  		startActivityForResult(intent, INTENT_REQUEST_SAVE_TASK);
    		}
			return true;
    	}
    	return false;
	}
    
	/**
	 * Deletes every file with extension svd, path or svp in the temp folder and, when taskFilePath
	 * is set, in the task folder too.
	 */
	private void removeConvertedFiles(){
    	String tempPath = surveyProject.getProjectPath();
    	List<String> svdFiles = Utility.findFilesByExt(tempPath, "svd");
		if(svdFiles.size() > 0){
			for(String fileName : svdFiles){
				Utility.deleteFile(fileName);
			}
		}
		List<String> pathFiles = Utility.findFilesByExt(tempPath, "path");
		if(pathFiles.size() > 0){
			for(String fileName : pathFiles){
				Utility.deleteFile(fileName);
			}
		}
		List<String> svpFiles = Utility.findFilesByExt(tempPath, "svp");
		if(svpFiles.size() > 0){
			for(String fileName : svpFiles){
				Utility.deleteFile(fileName);
			}
		}
		if(taskFilePath != null){      	
			svdFiles = Utility.findFilesByExt(taskFilePath, "svd");
			if(svdFiles.size() > 0){
				for(String fileName : svdFiles){
					Utility.deleteFile(fileName);
				}
			}
			pathFiles = Utility.findFilesByExt(taskFilePath, "path");
			if(pathFiles.size() > 0){
				for(String fileName : pathFiles){
					Utility.deleteFile(fileName);
				}
			}
			svpFiles = Utility.findFilesByExt(taskFilePath, "svp");
			if(svpFiles.size() > 0){
				for(String fileName : svpFiles){
					Utility.deleteFile(fileName);
				}
			}
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While surveying, the back key only shows a warning and returns false, so this press does
    	// not go to the default back handling or to onBackPressed.
    	if (keyCode == KeyEvent.KEYCODE_BACK && bSurveying)
    	{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.warning));
            builder.setMessage(getString(R.string.quit_survey));
            builder.setPositiveButton(getString(R.string.ok), null);

            AlertDialog dialog = builder.create();
            dialog.show();
    		return false;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
 
    
	public Floorplan getFloorPlan (){
		return mFloorplan;
	}
	
	public SurveySettingObj getSurveySetting() {
		// Reads through surveyProject, so it needs a project set by onCreate.
		return surveyProject.surveySettingObj;
	}
	
	public SurveyProject getSurveyProject() {
		return surveyProject;
	}
	
	public String getTaskPath() {
		return taskFilePath;
	}
    
    public void setColorLegendHandler(Handler handler) {
    	// Forwards the handler to the color legend view found in onCreate.
    	mColorLegend.setHandler(handler);
    }
    
    /**
     * Sets the toolbar for the mode. Surveying hides settings, type and filter and shows the
     * detail button for Signal only. Heatmap mode shows settings and type, plus filter for Signal
     * only. Undo is hidden whenever surveying stops, and the detail panel is always closed.
     */
    public void SetSurveyStatus(Boolean yes)
    {
        bSurveying = yes;
        Log.d("SUrvey Activity", bSurveying ? "set as Survey Mode":"set as Heatmap Mode");
    	startBtn.setImageResource(bSurveying ? R.drawable.ic_action_stop : R.drawable.ic_action_play);

    	if (bSurveying == false) {
    		undoBtn.setVisibility(View.INVISIBLE);
    	}

    	settingsBtn.setVisibility(bSurveying ? View.INVISIBLE : View.VISIBLE);
    	if (heatmapFrag.mSurveyType == SurveyType.Signal) {
    		filterBtn.setVisibility(bSurveying ? View.INVISIBLE : View.VISIBLE);
    	}
    	else {
    		filterBtn.setVisibility(View.INVISIBLE);
    	}
    	typeBtn.setVisibility(bSurveying ? View.INVISIBLE : View.VISIBLE);
    	if (heatmapFrag.mSurveyType == SurveyType.Signal) {
    		detailBtn.setVisibility(bSurveying ? View.VISIBLE : View.INVISIBLE);
    	}
    	else {
    		detailBtn.setVisibility(View.INVISIBLE);
    	}
    	surveyDetailLayout.setVisibility(View.INVISIBLE);
    }
    
    public static void displayUndoBtn(Boolean show) {
    	// The null check covers calls made when no activity has set the button or after onDestroy
    	// cleared it.
    	if (undoBtn != null) {
    		undoBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    	}
	}

    @Override
    protected void onDestroy() {
    	// Comparing contexts keeps an older instance's onDestroy from clearing the button of a
    	// newer instance that has already replaced it.
    	if (undoBtn != null && undoBtn.getContext() == this) {
    		undoBtn = null;
    	}
    	super.onDestroy();
    }
    
    public void gotoSurveySettings() {
		Intent intent = new Intent (this, SurveySettingsActivity.class); 
		// Settings are sent as a Parcelable and come back under the same key in onActivityResult.
		intent.putExtra("SURVEY_SETTINGS_OBJ", (Parcelable) surveyProject.surveySettingObj);
		startActivityForResult(intent, INTENT_REQUEST_SETTINGS);
    }
	
	private void convertSVDtoDB(){
		
	}
	
	private void converDBtoSVD(String path){
		// Builds a converter over the current project and writes its data to path in SVD form.
		SurveyDataConverter svdConverter = new SurveyDataConverter(surveyProject, getApplicationContext(), null, null);
		svdConverter.convertDB2SVD(path);
	}

    public HeatmapFilterObj getUIFilter() {
    	// Returns the live filter object, so any change a caller makes alters the activity's
    	// filter directly.
    	return mFilter;
    }
}
