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
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.engine.ProjectsManager;
import com.privotix.android.devoa.util.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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

	/** A floor plan image with its .afp, as calibration saves it; xScale 0 leaves it uncalibrated. */
	static Floorplan floorPlan(String dir, String name, float xScale, float yScale) throws IOException {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		File file = new File(dir, name + ".png");
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
		Floorplan plan = new Floorplan();
		plan.planname = name;
		plan.floorplanfile = file.getPath();
		plan.xScale = xScale;
		plan.yScale = yScale;
		plan.actualdist = 10;
		plan.saveFloorplanToFile();
		return plan;
	}

	/** Opens the named task's detail from its row in the list. */
	static TaskDetailActivity detail(String name) {
		TaskResultListActivity<?> screen = list();
		ListView list = screen.findViewById(R.id.listViewTask);
		int row = rows(list).indexOf(name);
		list.performItemClick(null, row, row);
		return start(TaskDetailActivity.class, shadowOf(screen).getNextStartedActivity());
	}

	/** Fills in the detail screen and presses its Save / Create button. */
	static void save(TaskDetailActivity detail, String name, String owner, String annotation) {
		setText(detail, R.id.editText_task_name, name);
		setText(detail, R.id.editText_project_owner, owner);
		setText(detail, R.id.EditText_taskannotation, annotation);
		detail.findViewById(R.id.button_savetask).performClick();
		idle();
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
