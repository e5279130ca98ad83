/*
 * Lists the projects held by the application's ProjectsManager, filtered by a search text and
 * sorted by last open time, and lets the user open, close, create, edit, share, export, delete and
 * import them. The projectList field is the same ArrayList the adapter holds, so
 * refreshProjectList clears and refills it in place and then notifies the adapter; actions that
 * change projects end by calling it, directly or through onResume or onActivityResult. Item clicks
 * and context-menu creation set selectedProject first, and the action methods read that field
 * afterwards. Sub-activities are started with request codes, and onActivityResult routes their
 * results: import copies a chosen zip and may ask for a new name on a clash, create and edit
 * refresh the list, and convert continues into sharing.
 */
package com.privotix.android.devoa.project;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.HomeDevoActivity;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.engine.ProjectsManager;
import com.privotix.android.devoa.util.Utility;
import com.privotix.android.devoa.util.ValidateHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ProjectListActivity extends MyBaseActivity {
	
	/**
	 * Request codes passed to startActivityForResult and compared in onActivityResult; SHARE and
	 * EXPORT are sent, but onActivityResult takes no action for them.
	 */
	private static final int IMPORT_PROJECT_REQUEST = 1001;
	private static final int SHARE_PROJECT_REQUEST = 1002;
	private static final int EDIT_PROJECT_REQUEST = 1003;
	private static final int CREATE_PROJECT_REQUEST = 1004;
	private static final int EXPORT_PROJECT_REQUEST = 1005;
	private static final int CONVERT_PROJECT_REQUEST = 1006;
	
	private ListView projectListView = null;
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate reassigns it from
	 * the application object.
	 */
	private static ProjectsManager projectManager = null;
	private ProjectListAdapter projectListAdapter = null;
	/**
	 * Set by an item click or by onCreateContextMenu; openProject, UpdateProject, ShareProject,
	 * ExportProject, DeleteProject and closeProject all act on whatever it holds at that moment.
	 */
	private ProjectData selectedProject = null;
	/**
	 * The adapter keeps a reference to this same list, so it must be changed in place (clear and
	 * add) rather than reassigned, or the list view would keep showing the old contents.
	 */
	private ArrayList<ProjectData> projectList = null;
	/**
	 * Shows the opened project's name; its trimmed text is also what openProjectClicked and the
	 * context menu compare against, case-insensitively, to decide whether a project is the open
	 * one.
	 */
	private TextView projecttitle = null;
	/**
	 * Current filter text; null or empty means every project is shown. It is saved and restored
	 * across activity recreation.
	 */
	private String searchText = null;
	
	// GUI controls
	Button buttonNewProject = null;
	Button buttonImportProject = null;

	/**
	 * When true, opening a project returns RESULT_OK to the caller instead of starting the home
	 * screen; it comes from the launching intent's extras.
	 */
	private boolean selectProjectToSaveResult = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.project_list);
        ActionBar actionBar = getActionBar();
		actionBar.show();
		
		actionBar.setIcon(R.drawable.test_project);
        
        projectManager = DevoAndroidApplication.GetProjectManager();

        // Set current opened project title
        projecttitle = (TextView) findViewById(R.id.textView_projectName);
        // The initial title is set here and refreshed again by refreshProjectList on every resume.
        projecttitle.setText(projectManager.getOpenedProjectName());
        
        projectListView = (ListView) findViewById(R.id.listViewProjects);
        projectListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view, int projectIndex, long arg3) 
			{			
				// The row holds a ProjectData from the filtered list; the name is used to fetch
				// the manager's own instance, which the later open call works on.
				String name = ((ProjectData) projectListView.getItemAtPosition(projectIndex)).getProjectName();
				selectedProject = projectManager.getProjectbyName(name);				
				openProjectClicked();				
			}
        });

		// Create project list
		projectList = projectManager.getProjectList();
        // Handing the adapter the field itself means the clear-and-refill in refreshProjectList is
        // visible after notifyDataSetChanged.
        projectListAdapter = new ProjectListAdapter(this, projectList);
        projectListView.setAdapter(projectListAdapter);
        // Register project listview to receive context menu
		registerForContextMenu(projectListView);

		// Register onClick listener to button
        buttonNewProject =  (Button) findViewById(R.id.button_newproject);
        buttonNewProject.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) 
			{
				CreateProject();				
			}
        });
        
        buttonImportProject = (Button) findViewById(R.id.button_importproject);
        buttonImportProject.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				importProject();
			}
        	
        });
        
        // The flag is only read when extras exist; otherwise it stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
        	selectProjectToSaveResult = bundle.getBoolean("SELECT_PROJECT_TO_SAVE_RESULT", false);
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the search text so the filter and the expanded search view survive a configuration
		// change.
		outState.putString("SearchKeyword", searchText);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// onRestoreInstanceState runs after onCreate and before onResume, so the restored text is
		// already in place when onResume calls refreshProjectList.
		searchText = savedInstanceState.getString("SearchKeyword", null);
		super.onRestoreInstanceState(savedInstanceState);
	}
		
	/*
	 * Refresh project info on list view, read out
	 * from the project manager
	 */
	private void refreshProjectList() {
			
		// Clean up current project list before making re-sync
		projectList.clear();
		// Get all projects from the project manager
		ArrayList<ProjectData> allProjectList = projectManager.getProjectList();
		// Keeps a project when no filter is set or when matchSearch accepts the text; for example,
		// with searchText empty every project from the manager is added.
		for(ProjectData project:allProjectList){
			//Only add the ones match the search
			if(searchText == null || searchText.length() == 0 || project.matchSearch(searchText))
				projectList.add(project);
		}
		
		// Sorting happens after filtering, so the visible order is always newest-opened first
		// whatever the filter.
		Collections.sort(projectList, new ProjectLastopentimeUpComparator());
		projectListAdapter.notifyDataSetChanged();
		// Opening and closing change the opened project, so the title is re-read on every refresh.
		projecttitle.setText(projectManager.getOpenedProjectName());		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// sync between manager and list view to refresh the opened project name
		refreshProjectList();	
		
		// Records this screen as the last page shown by writing to a static field on the
		// application class.
		DevoAndroidApplication.lastPage = "projects";
	}
	
	// Create new project
	private void CreateProject() {	
		Intent intent = new Intent(this, ProjectDetailActivity.class);
		// Creation is refused with a toast once the manager reports its project limit; otherwise
		// the detail screen is launched and its result triggers a refresh.
		if (projectManager.getReachedMax())
			Toast.makeText(this, R.string.project_count_limitation, Toast.LENGTH_SHORT).show();
		else 
			startActivityForResult(intent, CREATE_PROJECT_REQUEST);
	}

	private void UpdateProject(){
		Intent intent = new Intent(this, ProjectDetailActivity.class);
		// With no project selected nothing is launched; otherwise the detail screen receives the
		// selected project's name to edit.
		if(selectedProject != null){
			intent.putExtra("SELECTED_PROJECT_NAME", selectedProject.getProjectName());
		
			startActivityForResult(intent, EDIT_PROJECT_REQUEST);
		}
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		
		// Only long-presses on the project list change the selection; for any other view the
		// previously selected project is kept.
		if(v == projectListView){
	        AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) menuInfo;
	        String name = ((ProjectData) projectListView.getItemAtPosition(acmi.position)).getProjectName();
			selectedProject = projectManager.getProjectbyName(name);
		}
		
		if(selectedProject != null){
			// Deleting is allowed unless the selected project is the default one.
			Boolean canDelete = true;
			
			// Disable delete of default project
			if (selectedProject.isDefaultProject)
				canDelete = false;
			
	        MenuInflater inflater = getMenuInflater();	       
	        
	        // The menu is built only when a project is selected, so onContextItemSelected always
	        // sees a non-null selection for these items.
	        inflater.inflate(R.menu.project_list_context_menu, menu);
	        
	        String selectedprojectname = selectedProject.getProjectName();
	        menu.setHeaderTitle(selectedprojectname);
	        
	        MenuItem mi = menu.findItem(R.id.item_deleteproj);
	        if (!canDelete)
	        	mi.setEnabled(false);
	        
	        // Disable open project menu item for the current one has been opened and show Close Project.
	        if(projecttitle.getText().toString().trim().equalsIgnoreCase(selectedprojectname)){
	        	mi = menu.findItem(R.id.item_openproj);
	        	mi.setEnabled(false);
	        	menu.findItem(R.id.item_closeproj).setVisible(true);
	        }
	        
	        super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	// Handle project context menu item select event
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
       // Each case acts on selectedProject as set when the menu was built; unknown items fall
       // through to the base class.
       switch (item.getItemId()) {
       
       case R.id.item_openproj:
    	   openProjectClicked();
           break;
       case R.id.item_editproj:
    	   UpdateProject();
           break;
       case R.id.item_shareproj:
           ShareProject();
           break;
       case R.id.item_exportproj:
    	   ExportProject();    	   
    	   break;
       case R.id.item_deleteproj:
           DeleteProject();
           break;
       case R.id.item_closeproj:
    	   closeProject();
    	   break;
       default:
           break;
       }
       
       return super.onContextItemSelected(item);
    }	
    
    /*
     * Close project
    */
	protected void closeProject() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(R.string.do_you_really_want_to_close_the_project);
        builder.setPositiveButton(getString(R.string.yes),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The manager closes the project, then the refresh updates the title so the
					// context menu no longer treats it as open.
					projectManager.closeProject(selectedProject);
            		Toast.makeText(getApplicationContext(), R.string.project_closed, Toast.LENGTH_LONG).show();
            		refreshProjectList();
				}
        });
        
        builder.setNegativeButton(getString(R.string.no), null);
        AlertDialog dialog = builder.create();
        dialog.show();
	}

	/*
     * handle open project context item of project context menu
     */
	private void openProjectClicked(){
		// The open project's name is taken from the title text, which refreshProjectList keeps in
		// sync with the manager.
		String openProjectName = projecttitle.getText().toString().trim();
    	
		// Case: no project is currently opened
        if (projectManager.getOpenedProject() == null) {
        	openProject();
        }
        else{
			// A different project asks for confirmation first; the same one only shows a toast and
			// leaves the list visible.
			if(!selectedProject.getProjectName().equalsIgnoreCase(openProjectName))
			{	
				// case: open another proj instead
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setTitle(getString(R.string.warning));
	            builder.setMessage(R.string.do_you_want_to_open_this_project_and_close_the_other_project_that_is_currently_opened);
	            builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							openProject();
						}
	            });
	            
	            builder.setNegativeButton(getString(R.string.no), null);
	            AlertDialog dialog = builder.create();
	            dialog.show();
			}
			else
			{
			   Toast.makeText(getApplicationContext(), R.string.project_already_opened, Toast.LENGTH_SHORT).show();
			   //We do not issue finish here, because it is confusing to the user
			   //the user will think nothing happened if the list disappear.
			}
        }
	}
	
	private void openProject(){
		// The manager opens the selection first, so both exit paths below leave with that project
		// open.
		projectManager.openProject(selectedProject);
		
		// In save-result mode the caller only gets RESULT_OK with an empty intent; it must read
		// the opened project from the manager itself.
		if (selectProjectToSaveResult){
			Intent resultintent = new Intent();
			this.setResult(Activity.RESULT_OK, resultintent);
			this.finish();
		} else {
			// Go back to HomeDevoActivity
			Intent intent = new Intent(getApplicationContext(), HomeDevoActivity.class);
			// finish and startActivity both take effect after this method returns, so the home
			// screen still launches after finish is called.
			finish();	     

			startActivity(intent);
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.devo_action_bar, menu);
		// The shared action-bar menu hides search by default as far as this code shows; this
		// screen turns it on.
		MenuItem mi = menu.findItem(R.id.action_search);
		mi.setVisible(true);
		final SearchView searchView = 
			(SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setQueryHint(getString(R.string.by_name_or_owner));
		// A restored non-empty search re-expands the search item and puts the saved text back into
		// the view.
		if(searchText != null && !searchText.isEmpty()){
			mi.expandActionView();
			searchView.setQuery(searchText, true);
		}
		
		mi.setOnActionExpandListener(new MenuItem.OnActionExpandListener(){

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				//do nothing
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing clears the filter and refreshes only when a filter was active,
				// avoiding a needless re-sort.
				if(item.getItemId() == R.id.action_search)
				//Turn off search, show all the items.
					if(searchText != null && !searchText.isEmpty()){
						//Clear all search 
						searchText = null;
						refreshProjectList();
					}
				return true;
			}
		
		});
		searchView.setOnQueryTextListener(new OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				//do nothing
				if (searchText.equalsIgnoreCase(query)) {
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every text change re-filters the list immediately; returning false leaves the
				// SearchView's default handling in place.
				searchText = newText;
				refreshProjectList();
				return false;
			}
	
		});				
		return super.onCreateOptionsMenu(menu);		
	}

    // Sorts projects by last open time, most recent first
    public class ProjectLastopentimeUpComparator implements Comparator<ProjectData> {
    	/**
    	 * Comparing right against left reverses the natural date order, so a project opened
    	 * yesterday sorts before one opened last week.
    	 */
    	public int compare(ProjectData left, ProjectData right) {
    		Date date1 = left.getProjectLastOpenTime();
    		Date date2 = right.getProjectLastOpenTime();
    		return date2.compareTo(date1);
    	}
    }
    
	// Devo Project List Adapter
	class ProjectListAdapter extends BaseAdapter 
	{
	
		private LayoutInflater inflater = null;
		private List<ProjectData> projectlist = null;
		
		ProjectListAdapter(Context context, List<ProjectData> mProjectList) 	{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			projectlist = mProjectList;		
		}
	
		public List<ProjectData> GetProjectList(){
			return projectlist;
		}
		
		public int getCount() 
		{
			// A null list reports zero rows, so the view asks for no items.
			return (projectlist == null) ? 0 : projectlist.size();
		}
	
		public Object getItem(int position) 
		{
			return (projectlist == null)? 0 : projectlist.get(position);
		}
	
		public long getItemId(int position) 
		{
			// Row ids are just positions; they change whenever the list is re-filtered or
			// re-sorted.
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;
	
			// Recycled row views are reused as-is; every field below is overwritten, so no stale
			// data from an earlier row remains.
			if (convertView == null) 
			{
				view = inflater.inflate(R.layout.row_project_list, null);
			}
	
			TextView projectname = (TextView) view.findViewById(R.id.project_name);
			TextView projectowner = (TextView) view.findViewById(R.id.project_owner);
			TextView projectcreationtime = (TextView) view.findViewById(R.id.project_creation_time);
			
			ProjectData project = projectlist.get(position);
			
			projectname.setText(project.getProjectName());
			projectowner.setText(project.getProjectOwnerName());
			projectcreationtime.setText(project.getProjectCreationTimeString());
			
			//Alternate the row color 
			view.setBackgroundColor(getResources().getColor(
					position%2== 0? R.color.project_list_activity_row_a:R.color.project_list_activity_row_b));
			
			
			// The background is set from the position on each call, so recycled rows always get
			// the right shade: position 0 gets row_a, position 3 gets row_b.
			return view;
		}
	}
	
	
	/**
	 * Asks for confirmation; the message warns about data loss when the project has any tasks.
	 */
	private void DeleteProject(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning));
        
        if (selectedProject.GetTaskList().size() > 0)
            builder.setMessage(R.string.do_you_really_want_to_delete_selected_project_with_data);
        else        
            builder.setMessage(R.string.do_you_really_want_to_delete_selected_project);
        
        builder.setPositiveButton(getString(R.string.yes),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A failed delete shows a toast, but the list is refreshed in either case.
					if(!projectManager.deleteProject(selectedProject.getProjectName()))
						Toast.makeText(getApplicationContext(), R.string.project_delete_failed, Toast.LENGTH_SHORT).show();
					
						refreshProjectList();
				}
			});
        
        builder.setNegativeButton(getString(R.string.no), null);
        AlertDialog dialog = builder.create();
        dialog.show();	
	}
	
	private void ShareProject(){
		// Collects completed survey tasks whose data has not been converted yet.
		ArrayList<TaskResultData> projectTaskList = selectedProject.GetTaskList();
		ArrayList<TaskResultData> unconvertedSurveyTasks = new ArrayList<TaskResultData>(); 
		for (TaskResultData task : projectTaskList){
			// Task type 2 is a survey task
			if (task.getTaskType() == 2 
					&& task.getIsTaskCompleted() && !task.isSurveyDataConverted()){
				unconvertedSurveyTasks.add(task);
			}
		}
				
		// Check if any unconverted survey results
		if(unconvertedSurveyTasks.size() > 0){
			// With unconverted surveys, ShareProjectDialog is shown first; if it returns
			// RESULT_OK, onActivityResult starts the share task. Otherwise sharing starts
			// immediately.
			Intent shareProjectDialog = new Intent(this, ShareProjectDialog.class);
			shareProjectDialog.putExtra("projectName", selectedProject.getProjectName());
			startActivityForResult(shareProjectDialog, CONVERT_PROJECT_REQUEST);
		} else
			// Share project to other services
			new ShareProject().execute(getApplicationContext());
	}
    
    private void ExportProject(){
		// The project is compressed into a file and offered to other apps as a file URI stream.
		File tmpcompressedfile = selectedProject.compressProject();
		Uri uri = Uri.fromFile(tmpcompressedfile);

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		
		intent.setType("file/*.zip");
		intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		
		// Let the user choose an application to receive the file
		try{
			// The chooser lets the user pick a receiving app; if no activity can handle it, a
			// toast is shown instead.
			startActivityForResult(Intent.createChooser(intent, "Share Project"), EXPORT_PROJECT_REQUEST);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, R.string.no_application_available_to_share_project, Toast.LENGTH_SHORT).show();
		}    	
    }
    
    /**
     * Shows a progress dialog, builds the share intent (compressing the project) off the UI
     * thread, then reports failure and hides the dialog on the UI thread.
     */
    public class ShareProject extends AsyncTask<Context, Void, Boolean> {
		private ProgressDialog dialog;
		ShareProject() {
			// The dialog is built with the activity as its context, so it belongs to this screen's
			// window.
			dialog = new ProgressDialog(ProjectListActivity.this);
		}
	
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait");
			dialog.show();
		}
	
		@Override
		protected Boolean doInBackground(Context... args) {
			// Stays true unless launching the chooser throws ActivityNotFoundException.
			boolean result =true;			
			File tmpcompressedfile = selectedProject.compressProject();
			Uri uri = Uri.fromFile(tmpcompressedfile);
	
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			
			// The subject and text give the project's name, owner and creation time, and the
			// compressed project goes along as EXTRA_STREAM.
			intent.setType("text/plain");
			
			// Set email subject & text
			String subject = getResources().getString(R.string.app_name) + " Project: " + selectedProject.getProjectName();
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			
			String text = "Owner: " + selectedProject.getProjectOwnerName() + "\nCreated: " + selectedProject.getProjectCreationTimeString();
			intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			
			intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			try{
				startActivityForResult(Intent.createChooser(intent, "Share Project"), SHARE_PROJECT_REQUEST);
			} catch (android.content.ActivityNotFoundException ex) {  
				result = false;
			}
			return result;
		}
	       
		@Override
		protected void onPostExecute(final Boolean success) {
			// Both the no-app message and the export failure message are shown when the chooser
			// could not be launched.
			if (success==false) {
				Toast.makeText(ProjectListActivity.this, R.string.no_application_available_to_share_project, Toast.LENGTH_SHORT).show();
				Toast.makeText(ProjectListActivity.this, "Failed to export the survey results.", Toast.LENGTH_SHORT).show();
			}

            // The dialog is dismissed only if it is still showing.
            if (dialog.isShowing()){
            	dialog.dismiss();
	        }
		}
    }

    protected void importProject(){
    	// Importing is refused at the same project limit as creation.
    	if (projectManager.getReachedMax()) 
    		Toast.makeText(this, R.string.project_count_limitation, Toast.LENGTH_SHORT).show();
    	else {
    		// Set Import project type to *.zip
    		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    		intent.setType("file/*.zip");
    		
    		try{
    			startActivityForResult(intent, IMPORT_PROJECT_REQUEST);
    		} catch (android.content.ActivityNotFoundException anfe) {
    			Toast.makeText(this, R.string.no_application_available_to_import_project, Toast.LENGTH_SHORT).show();
    		}        		
    	}    	
    }
    
	// Handle activity result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == IMPORT_PROJECT_REQUEST){
			if (resultCode == RESULT_OK){
				// This instance reads the project name from the zip and, when there is no name
				// clash, receives the imported data.
				final ProjectData newproj = new ProjectData();
				
				 Uri uri = data.getData();
				 String compressedFile;
				 
		        InputStream is;
		        OutputStream os;
		        byte[] buf = new byte[8192];
		        
		        // A temporary folder under the app's external directory holds content-scheme files
		        // before unzipping; mkdirs creates missing parents.
		        String folderPath = Utility.getDevoDirectoryExt() + File.separator + "UnzipTemp";
		        File f = new File(folderPath);
		        if(!f.exists()){
		        	f.mkdirs();
		        }
		        
		        // Temporarily save the incoming file to content folder before unzipping
		        String filename = folderPath + "/" + newproj.getProjectNamefromCompressedFile(uri.getPath()) + ".zip";
				 
				 // content:// scheme			 
				 if (uri.getScheme().equalsIgnoreCase("content")){
			        // A content URI has no usable file path, so its stream is copied into the temp
			        // file in 8 KB chunks; the nested finally blocks close the output and then the
			        // input even when copying fails.
			        try {
						is = getApplicationContext().getContentResolver().openInputStream(uri);
						try {
							os = new FileOutputStream(filename);
							try {
								int len;
								// read returns -1 at end of stream; each chunk writes only the len
								// bytes actually read.
								while((len = is.read(buf))!=-1)
									os.write(buf, 0, len);
							} finally {
								os.close();
							}
						} finally {
							is.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(this, "Failed to read the imported project file.", Toast.LENGTH_SHORT).show();
						// On any read or write failure the import stops here with a toast and no
						// project is added.
						return;
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, "Failed to read the imported project file.", Toast.LENGTH_SHORT).show();
						return;
					}        
					compressedFile = filename;
			        
				 }
				 // other scheme
				 else
				 {
				     // For other schemes the URI path is used directly as the zip location.
				     compressedFile = uri.getPath();
				 }
			        
				// Read the project name from the compressed file
				final String projectName = newproj.getProjectNamefromCompressedFile(compressedFile);
				
				// Check validness before proceed importing project
				if (projectName == null)  
					Toast.makeText(this, R.string.project_import_failed_invalid_data, Toast.LENGTH_SHORT).show(); 										            
				
				else{		
					// Copied to a final local so the rename dialog's click handler can use it
					// later.
					final String importedfilename = compressedFile;
					
					// Check on duplication
					ProjectData project = projectManager.getProjectbyName(projectName);
					
					// Duplicate project name, use a popup to get new name to import
					if (project != null){
						
						// A name clash opens a dialog that shows the imported name and asks for a
						// new one.
						final Dialog dialog = new Dialog(this);
						dialog.setContentView(R.layout.project_import_rename_dialog);
						dialog.setTitle("Rename Imported Project");
												
						TextView name = (TextView) dialog.findViewById(R.id.textView_imported_projectname);
						name.setText(projectName);
						
						final EditText newname = (EditText) dialog.findViewById(R.id.editText_projectNewName);
						
						final Button renamebtn = (Button) dialog.findViewById(R.id.button_projectRename);
						renamebtn.setOnClickListener(new OnClickListener() {
			            // Import a new one
							public void onClick(View v) {
								// The trimmed new name is validated first; a non-null message
								// means it is invalid and the dialog stays open.
								String projectname = newname.getText().toString().trim();
								String errormsg = ValidateHelper.generateNameCheckingMessage(projectname, "Project Name", false);
								if ( errormsg != null ) {
									Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
									return;
								} else {
									// A fresh ProjectData is used for the renamed import.
									final ProjectData newproj = new ProjectData();

									// Check duplicated new project name
									if (projectManager.getProjectbyName(projectname) != null) {
			                			Toast.makeText(getApplicationContext(),R.string.dup_project_name, Toast.LENGTH_SHORT).show();
									} else {											
										// The dialog closes only after an import attempt;
										// validation or duplicate-name errors leave it open so the
										// user can try again.
										importProjectData(newproj, importedfilename, projectname);
										dialog.dismiss();
									}			                
								}
							}
						});
						
						dialog.show();
					}
					// New project, can import right away				                
					else {
						// With no clash, the project is imported under the name read from the zip.
						importProjectData(newproj, importedfilename, projectName);						
					}					
				}				
			} else 
		        Toast.makeText(this, R.string.import_project_canceled, Toast.LENGTH_SHORT).show(); 			
		
		}
		
		// CREATE PROJECT || EDIT PROJECT 
		if (requestCode == CREATE_PROJECT_REQUEST || requestCode == EDIT_PROJECT_REQUEST) 
			refreshProjectList();
		
		// Re-Convert project
		if (requestCode == CONVERT_PROJECT_REQUEST){
			// Only a successful conversion goes on to share; any other result code does nothing.
			if (resultCode == RESULT_OK){		
				// Share project to other services
				new ShareProject().execute(getApplicationContext());
			}
		}
	}
	
	private void importProjectData(final ProjectData newproj, final String importedfilename, final String projectName){
		
		// Any result other than 2 or 3 counts as success; the project is registered with the
		// manager and the list refreshed only then.
		int result = newproj.importProj(importedfilename, projectName);
		// 2: invalid data, 3: corrupt zip
		if (result == 2)
			Toast.makeText(this, R.string.project_import_failed_invalid_data, Toast.LENGTH_SHORT).show(); 										            
		else if (result == 3)
    		Toast.makeText(this, R.string.project_import_failed_corrupt_zip, Toast.LENGTH_SHORT).show();		
		else {
			projectManager.addProject(newproj);
			refreshProjectList();
		}		
	}
	
}
