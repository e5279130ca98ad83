/*
 * Keeps one project as a folder under the app's project directory, holding four task folders (one
 * per task type) and a serialized manifest named ProjectInfo. A project path must be set first, by
 * CreateProj, loadProjectFromFile or importProj, because manifest saving and task loading build
 * every file path from it. GetTaskList and OpenProj rebuild the task list from the task folders:
 * each subfolder becomes a task, and per-type counters capped at 100 are kept in step with the
 * list. GetTaskList then sorts the list by the order chosen with setSort. Projects can also be
 * packed into a zip for export and unpacked from one on import.
 */
package com.privotix.android.devoa.datastructure;

import android.util.Log;

import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ProjectData {
	
	
	private static final String FINDER_FOLDER_NAME = "Finder";
	private static final String DISCOVERY_FOLDER_NAME = "Discovery";
	private static final String SURVEY_FOLDER_NAME = "Survey";
	private static final String UX_FOLDER_NAME = "UserExperience";
	private static final String PROJECT_FINE_EXTENSION = ".zip";
	public static final String TEMP_PROJECT_FOLDER_NAME = "temp";
	private static final String PROJECT_INFO_FILE_NAME = "ProjectInfo";
	
	/**
	 * Per-type counters. AddTask and DelTask adjust them and compare their sum with the taskList
	 * size, logging an error when the two differ.
	 */
	private int countOfSurveyTask = 0;
	private int countOfUXTask = 0;
	private int countOfDiscoveryTask = 0;
	private int countOfFinderTask = 0;
	public Boolean isDefaultProject = false;

	private String projectName = null;	
	private String projectOwnerName;
	private String projectAnnotation;
	private Date projectCreationTime = new Date();;
	private Date projectLastOpenTime = null;
	public String projectPath = null;
	public String projectManifestFilepath = null;
	private ArrayList<TaskResultData> taskList = new ArrayList<TaskResultData>();

	/**
	 * Cap per type, checked by AddTask and getIsMaxReached. If a type folder holds more task
	 * subfolders than this, only the first 100 listed are loaded.
	 */
	private static final int MAX_TASK_COUNT_EACH_TYPE = 100;
	public static final int IMPORT_RESULT_OK = 0;
	public static final int IMPORT_RESULT_DUPLICATE_NAME = 1;
	public static final int IMPORT_RESULT_INVALID_FORMAT = 2;
	public static final int IMPORT_RESULT_DECOMPRESSED_ERROR = 3;

	//When adding new TaskSortBy, need to add new implementation class 
	//implement Comparator<TaskResultData> here, also update the mSortBy switch in sortTask function below 
	public enum TaskSortBy {NAME_UP, NAME_DOWN, TYPE_UP, TYPE_DOWN, TIME_UP, TIME_DOWN};
	/**
	 * Used only when GetTaskList calls sortTask, so a new choice does not reorder the list until
	 * then.
	 */
	private TaskSortBy mSortBy = TaskSortBy.NAME_UP; //default sort 

	

	public String getProjectName() {
		return projectName;
	}

	/**
	 * The first call only stores the name. Once a name is set, a new one renames the project
	 * folder on disk and recomputes projectPath and the manifest path, so projectPath must already
	 * be set. For example, renaming to "Site B" moves the folder to <project dir>/Site B, and the
	 * manifest becomes <project dir>/Site B/ProjectInfo.
	 */
	public void setProjectName(String name) {
		if (projectName == null) {
			projectName = name;
		} else if (projectName != name) {
			String oldpath = projectPath;
			projectPath = Utility.getDevoProjectDirectory() + File.separator +  name;
			Utility.renameFile (oldpath, projectPath);
			projectManifestFilepath = projectPath + File.separator + ProjectData.PROJECT_INFO_FILE_NAME;
			projectName = name;
		}
	}

	public void setProjectOwnerName (String name) {
		projectOwnerName = name;
	}
	public String getProjectOwnerName () {
		return projectOwnerName;
	}
	
	public void setProjectAnnotation (String Annotation) {
		projectAnnotation = Annotation;
	}

	public String getProjectAnnotation ()
	{
		return projectAnnotation;
	}
	
	public Date getProjectCreationTime() {
		return projectCreationTime;
	}
	public void setProjectCreationTime(Date date) {
		this.projectCreationTime = date;
	}
	public String getProjectCreationTimeString() {
		return Utility.FormatDateToString(projectCreationTime);
	}

	/**
	 * Falls back to the creation time when no open time was set, and stores it so later calls
	 * return the same value.
	 */
	public Date getProjectLastOpenTime() {
		if (projectLastOpenTime == null)
			projectLastOpenTime = projectCreationTime;
		return projectLastOpenTime;
	}
	public void setProjectLastOpenTime(Date projectLastOpenTime) {
		this.projectLastOpenTime = projectLastOpenTime;
	}
	public String getProjectLastOpenTimeString() {
		return Utility.FormatDateToString(getProjectLastOpenTime());
	}

	
	/**
	 * The new open time is saved before the manifest is read back, so the deserialized fields
	 * carry the fresh time. The task list is then rebuilt from the folders.
	 */
	public void OpenProj(){
		projectLastOpenTime = new Date();	
		SaveProj();
		deserializeManifest();
		reLoadTaskList();
	}
	
	public boolean SaveProj(){
		return this.serializeManifest();
	}
	
	/**
	 * Accepts only a directory. Its name becomes the project name, and the path is rebuilt under
	 * the project directory rather than taken from inFile's parent. A folder named "Project 1" in
	 * any letter case marks the default project. Returns false when the manifest file is absent or
	 * cannot be deserialized.
	 */
	public boolean loadProjectFromFile(File inFile){
		boolean result = false;
		if (!inFile.isDirectory()) {			
			result = false;
		} else {
			projectName = inFile.getName();
			if (projectName.equalsIgnoreCase("Project 1"))
				isDefaultProject = true;
			projectPath = Utility.getDevoProjectDirectory()+ File.separator + this.projectName;
			result = this.deserializeManifest();
		}
		return result;
	}
	//create a new project
	//0 means successful created, 1 means already exists, 2 means invalid name, 3 means SDcard not available
	public int CreateProj(){
		int result = 0;
		if (projectName == null) {
			result = 2;
		} else {
			if (Utility.isSdCardAvailable() == false) {
				result = 3;
			} else {
				projectPath = Utility.getDevoProjectDirectory()+ File.separator + this.projectName;
				File folder = new File(projectPath);
				// If a folder of that name already exists, the method returns 1 and writes
				// nothing.
				if (folder.exists()) {
					result = 1;
				} else {
					// Creates the project folder and the four task subfolders that LoadTaskByType
					// reads, then writes the first manifest. The return code does not reflect
					// whether SaveProj succeeded.
					folder.mkdirs();
					String path = projectPath + File.separator + UX_FOLDER_NAME;
					File subfolder = new File(path);
					subfolder.mkdirs();
					path = projectPath + File.separator + SURVEY_FOLDER_NAME;
					subfolder = new File(path);
					subfolder.mkdirs();
					path = projectPath + File.separator + DISCOVERY_FOLDER_NAME;
					subfolder = new File(path);
					subfolder.mkdirs();
					path = projectPath + File.separator + FINDER_FOLDER_NAME;
					subfolder = new File(path);
					subfolder.mkdirs();
					
					SaveProj();				
				}
			}
		}
		return result;
	}

	//delete an existing project
	//0: success, 1 means can't erase from the storage, 2 means not existing,
	//3 means unexpected io error
	public int DeleteProj(){
		int result = 0;
		if (this.projectPath == null)
			result = 2;
		else
			result = this.DeleteProjFolder();
		return result;
	}
	
	/**
	 * Existence is checked before readability. An IOException from deleting the folder tree is
	 * printed and mapped to 3.
	 */
	private int DeleteProjFolder() {
		int result = 0;
		File projectFolder = new File(this.projectPath);
		if (projectFolder.exists() == false)
			result = 2;
		else if (projectFolder.canRead() == false)
			result = 1;
		else {
			try {
				Utility.deleteFolder(projectFolder);
				result = 0;
			} catch (IOException e) {
				e.printStackTrace();
				result = 3;
			}
		}
		return result;
	}

	/**
	 * Fills in the manifest path from projectPath when it is not yet set, then writes this object
	 * through SerializationManager and returns its success flag. For projectPath "/p/Alpha" the
	 * file is "/p/Alpha/ProjectInfo".
	 */
	public boolean serializeManifest() {

		if (projectManifestFilepath == null && projectManifestFilepath == null ) {
			projectManifestFilepath = projectPath + File.separator + PROJECT_INFO_FILE_NAME;
		}
		return SerializationManager.serializeProject(projectManifestFilepath, this);
	}
		
	/**
	 * Derives the manifest path the same way as serializeManifest. When the file is absent it
	 * returns false and leaves every field unchanged.
	 */
	public boolean deserializeManifest( ) {
		if (projectManifestFilepath == null) {
			projectManifestFilepath = projectPath + File.separator + PROJECT_INFO_FILE_NAME;
		}
		File manifestFile = new File (projectManifestFilepath);
		if (manifestFile.exists() == false) {
			return false;
		}
		return SerializationManager.deSerializeProject(projectManifestFilepath, this);
	}

	/**
	 * Writes <project dir>/temp/<name>.zip, replacing any earlier zip of that name. Returns null
	 * if compression throws IOException.
	 */
	public File compressProject(){
		File tempFolder = new File (Utility.getDevoProjectDirectory() + File.separator 
				+ ProjectData.TEMP_PROJECT_FOLDER_NAME );
		if (!tempFolder.exists()) {
			tempFolder.mkdir();
		}
		File zipfile = new File (tempFolder + File.separator + 
				 projectName + ProjectData.PROJECT_FINE_EXTENSION);
		if (zipfile.exists())
			zipfile.delete();
		try {
			Utility.CompressFile(this.projectPath, zipfile);
		} catch (IOException e) {			
			e.printStackTrace();
			zipfile = null;
		}
		return zipfile;
	}

	/**
	 * Accepts only names ending in .zip in any letter case and strips those four characters.
	 * "/sd/Alpha.ZIP" gives "Alpha", while "a.7z" or "abc" gives null.
	 */
	public String getProjectNamefromCompressedFile(String path){
		File file = new File(path);
		String zipfileName = file.getName();
		int length = zipfileName.length();

		if  (length < 4 
				|| zipfileName.substring(length - 4, length).equalsIgnoreCase(ProjectData.PROJECT_FINE_EXTENSION) ==false) {
			zipfileName = null;
		} else {
			zipfileName = zipfileName.substring(0, length - 4);
		}
		return zipfileName;
	}

	/**
	 * Checks only whether a file or folder of that name exists under the project directory; it
	 * does not look for a manifest.
	 */
	public Boolean isProjectExist(String projectname){
		File projectpath = new File(Utility.getDevoProjectDirectory() + File.separator + projectname);
		if (projectpath.exists()){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Name and path are set before unpacking because uncompressProject moves the unpacked folder
	 * to projectPath. A failed unpack returns IMPORT_RESULT_DECOMPRESSED_ERROR. An unpacked folder
	 * without a readable manifest returns IMPORT_RESULT_INVALID_FORMAT.
	 */
	public int importProj(String filepath, String projectname){
		int result = 0;
		this.projectName = projectname;
		this.projectPath = Utility.getDevoProjectDirectory()+ File.separator + this.projectName;
		if (uncompressProject(filepath) == false) {
			result = ProjectData.IMPORT_RESULT_DECOMPRESSED_ERROR;
		} else {
			if (this.deserializeManifest()==false) {
				result = ProjectData.IMPORT_RESULT_INVALID_FORMAT;
			} else {
				result = IMPORT_RESULT_OK;
			}
		}
		return result;
	}
	/**
	 * Unpacks into a "Temp" folder under the project directory, then renames the path that
	 * UncompressFile returns to projectPath. An IOException or IllegalArgumentException is printed
	 * and gives false, and so does a null path.
	 */
	private Boolean uncompressProject(String zipfile) {	
		Boolean result = false;
		String temppath;
		try {
			temppath = Utility.UncompressFile(zipfile,Utility.getDevoProjectDirectory().getPath() + File.separator + "Temp" );
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		
		if (temppath == null) {
			result = false;
		} else {
			Utility.renameFile(temppath, this.projectPath);
			result = true;
		}	

		return result;
	}

	// task types: 1 = user experience, 2 = survey, 3 = discovery, 4 = finder
	public Boolean AddTask(TaskResultData Task){
		// Starts true, so a type outside 1–4 is added without any counter change. The sum check
		// below then fails, an error is logged and false is returned, though the task stays in the
		// list.
		Boolean isSuccess = true;
		switch (Task.getTaskType()) {
		case 1:
			if (countOfUXTask >= ProjectData.MAX_TASK_COUNT_EACH_TYPE) {
				isSuccess = false;
			} else {
				countOfUXTask ++;
				isSuccess = true;
			}
			break;
		case 2:
			if (countOfSurveyTask >= ProjectData.MAX_TASK_COUNT_EACH_TYPE) {
				isSuccess = false;
			} else {
				countOfSurveyTask ++;
				isSuccess = true;
			}
			break;
		case 4:
			if (countOfFinderTask >= ProjectData.MAX_TASK_COUNT_EACH_TYPE) {
				isSuccess = false;
			} else {
				countOfFinderTask++;
				isSuccess = true;
			}
			break;
		case 3:
			if (countOfDiscoveryTask >= ProjectData.MAX_TASK_COUNT_EACH_TYPE) {
				isSuccess = false;
			} else {
				countOfDiscoveryTask++;
				isSuccess = true;
			}
			break;		
		}
		// A task over the cap is not added and leaves the counters unchanged.
		if (isSuccess==false) {
			//do nothing
		} else {
			taskList.add(Task);
			if (countOfFinderTask + countOfSurveyTask + countOfUXTask + countOfDiscoveryTask != taskList.size()) {
				Log.e("Project", "TaskCount Mismatch");
				isSuccess = false;
			}
		}
		return isSuccess;
	}
	
	public int getTaskCount(){
		return taskList.size();
	}
	
	/**
	 * Lowers the counter for the task's type before removing it. ArrayList.remove matches by
	 * equals, so a task that is not in the list still lowers a counter; the sum check then logs a
	 * mismatch and returns false.
	 */
	public Boolean DelTask(TaskResultData Task){
		Boolean isSuccess = true;
		switch (Task.getTaskType()) {
			case 1:
				countOfUXTask--;
				break;
			case 2:
				countOfSurveyTask--;
				break;
			case 4:
				countOfFinderTask--;
				break;
			case 3:
				countOfDiscoveryTask--;
				break;		
		}
		
		taskList.remove(Task);
		if (countOfFinderTask + countOfSurveyTask + countOfUXTask + countOfDiscoveryTask != taskList.size()) {
			Log.e("Project", "TaskCount Mismatch");
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	/**
	 * taskID is an index into the current list order, which changes after each GetTaskList sort.
	 * An index out of range throws IndexOutOfBoundsException.
	 */
	public TaskResultData GetTask(int taskID){
		return taskList.get(taskID);
	}

	/**
	 * Returns the internal list itself, rebuilt from disk and sorted, so references obtained
	 * earlier see the new contents.
	 */
	public  ArrayList<TaskResultData> GetTaskList(){
		reLoadTaskList();
		sortTask();
		return taskList;
	}
	
	/**
	 * Rebuilds the list through GetTaskList and keeps the completed survey tasks (type 2) whose
	 * data is not yet converted, in the current sort order.
	 */
	public ArrayList<TaskResultData> GetUnconvertedSurveyTaskList(){
		ArrayList<TaskResultData> tasks = GetTaskList();
		ArrayList<TaskResultData> NotconvertedTasks = new ArrayList<TaskResultData>();
		
		for (TaskResultData task:tasks) {
			if (task.getTaskType() == 2 
					&& task.getIsTaskCompleted() &&
					task.isSurveyDataConverted() == false) {
				NotconvertedTasks.add(task);
			}
		}
		return NotconvertedTasks;
	}

	/**
	 * A type outside 1–4 counts as 0, so it never reports the cap as reached.
	 */
	public Boolean getIsMaxReached(int taskType){
		
		int count = 0;
		switch (taskType) {
		case 1:
			count = countOfUXTask;
			break;
		case 2:
			count = countOfSurveyTask;
			break;
		case 4:
			count = countOfFinderTask;
			break;
		case 3:
			count = countOfDiscoveryTask;
			break;		
		}
		if (count >= ProjectData.MAX_TASK_COUNT_EACH_TYPE) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * The counters are zeroed along with the list because AddTask increments them. The load order
	 * 1, 4, 3, 2 sets the order before sorting. Collections.sort is stable, so it keeps that order
	 * among tasks that compare equal, such as tasks of one type under TYPE_UP.
	 */
	private void reLoadTaskList(){
		taskList.clear();		

		countOfDiscoveryTask = 0;
		countOfFinderTask = 0;
		countOfSurveyTask = 0;
		countOfUXTask = 0;		
		LoadTaskByType(1);
		LoadTaskByType(4);
		LoadTaskByType(3);
		LoadTaskByType(2);
	}
	
	/**
	 * Each subfolder of the type's folder becomes one task named after it. The task reads its own
	 * manifest and is added through AddTask, so the cap applies. Plain files are skipped, and a
	 * missing folder adds nothing.
	 */
	private void LoadTaskByType(int taskType){		
		String taskpath = null;
		switch (taskType) {
		case 1:
			taskpath = ProjectData.UX_FOLDER_NAME;
			break;
		case 2:
			taskpath = ProjectData.SURVEY_FOLDER_NAME;
			break;
		case 3:
			taskpath = ProjectData.DISCOVERY_FOLDER_NAME;
			break;		
		case 4:
			taskpath = ProjectData.FINDER_FOLDER_NAME;
			break;	
		}
		taskpath = projectPath + File.separator + taskpath;
		File dir = new File(taskpath);
		if (dir.exists() == true) {
			File[] listOfFiles = dir.listFiles();
			for (File path:listOfFiles){
				if (path.isDirectory()) {
					TaskResultData task = new TaskResultData(taskType, this);
					task.setTaskName(path.getName());
					task.deserializeManifest();
					AddTask(task);
				}
			}
		}
	}
	
	/**
	 * A null key matches every project. Otherwise the test is a case-insensitive substring match
	 * (Locale.US) on name, owner or annotation, so key "ALP" matches project "alpha". Owner and
	 * annotation may be null; the name is read without a null check.
	 */
	public boolean matchSearch (String key) {
		if (key != null) {
			String keyword = key.toLowerCase(Locale.US);
			if (projectName.toLowerCase(Locale.US).contains(keyword) ||
				(projectOwnerName !=null && projectOwnerName.toLowerCase(Locale.US).contains(keyword)) ||
				(projectAnnotation != null && projectAnnotation.toLowerCase(Locale.US).contains(keyword))) {
					return true;
			} else {
				return false;
			}
		}
		return true;
	}	
	
	/**
	 * Counts over the list as last loaded, without reloading from disk.
	 */
	public int getIncompletedTaskCount () {
		int result = 0;
		for (TaskResultData task:taskList) {
			if (task.getIsTaskCompleted() == false) {
				result++;
			}
		}
		return result;
	}


	// Comparators used by sortTask
	public class NameUpComparator implements Comparator<TaskResultData> {
		
		@Override
		public int compare(TaskResultData task1, TaskResultData task2) {
			
			return task1.getTaskName().compareToIgnoreCase(task2.getTaskName());

		}
		
	}
	
	public class NameDownComparator implements Comparator<TaskResultData> {
		
		@Override
		public int compare(TaskResultData task1, TaskResultData task2) {
			
			return task2.getTaskName().compareToIgnoreCase(task1.getTaskName());

		}
		
	}
	/**
	 * Types run from 1 to 4, so the subtraction cannot overflow; lower type numbers sort first.
	 */
	public class CatUpComparator implements Comparator<TaskResultData> {
		
		@Override
		public int compare(TaskResultData task1, TaskResultData task2) {
			
			return task1.getTaskType() - task2.getTaskType();
			
		}
		
	}

	public class CatDownComparator implements Comparator<TaskResultData> {
		
		@Override
		public int compare(TaskResultData task1, TaskResultData task2) {
			
			return task2.getTaskType() - task1.getTaskType();

		}
		
	}
	
	/**
	 * Execution times present on both tasks are compared with Date.compareTo, earliest first.
	 */
	public class TimeUpComparator implements Comparator<TaskResultData> {
		
		@Override
		public int compare(TaskResultData task1, TaskResultData task2) {
			
			//tasks without execution time are placed first
			if (task1.getTaskExecutionTime() == null) {			
				return task2.getTaskExecutionTime() == null ? 0 : -1;
			} else if (task2.getTaskExecutionTime() == null) {
				return 1;
			} else {
				return task1.getTaskExecutionTime().compareTo(task2.getTaskExecutionTime());
			}
		}
	}
	
	/**
	 * Reverse of TimeUpComparator: the latest time comes first.
	 */
	public class TimeDownComparator implements Comparator<TaskResultData> {
		
		@Override
		public int compare(TaskResultData task1, TaskResultData task2) {
			
			//tasks without execution time are placed last
			if (task1.getTaskExecutionTime() == null) {			
				return task2.getTaskExecutionTime() == null ? 0 : 1;
			} else if (task2.getTaskExecutionTime() == null) {
				return -1;
			} else {
				return task2.getTaskExecutionTime().compareTo(task1.getTaskExecutionTime());
			}
		}
	}
	

	//Sort the lists by the sortBy type
	private void sortTask() {
		switch(mSortBy) {
			case NAME_UP:  
				Collections.sort(taskList, new NameUpComparator());
				break;
			case NAME_DOWN:  
				Collections.sort(taskList, new NameDownComparator());
				break;
			case TYPE_UP:  
				Collections.sort(taskList, new CatUpComparator());
				break;
			case TYPE_DOWN:  
				Collections.sort(taskList, new CatDownComparator());
				break;
			case TIME_UP:
				Collections.sort(taskList, new TimeUpComparator());
				break;
			case TIME_DOWN:
				Collections.sort(taskList, new TimeDownComparator());
				break;
		}

	}
	/**
	 * Takes effect on the next GetTaskList call.
	 */
	public void setSort(TaskSortBy sortBy) {
		this.mSortBy= sortBy;
	}

}
