/*
 * Tracks one Wi-Fi access point, named by its BSSID in the launching intent, and shows its signal
 * strength over time. onResume starts a Handler loop that calls updateUI every two seconds and
 * onPause removes it. Each updateUI looks the AP up in the shared Wi-Fi data set, raises the
 * running maximum, and pushes the reading into the chart datasource, whose observer redraws the
 * XYPlot. It also updates the gauge and text views and plays a tone whose volume and rate follow
 * the signal. Saving is allowed only while paused: it goes through project selection or task
 * detail and, on return, serializes the result to a .afr file. The chart data, maximum and paused
 * flag survive recreation through the instance-state bundle.
 */
package com.privotix.android.devoa.finddevice;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.controls.GaugeView;
import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.project.ProjectListActivity;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.taskresult.TaskDetailActivity;
import com.privotix.android.devoa.util.DisplayConversion;
import com.privotix.android.devoa.util.WiFiUtility;
import com.androidplot.Plot;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class FindDeviceActivity extends MyBaseActivity {
	private SampleDynamicXYDatasource xyDatasource;
  private TextView apInfo,apInfomore;
  private TextView curSignalView,maxSignalView;
  private SoundPool sp;
  /**
   * Cleared only by goBack, so onSaveInstanceState writes nothing while the activity is being left
   * through the back button.
   */
  private boolean saveUIState = true;
  /**
   * Becomes true only after saveFinderTaskResult succeeds; while false, onBackPressed asks whether
   * to save first.
   */
  private boolean isResultSaved = false;
	private DevoWiFiDataSet mDevoTaskWiFiEnv;
  private ImageButton soundBtn,stopBtn; 
  private GaugeView mGaugeView;
	
  private Runnable UITimerrunnable;
  private final Handler UITimerhandler = new Handler();
  /**
   * Passed as the last argument of getAPsignal on every update.
   */
  private static final int FINDER_SIGNAL_TIME_OUT = 5000;
  /**
   * Delay between two runs of the UI runnable; updateUI adds one chart point per run.
   */
  private static final int FINDER_UI_TIMER_MS = 2000;
  private int taskID = -1;
  private String taskFilePath = null;
  
  private static int INTENT_REQUEST_SAVE_TASK = 1001;
  private static int INTENT_REQUEST_SELECT_PROJECT = 1002;
  private static final int MIN_SIGNAL_DBM = -100;
	private static final int MAX_SIGNAL_DBM = 0;
  /**
   * Both readings start at the chart floor of -100 dBm, which is also what an AP that is not found
   * reports.
   */
  private int currentSignal = MIN_SIGNAL_DBM;  
  private int maxSignal = MIN_SIGNAL_DBM;
  private WiFiUtility.WiFi_Band AP_Band = null;
  private String AP_SSID = "";
  private int AP_channel = 0;
  /**
   * When true, updateUI returns at once, so the chart, gauge and sound all freeze; the stop button
   * toggles it.
   */
  private Boolean isPaused=false;
  /**
   * Static, so it outlives the activity instance; reset to 0 only on a fresh creation and
   * incremented once per update.
   */
  private static int pos = 0; 
  private int shot =0;
	/**
	 * Static fields are shared by every instance of this activity; AP_BSSID is reset on a fresh
	 * start, while bSound keeps the last mute choice.
	 */
	private static String AP_BSSID = "";
	private static WiFiAP findAP = null;
	private static boolean bSound=true; 
  
	@Override
	public void onCreate( Bundle savedInstanceState ) 
  {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.find_ap);
	  
	  ActionBar actionBar = getActionBar();

		actionBar.show();
		actionBar.setIcon(R.drawable.test_finddevice);

	  onCreateChart();
	  // A fresh start resets the static state. On recreation, onRestore runs after onCreateChart,
	  // because it applies saved data only when xyDatasource already exists.
	  if (savedInstanceState ==null) {
	  	AP_BSSID = "";
		  pos = 0;
		  isPaused=false;
		}else
			onRestore(savedInstanceState); //restore the UI
	  
	  mGaugeView = (GaugeView) findViewById(R.id.gauge_view1);
	  // The pool allows up to five simultaneous streams; shot is the id of the loaded sound that
	  // updateUI plays.
	  sp=new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	  shot=sp.load(this, R.raw.find, 1);
	  
	  mDevoTaskWiFiEnv = DevoAndroidApplication.GetWifiObj();
  	curSignalView=(TextView) findViewById(R.id.currentSignal);
	  maxSignalView=(TextView) findViewById(R.id.maxSignal);
	  apInfo = (TextView) findViewById(R.id.textView_apInfo);
	  apInfomore = (TextView) findViewById(R.id.textView_apInfo_more);
	
	  soundBtn=(ImageButton) findViewById(R.id.sound);
	  soundBtn.setOnClickListener(new View.OnClickListener(){
		  @Override
		  public void onClick(View v) {
			  bSound = !bSound;
			  soundBtn.setImageResource(bSound?R.drawable.sound:R.drawable.sound_mute);
		  }	  
	  });
	  
	  stopBtn=(ImageButton) findViewById(R.id.finder_stop);
	  stopBtn.setOnClickListener(new View.OnClickListener(){
		  @Override
		  public void onClick(View v) {
			  if (isPaused)
				  startStopFind(false);
			  else
				  startStopFind(true);
		  }	  
	  });
	  // Applies the paused flag, possibly just restored, to the stop button icon; stopBtn must
	  // already be assigned.
	  startStopFind(isPaused);
	  Bundle extra = getIntent().getExtras();
	  if( extra != null )
	  {
	  	taskFilePath = extra.getString("TASK_ROOT_PATH",null);
	  	taskID = extra.getInt("SELECTED_TASK_ID",-1);
	  	// A missing key yields null and leads to the toast below. With no extras at all, AP_BSSID
	  	// stays empty, and updateUI then shows "No AP to be Found".
	  	AP_BSSID = extra.getString("TASK_FINDER_DEVICE_MAC",null);
	  	isResultSaved = false;
	  }
	  
	  if(AP_BSSID == null){
	  	  Toast.makeText(FindDeviceActivity.this, "Not Enough Information to start finding", Toast.LENGTH_SHORT).show();
	  }else{
      // Shows a first reading at once instead of waiting for the timer started in onResume.
      updateUI();
      soundBtn.setImageResource(bSound?R.drawable.sound:R.drawable.sound_mute);
  	  // Restoring a second time is harmless: the same list is set again, and Math.max cannot lower
  	  // maxSignal.
  	  onRestore(savedInstanceState); //restore the UI
	  }
  }
  
	/**
	 * true pauses; while paused the button shows the play icon, otherwise the stop icon.
	 */
	private void startStopFind(Boolean stop) {
		isPaused = stop;
		stopBtn.setImageResource(isPaused?R.drawable.ic_action_play:R.drawable.ic_action_stop);
	}

  private static final int XYCHART_BACK_COLOR = Color.rgb(64, 73, 86);
  private static final int XYCHART_LINE_COLOR = Color.rgb(102, 182, 225);

  private void onCreateChart()
  {
    //bind the data source to the XYPlot
    final XYPlot dynamicPlot = (XYPlot) ((LinearLayout) findViewById( R.id.find_ap )).findViewById(R.id.dynamicXYPlot);

    if (dynamicPlot != null)
    {
        dynamicPlot.getBackgroundPaint().setColor(XYCHART_BACK_COLOR);
        // Remove all the border lines:
        dynamicPlot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
        dynamicPlot.getGraphWidget().getBackgroundPaint().setColor(XYCHART_BACK_COLOR);
        dynamicPlot.getGraphWidget().getGridBackgroundPaint().setColor(XYCHART_BACK_COLOR);
        // updateUI runs on the main thread through the Handler, so the observer's redraw happens
        // on the same thread that renders.
        dynamicPlot.setRenderMode(Plot.RenderMode.USE_MAIN_THREAD);         // render the chart on the main thread
                
        final MyPlotUpdater plotUpdater = new MyPlotUpdater(dynamicPlot);    //observer to update the chart when datasource changed.
        dynamicPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("0"));
        
        xyDatasource = new SampleDynamicXYDatasource();
        final SampleDynamicSeries sine1Series = new SampleDynamicSeries(xyDatasource, 0, null);
        LineAndPointFormatter formatter1  = new LineAndPointFormatter(XYCHART_LINE_COLOR, null, XYCHART_LINE_COLOR, null);
        formatter1.getLinePaint().setStrokeJoin(Paint.Join.ROUND);       
        formatter1.getLinePaint().setStrokeWidth(2);       
        formatter1.getFillPaint().setAlpha(100);         
        dynamicPlot.addSeries(sine1Series, formatter1);
        dynamicPlot.setGridPadding(5, 0, 5, 0);     
        xyDatasource.addObserver(plotUpdater);	       //observer calls plotUpdater.update()
  
        dynamicPlot.setDomainStepMode( XYStepMode.INCREMENT_BY_VAL );
        // The negative step and the boundaries from MAX_SIZE (60) to 0 lay out one domain slot per
        // stored reading, with index 0, the newest, at the 0 end.
        dynamicPlot.setDomainStepValue( -60.0 );
        dynamicPlot.setDomainBoundaries(xyDatasource.MAX_SIZE,BoundaryMode.FIXED, 0, BoundaryMode.FIXED);
        dynamicPlot.setRangeStepMode( XYStepMode.INCREMENT_BY_VAL );
        dynamicPlot.setRangeStepValue( 20.0 );
        dynamicPlot.setRangeValueFormat( new DecimalFormat( "###.#" ) );
        dynamicPlot.setDomainValueFormat( new DecimalFormat( "###.#s" ) );
        // Fixed to the -100..0 dBm span, so a reading outside it would be clipped rather than
        // rescale the axis.
        dynamicPlot.setRangeBoundaries( MIN_SIGNAL_DBM, MAX_SIGNAL_DBM, BoundaryMode.FIXED );

        // Remove the legend. The legend could be displayed
        // in a separate view.
        dynamicPlot.getLegendWidget().setVisible( false );
        
        final DashPathEffect dashFx = new DashPathEffect(
        			new float[] { PixelUtils.dpToPix(3), PixelUtils.dpToPix(3)}, 0);
        dynamicPlot.getGraphWidget().getDomainGridLinePaint().setPathEffect(dashFx);
        dynamicPlot.getGraphWidget().getRangeGridLinePaint().setPathEffect(dashFx);
    }
    
  }

  /**
   * Registered on the datasource; every notification triggers a full redraw of the plot.
   */
  private class MyPlotUpdater implements Observer 
  {
      Plot plot;

      public MyPlotUpdater(Plot plot) {
          this.plot = plot;
      }

      public void update(Observable o, Object arg) {
          plot.redraw();
      }
  }

	@Override
  public void onPause()
  {
      super.onPause();
      // Stops the periodic updates; onResume builds a fresh runnable, so after a pause the removed
      // one is never posted again.
      UITimerhandler.removeCallbacks(UITimerrunnable);
  }

  @Override
  protected void onDestroy()
  {
      super.onDestroy();
      // Frees the sound pool; the loaded sound id in shot is not usable afterwards.
      sp.release();
  }
  
  @Override
  protected void onResume() 
  {
      super.onResume();
      TextView projName = (TextView) findViewById( R.id.textView_projectName );
    	projName.setText(DevoAndroidApplication.GetProjectManager().getOpenedProjectName() );
      // refresh the UI periodically on the main thread:
      UITimerrunnable = new Runnable() {
          @Override
          public void run() 
          {
              updateUI();
              UITimerhandler.postDelayed( this, FINDER_UI_TIMER_MS );
          }
      };

      UITimerhandler.post(UITimerrunnable);
      DevoAndroidApplication.lastPage = "finder";
  }
  
  @Override
  public void onBackPressed()
	{
  	
  	// Unsaved results prompt first: Yes starts the save flow without leaving, and No leaves
  	// directly.
  	if (!isResultSaved){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getString(R.string.warning)); 
    	builder.setMessage(R.string.do_you_want_to_save_result_); 
    	builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() { 
  		public void onClick(DialogInterface dialog, int which) { 
  				saveFinderResult();
  		} 
		}); 
    	builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() { 
  		public void onClick(DialogInterface dialog, int which) { 
  			goBack();
  		} 
		}); 
    	AlertDialog dialog = builder.create(); 
    	dialog.show(); 
  	}else{
  		goBack();
  	}
	}
  
  private void goBack(){
      // Prevents the leaving activity from writing chart state into the bundle.
      saveUIState = false;
      super.onBackPressed();
  }
	
	@Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data )
  {
  	if( requestCode == INTENT_REQUEST_SAVE_TASK )
  	{
        if (resultCode == RESULT_OK) {
        	// Only a RESULT_OK return whose serialization succeeds marks the result saved; any
        	// other outcome shows the failure toast.
        	if(saveFinderTaskResult(data)){
        		isResultSaved = true;
            	Toast.makeText(FindDeviceActivity.this, "Task Save Succeed", Toast.LENGTH_SHORT).show();
        	}else{
        		Toast.makeText(FindDeviceActivity.this, "Task Save Failed/Canceled", Toast.LENGTH_SHORT).show();
        	}
        }else{
    		Toast.makeText(FindDeviceActivity.this, "Task Save Failed/Canceled", Toast.LENGTH_SHORT).show();
    	}  		
  	}
  	else if( requestCode == INTENT_REQUEST_SELECT_PROJECT )
  	{
        if (resultCode == RESULT_OK) {
        	// Once a project has been chosen, the save flow is run again, which now opens the task
        	// detail screen.
        	saveFinderResult();
        }
  	}
    
  	super.onActivityResult( requestCode, resultCode, data );
  }

  private boolean saveFinderTaskResult(Intent data)
  {
  	// The returned URI path is the target directory. For example, path /a/b and name " Finder X "
  	// give /a/b/Finder X.afr after trimming.
  	this.taskFilePath = data.getData().getPath();
  	final String fileName = data.getExtras().getString( "TASK_RESULT_NAME" ).trim();
  	final String fileToFinderResult = taskFilePath + File.separator + fileName + ".afr";
  	Boolean isFound = data.getExtras().getBoolean( "TASK_ISFOUND" );
  	// Writes the values last set by updateUI; SSID and channel stay empty and 0 if the AP was
  	// never seen.
  	return SerializationManager.SerializeFinderTaskResult( fileToFinderResult,AP_BSSID,isFound,
          										   AP_SSID, AP_channel, maxSignal);  
  }

  @Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		if (saveUIState)
		{
		  outState.putBoolean("isPaused", isPaused);
	    	if (xyDatasource != null)
	    	{
			  // Stores the live list used by the chart, so on restore the chart adopts exactly the
			  // saved readings.
			  outState.putIntegerArrayList("dataSource", xyDatasource.getDataSource());
			  outState.putInt("maxSignal", maxSignal);
	    	}
		}
	}
  
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
    	onRestore(savedState);
	}

	private void onRestore(Bundle savedState)
	{
	    if (savedState != null)
	    {
	    	// A missing key defaults to not paused.
	    	isPaused = savedState.getBoolean("isPaused", false);
	    	ArrayList<Integer> dataSource = savedState.getIntegerArrayList("dataSource");
	    	if (xyDatasource != null)
	    	{
				xyDatasource.setDataSource(dataSource);
		    	// Math.max keeps whichever maximum is higher, so the value already reached here is
		    	// never lowered.
		    	maxSignal = Math.max(maxSignal, savedState.getInt("maxSignal"));
	    	}
	    }
	}
	
	  public void updateUI() {
		  if (!isPaused) {
			  // This repeats on every timer tick, so the toast reappears every two seconds until
			  // paused.
			  if (AP_BSSID == null || AP_BSSID.length() == 0) {
	        	  Toast.makeText(FindDeviceActivity.this, "No AP to be Found", Toast.LENGTH_SHORT).show();
				  return;
	          }
	          
			  apInfo.setText(AP_BSSID);
			  // A null lookup means the AP is not currently in the data set; the reading falls to
			  // -100 dBm and the last known SSID and channel stay unchanged.
			  findAP = mDevoTaskWiFiEnv.getAPbyMac(AP_BSSID);
			  if (findAP == null) {
			    apInfomore.setText("Looking for AP...");
	            currentSignal = MIN_SIGNAL_DBM;
			  } else {
	            AP_Band = findAP.band;
			    AP_SSID = findAP.getAPSSID4Display();
			    AP_channel = findAP.channel;
			    apInfo.setText(AP_BSSID + " (" + DisplayConversion.GetDisplayBand(AP_Band) + ")");
			    apInfomore.setText(AP_SSID + " (CH:" + AP_channel + ")");	        	
			    currentSignal = mDevoTaskWiFiEnv.getAPsignal(AP_BSSID, AP_Band, FINDER_SIGNAL_TIME_OUT);
			  }
			  
	          // maxSignal only rises. It starts at MIN_SIGNAL_DBM and may also be raised by restoring
	          // a bundle.
	          if (currentSignal > maxSignal) {
	        	  maxSignal = currentSignal;
	          }
	          maxSignalView.setText(Integer.toString(maxSignal)+ " dBm");
	          if (xyDatasource!=null)
	          xyDatasource.addValue(currentSignal);
	          mGaugeView.setValues(currentSignal, maxSignal);
	          curSignalView.setText(Integer.toString(currentSignal)+ " dBm");
              pos ++; // data point index
              
              if (bSound) {
                  // Maps -100..0 dBm to 0..1 and uses twice that as the playback rate. For
                  // example, -40 dBm gives volume 0.6 and rate 1.2, and 0 dBm gives volume 1.0 and
                  // rate 2.0.
                  float volumn = (currentSignal + 100 )/100.0f;
                  sp.play(shot, volumn, volumn, 0, 0, 2*volumn);
              }
          
          }
	}
	
	/**
	 * java.util.Observable notifies nobody unless the changed flag is set, so the flag is set on
	 * every call here.
	 */
	class MyObservable extends Observable {
        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }
    }
	
  /**
   * Holds the most recent signal readings (newest first) shown in the chart.
   */
  class SampleDynamicXYDatasource {
  	
  		/**
  		 * At one reading per two-second tick, 60 readings span two minutes.
  		 */
  		private static final int MAX_SIZE = 60;
  		
      private boolean keepRunning = false;

      // encapsulates management of the observers watching this datasource for update:
      private MyObservable notifier;

      private ArrayList<Integer> dataSource = new ArrayList<Integer>();

      public SampleDynamicXYDatasource() {
          notifier = new MyObservable();
      }
      
      public void stopThread() { 
          keepRunning = false;
      }

      public int getItemCount(int series) {
          return dataSource.size();
      }

      /**
       * The x value is the index itself, so 0 is always the newest reading.
       */
      public Number getX(int index) {
          if (index >= dataSource.size()) {
              throw new IllegalArgumentException();
          }
          return index;
      }

      public Number getY(int index) {
          if (index >= dataSource.size()) {
              throw new IllegalArgumentException();
          }
          return dataSource.get(index);
      }

      public void addObserver(Observer observer) {
          notifier.addObserver(observer);
      }

      public void removeObserver(Observer observer) {
          notifier.deleteObserver(observer);
      }

      /**
       * Newest first. When the list already holds 60 readings, the oldest (index 59) is removed
       * before the insert, so the size stays at 60 and values shift one index older.
       */
      public void addValue(int chartValue) {

          if (dataSource != null) 
          {
          	if (dataSource.size()>=MAX_SIZE) {
          	dataSource.remove(MAX_SIZE-1);
          	dataSource.add(0,chartValue);
          	}else{
          	dataSource.add(0,chartValue); 
          	}
          		
          		notifier.notifyObservers();
          }
      }
      
      /**
       * A null list, for example from a bundle lacking the key, is ignored and the current data is
       * kept; otherwise the given list is adopted without copying.
       */
      public void setDataSource(ArrayList<Integer> dataSource) 
      {
          if (dataSource != null)
          {              
              this.dataSource = dataSource;
    			notifier.notifyObservers();
          }
      }
      
      public ArrayList<Integer> getDataSource() 
      {
      	return this.dataSource;
      }
      
  }


  /**
   * Adapts the datasource to the plot's series interface by delegating size and coordinates to it.
   */
  class SampleDynamicSeries implements XYSeries {
      private SampleDynamicXYDatasource datasource;
      private int seriesIndex;
      private String title;

      public SampleDynamicSeries(SampleDynamicXYDatasource datasource, int seriesIndex, String title) {
          this.datasource = datasource;
          this.seriesIndex = seriesIndex;
          this.title = title;
      }

      @Override
      public String getTitle() {
          return title;
      }

      @Override
      public int size() {
          return datasource.getItemCount(seriesIndex);
      }

      @Override
      public Number getX(int index) {
          return datasource.getX(index);
      }

      @Override
      public Number getY(int index) {
          return datasource.getY(index);
      }
  }
  
  	@Override
  	public boolean onCreateOptionsMenu(Menu menu) 
  	{
  		getMenuInflater().inflate(R.menu.devo_action_bar, menu);
 
  		// Shows the save action, which is not necessarily visible in the shared menu resource.
  		final MenuItem mi = (MenuItem) menu.findItem( R.id.menu_saveTask );
  		mi.setVisible(true);
  		
  		return true;
  	}
  	
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) 
  	{
  		switch( item.getItemId() )
  		{
  		case R.id.menu_saveTask:  // bring up the detail view to save the find result
  			saveFinderResult();
  			break;
  			
  		default:        // If we got here, the user's action was not recognized.
    	        // Invoke the superclass to handle it.
    	      break;
  		}
		
  		// Both branches fall through to the superclass, which decides the returned value.
  		return super.onOptionsItemSelected( item );
  	}
  	private void saveFinderResult()
  	{
  		// Saving records maxSignal and the last AP details, so the search must be paused first.
  		if (!isPaused) {
  		    Toast.makeText(FindDeviceActivity.this, "Please stop finding first", Toast.LENGTH_SHORT).show();
  		} else {  		
	    	// With no open project, a project is chosen first; a RESULT_OK return reruns this
	    	// method through onActivityResult.
	    	if (DevoAndroidApplication.GetProjectManager().getOpenedProject() == null){
    	  		Intent di = new Intent( this, ProjectListActivity.class );
    	  		di.putExtra( "SELECT_PROJECT_TO_SAVE_RESULT", true );
    	      startActivityForResult( di, INTENT_REQUEST_SELECT_PROJECT );
	    	}else{
	    		Intent di = new Intent( this, TaskDetailActivity.class );
	    		// A task id from the launching intent goes to the existing task; otherwise a new
	    		// task is requested with the default name "Finder " followed by the BSSID.
	    		if(taskID != -1){
	    			di.putExtra( "TASK_STATE", 3 );
	    			di.putExtra( "SELECTED_TASK_ID", taskID );
	    		}else{
	    			di.putExtra( "TASK_STATE", 2 );
	    			di.putExtra( "SELECTED_TASK_ID", -1 );  //new task
	    			String taskName = "Finder " + AP_BSSID;
	    			di.putExtra("TASK_RESULT_NAME", taskName);
	    		}
	    		
	    		di.putExtra( "CREATE_TASK_TYPE", 4 );
	    		di.putExtra( "TASK_FINDER_DEVICE", AP_BSSID );
	    		// The result comes back to onActivityResult, where saveFinderTaskResult reads the
	    		// directory, name and found flag from the returned intent.
	    		startActivityForResult( di, INTENT_REQUEST_SAVE_TASK );
	    	}
  		}
  	}

}
