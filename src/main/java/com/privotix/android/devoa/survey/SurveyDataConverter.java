/*
 * Converts one project's local SQLite survey database into a set of export files in the project
 * folder: a signal data file and a throughput data file (UTF-16 text), two binary path files, and
 * a project file that lists whichever of those were written. It then re-encodes the floor plan
 * image in place. The work runs as an AsyncTask. The constructor opens the database,
 * doInBackground calls convertDB2SVD, and onPostExecute closes the database and updates the
 * calling activity. Progress messages and numeric percentages both pass through publishProgress,
 * and onProgressUpdate tells them apart. Every builder reads the floor plan and settings from the
 * static m_Project and converts pixel positions with convertPixels2Feet.
 */
package com.privotix.android.devoa.survey;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.privotix.android.devoa.IntHolder;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.project.ShareProjectDialog;
import com.privotix.android.devoa.util.ImageLoader;
import com.privotix.android.devoa.util.Utility;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class SurveyDataConverter extends AsyncTask<Context, String, Boolean> {

	/**
	 * Static, so it is shared by every converter instance; a constructor call with a null project
	 * keeps whatever project an earlier instance stored here.
	 */
	public static SurveyProject m_Project = null;

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private SQLiteDatabase mDatabase;
	private ProgressDialog mProgressDialog;
	private String versionName;
    private String versionNumber;
    private Context context;
    private Matrix mMatrix;
    //When there are no surveys left to convert, the activity is finished.
    private ShareProjectDialog.TaskListAdapter tlAdapter = null;
    private ProjectData selectedProject = null;
    private Bitmap bitMap = null;

	/**
	 * Raw pixel position of one survey point as stored in the database; the path builders convert
	 * it to floor plan units only when writing.
	 */
	public class SampleLocation {
		float x, y;
	}

    
   	/**
   	 * Arguments that are null leave the matching field unchanged, but m_Project must be set either
   	 * here or by an earlier instance, because the database path is built from it right away.
   	 */
   	public SurveyDataConverter(SurveyProject project, Context context, ShareProjectDialog.TaskListAdapter tAdapter, ProjectData sProject)
   	{
   		 
   		if(project != null){
   			m_Project = project;
   		}
		this.context = context;
		versionName = Utility.getVersionName(context);
		versionNumber = Utility.getVersionNumber();
		
	    if (tAdapter != null){
	    	this.tlAdapter = tAdapter;
	    }
	    if(sProject != null){
	    	selectedProject = sProject;
	    }
		// For example, with a dbRawId of 7 this opens "<projectPath>/Prj7.db".
		String databaseFilePath = m_Project.getProjectPath() + File.separator
								+ "Prj" + String.valueOf(m_Project.floorPlan.dbRawId)
								+ ".db";

		
		initDB(databaseFilePath);
   	}
        
   	@Override
   	protected void onPreExecute() {
   		super.onPreExecute();
   		// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
   		mProgressDialog = new ProgressDialog(context);

   		mProgressDialog.setMessage("Start converting survey results..");
   		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   		mProgressDialog.setCancelable(false);
   		mProgressDialog.show();  
   		
   	}
   	
	@Override
	protected Boolean doInBackground(Context...args ) {

    	// The varargs Context arguments are ignored; the project folder is used both as the source
    	// location and as the output folder.
    	return convertDB2SVD(m_Project.getProjectPath());
	}
    
    @Override
    protected void onProgressUpdate(String... progress) {   

    	// Numeric strings from publishProgress move the horizontal bar, and any other string
    	// replaces the dialog text. This is why the builders publish percentages as String.valueOf
    	// values.
    	if (NumberUtils.isNumber(progress[0]))
    		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    	else
        	mProgressDialog.setMessage(progress[0]);
    }    
    
    @Override
   	protected void onPostExecute(final Boolean result) 
    {
    	// The success toast below is shown whatever the result, so a failed conversion shows two
    	// toasts.
    	if(!result)
    	{
    		Toast.makeText(context, "Failed to convert the survey results.", Toast.LENGTH_SHORT).show();
    	} 
   		mProgressDialog.dismiss();
   		Toast.makeText(context, "Survey Results Converted", Toast.LENGTH_SHORT).show();  		
   		// Refreshes the task list with the tasks that are still unconverted. When none remain,
   		// context is cast to an Activity, so it must be one for this branch to run.
   		if (tlAdapter != null && selectedProject != null){
   			tlAdapter.refresh(selectedProject.GetUnconvertedSurveyTaskList());
   			if (tlAdapter.getCount() ==0 ){	    		
   				Intent returnIntent = new Intent();
   				((Activity) context).setResult(Activity.RESULT_OK,returnIntent);
   				((Activity) context).finish();
   			}
   		}
   		
   		// Closing here ends the instance's use of the database; the builder methods check isOpen
   		// and fall into their logging branches after this.
   		if (mDatabase != null) {
   			mDatabase.close();
   		}
   	}
	   
   	/**
   	* Open the local survey database of a project
   	* @param databaseFilePath
    	*/
   	private boolean initDB(String databaseFilePath)
   	{       
   		if (mDatabase != null && mDatabase.isOpen())
   			mDatabase.close();
   		// openOrCreateDatabase creates an empty file if none exists, in which case every query
   		// finds no rows and every builder returns false.
   		mDatabase = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
		return (mDatabase != null);
   	}

/*--------------------------------------------------construct svd files-----------------------------------------------------------*/   	
	/**
	 * Construct signal svd file: *-signal.svd
	 * @throws IOException 
	 */
	public boolean constructSurveyDataFile(String destFolder) throws IOException
	{
    	// Selects signal-only samples: rows with a throughput belong to the throughput file. The
    	// column order here must match the idx++ reads in the loop.
    	String query = "SELECT x,y,rssi,macAddress,ssid,channel FROM survey WHERE throughput IS NULL AND rssi IS NOT NULL ORDER BY id";
		Cursor c = null;
		boolean result = false;
		int cnt = 0;
    	
    	if(mDatabase.isOpen()){
    		c = mDatabase.rawQuery(query, null);  
    		 
			// An empty result returns false before any file is created, so convertDB2SVD leaves
			// this data file out of the project file.
			cnt = c.getCount();
	    	int countpercent = 0;
			if (cnt <= 0) {
				c.close();	
	    		return false;
	    	}
			
			// Uses the same name pattern that convertDB2SVD deletes beforehand, so each run
			// replaces the previous output.
			File surveyFile = new File(destFolder + File.separator, m_Project.floorPlan.getFloorplanName()+"-signal.svd");
			FileOutputStream fos = null;
			try {
				publishProgress("Converting survey data file" + "\nWriting " + m_Project.floorPlan.getFloorplanName()+"-signal.svd");
		        fos = new FileOutputStream(surveyFile);
		        // Java's "Unicode" charset writes UTF-16 with a byte-order mark, so the whole
		        // file, header included, is two bytes per character.
		        OutputStreamWriter osw = new OutputStreamWriter(fos, "Unicode");
		        BufferedWriter out = new BufferedWriter(osw);

		        float fWidth = m_Project.floorPlan.xScale;
		        float fHeight = m_Project.floorPlan.yScale;
		        out.write("@AirCheck™ Survey Data\r\n");
		        out.write("#Type: airmapper_android_signal\r\n");
		
				out.write("#App Version: " + versionName + "\tBuild: " + versionNumber + "\r\n");

		        Date dateTime = new Date();
		        String sDateTime = (String)DateFormat.format("hh:mm:ss MM/dd/yyyy", dateTime);
		        out.write("#Created on: " + sDateTime + "\r\n");
		        out.write("#Card Name: " + Build.DEVICE +" OSVersion:" + Build.VERSION.SDK_INT + "\r\n");
		        out.write("#Antenna Angle:" + "0, " + "Antenna Type:" + "\r\n");
		        out.write("#dim_X, dim_Y, GPS Map\r\n");
		        // The floor plan dimensions in this line are the same units that
		        // convertPixels2Feet maps each sample position into.
		        out.write("&, " + fWidth + ", " + fHeight + ", " + "0\r\n");
		        out.write("#Time,Xpos,Ypos,Channel,SSID,AP,SignalDBM,Signal,NoiseDBM,Noise,MediaType,NodeName,Speed,ByteCount(throughput),PacketCount,PacketLost,LostRate,RetryCount,RetryRate,Longitude,Latitude,Click,APFlags,MCSRx-Tx,IPerfSpeed,Heading, AntennaDirection, iPerf_Throughput_Up, iPerf_Throughput_Down\r\n");
		        
		        if (c != null) {
		            if (c.moveToFirst()) {
		            	do{
							// Integer percentage of rows done; for example, with 200 rows and 50
							// written this gives 25. Values are capped at 99 here so that 100 is
							// sent only by the project file step.
							int percentage = cnt != 0 ? countpercent * 100 / cnt	: 0;
							if (percentage <= 99)
								publishProgress(String.valueOf(percentage));
	            	
		            		countpercent++;
		            		
		            		int idx = 0;
	            			int signal = -1, cpt = 0;
		            		String transTime = "", idName = "", sSSID = "", nodeName = "", bandwidth="";
	            			long speed = -1;
		            		// idx walks the SELECT columns in order: x, y, rssi, macAddress, ssid,
		            		// channel.
		            		float fx = c.getFloat(idx++);
		            		float fy = c.getFloat(idx++);
		            		float[] coor = convertPixels2Feet(fx,fy);
		            		// The stored rssi is passed through HeatMap.mwToDbm and truncated to
		            		// an int for the SignalDBM column.
		            		signal = (int)HeatMap.mwToDbm(c.getFloat(idx++));
		            		nodeName = idName = c.getString(idx++);	            		
		            		sSSID = c.getString(idx++);        		
		            		// An empty SSID is written as "Unknown" so that the quoted field is
		            		// never ''.
		            		if (sSSID.length() == 0)
		            			sSSID = "Unknown";    		
		            		cpt = c.getInt(idx++);
		            		// The Time column holds the current time in seconds when the row is
		            		// written, not a time stored with the sample, so all rows of one
		            		// export carry nearly the same value.
		            		long time_now = System.currentTimeMillis()/1000;
		            		transTime = String.valueOf(time_now);        		
		            		bandwidth = "802.11g";
		            		// Channel 36 and above is labelled "802.11a" and lower channels
		            		// "802.11g"; for example, channel 6 gives g and channel 40 gives a.
		            		if(cpt >= 36)
		            			bandwidth = "802.11a";
		            		
	        				out.write(transTime
	        						+ ","+Float.toString(coor[0])
	        						+ ","+Float.toString(coor[1])
	        						+ ","+cpt
	        						+ ","+"'"+sSSID+"'"  //SSID
	        						+ ","+"'"+idName+"'"  //AP
	        						+ ","+signal
	        						+ ","+"0"
	        						+ ","+"0"
	        						+ ","+"0"
	        						+ ","+"'"+bandwidth+"'"  //MediaType
	                				+ ","+"'"+nodeName+"'"  //NodeName
	        						+ ","+"'"+speed+"'"  //Speed
	        						+ ","+"'"+0+"'"  //ByteCount (throughput)
	                				+ ",'-1'" // PacketCount
	                				+ ",'-1'" // PacketLost
	                				+ ",'-1'" // LostRate
	                				+ ",'-1'" // RetryCount
	                				+ ",'-1'" // RetryRate
	                				+ ","+"0"  //Longitude
	                				+ ", "+"0"  //Latitude
	                				+ ","+"*"  //Click
	        						+ ","+"1"
	        						+ ","+"0"  //MCSRx-Tx
	        						+ ","+"0"  //IPerfSpeed
	        						+ ","+"0"  //heading
	                				+ ","+"0" //AntennaDirection
	                				+ ","+"0" //iPerf_Throughput_Up
	                				+ ","+"0" //iPerf_Throughput_Down
	        						+ "\r\n");
		            	} while (c.moveToNext());
		                
		                c.close();
		            } 		        	
		        }
		        

				// Closing the BufferedWriter also closes the OutputStreamWriter and the
				// FileOutputStream under it; result becomes true only after this point.
				out.flush();
				out.close ();
				result = true;		
			} catch (IOException e) {
				e.printStackTrace();
				c.close();
				if (fos != null) {
					try { fos.close(); } catch (IOException ignored) { }
				}
			}
	    	}
    	else {
    		Log.d("SurveyDataConverter", "database was closed when trying to constructSVDFiles");
			result = false;
    	}
    	return result;
	}
	
	
	/**
	 * Construct throughput svd file: *-throughput.svd
	 * @throws IOException 
	 */
	public boolean constructSurveyDataFileForTP(String destFolder) throws IOException
	{    	
		// Throughput samples are the rows with a throughput value; unlike the signal query, rows
		// without rssi are not filtered out. The column order matches the seven idx++ reads below.
		String query = "SELECT x,y,rssi,macAddress,ssid,channel,throughput FROM survey WHERE throughput IS NOT NULL ORDER BY id";
		Cursor c = null;
		boolean result = false;
		int cnt = 0;
		
		if(mDatabase.isOpen()){
    		c = mDatabase.rawQuery(query, null);  
			cnt = c.getCount();
		    int countpercent = 0;
			if (cnt <= 0) {
				c.close();	
	    		return false;
	    	}
			
			// Same steps and header as the signal data file, except for the file name, the #Type
			// line and the Speed and ByteCount columns.
			File surveyFile = new File(destFolder + File.separator, m_Project.floorPlan.getFloorplanName()+"-throughput.svd");
			FileOutputStream fos = null;
			try {
				publishProgress("Converting survey data file" + "\nWriting " + m_Project.floorPlan.getFloorplanName()+"-throughput.svd");
		        fos = new FileOutputStream(surveyFile);
		        OutputStreamWriter osw = new OutputStreamWriter(fos, "Unicode");
		        BufferedWriter out = new BufferedWriter(osw);

		        float fWidth = m_Project.floorPlan.xScale;
		        float fHeight = m_Project.floorPlan.yScale;
		        out.write("@AirCheck™ Survey Data\r\n");
		        out.write("#Type: airmapper_android\r\n");
		
				out.write("#App Version: " + versionName + "\tBuild: " + versionNumber + "\r\n");

		        Date dateTime = new Date();
		        String sDateTime = (String)DateFormat.format("hh:mm:ss MM/dd/yyyy", dateTime);
		        out.write("#Created on: " + sDateTime + "\r\n");
		        out.write("#Card Name: " + Build.DEVICE +" OSVersion:" + Build.VERSION.SDK_INT + "\r\n");
		        out.write("#Antenna Angle:" + "0, " + "Antenna Type:" + "\r\n");
		        out.write("#dim_X, dim_Y, GPS Map\r\n");
		        out.write("&, " + fWidth + ", " + fHeight + ", " + "0\r\n");
		        out.write("#Time,Xpos,Ypos,Channel,SSID,AP,SignalDBM,Signal,NoiseDBM,Noise,MediaType,NodeName,Speed,ByteCount(throughput),PacketCount,PacketLost,LostRate,RetryCount,RetryRate,Longitude,Latitude,Click,APFlags,MCSRx-Tx,IPerfSpeed,Heading, AntennaDirection, iPerf_Throughput_Up, iPerf_Throughput_Down\r\n");
		        
		        if (c != null) {
		            if (c.moveToFirst()) {
	            	    do{
							int percentage = cnt != 0 ? countpercent * 100 / cnt	: 0;
							if (percentage <= 99)
								publishProgress(String.valueOf(percentage));
		            		
		            		countpercent++;
		            		
		            		int idx = 0;
	            			int signal = -1, cpt = 0;
		            		String transTime = "", idName = "", sSSID = "", nodeName = "", bandwidth="";
	            			long speed = 0;
		            		float fx = c.getFloat(idx++);
		            		float fy = c.getFloat(idx++);
		            		float[] coor = convertPixels2Feet(fx,fy);
		            		signal = (int)HeatMap.mwToDbm(c.getFloat(idx++));
		            		// Only in this file is a converted signal of exactly 0 written as -99.
		            		if (signal == 0) signal = -99;
		            		nodeName = idName = c.getString(idx++);	            		
		            		sSSID = c.getString(idx++);        		
		            		if (sSSID.length() == 0)
		            			sSSID = "Unknown";    		
		            		cpt = c.getInt(idx++);
		            		long time_now = System.currentTimeMillis()/1000;
		            		transTime = String.valueOf(time_now);        		
		            		bandwidth = "802.11g";
		            		if(cpt >= 36)
		            			bandwidth = "802.11a";
	            			// Speed is written as -1000 in throughput rows, whereas the signal
	            			// file writes -1.
	            			speed = -1000;		            	    
		            		// Integer division truncates; for example, a stored throughput of 1003
		            		// is written as 125.
		            		long throughput = c.getInt(idx++)/8;
	        				out.write(transTime
	        						+ ","+Float.toString(coor[0])
	        						+ ","+Float.toString(coor[1])
	        						+ ","+cpt
	        						+ ","+"'"+sSSID+"'"  //SSID
	        						+ ","+"'"+idName+"'"  //AP
	        						+ ","+signal
	        						+ ","+"0"
	        						+ ","+"0"
	        						+ ","+"0"
	        						+ ","+"'"+bandwidth+"'"  //MediaType
	                				+ ","+"'"+nodeName+"'"  //NodeName
	        						+ ","+"'"+speed+"'"  //Speed
	        						+ ","+"'"+throughput+"'"  //throughput (ByteCount)
	                				+ ",'-1'" // PacketCount
	                				+ ",'-1'" // PacketLost
	                				+ ",'-1'" // LostRate
	                				+ ",'-1'" // RetryCount
	                				+ ",'-1'" // RetryRate
	                				+ ","+"0"  //Longitude
	                				+ ", "+"0"  //Latitude
	                				+ ","+"*"  //Click
	        						+ ","+"1"
	        						+ ","+"0"  //MCSRx-Tx
	        						+ ","+"0"  //IPerfSpeed
	        						+ ","+"0"  //heading
	                				+ ","+"0" //AntennaDirection
	                				+ ","+"0" //iPerf_Throughput_Up
	                				+ ","+"0" //iPerf_Throughput_Down
	        						+ "\r\n");
		            	} while (c.moveToNext());
		                
		                c.close();
		            } 		        	
		        }
		        

				out.flush();
				out.close ();
				result = true;		
			} catch (IOException e) {
				e.printStackTrace();
				c.close();
				if (fos != null) {
					try { fos.close(); } catch (IOException ignored) { }
				}
			}
    	}
		else {
    		Log.d("SurveyDataConverter", "database was closed when trying to constructSVDFiles");
			result = false;
    	}
    	return result;
	}
	
	/**
	 * Construct path files: *-signal.path for Map
	 * @throws IOException 
	 */
	public boolean constructSurveyPathFile(String destFolder) throws IOException
	{
		//for signal
		String query = "SELECT DISTINCT x,y FROM survey WHERE throughput IS NULL ORDER BY id";
		Cursor	c;
		
		// Collects each distinct (x, y) pixel position of the signal-only rows, ordered by id. The
		// same list later drives the location block and the strongest-signal block, so both blocks
		// have one entry per position in the same order.
		List<SampleLocation> spList = new ArrayList<SampleLocation>();
    	if(mDatabase.isOpen()){
    		c = mDatabase.rawQuery(query, null);  
    	        
    	    if (c != null) {
    	        if (c.moveToFirst()) {
    	            do{
    	            	SampleLocation loc = new SampleLocation();
    	            	int idx = 0;
    	            	loc.x = c.getFloat(idx++);
    	            	loc.y = c.getFloat(idx++);
    	            	spList.add(loc);
    	            } while (c.moveToNext());
    	            
    	        }
    	        c.close();
    	    }     	    	
    	}
    	else
    	{
    		Log.d("SurveyDataConverter", "database was closed when trying to constructPathFiles");
    	}
		// The count is kept in a short to match the two-byte count fields. A list larger than
		// 32767 wraps negative, and the method then returns false without writing.
		short nSPCnt = (short) spList.size();
		if (nSPCnt <= 0) return false;
		
		File surveyFile = new File(destFolder + File.separator, m_Project.floorPlan.getFloorplanName()+"-signal.path");
		try {
			publishProgress("Finalizing...\nWriting " + m_Project.floorPlan.getFloorplanName()+"-signal.path");
			
			publishProgress(String.valueOf(99));
	        // Binary layout, in order: an int version, a count plus one int per sample, a count
	        // plus an x,y int pair per sample, a count plus one strongest-signal int per sample,
	        // two zero shorts, then the floor plan width and height as floats.
	        FileOutputStream fos = new FileOutputStream(surveyFile);        	       
	        DataOutputStream out = new DataOutputStream(fos);
	        // DataOutputStream writes big-endian, so passing each value through little2Big first
	        // puts it on disk in little-endian byte order; for example, 4 is written as bytes 04
	        // 00 00 00.
	        int version = 4;
	        out.writeInt(little2Big(version));  // should be less than 5;
	        short sSPCnt = (short)SHORT_little_endian_TO_big_endian(nSPCnt);
	        out.writeShort(sSPCnt);	// %ei_nSamplePoints
	        // write sample times
	        for (short n=0; n<nSPCnt; ++n)
	        {
	        	// Every sample time is written as the constant 1.
	        	out.writeInt(little2Big(1)); //write DWORD
	        }
	        // write sample locations
	        out.writeShort(sSPCnt);
	        // Positions are converted to floor plan units and rounded; for example, 10.6 becomes
	        // 11.
	        for (SampleLocation sp: spList)
	        {
	        	float[] coor = convertPixels2Feet(sp.x,sp.y);
	        	out.writeInt(little2Big(Math.round(coor[0])));
	        	out.writeInt(little2Big(Math.round(coor[1])));
	        }
	        	
	        // write the strongest signal of each sample location
	        int nSize = spList.size();
	        out.writeShort(sSPCnt);   //&m_nSamplePoints
	        for (SampleLocation sp: spList)
	        {
	        	// An aggregate MAX without GROUP BY always returns exactly one row, so exactly one
	        	// int is written per location and the block stays the length given by the count
	        	// before it.
	        	query = "SELECT MAX(rssi) FROM survey WHERE throughput IS NULL AND x=? AND y=?";
	        	
	        	if(mDatabase.isOpen()){
		    		c = mDatabase.rawQuery(query, 
		    				new String[]{Float.toString(sp.x), Float.toString(sp.y)});  
		    	    
		    	    if (c != null) {
		    	        if (c.moveToFirst()) {
		    	            do{
		    	            	int idx = 0;
		    	            	double maxRssi = HeatMap.mwToDbm(c.getFloat(idx++));
		    	            	out.writeInt(little2Big((int)maxRssi));
		    	            } while (c.moveToNext());
		    	            
		    	            c.close();
		    	        } 		        	
		    	    } 
		    	} else
		    	{
		    		Log.d("SurveyDataConverter", "database was closed when trying to constructPathFiles");
		    	}
	        }
	            
	        // SHORT_little_endian_TO_big_endian(0) is still 0; the call only keeps the byte-order
	        // handling uniform with the other shorts.
	        out.writeShort(SHORT_little_endian_TO_big_endian(0));   // no tags
	        out.writeShort(SHORT_little_endian_TO_big_endian(0));   // nSTSZ
			
	        // Write width and height of floorplan
	        float fWidth = m_Project.floorPlan.xScale;
	        float fHeight = m_Project.floorPlan.yScale;
	        
	        // The float's bit pattern is byte-swapped and then written big-endian, which leaves
	        // the width on disk in little-endian order, the same as the int fields.
	        fWidth = Float.intBitsToFloat(swap(Float.floatToIntBits(fWidth))); //big endian
	        out.writeFloat(fWidth);
	        
	        fHeight = Float.intBitsToFloat(swap(Float.floatToIntBits(fHeight)));
	        out.writeFloat(fHeight);
	        
			out.close ();
			return true;		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	

	/**
	 * Construct path files: *-throughput.path for Map Throughput
	 * @throws IOException 
	 */	
	public boolean constructSurveyPathFileForTP(String destFolder) throws IOException
	{
		// Mirrors constructSurveyPathFile, but uses the rows that have a throughput value and
		// writes "-throughput.path".
		String query = "SELECT DISTINCT x,y FROM survey WHERE throughput IS NOT NULL ORDER BY id";
		Cursor	c;
		
		List<SampleLocation> spList4TP = new ArrayList<SampleLocation>();
    	if(mDatabase.isOpen()){
    		c = mDatabase.rawQuery(query, null);  
    	        
    	    if (c != null) {
    	        if (c.moveToFirst()) {
    	            do{
    	            	SampleLocation loc = new SampleLocation();
    	            	int idx = 0;
    	            	loc.x = c.getFloat(idx++);
    	            	loc.y = c.getFloat(idx++);
    	            	spList4TP.add(loc);
    	            } while (c.moveToNext());
    	            
    	        }
    	        c.close();
    	    }
    	} else
    	{
    		Log.d("SurveyDataConverter", "database was closed when trying to constructPathFiles");
    	}
    	
		// The same short count limit as the signal path file applies here.
		short nSPCnt4TP = (short)spList4TP.size();
		if (nSPCnt4TP <= 0) return false;
		
		File surveyFile = new File(destFolder + File.separator, m_Project.floorPlan.getFloorplanName()+"-throughput.path");
		try {
			publishProgress("Finalizing...\nWriting " + m_Project.floorPlan.getFloorplanName()+"-throughput.path");
			
			publishProgress(String.valueOf(99));
	        FileOutputStream fos = new FileOutputStream(surveyFile);        	       
	        DataOutputStream out = new DataOutputStream(fos);
	        int version = 4;
	        out.writeInt(little2Big(version));  // should be less than 5;
	        short sSPCnt = (short)SHORT_little_endian_TO_big_endian(nSPCnt4TP);
	        out.writeShort(sSPCnt);	// %ei_nSamplePoints
	        // write sample times
	        for (short n=0; n<nSPCnt4TP; ++n)
	        {
	        	out.writeInt(little2Big(1)); //write DWORD
	        }
	        // write sample locations
	        out.writeShort(sSPCnt);
	        for (SampleLocation sp: spList4TP)
	        {
	        	float[] coor = convertPixels2Feet(sp.x,sp.y);
	        	out.writeInt(little2Big(Math.round(coor[0])));
	        	out.writeInt(little2Big(Math.round(coor[1])));
	        }
	        	
	        // write the strongest signal of each sample location
	        int nSize = spList4TP.size();
	        out.writeShort(sSPCnt);   //&m_nSamplePoints
	        for (SampleLocation sp: spList4TP)
	        {
	        	// The strongest-signal block is restricted to throughput rows at the same
	        	// position, so each value matches a location in spList4TP.
	        	query = "SELECT MAX(rssi) FROM survey WHERE throughput IS NOT NULL AND x=? AND y=?";
	        	
	        	if(mDatabase.isOpen()){
		    		c = mDatabase.rawQuery(query, 
		    				new String[]{Float.toString(sp.x), Float.toString(sp.y)});  
		    	    
		    	    if (c != null) {
		    	        if (c.moveToFirst()) {
		    	            do{
		    	            	int idx = 0;
		    	            	double maxRssi = HeatMap.mwToDbm(c.getFloat(idx++));
		    	            	out.writeInt(little2Big((int)maxRssi));
		    	            } while (c.moveToNext());
		    	            
		    	            c.close();
		    	        } 		        	
		    	    } 
		    	} else
		    	{
		    		Log.d("SurveyDataConverter", "database was closed when trying to constructPathFiles");
		    	}
	        }	            
	        out.writeShort(SHORT_little_endian_TO_big_endian(0));   // nTags
	        out.writeShort(SHORT_little_endian_TO_big_endian(0));   // nSTSZ
			
	        // Write width and height of floorplan
	        float fWidth = m_Project.floorPlan.xScale;
	        float fHeight = m_Project.floorPlan.yScale;
	        
	        fWidth = Float.intBitsToFloat(swap(Float.floatToIntBits(fWidth))); //big endian
	        out.writeFloat(fWidth);
	        
	        fHeight = Float.intBitsToFloat(swap(Float.floatToIntBits(fHeight)));
	        out.writeFloat(fHeight);
	        
			out.close ();
			return true;		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	
	/**
	 * Construct project meta file: *.svp
	 * @throws IOException 
	 */
public void constructSurveyProjectFile(String destFolder, boolean dataFileForSig, boolean dataFileForTP, boolean pathFileForSig, boolean pathFileForTP) throws IOException
{
	    File projectDir = new File(destFolder);
		// Removes other .svp files in the folder but keeps the one for this floor plan, which the
		// FileOutputStream below then truncates and overwrites.
		deleteFiles(projectDir, m_Project.floorPlan.getFloorplanName(), ".svp");
		
		File surveyFile = new File(destFolder + File.separator, m_Project.floorPlan.getFloorplanName()+".svp");
		try {
	        FileOutputStream fos = new FileOutputStream(surveyFile);        	       
	        OutputStreamWriter osw = new OutputStreamWriter(fos, "Unicode");
	        BufferedWriter out = new BufferedWriter(osw);

	        out.write("[Project]\r\n"); 
			out.write("Version=Version: 8.5\r\n");
			out.write("Name=" + m_Project.floorPlan.getFloorplanName() +"\r\n");
			out.write("DimX=" + m_Project.floorPlan.xScale +"\r\n");
			out.write("DimY=" + m_Project.floorPlan.yScale +"\r\n");
			out.write("ScaleUnits=" + m_Project.floorPlan.unit +"\r\n");
			out.write("GPS Map=0\r\n");
			out.write("LeftCornerLong=0\r\n");
			out.write("LeftCornerLat=0\r\n");
			out.write("RightCornerLong=0\r\n");
			out.write("RightCornerLat=0\r\n");
			out.write("Altitude=0\r\n");
			out.write("Environment=1\r\n");
			out.write("Radius="+ m_Project.surveySettingObj.heatmapPropagation +"\r\n");
			out.write("Default AP Power=100.0\r\n");
			out.write("LeftMargin=0.75\r\n");
			out.write("RightMargin=0.75\r\n");
			out.write("TopMargin=1.0\r\n");
			out.write("BottomMargin=1.0\r\n");
			out.write("DocWidth=9\r\n");
			out.write("DocLength=9\r\n");
			out.write("SensorConfig=0\r\n");
			out.write("SensorMinSignal=" + m_Project.surveySettingObj.minsignal + "\r\n");
			out.write("SensorAlgorithm=2\r\n");
			out.write("SensorDensity=1\r\n");
			out.write("CADDllVersion=7.2.5.2\r\n");
			out.write("Upgrade81=0\r\n");			
			out.write("WCSType=0\r\n");
			
	        String temp = m_Project.floorPlan.floorplanfile;
	        // Keeps only the last path segment, so the [FloorPlan] entry names the image relative
	        // to the project folder.
	        String[] names = temp.split(File.separator); 
	        String fpName = names[names.length-1];

	        out.write("[FloorPlan]\r\n");
			out.write("File="+fpName+"|0,0," + (int)m_Project.floorPlan.xScale +	"," + (int)m_Project.floorPlan.yScale + ";1;1\r\n");
			
			out.write("[SurveyPath]\r\n");
			// Each [SurveyPath] and [SurveyData] entry is written only when convertDB2SVD reports
			// that the matching file was built, so the project file never lists a file that the
			// builder skipped.
			if (pathFileForSig)
				out.write("File="+m_Project.floorPlan.planname+"-signal.path|0,0," + (int)m_Project.floorPlan.xScale +	"," + (int)m_Project.floorPlan.yScale + ";1\r\n");
			if (pathFileForTP)
				out.write("File="+m_Project.floorPlan.planname+"-throughput.path|0,0," + (int)m_Project.floorPlan.xScale +	"," + (int)m_Project.floorPlan.yScale + ";1\r\n");
			
			out.write("[SurveyData]\r\n");
			if(dataFileForSig) 
			out.write("File="+m_Project.floorPlan.planname + "-signal.svd|0,0,"				   
					+ (int)m_Project.floorPlan.xScale
					+ "," + (int)m_Project.floorPlan.yScale
					+ ";0;14\r\n");
			if(dataFileForTP) 
			out.write("File="+m_Project.floorPlan.planname + "-throughput.svd|0,0,"				   
					+ (int)m_Project.floorPlan.xScale
					+ "," + (int)m_Project.floorPlan.yScale
					+ ";0;14\r\n");
			
			out.write("[Comment]\r\n");
			out.write("Comment="+m_Project.surveySettingObj.sNote+"\r\n");
			
			out.write("[AirMapper]\r\n");
			// With no version name, "1.0.1" is assumed, which becomes "1.01" below.
			if (versionName == null){
				versionName ="1.0.1";
			}
			// The versionName field itself is rewritten, so any later use of it in this object
			// sees the shortened form.
			int ind = versionName.lastIndexOf(".");
			if(ind != -1){
			String s1 = versionName.substring(0,ind);
			//drop the last dot. eg. 1.0.1 ==> 1.01
			String s2 = versionName.substring(ind + 1);
			versionName = s1+s2;
			}
			out.write("Version="+versionName+"\r\n");
			out.write("Build="+versionNumber+"\r\n");

			// This is the only place that sends 100, marking the end of the file writing before
			// the image step.
			publishProgress(String.valueOf(100));
			
			out.flush();
			out.close ();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Convert database file to svd, path and svp files
	 * @return true once the conversion has run
	 */
	public boolean convertDB2SVD(String destFolder)
	{
	    File projectDir = new File(destFolder);
	    if (projectDir == null) 
	    	return false;
	    
		// Clears the previous export outputs first, so a builder that now finds no rows leaves no
		// stale file behind for its name.
		deleteFiles(projectDir, m_Project.floorPlan.getFloorplanName(), ".svp");
		deleteFiles(projectDir, m_Project.floorPlan.getFloorplanName(), "-signal.svd");
		deleteFiles(projectDir, m_Project.floorPlan.getFloorplanName(), "-throughput.svd");
		deleteFiles(projectDir, m_Project.floorPlan.getFloorplanName(), "-signal.path");
		deleteFiles(projectDir, m_Project.floorPlan.getFloorplanName(), "-throughput.path");
		
		boolean result = false;
			
		boolean dataFileForSig = false;
		boolean dataFileForTP  = false;
			
		// Both data files share one try block, so an IOException from the signal file skips the
		// throughput file and leaves its flag false.
		try {
			publishProgress("Starting to convert...");
			dataFileForSig = constructSurveyDataFile(destFolder);
			dataFileForTP = constructSurveyDataFileForTP(destFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}		
		boolean pathFileForSig = false;
		boolean pathFileForTP  = false;
			
		try {
			// The path files read the floor plan image dimensions through convertPixels2Feet, so
			// they must run before the image is rewritten below.
			pathFileForSig = constructSurveyPathFile(destFolder);
			pathFileForTP = constructSurveyPathFileForTP(destFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
			
			try {
				// Only a failure of the project file makes the conversion return false; missing
				// data or path files are simply left out of it.
				constructSurveyProjectFile(destFolder, dataFileForSig, dataFileForTP, pathFileForSig, pathFileForTP);
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
			
			//Cook the floor plan image
    		File myFile = new File(m_Project.floorPlan.floorplanfile);
			// The image is loaded through ImageLoader with the target size 300. It is turned
			// upright from its EXIF orientation, multiplied back up by the factor ImageLoader
			// leaves in holder, and saved over the original file.
			if(myFile.exists())
			{ 
				String imageFilePath = m_Project.floorPlan.floorplanfile;
		        if (bitMap != null ) {
		        	bitMap.recycle();
		        }
		        //loading the image for screen size to 300
		        ImageLoader imageloader = new ImageLoader(Utility.context);
		        IntHolder holder = new IntHolder();
		        // After this call, holder.value holds the factor that is used to scale the loaded
		        // bitmap back up below.
		        bitMap = imageloader.getBitmap(imageFilePath, false, 300, holder);
		        int width =0;
		        int height =0;
		    	try
		    	{
		    		ExifInterface exif = new ExifInterface(imageFilePath);
			        // Only the 90, 180 and 270 tags add a rotation; any other orientation leaves
			        // the matrix as the identity, and createBitmap then copies the image
			        // unchanged.
			        int orientation = exif.getAttributeInt(
			        		ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			        mMatrix = new Matrix();
			        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			        	mMatrix.postRotate(90);
			        } 
			        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			        	mMatrix.postRotate(180);
			        } 
			        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			        	mMatrix.postRotate(270);
			        }	
		        	width = bitMap.getWidth();
		        	height = bitMap.getHeight();
		            bitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, mMatrix, true);
		            width = bitMap.getWidth();
		            height = bitMap.getHeight();
	
		            if (holder != null)
		            {
		            	// For example, a 500 by 400 bitmap with a holder value of 2 is rescaled to
		            	// 1000 by 800.
		            	width =width * holder.value;
		            	height =height * holder.value;
		            }
		            
		            // If any step in this try throws, the exception is printed and the bitmap as
		            // far as it was processed is still written out below.
		            bitMap = Bitmap.createScaledBitmap(bitMap, width, height, false);
		    	}
		    	catch (Exception e)
		    	{
		    		e.printStackTrace();
		    	}
		    	
		    	//Write the rotated and rescaled image back to the floor plan file
				FileOutputStream out;
				try {
					out = new FileOutputStream(imageFilePath);
					String imageExt = Utility.getFileNameExtension(imageFilePath); 
	           	    // The file keeps the format its extension names: PNG for a png or PNG
	           	    // extension, JPEG otherwise. The quality of 90 only affects JPEG, since PNG is
	           	    // lossless.
	           	    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
	           	    if(imageExt.endsWith("png") || imageExt.endsWith("PNG"))
	           	    {
	           	    	format = Bitmap.CompressFormat.PNG;
	           	    }
	           		bitMap.compress(format, 90, out);
	            	out.flush();
	            	out.close();
	            	
				} catch (Exception e) {
					e.printStackTrace();
				}					
				
			}
			// Reached whether or not the floor plan image exists or could be rewritten.
			result = true;
			
    	return result;
	}

	/**
	 * Reverses the four bytes of n; for example, 0x00000004 becomes 0x04000000. The top byte uses
	 * >>> so a sign bit does not smear into it.
	 */
	int little2Big(int n)
	{
		int b0, b1, b2, b3;
		b0 = (n & 0x000000ff) >> 0;
		b1 = (n & 0x0000ff00) >> 8;
		b2 = (n & 0x00ff0000) >> 16;
		b3 = (n & 0xff000000) >>> 24;
		
		return (b0 << 24) | (b1 << 16) | (b2 << 8) | (b3 << 0);
	}
	
	/**
	 * Swaps the low two bytes and drops the upper ones; for example, 300 (0x012C) becomes 0x2C01,
	 * which writeShort then puts on disk as 2C 01.
	 */
	int SHORT_little_endian_TO_big_endian( int n )
	{
	    return (((n >> 8) & 0xFF)+ ((n << 8) & 0xFF00));
	}
	
	/**
	 * Same four-byte reversal as little2Big; the path builders use it on raw float bits.
	 */
	public static int swap(int value)
	{
		//little to big
			int b1 = value >> 0 & 0xff;
			int b2 = (value >> 8) & 0xff;  
			int b3 = (value >> 16) & 0xff; 
			int b4 = (value >> 24) & 0xff;

		return (b1 << 24) | (b2 << 16) | (b3 << 8) | (b4 << 0);
	}
	
	/**
	 * Deletes every plain file in the folder whose name ends with the given suffix, except the one
	 * named projName plus that suffix.
	 */
	private void deleteFiles(File projDir, String projName, String extension)
	{
		File[] files = projDir.listFiles();
		int n = files.length;
		for (int i=0; i<n; ++i)
		{
			if (!files[i].isDirectory())
			{
				String flName = files[i].getName();
				String delProj = projName+extension;
				// The comparison ignores case. For example, with projName "Lobby" and suffix
				// "-signal.svd", "Hall-signal.svd" is deleted and "lobby-signal.svd" is kept.
				if ( flName.endsWith(extension) &&
					  !flName.equalsIgnoreCase(delProj))
				{
					File delFile = new File(files[i].getPath());
					delFile.delete();
				}
			}
		}
	}
	
	/**
	 * Scales a pixel position on the floor plan image into floor plan units, using the project's
	 * xScale and yScale over the image's pixel size.
	 */
	float[] convertPixels2Feet(float x, float y)
	{
		float fWidth = m_Project.floorPlan.xScale;
		float fHeight = m_Project.floorPlan.yScale;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Decoding with inJustDecodeBounds reads only the image size, without pixels. It is
		// repeated on every call, including once per exported row.
		BitmapFactory.decodeFile(m_Project.floorPlan.floorplanfile, options);
		int pHeight = options.outHeight;
		int pWidth = options.outWidth;
		
		// This equals fWidth / pWidth; for example, an image 1000 pixels wide with xScale 200
		// gives 0.2 per pixel, so x = 500 maps to 100.
		float ftPerPixelsWidth = 1/(((float) pWidth/fWidth));
		float ftPerPixelsHeight = 1/(((float) pHeight/fHeight));
		
		return new float[]{x * ftPerPixelsWidth, y * ftPerPixelsHeight};
	}
}
