/*
 * Lists the floor plans of the opened project in a grid and lets the user add, calibrate, open, or
 * delete them. Adding starts a camera, gallery, or file-picker activity. onActivityResult turns
 * the result into a file path, and createFloorPlan copies the image into the project folder and
 * registers it with the manager. The new plan is then saved and handed to the calibration screen,
 * and a calibrated plan can be opened in the survey screen. selectedFloorPlan is the shared target
 * of these actions. It is set by a grid tap, a long press, or createFloorPlan.
 */
package com.privotix.android.devoa.survey;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.FloorPlanAdapter;
import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.engine.FloorplanManager;
import com.privotix.android.devoa.util.ImageLoader;
import com.privotix.android.devoa.util.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FloorplanActivity extends MyBaseActivity {

	/**
	 * Fixed file name for camera captures, so each new photo overwrites the previous one in the
	 * FloorPlan folder.
	 */
	private static final String FLOOR_PLAN_NAME_CAMERA = "floorplan.jpg";
	/**
	 * The manager is static, so it is shared by every instance of this activity, and each
	 * onCreate replaces it. The adapter belongs to this instance.
	 */
	private static FloorplanManager m_fpManager = null;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them to know
	 * which source or screen is answering.
	 */
	private static final int INTENT_REQUEST_CAMERA = 0;
	private static final int INTENT_REQUEST_GALLARY = 1;
	private static final int INTENT_REQUEST_FILE = 2;
	private static final int INTENT_REQUEST_CALIBRATION = 3;
	/**
	 * Subfolder of the survey DB directory where the camera is told to write its output.
	 */
	private static final String FLOOR_PLAN_FOLDER_NAME = "FloorPlan";
	private FloorPlanAdapter m_fpadapter;
	private GridView floorPlanGridView;
	/**
	 * Target of open, calibrate, and delete. Grid taps, the long-press menu, and createFloorPlan
	 * assign it, so it must be set before any of those actions run.
	 */
	private Floorplan selectedFloorPlan;
	private Button addPlanBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_floor_plan);
		
		
		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.test_survey);

		// Without external storage the manager, adapter, and grid listener are never created, and
		// the dialog only offers to finish the activity. The buttons below are wired in both
		// branches.
		if (!Utility.isSdCardAvailable()) {
			AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
			builderInner.setTitle(getString(R.string.warning));
			builderInner.setMessage(R.string.no_external_storage);
			builderInner.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(getApplicationContext(), R.string.exiting_app, Toast.LENGTH_LONG).show();
					dialog.dismiss();
					FloorplanActivity.this.finish();
				}
			});
			AlertDialog alert = builderInner.create();
			alert.show();
		} else {
			m_fpManager = new FloorplanManager(null);
			floorPlanGridView = (GridView) findViewById(R.id.SurveyFloorPlanGrid);
			floorPlanGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					// The tapped item is looked up again by name in the manager, so the selected
					// plan is the manager's own instance rather than the adapter's copy.
					selectedFloorPlan = m_fpManager.getFloorplanbyName(((Floorplan) m_fpadapter.getItem(pos)).getFloorplanName());
					openFloorPlan();
				}
			});
			// The adapter starts with the manager's current list; updateFloorplans later replaces
			// it after each reload from storage.
			m_fpadapter = new FloorPlanAdapter(this, m_fpManager.getFloorplanList());
			floorPlanGridView.setAdapter(m_fpadapter);
			// Enables long press on grid items, which routes to onCreateContextMenu and then
			// onContextItemSelected.
			registerForContextMenu(floorPlanGridView);
			updateUI();
		}
		
		addPlanBtn = (Button) findViewById(R.id.button_newfloorplan);
		addPlanBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAddFloor();
			}
		});
		
		Button testimportBtn = (Button) findViewById(R.id.button_testImport);
		testimportBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				testImport();
			}
		});
		
		Button deleteAllBtn = (Button) findViewById(R.id.button_deleteAllFloorplan);
		deleteAllBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteAllfloorplan();
			}
		});
	}
	
	
	/**
	 * Batch-imports every image in Download/FloorPlanTest on external storage, in case-insensitive
	 * name order. Each image keeps its file name, and every success is logged as a line of
	 * Download/TestResult.txt. The method runs on the calling thread, and at the end it shows a
	 * dialog listing the files that failed.
	 */
	protected void testImport() {
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Download/FloorPlanTest" );
		if (file.exists()){
			Toast.makeText(this, "Please wait while importing all the floor plan", Toast.LENGTH_SHORT).show();
			List<String> failedfilelist = new ArrayList<String>();
			String filelist[] = file.list();
			String output = "";
			File outputfile = new File(Environment.getExternalStorageDirectory() + File.separator + "Download/TestResult.txt" );
			// The result file is recreated for each run, so results from earlier runs are not
			// appended.
			if (outputfile.exists()){
				Utility.deleteFile(outputfile.getPath());
			}
			try {
				outputfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Arrays.asList gives a fixed-size list backed by the array, which Collections.sort
			// may reorder in place.
			List<String> list = Arrays.asList(filelist);
			Collections.sort(list, new Comparator<String>() {
			    @Override
			    public int compare(String lhs, String rhs) {
			            return lhs.compareToIgnoreCase(rhs);
			    }
			});
			
			for (String filename : list){
				String filepath = file.getAbsolutePath() + File.separator + filename;
				File imagefile = new File(filepath);
				if (imagefile.isDirectory()){
					continue;
				}
				if (!Utility.isImageFile(filepath)){
					continue;
				}
				Log.d("Test Image", "loading image: " + Utility.getFileName(filepath));
				// On success createFloorPlan has set selectedFloorPlan to the new plan, and the
				// lines below rely on that.
				if (!createFloorPlan(filepath, false, true)){
					Log.d("Test Image", "Failed creating floor plan for " + filepath);
					failedfilelist.add(Utility.getFileName(filepath));
					continue;
				}
				Bitmap bitmap = createBitmap(filepath);
				// One CSV-style line per image: file name, file size in bytes, decoded bitmap byte
				// count, then bitmap width and height.
				String msg = String.format("%s, %d, %d, %d, %d \n", Utility.getFileName(filepath), imagefile.length(), bitmap.getByteCount(), bitmap.getWidth(), bitmap.getHeight());
				Log.d("Test Image", "loaded sucessfully: " + msg);
				output += msg;
				// An uncalibrated plan gets default calibration values. yScale follows the image's
				// aspect ratio, e.g. a 1000x500 bitmap gives 200 * 1000 / 500 = 400.
				if (selectedFloorPlan.xScale == 0){
					selectedFloorPlan.xScale = 200;
					selectedFloorPlan.yScale = selectedFloorPlan.xScale * bitmap.getWidth() / bitmap.getHeight();
					
					// The two reference points are placed actualdist apart around the middle of
					// xScale, both at 50 on the y axis.
					selectedFloorPlan.actualdist = 50;
					selectedFloorPlan.recalibrateX = (selectedFloorPlan.xScale - selectedFloorPlan.actualdist)/2 / selectedFloorPlan.xScale * 100.0f;
					selectedFloorPlan.recalibrateY = 50;
					selectedFloorPlan.recalibrateX2 = (selectedFloorPlan.xScale + selectedFloorPlan.actualdist)/2 / selectedFloorPlan.xScale * 100.0f;
					selectedFloorPlan.recalibrateY2 = 50;
				}
				// Saved whether or not the defaults were applied, so every imported plan is
				// written to its plan file.
				selectedFloorPlan.saveFloorplanToFile();
			}
			try {
				BufferedWriter buf = new BufferedWriter(new FileWriter(outputfile));
				buf.append(output);
				buf.newLine();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reloads the list from storage first, because updateUI decides grid visibility from
			// the adapter count.
			updateFloorplans();
			updateUI();
			// The dialog is shown even when nothing failed, in which case it has no items.
			String[] failedarray = new String[failedfilelist.size()];
			failedfilelist.toArray(failedarray);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Failed Image List");
			builder.setItems(failedarray, null);
			builder.show();
		}else
			Toast.makeText(this, "Directory not exist", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Decodes an image scaled to roughly screen size, then corrects its orientation from EXIF. The
	 * first decode only reads the bounds. The sample size is the larger of the two rounded
	 * image-to-screen ratios. For a 4000x3000 image on a 1080x1920 screen this gives round(3.70) =
	 * 4 against round(1.56) = 2, so 4 is used.
	 */
	private Bitmap createBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int widthRatio = Math.round((float) options.outWidth / size.x);
		int heightRatio = Math.round((float) options.outHeight / size.y);
		if (widthRatio > heightRatio)
	        options.inSampleSize = widthRatio;
	    else
	    	options.inSampleSize = heightRatio;

		// Second pass decodes the pixels using the chosen inSampleSize; a ratio that rounds to 0
		// or 1 leaves the image unscaled.
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		
		// Check if bitmap needs to be rotated
		try {
			ExifInterface exif;
			exif = new ExifInterface(filePath);
			// Orientation values other than 90, 180, and 270 leave the matrix as identity, so the
			// copy below is unrotated.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Matrix matrix = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
			}
			// Any exception from reading EXIF or rotating is swallowed, and the bitmap decoded
			// above is returned as is.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	/**
	 * For every plan shown in the grid, removes the image file, the .afp file beside it, and the
	 * manager entry, then reloads the list from storage.
	 */
	protected void deleteAllfloorplan() {
		for (int i = 0; i < m_fpadapter.getCount(); i++){
			Floorplan fp = (Floorplan) m_fpadapter.getItem(i);
			File file =  new File(fp.floorplanfile);
			// The .afp file sits in the same folder as the image and is named after planname
			// rather than the image file name.
			String afpFilePath = file.getParent() + File.separator + fp.planname + ".afp";
			file.delete();
			Utility.deleteFile(afpFilePath); 
			m_fpManager.removeFloorplan(fp.planname);
		}
		updateFloorplans();
		updateUI();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.devo_action_bar, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the storage check on every resume. The list and the project name are refreshed
		// only when storage is present.
		if (!Utility.isSdCardAvailable()) {
			AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
			builderInner.setTitle(getString(R.string.warning));
			builderInner.setMessage(R.string.no_external_storage);
			builderInner.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(getApplicationContext(), R.string.exiting_app, Toast.LENGTH_LONG).show();
					dialog.dismiss();
					FloorplanActivity.this.finish();
				}
			});
			AlertDialog alert = builderInner.create();
			alert.show();
		} else {
			TextView projectnameView = (TextView) findViewById(R.id.textView_projectName);
			projectnameView.setText(DevoAndroidApplication.GetProjectManager().getOpenedProjectName());
			//update
			updateFloorplans();
			// Records this screen as the last one visited in the application-wide state.
			DevoAndroidApplication.lastPage = "floorplan";			
		}
	}
	
	@Override
	protected void onPause() {
		if (!Utility.isSdCardAvailable()) {
			AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
			builderInner.setTitle(getString(R.string.warning));
			builderInner.setMessage(R.string.no_external_storage);
			builderInner.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(getApplicationContext(), R.string.exiting_app, Toast.LENGTH_LONG).show();
					dialog.dismiss();
					FloorplanActivity.this.finish();
				}
			});
			AlertDialog alert = builderInner.create();
			alert.show();
		} else {
			// Runs only when storage is present, since the adapter exists only if onCreate found
			// storage.
			m_fpadapter.notifyDataSetInvalidated();
		}
		super.onPause();
	}
	
	/**
	 * Asks for confirmation. Only "yes" deletes the image, its .afp file, and the manager entry
	 * for selectedFloorPlan as it is when the button is pressed.
	 */
	private void deleteFloorplan() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(getString(R.string.del_floorplan));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File file =  new File(selectedFloorPlan.floorplanfile);
				String afpFilePath = file.getParent() + File.separator + selectedFloorPlan.planname + ".afp";
				file.delete();
				Utility.deleteFile(afpFilePath); 
				m_fpManager.removeFloorplan(selectedFloorPlan.getFloorplanName());
				m_fpadapter.notifyDataSetInvalidated();
				updateFloorplans();
				updateUI();
			}
		});
		builder.setNegativeButton(getString(R.string.no), null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reloads from storage, then gives the adapter the manager's new list. Callers follow with
	 * updateUI when visibility may change.
	 */
	private void updateFloorplans() {
		m_fpManager.loadFloorplanList();
		m_fpadapter.updateFloorplanList(m_fpManager.getFloorplanList());
		m_fpadapter.notifyDataSetChanged();
	}
	
	private void updateUI() {
		TextView notification = (TextView) findViewById(R.id.textView_noFloorPlan);
		if (m_fpadapter.getCount() == 0) {
			floorPlanGridView.setVisibility(View.INVISIBLE);
			// A visibility of 0 is View.VISIBLE.
			notification.setVisibility(0);
			notification.setText("No floor plan is available. Please add new floor plans.");
		} else {
			floorPlanGridView.setVisibility(View.VISIBLE);
			notification.setVisibility(View.INVISIBLE);
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v == floorPlanGridView) {
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Pins selectedFloorPlan to the long-pressed item, so the menu actions in
			// onContextItemSelected act on it.
			selectedFloorPlan = (Floorplan) floorPlanGridView.getItemAtPosition(acmi.position);
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.floorplan_list_context_menu, menu);
		// The header uses selectedFloorPlan, so a menu built for any view other than the grid
		// shows the previously selected plan.
		menu.setHeaderTitle(selectedFloorPlan.planname);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		case R.id.item_openfp:
			openFloorPlan();
			break;
		case R.id.item_calibrationfp:
			calibrateFloorPlan();
			break;
		case R.id.item_deletefp:
			deleteFloorplan();
			break;
		default:
			break;
		}
		// Items are handled above, then the result of the base class is returned.
		return super.onContextItemSelected(item);
	}

	private void calibrateFloorPlan() {
		Intent j_intent = new Intent(this, FloorplanCalibrationActivity.class);
		//pass the object in the Bundle
		j_intent.putExtra("Floorplan", selectedFloorPlan);        
		startActivityForResult(j_intent, INTENT_REQUEST_CALIBRATION);
	}

	private void openFloorPlan() {
		// Only calibrated plans can be surveyed; others just get a hint pointing to the long-press
		// menu.
		if (!selectedFloorPlan.getIsCalibrated()) {
			Toast.makeText(this, "Please calibrate floor plan from the \"tap and hold\" menu.",
					Toast.LENGTH_SHORT).show();
		} else {
			// Temporary survey data is cleared before each new survey. Only the plan name is
			// passed, so the survey screen must look the plan up itself.
			Utility.deleteTempSurveydata();

			Intent n_intent = new Intent(this, SurveyActivity.class);
			n_intent.putExtra("FloorplanName", selectedFloorPlan.planname);
			startActivity(n_intent);
		}
	}

	private void openAddFloor() {
		// Adding stops once the manager reports its limit, which the message states as 30.
		if (m_fpManager.getReachedMax()) {
			Toast.makeText(this, "Up to 30 Floorplans supported",
					Toast.LENGTH_SHORT).show();
		} else {
			String[] addPhoto = { "Camera", "Gallery", "Storage" };
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Select floor plan");
			// The dialog's item index picks the source, matching the order of addPhoto: 0 is
			// camera, 1 is gallery, 2 is storage.
			dialog.setItems(addPhoto, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					try {
						if (id == 0) {
							// The camera writes directly into the FloorPlan folder, so the folder
							// is created first if needed.
							File path = new File(Utility.getDevoSurveyDBDirectory() + File.separator + FLOOR_PLAN_FOLDER_NAME);
							if (!path.exists()) {
								path.mkdirs();
							}
							Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							File imageFile = new File(path, FLOOR_PLAN_NAME_CAMERA);
							Uri imageFileUri = Uri.fromFile(imageFile);
							// With EXTRA_OUTPUT set the camera returns no path, so
							// onActivityResult rebuilds it from the same constants.
							captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
							startActivityForResult(captureIntent, INTENT_REQUEST_CAMERA);
						}
						if (id == 1) {
							Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(galleryIntent, INTENT_REQUEST_GALLARY);
						}
						if (id == 2) {
							Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
							fileIntent.setType("file/*");
							startActivityForResult(fileIntent, INTENT_REQUEST_FILE);
						}
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_application_available, Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTENT_REQUEST_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				// Image captured and saved to fileUri specified in the Intent
				String imageFilePath = Utility.getDevoSurveyDBDirectory() + File.separator + FLOOR_PLAN_FOLDER_NAME + File.separator + FLOOR_PLAN_NAME_CAMERA;
				// After a successful capture the plan is saved first, then opened for calibration.
				if (createFloorPlan(imageFilePath, false, true)) {
					selectedFloorPlan.saveFloorplanToFile();
					calibrateFloorPlan();
				}
			}
		} else if (requestCode == INTENT_REQUEST_GALLARY) {
			if (resultCode == Activity.RESULT_OK) {
				// The gallery returns a content Uri; the file path is read from its DATA column.
				// An empty or null cursor leaves the path null, and createFloorPlan then reports
				// an invalid file.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				String imageFilePath = null;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						imageFilePath = cursor.getString(columnIndex);
					}
					cursor.close();
				}
				if (createFloorPlan(imageFilePath, false, true)) {
					selectedFloorPlan.saveFloorplanToFile();
					calibrateFloorPlan();
				}
			}
		} else if (requestCode == INTENT_REQUEST_FILE) {
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = data.getData();
				String imageFilePath = null;
				// A file Uri already holds the path. A content Uri is resolved through the DATA
				// column. Any other scheme leaves the path null.
				if (selectedImage.getScheme().equalsIgnoreCase("file")) {
					imageFilePath = selectedImage.getPath();
				} else if (selectedImage.getScheme().equalsIgnoreCase("content")) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						imageFilePath = cursor.getString(columnIndex);
						cursor.close();
					}
				}
				if (createFloorPlan(imageFilePath, false, true)) {
					selectedFloorPlan.saveFloorplanToFile();
					calibrateFloorPlan();
				}
			}
		} else if (requestCode == INTENT_REQUEST_CALIBRATION) {

			if (resultCode == Activity.RESULT_OK) {
				// The calibration screen returns the edited Floorplan under the same "Floorplan"
				// key. It is written to its file, then the manager reloads so the grid sees the
				// calibrated state.
				Bundle b = data.getExtras();
				Floorplan flp = (Floorplan) b.get("Floorplan");
				if (flp == null) {
					return;
				}
				flp.saveFloorplanToFile();
				m_fpManager.loadFloorplanList();
			} else {
				Toast.makeText(this, R.string.calibrate_canceled, Toast.LENGTH_SHORT).show();
			}
			// Runs for both saved and cancelled calibration, so the grid and its empty-state text
			// are always refreshed.
			m_fpadapter.notifyDataSetChanged();
			floorPlanGridView.invalidateViews();
			updateUI();
		}
	}

	
	/**
	 * Builds a new plan from an image path and returns true only if the copy or rename worked and
	 * the manager accepted the plan. selectedFloorPlan is replaced as soon as the image loads,
	 * even if a later step fails. With keepOriginalFileName the manager derives the name from the
	 * image's base name; otherwise it picks a name from null.
	 */
	private Boolean createFloorPlan(String imageFilepath, Boolean deleteOriginalImageFile, Boolean keepOriginalFileName) {
		Boolean success = false;
		ImageLoader imageloader = new ImageLoader(this);

		if ((imageFilepath != null) && Utility.getIsImageFormatSupported(imageFilepath)) {
			// The decoded bitmap only proves the image can be loaded; a null result is reported as
			// out of memory and nothing is created.
			Bitmap bitmap = imageloader.getBitmap(imageFilepath, false, 300, null);
			if (bitmap == null) {
				Toast.makeText(this, "Failed Loading the image - Out of memory", Toast.LENGTH_SHORT).show();
				return false;
			}
				
			selectedFloorPlan = new Floorplan();

			if (keepOriginalFileName) {
				String filename = Utility.getFileNameWithoutExtension(imageFilepath);
				selectedFloorPlan.planname = m_fpManager.getNextFloorPlanAvailableName(getApplicationContext(), filename);
			} else {
				selectedFloorPlan.planname = m_fpManager.getNextFloorPlanAvailableName(getApplicationContext(), null);
			}

			String ext = Utility.getFileNameExtension(imageFilepath);
			// The stored image keeps the source extension, e.g. plan name "lobby" with extension
			// ".jpg" gives dbPrjPath/lobby.jpg. createFloorPlanImage relies on this to detect JPEG
			// files.
			selectedFloorPlan.floorplanfile = selectedFloorPlan.dbPrjPath + File.separator + selectedFloorPlan.planname + ext;
			
			Boolean ret = true;
			if (deleteOriginalImageFile) {
				// The rename moves the original into the project folder, and ret stays true
				// whatever the rename does.
				Utility.renameFile(imageFilepath, selectedFloorPlan.floorplanfile);
			} else {
				try {
					ret = createFloorPlanImage(imageFilepath, selectedFloorPlan.floorplanfile);
				} catch (NullPointerException e) {
					e.printStackTrace();
					return false;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return false;
				}
			}
			// Registering with the manager is skipped when the image could not be written, so no
			// entry points to a missing file.
			success = ret ? m_fpManager.addFloorplan(selectedFloorPlan) : false;

		} else {
			Toast.makeText(this, "Invalid Image File Extension", Toast.LENGTH_SHORT).show();
		}

		return success;
	}

	/*
	 * Creates the final floor plan image in the project folder. It adjusts the image orientation of jpg files.
	 * Copies the image file to the project folder without any modification if the file format is not jpg.
	 */
	private boolean createFloorPlanImage(String imageFile, String floorPlan) {
		// Stays false on every exception path. Only a finished copy, or the rotation branch
		// returning early, reports success.
		boolean copied = false;

		try {
			// Check if the image is jpg, otherwise just copy the original image to the project path.
			if (Utility.getFileNameExtension(floorPlan).compareToIgnoreCase(".jpg") == 0) {
				ExifInterface exif = new ExifInterface(imageFile);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				// Rotate image based on exif information.
				boolean rotateImage = false;
				// Only the three rotations need a rewrite; any other orientation value falls
				// through to a plain copy.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90
						|| orientation == ExifInterface.ORIENTATION_ROTATE_180
						|| orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					rotateImage = true;
				}

				Matrix matrix = new Matrix();
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					matrix.postRotate(90);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					matrix.postRotate(180);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					matrix.postRotate(270);
				}

				if (rotateImage) {
					File file = new File(floorPlan);
					OutputStream fOut = new FileOutputStream(file);
					try {
						Bitmap oldImage = BitmapFactory.decodeFile(imageFile);
						oldImage = Bitmap.createBitmap(oldImage, 0, 0, oldImage.getWidth(), oldImage.getHeight(), matrix, true);
						// The rotated image is re-encoded as JPEG at quality 85. The finally block
						// closes the stream even if decoding or compression throws.
						oldImage.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
					} finally {
						fOut.close();
					}
					return true;
				}
			}
			
			//This calls also handles image files that don't require rotation.
			Utility.copyFile(new File(imageFile), new File(floorPlan));
			copied = true;
		} catch (IOException e) {
			e.printStackTrace();
			copied = false;
		} catch (Exception e) {
		}

		return copied;
	}
}
