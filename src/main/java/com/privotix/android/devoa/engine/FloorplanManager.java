/*
 * Keeps an in-memory registry of floor plans loaded from image files in one directory, keyed by
 * lowercased name so that names are unique regardless of case. The constructor picks the
 * directory, creates it if needed, and scans it. Each image file that Floorplan can load becomes
 * an entry. Add, remove, rename and lookup all lowercase the name first, so they must agree on
 * that key. The listing methods copy the map's values and sort them by name ignoring case, and one
 * of them keeps only calibrated plans.
 */
package com.privotix.android.devoa.engine;

import android.content.Context;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FloorplanManager
{
	private Map<String, Floorplan> floorplanList;
	private Floorplan openedFloorplan;
	private String floorplanDir;
	/**
	 * Cap tested by getReachedMax, and also the number of numbered candidates
	 * getNextFloorPlanAvailableName tries (suffixes 0 through 29).
	 */
	private static final int MAX_FLOOR_PLAN_COUNT = 30;//30 Floor plan is a limit
	public final int NewFloorplanIndex = -1;
	

	public FloorplanManager(String fpDir)
	{
		floorplanList = null;
		openedFloorplan = null;
		floorplanDir = null;
		
		// A null directory falls back to a FloorPlan folder under the survey database directory.
		if(fpDir!= null)
			floorplanDir = fpDir;
		else
			floorplanDir = Utility.getDevoSurveyDBDirectory().getPath() + File.separator + "FloorPlan";
		
		init();
	}

	public void init()
	{
		File tempDir = new File(floorplanDir);
		if (!tempDir.exists()) 
		{
			tempDir.mkdirs();
		}

		loadFloorplanList();
	}


	public void loadFloorplanList()
	{
		// Reusing and clearing the map lets repeated calls rescan the directory without keeping
		// stale entries.
		if (floorplanList == null)
			floorplanList = new HashMap<String, Floorplan>();
		else
			floorplanList.clear();

		File tempDir = new File(floorplanDir);
		if (tempDir.exists())
		{
			File[] files = tempDir.listFiles();
			for (File inFile : files)
			{
				// A failure on one file is printed and skipped, so the rest of the directory still
				// loads.
				try
				{
					if (inFile.isFile()
							&& Utility.isImageFile(inFile.getName()))
					{
						loadFloorplan(inFile);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	private void loadFloorplan(File inFile)
	{
		Floorplan floorplan = new Floorplan();

		if (floorplan.loadFloorplanFromFile(inFile))
			addFloorplan(floorplan);
	}
	
	public boolean addFloorplan(Floorplan floorplan)
	{
		boolean result = false;
		
		// A name already present under any casing is rejected and the map is left unchanged; e.g.
		// adding "Lobby" when "lobby" exists returns false.
		if (floorplanList.containsKey(Utility.toLowerCase(floorplan.getFloorplanName())))
			result = false;
		else 
		{
			floorplanList.put(Utility.toLowerCase(floorplan.getFloorplanName()), floorplan);
			result = true;
		}
		
		return result;
	}

	public boolean removeFloorplan(String name)
	{
		Floorplan fp;
		String lowerName = Utility.toLowerCase(name);
		boolean result = false;
		
		fp = floorplanList.get(lowerName);
		if (fp == null)
			result = false;
		else
		{
			floorplanList.remove(lowerName);
			result = true;
		}
		
		return result;
	}
	
	public void removeAllFloorplans()
	{
		floorplanList.clear();
	}
	
	public void updateFloorplan(Floorplan floorplan)
	{
	}
	
	public boolean renameFloorplan(Floorplan fp, String newname)
	{
		boolean result = false;
		
		if(fp != null)
		{
			Floorplan held = getFloorplanbyName(newname);
			// Renaming onto the plan's own name, in any casing, is allowed; only a different plan
			// already holding the name blocks the rename.
			if(held != null && held != fp)
				return result;
			String oldname = fp.getFloorplanName();
			fp.renameFloorplan(newname);
			// The old key must be removed before re-adding, since the plan is stored under a key
			// derived from its name.
			removeFloorplan(oldname);
			if(addFloorplan(fp))
				result = true;
		}
		
		return result;
	}
	
	public Floorplan getFloorplanbyName(String name)
	{
		Floorplan floorplan = null;
		
		if(floorplanList != null)
			floorplan = floorplanList.get(Utility.toLowerCase(name));
	
		return floorplan;
		
	}
	
	public boolean getReachedMax() {
		boolean result = false;
		if (floorplanList.size() >= MAX_FLOOR_PLAN_COUNT)
			result = true;
		return result;
	}
	
   public String getNextFloorPlanAvailableName(Context con, String filename) 
   {

		String name = null;

		// Tries suffixes 0 upward and stops at the first name not found case-insensitively; e.g.
		// with "Lobby0" taken and filename "Lobby", the result is "Lobby1". A null filename uses
		// the default_fp_name string resource as the prefix.
		for (int i = 0; i < MAX_FLOOR_PLAN_COUNT; i++) 
		{
			if (filename == null) 
			{
				name = con.getResources().getString(R.string.default_fp_name)
						+ String.valueOf(i);
			} else 
			{
				name = filename + String.valueOf(i);
			}

			if (getFloorplanbyName(name) == null)
				break;
		}

		return name;
	}
   
   public ArrayList<Floorplan> getFloorplanList()
   {
	   ArrayList<Floorplan> fpArray = new ArrayList<Floorplan>(floorplanList.values());
	   Collections.sort(fpArray, new FloorplanNameComparator());
	   
	   return fpArray;
   }
   
   public ArrayList<Floorplan> getCalibratedFloorplanList() {
		ArrayList<Floorplan> fpArray = new ArrayList<Floorplan>(
				floorplanList.values());

		ArrayList<Floorplan> calibratedFloorplanArray = new ArrayList<Floorplan>();
		Floorplan fp = null;
		for (int i = 0; i < fpArray.size(); i++) {
			fp = fpArray.get(i);
			if (fp.getIsCalibrated()) {
				calibratedFloorplanArray.add(fp);
			}
		}

		Collections.sort(calibratedFloorplanArray, new FloorplanNameComparator());
		return calibratedFloorplanArray;
	}

   public class FloorplanNameComparator implements Comparator<Floorplan> {

	   public FloorplanNameComparator() {

		}

	   @Override
		public int compare(Floorplan lhs, Floorplan rhs) {
			return lhs.getFloorplanName().compareToIgnoreCase(
					rhs.getFloorplanName());
		}

	}
}
