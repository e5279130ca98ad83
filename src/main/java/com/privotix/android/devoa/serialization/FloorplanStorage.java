/*
 * Converts a Floorplan to a storable form and back. The image file is split into a name and a
 * directory, and the scale becomes an image area and size. Calibration points are turned from
 * percentages into image coordinates, and the unit becomes two checkbox flags. FillFloorplanData
 * reverses each conversion.
 */
package com.privotix.android.devoa.serialization;

import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.util.Utility;

import java.io.File;

public class FloorplanStorage {
	private String _name;
	private String _imagePath;
	private String floorplanDirPath;
	private boolean _isEdited = false;
	private float _actualDistance = 0;
	private float _width = 0;
	private float _height = 0;
	private Rect _imageResolution;
	private Rect _ImageArea;
	private Point _Point1;
	private Point _Point2;
	private boolean _isFeetChecked;
	private boolean _isMeterChecked;

	public FloorplanStorage(Floorplan aFloorPlan)
	{
		if(aFloorPlan!=null)
		{
			this._name = aFloorPlan.planname;
			this._imagePath = Utility.getFileName(aFloorPlan.floorplanfile);
			this.floorplanDirPath = Utility.getDirectoryByFilePath(aFloorPlan.floorplanfile);
			this._actualDistance = aFloorPlan.actualdist;
			this._ImageArea = new Rect(0,0, aFloorPlan.xScale, aFloorPlan.yScale);
			// Calibration values are percentages of the scale. For example, recalibrateX 25 with
			// xScale 800 gives x = 200, and filling back gives 200*100/800 = 25.
			this._Point1 = new Point(aFloorPlan.recalibrateX * aFloorPlan.xScale/100, aFloorPlan.recalibrateY * aFloorPlan.yScale/100);
			this._Point2 = new Point(aFloorPlan.recalibrateX2 * aFloorPlan.xScale/100, aFloorPlan.recalibrateY2 * aFloorPlan.yScale/100);
			this._height = aFloorPlan.yScale;
			this._width = aFloorPlan.xScale;
			
			// Marked as edited only when a positive real distance was set.
			if(this._actualDistance > 0)
				this._isEdited = true;
			
			// Unit 1 means meters and any other value means feet. So a stored unit of 2 is
			// restored as 0.
			if(aFloorPlan.unit == 1)
			{
				this._isFeetChecked = false;
				this._isMeterChecked = true;
			}
			else
			{
				this._isFeetChecked = true;
				this._isMeterChecked = false;
			}
		}
	}
	
	public void FillFloorplanData(Floorplan aFloorPlan)
	{
		if(aFloorPlan!=null)
		{
			String mFPDirectory = "";
			if(aFloorPlan.floorplanfile!=null){
				mFPDirectory = Utility.getDirectoryByFilePath(aFloorPlan.floorplanfile)+File.separator;
			}
			// The image name is joined to the target's existing directory, not the stored
			// floorplanDirPath. If the target has no file, the bare name is used.
			aFloorPlan.floorplanfile = mFPDirectory + _imagePath;
			aFloorPlan.actualdist = this._actualDistance;
			aFloorPlan.xScale = this._width;
			aFloorPlan.yScale = this._height;
			
			// A zero width or height leaves the target's calibration fields unchanged, avoiding a
			// float division by zero. This also keeps the null points of an instance built from a
			// null Floorplan from being read.
			if(this._width > 0)
			{
				aFloorPlan.recalibrateX = this._Point1._x*100/this._width;
				aFloorPlan.recalibrateX2 = this._Point2._x*100/this._width;
			}
			
			if(this._height > 0)
			{
				aFloorPlan.recalibrateY = this._Point1._y*100/this._height;
				aFloorPlan.recalibrateY2 = this._Point2._y*100/this._height;
			}
			
			// When both flags are false, which happens when built from null, the unit is left as
			// it was.
			if(this._isFeetChecked)
				aFloorPlan.unit = 0;
			
			if(this._isMeterChecked)
				aFloorPlan.unit = 1;
		}
	}
	
	
	/**
	 * Point and Rect are inner classes, so each instance is tied to an enclosing FloorplanStorage.
	 */
	public class Point
	{
		public float _x;
		public float _y;
		
		public Point(float x, float y)
		{
			this._x = x;
			this._y	= y;
		}
	}
	
	public class Rect
	{
		public float _x;
		public float _y;
		public float _width;
		public float _height;
		
		public Rect(float x, float y, float width, float height)
		{
			this._x = x;
			this._y	= y;
			this._width = width;
			this._height = height;
		}
	}
	
}
