/*
 * A zoomable floor-plan view that records Wi-Fi survey readings at tapped image positions into a
 * SQLite "survey" table and renders them as a grid heatmap of averaged signal power or throughput.
 * The usual setup is setBitmapFile, openOrCreateSurveyDatabase, SetFloorPlan and
 * setSurveySettings, followed by StartCollection. StartCollection may start a background thread
 * that queues access-point snapshots or throughput readings. Each tap then stores its readings and
 * spreads any queued ones evenly along the line from the previous tap. When collection is off,
 * onDraw rebuilds the heatmap through CalcFilteredHeatmap, CalcHeatmap and DrawHeatmapBitmap
 * whenever no heatmap bitmap exists. mSamples is shared with the sampling thread under mLock, and
 * mScaleParams converts between image-file pixels and screen coordinates.
 */
package com.privotix.android.devoa.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.IntHolder;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ApSurveyData;
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.datastructure.HeatmapFilterObj;
import com.privotix.android.devoa.datastructure.HeatmapFilterObj.FilterTypeEnum;
import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.survey.SurveyActivity.SurveyType;
import com.privotix.android.devoa.util.ImageLoader;
import com.privotix.android.devoa.util.UnitLocale;
import com.privotix.android.devoa.util.Utility;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.net.MalformedURLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HeatMap extends ImageViewTouch {
	private Bitmap mBitmap;
	private Context mContext;
	private Matrix mMatrix;

	
	/**
	 * Propagation range in meters, stored already converted from feet; SetParams re-applies it
	 * after every SetDimensions because the pixel and grid-cell ranges depend on the current
	 * pixels-per-meter.
	 */
	private float mPropagationDistance;

	
	// Current dimensions of image, in pixels
	private int mTotalWidthPixels = 0;
	private int mTotalHeightPixels = 0;
	
	// Current dimensions of image, in meters
	private float mTotalWidthMeters = 0;
	private float mTotalHeightMeters = 0;
	

		
	/**
	 * The range in image-file pixels bounds the tooltip query box and sizes the sample circles;
	 * the range in whole grid cells is the disk radius CalcHeatmap paints around each sample.
	 */
	private float mPropagationRangeMeters = 0f;
	private float mPropagationRangePixels = 0f;
	private int mPropagationRangeGridCells = 0;
	
	/**
	 * SetParams always sets this to 0.3 m.
	 */
	private float mGridCellSizeMeters = 0f;
	
	// Scalars
	private float mPixelsPerMeter = 0f; 
	/**
	 * Cell size in image-file pixels, e.g. 50 px per meter times 0.3 m gives 15 px per cell.
	 */
	private float mPixelsPerGridCell = 0f;

	// Heat Map data
	private int mNumCols = 0;
	/**
	 * Both grids are indexed [column][row] and are reallocated by every SetDimensions call.
	 */
	private int mNumRows = 0;
	private float[][] mHeatmapData = null;				// Signal strength in mW, or throughput
	/**
	 * Number of samples averaged into each cell; a zero count makes the next sample overwrite the
	 * cell instead of averaging with it.
	 */
	private float[][] mSamplingCountData;
	/**
	 * Heatmap rendered at the drawable's intrinsic size; null means onDraw must rebuild it from
	 * the database.
	 */
	private Bitmap mHeatmapBitmap;
	
	/**
	 * Must be opened by openOrCreateSurveyDatabase before the view draws or receives taps, because
	 * those paths call isOpen on it directly.
	 */
	private SQLiteDatabase mDatabase;
	
	// Markers
	private Bitmap mStartMarker;
	
	/**
	 * True between StartCollection and StopCollection; it keeps the sampling thread looping, hides
	 * the heatmap, and makes taps record samples instead of opening tooltips.
	 */
	private boolean collectionEnabled;
	/**
	 * Set by StartCollection; chooses the tooltip icon.
	 */
	private SurveyActivity.SurveyType mSurveyType;

	// Paints
	private Paint paintSurveyPath;
	private Paint paintSamplingPointCircle;
	private Paint paintSamplingPointDotAuto;
	private Paint paintSamplingPointDotManual;
	
	private Floorplan mFloorplan;
	private DevoWiFiDataSet mDevoTaskWiFiEnv;
	
	/**
	 * Points drawn as dots and fed to CalcHeatmap, in image-file pixels; guarded by mLock because
	 * the sampling thread reads its size.
	 */
	private List<SamplePoint> mSamples;
	/**
	 * The interval is in seconds; the thread multiplies it by 1000 before sleeping.
	 */
	private boolean mAutoSample;
	private int mAutoSampleInterval;
	/**
	 * Signal-mode snapshots taken by the sampling thread, each waiting for the next tap to give it
	 * a position.
	 */
	private List<List<WiFiAP>> mPendingAutoSamples;
	/**
	 * Distinct positions reloaded from the database in row-id order, which is the order DrawPath
	 * connects them.
	 */
	private List<SampleLocation> mSampleLocations;
	/**
	 * The thread loop also checks that it is still this field's value, so a later StartCollection
	 * retires the earlier loop.
	 */
	private Thread mAutoSampleThread;
	/**
	 * The manual time drives the 35 s warning and the 45 s stop; the auto time spaces snapshots.
	 */
	private long mLastManualSampleTime;
	private long mLastAutoSampleTime;
	
	/**
	 * Last manual or restored position in image-file pixels, used as the start of interpolation
	 * for queued samples.
	 */
	private float mLastX;
	private float mLastY;
	
	/**
	 * Guards mSamples between the UI thread and the sampling thread.
	 */
	private Object mLock;
	
	private boolean mIsThroughputEnabled;
	private String mThroughputUrl;
	private String mThroughputSSID;
	private HttpThroughputThread mThroughputThread;	
	/**
	 * Throughput readings taken by the sampling thread, each waiting for the next tap to give it a
	 * position.
	 */
	private List<SamplePoint> mPendingThroughputSamples;	
	private SurveySettingObj mSurveySettings;

	private SurveyTooltip tooltip;
	
	// variable indicating if current view already has heatmap result, no matter with or without filter
	private Boolean bHasHeatmapResult;
	private HeatmapFilterObj mFilter;
	
	
	/**
	 * An access point whose last sighting is more than 15000 ms older than the snapshot time, or
	 * than now for a manual tap, is not stored.
	 */
	public final int AGEOUT_MS = 15000;

	/**
	 * How the loaded bitmap maps to the screen. bitmapScale is the sample factor between the image
	 * file and the loaded bitmap (set by setBitmapFile); the rest comes from the display matrix in
	 * UpdateScaleParams.
	 */
	public static class ScaleParams {
		public float bitmapScale = 1;
		public float xScale = 1;
		public float yScale = 1;
		public float xOffset = 0;
		public float yOffset = 0;
		/**
		 * Intrinsic drawable size, i.e. loaded-bitmap pixels; multiply by bitmapScale to get
		 * image-file pixels.
		 */
		public int totalWidth = 0;
		public int totalHeight = 0;
	}

	protected ScaleParams mScaleParams = new ScaleParams();

	/**
	 * Refreshes mScaleParams from the current image matrix and drawable; bitmapScale is kept.
	 */
	public void UpdateScaleParams() {
		// Reads only the scale and translation entries, so screen mapping elsewhere assumes the
		// image matrix has no rotation or skew.
		Matrix m = getImageViewMatrix();
		mScaleParams.xScale = getValue(m, Matrix.MSCALE_X);
		mScaleParams.yScale = getValue(m, Matrix.MSCALE_Y);
		mScaleParams.xOffset = getValue(m, Matrix.MTRANS_X);
		mScaleParams.yOffset = getValue(m, Matrix.MTRANS_Y);
		// With no drawable the sizes become 0; CalcFilteredHeatmap then fails to create a bitmap
		// and only logs.
		if (getDrawable() != null) {
			mScaleParams.totalWidth = getDrawable().getIntrinsicWidth();
			mScaleParams.totalHeight = getDrawable().getIntrinsicHeight();
		} else {
			mScaleParams.totalWidth = 0;
			mScaleParams.totalHeight = 0;
		}
	}

	/**
	 * One reading at an image-file position. rssi holds dBm for signal samples but mW for
	 * throughput samples, and throughput keeps -1000 when absent, which CalcHeatmap treats as a
	 * signal-only sample.
	 */
	public class SamplePoint {
		double x;
		double y;
		float rssi;
		float throughput = -1000;
		float linkspeed;
		String ssid;
		String macAddress;
		int channel;
		boolean autoGenerated;
		
		/**
		 * Image-file pixels to screen: divide by bitmapScale, apply the matrix scale, then add the
		 * offset, e.g. x 800 with bitmapScale 2, xScale 1.5 and offset 20 gives 400*1.5+20 = 620.
		 */
		public double GetXScaled(){
			return (x/mScaleParams.bitmapScale)*mScaleParams.xScale + mScaleParams.xOffset;
		}
		
		public double GetYScaled(){
			return (y/mScaleParams.bitmapScale)*mScaleParams.yScale + mScaleParams.yOffset;
		}
	}
	
	/**
	 * A surveyed position without readings, mapped to the screen the same way as SamplePoint.
	 */
	public class SampleLocation {
		double x;
		double y;

		public double GetXScaled(){
			return (x/mScaleParams.bitmapScale)*mScaleParams.xScale + mScaleParams.xOffset;
		}
		
		public double GetYScaled(){
			return (y/mScaleParams.bitmapScale)*mScaleParams.yScale + mScaleParams.yOffset;
		}
	}

	/**
	 * Each constructor calls the superclass constructor first, then init, so the view is ready
	 * before any setter runs.
	 */
	public HeatMap(Context context) {
		
		super(context);
		mContext = context;
		init();
	}
	
	public HeatMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public HeatMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	/**
	 * Sets every field to its idle default: no bitmap, database or floor plan, collection off,
	 * auto sampling off, and no filter.
	 */
	private void init(){
	    mBitmap=null;
	    mHeatmapBitmap = null;
	    mMatrix=null;
	    mDatabase=null;
		mDevoTaskWiFiEnv = DevoAndroidApplication.GetWifiObj();
		mSamples = new ArrayList<SamplePoint>();
		mSampleLocations = new ArrayList<SampleLocation>();
		collectionEnabled = false;
		// The flag drawn at the first path point is scaled to 32x32 px; DrawPath offsets it by its
		// height so its base sits on the point.
		mStartMarker = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ico_flag, null);	
		mStartMarker = Bitmap.createScaledBitmap(mStartMarker, 32, 32,	false);
		paintSurveyPath = new Paint();
		paintSurveyPath.setColor(0x8F00007F);
		paintSurveyPath.setStrokeWidth(2);
		
		paintSamplingPointCircle = new Paint();
		paintSamplingPointCircle.setColor(0x45007F00);
		paintSamplingPointDotAuto = new Paint();
		paintSamplingPointDotAuto.setColor(Color.BLUE);
		paintSamplingPointDotAuto.setStrokeWidth(2);
		paintSamplingPointDotManual = new Paint();
		paintSamplingPointDotManual.setColor(Color.RED);
		paintSamplingPointDotManual.setStrokeWidth(2);
		mFloorplan = null;
		mAutoSample = false;
		mAutoSampleInterval = 0;
		// Synchronized lists, because the sampling thread appends while the UI thread reads and
		// clears them.
		mPendingAutoSamples = Collections.synchronizedList(new ArrayList<List<WiFiAP>>());
		mLastManualSampleTime = 0;
		mLastAutoSampleTime = 0;
		mLastX = 0;
		mLastY = 0;
		mLock = new Object();
		mIsThroughputEnabled = false;
		mThroughputUrl = null;
		mThroughputSSID = null;
		mPendingThroughputSamples = Collections.synchronizedList(new ArrayList<SamplePoint>());
		mThroughputThread = null;
		mSurveySettings = null;
		bHasHeatmapResult = false;
		mFilter = new HeatmapFilterObj();
		mFilter.mFilterType = FilterTypeEnum.FILTER_NONE;
	}
	
	/**
	 * With an interval of 0 the thread sleeps 0 ms between checks.
	 */
	private void SetAutoSamplingParams(boolean enable, int sampleInterval)
	{
		mAutoSample = enable;
		mAutoSampleInterval = sampleInterval;
	}
	
	public void SetFloorPlan(Floorplan fp)
	{
		mFloorplan = fp;
	}
	
	/**
	 * Pixels per meter comes from the width alone and is never below 1. Example: 2000 px over 40 m
	 * gives 50 px/m; with 0.3 m cells that is 15 px per cell, so floor(2000/15) = 133 columns.
	 */
	public void SetDimensions(int widthPixels, int heightPixels, float widthMeters, float heightMeters, float gridCellSizeMeters){
		mTotalWidthPixels = widthPixels;
		mTotalHeightPixels = heightPixels;
		mTotalWidthMeters = widthMeters;
		mPixelsPerMeter = mTotalWidthPixels/widthMeters;
		if (mPixelsPerMeter < 1)
			mPixelsPerMeter = 1;

		mTotalHeightMeters = heightMeters;
		mGridCellSizeMeters = gridCellSizeMeters;
		mPixelsPerGridCell = mGridCellSizeMeters * mPixelsPerMeter;	
		
		mNumCols= (int) Math.floor(mTotalWidthPixels/mPixelsPerGridCell);
		mNumRows= (int) Math.floor(mTotalHeightPixels/mPixelsPerGridCell);		
		
		// On allocation failure a toast is shown, and the arrays are still zeroed afterwards.
		try {
			mHeatmapData = new float[mNumCols][mNumRows];
			mSamplingCountData = new float[mNumCols][mNumRows];
		} catch (OutOfMemoryError e) {
			Toast.makeText(mContext, "Out of memory allocating heatmap data.",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} 
		
		ResetHeatMapData();
	}
	
	/**
	 * A cell value of 0 also means "no data" to DrawHeatmapBitmap, so cleared cells are left
	 * unpainted.
	 */
	public void ResetHeatMapData(){
			for (int i = 0; i < mNumCols; i++){
				for (int j = 0; j < mNumRows; j++){
					mHeatmapData[i][j] = 0;
					mSamplingCountData[i][j] = 0;
				}
			}		
	}
	
	// Determines over how many grid cells a sampling should affect. The number of grid cells will always be rounded down
	public void SetPropagation(float propagationRangeMeters){
		// Example: 3 m at 50 px/m is 150 px, and 150/15 gives 10 cells of radius.
		mPropagationRangeMeters = propagationRangeMeters;
		mPropagationRangePixels = mPropagationRangeMeters*mPixelsPerMeter;		
		mPropagationRangeGridCells = (int) Math.floor(mPropagationRangePixels/mPixelsPerGridCell);		
	}

	/**
	 * Order matters: the survey type and flag are set first, then the last stored position is
	 * restored, then the throughput engine is prepared, and the sampling thread starts last, only
	 * when auto sampling is on.
	 */
	public void StartCollection(SurveyActivity.SurveyType surveyType)
	{
		// Restarts the 35 s and 45 s no-tap timers from the survey start.
		mLastManualSampleTime = System.currentTimeMillis();
		// Dropping the bitmap forces a rebuild once collection ends; DrawHeatmap also hides it
		// while collecting.
		mHeatmapBitmap = null;
		mSurveyType = surveyType;
	    invalidate();
	    collectionEnabled = true;
	    
	    // Continues interpolation from the newest stored row, so queued samples after a restart
	    // are spread from where the previous session ended.
	    SampleLocation loc = GetLastSampleLocation();
	    if (loc != null)
	    {
	    	mLastX = (float) loc.x;
	    	mLastY = (float) loc.y;
	    }
	    
	    if (surveyType == SurveyType.Signal)
	    {
	    	mIsThroughputEnabled = false;
	    }
	    else
	    {
	    	// Scanning is paused for the throughput survey; StopCollection calls startScan again.
	    	DevoAndroidApplication.mAmWifiManager.stopScan();
	    	mIsThroughputEnabled = true;
	    	if (mThroughputThread != null)
	    	{
	    		mThroughputThread.StopRunning();
	    		try {
					// Blocks the calling thread for one second after asking the previous
					// throughput thread to stop, before creating its replacement.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
	    	}
			
	    	try {
				// A malformed throughput URL stops the survey and returns before any sampling
				// thread is created.
				mThroughputThread = new HttpThroughputThread((Activity)mContext,mThroughputUrl,mThroughputSSID);
			} catch (MalformedURLException e1) {
				Toast.makeText((Activity) mContext, "Throughput URL is invalid. Please check settings.", Toast.LENGTH_SHORT).show();
				SurveyHeatmapFragment.stopSurvey();
				collectionEnabled = false;
				return;
			}
			
			mThroughputThread.StartRunning();
	    }
	    
	    // The loop does nothing but sleep until the first tap adds a sample, so the timers and
	    // auto samples only begin after the walk has a known start.
	    mAutoSampleThread =  new Thread() {
					public void run() 
					{
						ToneGenerator tg;
						boolean showed35SecToast = false;
						
						while (collectionEnabled && mAutoSampleThread == this)
						{
							int sampleCount;
							synchronized(mLock)
							{
								sampleCount = mSamples.size();
							}
							if (sampleCount>0)
							{
								
								// After 35 s without a tap a tone plays on every pass, and the
								// toast is shown once per thread.
								if (System.currentTimeMillis() - mLastManualSampleTime >= 35000)
								{
									tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
									tg.startTone(97);
									tg.release();
									if (showed35SecToast == false)
									{
										((Activity) mContext).runOnUiThread(new Runnable() {
								            public void run() {
								            	Toast.makeText((Activity) mContext, "Please tap on floorplan to collect data before 45 seconds timeout!", Toast.LENGTH_SHORT).show();
								            }
								        });
										showed35SecToast = true;
									}
								}
								
								// After 45 s without a tap the survey is stopped on the UI thread.
								if (System.currentTimeMillis() - mLastManualSampleTime >= 45000)
								{
									((Activity) mContext).runOnUiThread(new Runnable() {
							            public void run() {
							            	Toast.makeText((Activity) mContext, "Stopping survey!", Toast.LENGTH_SHORT).show();
							            	SurveyHeatmapFragment.stopSurvey();
							            }
							        });
								}
								
								// mAutoSampleInterval is in seconds, e.g. 2 means a sample every
								// 2000 ms.
								if (System.currentTimeMillis() - mLastAutoSampleTime >= mAutoSampleInterval*1000)
								{
									Log.d("AUTOSAMPLE","AUTOSAMPLE");
									if (mIsThroughputEnabled == false)
									{
										// Each snapshot is stamped with the snapshot time, so
										// saveRssiSamples can age out access points relative to
										// that moment.
										List<WiFiAP> mAPList = mDevoTaskWiFiEnv.GetAllAPList();
		
										for (WiFiAP ap : mAPList) {
											ap.autosampleTime = System.currentTimeMillis();
										}
										mPendingAutoSamples.add(mAPList);
										mLastAutoSampleTime = System.currentTimeMillis();
									}
									else
									{
										// A throughput sample is taken only when the engine status
										// is null; otherwise the loop checks again without
										// sleeping.
										if (mThroughputThread.getTPEngineStatus() == null)
										{
											SamplePoint sample = new SamplePoint();
											sample.autoGenerated = true;
											sample.channel = mThroughputThread.getChannel();
											sample.linkspeed = mThroughputThread.getLinkSpeed();
											sample.macAddress = mThroughputThread.GetLastBssid();
											sample.rssi = HeatMap.dbmToMw(mThroughputThread.getSignal());
											sample.ssid = mThroughputSSID;
											sample.throughput = mThroughputThread.GetHttpLastThroughputMbps();
											
											mPendingThroughputSamples.add(sample);
											Log.d("Throughput",Float.toString( sample.throughput));
										}
										else
										{
											// engine still busy, check again without sleeping
											continue;
										}
									}
									
									// Sleeps a full interval after each recorded sample.
									try {
										sleep(mAutoSampleInterval*1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							else
							{
								// Before the first tap, the thread only waits one interval per
								// pass.
								try {
									sleep(mAutoSampleInterval*1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}				
			};
			
			if (mAutoSample){
				mAutoSampleThread.start();
			}
	}	
	
	/**
	 * Clearing collectionEnabled ends the sampling thread's loop.
	 */
	public void StopCollection()
	{
		collectionEnabled = false;
		
		if (mIsThroughputEnabled){
			if (mThroughputThread != null)
				mThroughputThread.StopRunning();
			DevoAndroidApplication.mAmWifiManager.startScan();
		}
		
		// Queued readings not yet placed by a tap are discarded.
		mPendingAutoSamples.clear();
		mPendingThroughputSamples.clear();
		mLastManualSampleTime = System.currentTimeMillis();
	}
	
	/**
     * Set Bitmap file
     *
     * @param imageFilePath
     */
	public void setBitmapFile(String imageFilePath) {

	    // Frees the previous bitmap before loading the next file.
	    if(mBitmap!=null)
	        mBitmap.recycle();      

	    ImageLoader imageloader = new ImageLoader(Utility.context);
	    IntHolder holder=new IntHolder();
	    // The holder receives the load's sample factor, stored as bitmapScale so image-file
	    // coordinates can be converted to loaded-bitmap pixels.
	    mBitmap = imageloader.getBitmap(imageFilePath, false, 300,holder);
	    
	    // set bitmap scale  
	    mScaleParams.bitmapScale = holder.value;

	   
	    try {
		
			// The EXIF orientation is read from the file itself; 90 and 270 degree rotations swap
			// the bitmap's width and height.
			ExifInterface exif=new ExifInterface(imageFilePath);
			
			
			int  orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			mMatrix=new Matrix();
			
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
				mMatrix.postRotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180){
				mMatrix.postRotate(180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
				mMatrix.postRotate(270);
			}
			
			// If EXIF reading fails, the catch keeps the unrotated bitmap.
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mMatrix, true); 
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	    
	    // Shows the bitmap with an identity base matrix, then resets zoom to 1.
	    setImageBitmap(mBitmap, new Matrix(), -1, -1);
	    resetZoom();
	   
	}
	
	/**
	 * 
	 * Open survey database and create survey table.
	 * @param filePath path to the database file
	 * @return True if success otherwise false;
	 */
	public boolean openOrCreateSurveyDatabase(String filePath){
		// Closes any earlier survey database before opening the new one.
		if ((mDatabase != null) && mDatabase.isOpen()){
			mDatabase.close();
		}
		mDatabase = SQLiteDatabase.openOrCreateDatabase(filePath, null);
		if ((mDatabase == null)){
			return false;
		} else if (!createSurveyTable()){
			return false;
		} else {
			return true;
		}
		
	}
	
	/**
	 * x and y are stored as Float.toString text and matched exactly to group readings taken at one
	 * position, while the REAL copies xf and yf serve the range queries of the tooltip. Each
	 * statement stops the sequence with false on the first failure, and a closed database still
	 * returns true.
	 */
	private boolean createSurveyTable(){
		// Create database table for survey if necessary
		if ((mDatabase != null)&&(mDatabase.isOpen())){
			String createSurveyTableStatement = "CREATE TABLE IF NOT EXISTS survey (id INTEGER PRIMARY KEY, x TEXT, y TEXT, autoGenerated INTEGER, rssi REAL, throughput REAL, macAddress TEXT, ssid TEXT, channel INTEGER,xf REAL, yf REAL, timestamp INTEGER, linkspeed REAL);";
			try {
				mDatabase.execSQL(createSurveyTableStatement);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			createSurveyTableStatement = "CREATE INDEX IF NOT EXISTS location_idx ON survey(x,y);";
			try {
				mDatabase.execSQL(createSurveyTableStatement);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			createSurveyTableStatement = "CREATE INDEX IF NOT EXISTS mac_idx ON survey(macAddress);";
			try {
				mDatabase.execSQL(createSurveyTableStatement);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			createSurveyTableStatement = "CREATE INDEX IF NOT EXISTS ssid_idx ON survey(ssid);";
			try {
				mDatabase.execSQL(createSurveyTableStatement);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			createSurveyTableStatement = "CREATE INDEX IF NOT EXISTS channel_idx ON survey(channel);";
			try {
				mDatabase.execSQL(createSurveyTableStatement);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			createSurveyTableStatement = "CREATE INDEX IF NOT EXISTS locationf_idx ON survey(xf,yf);";
			try {
				mDatabase.execSQL(createSurveyTableStatement);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
		}
		return true;
	}
	
	/**
	 * Uses the ratio from UnitLocale.
	 */
	public static float ConvertMetersToFeet(float input)
	{
		return UnitLocale.UNIT_CONVERT_RATIO * input;
	}
	
	/**
	 * 0.3048 meters per foot, e.g. 10 ft gives 3.048 m.
	 */
	public static float ConvertFeetToMeters(float input)
	{
		return (float) (0.3048f * input);
	}

	/**
	 * Has no effect; the minimum signal comes from mSurveySettings.minsignal.
	 */
	public void SetMinSignal(int minSignal) {
		//no-op
	}

	/**
	 * StartCollection overrides the enable flag from the survey type.
	 */
	public void SetThroughputSurvey(boolean enable,String url,String ssid) {
		mIsThroughputEnabled = enable;
		mThroughputUrl = url;
		mThroughputSSID = ssid;		
	}

	/**
	 * Stores meters and immediately recomputes the pixel and cell ranges.
	 */
	public void setPropagationDist(float propagation,boolean isMeters) {
		
		if (isMeters)
		{
			mPropagationDistance = propagation;
		}
		else
		{
			// Convert feet to meters
			mPropagationDistance = ConvertFeetToMeters(propagation);
		}
		SetPropagation(mPropagationDistance);
	}

	/**
	 * SetParams refreshes the scale and grid first, so taps are mapped with the current zoom. The
	 * screen point is then converted to image-file pixels: (ex - offset)/scale gives loaded-bitmap
	 * pixels, and multiplying by bitmapScale gives file pixels. Example: ex 620, offset 20, scale
	 * 1.5 gives 400, then 800 with bitmapScale 2.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		
		SetParams();
		
		// convert motion event to actual position of image
		float x = (e.getX() / mScaleParams.xScale - mScaleParams.xOffset/mScaleParams.xScale);
		float y = (e.getY() / mScaleParams.yScale - mScaleParams.yOffset/mScaleParams.yScale);

		// Convert position to bitmap scale
		x = x*mScaleParams.bitmapScale;
		y = y*mScaleParams.bitmapScale;
		
		// Ignore taps outside the floor plan
		if (x < 0 || y < 0 || x > (mScaleParams.totalWidth*mScaleParams.bitmapScale) || y > (mScaleParams.totalHeight*mScaleParams.bitmapScale))
		{
			// Taps outside the image are consumed without recording anything.
			return true;
		}
		
		// During collection a tap stores a sample; otherwise, once a heatmap exists, it opens a
		// tooltip.
		if (collectionEnabled){
		// Save sample point and update location list
		// take into consideration auto generated samples
        if (mIsThroughputEnabled)
        	saveThroughputSamples(x, y);
        else
        	saveRssiSamples(x, y);
        
        // Reloads the path from the database after the insert, so the new position is drawn.
        UpdateSampleLocations();
        mLastManualSampleTime = System.currentTimeMillis();
		// Updated only after saving, because the save uses the previous position as the start of
		// interpolation.
		mLastX = x;
		mLastY = y;

		
		SurveyActivity.displayUndoBtn(true);
		
		// Trigger redraw so sample points appear
        invalidate();
        }
		else{
			if (getIsHeatmapGenerated()){
				generateTooltip(x, y);
			}
		}
        return true;
	}
	
	protected void generateTooltip(float x, float y){
		// bring up tooltip
		List<ToolTipElement> tooltipinfo = getTooltip(x, y, mFilter);
		// The icon reflects mSurveyType from the last StartCollection, while the content follows
		// mIsThroughputEnabled.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(mSurveyType == SurveyType.Signal ? R.drawable.ico_signal
				: R.drawable.ico_throughput);
		
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);
		
		// Converts pixels to meters by fraction of the image size, e.g. x 800 of 2000 px on a 40 m
		// plan is 16 m.
		float realX = mTotalWidthMeters*(x/mTotalWidthPixels);
		float realY = mTotalHeightMeters*(y/mTotalHeightPixels);
		if (DevoAndroidApplication.mGlobalSettingObj.isFeetChecked){
			realX = Utility.convertToFeet(realX);
			realY = Utility.convertToFeet(realY);
		}
		builder.setTitle(" X: " + formatter.format(realX) + ", Y: "
				+ formatter.format(realY));
		
		SurveyTooltip tooltip = new SurveyTooltip();
		View view = tooltip.getResultView((SurveyActivity) mContext, mIsThroughputEnabled, tooltipinfo);

		if (view != null){
			builder.setView(view);
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			Log.d("Heatmap Fragment", "Survey Tooltip Displayed at " + String.valueOf(x) + ", " + String.valueOf(y));
		}
	}
	
	/**
	 * Builds one entry per access point from rows whose xf and yf fall in a square of half-width
	 * mPropagationRangePixels around the tap, then keeps the entries that pass the filter.
	 */
	private List<ToolTipElement> getTooltip(float x, float y, HeatmapFilterObj filter){
		
		List<ToolTipElement> tooltipinfo = new ArrayList<ToolTipElement>();
		float minx = x - mPropagationRangePixels;
		float maxx = x + mPropagationRangePixels;
		float miny = y - mPropagationRangePixels;
		float maxy = y + mPropagationRangePixels;
		
        Cursor c;
        Long begintimetotal = System.currentTimeMillis();
		
		// Average the samples of each AP within propagation range of the tap
		if (mIsThroughputEnabled){
			// Throughput rows are averaged per MAC, counting only non-negative throughput.
			c = mDatabase.rawQuery("SELECT macAddress, ssid, channel, avg(throughput) "
					 + "FROM survey "
					 + "WHERE xf >= ? AND xf <= ?"
					 + " AND yf >= ? AND yf <= ? AND throughput >=0"
					 + " group by macAddress",
			 new String[]{Float.toString(minx), Float.toString(maxx), Float.toString(miny), Float.toString(maxy)});
		} else {
			// Signal rows are those with null throughput; rssi is stored in mW, so the minimum
			// signal is converted before comparing. mSurveySettings must be set for this query.
			c = mDatabase.rawQuery("SELECT macAddress, ssid, channel, avg(rssi) "
					 + "FROM survey "
			 		 + "WHERE xf >= ? AND xf <= ?"
					 + " AND yf >= ? AND yf <= ? AND rssi > ? AND throughput IS NULL AND rssi IS NOT NULL"
					 + " group by macAddress",
			 new String[]{Float.toString(minx), Float.toString(maxx), Float.toString(miny), Float.toString(maxy), Float.toString(dbmToMw(mSurveySettings.minsignal))});	
		}
		
		// The average is taken in mW and converted back to dBm for display, so it is a power
		// average rather than a mean of dBm values.
		if (c.moveToFirst()){
			do {
				String mac = c.getString(0);
				String ssid = c.getString(1);
				int channel = c.getInt(2);
				float value = c.getFloat(3);
					Boolean match = true; 
					// The switch reads mFilter but compares against the filter argument;
					// generateTooltip passes mFilter, so both are the same object.
					switch (mFilter.mFilterType) {
						case FILTER_NONE:
							// no filter, do nothing
							break;
						case FILTER_AP:
							if (!filter.mApMacAddress.equalsIgnoreCase(mac))
								match = false;
							break;
						case FILTER_SSID:
							if (!filter.mSsid.equalsIgnoreCase(ssid))
								match = false;
							break;
						case FILTER_CHANNEL:
							if (filter.mChannel != channel)
								match = false;
							break;
						default:
							break;
					}		
				
				if (match) 
				{
					ToolTipElement tip = new ToolTipElement();
					tip.mac = mac;
					tip.Channel = channel;
					tip.SSID = ssid;
					// An empty SSID is shown as "Unknown".
					if (tip.SSID.isEmpty()) 
					{
						tip.SSID = "Unknown";
					}
					if (mIsThroughputEnabled){
						tip.isThroughput = true;
						tip.throughput = value;
					}else{
						tip.isThroughput = false;
						tip.signal = Math.round(mwToDbm(value));
					}
					tooltipinfo.add(tip);
				}
			}while (c.moveToNext());
		}
		c.close();
		Log.d("Tooltip", String.format("generate tooltip takes %d ms",System.currentTimeMillis() - begintimetotal));
		
		return tooltipinfo;
	}
	
	
	/**
	 * Matches x and y as text, so the floats must format exactly as they did when the rows were
	 * saved.
	 */
	public List<String> GetMacAddressesPresentAt(float x, float y) {
		List<String> macAddresses = new ArrayList<String>();
		
		// Load samples at this location
		if (mDatabase.isOpen()){
			String reportQuery = "SELECT DISTINCT macAddress FROM survey WHERE x=? AND y=? AND rssi IS NOT NULL ORDER BY macAddress";
			Cursor c = mDatabase.rawQuery(reportQuery, new String[]{ Float.toString(x), Float.toString(y)});
			if (c.moveToFirst()){
				do {
					macAddresses.add(c.getString(0));						
				} while (c.moveToNext());
			}
			c.close();
		}
		else{
			Log.d("heatmap","database was closed when trying to update sample locations");
		}
		return macAddresses;		
	}

	// Saves rssi samples for this location, taking into account auto-generated samples if enabled
	private void saveRssiSamples(float x, float y){
		// Locks the synchronized list's own monitor, so the sampling thread's add waits until all
		// queued snapshots are placed and cleared.
		if (mDatabase.isOpen()){
	        synchronized (mPendingAutoSamples) {
	        if (mAutoSample && (mPendingAutoSamples.size() > 0)){
	        	float dx = x - mLastX;
	        	float dy = y - mLastY;

	        	float autox, autoy;
	        	// Dividing the step by n+1 places n queued samples strictly between the last and
	        	// current taps. Example: last (100,100), now (400,100), 2 queued gives dx 100, so
	        	// they land at (200,100) and (300,100).
	        	int i = mPendingAutoSamples.size() + 1;
	        	
	        	try{
	        		// spread pending auto samples evenly between the last and the current location
	        		dx /= i;
		        	dy /= i;
			        	
		        	// All queued inserts share one transaction; the queue is cleared afterwards
		        	// even if an insert threw.
		        	mDatabase.beginTransaction();
		    	    for (i = 0; i < mPendingAutoSamples.size(); i++){
		    	    	autox = mLastX + dx*(i + 1);
			        	autoy = mLastY + dy*(i + 1);
			        	List<WiFiAP> apList = mPendingAutoSamples.get(i);
			        	
			        	// remove aged out aps
			        	for (Iterator<WiFiAP> iterator = apList.iterator(); iterator.hasNext();) {
			        		WiFiAP ap = iterator.next();
			        		// Drops access points not seen within 15 s of their snapshot time.
			        		if ((ap.autosampleTime - ap.lastSeenTime) > AGEOUT_MS)
			        			iterator.remove();
			        	}
			        	
			        	int max_i = 0;
			        	int max_rssi = -1000;
			        	int j = 0;

			        	for (WiFiAP ap : apList) {
			    	        // Append ap list of this sample location to database 
				        		if ((mSurveySettings != null) && (ap.signal < mSurveySettings.minsignal)) {
				        			// Skipped access points still advance j, so max_i keeps
				        			// indexing apList itself.
				        			j++;
				        			continue;
				        		}

			        		if (ap.SSID.isEmpty())
			        			ap.SSID = "<hidden>";

				        	ContentValues values = new ContentValues();
			        		values.put("x", Float.toString(autox));
			        		values.put("y", Float.toString(autoy));
			        		values.put("autoGenerated", 1);			        		
			    	        values.put("rssi", dbmToMw(ap.signal));
			    	        values.put("macAddress", ap.BSSID);
			    	        values.put("ssid", ap.SSID);
			    	        values.put("channel", ap.channel);
			    	        values.put("xf", autox);
			    	        values.put("yf", autoy);
			    	        values.put("timestamp", ap.autosampleTime);
				        	mDatabase.insert("survey", null, values); 
				        	if (ap.signal > max_rssi)
				        	{
				        		max_rssi = ap.signal;
				        		max_i = j;
				        		
				        	}	
				        	j++;
			            }

				        // insert into survey point to be used for current tooltip information and display
				        // all readings with same coordinate will be the same except for rssi value
				        if (apList.size()>0){
				        	// The displayed point uses the strongest stored access point, in dBm.
				        	SamplePoint sp = new SamplePoint();
				        	try {
				        		sp.x = autox;
				            	sp.y = autoy;
				            	sp.autoGenerated = true;
				            	sp.rssi = apList.get(max_i).signal;
				            	sp.macAddress = apList.get(max_i).BSSID;
				            	sp.ssid = apList.get(max_i).SSID;
				            	sp.channel = apList.get(max_i).channel;
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
				        	
			            	synchronized(mLock)
			            	{
			            		mSamples.add(sp);
			            	}
				        }
		    	    }
		    	    mDatabase.setTransactionSuccessful();
	            } catch (SQLException e){
	        		e.printStackTrace();
	            } finally {
	    			mDatabase.endTransaction();
	            }
	            
        	    // Cleared after every placement, whether or not the transaction succeeded.
        	    mPendingAutoSamples.clear();
	        }
	        }
	        
	        // The current scan is stored at the tapped position itself.
	        List<WiFiAP> mAPList = mDevoTaskWiFiEnv.GetAllAPList();
	        
	        // Append current ap list to database
	        // If no APs were detected, append a dummy entry (eg. aps=null)
	        int max_i = 0;
        	// -1000 dBm is below any real reading, so the first stored access point becomes the
        	// strongest.
        	int max_rssi = -1000;
        	int j = 0;
        	int insertCount = 0;
	        long curtime = System.currentTimeMillis();
	        try {
    	        mDatabase.beginTransaction();
    	        for (WiFiAP ap : mAPList) { 
	        		if ((mSurveySettings != null) && (ap.signal < mSurveySettings.minsignal)) {
	        			j++;
	        			continue;
	        		}

	        		// Manual readings age out against the current time rather than a snapshot
	        		// time.
	        		if (System.currentTimeMillis() - ap.lastSeenTime > AGEOUT_MS) {
	        			j++;
	        			continue;
	        		}

	        		if (ap.SSID.isEmpty())
	        			ap.SSID = "<hidden>";

	        		ContentValues values = new ContentValues();
	        		values.put("x", Float.toString(x));
	        		values.put("y", Float.toString(y));
	        		values.put("autoGenerated", 0);			        		
	    	        values.put("rssi", dbmToMw(ap.signal));
	    	        values.put("macAddress", ap.BSSID);
	    	        values.put("ssid", ap.SSID);
	    	        values.put("channel", ap.channel);
	    	        values.put("xf", x);
	    	        values.put("yf", y);
	    	        values.put("timestamp", curtime);
		        	mDatabase.insert("survey", null, values); 
		        	insertCount++;
		        	Log.d("DB", String.format("Insert SP (%.2f,%.2f)", x, y));
		        	if (ap.signal > max_rssi)
		        	{
		        		max_rssi = ap.signal;
		        		max_i = j;
		        	}
		        	j++;
	            }
	
	        	// When nothing was stored, a row with only a position and time is written, so the
	        	// location still appears in the path and can be undone; its null rssi keeps it out
	        	// of the heatmap queries.
	        	if (insertCount == 0){
		        	//Insert dummy entry to record current sample point
					ContentValues values = new ContentValues();
	        		values.put("x", Float.toString(x));
	        		values.put("y", Float.toString(y));
	        		values.put("autoGenerated", 0);			        		
			        values.put("xf", x);
			        values.put("yf", y);
			        values.put("timestamp", curtime);
					mDatabase.insert("survey", null, values);
		        	Log.d("DUMMY INSERT", String.format("Insert SP (%.2f,%.2f)", x, y));
				}

	        	mDatabase.setTransactionSuccessful();
	        	// insert into survey point to be used for current tooltip information and display
	        	
	        	if (mAPList.size()>0){
		        	// A point is added whenever the scan list is non-empty, even if every entry
		        	// was filtered out, in which case max_i stays 0.
		        	SamplePoint sp = new SamplePoint();
		        	sp.x = x;
		        	sp.y = y;
		        	sp.autoGenerated = false;
		        	sp.rssi = mAPList.get(max_i).signal;
		        	sp.macAddress = mAPList.get(max_i).BSSID;
		        	sp.ssid = mAPList.get(max_i).SSID;
		        	sp.channel = mAPList.get(max_i).channel;
		        	synchronized(mLock)
		        	{
		        		mSamples.add(sp);
		        	}
	        	}
	        } catch (SQLException e){
	        	e.printStackTrace();
	        } finally {
	    		mDatabase.endTransaction();
	        }    	
		}
		else{
			Log.d("heatmap","database was closed when trying to save rssi samples");
		}
	}
	
	private void saveThroughputSamples(float x, float y)
	{
		if (mDatabase.isOpen()){
	        // Same placement as signal mode, but the queued SamplePoint objects themselves get
	        // positions and move into mSamples.
	        synchronized (mPendingThroughputSamples) {
	        if (mAutoSample && (mPendingThroughputSamples.size() > 0)){
	        	float dx = x - mLastX;
	        	float dy = y - mLastY;
	        	// Example: 3 queued readings over a 400 px move give steps of 100 px.
	        	float numSamples = mPendingThroughputSamples.size()+1;
	        	dx /= numSamples;
	        	dy /= numSamples;
	        	
	        	try{
		        	mDatabase.beginTransaction();
		    	    for (int i = 0; i < mPendingThroughputSamples.size(); i++){
		    	    	float autox = mLastX + dx*(i + 1);
			        	float autoy = mLastY + dy*(i + 1);
			        	SamplePoint sample = mPendingThroughputSamples.get(i);
			        	sample.x = autox;
		    	    	sample.y = autoy;
		    	    	long autoTimeStamp = System.currentTimeMillis();
		    	    	
		    	    	// Append ap list of this sample location to database
		    	        ContentValues values = new ContentValues();
		    	        values.put("x", Float.toString(autox));
		    	        values.put("y", Float.toString(autoy));
		    	        values.put("autoGenerated", 1);
		    	        values.put("rssi", sample.rssi);
		    	        values.put("throughput", sample.throughput);
		    	        values.put("macAddress", sample.macAddress);
		    	        values.put("ssid", sample.ssid);
		    	        values.put("channel", sample.channel);
		    	        values.put("xf", autox);
		    	        values.put("yf", autoy);
		    	        values.put("timestamp", autoTimeStamp);
		        	    values.put("linkspeed", sample.linkspeed);
		    	        mDatabase.insert("survey", null, values);
			        	
		    	    	synchronized(mLock)
		            	{
		    	    		mSamples.add(sample);
		            	}
		    	    }

		    	    mDatabase.setTransactionSuccessful();
	            } catch (SQLException e){
	        		e.printStackTrace();
	            } finally {
	    			mDatabase.endTransaction();
	            }
 	            
	    	    mPendingThroughputSamples.clear();
	        }
	        }
	        
	        // The tap's own reading is taken from the throughput thread at tap time, so
	        // StartCollection must have created that thread.
	        SamplePoint sp = new SamplePoint();
	        sp.x = x;
	        sp.y = y;
	        sp.autoGenerated = false;
	        // The signal is converted to mW to match the rssi column.
	        sp.channel = mThroughputThread.getChannel();
	        sp.linkspeed = mThroughputThread.getLinkSpeed();
	        sp.macAddress = mThroughputThread.GetLastBssid();
	        sp.rssi = HeatMap.dbmToMw(mThroughputThread.getSignal());
	        sp.ssid = mThroughputSSID;
	        sp.throughput = mThroughputThread.GetHttpLastThroughputMbps();
	        Log.d("Throughput speed:", Float.toString(sp.throughput));
        	long timestamp = System.currentTimeMillis();
	        try {
    	        mDatabase.beginTransaction();
    	        
    	        // Append current sample to database
    	        ContentValues values = new ContentValues();
    	        values.put("x", Float.toString(x));
    	        values.put("y", Float.toString(y));
    	        values.put("autoGenerated", 0);
    	        values.put("rssi", sp.rssi);
    	        values.put("throughput", sp.throughput);
    	        values.put("macAddress", sp.macAddress);
    	        values.put("ssid", sp.ssid);
    	        values.put("channel", sp.channel);
    	        values.put("xf", x);
    	        values.put("yf", y);
    	        values.put("timestamp", timestamp);
    	        values.put("linkspeed", sp.linkspeed);
    	        mDatabase.insert("survey", null, values);
    	        
    	        mDatabase.setTransactionSuccessful();
    	        
    	        synchronized(mLock)
            	{
    	        	mSamples.add(sp);
            	}
	        } catch (SQLException e){
	        	e.printStackTrace();
	        } finally {
	    		mDatabase.endTransaction();
	        }    	
		}
		else{
			Log.d("heatmap","database was closed when trying to save rssi samples");
		}
	}
	
	/**
	 * With a single max() aggregate, SQLite takes the other columns from the row that holds the
	 * maximum, so each MAC gets the position of its strongest reading.
	 */
	public HashMap<String, ApSurveyData> GetApList(){
		HashMap<String, ApSurveyData> list = new HashMap<String, ApSurveyData>();
		if (mDatabase.isOpen()){
			// query should return location with max RSSI for each ap
			String q = "select *, max(rssi) from survey WHERE rssi IS NOT NULL group by macAddress ORDER BY macAddress";
			Cursor c = mDatabase.rawQuery(q, null);
			if (c.moveToFirst()){
				do {
					ApSurveyData d = new ApSurveyData();
					int i = 1;
					d.x = (float) Double.parseDouble(c.getString(i++));
					d.y = (float) Double.parseDouble(c.getString(i++));
					i++; //skip autogenerated flag
					d.maxSignal = Math.round(HeatMap.mwToDbm(c.getFloat(i++)));
					i++; //skip throughput
					d.mac = c.getString(i++);
					d.ssid = c.getString(i++);
					d.channel = c.getInt(i++);
					list.put(d.mac, d);
				} while (c.moveToNext());
			}
			c.close();
		}
		else{
			Log.d("heatmap","database was closed when trying to update sample locations");
		}
		return list;
	}
	
	/**
	 * Reloads the positions for the current mode only: rows with non-null throughput in throughput
	 * mode and rows with null throughput in signal mode.
	 */
	private void UpdateSampleLocations(){
		if (mDatabase.isOpen()){
			mSampleLocations.clear();

			// clear and reload cached list of sampling points 
			String q = String.format("SELECT DISTINCT x,y FROM survey WHERE throughput is %s NULL ORDER BY id",
					mIsThroughputEnabled ? "not" : "");
			// The format yields "throughput is not NULL" or "throughput is  NULL"; both are valid
			// SQL.
			Cursor c = mDatabase.rawQuery(q, null);
			if (c.moveToFirst()){
				int col = 0;
				do {
					SampleLocation loc = new SampleLocation();
					Log.d("UpdateSampleLocations: cursor at ",String.valueOf(col));
					Log.d("value is ",c.getString(col) );
					col = 0;
					loc.x = Double.parseDouble(c.getString(col));
					col++;
					loc.y = Double.parseDouble(c.getString(col));
					col = 0;
					
					mSampleLocations.add(loc);	
				} while (c.moveToNext() && c!= null);
			}
			c.close();
		}
		else{
			Log.d("heatmap","database was closed when trying to update sample locations");
		}
	}

	/**
	 * Returns the newest row's position across both modes, or null when the table is empty.
	 */
	private SampleLocation GetLastSampleLocation(){
		SampleLocation loc = null;
		if (mDatabase.isOpen()){
			String q = "SELECT DISTINCT x,y FROM survey ORDER BY id DESC LIMIT 1";
			Cursor c = mDatabase.rawQuery(q, null);
			if (c.moveToFirst()){
				do {
					loc = new SampleLocation();
					int col = 0;
					loc.x = Double.parseDouble(c.getString(col++));
					loc.y = Double.parseDouble(c.getString(col++));
				} while (c.moveToNext());
			}
			c.close();
		}
		else{
			Log.d("heatmap","database was closed when trying to get last sample location");
		}
		return loc;
	}
		

	/**
	 * Deletes only the current mode's rows.
	 */
	private void DeleteAllSamples(){
		if (mDatabase.isOpen()){
			String q;
			if (mIsThroughputEnabled)
				q = "DELETE FROM survey WHERE throughput is NOT NULL";
			else
				q = "DELETE FROM survey WHERE throughput is NULL";
			// rawQuery only prepares the statement; moving the cursor steps it so the DELETE
			// executes before close.
			Cursor c = mDatabase.rawQuery(q, null);
			c.moveToFirst();
			c.close();
		}
		else{
			Log.d("heatmap","database was closed when trying to delete all samples");
		}
	}
	
	private void DeleteSamplesLocation(SampleLocation loc) {
		if (mDatabase.isOpen()){
			// Removes every row at this exact position, in both modes.
			Cursor c = mDatabase.rawQuery("DELETE FROM survey WHERE x=? and y=?", new String[]{ Double.toString(loc.x), Double.toString(loc.y)});
			c.moveToFirst();
			c.close();
		}
		else{
			Log.d("heatmap","database was closed when trying to delete sample location");
		}
	}
	
	public void SetFilter(HeatmapFilterObj filterType){
		mFilter = filterType;
	}

	
	/**
	 * Rebuilds mSamples from the database, one strongest reading per location that passes the
	 * filter, then regrids and renders it into a new bitmap.
	 */
	public void CalcFilteredHeatmap(){
		// Refreshes mSampleLocations first, because the loop below walks it.
		UpdateSampleLocations();
		
		if(mDatabase.isOpen()){
			Cursor c = null;
			synchronized(mLock)
			{
				mSamples.clear();
			}
			for (SampleLocation loc : mSampleLocations)
			{
				Log.d("DB", String.format("Reading SP (%.2f,%.2f)", loc.x, loc.y));
				// samples at this location must be treated as a unit
				switch (mFilter.mFilterType){
					case FILTER_NONE:
						// An aggregate without GROUP BY returns one row, taken from the row with
						// the highest rssi at this position; column 0 is max(rssi) and column 1 is
						// id, which is why reading starts at 2.
						c = mDatabase.rawQuery("SELECT max(rssi), * FROM survey WHERE x=? AND y=? AND rssi IS NOT NULL ORDER BY id", new String[]{ Double.toString(loc.x), Double.toString(loc.y)});
						if (c.moveToFirst()){
							do {
								try {
									SamplePoint sample = new SamplePoint();
									int col = 2;
									sample.x = Double.parseDouble(c.getString(col++));
									sample.y = Double.parseDouble(c.getString(col++));
									sample.autoGenerated = ((c.getInt(col++)) == 1);
									// Stored mW is converted back to dBm; throughput keeps -1000
									// when null.
									sample.rssi = mwToDbm(c.getFloat(col++));
									if (!c.isNull(col))
										sample.throughput = c.getFloat(col);
									col++;
									sample.macAddress = c.getString(col++);
									sample.ssid = c.getString(col++);
									sample.channel = c.getInt(col++);
									// Only readings strictly above the minimum signal are kept;
									// mSurveySettings must be set.
									if (sample.rssi > mSurveySettings.minsignal){
										synchronized(mLock)
										{
											mSamples.add(sample);
										}
									}
								} catch (Exception e) {
								}
							} while (c.moveToNext());
						}
						c.close();
						break;
					
					case FILTER_AP:
						c = mDatabase.rawQuery("SELECT max(rssi), * FROM survey WHERE x=? AND y=? AND macAddress=? AND rssi IS NOT NULL ORDER BY id", new String[]{ Double.toString(loc.x), Double.toString(loc.y), mFilter.mApMacAddress});
						if (c.moveToFirst()){
							do {
								try {
									SamplePoint sample = new SamplePoint();
									int col = 2;
									sample.x = Double.parseDouble(c.getString(col++));
									sample.y = Double.parseDouble(c.getString(col++));
									sample.autoGenerated = ((c.getInt(col++)) == 1);
									sample.rssi = mwToDbm(c.getFloat(col++));
									if (!c.isNull(col))
										sample.throughput = c.getFloat(col);
									col++;
									sample.macAddress = c.getString(col++);
									sample.ssid = c.getString(col++);
									sample.channel = c.getInt(col++);
									if (sample.rssi > mSurveySettings.minsignal){
										synchronized(mLock)
										{
											mSamples.add(sample);
										}
									}
								} catch (Exception e) {
								}
							} while (c.moveToNext());
						}
						c.close();
						break;
						
					case FILTER_SSID:
						c = mDatabase.rawQuery("SELECT max(rssi), * FROM survey WHERE x=? AND y=? AND ssid=? AND rssi IS NOT NULL ORDER BY id", new String[]{ Double.toString(loc.x), Double.toString(loc.y), mFilter.mSsid});
						if (c.moveToFirst()){
							do {
								try {
									SamplePoint sample = new SamplePoint();
									int col = 2;
									sample.x = Double.parseDouble(c.getString(col++));
									sample.y = Double.parseDouble(c.getString(col++));
									sample.autoGenerated = ((c.getInt(col++)) == 1);
									sample.rssi = mwToDbm(c.getFloat(col++));
									if (!c.isNull(col))
										sample.throughput = c.getFloat(col);
									col++;
									sample.macAddress = c.getString(col++);
									sample.ssid = c.getString(col++);
									sample.channel = c.getInt(col++);
									if (sample.rssi > mSurveySettings.minsignal){
										synchronized(mLock)
										{
											mSamples.add(sample);
										}
									}
								} catch (Exception e) {
								}
							} while (c.moveToNext());
						}
						c.close();
						break;
					case FILTER_CHANNEL:
						c = mDatabase.rawQuery("SELECT max(rssi), * FROM survey WHERE x=? AND y=? AND channel=? AND rssi IS NOT NULL ORDER BY id", new String[]{ Double.toString(loc.x), Double.toString(loc.y), Integer.toString(mFilter.mChannel)});
						if (c.moveToFirst()){
							do {
								try {
									SamplePoint sample = new SamplePoint();
									int col = 2;
									sample.x = Double.parseDouble(c.getString(col++));
									sample.y = Double.parseDouble(c.getString(col++));
									sample.autoGenerated = ((c.getInt(col++)) == 1);
									sample.rssi = mwToDbm(c.getFloat(col++));
									if (!c.isNull(col))
										sample.throughput = c.getFloat(col);
									col++;
									sample.macAddress = c.getString(col++);
									sample.ssid = c.getString(col++);
									sample.channel = c.getInt(col++);
									if (sample.rssi > mSurveySettings.minsignal){
										synchronized(mLock)
										{
											mSamples.add(sample);
										}
									}
								} catch (Exception e) {
								}
							} while (c.moveToNext());
						}
						c.close();
						break;
				}
			}	
		}
		else{
			Log.d("heatmap","database was closed when trying to calc max signal filtered heatmap");
		}
		
		SetParams();
		
		CalcHeatmap();
		
		// ARGB_4444 uses half the memory of ARGB_8888 for a bitmap the size of the image.
		Bitmap.Config conf = Bitmap.Config.ARGB_4444;

		if (mHeatmapBitmap != null)
			mHeatmapBitmap.recycle();
		try {
			// A zero size throws IllegalArgumentException, which is caught and logged below.
			mHeatmapBitmap = createBitmap(mScaleParams.totalWidth,
					mScaleParams.totalHeight, conf);
			Canvas canvas = new Canvas(mHeatmapBitmap);

			DrawHeatmapBitmap(canvas);
		} catch (IllegalArgumentException e) {
			Log.d("heatmap",
					"could not create bitmap with width and height as 0");
		}
		
			        
        invalidate();
	}

	
	private Bitmap createBitmap(int width, int height, Bitmap.Config conf)
			throws IllegalArgumentException {
		Bitmap bitmap = null;
		// On OutOfMemoryError it runs garbage collection and finalization, then retries until
		// creation succeeds.
		try {
			bitmap = Bitmap.createBitmap(width, height, conf);
		} catch (OutOfMemoryError e) {
			// clear some memory for spare :
			while (bitmap == null) {
				System.gc();
				System.runFinalization();
				bitmap = Bitmap.createBitmap(width, height, conf);
			}
		}
		return bitmap;

	}
	
	private void SetParams()
	{
		UpdateScaleParams();
		
		// Converts loaded-bitmap size to image-file pixels; the floor plan's xScale and yScale are
		// taken as feet and converted to meters. mFloorplan must be set.
		SetDimensions((int)(mScaleParams.totalWidth*mScaleParams.bitmapScale), 
		(int)(mScaleParams.totalHeight*mScaleParams.bitmapScale) ,ConvertFeetToMeters(mFloorplan.xScale), ConvertFeetToMeters(mFloorplan.yScale), 0.3f);
		
		// Must follow SetDimensions, because the cell range depends on the new pixels per meter.
		SetPropagation(mPropagationDistance);
	}
		
	/**
	 * Euclidean distance in the units of the arguments.
	 */
	float GetDistanceBetween(float x1, float y1, float x2, float y2)
	{
		return (float) Math.sqrt((x2 - x1)*(x2 - x1) + (y2 - y1)*(y2 - y1));
	}
	
	/**
	 * Example: -70 dBm gives 10^-7 mW.
	 */
	public static float dbmToMw(float dbm){
		return (float) (Math.pow(10.0, dbm/10.0f));
	}
	
	/**
	 * Inverse of dbmToMw; 0 mW gives negative infinity.
	 */
	public static float mwToDbm(float mw){
		return (float) (10*Math.log10(mw));
	}
	
	/**
	 * Clears the grid and paints every sample into a disk of radius mPropagationRangeGridCells
	 * cells, keeping a running mean per cell.
	 */
	public void CalcHeatmap(){
		ResetHeatMapData();
		int s = mPropagationRangeGridCells;
		synchronized(mLock)
		{
			for (SamplePoint sample : mSamples)
			{
				// A sample's column is its fraction of the image-file width times the column
				// count, e.g. x 800 of 2000 px with 133 columns gives floor(53.2) = 53.
				int hmcol = (int) Math.floor(sample.x/(mScaleParams.totalWidth*mScaleParams.bitmapScale) * mNumCols);
				int hmrow = (int) Math.floor(sample.y/(mScaleParams.totalHeight*mScaleParams.bitmapScale) * mNumRows);
				
				// Visits the square around the cell, bounds included, and keeps only cells within
				// distance s. With s = 0 a sample paints only its own cell.
				for (int i = hmcol - s; i <= hmcol + s; i++){
					// Cells are visited over the square around the sample and kept only within the
					// radius; indices outside the grid are skipped.
					for (int j = hmrow - s; j <= hmrow + s; j++){
						if ((i>=0) && (i<mNumCols) && (j>=0) && (j<mNumRows)){
							if (!(Math.sqrt((i-hmcol)*(i-hmcol) + (j-hmrow)*(j-hmrow))>s)){
								
								// The first sample overwrites the cell; signal mode stores mW so
								// later averaging is in linear power.
								if (mSamplingCountData[i][j] == 0){
									if (mIsThroughputEnabled)
										mHeatmapData[i][j] = sample.throughput;
									else
										mHeatmapData[i][j] = dbmToMw(sample.rssi);
								} else{
									// Average readings
									if (mIsThroughputEnabled){
										float prevAvg = mHeatmapData[i][j];
										// Running mean, e.g. average 2 over 1 sample plus a new 4
										// gives (2*1+4)/2 = 3.
										float currAvg = (prevAvg*mSamplingCountData[i][j] + sample.throughput)/(mSamplingCountData[i][j] + 1);																			
										mHeatmapData[i][j] = currAvg;
									}else{
										// In signal mode a sample that carries throughput leaves
										// the value unchanged, yet the count below still
										// increments.
										if (sample.throughput < 0)
										{
											float prevAvg = mHeatmapData[i][j];
											float currAvg = (prevAvg*mSamplingCountData[i][j] + dbmToMw(sample.rssi))/(mSamplingCountData[i][j] + 1);
											mHeatmapData[i][j] = currAvg;
										}
									}
								}
								// The count also rises after a first write, so the next sample
								// averages over two.
								mSamplingCountData[i][j]++;
							}
						}
					}
				}
			}
		}
		// The flag is only set here, and resetSurvey is the only method that clears it.
		if (mSamples.size() != 0){
			bHasHeatmapResult = true;
		}
			
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);		        
		
		UpdateScaleParams();
		
		// Builds the heatmap lazily whenever it is missing; the database must be open.
		if(mDatabase.isOpen() && (mHeatmapBitmap == null)){
			CalcFilteredHeatmap();
		}
	
        DrawHeatmap(canvas);
        DrawPath(canvas);
	}
	
	public void DrawHeatmap(Canvas canvas)
	{	
				
		// The heatmap is hidden during collection.
		if ((mHeatmapBitmap != null) && (!collectionEnabled)){
			Paint p = new Paint();
			// Alpha 180 of 255 keeps the floor plan visible; drawing with mDisplayMatrix makes the
			// heatmap zoom and pan with the image.
			p.setAlpha(180);
            canvas.drawBitmap(mHeatmapBitmap, mDisplayMatrix, p);
        }		
	}
	
	public void DrawHeatmapBitmap(Canvas canvas)
	{
		// Cell size in loaded-bitmap pixels: j is the width and i the height, e.g. 1000 px over
		// 133 columns is about 7.52 px.
		double j = (mScaleParams.totalWidth/(float)mNumCols);
		double i = (mScaleParams.totalHeight/(float)mNumRows);

		RectF r = new RectF();
		Paint hmPaint = new Paint();
		for (int k = 0; k < mNumCols; k++){
			for (int l = 0; l < mNumRows; l++){
				// Cells holding 0 are left transparent.
				if (mHeatmapData[k][l] != 0){
					// Transform to bitmap x-y coordinate system
					r.top = (float)(l*i);
					r.bottom = (float) (l*i + i);
					r.left = (float)(k*j);
					r.right = (float) (k*j + j);
					int color;
					// Signal cells are converted to dBm for the legend; throughput values are
					// passed as is.
					if (!mIsThroughputEnabled)
						color = ColorLegend.getColor(mwToDbm(mHeatmapData[k][l]), false);
					else
						color = ColorLegend.getColor(mHeatmapData[k][l], true);
					hmPaint.setColor(color);
					canvas.drawRect(r, hmPaint);
				}
			}
		}	
	}
	
	/**
	 * Draws the path through mSampleLocations with a flag at the first point, then one dot per
	 * sample: blue for auto samples, red for manual ones.
	 */
	public void DrawPath(Canvas canvas){
		synchronized(mLock)
		{
			for (int i = 0; i < mSampleLocations.size(); i++){
				SampleLocation loc = mSampleLocations.get(i);
				
				// Start marker at the first point
				if (i == 0) {
				    // The flag is shifted 7 px left and up by its full height so its foot marks
				    // the point.
				    canvas.drawBitmap(mStartMarker, (float) loc.GetXScaled() - 7, (float) loc.GetYScaled() - mStartMarker.getHeight(), null);
				}
				
				// Line from current point to next point
				if (i < mSampleLocations.size()-1){
					SampleLocation nextLocation	= mSampleLocations.get(i+1); 
					canvas.drawLine((float)loc.GetXScaled(),(float)loc.GetYScaled(),(float)nextLocation.GetXScaled(),(float)nextLocation.GetYScaled(),paintSurveyPath);				
				}
			}
			
			for (int i = 0; i < mSamples.size(); i++){
				SamplePoint sample = mSamples.get(i);
				
				// draw sampling point circle
				if (collectionEnabled){
					// Circles are shown only while collecting; the radius converts the propagation
					// range from file pixels to screen pixels, at a quarter for auto samples and
					// half for manual ones.
					if (sample.autoGenerated)	
						canvas.drawCircle((float)sample.GetXScaled(), (float)sample.GetYScaled(), mPropagationRangePixels*mScaleParams.xScale/mScaleParams.bitmapScale/4, paintSamplingPointCircle);
					else
						canvas.drawCircle((float)sample.GetXScaled(), (float)sample.GetYScaled(), mPropagationRangePixels*mScaleParams.xScale/mScaleParams.bitmapScale/2, paintSamplingPointCircle);
				}
				if (sample.autoGenerated)	
					canvas.drawCircle((float)sample.GetXScaled(), (float)sample.GetYScaled(), 5, paintSamplingPointDotAuto);
				else
					canvas.drawCircle((float)sample.GetXScaled(), (float)sample.GetYScaled(), 5, paintSamplingPointDotManual);
			}
		}
	}
	
	/**
	 * Redraws into the existing heatmap bitmap, so that bitmap must already exist.
	 */
	public void onColorLengendChanged()
	{
		CalcHeatmap();		
		Canvas canvas = new Canvas(mHeatmapBitmap);
		DrawHeatmapBitmap(canvas);
		
        invalidate();
	}

	/**
	 * Removes all rows at the newest position and the last entry of mSamples, discards queued
	 * readings, and rebuilds the heatmap. It then restores the interpolation start from the new
	 * newest row, returning false when no rows remain.
	 */
	public Boolean undo()
	{
		SampleLocation loc = GetLastSampleLocation();
		if (loc == null)
			return false;
		DeleteSamplesLocation(loc);
		// Only the last in-memory point is removed, while the database may drop several rows at
		// that position; CalcFilteredHeatmap rebuilds mSamples below anyway.
		if (mSamples.size() > 0)
			mSamples.remove(mSamples.size()-1);
		mPendingAutoSamples.clear();
		mPendingThroughputSamples.clear();
		// Reload heatmap from samples
		CalcFilteredHeatmap();
		loc = GetLastSampleLocation();
		if (loc == null)
			return false;
		mLastX = (float) loc.x;
		mLastY = (float) loc.y;
		return true;
	}
	
	/**
	 * Counts the current mode's locations; the type argument is not used.
	 */
	public int getSamplingPointCount(SurveyActivity.SurveyType type) {
		return mSampleLocations.size();
	}

	public Boolean getHasData() {
		if (mSampleLocations.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Clears memory state and deletes only the current mode's rows.
	 */
	public void resetSurvey() {
		if (mHeatmapBitmap != null)
			mHeatmapBitmap.recycle();
		mHeatmapBitmap = null;
	    bHasHeatmapResult = false;
		mSamples.clear();
		mPendingAutoSamples.clear();
		mPendingThroughputSamples.clear();
		DeleteAllSamples();
		invalidate();
	}

	public void resetZoom()
	{
		// reset zoom
		zoomTo(1.0f);
	}
	
	/**
	 * Switches the mode, recomputes the grid from the current samples, and drops the bitmap so the
	 * next onDraw reloads samples for the new mode.
	 */
	public void onSurveyTypeChanged(SurveyActivity.SurveyType type) {
		if (type == SurveyType.Throughput)
		{
			mIsThroughputEnabled = true;
			SurveyHeatmapFragment.SetThroughputStatusVisible(true);
		}
		else
		{
			mIsThroughputEnabled = false;
			SurveyHeatmapFragment.SetThroughputStatusVisible(false);
		}
		CalcHeatmap();
		if (mHeatmapBitmap != null)
			mHeatmapBitmap.recycle();
		mHeatmapBitmap = null;
		invalidate();
	}

	public void setSurveySettings(SurveySettingObj surveySetting) {		
		SetAutoSamplingParams(surveySetting.autoSamplingOn, surveySetting.autoSamplingPeriod);
		// The propagation setting is taken in feet.
		setPropagationDist(surveySetting.heatmapPropagation, false);
		mThroughputUrl = surveySetting.mUrl;
		mThroughputSSID = surveySetting.throughputSSID;
		mSurveySettings = surveySetting;
	}

	/**
	 * Both the SSID and the URL must be non-empty.
	 */
	public boolean ValidThroughputSettings() {
		if ((mThroughputSSID == null) || (mThroughputSSID.isEmpty()))
			return false;
		if ((mThroughputUrl == null) || (mThroughputUrl.isEmpty()))
			return false;
		return true;
	}

	/**
	 * Returns the internal list itself, the same object that mLock guards.
	 */
	public List<SamplePoint> getSamplingPoints() {
		return mSamples;
	}
	
	public Boolean getIsHeatmapGenerated(){
		return bHasHeatmapResult;
	}
}
