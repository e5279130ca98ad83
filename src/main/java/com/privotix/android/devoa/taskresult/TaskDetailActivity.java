/*
 * Shows and edits one task of the opened project, creates new tasks, and launches the activity
 * that runs a task. onCreate binds the views and calls prepareTaskData, which reads TASK_STATE and
 * other extras, loads or builds the TaskResultData, fills the form and styles the header for the
 * task type. The buttons are wired only when that returns true. The save button runs
 * validateInput, copies the form into the task and, depending on taskState, writes the manifest
 * with saveTask, creates the task folder and its type-specific files with createTask and
 * createTaskConfig, or does both and passes the result back. openTask builds the intent for the
 * type's runner activity, or shows the stored finder result in a dialog; all handlers share the
 * task fields set during creation.
 */
package com.privotix.android.devoa.taskresult;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.discovery.DiscoveryActivity;
import com.privotix.android.devoa.engine.FloorplanManager;
import com.privotix.android.devoa.finddevice.FindDeviceActivity;
import com.privotix.android.devoa.serialization.FindDeviceResultStorage;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.survey.SurveyActivity;
import com.privotix.android.devoa.survey.SurveyDataConverter;
import com.privotix.android.devoa.survey.SurveyProject;
import com.privotix.android.devoa.survey.SurveySettingObj;
import com.privotix.android.devoa.userexperience.UxTestProfileActivity;
import com.privotix.android.devoa.util.Utility;
import com.privotix.android.devoa.util.ValidateHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskDetailActivity extends MyBaseActivity {

	/**
	 * These four values are read from the TASK_STATE extra. They decide how prepareTaskData loads
	 * the task and what the save button does: MODIFY_EXISTING edits a listed task, CREATING_TASK
	 * makes a new one and reopens the list, and the two SAVING states store a run result and hand
	 * it back through setResult.
	 */
	public static final int TASK_STATE_MODIFY_EXISTING = 0;
	public static final int TASK_STATE_CREATING_TASK = 1;
	public static final int TASK_STATE_SAVING_NEW_RESULT = 2;
	public static final int TASK_STATE_SAVING_EXISTING_RESULT = 3;
	/**
	 * Position of the task in the opened project. It comes from SELECTED_TASK_ID, or createTask
	 * sets it to the last index after adding a task, and it is forwarded in every outgoing intent.
	 */
	private int selectedTaskIndex = 0;
	private TaskResultData selectedTask = null;
	/**
	 * Task type as used by every switch here: 1 user experience, 2 survey, 3 discovery, 4 find
	 * device. It stays 0 until prepareTaskData sets it.
	 */
	private int selectedTaskType = 0;
	private String taskResultName = null;
	/**
	 * Filled only from the TASK_PROFILE_NAME extra. createTaskConfig uses it to name the .aup and
	 * .aur files it copies, so it stays null when the profile shown was found by scanning the task
	 * folder.
	 */
	private String uxProfileName = null;
	private int taskState = TASK_STATE_MODIFY_EXISTING;
	private ProjectData openedProject = null;

	private ImageView titleImage = null;
	private TextView titleText = null;
	private RelativeLayout titleLayout = null;

	private EditText taskNameText = null;
	private EditText taskOwnerText = null;
	private TextView taskCreationTimeText = null;
	private TextView taskExecutionTimeText = null;
	private TextView taskAnnotaionText = null;

	private LinearLayout taskContentLayout = null;
	private TextView taskContentNameText = null;
	private TextView taskContentText = null;

	private CheckBox taskFoundCheckBox = null;
	private CheckBox taskSurveyConvertCheckBox = null;

	private Button saveCreateButton = null;
	private Button openButton = null;

	private Button convertButton = null;

	/**
	 * Lines shown in the finder result dialog. prepareTaskData fills them from the stored finder
	 * result, and openTask appends one annotation line to them.
	 */
	private ArrayList<String> finderTaskResultList = new ArrayList<String>();

	/**
	 * Set from the TASK_SURVEY_HAS_RESULT extra. When a result is saved, it alone decides whether
	 * a survey task counts as completed; every other type is marked completed.
	 */
	private boolean hasSurveyResult = false;

	/**
	 * Binds the views first because prepareTaskData writes into them. The listeners are set up
	 * only after the task has been loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail);
		final ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.test_task);
		titleImage = (ImageView) findViewById(R.id.taskdetail_title_image);
		titleText = (TextView) findViewById(R.id.taskdetail_title_text);
		titleLayout = (RelativeLayout) findViewById(R.id.taskdetail_titlelayout);
		taskNameText = (EditText) findViewById(R.id.editText_task_name);
		taskOwnerText = (EditText) findViewById(R.id.editText_project_owner);
		taskCreationTimeText = (TextView) findViewById(R.id.textView_taskDetail_creationTime);
		taskExecutionTimeText = (TextView) findViewById(R.id.textView_taskDetail_executionTime);
		taskAnnotaionText = (TextView) findViewById(R.id.EditText_taskannotation);
		taskContentLayout = (LinearLayout) findViewById(R.id.layout_TaskContent);
		taskContentNameText = (TextView) findViewById(R.id.textView_taskDetail_selectionName);
		taskContentText = (TextView) findViewById(R.id.textView_taskDetail_selectionContent);
		taskFoundCheckBox = (CheckBox) findViewById(R.id.checkBox_taskfinderfound);

		// Hidden by default; only the find device branch below can make it visible again.
		taskFoundCheckBox.setVisibility(View.INVISIBLE);
		// prepareTaskData returns false only when the intent has no extras or no TASK_STATE. In
		// that case the screen is shown but no button gets a listener.
		if (prepareTaskData() == true) {
			TextView projecttitle = (TextView) findViewById(R.id.textView_projectName);
			projecttitle.setText(openedProject.getProjectName());

			saveCreateButton = (Button) findViewById(R.id.button_savetask);
			saveCreateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Validation runs before any field is copied, so a rejected input leaves the
					// task object unchanged. Stored values are trimmed.
					if (openedProject != null && selectedTask != null) {
						if (TaskDetailActivity.this.validateInput()) {
							selectedTask.setTaskName(taskNameText.getText()
									.toString().trim());
							selectedTask.setTaskOwner(taskOwnerText.getText()
									.toString().trim());
							selectedTask.setTaskAnnotation(taskAnnotaionText
									.getText().toString().trim());
							switch (taskState) {
							case TASK_STATE_MODIFY_EXISTING: {
								saveTask();
								break;
							}
							// createTask has already shown the reason for any failure, so the
							// activity just closes. On success the list activity is started so the
							// user lands on a list that contains the new task.
							case TASK_STATE_CREATING_TASK: {
								if (createTask() == false) {
									finish();
								} else {
									Intent intent = new Intent(v.getContext(),
											TaskResultListActivity.class);
									finish();
									startActivity(intent);
								}
								break;
							}
							// The task folder is created first, then the completion flag is set
							// and the manifest written. saveTask then returns the result to the
							// caller. For example, a survey opened without TASK_SURVEY_HAS_RESULT
							// is saved as not completed.
							case TASK_STATE_SAVING_NEW_RESULT: {
								if (createTask() == false) {
									finish();
								} else {
									if (selectedTaskType == 2) { // survey
										selectedTask.setIsTaskCompleted(hasSurveyResult);
									} else {
										selectedTask
												.setIsTaskCompleted(true);
									}
									saveTask();
								}
								break;
							}
							// The result folder already exists here, so only the completion flag
							// changes before the manifest is rewritten.
							case TASK_STATE_SAVING_EXISTING_RESULT: {
								if (selectedTaskType == 2) { // survey
									selectedTask.setIsTaskCompleted(hasSurveyResult);
								} else {
									selectedTask.setIsTaskCompleted(true);
								}
								saveTask();
								break;
							}
							default:
								break;
							}
						}
					}
				}
			});

			openButton = (Button) findViewById(R.id.button_opentask);
			openButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openTask();
				}
			});

			// Hidden in the creating and result-saving states. In modify state its text tells
			// whether the task already has a result.
			openButton.setVisibility(View.INVISIBLE);
			if (taskState == TASK_STATE_MODIFY_EXISTING) {
				// show open button only in modify state and disabled for new
				// task creation
				openButton.setVisibility(View.VISIBLE);
				if (selectedTask != null && selectedTask.getIsTaskCompleted()) {
					openButton.setText("View Result");
				} else {
					openButton.setText(R.string.start);
				}
			}

			convertButton = (Button) findViewById(R.id.button_convertsurveydata);
			convertButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					convertSurveyData();
				}
			});

			convertButton.setVisibility(View.INVISIBLE);

			// In the two saving states the checkbox is visible and clickable, so the user can mark
			// the device as found. In create and modify states it is read-only and stays hidden
			// unless the task is completed; for completed tasks prepareTaskData has already set
			// its checked state.
			if (selectedTaskType == 4) { // find device
				// show checkbox only for Finder and after result has been
				// created.
				taskFoundCheckBox.setVisibility(View.VISIBLE);
				taskFoundCheckBox.setClickable(true);
				if (taskState == TASK_STATE_CREATING_TASK
						|| taskState == TASK_STATE_MODIFY_EXISTING) {
					taskFoundCheckBox.setClickable(false);
					if (!selectedTask.getIsTaskCompleted()) {
						taskFoundCheckBox.setVisibility(View.INVISIBLE);
					}
				}
			}

			if (taskState == TASK_STATE_CREATING_TASK) {
				saveCreateButton.setText(R.string.create);
			}
			// The task list's Start / View Result open the task as the open button does.
			if (getIntent().getBooleanExtra("OPEN_TASK", false)) {
				openTask();
			}
		}
	}

	/**
	 * Takes the first file in the task folder whose extension matches a supported image format,
	 * trying the formats in the order Utility returns them. Its base name is the floor plan looked
	 * up through a FloorplanManager on the same folder; a folder holding lobby.png, for example,
	 * gives plan lobby. With no such file it shows a failure toast and converts nothing. Otherwise
	 * SurveyDataConverter runs with this activity as context.
	 */
	protected void convertSurveyData() {
		SurveyProject surveyProject = new SurveyProject();
		surveyProject.setProjectPath(selectedTask.getTaskPath());

		FloorplanManager m_fpManager = new FloorplanManager(
				selectedTask.getTaskPath());
		String planName = null;
		String[] supportedImageFormats = Utility.getImageFormatsSupported();
		for (String ext : supportedImageFormats) {
			List<String> filesFPResult = Utility.findFilesByExt(
					selectedTask.getTaskPath(), ext);
			if (filesFPResult.size() > 0) {
				String fpfile = filesFPResult.get(0);
				planName = Utility.getFileNameWithoutExtension(fpfile);
				break;
			}
		}
		if (planName == null) {
			Toast.makeText(this, "Failed to convert the survey result.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Floorplan mFloorplan = m_fpManager.getFloorplanbyName(planName);
		surveyProject.floorPlan = mFloorplan;
		new SurveyDataConverter(surveyProject, this, null, null).execute(this);
	}

	/**
	 * Returns true when a file or folder with this name already exists under the task root. The
	 * task's own current name never counts, compared without case, so an existing task named
	 * Floor1 can be saved as floor1 without any disk check.
	 */
	protected boolean checkDiplicateName(String name) {
		boolean result = false;
		if (selectedTask.getTaskName() != null) {
			if (selectedTask.getTaskName().equalsIgnoreCase(name)) {
				return false;
			}
		}

		File file = new File(selectedTask.getTaskRootPath() + name);
		if (file.exists()) {
			result = true;
		}
		return result;
	}

	/**
	 * Runs validateInput first, so an invalid form also blocks opening. Each type adds its own
	 * extras, and the shared extras are added after the switch. The completed find device case and
	 * unknown types return without an intent, so this activity stays open.
	 */
	protected void openTask() {
		if (selectedTask != null && validateInput()) {
			Intent intent = null;

			switch (selectedTask.getTaskType()) {
			case 1: { // user experience
				String profileName = taskContentText.getText().toString()
						.trim();
				if (profileName.length() == 0) {
					Toast.makeText(this, "can't start task due to invalid profile",
						Toast.LENGTH_SHORT).show();
					return;
				}
				// This is the same folder createTaskConfig copies the profile's .aup and .aur
				// files into.
				String taskDir = selectedTask.getTaskRootPath()
						+ selectedTask.getTaskName() + "/";
				intent = new Intent(this, UxTestProfileActivity.class);
				intent.putExtra("TASK_UX_PROFILE", profileName);
				intent.putExtra("TASK_UX_PROFILE_DIR", taskDir);

				break;
			}
			case 2: { // survey
				String fpName = taskContentText.getText().toString().trim();
				if (fpName.length() == 0) {
					Toast.makeText(this, "can't start task due to invalid floor plan",
						Toast.LENGTH_SHORT).show();
					return;
				}

				// copy current folder into temp
				String tempSurveyPath = Utility.getDevoSurveyDBDirectory()
						+ File.separator + "TEMP";
				String surveyTaskPath = selectedTask.getTaskPath();

				// The project path points at the TEMP copy, while the survey task path keeps the
				// original folder. Passing the object through putExtra requires it to be
				// Serializable or Parcelable.
				SurveyProject surveyProject = new SurveyProject();
				surveyProject.setProjectPath(tempSurveyPath);
				surveyProject.setSurveyTaskPath(surveyTaskPath);

				// copy surveyTaskPath to tempSurveyPath
				try {
					// Old temp survey data is deleted before the copy. A failed delete or copy is
					// only printed, and SurveyActivity still starts.
					Utility.deleteTempSurveydata();
					File outFile = new File(tempSurveyPath);
					File oldPath = new File(surveyTaskPath);
					Utility.copyFile(oldPath, outFile);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				intent = new Intent(this, SurveyActivity.class);
				intent.putExtra("TASK_SURVEY_FLOORPLAN", fpName);
				intent.putExtra("TASK_SURVEY_PROJECT", surveyProject);

				break;
			}
			case 3: { // discovery
				intent = new Intent(this, DiscoveryActivity.class);
				break;
			}
			case 4: { // find device
				// An unfinished task starts the finder with the MAC shown in the form, after
				// checking its format. A finished task only shows its stored result in a dialog.
				if (selectedTask.getIsTaskCompleted() == false) {
					String mac = taskContentText.getText().toString().trim();
					if(!ValidateHelper.isMacAddress(mac)){
						Toast.makeText(this, "can't start task due to invalid mac address",
								Toast.LENGTH_SHORT).show();
						return;
					}
					intent = new Intent(this, FindDeviceActivity.class);
					intent.putExtra("TASK_FINDER_DEVICE_MAC", mac);
				} else {
					// replace the annotation line added by a previous view
					if (!finderTaskResultList.isEmpty()
							&& finderTaskResultList.get(finderTaskResultList.size() - 1)
									.startsWith("Annotation: ")) {
						finderTaskResultList.remove(finderTaskResultList.size() - 1);
					}
					finderTaskResultList.add("Annotation: "
							+ selectedTask.getTaskAnnotation());
					// Given an array of the right size, toArray fills it and returns that same
					// array.
					final String[] finderTaskResult = new String[finderTaskResultList
							.size()];
					String[] finderTaskResult1 = finderTaskResultList
							.toArray(finderTaskResult);

					AlertDialog.Builder dialog = new AlertDialog.Builder(this);

					dialog.setTitle("View Device Finder Result");
					dialog.setItems(finderTaskResult1,
							new DialogInterface.OnClickListener() {
								// Tapping a listed line does nothing; only the OK button closes
								// the dialog.
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									return;
								}
							});
					dialog.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}

				break;
			}
			default:
			{
				return;
			}
			}
			// Every runner gets the task index, its folder and its completion state. finish()
			// after startActivity takes this screen off the back stack.
			if (intent != null) {
				intent.putExtra("SELECTED_TASK_ID", selectedTaskIndex);
				intent.putExtra("TASK_ROOT_PATH", selectedTask.getTaskPath());
				intent.putExtra("TASK_COMPLETED",
						selectedTask.getIsTaskCompleted());
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Writes the manifest through serializeManifest. On success in a saving state it returns the
	 * task folder as the data URI, plus the index and name, and for find device tasks the checkbox
	 * state, then closes. On success in modify state it only shows a toast. Any failure shows a
	 * toast, returns RESULT_CANCELED and closes.
	 */
	protected void saveTask() {
		if (selectedTask.serializeManifest()) {
			if (taskState == TASK_STATE_SAVING_NEW_RESULT
					|| taskState == TASK_STATE_SAVING_EXISTING_RESULT) {
				// pass back the result
				Intent resultintent = new Intent();

				resultintent.setData(Uri.parse(selectedTask.getTaskPath()));
				resultintent.putExtra("SELECTED_TASK_ID", selectedTaskIndex);
				resultintent.putExtra("TASK_RESULT_NAME",
						selectedTask.getTaskName());
				if (selectedTask.getTaskType() == 4) { // find device
					resultintent.putExtra("TASK_ISFOUND",
							taskFoundCheckBox.isChecked());
					selectedTask.setTaskAnnotation(taskAnnotaionText.getText()
							.toString().trim());
				}
				setResult(RESULT_OK, resultintent);
				finish();
			} 
			else if (taskState == TASK_STATE_MODIFY_EXISTING) {
				Toast.makeText(this, "Task Saved", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "Failed saving Task", Toast.LENGTH_SHORT)
					.show();
			Intent resultintent = new Intent();
			setResult(RESULT_CANCELED, resultintent);
			finish();
		}
	}

	/**
	 * Refuses to create when the project reports the per-type limit reached; the message gives 100
	 * per type. The CreateTaskData status codes follow the branch comments: 0 success, 1
	 * duplicate, 2 invalid name, and anything else unknown. The task is added to the project only
	 * after createTaskConfig succeeds. A project with 5 tasks, for example, then has 6, and
	 * selectedTaskIndex becomes 5.
	 */
	protected Boolean createTask() {
		if (openedProject.getIsMaxReached(selectedTask.getTaskType())) {
			Toast.makeText(
					this,
					"Task creation failed - Max number of Tasks reached (100 for each type)",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			int status = selectedTask.CreateTaskData();
			if (status == 0) { // successful
				if (createTaskConfig()) {
					openedProject.AddTask(selectedTask);
					// index of the newly added task
					selectedTaskIndex = openedProject.getTaskCount() - 1;
					return true;
				} else {
					Toast.makeText(
							this,
							"Task creation failed - Failed to configure the task",
							Toast.LENGTH_SHORT).show();
					return false;
				}
			} else if (status == 1) { // duplicated name
				Toast.makeText(this, "Task creation failed - Duplicated Task Name",
					Toast.LENGTH_SHORT).show();
				return false;
			} else if (status == 2) { // invalid name
				Toast.makeText(this, "Task creation failed - invalid name",
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				Toast.makeText(this, "Task creation failed - unknown reason",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}

	/**
	 * Puts the type-specific files into the new task folder and reports whether that worked; an
	 * unknown type returns false, which createTask reports as a configuration failure.
	 */
	protected boolean createTaskConfig() {
		Boolean result = false;
		switch (selectedTask.getTaskType()) {
		// Copies profile.aup and profile.aur from the UX directory into root + name + "/". For
		// profile office and task T1, for example, the files land as T1/office.aup and
		// T1/office.aur. The second copy is tried even if the first fails, and the result stays
		// true only when both succeed.
		case 1: { // user experience
			String taskSaveDir = selectedTask.getTaskRootPath()
					+ selectedTask.getTaskName() + "/";
			String taskSrcDir = String.format("%s/",
					Utility.getDevoUxDirectory().getPath());
			Log.d("SAVE UX TASK", String.format("From %s to %s", taskSrcDir,
					taskSaveDir));
			// copy the AUP from the UX directory to the Task directory

			File srcFileAup = new File(
					String.format("%s%s.aup", taskSrcDir, uxProfileName));
			File dstFileAup = new File(
					String.format("%s%s.aup", taskSaveDir, uxProfileName));

			result = true;
			try {
				Utility.copyFile(srcFileAup, dstFileAup);
			} catch (NullPointerException e) {
				result = false;
			} catch (IllegalArgumentException e) {
				result = false;
			} catch (IOException e) {
				result = false;
			}
			// copy the AUR as well
			File srcFileAur = new File(
					String.format("%s%s.aur", taskSrcDir, uxProfileName));
			File dstFileAur = new File(
					String.format("%s%s.aur", taskSaveDir, uxProfileName));

			try {
				Utility.copyFile(srcFileAur, dstFileAur);
			} catch (NullPointerException e) {
				result = false;
			} catch (IllegalArgumentException e) {
				result = false;
			} catch (IOException e) {
				result = false;
			}

			break;
		}
		case 2: // survey
			try {

				// A missing .afp in the survey floor plan folder is not an error; the copy is just
				// skipped. When it exists, it is deserialized to take the extension of its image
				// file, and the image with the same base name is copied too if present.
				String SurveyFPPath = Utility.getDevoSurveyFPPath();
				File origAfpFile = new File(SurveyFPPath + File.separator
						+ taskContentText.getText() + ".afp");
				if (origAfpFile.exists()) {
					// copy the floor plan file into the task folder
					File taskAfpFile = new File(selectedTask.getTaskPath()
							+ File.separator + taskContentText.getText()
							+ ".afp");
					Utility.copyFile(origAfpFile, taskAfpFile);
					Floorplan fp = new Floorplan();
					SerializationManager.DeSerializeFloorplan(
							origAfpFile.getPath(), fp);
					String imgExt = Utility.getFileNameExtension(fp.floorplanfile);
					File origImageFile = new File(SurveyFPPath
							+ File.separator + taskContentText.getText()
							+ imgExt);

					// check to see if the image exists in the survey path
					if (origImageFile.exists()) {
						// copy the image into the task folder
						File taskImageFile = new File(
								selectedTask.getTaskPath() + File.separator
										+ taskContentText.getText() + imgExt);
						Utility.copyFile(origImageFile, taskImageFile);
					}
				}

				// copy SurveySetting.config to the result folder
				File surveySettingFile = new File(
						selectedTask.getTaskPath() + File.separator + "SurveySetting.config");
				// When the task folder has no SurveySetting.config, the default one from the
				// survey DB directory is copied in. If the default does not exist either, it is
				// first written from a new SurveySettingObj. Any exception in this branch makes
				// the result false.
				if(!surveySettingFile.exists()){
					String pathToDefaultSurveySetting = Utility.getDevoSurveyDBDirectory()
							+ File.separator + "SurveySetting.config";
					File defaultSurveySetting = new File(pathToDefaultSurveySetting);
					if(!defaultSurveySetting.exists())
					{
						SerializationManager.SerializeSurveySetting(pathToDefaultSurveySetting, new SurveySettingObj());
					}
					Utility.copyFile(defaultSurveySetting, surveySettingFile);
				}


				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}

			break;
		case 3: // discovery
			// do nothing
			result = true;
			break;
		case 4: // find device
			// Writes an initial not-found finder result named after the MAC with colons replaced;
			// AA:BB:CC:DD:EE:FF becomes AA_BB_CC_DD_EE_FF.afp. prepareTaskData falls back to this
			// .afp file when the task folder has no .afr.
			String mac = taskContentText.getText().toString().trim();
			String fileName = mac.replaceAll(":", "_");
			String filePath = selectedTask.getTaskPath() + File.separator
					+ fileName + ".afp";
			boolean serializeResult = SerializationManager
					.SerializeFinderTaskResult(filePath, mac, false, "", 0, 0);
			if (serializeResult) {
				result = true;
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Back always reports RESULT_CANCELED with an empty intent, so a caller waiting for a result
	 * never treats it as saved.
	 */
	@Override
	public void onBackPressed() {
		Intent resultintent = new Intent();
		setResult(RESULT_CANCELED, resultintent);
		finish();
	}

	/**
	 * Returns false only when the intent has no extras or no TASK_STATE. Every other case returns
	 * true, including the find device branch that calls finish() for a bad MAC.
	 */
	private Boolean prepareTaskData() {
		openedProject = DevoAndroidApplication.GetProjectManager()
				.getOpenedProject();
		Bundle extra = getIntent().getExtras();
		if (extra == null) {
			return false;
		} else {
			taskState = extra.getInt("TASK_STATE", -1);
			if (taskState == -1) {
				return false;
			}
			switch (taskState) {
			case TASK_STATE_MODIFY_EXISTING: // show TaskManifest
			{
				// The stored index selects the task, and deserializeManifest loads its saved
				// fields before they are shown.
				selectedTaskIndex = extra.getInt("SELECTED_TASK_ID", -1);
				selectedTask = openedProject.GetTask(selectedTaskIndex);
				selectedTaskType = selectedTask.getTaskType();
				selectedTask.deserializeManifest();
				break;
			}
			case TASK_STATE_CREATING_TASK: // create a new task of the
											// requested type
			{
				// The type comes from CREATE_TASK_TYPE and defaults to 3, discovery. A fresh
				// TaskResultData bound to the project is used.
				selectedTaskType = extra.getInt("CREATE_TASK_TYPE", 3);
				selectedTask = new TaskResultData(selectedTaskType,
						openedProject);
				taskResultName = extra.getString("TASK_RESULT_NAME", null);
				break;
			}
			case TASK_STATE_SAVING_NEW_RESULT: // create a new task of the
												// requested type
			{
				selectedTaskType = extra.getInt("CREATE_TASK_TYPE", 3);
				selectedTask = new TaskResultData(selectedTaskType,
						openedProject);
				taskResultName = extra.getString("TASK_RESULT_NAME", null);
				break;
			}
			case TASK_STATE_SAVING_EXISTING_RESULT: {
				// When no task exists at that index, a new object is built with selectedTaskType,
				// which is still 0 at this point. The type is then read back from the task either
				// way.
				selectedTaskIndex = extra.getInt("SELECTED_TASK_ID", -1);
				selectedTask = openedProject.GetTask(selectedTaskIndex);
				if (selectedTask == null) {
					selectedTask = new TaskResultData(selectedTaskType,
							openedProject);
				}
				selectedTaskType = selectedTask.getTaskType();
				selectedTask.deserializeManifest();
				break;
			}
			default:
				break;
			}

			taskNameText.setText(selectedTask.getTaskName());
			taskCreationTimeText.setText(Utility
					.FormatDateToString(selectedTask.getTaskCreationTime()));
			taskExecutionTimeText.setText(selectedTask
					.getTaskExecutionTimeString());

			taskOwnerText.setText(selectedTask.getTaskOwner());
			taskAnnotaionText.setText(selectedTask.getTaskAnnotation());

			// Each type sets its own header icon, color and title, and the content row shows what
			// the task works on: the UX profile, the floor plan or the device MAC. Discovery hides
			// the content row.
			switch (selectedTaskType) {
			case 1: { // user experience
				titleImage.setImageResource(R.drawable.test_ux);
				titleLayout.setBackgroundColor(getResources().getColor(
						R.color.home_user_experience_button));
				titleText.setText(R.string.home_activity_string_userexperience);
				taskContentNameText.setText("UX Profile");
				String profileName = extra.getString("TASK_PROFILE_NAME", null);
				uxProfileName = profileName;
				// Without the extra, the base name of the first .aup file in the task folder is
				// shown instead.
				if (profileName == null) {
					List<String> filesProfileResult = Utility.findFilesByExt(
							selectedTask.getTaskPath(), ".aup");
					if (filesProfileResult.size() > 0) {
						String fpfile = filesProfileResult.get(0);
						profileName = Utility
								.getFileNameWithoutExtension(fpfile);
					}
				}

				taskContentText.setText(profileName);

				break;
			}
			case 2: { // survey
				if (taskState == TASK_STATE_SAVING_EXISTING_RESULT) {
					// don't allow name change since the result already existed
					taskNameText.setEnabled(false);
				}

				titleImage.setImageResource(R.drawable.test_survey);
				titleLayout.setBackgroundColor(getResources().getColor(
						R.color.home_survey_button));
				titleText.setText(R.string.home_activity_string_survey);
				taskContentNameText.setText("Floor Plan");
				String planName = extra.getString("TASK_FLOOR_PLAN_NAME", null);
				hasSurveyResult = extra.getBoolean("TASK_SURVEY_HAS_RESULT",
						false);
				// Without the extra, the floor plan name is found by the same first-matching-image
				// scan as convertSurveyData.
				if (planName == null) {
					String[] supportedImageFormats = Utility
							.getImageFormatsSupported();
					for (String ext : supportedImageFormats) {
						List<String> filesFPResult = Utility.findFilesByExt(
								selectedTask.getTaskPath(), ext);
						if (filesFPResult.size() > 0) {
							String fpfile = filesFPResult.get(0);
							planName = Utility
									.getFileNameWithoutExtension(fpfile);
							break;
						}
					}
				}
				taskContentText.setText(planName);
				break;
			}
			case 3: { // discovery
				titleImage.setImageResource(R.drawable.test_discovery);
				titleLayout.setBackgroundColor(getResources().getColor(
						R.color.home_discovery_button));
				titleText.setText(R.string.home_activity_string_discovery);
				taskContentLayout.setVisibility(View.INVISIBLE);

				break;
			}
			case 4: { // find device
				titleImage.setImageResource(R.drawable.test_finddevice);
				titleLayout.setBackgroundColor(getResources().getColor(
						R.color.home_finder_button));
				titleText.setText(R.string.home_activity_string_finddevice);
				taskContentNameText.setText("Finding Device");
				String mac = extra.getString("TASK_FINDER_DEVICE", null);
				boolean found = false;
				// With no MAC in the extras, the stored result is read from the first .afr file,
				// or from the first .afp file if there is no .afr. It also supplies the found flag
				// and the MAC, Found, SSID, Channel and Signal lines for the dialog. found stays
				// false when the MAC came from the extra.
				if (mac == null) {
					List<String> filesFinderResult = Utility.findFilesByExt(
							selectedTask.getTaskPath(), ".afr");
					if (filesFinderResult.size() <= 0) {
						filesFinderResult = Utility.findFilesByExt(
								selectedTask.getTaskPath(), ".afp");
					}

					if (filesFinderResult.size() > 0) {
						String fileToFinderResult = filesFinderResult.get(0);
						FindDeviceResultStorage storage = SerializationManager
								.DeSerializeFinderTaskResult(fileToFinderResult);

						mac = storage.GetFindDeviceMacAddress();
						found = storage.GetFoundResult();

						finderTaskResultList.add("MAC: " + mac);
						finderTaskResultList
								.add("Found: " + (found ? "Yes" : "No"));
						finderTaskResultList.add("SSID: "
								+ storage.GetFindDeviceSSID());
						finderTaskResultList.add("Channel: "
								+ storage.GetFindDeviceChannel());
						finderTaskResultList.add("Signal: "
								+ storage.GetFindDeviceSignal() + " dBm");
					}
				}
				// A missing or badly formatted MAC closes the activity with a toast.
				if (mac != null && ValidateHelper.isMacAddress(mac)) {
					taskContentText.setText(mac);
				} else {
					Toast.makeText(this, "Corrupted Task Configuration File",
							Toast.LENGTH_SHORT).show();
					finish();
				}
				// A completed task shows its stored found value in a checkbox that cannot be
				// changed.
				if (selectedTask.getIsTaskCompleted()) {
					taskFoundCheckBox.setVisibility(View.VISIBLE);
					taskFoundCheckBox.setChecked(found);
					taskFoundCheckBox.setClickable(false);
				}
				break;
			}
			default:
				break;
			}
			LoadTaskContent();
		}
		return true;
	}

	private void LoadTaskContent() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.devo_action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Checks the name, then whether it is a duplicate, then the owner, then the annotation. The
	 * first failure shows its message and returns false, so at most one toast appears. A null
	 * message from ValidateHelper means the value passed.
	 */
	private boolean validateInput() {
		String str = "";
		String errormsg = "";
		String taskName = taskNameText.getText().toString();
		str = taskName.trim();
		errormsg = ValidateHelper.generateNameCheckingMessage(str, "Task Name", false);

		if (errormsg != null) {
			Toast.makeText(this, errormsg, Toast.LENGTH_SHORT).show();

		} else if (checkDiplicateName(taskNameText.getText().toString().trim())) {
			Toast.makeText(this, "Duplicate Task Name", Toast.LENGTH_SHORT).show();
		} else {
			str = taskOwnerText.getText().toString().trim();
			errormsg = ValidateHelper.generateNameCheckingMessage(str, "Task Owner", true);
			if (errormsg != null) {
				Toast.makeText(this, errormsg, Toast.LENGTH_SHORT).show();
				
			} else {
				errormsg = ValidateHelper.generateAnnotationCheckingMessage(taskAnnotaionText
								.getText().toString().trim(), "Annotation");
				if (errormsg != null) {
					Toast.makeText(this, errormsg, Toast.LENGTH_SHORT).show();
				} else {
					return true;
				}
			}
		}
		return false;
	}
	

	/**
	 * Repeats the floor plan lookup of convertSurveyData on a worker thread and reports the
	 * outcome in a toast.
	 */
	private class ConvertDB2SVD extends AsyncTask<Context, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final Context... arg0) {
			// Returns false when the task folder holds no file in a supported image format, and
			// true otherwise.
			SurveyProject surveyProject = new SurveyProject();
			surveyProject.setProjectPath(selectedTask.getTaskPath());

			FloorplanManager m_fpManager = new FloorplanManager(
					selectedTask.getTaskPath());
			String planName = null;
			String[] supportedImageFormats = Utility.getImageFormatsSupported();
			for (String ext : supportedImageFormats) {
				List<String> filesFPResult = Utility.findFilesByExt(
						selectedTask.getTaskPath(), ext);
				if (filesFPResult.size() > 0) {
					String fpfile = filesFPResult.get(0);
					planName = Utility.getFileNameWithoutExtension(fpfile);
					break;
				}
			}

			if (planName == null) {
				return false;
			}

			Floorplan mFloorplan = m_fpManager.getFloorplanbyName(planName);
			surveyProject.floorPlan = mFloorplan;

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == false) {
				Toast.makeText(TaskDetailActivity.this,
						"Failed to convert the survey result.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(TaskDetailActivity.this, "Survey Result Converted",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
