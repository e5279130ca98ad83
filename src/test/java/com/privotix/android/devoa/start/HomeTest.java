/*
 * Drives the home screen with the agreement accepted and the tutorial off, covering its tiles, the
 * project name and task badge, the social buttons, automatic Wi-Fi and the quit dialog. Each test
 * builds home through startHome, which throws away every start home makes by itself, so the next
 * started intent after a click belongs to that click. clickAndGetStarted reduces that intent to
 * one string, a class name or a data URI, so each tile or button is checked with a single
 * equality. Opened projects and preferences are set before startHome because home reads them while
 * it is being set up.
 */
package com.privotix.android.devoa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.HomeDevoActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.discovery.DiscoveryActivity;
import com.privotix.android.devoa.engine.ProjectsManager;
import com.privotix.android.devoa.finddevice.FindSelectDeviceActivity;
import com.privotix.android.devoa.project.ProjectListActivity;
import com.privotix.android.devoa.survey.FloorplanActivity;
import com.privotix.android.devoa.taskresult.TaskResultListActivity;
import com.privotix.android.devoa.userexperience.UserExperienceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The home screen, started with the agreement accepted (its licence check sends it on to Authenticate). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private Context app;
	private SharedPreferences prefs;

	/**
	 * Runs before each test; commit writes synchronously so home sees the values, and with the
	 * tutorial off no tutorial dialog is shown, leaving the quit dialog as the latest one in the
	 * back test.
	 */
	@Before
	public void acceptAgreement() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("isEULAChecked", true).putBoolean("isTutorialEnabled", false).commit();
	}

	private HomeDevoActivity startHome() {
		// setup takes home through create, start and resume.
		HomeDevoActivity home = Robolectric.buildActivity(HomeDevoActivity.class).setup().get();
		// Loops until the queue of started intents is empty, however many home queued, so a click
		// is never answered with a leftover start.
		while (shadowOf(home).getNextStartedActivity() != null)
			;	// the licence check's Authenticate
		return home;
	}

	/**
	 * Returns null when the click started nothing, the class name for an explicit intent, and the
	 * data URI otherwise; for example the task results tile with no project open starts nothing
	 * and gives null.
	 */
	private String clickAndGetStarted(HomeDevoActivity home, int id) {
		home.findViewById(id).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
	}

	@Test
	public void tilesOpenTheirScreensAndTaskResultsNeedAProject() {
		HomeDevoActivity home = startHome();
		// With no project open the name field shows a placeholder and the task count badge is
		// hidden.
		assertEquals("No Project Open", ((TextView) home.findViewById(R.id.textView_projectName)).getText().toString());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.textView_taskCount).getVisibility());

		assertEquals(ProjectListActivity.class.getName(), clickAndGetStarted(home, R.id.home_projects));
		assertEquals(UserExperienceActivity.class.getName(), clickAndGetStarted(home, R.id.task_userexperience));
		assertEquals(DiscoveryActivity.class.getName(), clickAndGetStarted(home, R.id.task_discovery));
		assertEquals(FindSelectDeviceActivity.class.getName(), clickAndGetStarted(home, R.id.task_finddevice));
		assertEquals(FloorplanActivity.class.getName(), clickAndGetStarted(home, R.id.task_survey));
		// Without an open project this tile starts nothing and only toasts.
		assertNull(clickAndGetStarted(home, R.id.home_taskresult));
		assertEquals("Please open a project first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openProjectNameBadgeAndTaskResults() {
		// Opens the default project before home is built and adds two tasks to it, so home shows
		// that project's name and a badge of 2.
		ProjectsManager projects = DevoAndroidApplication.GetProjectManager();
		ProjectData project = projects.getProjectbyName(ProjectsManager.DEFAULT_PROJECT_NAME);
		projects.openProject(project);
		project.AddTask(new TaskResultData(TaskResultData.TASK_TYPE_UX, project));
		project.AddTask(new TaskResultData(TaskResultData.TASK_TYPE_DISCOVERY, project));

		HomeDevoActivity home = startHome();

		assertEquals("Project 1", ((TextView) home.findViewById(R.id.textView_projectName)).getText().toString());
		TextView badge = home.findViewById(R.id.textView_taskCount);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		assertEquals(TaskResultListActivity.class.getName(), clickAndGetStarted(home, R.id.home_taskresult));
	}

	@Test
	public void socialButtonsOpenTheAppsOrFallBackToTheWeb() {
		// With checkActivities on, Robolectric's startActivity throws when no installed activity
		// resolves the intent, so each link must match a registered viewer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		// At first only a browser for https is installed, so all three buttons fall back to their
		// web addresses.
		installViewer(packages, new ComponentName("web.browser", "web.browser.Browser"), "https");
		HomeDevoActivity home = startHome();

		assertEquals("https://twitter.com/ExampleVendor", clickAndGetStarted(home, R.id.twitter));
		assertEquals("https://business.facebook.com/examplevendor", clickAndGetStarted(home, R.id.facebook));
		assertEquals("https://www.linkedin.com/company/examplevendor", clickAndGetStarted(home, R.id.linkedin));

		// Installing apps for the first two buttons switches them to app links: the first to a URI
		// in the scheme its app registers, the second, registered with no scheme, to an explicit
		// component carrying the id as a long extra, so that intent is checked by class name and
		// extra instead of data.
		installViewer(packages, new ComponentName("com.twitter.android", "com.twitter.android.Profile"), "twitter");
		installViewer(packages, new ComponentName("com.facebook.katana", "com.facebook.katana.ProfileTabHostActivity"), null);
		assertEquals("twitter://user?screen_name=ExampleVendor", clickAndGetStarted(home, R.id.twitter));
		home.findViewById(R.id.facebook).performClick();
		Intent facebook = shadowOf(home).getNextStartedActivity();
		assertEquals("com.facebook.katana.ProfileTabHostActivity", facebook.getComponent().getClassName());
		assertEquals(12345678901L, facebook.getLongExtra("extra_user_id", 0));
	}

	/**
	 * Registers the activity and an ACTION_VIEW filter for it; CATEGORY_DEFAULT is needed because
	 * startActivity adds that category to implicit intents and only filters declaring it match. A
	 * null scheme leaves the filter without a data scheme, and the checked exception from
	 * addIntentFilterForActivity becomes an AssertionError so callers need no throws clause.
	 */
	private static void installViewer(ShadowPackageManager packages, ComponentName viewer, String scheme) {
		packages.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null)
			filter.addDataScheme(scheme);
		try {
			packages.addIntentFilterForActivity(viewer, filter);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void wifiIsSwitchedOnWhenAutoEnableIsSet() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off; each startHome builds a new home, which reads isAutoEnableWifi again,
		// so the two runs differ only in that preference.
		wifi.setWifiEnabled(false);
		prefs.edit().putBoolean("isAutoEnableWifi", false).commit();
		startHome();
		assertFalse(wifi.isWifiEnabled());

		prefs.edit().putBoolean("isAutoEnableWifi", true).commit();
		startHome();
		assertTrue(wifi.isWifiEnabled());
		// Only the run with the preference set switches Wi-Fi on and toasts.
		assertEquals("Wi-Fi setting on the device successfully enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksToQuitAndYesClosesTheProjectAndClearsTheLicenceFlags() {
		ProjectsManager projects = DevoAndroidApplication.GetProjectManager();
		// Opening a project before home lets the quit path show that it closes the project.
		projects.openProject(projects.getProjectbyName(ProjectsManager.DEFAULT_PROJECT_NAME));
		HomeDevoActivity home = startHome();

		home.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to quit the application?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted to the main looper before the results are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(home.isFinishing());
		// projects is the reference taken before quitting, so it can still be asked although the
		// static field is cleared.
		assertNull(projects.getOpenedProject());
		assertNull(DevoAndroidApplication.mProjectManager);
		assertNull(DevoAndroidApplication.mUserExperienceEngine);
		// getBoolean with a true default makes each check pass only when the flag is stored and
		// false; contains states the first half explicitly.
		assertTrue(prefs.contains("isLicValidated") && !prefs.getBoolean("isLicValidated", true));
		assertTrue(prefs.contains("hasBetaLicenseChecked") && !prefs.getBoolean("hasBetaLicenseChecked", true));
	}
}
