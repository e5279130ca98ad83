/*
 * Checks the detail screen for existing tasks: validation and saving of edits, Start routing to
 * the screen for each type with its extras, the finder result dialog, and closing on a corrupt
 * finder config. Tasks are made with a type number; the screens they start show 1 as UX, 2 as
 * survey, 3 as discovery and 4 as finder. The last argument is a run time or null.
 */
package com.privotix.android.devoa.taskresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.discovery.DiscoveryActivity;
import com.privotix.android.devoa.finddevice.FindDeviceActivity;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.survey.SurveyActivity;
import com.privotix.android.devoa.survey.SurveyProject;
import com.privotix.android.devoa.userexperience.UxTestProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

	@Test
	public void editsAreCheckedThenSaved() {
		ProjectData project = Tasks.openProject();
		Tasks.task(project, 1, "Web", "Bob", null);
		Tasks.task(project, 1, "Hall", "Ann", null);
		// Opening an existing UX task fills its fields and shows N/A for the missing run time.
		TaskDetailActivity detail = Tasks.detail("Web");
		View screen = detail.getWindow().getDecorView();
		assertEquals("Web", Tasks.text(screen, R.id.editText_task_name));
		assertEquals("Bob", Tasks.text(screen, R.id.editText_project_owner));
		assertEquals("N/A", Tasks.text(screen, R.id.textView_taskDetail_executionTime));
		assertEquals("User Experience", Tasks.text(screen, R.id.taskdetail_title_text));

		// Each case holds a name, owner, annotation and expected toast, with one field failing in
		// each. A 51-character name or owner is too long, an annotation over 500 is too long, and
		// a name already used by Hall is a duplicate.
		String invalid = " has one of the invalid characters |\\?*<\":>/";
		String[][] cases = {
				{ "", "Bob", "", "Task Name cannot be empty" },
				{ "x".repeat(51), "Bob", "", "Task Name is too long" },
				{ "a/b", "Bob", "", "Task Name" + invalid },
				{ "Hall", "Bob", "", "Duplicate Task Name" },
				{ "Web", "A*", "", "Task Owner" + invalid },
				{ "Web", "x".repeat(51), "", "Task Owner is too long" },
				{ "Web", "Bob", "x".repeat(501), "Annotation is too long" } };
		for (String[] c : cases) {
			Tasks.save(detail, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// No failed save has renamed the task folder.
		assertTrue(new File(project.projectPath, "UserExperience/Web").exists());

		// An empty owner and a 500-character annotation pass. The save renames the folder to Web 2
		// and keeps the screen open.
		Tasks.save(detail, "Web 2", "", "x".repeat(500));
		assertEquals("Task Saved", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		assertFalse(new File(project.projectPath, "UserExperience/Web").exists());
		// The type and project are set before the name so the manifest is read from the renamed
		// folder.
		TaskResultData saved = new TaskResultData(1, project);
		saved.setTaskName("Web 2");
		assertTrue(saved.deserializeManifest());
		assertEquals("", saved.getTaskOwner());
		assertEquals(500, saved.getTaskAnnotation().length());
	}

	/**
	 * Opens the named task, presses Start and returns the started intent after checking its class.
	 * TASK_COMPLETED is read with a default of true, so it must be present and set to false.
	 */
	private static Intent start(String name, Class<?> screen) {
		TaskDetailActivity detail = Tasks.detail(name);
		Button open = detail.findViewById(R.id.button_opentask);
		assertEquals("Start", open.getText().toString());
		open.performClick();
		assertTrue(detail.isFinishing());
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertFalse(started.getBooleanExtra("TASK_COMPLETED", true));
		return started;
	}

	@Test
	public void startOpensTheScreenOfTheTasksType() throws Exception {
		ProjectData project = Tasks.openProject();
		TaskResultData ux = Tasks.task(project, 1, "Web", "Ann", null);
		// UX needs a .aup profile, survey a floor plan, and finder an .afp config holding a MAC;
		// discovery needs no file.
		new File(ux.getTaskPath(), "Speed.aup").createNewFile();
		TaskResultData survey = Tasks.task(project, 2, "Lobby survey", "Ann", null);
		Tasks.floorPlan(survey.getTaskPath(), "lobby", 40, 20);
		TaskResultData discovery = Tasks.task(project, 3, "Hall", "Ann", null);
		TaskResultData finder = Tasks.task(project, 4, "Printer", "Ann", null);
		SerializationManager.SerializeFinderTaskResult(finder.getTaskPath() + "/AA_BB_CC_DD_EE_FF.afp", "AA:BB:CC:DD:EE:FF", false, "", 0, 0);

		// an invalid name blocks the start
		TaskDetailActivity detail = Tasks.detail("Web");
		// An empty name fails validation, so Start launches nothing.
		Tasks.setText(detail, R.id.editText_task_name, "");
		detail.findViewById(R.id.button_opentask).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());

		Intent started = start("Web", UxTestProfileActivity.class);
		// The profile name is the file name without .aup; the profile dir ends in a slash while
		// the root path does not.
		assertEquals("Speed", started.getStringExtra("TASK_UX_PROFILE"));
		assertEquals(ux.getTaskPath() + "/", started.getStringExtra("TASK_UX_PROFILE_DIR"));
		assertEquals(ux.getTaskPath(), started.getStringExtra("TASK_ROOT_PATH"));

		started = start("Lobby survey", SurveyActivity.class);
		assertEquals("lobby", started.getStringExtra("TASK_SURVEY_FLOORPLAN"));
		SurveyProject surveyProject = (SurveyProject) started.getSerializableExtra("TASK_SURVEY_PROJECT");
		assertEquals(survey.getTaskPath(), surveyProject.getSurveyTaskPath());

		started = start("Hall", DiscoveryActivity.class);
		assertEquals(discovery.getTaskPath(), started.getStringExtra("TASK_ROOT_PATH"));
		// SELECTED_TASK_ID is an index into the project's tasks, so GetTask resolves it back to
		// Hall.
		assertEquals("Hall", project.GetTask(started.getIntExtra("SELECTED_TASK_ID", -1)).getTaskName());

		started = start("Printer", FindDeviceActivity.class);
		assertEquals("AA:BB:CC:DD:EE:FF", started.getStringExtra("TASK_FINDER_DEVICE_MAC"));
	}

	@Test
	public void aCompletedFinderTaskShowsItsResultDialog() {
		ProjectData project = Tasks.openProject();
		TaskResultData finder = Tasks.task(project, 4, "Printer", "Ann", "2021-01-01 10:00:00");
		finder.setTaskAnnotation("by the door");
		finder.serializeManifest();
		// The .afr result records a found device on Office, channel 6, at -48 dBm; with a run time
		// set, the detail shows View Result and the found checkbox.
		SerializationManager.SerializeFinderTaskResult(finder.getTaskPath() + "/AA_BB_CC_DD_EE_FF.afr", "AA:BB:CC:DD:EE:FF", true, "Office", 6, -48);
		TaskDetailActivity detail = Tasks.detail("Printer");
		CheckBox found = detail.findViewById(R.id.checkBox_taskfinderfound);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertTrue(found.isChecked());
		Button view = detail.findViewById(R.id.button_opentask);
		assertEquals("View Result", view.getText().toString());

		for (int i = 0; i < 2; i++) { // a second view shows the annotation once
			view.performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("View Device Finder Result", shadowOf(dialog).getTitle().toString());
			List<String> lines = new ArrayList<String>();
			for (int j = 0; j < dialog.getListView().getCount(); j++)
				lines.add(dialog.getListView().getItemAtPosition(j).toString());
			assertEquals(List.of("MAC: AA:BB:CC:DD:EE:FF", "Found: Yes", "SSID: Office", "Channel: 6", "Signal: -48 dBm",
					"Annotation: by the door"), lines);
			dialog.dismiss();
		}
		// Viewing the result neither finishes the detail nor starts another screen.
		assertFalse(detail.isFinishing());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aFinderTaskWithoutAValidMacClosesTheDetail() {
		ProjectData project = Tasks.openProject();
		TaskResultData finder = Tasks.task(project, 4, "Printer", "Ann", null);
		// The MAC AA:BB fails the format check when the detail opens, which shows a toast and
		// finishes.
		SerializationManager.SerializeFinderTaskResult(finder.getTaskPath() + "/bad.afp", "AA:BB", false, "", 0, 0);
		TaskDetailActivity detail = Tasks.detail("Printer");
		assertEquals("Corrupted Task Configuration File", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
	}
}
