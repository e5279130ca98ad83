/*
 * An Android screen that lists a project's survey tasks that have not yet been converted. Tapping
 * a row looks for a floor-plan image in that task's folder, builds a SurveyProject around it and
 * starts a SurveyDataConverter. The converter is given this activity, the shared list adapter and
 * the selected project. The project is found by the "projectName" intent extra. The ignore button
 * closes the screen with RESULT_OK and an empty result intent.
 */
package com.privotix.android.devoa.project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.engine.FloorplanManager;
import com.privotix.android.devoa.survey.SurveyDataConverter;
import com.privotix.android.devoa.survey.SurveyProject;
import com.privotix.android.devoa.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ShareProjectDialog extends Activity {
    private ListView taskListView = null;
    /**
     * Stays null when the intent has no extras or the application's project manager finds no
     * project by that name. In that case the list gets no adapter and the title is not set.
     */
    private ProjectData selectedProject = null;
    /**
     * Created only when a project was found, and passed to every converter started from a row tap.
     */
    private TaskListAdapter taskListAdapter;
    private Button ignoreContinue;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.share_project_dialog);
        
        Bundle bundle = this.getIntent().getExtras();	
    	//Extract the data…     
    	if (bundle != null){
    		String projectName = bundle.getString("projectName");
    		selectedProject = DevoAndroidApplication.GetProjectManager().getProjectbyName(projectName);
    	}
        
        taskListView = (ListView) findViewById(R.id.listViewTask2Convert);
        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
				public void onItemClick(AdapterView<?> parent, View view, int taskID, long id) {
					// The third parameter is the row position despite its name. The lookup goes
					// through the adapter's getItem.
					TaskResultData selectedTask = (TaskResultData)taskListView.getItemAtPosition(taskID);					

				    SurveyProject surveyProject = new SurveyProject();
				    surveyProject.setProjectPath(selectedTask.getTaskPath());
				    
				    //find floorplan				
		    		FloorplanManager m_fpManager=new FloorplanManager(selectedTask.getTaskPath());
		    		String pName = null;

		    		// Formats are tried in the order Utility returns them. The first file of the
		    		// first format that has any match gives the name. For example, if png comes
		    		// first and the folder holds a.png and b.jpg, pName becomes "a".
		    		String[] imageFormats = Utility.getImageFormatsSupported();
		    		for(String format:imageFormats)
		    		{
		    			List<String> filesFPResult = Utility.findFilesByExt(selectedTask.getTaskPath(), format);

		    			if(filesFPResult.size()>0)
		    			{
		    				String fpfile = filesFPResult.get(0);
		    				pName = Utility.getFileNameWithoutExtension(fpfile);
		    				break;
		    			}
		    		}
		    		
		    		// Without a floor plan image there is nothing to convert.
		    		if(pName==null){
		    			Toast.makeText(ShareProjectDialog.this, "Failed to convert the survey result.", Toast.LENGTH_SHORT).show();
		    			return;
		    		}
		    	
		    		// The floor plan is looked up by the image's base name in a manager built over
		    		// the task folder.
		    		Floorplan mFloorplan = m_fpManager.getFloorplanbyName(pName);
					
					surveyProject.floorPlan = mFloorplan;					
					surveyProject.loadSurveySetting();
					SurveyDataConverter convertSurvey = new SurveyDataConverter(surveyProject, ShareProjectDialog.this, taskListAdapter, selectedProject);
					convertSurvey.execute(ShareProjectDialog.this);	
				}
            });
        
        if(selectedProject!=null){
        	// The task list is captured once here. Later changes reach the list only through the
        	// adapter's refresh.
        	taskListAdapter = new TaskListAdapter(ShareProjectDialog.this,selectedProject.GetUnconvertedSurveyTaskList());
        	taskListView.setAdapter(taskListAdapter);
        	registerForContextMenu(taskListView);
            
            TextView projecttitle = (TextView) findViewById(R.id.textView_projectName);
            projecttitle.setText(selectedProject.getProjectName());
        }
        
        ignoreContinue = (Button) findViewById(R.id.button_ignore_continue);
        ignoreContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The result carries no extras, so the caller learns only that the screen ended
            	// with RESULT_OK.
            	Intent returnIntent = new Intent();
            	setResult(RESULT_OK,returnIntent);   
                finish();
            }
        });
    }
    
    /**
     * Adapts a list of TaskResultData to rows showing name, owner, time and a type icon. The list
     * may be replaced at runtime.
     */
    public class TaskListAdapter extends BaseAdapter{
    	private LayoutInflater inflater=null;
    	private List<TaskResultData> tasklist;
    	
    	public TaskListAdapter(Context context, List<TaskResultData> mTaskList)    	
        {
    		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    		
    		tasklist = mTaskList;
        }
    	
    	public List<TaskResultData> GetTaskList()
    	{
    		return tasklist;
    	}
    	
    	/**
    	 * Swaps the backing list reference and notifies the view so visible rows are rebuilt from
    	 * the new data.
    	 */
    	public void refresh(ArrayList<TaskResultData> getTaskList) { 
    		tasklist = getTaskList;
    		notifyDataSetChanged();
    	}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			return tasklist==null ? 0 : tasklist.size();
		}

		@Override
		public Object getItem(int position) {
			return tasklist==null ? 0 : tasklist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so an id names a different task after refresh changes
			// the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row is reused as is, and every field below is overwritten for the new
			// position.
			View vi=convertView;
            if(convertView==null)
                vi = inflater.inflate(R.layout.row_survey_task_convert_list, null);
            
            TextView taskname = (TextView)vi.findViewById(R.id.task_name);
            TextView taskowner = (TextView)vi.findViewById(R.id.task_owner);
            TextView tasktime = (TextView)vi.findViewById(R.id.task_time);
            ImageView tasktype = (ImageView)vi.findViewById(R.id.imageView_tasktype);
            
            TaskResultData task = tasklist.get(position);
           
            // For a null task, nothing is set, so a recycled row keeps the texts and icon it last
            // showed.
            if(task!=null){
            	
            	taskname.setText(task.getTaskName());
            	taskowner.setText(task.getTaskOwner());
            	tasktime.setText(task.getTaskExecutionTimeString());
            	
    			// Only types 1 to 4 set an icon. Any other value leaves the image and background
    			// from the recycled row.
    			switch(task.getTaskType())
    			{
    			case 1: // user experience test
					tasktype.setImageResource(R.drawable.test_ux);
					tasktype.setBackgroundColor(getResources().getColor(R.color.home_user_experience_button));
    				break;
    			case 2: // survey test
					tasktype.setImageResource(R.drawable.test_survey);
					tasktype.setBackgroundColor(getResources().getColor(R.color.home_survey_button));
    				break;
    			case 3: // discovery test
					tasktype.setImageResource(R.drawable.test_discovery);
					tasktype.setBackgroundColor(getResources().getColor(R.color.home_discovery_button));
    				break;
    			case 4: // find device test
					tasktype.setImageResource(R.drawable.test_finddevice);
					tasktype.setBackgroundColor(getResources().getColor(R.color.home_finder_button));
    				break;
    			}
            }
            
            return vi;
		}   	
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// Forces rows to redraw on return to this screen, so task data changed while away is
		// shown.
		taskListView.invalidateViews();
		taskListView.refreshDrawableState();
    }
}
