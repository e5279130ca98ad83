/*
 * Static helpers shared by the project tests. They seed projects and tasks on disk and in the
 * application's project manager, resolve project folders, build the list screen, and drive its
 * rows and long-press context menu. Most helpers that touch the UI end by idling the main looper,
 * so posted work has run before the caller asserts. Rows are found by project name and menu items
 * by id, not by fixed position.
 */
package com.privotix.android.devoa.project;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.util.Utility;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Projects as the app keeps them on the card, and the list screen's context menu. */
class Projects {

	/**
	 * CreateProj writes the project to disk before it is registered with the manager. lastOpened
	 * is in epoch milliseconds, so 0 means the start of 1970, older than any real open time.
	 */
	static ProjectData make(String name, String owner, String annotation, long lastOpened) {
		ProjectData project = new ProjectData();
		project.setProjectName(name);
		project.setProjectOwnerName(owner);
		project.setProjectAnnotation(annotation);
		project.setProjectLastOpenTime(new Date(lastOpened));
		project.CreateProj();
		DevoAndroidApplication.GetProjectManager().addProject(project);
		return project;
	}

	/** A task of the given type, written as the task screens write it. */
	static TaskResultData task(ProjectData project, int type, String name, boolean completed) {
		// The task is built against its project, named and marked, then CreateTaskData writes it
		// to disk before it is returned.
		TaskResultData task = new TaskResultData(type, project);
		task.setTaskName(name);
		task.setIsTaskCompleted(completed);
		task.CreateTaskData();
		return task;
	}

	/**
	 * dir("") is the projects directory itself, which lets tests list every project folder.
	 */
	static File dir(String name) {
		return new File(Utility.getDevoProjectDirectory(), name);
	}

	static ProjectListActivity list() {
		// Idling after setup lets work posted while the screen was created run before the caller
		// reads rows.
		ProjectListActivity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
		idle();
		return activity;
	}

	static ListView rows(ProjectListActivity activity) {
		return (ListView) activity.findViewById(R.id.listViewProjects);
	}

	/**
	 * Matches the exact, case-sensitive name on the adapter's items, and fails the test when no
	 * row has it.
	 */
	static int position(ProjectListActivity activity, String name) {
		ListView list = rows(activity);
		for (int i = 0; i < list.getCount(); i++)
			if (((ProjectData) list.getItemAtPosition(i)).getProjectName().equals(name))
				return i;
		throw new AssertionError(name + " not listed");
	}

	static void tap(ProjectListActivity activity, String name) {
		int i = position(activity, name);
		// Passes the laid-out child at the same index, which lines up with the position only while
		// the list is not scrolled.
		rows(activity).performItemClick(rows(activity).getChildAt(i), i, i);
		idle();
	}

	/** Long-presses the project's row; returns the context menu's dialog. */
	static AlertDialog contextMenu(ProjectListActivity activity, String name) {
		ListView list = rows(activity);
		// showContextMenuForChild must return true. Robolectric shows the context menu as a
		// dialog, read back as the latest one.
		assertTrue(list.showContextMenuForChild(list.getChildAt(position(activity, name))));
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Returns null when the menu has no item with that id, so callers that dereference it fail
	 * with NullPointerException.
	 */
	static MenuItem item(AlertDialog menu, int id) {
		ListAdapter adapter = menu.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (((MenuItem) adapter.getItem(i)).getItemId() == id)
				return (MenuItem) adapter.getItem(i);
		return null;
	}

	/**
	 * Clicks the matching entry of the menu dialog's list and idles so the item's handler has run;
	 * fails the test if the id is absent.
	 */
	static void choose(ProjectListActivity activity, String name, int id) {
		AlertDialog menu = contextMenu(activity, name);
		ListAdapter adapter = menu.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (((MenuItem) adapter.getItem(i)).getItemId() == id) {
				menu.getListView().performItemClick(null, i, i);
				idle();
				return;
			}
		fail("no menu item " + id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the condition holds (background work), at most 10 s. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
