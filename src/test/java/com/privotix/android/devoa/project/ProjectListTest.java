/*
 * Drives the project list screen and the project detail screen under Robolectric, checking
 * ordering, search, creation, name checks, the project cap, opening, closing, editing and deleting
 * against both the screens and the project folders on disk. Each test seeds projects through the
 * static helpers in Projects, which write them to disk and register them with the application's
 * project manager. It then builds a fresh list screen so that the screen reads that state. Results
 * are read back through adapter rows, toasts, dialogs and captured intents. The asserts expect a
 * fresh application to hold just the project named Project 1.
 */
package com.privotix.android.devoa.project;

import static com.privotix.android.devoa.project.Projects.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.HomeDevoActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.engine.ProjectsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectListTest {

	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000), used to space the last-opened times so the
	 * expected order has no ties.
	 */
	private static final long DAY = 86400000L;

	/**
	 * The cast throws ClassCastException if the id belongs to a view that is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the adapter to build every row instead of reading laid-out children, so the result
	 * follows the adapter's current, possibly filtered, contents, including rows that are off
	 * screen.
	 */
	private static List<String> listed(ProjectListActivity activity) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(activity).getCount(); i++)
			names.add(((TextView) row(activity, i).findViewById(R.id.project_name)).getText().toString());
		return names;
	}

	/**
	 * Passing null as the recycled view makes the adapter inflate a new row, which works even for
	 * positions the ListView has not laid out.
	 */
	private static View row(ProjectListActivity activity, int position) {
		ListView list = rows(activity);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsNewestOpenedFirstAndSearchFilters() {
		// Stored times run Project 1 at 9 days ago, Office 3, Depot 2 and Warehouse 1. Depot is
		// then opened, and the expected order puts it first even though Warehouse's stored time is
		// newer.
		long now = System.currentTimeMillis();
		// Project 1 is pushed nine days back so that it sorts after every seeded project.
		DevoAndroidApplication.GetProjectManager().getProjectbyName("Project 1").setProjectLastOpenTime(new Date(now - 9 * DAY));
		make("Office", "Ann Lee", "second floor", now - 3 * DAY);
		make("Warehouse", "Bob Ray", "loading dock", now - DAY);
		ProjectData depot = make("Depot", "Cy Fox", "north yard", now - 2 * DAY);
		DevoAndroidApplication.GetProjectManager().openProject(depot);

		ProjectListActivity activity = list();

		// The header shows the name of the opened project.
		assertEquals("Depot", text(activity, R.id.textView_projectName));
		assertEquals(Arrays.asList("Depot", "Warehouse", "Office", "Project 1"), listed(activity));
		TextView owner = (TextView) row(activity, 2).findViewById(R.id.project_owner);
		TextView created = (TextView) row(activity, 2).findViewById(R.id.project_creation_time);
		assertEquals("Ann Lee", owner.getText().toString());
		// The creation time must look like a four-digit year, then two-digit month, day, hour,
		// minute and second, for example 2000-01-02 03:04:05 in shape.
		assertTrue(created.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Rows alternate by position: 0 and 2 use row_a and 1 and 3 use row_b. The a != b check
		// stops the loop from passing when both colours are equal.
		int a = activity.getResources().getColor(R.color.project_list_activity_row_a);
		int b = activity.getResources().getColor(R.color.project_list_activity_row_b);
		assertTrue(a != b);
		for (int i = 0; i < 4; i++)
			assertEquals(i % 2 == 0 ? a : b, ((ColorDrawable) row(activity, i).getBackground()).getColor());

		// The search box is the options menu's action view. setQuery with submit false filters as
		// the text changes, and idle lets the filtered result reach the adapter before it is read.
		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
		search.setQuery("ware", false); // name
		idle();
		assertEquals(Arrays.asList("Warehouse"), listed(activity));
		search.setQuery("ann", false); // owner
		idle();
		assertEquals(Arrays.asList("Office"), listed(activity));
		// Upper-case YARD still finds north yard, so matching ignores case.
		search.setQuery("YARD", false); // annotation
		idle();
		assertEquals(Arrays.asList("Depot"), listed(activity));
		// An empty query brings back all four projects.
		search.setQuery("", false);
		idle();
		assertEquals(4, listed(activity).size());
	}

	@Test
	public void createsAProjectOnDiskAndListsIt() {
		ProjectListActivity activity = list();
		// The new-project button starts the detail screen with no extras at all. With no extras,
		// the save button reads Create.
		activity.findViewById(R.id.button_newproject).performClick();
		Intent create = shadowOf(activity).getNextStartedActivity();
		assertNull(create.getExtras());

		// Robolectric only records started activities, so the captured intent is replayed into a
		// real detail activity here.
		ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, create).setup().get();
		assertEquals("Create", text(detail, R.id.button_saveproject));
		((EditText) detail.findViewById(R.id.editText_project_name)).setText(" Lobby ");
		((EditText) detail.findViewById(R.id.editText_project_owner)).setText("Dee Kay");
		((EditText) detail.findViewById(R.id.editText_project_annotation)).setText("ground floor");
		// The name was typed with spaces around it. The folder checked below is Lobby, so saving
		// trims the name.
		detail.findViewById(R.id.button_saveproject).performClick();

		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Reads the project back from its folder, independent of the manager's in-memory copy.
		ProjectData onDisk = new ProjectData();
		assertTrue(onDisk.loadProjectFromFile(dir("Lobby")));
		assertEquals("Dee Kay", onDisk.getProjectOwnerName());
		assertEquals("ground floor", onDisk.getProjectAnnotation());
		// Every created project must get these four subfolders; the folder name is the assertion
		// message.
		for (String sub : new String[] { "UserExperience", "Survey", "Discovery", "Finder" })
			assertTrue(sub, dir("Lobby/" + sub).isDirectory());

		// The detail screen's OK result is handed to the list by hand, and after that the list
		// must include Lobby.
		shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent());
		idle();
		assertTrue(listed(activity).contains("Lobby"));
	}

	@Test
	public void createRefusesBadNamesAndDuplicates() {
		// Built without an intent, so the screen is in create mode.
		ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class).setup().get();
		EditText name = (EditText) detail.findViewById(R.id.editText_project_name);
		// Exactly 50 characters. The case fifty + "1" (51 characters) is refused, while plain
		// fifty is saved at the end, so the limit is 50 inclusive.
		String fifty = "12345678901234567890123456789012345678901234567890";
		String invalid = "Project Name has one of the invalid characters |\\?*<\":>/";
		// Each case pairs an input with its expected toast. Three spaces count as empty, each of
		// the nine characters | \ ? * < " : > / is refused alone, and an existing name is refused.
		String[][] cases = { { "   ", "Project Name cannot be empty" },
				{ fifty + "1", "Project Name is too long" },
				{ "a|b", invalid }, { "a\\b", invalid }, { "a?b", invalid }, { "a*b", invalid },
				{ "a<b", invalid }, { "a\"b", invalid }, { "a:b", invalid }, { "a>b", invalid },
				{ "a/b", invalid }, { "Project 1", "A project with this name already exists." } };
		for (String[] c : cases) {
			ShadowToast.reset();
			name.setText(c[0]);
			detail.findViewById(R.id.button_saveproject).performClick();
			// The input doubles as the assertion message, so a failing case names itself.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			assertFalse(detail.isFinishing());
			// After each refusal the screen stays open and the projects folder still lists only
			// Project 1, so nothing was written.
			assertEquals(Arrays.asList("Project 1"), Arrays.asList(dir("").list()));
		}
		assertEquals(1, DevoAndroidApplication.GetProjectManager().getProjectList().size());

		// The 50-character name saves, closes the screen and creates its folder.
		name.setText(fifty);
		detail.findViewById(R.id.button_saveproject).performClick();
		assertTrue(detail.isFinishing());
		assertTrue(dir(fifty).isDirectory());
	}

	@Test
	public void theHundredthProjectIsTheLast() {
		// P2 through P100 adds 99 projects; with Project 1 the total is exactly 100, the cap the
		// toast names.
		for (int i = 2; i <= 100; i++)
			make("P" + i, "", "", 0);
		ProjectListActivity activity = list();

		activity.findViewById(R.id.button_newproject).performClick();
		assertEquals("The maximum number of projects (100) has been reached.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		activity.findViewById(R.id.button_importproject).performClick();
		assertEquals("The maximum number of projects (100) has been reached.", ShadowToast.getTextOfLatestToast());
		// Neither button started an activity once the cap was reached.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void opensAsksBeforeSwitchingAndCloses() {
		make("Alpha", "", "", 0);
		make("Beta", "", "", 0);
		ProjectsManager manager = DevoAndroidApplication.GetProjectManager();

		ProjectListActivity activity = list();
		// Tapping a row opens that project, finishes the list and starts the home screen.
		tap(activity, "Alpha");
		assertEquals("Alpha", manager.getOpenedProjectName()); // what home shows on resume
		assertTrue(activity.isFinishing());
		assertEquals(HomeDevoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A fresh list shows Alpha in the header. Tapping the project that is already open only
		// toasts and keeps the screen.
		activity = list();
		assertEquals("Alpha", text(activity, R.id.textView_projectName));
		tap(activity, "Alpha");
		assertEquals("The project is already opened.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// Opening a different project from the context menu asks first. The dialog's button click
		// is handled through the main looper, so idle runs before the check.
		choose(activity, "Beta", R.id.item_openproj);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to open this project and close the project that is currently opened?",
				shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Beta", manager.getOpenedProjectName());

		activity = list();
		// For the opened project, the menu disables Open and shows Close.
		AlertDialog menu = contextMenu(activity, "Beta");
		assertFalse(item(menu, R.id.item_openproj).isEnabled());
		assertTrue(item(menu, R.id.item_closeproj).isVisible());
		// The inspected menu is dismissed before choose long-presses again and opens a new one.
		menu.dismiss();
		choose(activity, "Beta", R.id.item_closeproj);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to close the project?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(manager.getOpenedProject());
		assertEquals("Project closed.", ShadowToast.getTextOfLatestToast());
		// Closing clears the header on the same screen, without building a new one.
		assertEquals("No Project Open", text(activity, R.id.textView_projectName));
	}

	@Test
	public void editsOwnerAndAnnotationAndGuardsRenames() {
		make("Alpha", "Ann", "", 0);
		make("Beta", "Bob", "old note", 0);
		ProjectsManager manager = DevoAndroidApplication.GetProjectManager();
		// Alpha is opened so that the rename guard below can be exercised.
		manager.openProject(manager.getProjectbyName("Alpha"));

		ProjectListActivity activity = list();
		// Edit on Beta starts the detail screen; the captured intent is replayed to load Beta's
		// fields.
		choose(activity, "Beta", R.id.item_editproj);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, edit).setup().get();
		EditText name = (EditText) detail.findViewById(R.id.editText_project_name);
		assertEquals("Beta", name.getText().toString());
		assertEquals("old note", text(detail, R.id.editText_project_annotation));
		((EditText) detail.findViewById(R.id.editText_project_owner)).setText("Bea Moss");
		((EditText) detail.findViewById(R.id.editText_project_annotation)).setText("new note");
		// alpha is refused as a duplicate of Alpha, so the name check ignores case.
		name.setText("alpha");
		detail.findViewById(R.id.button_saveproject).performClick();
		assertEquals("A project with this name already exists.", ShadowToast.getTextOfLatestToast());
		// Renaming to Gamma must move the data: Beta's folder is gone, Gamma's folder holds the
		// new owner and note, and the manager no longer knows Beta.
		name.setText("Gamma");
		detail.findViewById(R.id.button_saveproject).performClick();
		assertEquals("Project saved.", ShadowToast.getTextOfLatestToast());

		assertFalse(dir("Beta").exists());
		ProjectData onDisk = new ProjectData();
		assertTrue(onDisk.loadProjectFromFile(dir("Gamma")));
		assertEquals("Bea Moss", onDisk.getProjectOwnerName());
		assertEquals("new note", onDisk.getProjectAnnotation());
		assertNull(manager.getProjectbyName("Beta"));

		// Built directly with the SELECTED_PROJECT_NAME extra to edit Alpha, the open project. Its
		// rename is refused and its folder stays.
		Intent openOne = new Intent().putExtra("SELECTED_PROJECT_NAME", "Alpha");
		detail = Robolectric.buildActivity(ProjectDetailActivity.class, openOne).setup().get();
		((EditText) detail.findViewById(R.id.editText_project_name)).setText("Delta");
		detail.findViewById(R.id.button_saveproject).performClick();
		assertEquals("The name of the project that is currently opened cannot be changed.", ShadowToast.getTextOfLatestToast());
		assertTrue(dir("Alpha").isDirectory());

		// For Project 1, the name field cannot take focus in touch mode and the context menu's
		// Delete entry is disabled.
		Intent byDefault = new Intent().putExtra("SELECTED_PROJECT_NAME", "Project 1");
		detail = Robolectric.buildActivity(ProjectDetailActivity.class, byDefault).setup().get();
		assertFalse(detail.findViewById(R.id.editText_project_name).isFocusableInTouchMode());
		assertFalse(item(contextMenu(activity, "Project 1"), R.id.item_deleteproj).isEnabled());
	}

	@Test
	public void deletesAfterAskingWithTheTaskWarning() {
		make("Empty", "", "", 0);
		// Busy gets one task written to disk, which later switches its delete prompt to the task
		// warning.
		Projects.task(make("Busy", "", "", 0), 1, "Ping test", false);
		ProjectListActivity activity = list();

		// An empty project gets the plain prompt, and confirming removes both its folder and its
		// row.
		choose(activity, "Empty", R.id.item_deleteproj);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to delete the selected project?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dir("Empty").exists());
		assertFalse(listed(activity).contains("Empty"));

		choose(activity, "Busy", R.id.item_deleteproj);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The selected project holds tasks. Do you really want to delete it with all its data?",
				shadowOf(ask).getMessage().toString());
		// Cancelling leaves the task folder in place. A second confirmation deletes the whole
		// project, leaving only Project 1 listed.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(dir("Busy/UserExperience/Ping test").isDirectory());
		choose(activity, "Busy", R.id.item_deleteproj);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dir("Busy").exists());
		assertEquals(Arrays.asList("Project 1"), listed(activity));
	}
}
