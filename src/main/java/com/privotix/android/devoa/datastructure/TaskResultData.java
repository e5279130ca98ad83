/*
 * Keeps one task's metadata inside a project and ties it to a folder on disk, which is the task
 * name under a subfolder of the project path chosen by task type. The name must be set before the
 * folder can be created, serialized, compressed or deleted. CreateTaskData makes the folder and
 * writes a "TaskInfo" manifest through SerializationManager, and deserializeManifest reads that
 * same file back into the object. Renaming a task also renames its folder. compressTaskResult zips
 * the folder into a shared temp directory.
 */
package com.privotix.android.devoa.datastructure;

import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class TaskResultData {
	
	/**
	 * Task type codes; the constructor maps each one to a label and to a subfolder of the project.
	 */
	public static final int TASK_TYPE_UX = 1;
	public static final int TASK_TYPE_SURVEY = 2;
	public static final int TASK_TYPE_DISCOVERY = 3;
	
	public static final int TASK_TYPE_FINDER = 4;
	public static final int NEW_TASK_ID = -1;
	public static final String UX_PROFILE_EXTENSION = ".aup";
	/**
	 * This value is the same ".afp" string as FINDER_CONFIG_EXTENSION.
	 */
	public static final String SURVEY_FP_INFO_EXTENSION = ".afp";
	public static final String SURVEY_FP_EXTENSION = ".jpg";
	public static final String FINDER_CONFIG_EXTENSION = ".afp";
	public static final String FINDER_RESULT_EXTENSION = ".afr";
	
	/**
	 * Subfolder of the Devo project directory where compressTaskResult writes its zip files.
	 */
	public static final String TEMP_PROJECT_FOLDER_NAME = "temp";
	private static final String PROJECT_FINE_EXTENSION = ".zip";
	
	/**
	 * Must be non-null when the constructor runs, because projectPath is read there.
	 */
	public ProjectData parentProject = null;
	
	private String taskRootPath = null;
	private String taskName = null;
	private String taskOwner = null;
	private String taskAnnotation = null;
	private int taskType = 0;
	private String taskTypeString = null;
	private Date taskCreationTime = null;
	private Date taskExecutionTime = null;
	private String taskContentName = null;
	private String taskContentText = null;
	/**
	 * Only controls whether getTaskExecutionTimeString shows a formatted date or "N/A".
	 */
	private Boolean isTaskCompleted = false;
	
	
	
	/**
	 * With projectPath "/p" and TASK_TYPE_SURVEY, the root becomes "/p/Survey/" on a "/" separator
	 * system. Any other type value leaves the root and the label null, so getTaskPath returns null
	 * and CreateTaskData returns 2.
	 */
	public TaskResultData(int i_TASK_TYPE, ProjectData _parentProject){
		parentProject = _parentProject;
		taskType = i_TASK_TYPE;
		
		switch (i_TASK_TYPE){
		case TASK_TYPE_UX:
			taskTypeString = "UX";
			taskRootPath = parentProject.projectPath + File.separator + "UserExperience" + File.separator;
			break;
		case TASK_TYPE_SURVEY:
			taskTypeString = "Survey";
			taskRootPath = parentProject.projectPath + File.separator + "Survey" + File.separator;
			break;
		case TASK_TYPE_DISCOVERY:
			taskTypeString = "Discovery";
			taskRootPath = parentProject.projectPath + File.separator + "Discovery" + File.separator;
			break;
		case TASK_TYPE_FINDER:
			taskTypeString = "Finder";
			taskRootPath = parentProject.projectPath + File.separator + "Finder" + File.separator;
			break;
		}
		
	}
	
	
	
	public String getTaskRootPath(){
		return taskRootPath;
	}
	
	public String getTaskName() {
		return taskName;
	}
	
	public void setTaskName(String taskName) {
		// The first assignment only records the name, because no folder exists yet to rename.
		if(this.taskName == null)
		{
			this.taskName = taskName;
		}
		else
		{
			// A later, different name moves the folder on disk from root plus old name to root
			// plus new name before the field changes, so the manifest path keeps pointing at the
			// files.
			if(this.taskName != taskName) // new name
			{
				String oldPath = taskRootPath + this.taskName;
				String newPath = taskRootPath + taskName;
				Utility.renameFile(oldPath, newPath);
				this.taskName = taskName;
			}
		}
	}
	
	public String getTaskOwner() {
		return taskOwner;
	}
	public void setTaskOwner(String taskOwner) {
		this.taskOwner = taskOwner;
	}
	
	public String getTaskAnnotation() {
		return taskAnnotation;
	}
	public void setTaskAnnotation(String taskAnnotation) {
		this.taskAnnotation = taskAnnotation;
	}

	public int getTaskType() {
		return taskType;
	}

	
	
	public String getTaskTypeString() {
		return taskTypeString;
	}

	/**
	 * An unset creation time is fixed at the moment of the first read, and later reads return that
	 * same date.
	 */
	public Date getTaskCreationTime() {
		if ( taskCreationTime == null ) {
			taskCreationTime = new Date();
		}
		return taskCreationTime;
	}

	public void setTaskCreationTime(Date taskCreationTime) {
		this.taskCreationTime = taskCreationTime;
	}

	public Date getTaskExecutionTime() {
		return taskExecutionTime;
	}
	
	public String getTaskExecutionTimeString(){
		if(!isTaskCompleted){
			return "N/A";
		}else
		{
			return Utility.FormatDateToString(taskExecutionTime);
		}
	}

	public void setTaskExecutionTime(Date taskExecutionTime) {
		this.taskExecutionTime = taskExecutionTime;
	}

	public String getTaskContentName() {
		return taskContentName;
	}

	public void setTaskContentName(String taskContentName) {
		this.taskContentName = taskContentName;
	}

	public String getTaskContentText() {
		return taskContentText;
	}

	public void setTaskContentText(String taskContentText) {
		this.taskContentText = taskContentText;
	}
	
	
	public Boolean getIsTaskCompleted(){
		return isTaskCompleted;
	}
	
	/**
	 * The execution time is stamped only the first time the flag is set, including when it is set
	 * to false. Later calls keep that first stamp.
	 */
	public void setIsTaskCompleted(Boolean _isTaskCompleted){
		isTaskCompleted = _isTaskCompleted;
		if(taskExecutionTime == null){
			taskExecutionTime = new Date();
		}
	}
	
	
//====================DataManagement============================

	public String getTaskPath(){
		// For example, root "/p/Survey/" and name "T1" give "/p/Survey/T1". Without both values
		// there is no path.
		if (taskRootPath != null && taskName != null) {
			return taskRootPath + taskName;
		}else{
			return null;
		}
	}

	/**
	 * Returns 2 when the root or name is missing, or 1 when the folder already exists, and in that
	 * case no manifest is written. It returns 0 after the folders are created and the manifest is
	 * written.
	 */
	public int CreateTaskData(){
		if (taskRootPath == null || taskName == null) {
			return 2;
		}
		File FileRootPathObject = new File(taskRootPath + taskName);
		if (FileRootPathObject.exists()) 
			return 1;
		FileRootPathObject.mkdirs();
		
		serializeManifest();
		return 0;
	}

	/**
	 * Both serializeManifest and deserializeManifest use this path, so they always read and write
	 * the same file.
	 */
	private File getManigestFile(){
		return new File(taskRootPath + taskName + File.separator + "TaskInfo");
	}
	
	public boolean serializeManifest(){
		File TaskManifestFile =
		getManigestFile();
		
		if(TaskManifestFile == null){
			return false;
		}
		return SerializationManager.serializeTaskResult(TaskManifestFile.getPath(), this);
	}
	
	public boolean deserializeManifest(){
		File TaskManifestFile =
		getManigestFile();
		
		if(TaskManifestFile == null){
			return false;
		}
		// Fills this instance, so the type and name must already match the stored task for the
		// path to resolve.
		return SerializationManager.deSerializeTaskResult(TaskManifestFile.getPath(), this);
	}
	
	/**
	 * Returns 0 after a recursive delete, 2 when the folder does not exist, and 3 when the
	 * deletion throws.
	 */
	public int DeleteTaskData(){
		File FileRootPathObject = new File(taskRootPath + taskName);
		if (FileRootPathObject.exists()) {
			try {
				Utility.deleteFolder(FileRootPathObject);
			} catch (IOException e) {
				e.printStackTrace();
				return 3;
			}
		}
		else 
		{
			return 2;
		}
		
		
		return 0;
	}
	
	
	/**
	 * Writes temp/<taskName>.zip under the Devo project directory and first replaces any earlier
	 * zip with that name. It returns the file, or null if compression fails. mkdir creates only
	 * the last folder level.
	 */
	public File compressTaskResult(){
		File tempProjectFolder = new File(Utility.getDevoProjectDirectory() + File.separator + TEMP_PROJECT_FOLDER_NAME);
		if(!tempProjectFolder.exists()){
			tempProjectFolder.mkdir();
		}
		
		// prepare temp file name
		File tempFile = new File(tempProjectFolder + File.separator + taskName + PROJECT_FINE_EXTENSION);
		if(tempFile.exists()){
			tempFile.delete();
		}
		
		try {
			Utility.CompressFile(getTaskPath(), tempFile);
		} catch (IOException e) {
			e.printStackTrace();
			tempFile = null;
		}
		
		
		return tempFile;
	}
	
	/**
	 * True when the task folder holds at least one file with the "svd" extension.
	 */
	public boolean isSurveyDataConverted(){
		List<String> svdFiles =  Utility.findFilesByExt(getTaskPath(), "svd");
		return (svdFiles.size() > 0);
	}
	
}
