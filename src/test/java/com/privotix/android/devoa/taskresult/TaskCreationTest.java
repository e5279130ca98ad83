/*
 * Checks that every task type's creation path ends in the detail screen in create mode, which
 * writes the task folder under a per-type subfolder of the project path. A Discovery task is
 * started on the detail screen directly, with TASK_STATE 1 and CREATE_TASK_TYPE 3. The UX,
 * floor-plan and finder pickers finish with an intent carrying their pick and type 1, 2 or 4. The
 * create helper checks create mode before saving, and next consumes the following started
 * activity. The last test checks the cap of 100 tasks per type.
 */
package com.privotix.android.devoa.taskresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** New tasks: each type's picker hands on to the detail screen, which creates the task folder. */
@RunWith(RobolectricTestRunner.class)
public class TaskCreationTest {

	/** Creates the task the picker's intent describes; returns the detail screen. */
	private static TaskDetailActivity create(Intent picked, String name) {
		// In create mode the save button reads Create and the open button is hidden; the save
		// passes owner "Ann" and annotation "first floor", which later asserts read back.
		TaskDetailActivity detail = Tasks.start(TaskDetailActivity.class, picked);
		assertEquals("Create", ((Button) detail.findViewById(R.id.button_savetask)).getText().toString());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.button_opentask).getVisibility());
		Tasks.save(detail, name, "Ann", "first floor");
		return detail;
	}

	/**
	 * Pops the next intent from the shadow's started-activity queue, so each call consumes one;
	 * fails if its component is not the expected class.
	 */
	private static Intent next(Activity screen, Class<?> expected) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void discoveryTaskIsCreatedFromTheDetailScreen() {
		ProjectData project = Tasks.openProject();
		Intent intent = Tasks.intent(TaskDetailActivity.class).putExtra("TASK_STATE", 1).putExtra("CREATE_TASK_TYPE", 3);

		TaskDetailActivity detail = create(intent, "Hall");

		// Saving writes a TaskInfo file under Discovery/Hall, finishes the detail and starts the
		// list. The list's only row is the new task, with the given owner and annotation and not
		// completed.
		assertTrue(new File(project.projectPath, "Discovery/Hall/TaskInfo").exists());
		assertTrue(detail.isFinishing());
		next(detail, TaskResultListActivity.class);
		TaskResultListActivity<?> list = Tasks.list();
		assertEquals(List.of("Hall"), Tasks.rows(list.findViewById(R.id.listViewTask)));
		assertEquals("Ann", project.GetTask(0).getTaskOwner());
		assertEquals("first floor", project.GetTask(0).getTaskAnnotation());
		assertFalse(project.GetTask(0).getIsTaskCompleted());
	}

	@Test
	public void uxTaskCopiesThePickedProfile() {
		ProjectData project = Tasks.openProject();
		// the picker's rows are the UX screens' layout; its list is clicked without drawing it
		TaskCreationUXActivity picker = Robolectric.buildActivity(TaskCreationUXActivity.class).create().start().resume().get();
		ListView profiles = picker.findViewById(R.id.listView_task_profile);
		// Only the default profile is listed; performItemClick with a null view picks position 0.
		assertEquals(1, profiles.getCount());
		profiles.performItemClick(null, 0, 0);

		assertTrue(picker.isFinishing());
		Intent picked = next(picker, TaskDetailActivity.class);
		assertEquals("Default Profile", picked.getStringExtra("TASK_PROFILE_NAME"));
		assertEquals(1, picked.getIntExtra("CREATE_TASK_TYPE", 0));
		TaskDetailActivity detail = create(picked, "Web check");
		assertEquals("Default Profile", Tasks.text(detail.getWindow().getDecorView(), R.id.textView_taskDetail_selectionContent));
		// The picked profile is copied into the task folder as a .aup file named after the
		// profile.
		assertTrue(new File(project.projectPath, "UserExperience/Web check/Default Profile.aup").exists());
	}

	@Test
	public void surveyTaskTakesACalibratedFloorPlan() throws Exception {
		ProjectData project = Tasks.openProject();
		// With no floor plans on disk, the picker shows the no-floorplan message.
		TaskCreationFPActivity empty = Robolectric.buildActivity(TaskCreationFPActivity.class).create().start().resume().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.textView_noFloorPlan).getVisibility());
		assertEquals("No floorplan available. Please go to Survey to add in new floorplan",
				Tasks.text(empty.getWindow().getDecorView(), R.id.textView_noFloorPlan));

		String plans = Utility.getDevoSurveyFPPath();
		// Two plans are written, but only one reaches the grid; the attic plan, written with 0, 0,
		// is left out.
		Tasks.floorPlan(plans, "lobby", 40, 20);
		Tasks.floorPlan(plans, "attic", 0, 0);
		TaskCreationFPActivity picker = Robolectric.buildActivity(TaskCreationFPActivity.class).create().start().resume().get();
		GridView grid = picker.findViewById(R.id.taskFloorPlanGrid);
		assertEquals(1, grid.getCount());
		grid.performItemClick(null, 0, 0);

		Intent picked = next(picker, TaskDetailActivity.class);
		assertEquals("lobby", picked.getStringExtra("TASK_FLOOR_PLAN_NAME"));
		assertEquals(2, picked.getIntExtra("CREATE_TASK_TYPE", 0));
		create(picked, "Lobby survey");
		File task = new File(project.projectPath, "Survey/Lobby survey");
		// Creating copies the plan's .afp and .png into the task folder and adds a
		// SurveySetting.config.
		assertTrue(new File(task, "lobby.afp").exists());
		assertTrue(new File(task, "lobby.png").exists());
		assertTrue(new File(task, "SurveySetting.config").exists());
	}

	@Test
	public void finderTaskTakesAnApFromTheScanListOrATypedMac() {
		ProjectData project = Tasks.openProject();
		Context app = RuntimeEnvironment.getApplication();
		ScanResult ap = new ScanResult();
		ap.SSID = "Office";
		ap.BSSID = "00:11:22:33:44:55";
		ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
		ap.level = -60;
		ap.frequency = 2437;
		// One scan result is fed to the shadow WifiManager and the scan-results broadcast is sent;
		// idling lets receivers run so the picker can list Office.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(ap));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		Tasks.idle();

		TaskCreationFinderActivity picker = Tasks.start(TaskCreationFinderActivity.class, Tasks.intent(TaskCreationFinderActivity.class));
		ListView aps = picker.findViewById(R.id.listView_taskCreation_Finder);
		Tasks.idle();
		assertEquals(View.VISIBLE, picker.findViewById(R.id.layout_taskCreation_DeviceList).getVisibility());
		assertEquals("Office", Tasks.text(aps.getChildAt(0), R.id.apName_ssid));
		aps.performItemClick(aps.getChildAt(0), 0, 0);
		// Clicking the row hands the AP's BSSID on as TASK_FINDER_DEVICE.
		assertEquals("00:11:22:33:44:55", next(picker, TaskDetailActivity.class).getStringExtra("TASK_FINDER_DEVICE"));

		// typed: a MAC is required and checked
		picker = Tasks.start(TaskCreationFinderActivity.class, Tasks.intent(TaskCreationFinderActivity.class));
		((Switch) picker.findViewById(R.id.switch_taskCreation_finderManualInput)).setChecked(false);
		// Unchecking the switch swaps the scan list for the manual MAC input.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.layout_taskCreation_DeviceInput).getVisibility());
		assertEquals(View.INVISIBLE, picker.findViewById(R.id.layout_taskCreation_DeviceList).getVisibility());
		EditText mac = picker.findViewById(R.id.editText_taskCreation_finderMac);
		// Each pair is an input and its expected error. A blank input is required; five groups, or
		// a non-hex group, get the format hint. No case starts an activity.
		String[][] typed = { { "  ", "required" }, { "00:11:22:33:44", "xx:xx:xx:xx:xx:xx" }, { "00:11:22:33:44:GG", "xx:xx:xx:xx:xx:xx" } };
		for (String[] t : typed) {
			mac.setText(t[0]);
			picker.findViewById(R.id.button_taskCreation_finderFind).performClick();
			assertEquals(t[1], String.valueOf(mac.getError()));
			assertNull(shadowOf(picker).getNextStartedActivity());
		}
		// Surrounding spaces are trimmed, and the mixed dash and colon separators are passed on
		// unchanged.
		mac.setText(" aa-bb:cc:dd:ee:ff ");
		picker.findViewById(R.id.button_taskCreation_finderFind).performClick();
		Intent picked = next(picker, TaskDetailActivity.class);
		assertEquals("aa-bb:cc:dd:ee:ff", picked.getStringExtra("TASK_FINDER_DEVICE"));
		assertEquals(4, picked.getIntExtra("CREATE_TASK_TYPE", 0));

		// The extra is replaced with an upper-case colon MAC, and the resulting .afp name uses
		// underscores for the colons.
		create(picked.putExtra("TASK_FINDER_DEVICE", "AA:BB:CC:DD:EE:FF"), "Printer");
		assertTrue(new File(project.projectPath, "Finder/Printer/AA_BB_CC_DD_EE_FF.afp").exists());
	}

	@Test
	public void eachTypeIsLimitedToAHundredTasks() {
		ProjectData project = Tasks.openProject();
		// 100 Discovery folders are made directly on disk, and the project is opened again before
		// any task is created.
		for (int i = 0; i < 100; i++)
			new File(project.projectPath, "Discovery/d" + i).mkdirs();
		Tasks.task(project, 1, "Web", "Ann", null);
		Tasks.openProject();
		Intent discovery = Tasks.intent(TaskDetailActivity.class).putExtra("TASK_STATE", 1).putExtra("CREATE_TASK_TYPE", 3);
		Intent ux = Tasks.intent(TaskDetailActivity.class).putExtra("TASK_STATE", 1).putExtra("CREATE_TASK_TYPE", 1)
				.putExtra("TASK_PROFILE_NAME", "Default Profile");

		// The 101st Discovery task is refused with a toast and gets no folder.
		create(discovery, "Hall");
		assertEquals("Task creation failed - Max number of Tasks reached (100 for each type)", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(project.projectPath, "Discovery/Hall").exists());

		// A UX task still succeeds, since the cap counts each type on its own.
		create(ux, "Web 2");
		assertTrue(new File(project.projectPath, "UserExperience/Web 2").exists());
	}
}
