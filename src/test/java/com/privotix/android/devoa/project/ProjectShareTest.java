/*
 * Checks sharing, exporting and importing projects as zip files from the list screen, along with
 * the dialog that offers to convert survey tasks before a share. Share and export are checked
 * through the chooser intent the list starts: its inner ACTION_SEND carries a stream Uri whose zip
 * must hold the project's ProjectInfo entry. Import is driven by delivering a result against the
 * GET_CONTENT intent from the Import button, with a content Uri registered on the shadow resolver
 * or a file Uri. Work that finishes later is waited out with await, which pumps the main looper
 * until a condition holds.
 */
package com.privotix.android.devoa.project;

import static com.privotix.android.devoa.project.Projects.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProjectShareTest {

	/** The ACTION_SEND inside the chooser that the list screen started; its zip holds the project. */
	private static Intent sent(Intent chooser, String project) throws Exception {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The Uri's path is opened directly as a local file, which relies on a file-style Uri. The
		// try-with-resources closes the zip before returning.
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull("no zip attached", stream);
		try (ZipFile zip = new ZipFile(stream.getPath())) {
			assertNotNull(zip.getEntry(project + "/ProjectInfo"));
		}
		return send;
	}

	@Test
	public void shareOffersConversionFirstThenSendsTheZip() throws Exception {
		ProjectData site = make("Site", "Ann Lee", "", 0);
		task(site, TaskResultData.TASK_TYPE_SURVEY, "Floor 1", true);
		TaskResultData converted = task(site, TaskResultData.TASK_TYPE_SURVEY, "Floor 2", true);
		// Floor 2 already has its -signal.svd file and Floor 3 is not completed. The dialog must
		// list one task, Floor 1: the completed task without such a file.
		new File(converted.getTaskPath(), "Floor 2-signal.svd").createNewFile();
		task(site, TaskResultData.TASK_TYPE_SURVEY, "Floor 3", false);
		ProjectListActivity activity = list();

		choose(activity, "Site", R.id.item_shareproj);
		Intent offer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareProjectDialog.class.getName(), offer.getComponent().getClassName());
		ShareProjectDialog dialog = Robolectric.buildActivity(ShareProjectDialog.class, offer).setup().get();
		ListView tasks = (ListView) dialog.findViewById(R.id.listViewTask2Convert);
		assertEquals(1, tasks.getCount());
		TextView name = (TextView) tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.task_name);
		assertEquals("Floor 1", name.getText().toString());
		// Ignore-and-continue finishes the dialog. Its result code and intent are then handed back
		// to the list screen by hand.
		dialog.findViewById(R.id.button_ignore_continue).performClick();
		assertTrue(dialog.isFinishing());

		shadowOf(activity).receiveResult(offer, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// The chooser appears only after work that needs looper pumping, so the test polls for it
		// instead of reading it at once.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent send = sent(shadowOf(activity).getNextStartedActivity(), "Site");
		// The subject is the app name followed by " Project: Site", and the text starts with the
		// owner line and then Created.
		assertEquals(activity.getString(R.string.app_name) + " Project: Site", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Owner: Ann Lee\nCreated: "));
	}

	@Test
	public void shareSaysSoWhenNoAppTakesIt() throws Exception {
		make("Site", "", "", 0);
		// With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
		// activity resolves, which mimics a device with no app to share to.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ProjectListActivity activity = list();

		choose(activity, "Site", R.id.item_shareproj);
		// Both toasts must appear: the test waits for the export failure and then checks the
		// no-application message.
		await(() -> ShadowToast.showedToast("Failed to export the survey results."));
		assertTrue(ShadowToast.showedToast("No application is available to share the project."));
	}

	@Test
	public void exportAttachesTheZip() throws Exception {
		make("Site", "", "", 0);
		ProjectListActivity activity = list();

		// Export starts the chooser straight away, with no conversion dialog and no waiting.
		choose(activity, "Site", R.id.item_exportproj);
		sent(shadowOf(activity).getNextStartedActivity(), "Site");
	}

	/**
	 * Presses Import and returns the GET_CONTENT intent, so tests can deliver a result against it.
	 */
	private static Intent pick(ProjectListActivity activity) {
		activity.findViewById(R.id.button_importproject).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		return pick;
	}

	@Test
	public void importsTheAppsOwnZipAndRenamesADuplicate() throws Exception {
		// Site A's own zip is served through a content Uri. Since Site A already exists, importing
		// opens the rename dialog with the imported name.
		File zip = make("Site A", "Ann Lee", "roof", 0).compressProject();
		Uri uri = Uri.parse("content://com.example.files/exports/Site%20A.zip");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(zip));
		ProjectListActivity activity = list();

		shadowOf(activity).receiveResult(pick(activity), Activity.RESULT_OK, new Intent().setData(uri));
		Dialog rename = ShadowDialog.getLatestDialog();
		assertTrue(rename.isShowing());
		assertEquals("Site A", ((TextView) rename.findViewById(R.id.textView_imported_projectname)).getText().toString());
		EditText newName = (EditText) rename.findViewById(R.id.editText_projectNewName);
		// site a is refused as a duplicate of Site A, so the check ignores case and the dialog
		// stays open.
		newName.setText("site a");
		rename.findViewById(R.id.button_projectRename).performClick();
		assertEquals("A project with this name already exists.", ShadowToast.getTextOfLatestToast());
		assertTrue(rename.isShowing());
		newName.setText("Site B");
		rename.findViewById(R.id.button_projectRename).performClick();
		assertFalse(rename.isShowing());

		// The imported copy keeps owner and note, both folders exist, and the copy is listed
		// directly after the original.
		ProjectData imported = DevoAndroidApplication.GetProjectManager().getProjectbyName("Site B");
		assertEquals("Ann Lee", imported.getProjectOwnerName());
		assertEquals("roof", imported.getProjectAnnotation());
		assertTrue(dir("Site B/ProjectInfo").isFile());
		assertTrue(dir("Site A/ProjectInfo").isFile());
		assertEquals(position(activity, "Site A") + 1, position(activity, "Site B"));
	}

	@Test
	public void importReportsCancelBadDataAndCorruptZips() throws Exception {
		// Notes.zip is a real zip without a project. Broken.zip and photo.jpg hold the same
		// non-zip bytes but expect different toasts, so the file name changes the reported error.
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File notes = new File(dir, "Notes.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(notes))) {
			out.putNextEntry(new ZipEntry("Notes/readme.txt"));
			out.write("no project here".getBytes());
		}
		File broken = new File(dir, "Broken.zip");
		File photo = new File(dir, "photo.jpg");
		for (File f : new File[] { broken, photo })
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write("not a zip".getBytes());
			}
		ProjectListActivity activity = list();

		// A cancelled pick only toasts.
		shadowOf(activity).receiveResult(pick(activity), Activity.RESULT_CANCELED, null);
		assertEquals("Project import canceled.", ShadowToast.getTextOfLatestToast());
		Object[][] cases = { { notes, "Project import failed: the data is invalid." },
				{ broken, "Project import failed: the zip file is corrupt." },
				{ photo, "Project import failed: the data is invalid." } };
		for (Object[] c : cases) {
			ShadowToast.reset();
			shadowOf(activity).receiveResult(pick(activity), Activity.RESULT_OK, new Intent().setData(Uri.fromFile((File) c[0])));
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the failed imports added a project or a row.
		assertEquals(1, DevoAndroidApplication.GetProjectManager().getProjectList().size());
		assertEquals(1, rows(activity).getCount());
	}

	@Test
	public void convertingATaskWithoutFloorPlanStopsAtTheToast() {
		ProjectData site = make("Site", "", "", 0);
		task(site, TaskResultData.TASK_TYPE_SURVEY, "Floor 1", true);
		Intent offer = new Intent(RuntimeEnvironment.getApplication(), ShareProjectDialog.class).putExtra("projectName", "Site");
		ShareProjectDialog dialog = Robolectric.buildActivity(ShareProjectDialog.class, offer).setup().get();

		ListView tasks = (ListView) dialog.findViewById(R.id.listViewTask2Convert);
		// Clicking the only row tries to convert Floor 1. The task has no floor plan, so the
		// attempt ends in a failure toast and the dialog stays open.
		tasks.performItemClick(null, 0, 0);
		idle();
		assertEquals("Failed to convert the survey result.", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
	}
}
