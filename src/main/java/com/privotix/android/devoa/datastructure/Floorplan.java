/*
 * Models one floor plan image with its scale, calibration points, distance and unit, and saves or
 * loads those settings as a serialized .afp file beside the image. The info file path is built
 * from the image's directory and the plan name, so renaming rewrites both the image file and the
 * info file.
 */
package com.privotix.android.devoa.datastructure;

import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.io.Serializable;

public class Floorplan implements Serializable{

	private static final long serialVersionUID = 1L;
	public long dbRawId;
	public String planname;
	public String floorplanfile;
	public float xScale;
	public float yScale;
	public int unit;
	public float recalibrateX;
	public float recalibrateY;
	public float recalibrateX2;
	public float recalibrateY2;
	public float actualdist;
	
	
	public String floorplanInfoPath;
	public String dbPrjPath = Utility.getDevoSurveyFPPath();
	static public final int IMPERIAL = 0;
	static public final int METRIC = 1;
	static public final String infoExt=".afp";
	public long getRowId()
	{
		return dbRawId;
	}
	
	/**
	 * Makes dest a new, unsaved copy. The id becomes -1 and the name is wrapped, so Lobby becomes
	 * copy of (Lobby); dbPrjPath is left unchanged.
	 */
	static public void copy(Floorplan dest, Floorplan src)
	{
		dest.dbRawId = -1;
		dest.planname= "copy of (" + src.planname+")";
		dest.floorplanfile = src.floorplanfile;
		dest.xScale = src.xScale;
		dest.yScale = src.yScale;
		dest.recalibrateX = src.recalibrateX;
		dest.recalibrateY = src.recalibrateY;
		dest.recalibrateX2 = src.recalibrateX2;
		dest.recalibrateY2 = src.recalibrateY2;
		dest.unit=src.unit;
		dest.actualdist = src.actualdist;
		
		dest.floorplanInfoPath = src.floorplanInfoPath;
	}
	
	/**
	 * Sets the id to 0 rather than the -1 that copy uses, and sets actualdist back to 100.
	 */
	public void reset()
	{
		dbRawId=0; 
		planname="Floorplan";
		floorplanfile="";
		xScale=0;
		yScale=0;
		recalibrateX=0;
		recalibrateY=0;
		recalibrateX2=0;
		recalibrateY2=0;
		unit=0;
		dbPrjPath = "";
		actualdist = 100;
	}
	
	/**
	 * Unlike copy, keeps the source id and name, so the result stands for the same plan; a null on
	 * either side does nothing.
	 */
	static public void duplicate(Floorplan copy, Floorplan old)
	{
		if (copy==null || old==null) return;
		Floorplan.copy(copy,old);
		copy.dbRawId = old.dbRawId;
		copy.planname= old.planname;
	}
	
	public Boolean getIsCalibrated()
	{
		// Both scales must be non-zero; for example, xScale 0.5 with yScale 0 counts as
		// uncalibrated.
		if (xScale != 0 && yScale != 0)
		{
			return true;
		}else{
			return false;
		}
		
	}
	
	public boolean saveFloorplanToFile()
	{
		boolean result = true;
		// With no info path yet, image /a/Lobby.png and plan name Lobby give /a/Lobby.afp.
		if (floorplanInfoPath==null)
		{
			String directory = Utility.getDirectoryByFilePath(floorplanfile);
			floorplanInfoPath = directory + File.separator + planname + infoExt; 
		}
		
		// A failed delete stops the save and returns false before anything is written.
		if (!Utility.deleteFile(floorplanInfoPath)) return false;
		
		if (!SerializationManager.SerializeFloorplan(floorplanInfoPath, this))
		{
			result = false;
		}
		return result;
	}
	
	public boolean loadFloorplanFromFile(File floorplanfile)
	{
		if (floorplanfile.isFile())
		{
			this.floorplanfile = floorplanfile.getPath();
			this.planname = Utility.getFileNameWithoutExtension(floorplanfile.getPath());
			this.floorplanInfoPath = Utility.getDirectoryByFilePath(floorplanfile.getPath()) + File.separator + this.planname + infoExt; 
			
			// The fields above stay set even when the info file is missing and false is returned.
			File floorplaninfo = new File(floorplanInfoPath);
			if (floorplaninfo.exists())
			{
				return SerializationManager.DeSerializeFloorplan(floorplanInfoPath, this);
			}
		}
		return false;
	}
	
	public String getFloorplanName()
	{
		return planname;
	}
	
	public void renameFloorplan(String name)
	{
		if (name==null) return;
		planname = name;
		String extension = Utility.getFileNameExtension(floorplanfile);
		String newfloorplanpath = Utility.getDirectoryByFilePath(floorplanfile) + File.separator +planname+extension;
		Utility.renameFile(floorplanfile, newfloorplanpath);
		floorplanfile = newfloorplanpath;
		String oldinfofloorplanpath = floorplanInfoPath;
		floorplanInfoPath = Utility.getDirectoryByFilePath(floorplanfile) + File.separator + planname + infoExt; 
		// The new info file is written only when an old path existed and that file was deleted.
		if (oldinfofloorplanpath!=null && Utility.deleteFile(oldinfofloorplanpath))
		{
			saveFloorplanToFile();
		}
	}
	
}
