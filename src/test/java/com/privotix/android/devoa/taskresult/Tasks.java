package com.privotix.android.devoa.taskresult;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.engine.ProjectsManager;
import com.privotix.android.devoa.util.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The opened project and its tasks, written as the app writes them, and the screens on them. */
class Tasks {

	static ProjectData openProject() {
		ProjectsManager manager = DevoAndroidApplication.GetProjectManager();
		ProjectData project = manager.getProjectbyName(ProjectsManager.DEFAULT_PROJECT_NAME);
		manager.openProject(project);
		return project;
	}

	/** A task folder with its TaskInfo; executed is "yyyy-MM-dd HH:mm:ss" for a completed task. */
	static TaskResultData task(ProjectData project, int type, String name, String owner, String executed) {
		TaskResultData task = new TaskResultData(type, project);
		task.setTaskName(name);
		task.setTaskOwner(owner);
		if (executed != null) {
			task.setIsTaskCompleted(true);
			task.setTaskExecutionTime(Utility.PraseStringToDate(executed));
		}
		task.CreateTaskData();
		return task;
	}

	static TaskResultListActivity<?> list() {
		return Robolectric.buildActivity(TaskResultListActivity.class).setup().get();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** The task names in the list's order. */
	static List<String> rows(ListView list) {
		idle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((TaskResultData) list.getItemAtPosition(i)).getTaskName());
		return names;
	}

	/** Long-presses a row: the context menu opens as a dialog of the menu's items. */
	static AlertDialog contextMenu(ListView list, int row) {
		idle();
		list.getChildAt(row).performLongClick();
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static MenuItem item(AlertDialog menu, int id) {
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getItemId() == id)
				return (MenuItem) items.getItem(i);
		throw new AssertionError("no item " + id);
	}

	static void select(AlertDialog menu, int id) {
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id)
				items.performItemClick(null, i, i);
		idle();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}
}
