/*
 * Shows the task results of the project held open by the application's project manager as a
 * sortable list, and routes row clicks, a creation popup and a long-press context menu to the task
 * detail and task creation activities. The inner adapter wraps the project's task list, and
 * sortList asks the project to re-sort before handing the list back to the adapter. mSortByID
 * indexes the parallel arrays sortString and sortBy, is saved with the instance state, and is
 * reapplied on each resume. Context-menu actions read selectedTask and selectedTaskID, which
 * onCreateContextMenu sets before any item can be chosen. Survey export starts a conversion in
 * onPreExecute, builds a share intent in the background and opens the system chooser in
 * onPostExecute.
 */
package com.privotix.android.devoa.taskresult;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.engine.FloorplanManager;
import com.privotix.android.devoa.survey.SurveyDataConverter;
import com.privotix.android.devoa.survey.SurveyProject;
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskResultListActivity<T> extends MyBaseActivity 
{
    /**
     * Request code given to startActivityForResult when the share chooser for an exported survey
     * is opened.
     */
    private static final int EXPORT_SURVEY_REQUEST = 1001;

	private ListView taskListView = null;
	private ProjectData openedProject = null;
	private TaskListAdapter taskListAdapter;
	private Button newTaskButton = null;
    /**
     * Set in onCreateContextMenu from the long-pressed row; every context action and the export
     * task read this pair, and the ID stays -1 until the first long press.
     */
    TaskResultData selectedTask = null;
    int selectedTaskID = -1;
    private Button mSortBtn;
    /**
     * Index into both sortString and sortBy; the default 1 selects execution time, descending.
     */
    private int mSortByID = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.task_list);   
				
        ActionBar actionBar = getActionBar();
        actionBar.show();
        actionBar.setIcon(R.drawable.test_task);
		
		// May be null when no project is open; then no adapter or context menu is set up, and
		// sortList returns early.
		openedProject = DevoAndroidApplication.GetProjectManager().getOpenedProject();
			
		taskListView = (ListView) findViewById(R.id.listViewTask);
		// A plain row click opens the task detail in inspect mode, using the row position in the
		// current sort order as the task ID.
		taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectTask(position);
			}
		});

		if(openedProject != null)
		{
			taskListAdapter = new TaskListAdapter(this, openedProject.GetTaskList());
        	taskListView.setAdapter(taskListAdapter);
        	// With this registration a long press on a row calls onCreateContextMenu.
        	registerForContextMenu(taskListView);
        	
        	TextView projecttitle = (TextView) findViewById(R.id.textView_projectName);
        	projecttitle.setText(openedProject.getProjectName());
		}
		
		newTaskButton = (Button)findViewById(R.id.button_newtask); 
		newTaskButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				newTask();
			}
		});

		this.mSortBtn = (Button)findViewById(R.id.button_sortTask);
		if(this.mSortBtn!=null){
			// Labels the button with the current sort before the user picks one.
			setSortBtnDisplay(mSortByID);
			this.mSortBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
					dialog.setTitle("Sorting by");
					// The dialog's item index matches both arrays because they are in the same
					// order; picking index 3, for example, sorts by NAME_DOWN and shows "Name"
					// with a down arrow.
					dialog.setItems(sortString, new
							DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									mSortByID = id;
									TaskResultListActivity.this.sortList(sortBy[mSortByID]);
									setSortBtnDisplay(mSortByID);
								}

							});
					dialog.show();
				}
				
			});
		}
	}
	private void setSortBtnDisplay(int id){
		String name = sortString[id];
		// Keeps the text before the space that precedes "(": for "Execution Time (Ascending)" the
		// "(" is at index 15, so substring(0, 14) gives "Execution Time".
		name = name.substring(0, name.indexOf("(")-1);

		// Odd indices are the descending entries, so they get the down arrow and even indices get
		// the up arrow.
		this.mSortBtn.setCompoundDrawablesWithIntrinsicBounds((id%2==1)? R.drawable.arrow_down : R.drawable.arrow_up, 0, 0, 0);
		this.mSortBtn.setText(
				name);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Re-sorts on every resume so tasks added or changed in other activities show up in the
		// chosen order; a restored mSortByID is applied here because onRestoreInstanceState runs
		// before onResume.
		sortList(sortBy[mSortByID]);
		setSortBtnDisplay(mSortByID);
		DevoAndroidApplication.lastPage = "tasks";
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key must match the one read back in onRestoreInstanceState.
		outState.putInt("SortByID",mSortByID);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		// getInt returns 0 when the key is absent, which would select execution time ascending.
		mSortByID = savedInstanceState.getInt("SortByID");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.devo_action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Adapter over the project's task list; each row shows name, owner, execution time, a
     * completion indicator and a type icon.
     */
    private class TaskListAdapter extends BaseAdapter 
    {
    	private LayoutInflater inflater = null;
    	private List<TaskResultData> tasklist;
    	
        public TaskListAdapter(Context context, List<TaskResultData> mTaskList) 
        {
        	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	tasklist = mTaskList;
        }

        public List<TaskResultData> GetTaskList()
        {
        	return tasklist;
        }
        
        /**
         * Swaps in the list reference and redraws, so a re-sorted list from the project takes
         * effect at once.
         */
        public void refresh(ArrayList<TaskResultData> getTaskList) 
        {
        	this.tasklist = getTaskList;
        	notifyDataSetChanged();
        }
        
        public int getCount() {
            // A null list yields zero rows rather than an exception.
            return (tasklist == null) ? 0 : tasklist.size();
        }

        public Object getItem(int position) {
            return (tasklist == null) ? 0 : tasklist.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	View view = convertView;
            // Inflates a new row only when there is no recycled view to reuse.
            if (convertView == null) 
            {
                 view = inflater.inflate(R.layout.row_task_list, null);
            }

            TextView taskname = (TextView) view.findViewById(R.id.task_name);
            TextView taskowner = (TextView) view.findViewById(R.id.task_owner);
            TextView tasktime = (TextView) view.findViewById(R.id.task_time);
            ImageView taskstatus = (ImageView) view.findViewById(R.id.imageView_taskstatus);
            ImageView tasktype = (ImageView) view.findViewById(R.id.imageView_tasktype);
            
            TaskResultData task = tasklist.get(position);
            // A null entry skips all binding, so a recycled row keeps the values it showed last.
            if(task != null)
            {
            	taskname.setText(task.getTaskName());
            	taskowner.setText(task.getTaskOwner());
            	tasktime.setText(task.getTaskExecutionTimeString());
            	if(task.getIsTaskCompleted())
            		taskstatus.setImageResource(R.drawable.button_indicator_on);
            	else
            		taskstatus.setImageResource(R.drawable.button_indicator_off);

            	// task types: 1 = UX, 2 = survey, 3 = discovery, 4 = finder
            	switch(task.getTaskType())
            	{
            		// Type codes outside 1 to 4 match no case and leave the icon as inflated or
            		// recycled.
            		case 4:
                       	tasktype.setImageResource(R.drawable.test_finddevice);
                		tasktype.setBackgroundColor(getResources().getColor(R.color.home_finder_button));
            			break;
            		case 2:
                       	tasktype.setImageResource(R.drawable.test_survey);
                		tasktype.setBackgroundColor(getResources().getColor(R.color.home_survey_button));
            			break;
            		case 1:
                       	tasktype.setImageResource(R.drawable.test_ux);
                       	tasktype.setBackgroundColor(getResources().getColor(R.color.home_user_experience_button));
            			break;
            		case 3:
                       	tasktype.setImageResource(R.drawable.test_discovery);
            			tasktype.setBackgroundColor(getResources().getColor(R.color.home_discovery_button));
            			break;
             	}
            }
            return view;
        }
    }
    
    /**
     * Asks for confirmation first; the task is deleted only when the user presses yes.
     */
    private void DeleteTask()
    {
   		AlertDialog.Builder builder = new AlertDialog.Builder(this);
   		builder.setTitle(getString(R.string.warning));
   		builder.setMessage(R.string.do_you_really_want_to_delete_selected_task);
   		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
   		{
   			public void onClick(DialogInterface dialog, int which) 
   			{
   	    		// A result of 0 means the task data was deleted, and only then is the task removed
   	    		// from the project; any other value shows a toast and the entry stays.
   	    		int result = selectedTask.DeleteTaskData();
   	    		if(result == 0)
   	    			openedProject.DelTask(selectedTask);
   	    		else
   	    			Toast.makeText(getApplicationContext(), R.string.task_delete_failed, Toast.LENGTH_LONG).show();
   	    		// Redraws the visible rows from the adapter's list after the removal.
   	    		taskListView.invalidateViews();
   			}
   		});
   		builder.setNegativeButton(getString(R.string.no), null);
   		AlertDialog dialog = builder.create();
   		dialog.show();
    }
    /**
     * The row-click path opens the detail without running the task's button.
     */
    protected void selectTask(int taskID)
    {
    	selectTask(taskID, false);
    }
    /** With openTask, the detail runs its Start / View Result button once its fields are loaded. */
    protected void selectTask(int taskID, boolean openTask)
    {
		Intent intent = new Intent(TaskResultListActivity.this, TaskDetailActivity.class);
		// TASK_STATE 0 marks an existing task, and SELECTED_TASK_ID is the list position rather
		// than a stored identifier.
		intent.putExtra("OPEN_TASK", openTask);
		// 0: inspect an existing task
		intent.putExtra("TASK_STATE", 0);
		intent.putExtra("SELECTED_TASK_ID", taskID);
		startActivity(intent);
    }
    /**
     * Prepares the selected survey task for conversion and hands it to SurveyDataConverter with
     * this activity. The first supported image format that has any file in the task folder wins,
     * and the first such file's base name becomes the floor plan name. For example, a folder
     * holding plan.png gives "plan".
     */
    protected void convertSurveyData(){
		SurveyProject surveyProject = new SurveyProject();
		surveyProject.setProjectPath(selectedTask.getTaskPath());
		FloorplanManager m_fpManager = new FloorplanManager(selectedTask.getTaskPath());
		String planName=null;
		String[] supportedImageFormats= Utility.getImageFormatsSupported();

		for(String ext:supportedImageFormats){
			List<String> filesFPResult = Utility.findFilesByExt( selectedTask.getTaskPath(), ext);
			if(filesFPResult.size()>0) {
				String fpfile = filesFPResult.get(0);
				planName = Utility.getFileNameWithoutExtension(fpfile);
				break;
			}
		}
		// If no image of any supported format is in the folder, a toast is shown and nothing is
		// converted.
		if (planName==null){
			Toast.makeText(this, "Failed to convert the survey result.", Toast.LENGTH_SHORT).show();
			return;
		}
        // Loads the floor plan by that name and the survey settings before the converter runs.
        Floorplan mFloorplan = m_fpManager.getFloorplanbyName(planName);
        surveyProject.floorPlan = mFloorplan;
        surveyProject.loadSurveySetting();
		SurveyDataConverter sdc = new SurveyDataConverter(surveyProject,this,null,null);
        sdc.execute(this);
    }
    protected void exportSurveyResult(int taskID)
    {
    	// The export works on selectedTask, which the context menu set, and not on the ID passed
    	// in.
    	new ExportSurvey2Pro().execute(getApplicationContext());
    }
 
    protected void newTask()
    {
        // The popup is anchored to the new-task button, and the chosen entry goes to
        // selectTaskType.
        PopupMenu menu = new PopupMenu(getApplicationContext(), newTaskButton);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.task_creation_menu, menu.getMenu());

        menu.show();
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
        {
        	public boolean onMenuItemClick(MenuItem item) 
        	{
        		selectTaskType(item);
        		return false;
        	}
        });    
    }

    /**
     * Maps the popup entry to a creation screen. Discovery goes straight to the detail in create
     * state with type 3, and unknown item IDs return without starting anything.
     */
    protected void selectTaskType(MenuItem item)
    {
    	Intent intent = null;
    	switch (item.getItemId()) 
    	{
    		case R.id.item_finder:
    			intent = new Intent(TaskResultListActivity.this, TaskCreationFinderActivity.class);
    			break;

    		case R.id.item_discovery:
				intent = new Intent(TaskResultListActivity.this, TaskDetailActivity.class);
				// 1: create a new task; 3: discovery task type
				intent.putExtra("TASK_STATE", 1);
				intent.putExtra("CREATE_TASK_TYPE", 3);
    			break;

    		case R.id.item_ux:
				intent = new Intent(TaskResultListActivity.this, TaskCreationUXActivity.class);
    			break;
    			
    		case R.id.item_survey:
        		intent = new Intent(TaskResultListActivity.this, TaskCreationFPActivity.class);
    			break;

    		default:
    			return;
    	} 
    	
    	startActivity(intent);
    }
    
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
    	// Only a long press on the task list updates the selection; the menu that follows is built
    	// from whatever task is selected.
    	if(v == taskListView)
    	{
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
            selectedTask = (TaskResultData) taskListView.getItemAtPosition(acmi.position);
            selectedTaskID = acmi.position;
    	}
    		
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.task_list_context_menu, menu);

        // A completed task gets View but not Start, and an open one gets Start but not View, so
        // exactly one of the two is enabled.
        if(selectedTask.getIsTaskCompleted() == true)
        {
            MenuItem mi = menu.findItem(R.id.item_start);
            mi.setEnabled(false);
        }
        else
        {
            MenuItem mi = menu.findItem(R.id.item_view);
            mi.setEnabled(false);
        }
        // export is only available for completed survey tasks (type 2)
        if((selectedTask.getTaskType() != 2)||
        		(!selectedTask.getIsTaskCompleted()))
        {
            MenuItem mi = menu.findItem(R.id.item_exportsurvey);
       		mi.setEnabled(false);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
	}
    
    /**
     * Each action works on the row captured when the menu opened.
     */
    public boolean onContextItemSelected(MenuItem item) 
    {
    	switch(item.getItemId())
    	{
    		case R.id.item_edit:
    			selectTask(selectedTaskID);
    			break;
    		case R.id.item_start:
    			startTask();
    			break;
    		case R.id.item_view:
    			viewTask();
    			break;
    		case R.id.item_delete:
    			DeleteTask();
    			break;
    		case R.id.item_exportsurvey:
    			exportSurveyResult(selectedTaskID);
    			break;
    		default:
    			break;
    	}
    	return super.onContextItemSelected(item);
    }
    /**
     * View and Start both open the detail with openTask true; the detail then runs its Start or
     * View Result button, whichever applies.
     */
    private void viewTask(){
    	selectTask(selectedTaskID, true);
    }
    private void startTask(){
    	selectTask(selectedTaskID, true);
    }
    /**
     * Does nothing when no project is open or the adapter is missing. Otherwise the project
     * re-sorts its own list before it is fetched.
     */
    private void sortList(ProjectData.TaskSortBy sortBy){
        if (openedProject == null || taskListAdapter == null)
            return;
        openedProject.setSort(sortBy);
        taskListAdapter.refresh(openedProject.GetTaskList());
        taskListAdapter.notifyDataSetChanged();

    }
    /**
     * Labels must keep the " (" separator, because setSortBtnDisplay cuts the text just before it.
     */
    final String [] sortString={
            "Execution Time (Ascending)",
            "Execution Time (Descending)",
            "Name (Ascending)",
            "Name (Descending)",
            "Type (Ascending)",
            "Type (Descending)"
    };
    /**
     * Same order as sortString, so one index picks both a label and its sort key.
     */
    final ProjectData.TaskSortBy[] sortBy={
            ProjectData.TaskSortBy.TIME_UP,
            ProjectData.TaskSortBy.TIME_DOWN,
            ProjectData.TaskSortBy.NAME_UP,
            ProjectData.TaskSortBy.NAME_DOWN,
            ProjectData.TaskSortBy.TYPE_UP,
            ProjectData.TaskSortBy.TYPE_DOWN,

    };

    /**
     * Converts the selected survey, then shares a compressed copy of the task result through the
     * system chooser. onPostExecute asks about the conversion, starts the chooser and reports the
     * result.
     */
    private class ExportSurvey2Pro extends AsyncTask<Context,Void,Boolean>
    {
    	private ProgressDialog dialog = new ProgressDialog(TaskResultListActivity.this);
    	private Intent intent = null;
    	@Override
    	protected void onPreExecute()
    	{
    		// onPreExecute runs on the UI thread, so the conversion is started before the
    		// background compression begins.
    		convertSurveyData();
    	}
		@Override
		protected Boolean doInBackground(Context... arg0) {
			
			//compress the task result and share it
            File tmpcompressedfile = selectedTask.compressTaskResult();
            Uri uri = Uri.fromFile(tmpcompressedfile);   		
                    		
            intent = new Intent(Intent.ACTION_SEND);

            intent.setType("text/plain");
            
            // Subject is the app name plus the task name; the body lists owner, execution time and
            // annotation.
            String subject = getResources().getString(R.string.app_name)+" Survey Result: "+selectedTask.getTaskName();
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            String text = "Owner: "+selectedTask.getTaskOwner()+"\n"+
            		"Created: "+selectedTask.getTaskExecutionTimeString()+"\n"+
					"Annotation: "+selectedTask.getTaskAnnotation();
            		        
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_STREAM,uri);
			return true;
		}
		
        protected void onPostExecute(Boolean result) 
        {
			// Back on the UI thread: a prompt to convert first and open the task detail is shown
			// here; the export below goes on in either case.
			if(!selectedTask.isSurveyDataConverted())
			{
				//ask the user to convert now; "yes" leads to the task detail page
				if(dialog.isShowing())
					dialog.dismiss();
		   		// Saying yes opens the task detail in inspect mode for the selected row, where the
		   		// conversion can be done.
		   		AlertDialog.Builder builder = new AlertDialog.Builder(TaskResultListActivity.this);
		   		builder.setTitle(getString(R.string.warning));
		   		builder.setMessage(R.string.do_you_want_convert_the_survey_data_now);
		   		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
		   		{
		   			public void onClick(DialogInterface dialog, int which) 
		   			{
		   				Intent intent = new Intent(TaskResultListActivity.this, TaskDetailActivity.class);
		   				intent.putExtra("TASK_STATE", 0);
		   				intent.putExtra("SELECTED_TASK_ID", selectedTaskID);
		   				startActivity(intent);
		   			}
		   		});
		   		builder.setNegativeButton(getString(R.string.no), null);
		   		builder.show();
			}
            try 
            {
            	// The chooser opens whether or not the conversion prompt was shown.
            	startActivityForResult(Intent.createChooser(intent, "Share Exported Survey Result"), EXPORT_SURVEY_REQUEST);
            } 
            catch (ActivityNotFoundException ex) 
            {
                // With no activity to handle the share, the result becomes false and the failure
                // toast is shown.
                result = false;
            }
        	if(!result)
        	{
                Toast.makeText(TaskResultListActivity.this, "Failed to export the survey results.", Toast.LENGTH_SHORT).show();
                
        	}
    		if(dialog.isShowing())
    			dialog.dismiss();
        }
    }
}
