/*
 * Fills a grid with floor plans from a list, one cell per Floorplan showing its name and image.
 * Cells are recycled: a ViewFloorPlan holder is created with each newly inflated cell and stored
 * in its tag. getView reuses that holder to set the image through ImageLoader, the name, and a
 * background that is green for calibrated plans and light grey for the rest.
 */
package com.privotix.android.devoa.datastructure;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.util.ImageLoader;

import java.util.List;

public class FloorPlanAdapter extends BaseAdapter {
	   private Activity m_activity;
	   private List<Floorplan> m_floorplanlist;
	   private LayoutInflater m_inflater=null;
	   private ImageLoader imageLoader; 
	  
	   /**
	    * Holder kept in a cell's tag, so each cell's child views are looked up only once, when it
	    * is inflated.
	    */
	   public class ViewFloorPlan {
	      ImageView floorplan;
	      TextView name;
	      LinearLayout gridcell;
	      int position = -1;
	   }
	   
	   public FloorPlanAdapter(Activity a, List<Floorplan> data) {
		    m_activity = a;
		    m_floorplanlist = data;
		    m_inflater = (LayoutInflater) m_activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		    imageLoader=new ImageLoader(m_activity.getApplicationContext());
		}
	   
	   public void updateFloorplanList(List<Floorplan> data)
	   {
		   m_floorplanlist = data;
		   notifyDataSetChanged();
	   }
	      
	   public int getCount() {
	      return m_floorplanlist.size();
	   }
	      
	   public Object getItem(int position) {
	      return m_floorplanlist.get(position);
	   }
	      
	   public long getItemId(int position) {
	      // Uses the plan's database row id, not its position.
	      return m_floorplanlist.get(position).dbRawId;
	   }
	      
	   public View getView(int position, View convertView, ViewGroup parent) 
	   {
	      View vi = convertView;
	      if (convertView == null) {
	    	 vi = m_inflater.inflate(R.layout.floorplanitem, null);
	         ViewFloorPlan vfp = new ViewFloorPlan();
	         vfp.name = (TextView)vi.findViewById(R.id.fpname);
	         vfp.gridcell = (LinearLayout)vi.findViewById(R.id.boxlayout);
	         vfp.floorplan = (ImageView)vi.findViewById(R.id.fpimage);

	         // The name set here is set again below for the same position, since the holder path
	         // runs on every call.
	         Floorplan fp = m_floorplanlist.get(position);
	         vfp.name.setText(fp.planname);
	         
	         vi.setTag(vfp);
	      }

	      Floorplan fp = m_floorplanlist.get(position);
	      
	      ViewFloorPlan floorplan = (ViewFloorPlan)vi.getTag();
	      imageLoader.DisplayImage(fp.floorplanfile, m_activity, floorplan.floorplan,position);
	      
	      //change background color according to calibration
	      floorplan.gridcell.setBackgroundColor(fp.getIsCalibrated()?Color.GREEN:Color.LTGRAY);

	      // Records which file this image view now shows; this runs on each bind because a
	      // recycled cell can move to a different plan.
	      floorplan.floorplan.setTag(fp.floorplanfile);
	      floorplan.position = position;
	      floorplan.name.setText(fp.planname);
	      
	      
	      return vi;
	   }
	}
