/*
 * Home screen activity. On create it checks external storage, EULA acceptance and the tutorial
 * preference, then wires the task tiles and social buttons. On each resume it re-checks storage
 * and the EULA, and checks the licence until it has been validated. It then refreshes the opened
 * project's name and incomplete-task count, may show a new-version dialog, turns Wi-Fi on when the
 * preference asks, starts a scan and sizes the main layout's margins. Confirming back press tears
 * down application-wide objects and clears the licence flags, so the next start validates again.
 */
package com.privotix.android.devoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.datastructure.GlobalSetting;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.discovery.DiscoveryActivity;
import com.privotix.android.devoa.engine.AmWifiManager;
import com.privotix.android.devoa.finddevice.FindSelectDeviceActivity;
import com.privotix.android.devoa.license.Authenticate;
import com.privotix.android.devoa.license.licenseUtil;
import com.privotix.android.devoa.license.licenseagreement;
import com.privotix.android.devoa.project.ProjectListActivity;
import com.privotix.android.devoa.survey.FloorplanActivity;
import com.privotix.android.devoa.taskresult.TaskResultListActivity;
import com.privotix.android.devoa.userexperience.UserExperienceActivity;
import com.privotix.android.devoa.util.OrientationHelper;
import com.privotix.android.devoa.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.GregorianCalendar;

public class HomeDevoActivity extends MyBaseActivity implements OnClickListener {

	private RelativeLayout mProjects;
	private RelativeLayout mUserExperience;
	private RelativeLayout mFindDevice;
	private RelativeLayout mSurvey;
	private RelativeLayout mDiscovery;
	private RelativeLayout mTaskResult;
	private ImageButton mSocialAirwiseblog;
	private ImageButton mSocialTwitter;
	private ImageButton mSocialFacebook;
	private ImageButton mSocialLinkedin;
	private static final String VIEW_TAG = "HomeDevoActivity";

	/**
	 * Held as an Object but cast to String and parsed as a long in the click handler, so it must
	 * stay a numeric string or that button does nothing.
	 */
	Object facebookId = "12345678901";

	private ProjectData selectedProject = null;
	/**
	 * Static, so cancelling the tutorial once hides it for every later instance in the same
	 * process, even while the stored preference still enables it.
	 */
	private static Boolean showTutorial = true;

	/**
	 * Bounds tutorialImageIndex and labels the title; both asset arrays are indexed with it, so it
	 * must not exceed their lengths.
	 */
	private static final int MAX_TUTORIAL_IMAGE_COUNT = 6;
	private AlertDialog versiondialog = null;
	/**
	 * Once false it stays false, because onResume tests this flag before the storage check, so
	 * every later resume shows the exit dialog.
	 */
	private boolean isSdCardAvailable = true;
	private int tutorialImageIndex = 0;
	private ImageView tutorialImageView = null;
	private TextView tutorialTitle = null;
	/**
	 * Landscape assets; entry i here and entry i in tutorialImagesPortrait show the same step in
	 * the other orientation.
	 */
	private String[] tutorialImages = { "tutorial/WFTA_Home_001.jpg",
			"tutorial/WFTA_UX_002.jpg", "tutorial/WFTA_Disc_003.jpg",
			"tutorial/WFTA_locate_004.jpg", "tutorial/WFTA_survey_005.jpg",
			"tutorial/WFTA_task_006.jpg" };

