/*
 * Lists the saved user experience test profiles and, when one is tapped, starts TaskDetailActivity
 * to create a task of type 1 for it. onCreate fills profileList through RebuildProfileList, which
 * asks the shared UserExperienceEngine to Deserialize. It then copies each entry of the static
 * mTestProfiles into a map holding a 1-based idx and the profileName. The list view gets the
 * adapter only when at least one profile exists; otherwise a notice is shown in its place.
 */
package com.privotix.android.devoa.taskresult;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.userexperience.UserExperienceEngine;
import com.privotix.android.devoa.userexperience.UxProfileListViewAdapter;
import com.privotix.android.devoa.userexperience.UxTestProfileActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Task Creation UX page
 *
 */
public class TaskCreationUXActivity extends MyBaseActivity 
{
	
    /**
     * List View for displaying the Profile List
     */
    private ListView profileListView = null;
    /**
     * List Adapter for displaying the Profile List
     */
    private UxProfileListViewAdapter profileListAdapter = null;
    /**
     * Profile Data structure:
     * [
     * {"idx": "1", "profileName": "aaa"},
     * {"idx": "2", "profileName": "bbb"},
     * ...
     * ]
     */
    private ArrayList<HashMap<String, String>> profileList = null;

            
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_creation_ux);

		// Sets up action bar icon
		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.test_task);
		
		// Sets up profile list 
        profileListView = (ListView) findViewById(R.id.listView_task_profile);
        profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> arg0, View arg1, int profileID, long arg3)
			{
				// The click position indexes the adapter's list of maps, and only the profileName
				// entry of that map is passed on.
				String profileName = (String) ((HashMap<?, ?>) profileListAdapter.getItem(profileID)).get("profileName");
                selectProfile(profileName);
			}
		});
        
        /**
         *  Rebuild List ... ...
         */
        profileList = new ArrayList<HashMap<String,String>>();
        // profileList is created and filled before the adapter is built on it, and the emptiness
        // check below reads the same list.
        RebuildProfileList();
        profileListAdapter = new UxProfileListViewAdapter(this, profileList);
        
		// When the engine is missing, RebuildProfileList adds nothing, so that case also lands
		// here and shows the notice after the toast.
		if (profileList.size() == 0)
		{
			profileListView.setVisibility(View.INVISIBLE); 
			TextView notification = (TextView) findViewById(R.id.textView_noProfile);
			notification.setVisibility(View.VISIBLE);
			notification.setText("No profile available. Please go to User Experience to add in new profile");
		} else
		{
			profileListView.setAdapter(profileListAdapter);		
			
		}

	}
	
	/**
     * Select a profile by its name
     * 
     * @param profileName
     *            The name of the profile to be selected
     */
    protected void selectProfile(String profileName) 
    {    
        Intent i = new Intent(this, TaskDetailActivity.class);
        i.putExtra("TASK_STATE", 1);
        i.putExtra("TASK_PROFILE_NAME", profileName);
        i.putExtra("TASK_RESULT_NAME", profileName);
        i.putExtra("CREATE_TASK_TYPE", 1);
        // Finishing first removes this page from the back stack; the profile name also serves as
        // the result name.
        this.finish();
        startActivity(i);
    }

    private void RebuildProfileList()
	{
        UxTestProfileActivity.mCurrentTaskId = -1;
    	//1. Get Profile List from UserExperienceEngine
        //2. Construct profileList for adapter
    	UserExperienceEngine eng = DevoAndroidApplication.GetUserExperienceEngine();
		if(eng == null)	{
			Toast.makeText(this, "No Profile Avaialable", Toast.LENGTH_LONG).show();
		} else{
			// Deserialize runs before the loop, which reads the static mTestProfiles list directly
			// rather than a value returned by the engine.
			eng.Deserialize();
			for (int i = 0; i < UserExperienceEngine.mTestProfiles.size(); i ++)
			{
				UserExperienceEngine.TestProfile testProfile = UserExperienceEngine.mTestProfiles.get(i);     	
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("profileName", testProfile.mTestProfileName);
				// idx is 1-based: the profiles at list positions 0 and 1 get "1" and "2".
				map.put("idx", Integer.toString(i + 1));
				profileList.add(map);
			}
		}
	}


}
