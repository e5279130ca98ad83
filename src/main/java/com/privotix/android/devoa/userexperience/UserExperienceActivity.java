/*
 * Shows the user experience test profiles held by the shared engine, sorted by name, and lets the
 * user open one or add a new one. onCreate stops Wi-Fi scanning, clears UxTestProfileActivity's
 * current task id and reloads the engine with Deserialize. It then fills profileList through
 * RebuildProfileList and binds that list to the ListView adapter. Each row keeps its engine index
 * as a string under "idx", so a tap on a sorted row still opens the right profile in
 * UxTestProfileActivity. New names come back from UxNewProfileFragment through AddNewTestProfile,
 * and onResume rebuilds the rows and refreshes the project name.
 */
package com.privotix.android.devoa.userexperience;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.engine.AmWifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

@TargetApi(14)
public class UserExperienceActivity extends MyBaseActivity{
   	
	/**
	 * Taken from the application; when it is null, scanning is left as it is.
	 */
	public AmWifiManager wifiManager;

	
	/**
	 * RebuildProfileList clears and refills this same object rather than assigning a new list,
	 * since the adapter was built with this reference.
	 */
	public ArrayList<HashMap<String, String>> profileList;
	public ListView list;
	public UxProfileListViewAdapter adapter;
	public LinearLayout addNewBtn;
	
	/**
	 * Static, so UxNewProfileFragment reaches the profiles through the activity for its
	 * duplicate-name check.
	 */
	public static UserExperienceEngine eng;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.ux_profile_selection);
		
		wifiManager = DevoAndroidApplication.GetWiFiManager();

		// turn off scanning
		if (wifiManager != null)
		{
			wifiManager.stopScan();
		}
		

		
		// unset any task Id
    	UxTestProfileActivity.mCurrentTaskId = -1;
		// Retrieve the user experience engine manager instance
        eng = DevoAndroidApplication.GetUserExperienceEngine();
        // Loads the stored profiles before any rows are built from mTestProfiles.
        eng.Deserialize();
        profileList = new ArrayList<HashMap<String, String>>();

        android.app.ActionBar actionBar = getActionBar();
        actionBar.show();
        actionBar.setIcon(R.drawable.test_ux);
        actionBar.setDisplayShowTitleEnabled(true);
        setTitle("User Experience");
        
        TextView textViewPrj = (TextView) findViewById(R.id.textViewProjectName);
        // The same lookup runs again in onResume, with "(No project open)" shown when nothing is
        // open.
        ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject();
    	
    	if ( prj != null) {
    		textViewPrj.setText(prj.getProjectName());
    	}
        else {
        	textViewPrj.setText("(No project open)");
        }
        
        
        
        
		RebuildProfileList();
		
		list = (ListView) findViewById(R.id.listViewUxProfiles);
		adapter = new UxProfileListViewAdapter(this, profileList);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	
		    	// get the profile index associated with the element that was selected
		    	String sIdx = profileList.get(position).get("idx");
		    	// The position indexes the sorted rows, while idx is the profile's index in the
		    	// engine; for example, the engine profiles ["b", "A"] give row 0 = "A" with idx 1.
		    	int idx = Integer.parseInt(sIdx);
			
		    	// open the selected profile
				Intent myIntent = new Intent(UserExperienceActivity.this, UxTestProfileActivity.class);
				myIntent.putExtra("idx", idx);
				UserExperienceActivity.this.startActivity(myIntent);
		    }
		}); 
		
		
		addNewBtn = (LinearLayout) findViewById(R.id.ux_add_new_profile);
		addNewBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// Caps the engine at 100 profiles: with 99 the name dialog opens, and at 100 only
				// a toast is shown.
				if (eng.mTestProfiles.size() < 100)
				{
					UxNewProfileFragment fragment = new UxNewProfileFragment();
					fragment.show(getFragmentManager(), "NoticeDialogFragment");
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "Cannot add more than 100 test profiles", Toast.LENGTH_LONG);
					toast.show();
				}

			}
		});
		
		
		
  }// onCreate
	
	
	
    protected void onDestroy() {
		
    	super.onDestroy();
    	
    	
    }

    /**
     * Orders rows by profile name, ignoring case, so "alpha" comes before "Beta".
     */
    public Comparator<HashMap<String, String>> mapComparator = new Comparator<HashMap<String, String>>()
    {
        public int compare(HashMap<String, String> m1, HashMap<String, String> m2)
        {
        	return m1.get("profileName").compareToIgnoreCase(m2.get("profileName"));
        }
    };
    
    /**
     * Rebuilds one row map per engine profile in engine order, then sorts them by name; callers
     * must call notifyDataSetChanged afterwards.
     */
    public void RebuildProfileList()
    {
    	profileList.clear();
    	for (int i = 0; i < eng.mTestProfiles.size(); ++i)
    	{
    		// convert the profile to an view (create a key,value pair)
    		UserExperienceEngine.TestProfile testProfile = eng.mTestProfiles.get(i);
    		HashMap<String, String> map = new HashMap<String, String>();
    		
    		map.put("profileName", testProfile.mTestProfileName);
    		// Records the index before the sort, so it stays tied to the engine entry after rows
    		// are reordered.
    		map.put("idx", Integer.toString(i));
    
    		// add the new profile to the list displayed in the adapter
    		profileList.add(map);
    	}
    	
    	Collections.sort(profileList, mapComparator);
    }   
    
	/**
	 * Called by UxNewProfileFragment only after the name passes its checks; the engine adds the
	 * profile and the list is rebuilt and redrawn.
	 */
	public void AddNewTestProfile(String profileName)
	{
        eng.AddNewTestProfile(profileName);
        
        RebuildProfileList();
        adapter.notifyDataSetChanged();
	}
	
	@Override
    protected void onResume()
    {
    	super.onResume(); // always call the superclass first
    	
    	// Rebuilds the rows each time the activity comes back to the foreground, so they match the
    	// engine's current profiles.
    	RebuildProfileList();
		adapter.notifyDataSetChanged();
		
	 	TextView textViewPrj = (TextView) findViewById(R.id.textViewProjectName);
        ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject();
    	
    	if ( prj != null) {
    		textViewPrj.setText(prj.getProjectName());
    	}
        else {
        	textViewPrj.setText("(No project open)");
        }
    	
    	
    	DevoAndroidApplication.lastPage = "userexperience";
    	
    }
	
	@Override
    protected void onPause()
    {
    	super.onPause(); // always call the superclass first
    }
	
	//-------------Option menu ----------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.devo_action_bar, menu);
		
		// Makes the save item visible on this screen.
		MenuItem mi = menu.findItem(R.id.menu_saveTask);
		mi.setVisible(true);

	
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{	
		return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
    	// No items are handled here; every selection goes to the superclass.
    	switch (item.getItemId()) 
    	{
    	default:
    		// Handle item selection
    		return super.onOptionsItemSelected(item);
    	}
    } 
    //-------------End Option menu ----------------------
	
	
	
	
	
	
}
