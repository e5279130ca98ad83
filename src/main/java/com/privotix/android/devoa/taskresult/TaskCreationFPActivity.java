package com.privotix.android.devoa.taskresult;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.FloorPlanAdapter;
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.engine.FloorplanManager;

/**
 * Lists the calibrated floor plans in a grid. Picking one closes this page and opens
 * TaskDetailActivity. The manager and adapter are static and are replaced on every onCreate.
 */
public class TaskCreationFPActivity extends MyBaseActivity
{
	/**
	 * Floorplan manager object to handle all floorplan related operation in the program
	 */
	private static FloorplanManager m_fpManager = null;

	/**
	 * The floor plan to task result adapter instance
	 */
	private static FloorPlanAdapter m_fpadaper;

	/**
	 * The object to hold the UI display list
	 */
	private GridView m_gridView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_creation_fp);

		// Sets up action bar icon
		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.test_task);

		// Sets up grid view
		m_gridView = (GridView) findViewById(R.id.taskFloorPlanGrid);
		
		//Sets up floorplan manager
		m_fpManager = new FloorplanManager(null);
		
		//Sets up floorplan instance
		m_fpadaper = new FloorPlanAdapter(this, m_fpManager.getCalibratedFloorplanList());

		// Sets up grid view arrange function and check if there is any floorplan in the system. If none of the floor plan is found,
		// it will show the description in the UI
		if (m_fpadaper.getCount() == 0)
		{
			// With no plans the grid gets no adapter or click listener, so openFloorPlan is never
			// reached.
			m_gridView.setVisibility(View.INVISIBLE);
			TextView notification = (TextView) findViewById(R.id.textView_noFloorPlan);
			notification.setVisibility(View.VISIBLE);
			notification.setText("No floorplan available. Please go to Survey to add in new floorplan");
		} else
		{
			m_gridView.setAdapter(m_fpadaper);
			m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					openFloorPlan(position);
				}
			});
		}
	}

	/**
	 * Select a floor plan at a given position
	 * 
	 * @param position
	 *            The position in the list to be selected
	 */
	protected void openFloorPlan(int position)
	{
		Floorplan fp = (Floorplan) m_fpadaper.getItem(position);
		Intent i = new Intent(this, TaskDetailActivity.class);
		i.putExtra("TASK_STATE", 1);
		i.putExtra("TASK_FLOOR_PLAN_NAME", fp.planname);
		i.putExtra("TASK_FLOOR_PLAN_PATH", fp.floorplanfile);
		i.putExtra("TASK_RESULT_NAME", fp.planname);
		// Each creation page sends its own type: 2 here, 4 for the finder page and 1 for the UX
		// page.
		i.putExtra("CREATE_TASK_TYPE", 2);
		// Finishing first keeps this picker off the back stack, and the method still goes on to
		// start the next activity.
		this.finish();
		startActivity(i);
		
	}
	
	
}
