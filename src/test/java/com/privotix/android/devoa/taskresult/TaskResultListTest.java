/*
 * Checks the task list for the opened project. Rows show owner, run time, status icon and type
 * icon. Six sort orders are chosen from a dialog and kept across recreation. The new-task popup
 * routes each type to its creation screen, and the long-press menu deletes, starts and views
 * tasks. Row clicks and menu actions reach tasks through the detail screen: TASK_STATE 0 opens an
 * existing task and 1 creates one.
 */
package com.privotix.android.devoa.taskresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.discovery.DiscoveryActivity;
import com.privotix.android.devoa.serialization.SerializationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskResultListTest {

	/**
	 * Resource id the ImageView's drawable was loaded from, so icons can be compared by id.
	 */
	private static int resId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsTheOpenedProjectsTasksWithTheirIcons() {
		ProjectData project = Tasks.openProject();
		Tasks.task(project, 2, "Lobby", "Ann", "2021-03-04 05:06:07");
		Tasks.task(project, 1, "Web", "Bob", null);
		TaskResultListActivity<?> screen = Tasks.list();
		ListView list = screen.findViewById(R.id.listViewTask);

		assertEquals("Project 1", Tasks.text(screen.getWindow().getDecorView(), R.id.textView_projectName));
		// Web comes first because the default order is execution time, newest first, and a task
		// with no time sorts as now.
		assertEquals(List.of("Web", "Lobby"), Tasks.rows(list));
		View web = list.getChildAt(0), lobby = list.getChildAt(1);
		assertEquals("Bob", Tasks.text(web, R.id.task_owner));
		assertEquals("N/A", Tasks.text(web, R.id.task_time));
		// No run time shows N/A with the off indicator; a time shows itself with the on indicator.
		// The type icon and background colour follow the task type.
		assertEquals(R.drawable.button_indicator_off, resId(web.findViewById(R.id.imageView_taskstatus)));
		assertEquals(R.drawable.test_ux, resId(web.findViewById(R.id.imageView_tasktype)));
		assertEquals(screen.getColor(R.color.home_user_experience_button),
				((ColorDrawable) web.findViewById(R.id.imageView_tasktype).getBackground()).getColor());
		assertEquals("Ann", Tasks.text(lobby, R.id.task_owner));
		assertEquals("2021-03-04 05:06:07", Tasks.text(lobby, R.id.task_time));
		assertEquals(R.drawable.button_indicator_on, resId(lobby.findViewById(R.id.imageView_taskstatus)));
		assertEquals(R.drawable.test_survey, resId(lobby.findViewById(R.id.imageView_tasktype)));
		assertEquals(screen.getColor(R.color.home_survey_button),
				((ColorDrawable) lobby.findViewById(R.id.imageView_tasktype).getBackground()).getColor());

		// a row opens the task's detail by its position
		list.performItemClick(lobby, 1, 1);
		// Clicking position 1 sends TASK_STATE 0 and SELECTED_TASK_ID 1, the row's position.
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(0, detail.getIntExtra("TASK_STATE", -1));
		assertEquals(1, detail.getIntExtra("SELECTED_TASK_ID", -1));
	}

	@Test
	public void sortsBySixOrdersAndKeepsTheOrderOnRecreation() {
		ProjectData project = Tasks.openProject();
		Tasks.task(project, 2, "Alpha", "A", "2022-01-01 00:00:00");
		Tasks.task(project, 1, "beta", "B", "2020-01-01 00:00:00");
		Tasks.task(project, 3, "Delta", "D", "2021-01-01 00:00:00");
		Tasks.task(project, 4, "gamma", "G", null); // read back as run now
		ActivityController<TaskResultListActivity> controller = Robolectric.buildActivity(TaskResultListActivity.class).setup();
		Button sort = controller.get().findViewById(R.id.button_sortTask);
		ListView list = controller.get().findViewById(R.id.listViewTask);

		assertEquals("Execution Time", sort.getText().toString());
		assertEquals(List.of("gamma", "Alpha", "Delta", "beta"), Tasks.rows(list));

		// Dialog position i chooses row i: ascending then descending for time, name and type.
		// Names compare ignoring case. Types ascend from 1 to 4, giving beta, Alpha, Delta, gamma.
		// Even positions show the up arrow and odd ones the down arrow.
		String[][] orders = {
				{ "Execution Time", "beta", "Delta", "Alpha", "gamma" },
				{ "Execution Time", "gamma", "Alpha", "Delta", "beta" },
				{ "Name", "Alpha", "beta", "Delta", "gamma" },
				{ "Name", "gamma", "Delta", "beta", "Alpha" },
				{ "Type", "beta", "Alpha", "Delta", "gamma" },
				{ "Type", "gamma", "Delta", "Alpha", "beta" } };
		for (int i = 0; i < orders.length; i++) {
			sort.performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			dialog.getListView().performItemClick(null, i, i);
			assertEquals(orders[i][0], sort.getText().toString());
			assertEquals(i % 2 == 1 ? R.drawable.arrow_down : R.drawable.arrow_up,
					shadowOf(sort.getCompoundDrawables()[0]).getCreatedFromResId());
			assertEquals(List.of(orders[i]).subList(1, 5), Tasks.rows(list));
		}

		// Recreation restores the last choice, type descending, on both the button and the rows.
		controller.recreate();
		list = controller.get().findViewById(R.id.listViewTask);
		assertEquals("Type", ((Button) controller.get().findViewById(R.id.button_sortTask)).getText().toString());
		assertEquals(List.of("gamma", "Delta", "Alpha", "beta"), Tasks.rows(list));
	}

	@Test
	public void newTaskMenuOpensTheCreationScreenOfEachType() {
		Tasks.openProject();
		TaskResultListActivity<?> screen = Tasks.list();
		screen.findViewById(R.id.button_newtask).performClick();
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();

		assertEquals("User Experience", menu.findItem(R.id.item_ux).getTitle().toString());
		// Menu items and expected screens are paired by index; each action consumes one started
		// intent.
		int[] items = { R.id.item_ux, R.id.item_survey, R.id.item_finder, R.id.item_discovery };
		Class<?>[] screens = { TaskCreationUXActivity.class, TaskCreationFPActivity.class,
				TaskCreationFinderActivity.class, TaskDetailActivity.class };
		Intent next = null;
		for (int i = 0; i < items.length; i++) {
			menu.performIdentifierAction(items[i], 0);
			next = shadowOf(screen).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// discovery needs no picker: the detail opens in create mode with the type set
		assertEquals(1, next.getIntExtra("TASK_STATE", -1));
		assertEquals(3, next.getIntExtra("CREATE_TASK_TYPE", -1));
	}

	@Test
	public void deleteAsksFirstThenRemovesTheTaskFolderAndRow() {
		ProjectData project = Tasks.openProject();
		TaskResultData hall = Tasks.task(project, 3, "Hall", "Ann", null);
		Tasks.task(project, 4, "Printer", "Ann", "2020-01-01 00:00:00");
		TaskResultListActivity<?> screen = Tasks.list();
		ListView list = screen.findViewById(R.id.listViewTask);
		assertEquals(List.of("Hall", "Printer"), Tasks.rows(list));

		// Hall has no run time, so its menu allows Start but disables View and survey export.
		AlertDialog menu = Tasks.contextMenu(list, 0);
		assertTrue(Tasks.item(menu, R.id.item_start).isEnabled());
		assertFalse(Tasks.item(menu, R.id.item_view).isEnabled());
		assertFalse(Tasks.item(menu, R.id.item_exportsurvey).isEnabled());
		Tasks.select(menu, R.id.item_delete);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to delete the selected task?", shadowOf(confirm).getMessage().toString());
		// Declining the confirmation leaves the task folder in place.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Tasks.idle();
		assertTrue(new File(hall.getTaskPath()).exists());

		Tasks.select(Tasks.contextMenu(list, 0), R.id.item_delete);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tasks.idle();
		assertFalse(new File(hall.getTaskPath()).exists());
		assertEquals(List.of("Printer"), Tasks.rows(list));
	}

	@Test
	public void longPressStartAndViewResultOpenTheTaskAsItsDetailDoes() {
		ProjectData project = Tasks.openProject();
		TaskResultData hall = Tasks.task(project, 3, "Hall", "Ann", null);
		TaskResultData printer = Tasks.task(project, 4, "Printer", "Ann", "2020-01-01 00:00:00");
		SerializationManager.SerializeFinderTaskResult(printer.getTaskPath() + "/AA_BB_CC_DD_EE_FF.afr", "AA:BB:CC:DD:EE:FF", true, "Office", 6, -48);
		TaskResultListActivity<?> screen = Tasks.list();
		ListView list = screen.findViewById(R.id.listViewTask);
		assertEquals(List.of("Hall", "Printer"), Tasks.rows(list));

		Tasks.select(Tasks.contextMenu(list, 0), R.id.item_start);
		// The menu's Start launches the detail, which then starts discovery for Hall itself, as
		// its own Start button does.
		TaskDetailActivity detail = Tasks.start(TaskDetailActivity.class, shadowOf(screen).getNextStartedActivity());
		Intent discovery = shadowOf(detail).getNextStartedActivity();
		assertEquals(DiscoveryActivity.class.getName(), discovery.getComponent().getClassName());
		assertEquals(hall.getTaskPath(), discovery.getStringExtra("TASK_ROOT_PATH"));

		Tasks.select(Tasks.contextMenu(list, 1), R.id.item_view);
		// View on the completed Printer row opens the detail, which shows the finder result
		// dialog.
		Tasks.start(TaskDetailActivity.class, shadowOf(screen).getNextStartedActivity());
		AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("View Device Finder Result", shadowOf(result).getTitle().toString());
	}
}