	private String[] tutorialImagesPortrait = { "tutorial/WFTA_Home_001_prt.jpg",
			"tutorial/WFTA_UX_002_prt.jpg", "tutorial/WFTA_Disc_003_prt.jpg",
			"tutorial/WFTA_locate_004_prt.jpg", "tutorial/WFTA_survey_005_prt.jpg",
			"tutorial/WFTA_task_006_prt.jpg" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without external storage only the flag is cleared; the EULA and tutorial are skipped and
		// onResume shows the exit dialog.
		if (!Utility.isSdCardAvailable())
		{
			isSdCardAvailable = false;
		}
		else
		{
		    // checkEULA may call finish(), yet onCreate still runs on and inflates the layout
		    // below.
		    checkEULA();
		    checkTutorial();
		}

		setContentView(R.layout.home_devo);

		mProjects = (RelativeLayout) findViewById(R.id.home_projects);
		mProjects.setOnClickListener(this);

		mUserExperience = (RelativeLayout) findViewById(R.id.task_userexperience);
		mUserExperience.setOnClickListener(this);

		mFindDevice = (RelativeLayout) findViewById(R.id.task_finddevice);
		mFindDevice.setOnClickListener(this);

		mSurvey = (RelativeLayout) findViewById(R.id.task_survey);
		mSurvey.setOnClickListener(this);

		mDiscovery = (RelativeLayout) findViewById(R.id.task_discovery);
		mDiscovery.setOnClickListener(this);

		mTaskResult = (RelativeLayout) findViewById(R.id.home_taskresult);
		mTaskResult.setOnClickListener(this);

		mSocialTwitter = (ImageButton) findViewById(R.id.twitter);

		mSocialTwitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Tries the installed app's URI scheme first; any exception, such as no
					// activity to handle it, falls back to the web page in a browser.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("twitter://user?screen_name=ExampleVendor"));
					startActivity(intent);
				} catch (Exception e) {
					String url = "https://twitter.com/ExampleVendor";
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);

				}

			}
		});

		mSocialFacebook = (ImageButton) findViewById(R.id.facebook);

		mSocialFacebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (facebookId != null) {

					try {

						// A non-numeric id throws NumberFormatException, which is swallowed below,
						// so the click then opens nothing.
						long longFacebookid = Long
								.parseLong((String) facebookId);

						Intent intent = new Intent(Intent.ACTION_VIEW);

						// Targets an explicit activity in the app's package; if that app or
						// activity is absent, ActivityNotFoundException sends the user to the web
						// page instead.
						intent.setClassName("com.facebook.katana",
								"com.facebook.katana.ProfileTabHostActivity");
						intent.putExtra("extra_user_id", longFacebookid);
						startActivity(intent);

					} catch (ActivityNotFoundException e) {

						String url = "https://business.facebook.com/examplevendor";
						Intent i = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(i);

					} catch (NumberFormatException e) {

					}

				}
			}
		});

		mSocialLinkedin = (ImageButton) findViewById(R.id.linkedin);

		mSocialLinkedin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String url = "https://www.linkedin.com/company/examplevendor";
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		});

		Log.d(VIEW_TAG, "in OnCreate");
	}

	/**
	 * Builds the modal tutorial pager by hand: one ImageView whose image is swapped by the arrow
	 * buttons through updateTutorialDisplay, plus an opt-out checkbox.
	 */
	private void displayTutorial() {

		if (showTutorial) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Tutorial");

			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.tutorial,
					(ViewGroup) getCurrentFocus());

			Rect displayRectangle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

			// Sizes the content to 90% of the visible frame, e.g. a 1080x1920 frame gives a
			// minimum of 972x1728.
			view.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
			view.setMinimumHeight((int) (displayRectangle.height() * 0.9f));

			tutorialTitle = (TextView) view.findViewById(R.id.textView_tutorial);
			tutorialImageView = (ImageView) view.findViewById(R.id.image_tutorial);
			// Each new dialog starts from the first image, whatever page a previous dialog stopped
			// on.
			tutorialImageIndex = 0;
			updateTutorialDisplay();

			ImageButton leftButton = (ImageButton) view.findViewById(R.id.button_tutorial_left);
			leftButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Stops at the first image instead of wrapping.
					if( tutorialImageIndex > 0 ){
						tutorialImageIndex--;
						updateTutorialDisplay();
					}
				}
			});

			ImageButton rightButton = (ImageButton) view.findViewById(R.id.button_tutorial_right);
			rightButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Stops at index MAX_TUTORIAL_IMAGE_COUNT - 1, which is 5, the last image.
					if( tutorialImageIndex < MAX_TUTORIAL_IMAGE_COUNT - 1 ){
						tutorialImageIndex++;
						updateTutorialDisplay();
					}
				}
			});


			builder.setView(view);

			AlertDialog dialog = builder.create();
			// Touching outside cancels the dialog, which fires the cancel listener below.
			dialog.setCanceledOnTouchOutside(true);

			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					// Cancelling hides the tutorial only for the rest of this process; the stored
					// preference is changed only by the checkbox.
					showTutorial = false;
				}
			});

			dialog.show();

			// The listener is attached after show() and reacts only to the user toggling the box.
			CheckBox tutorialCheck = (CheckBox) view.findViewById(R.id.checkBox_tutorial);
			tutorialCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(HomeDevoActivity.this);
					SharedPreferences.Editor editor = prefs.edit();
					// The checkbox means "don't show again", so checking it stores false for
					// isTutorialEnabled.
					editor.putBoolean("isTutorialEnabled", !isChecked);
					editor.apply();

					// apply() updates the in-memory preferences at once, so the reads below
					// already see the value just stored and the persisted GlobalSetting matches
					// the preferences.
					GlobalSetting globalSettingObj = new GlobalSetting();
					globalSettingObj.isTutorialEnabled = !isChecked;

					if (globalSettingObj != null) {
						globalSettingObj.setIsFeetChecked(prefs.getBoolean( "isFeetChecked", true));
						globalSettingObj.setIsTutorialEnabled(prefs.getBoolean( "isTutorialEnabled", true));
						globalSettingObj.setIsAutoEnableWifi(prefs.getBoolean(
								"isAutoEnableWifi", true));
					}

					globalSettingObj.serializeGlobalSetting();
				}
			});

		}
	}

	/**
	 * Shows the image at tutorialImageIndex; it does nothing until displayTutorial has bound the
	 * title and image views.
	 */
	private void updateTutorialDisplay() {

		if (tutorialTitle != null && tutorialImageView != null ) {

            if( tutorialImageIndex >= 0 && tutorialImageIndex < MAX_TUTORIAL_IMAGE_COUNT ) {

                // Index 2 gives the title "3 of 6".
                tutorialTitle.setText(String.format("%d of %d", tutorialImageIndex + 1, MAX_TUTORIAL_IMAGE_COUNT));

                Display display = ((WindowManager) getWindowManager()).getDefaultDisplay();
                int orientation = OrientationHelper.getScreenOrientation(display);
                // Only the two landscape rotations count as landscape; anything else loads the
                // portrait variant.
                Boolean isLandscapeMode = (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                tutorialImageView.setPadding(0, 0, 0, 0);
                tutorialImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                InputStream is = null;
                try {

                    if( isLandscapeMode ) {
                        is = getApplicationContext().getAssets().open(
                                tutorialImages[tutorialImageIndex]);
                    }
                    else {
                        is = getApplicationContext().getAssets().open(
                                tutorialImagesPortrait[tutorialImageIndex]);
                    }

                    // Receives any nine-patch padding from the decoder.
                    Rect outPadding = new Rect(-1, -1, -1, -1);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This first pass reads only the image dimensions into options, with no pixel
                    // memory allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, outPadding, options);

                    Point point = new Point();
                    display.getSize(point);

                    int widthTmp = options.outWidth;
                    int heightTmp = options.outHeight;
                    int widthDisplay = point.x;
                    int heightDisplay = point.y;

                    // Example: a 1920x1080 image on a 960x540 display gives scaleW = 2 and scaleH
                    // = 2, so the bitmap is decoded at half size. An image under half the display
                    // size rounds to 0, which the decoder treats as 1.
                    int scaleW = Math.round((float) widthTmp / (float) widthDisplay);
                    int scaleH = Math.round((float) heightTmp / (float) heightDisplay);

                    if (scaleW > scaleH) {
                        options.inSampleSize = scaleW;
                    } else {
                        options.inSampleSize = scaleH;
                    }

                    options.inJustDecodeBounds = false;
                    // The first pass read the stream: rewind it to decode the pixels.
                    is.reset();
                    Bitmap tempBitmap = BitmapFactory.decodeStream(is,
                            outPadding, options);

                    tutorialImageView.setImageBitmap(tempBitmap);

                } catch (IOException e) {
                    // On a failed open or rewind the view keeps its previous image.
                    e.printStackTrace();
                } finally {
                    // The asset stream is closed on every path, including failures.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
		}
	}

	protected void unlockOrientation() {

		OrientationHelper.unlockOrientation(this);
	}

	/**
	 * Offers the upgrade notice; the shared version checker in the application object records the
	 * user's answer and persists it.
	 */
	private void displayNotificationForNewVersion() {

		// Keeping the dialog in a field stops repeated resumes from stacking a second copy while
		// one is still showing.
		if (versiondialog == null || !versiondialog.isShowing()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("New Version Available");

			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.upgrade_notification,
					(ViewGroup) getCurrentFocus());

			builder.setView(view);

			versiondialog = builder.create();
			versiondialog.setCanceledOnTouchOutside(true);

			versiondialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					// Cancelling postpones the reminder rather than discarding it, and saves that
					// choice straight away.
					DevoAndroidApplication.mVersionCheck
							.notifyInSevenDays();

					DevoAndroidApplication.mVersionCheck
							.saveVersionFile();
				}
			});

			versiondialog.show();

			CheckBox versionCheck = (CheckBox) view
					.findViewById(R.id.checkBox_version);
			versionCheck
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked) {

							// Only checking the box ignores the detected version; unchecking it
							// changes nothing.
							if (isChecked) {

								DevoAndroidApplication.mVersionCheck
										.ignoreNewDetectedVersion();

								DevoAndroidApplication.mVersionCheck
										.saveVersionFile();
							}

						}
					});
		}
	}

	@Override
	protected void onResume() {


		Log.d(VIEW_TAG, "in onResume");

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

		// Both the remembered flag and a fresh check must pass, so storage removed while the app
		// is running is caught on the next resume.
		if (isSdCardAvailable && Utility.isSdCardAvailable())
		{
			isSdCardAvailable = true;

			checkEULA();

			// The licence file is checked on each resume until it has been validated once.
			if (!prefs.getBoolean("isLicValidated", false))
				checkLicense();

			Utility.getVersionCode(getApplicationContext());

			// selectedProject gates the task-result tile in onClick, so it is refreshed on every
			// resume.
			selectedProject = DevoAndroidApplication.GetProjectManager().getOpenedProject();
			TextView projectNametext = (TextView) findViewById(R.id.textView_projectName);
			projectNametext.setText( DevoAndroidApplication.GetProjectManager().getOpenedProjectName());

			TextView taskCounttext = (TextView) findViewById(R.id.textView_taskCount);
			int count = DevoAndroidApplication.GetProjectManager().getOpenedProjectIncompleteTaskCount();

			// A zero count hides the badge but keeps its layout space, since INVISIBLE is used
			// rather than GONE.
			if (count != 0) {
				taskCounttext.setText(String.valueOf(count));
				taskCounttext.setVisibility(View.VISIBLE);
			} else {
				taskCounttext.setVisibility(View.INVISIBLE);
			}

			// mVersionCheck is tested for null before it is queried.
			if (DevoAndroidApplication.mVersionCheck != null
					&& DevoAndroidApplication.mVersionCheck
							.GetIsNewVersionAvailable()) {

				displayNotificationForNewVersion();
			}

		}
		else {
			// The OK button shows a toast and finishes the activity; the rest of onResume still
			// runs first.
			isSdCardAvailable = false;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.warning));
			builder.setMessage(R.string.no_external_storage);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Toast.makeText(HomeDevoActivity.this.getApplicationContext(),
									R.string.exiting_app,
									Toast.LENGTH_LONG)
									.show();

							dialog.dismiss();
							HomeDevoActivity.this.finish();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}

		super.onResume();

		prefs.getBoolean("isBetaExpired", false);

		prefs.getBoolean("hasBetaLicenseChecked", false);

		// Defaults to true, so Wi-Fi is switched on whenever it is off unless the user turned this
		// preference off.
		boolean checkFlag = prefs.getBoolean("isAutoEnableWifi", true);
		if (checkFlag == true && Utility.isWiFiEnabled(this.getApplicationContext())== false)
		{
			Utility.switchWifiSetting(true);
			Toast.makeText(this, "Wi-Fi setting on the device successfully enabled", Toast.LENGTH_SHORT).show();
		}

		/*
		 * NOTE: Scan Wi-Fi whenever the app returns to the home page.
		 */
		AmWifiManager wifiManager = DevoAndroidApplication.GetWiFiManager();
		// The manager may be null, e.g. after existApp, so the scan is started only when it
		// exists.
		if (wifiManager != null ){
			wifiManager.startScan();
		}

		setHomePageMargin();

		// Records the home page as the last one shown in shared application state.
		DevoAndroidApplication.lastPage = "home";

	}

	/**
	 * Margins scale with the screen size in density-independent units: small screens get smaller
	 * fractions of their size.
	 */
	private  void setHomePageMargin() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Pixels are divided by density to get dp, e.g. 1080 px at density 3.0 gives 360.
		int screen_width = (int) ( metrics.widthPixels / metrics.density );
		int screen_height = (int) ( metrics.heightPixels / metrics.density );


		int screen_width_ratio;
		// Example: a 360x640 dp screen uses ratios 10 and 10, giving side margins of 36 and top
		// and bottom margins of 64.
		if (screen_width <= 400)
			screen_width_ratio = 10;
		else
			screen_width_ratio = 4;

		int screen_height_ratio;
		if (screen_height <= 400)
			screen_height_ratio = 20;
		else if (screen_height <= 720)
			screen_height_ratio = 10;
		else
			screen_height_ratio = 5;

		// This is the main layout
		LinearLayout ll = (LinearLayout) findViewById(R.id.layout_main);

		// Create the layout parameters
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0,1);

		// Define the left, top, right and bottom margins
		lp.setMargins( screen_width/screen_width_ratio,
				screen_height/screen_height_ratio,
				screen_width/screen_width_ratio,
				screen_height/screen_height_ratio);

		// Apply the layout parameters to the main layout
		ll.setLayoutParams(lp);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_action_bar, menu);
		return true;
	}

	/**
	 * Each tile is compared by reference to the fields set in onCreate; the task-result tile is
	 * the only one with a precondition.
	 */
	@Override
	public void onClick(View view) {

		if (view == mProjects) {
			Intent intent = new Intent(this, ProjectListActivity.class);
			startActivity(intent);
		}
		if (view == mUserExperience) {
			Intent intent = new Intent(this, UserExperienceActivity.class);
			startActivity(intent);
		}

		if (view == mDiscovery) {
			Intent intent = new Intent(this, DiscoveryActivity.class);
			startActivity(intent);
		}

		if (view == mSurvey) {
			Intent intent = new Intent(this, FloorplanActivity.class);
			startActivity(intent);
		}

		if (view == mFindDevice) {

			Intent intent = new Intent(this, FindSelectDeviceActivity.class);
			startActivity(intent);
		}

		if (view == mTaskResult) {

			// Requires a project opened in the project manager as of the last onResume.
			if (selectedProject == null) {

				Toast.makeText(this, "Please open a project first",
						Toast.LENGTH_LONG).show();
			} else {

				Intent intent = new Intent(this, TaskResultListActivity.class);
				startActivity(intent);
			}

		}

	}

	/**
	 * Back press never leaves directly: "yes" tears down global state and finishes, while "no"
	 * only dismisses, since it has no listener.
	 */
	@Override
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(getString(R.string.quit_app));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						existApp();
						HomeDevoActivity.this.finish();
					}
				});

		builder.setNegativeButton(getString(R.string.no), null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The order matters: the project is closed through the manager before the manager reference is
	 * nulled.
	 */
	private void existApp() {

		if (selectedProject != null) {
			DevoAndroidApplication.GetProjectManager()
					.closeProject(selectedProject);
		}

		// Dispose global objects
		DevoAndroidApplication.mProjectManager = null;
		DevoAndroidApplication.mUserExperienceEngine = null;
		AmWifiManager wifiManager = DevoAndroidApplication.GetWiFiManager();
		if (wifiManager != null ){
			wifiManager.stopScan();
		}

		// Clearing these flags makes the next start recheck the licence in onResume.
		DevoAndroidApplication.licUtil.resetLicenseCheck();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("hasBetaLicenseChecked", false);
		editor.putBoolean("isLicValidated", false);
		editor.apply();
	}

	/**
	 * Runs the shared licence utility and then reads its result code and error type.
	 */
	private void checkLicense() {
		DevoAndroidApplication.licUtil.checkLicense(getApplicationContext());

		licenseUtil.LicenseResultCode licCheckResult = DevoAndroidApplication.licUtil.getLicenseResultCode();
		licenseUtil.LicenseErrType licErrType = DevoAndroidApplication.licUtil.getLicenseErrType();

		// Only SUCCESS is persisted, so any other outcome means the check runs again on the next
		// resume.
		switch (licCheckResult) {

		case SUCCESS: {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isLicValidated", true);
			editor.apply();

			break;
		}

		// A failed or missing licence file both hand the error type to Authenticate, with
		// CLEAR_TOP, and finish this activity.
		case FAILED: {
			Intent i = new Intent();
			i.setClass(getApplicationContext(), Authenticate.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("LicenseErrType", licErrType);
			startActivity(i);
			finish();

			break;
		}

		case NOT_FOUND: { // License file not found.
			Intent i = new Intent();
			i.setClass(getApplicationContext(), Authenticate.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("LicenseErrType", licErrType);
			startActivity(i);
			finish();
			break;
		}

		// Other result codes change nothing and leave the app on the home screen.
		default:
			break;
		}
	}

	/**
	 * Until the agreement screen has stored isEULAChecked as true, every create and resume
	 * redirects there and finishes this activity.
	 */
	private void checkEULA() {
		boolean isEULAChecked = PreferenceManager
				.getDefaultSharedPreferences(this).getBoolean("isEULAChecked",
						false);
		if (!isEULAChecked) {
			Intent i = new Intent();
			i.setClass(getApplicationContext(), licenseagreement.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	/**
	 * The preference defaults to true, so a fresh install shows the tutorial.
	 */
	private void checkTutorial() {

		boolean isTutorialEnabled = PreferenceManager
				.getDefaultSharedPreferences(this).getBoolean(
						"isTutorialEnabled", true);
		if (isTutorialEnabled == true) {

			displayTutorial();
		}
	}

	/*
	 * AsyncTask class for beta period calculation with NTP server time,
	 * falling back to the device's local date time.
	 *
	 * @see android.os.AsyncTask
	 */
	private class CheckBetaLicense extends AsyncTask< Context, Void, Integer > {

		/**
		 * Returns -1 when the current date is after Utility.betaExpDate() and 1 otherwise.
		 */
		@Override
		protected Integer doInBackground(Context... context){

			Utility.isNetworkAvailable(context[0]);
			Date nowNTP = null;
			GregorianCalendar now = null;
			Date systemTime;

				nowNTP = Utility.getNTPDate();

				now = new GregorianCalendar();

				// NTP time is preferred; the device clock is used only when the NTP lookup returns
				// null.
				if( nowNTP != null ){ // NTP Time is valid

					now.setTime(nowNTP);

				} else {


					// Last resort use device time
					systemTime = new Date();

					now.setTime(systemTime);
				}


				if ((now.after(Utility.betaExpDate()) == true)) {

					return -1;

				} else {

					return 1;
				}
		}

		protected void onPostExecute(boolean status) {
		}
	}

	/**
	 * Builds one ImageView per page from the same assets as the tutorial dialog, using the same
	 * bounds-then-subsample decode, with orientation fixed at construction.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		Context context = null;

		private String[] mImages = {  "tutorial/WFTA_Home_001.jpg",
				"tutorial/WFTA_UX_002.jpg",
				"tutorial/WFTA_Disc_003.jpg",
				"tutorial/WFTA_locate_004.jpg",
				"tutorial/WFTA_survey_005.jpg",
				"tutorial/WFTA_task_006.jpg"};

		private String[] mImagesP = {  "tutorial/WFTA_Home_001_prt.jpg",
				"tutorial/WFTA_UX_002_prt.jpg",
				"tutorial/WFTA_Disc_003_prt.jpg",
				"tutorial/WFTA_locate_004_prt.jpg",
				"tutorial/WFTA_survey_005_prt.jpg",
				"tutorial/WFTA_task_006_prt.jpg"};

		private Boolean isLandscape = false;

		public ImagePagerAdapter(Activity activity, Boolean landscape) {

			context = activity;
			isLandscape = landscape;
		}

		/**
		 * The page count follows the array chosen by orientation; both arrays currently hold six
		 * entries.
		 */
		@Override
		public int getCount() {

			if(isLandscape){
				return mImages.length;
			}else{
				return mImagesP.length;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// Each page's key object is its ImageView itself, so this is a reference comparison.
			return view == ((ImageView) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// padding is 0, so the image fills the page and is scaled to fit by CENTER_INSIDE.
			ImageView imageView = new ImageView(context);
			int padding = 0;

			imageView.setPadding(padding, padding, padding, padding);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			try {
				InputStream is;

				if(isLandscape){
					is = context.getApplicationContext().getAssets().open(
							mImages[position]);
				}else{
					is = context.getApplicationContext().getAssets().open(
							mImagesP[position]);
				}

				Rect outPadding = new Rect(-1, -1, -1, -1);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, outPadding, options);

				Display display = ((WindowManager) getApplicationContext()
						.getSystemService(WINDOW_SERVICE))
						.getDefaultDisplay();
	            Point point = new Point();
	            display.getSize(point);

				int widthTmp = options.outWidth;
				int heightTmp = options.outHeight;
				int widthDisplay = point.x;
				int heightDisplay = point.y;

				int scaleW = Math.round((float) widthTmp /(float) widthDisplay);
				int scaleH = Math.round((float) heightTmp /(float) heightDisplay);

				if (scaleW > scaleH) {
					options.inSampleSize = scaleW;
				} else {
					options.inSampleSize = scaleH;
				}

				options.inJustDecodeBounds = false;
				Bitmap tempBitmap = BitmapFactory.decodeStream(is,
						outPadding, options);
				imageView.setImageBitmap(tempBitmap);

			} catch (IOException e) {
				e.printStackTrace();
			}

			((ViewPager) container).addView(imageView, 0);

			// The returned view is the key later passed to isViewFromObject and destroyItem.
			return imageView;
		}

		/**
		 * Removes the same ImageView that instantiateItem added for this position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}
	}
}
