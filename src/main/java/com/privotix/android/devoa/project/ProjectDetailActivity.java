/*
 * Edits an existing project, or creates a new one when the launching intent carries no
 * SELECTED_PROJECT_NAME extra. onCreate binds the form fields, then prepareProjectData either
 * fills them from the ProjectsManager's project or switches to create mode and stamps the current
 * date. The save button routes to createProject or saveProject, and both run validateInput first.
 * A created project is registered with the manager and the screen finishes with RESULT_OK, while
 * an edit stays open and reports the outcome in a toast.
 */
package com.privotix.android.devoa.project;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.engine.ProjectsManager;
import com.privotix.android.devoa.util.Utility;
import com.privotix.android.devoa.util.ValidateHelper;

public class ProjectDetailActivity extends MyBaseActivity {
	private ProjectsManager projectManager;
	TextView projectName;
	EditText projectnameedittext;
	EditText projectowneredittext;
	EditText projecttimeedittext;
	EditText projectannotationtext;
	/**
	 * The project being edited, or in create mode the object built on the first save press; it is
	 * reset to null when creation fails.
	 */
	private ProjectData selectedProject;
	/**
	 * Set only by prepareProjectData when no project name is passed in; it picks both the button
	 * label and the save path.
	 */
	boolean isCreatingNewProject = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_detail);
		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.test_project);
		projectManager = DevoAndroidApplication.GetProjectManager();
		projectName = (TextView) findViewById(R.id.textView_projectName);
		// The title shows the project currently opened in the manager, which need not be the one
		// being edited.
		projectName.setText(projectManager.getOpenedProjectName());
		projectnameedittext = (EditText) findViewById(R.id.editText_project_name);
		projectowneredittext = (EditText) findViewById(R.id.editText_project_owner);
		projecttimeedittext = (EditText) findViewById(R.id.editText_project_creation_time);
		// The creation time is display-only, since the field cannot take focus from touch.
		projecttimeedittext.setFocusableInTouchMode(false);
		projectannotationtext = (EditText) findViewById(R.id.editText_project_annotation);

		// This must run before the isCreatingNewProject check below, because it is what sets that
		// flag.
		prepareProjectData();
		Button savebutton = (Button) findViewById(R.id.button_saveproject);
		savebutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isCreatingNewProject) {
					createProject();
				} else {
					ProjectDetailActivity.this.saveProject();
				}

			}
		});

		if (isCreatingNewProject) {
			savebutton.setText(R.string.create);
		}
	}

	private void prepareProjectData() {
		String selectedProjectName = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing bundle and a missing key both leave the name null, which selects create
			// mode.
			selectedProjectName = bundle.getString("SELECTED_PROJECT_NAME",
					null);
		}
		if (selectedProjectName != null) {
			// The name passed in is expected to exist in the manager, because the result is used
			// below without a null check.
			selectedProject = projectManager
					.getProjectbyName(selectedProjectName);
			projectnameedittext.setText(selectedProject.getProjectName());
			projectowneredittext.setText(selectedProject.getProjectOwnerName());
			projecttimeedittext.setText(selectedProject
					.getProjectCreationTimeString());
			projectannotationtext
					.setText(selectedProject.getProjectAnnotation());

			// The default project keeps its name, so its name field is locked against touch
			// editing.
			if (selectedProject.isDefaultProject) {
				projectnameedittext.setFocusableInTouchMode(false);
			}
		} else {
			this.isCreatingNewProject = true;
			projecttimeedittext.setText(Utility.GetDateNowString());
		}
	}

	@Override
	public void onBackPressed() {

		// Reports RESULT_OK with an empty intent on every back press, whether or not anything was
		// saved.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();

		super.onBackPressed();
	}

	/**
	 * Applies the form to the existing project. It renames through the manager only when the name
	 * differs, then sets the owner and annotation and persists them with SaveProj.
	 */
	private void saveProject() {
		if (selectedProject == null) {
			return;
		}
		if (!this.validateInput()) {
			return;
		}

		String originalName = selectedProject.getProjectName();
		String newName = projectnameedittext.getText().toString().trim();
		// Example: changing "Demo" to "demo" counts as the same name, so no rename or duplicate
		// check runs, and the project keeps "Demo".
		if (!newName.equalsIgnoreCase(originalName)) {
			String openedProjectName = projectManager.getOpenedProjectName();
			// The currently opened project cannot be renamed, and this check also ignores case.
			if (originalName.equalsIgnoreCase(openedProjectName)) {
				Toast.makeText(
						this,
						R.string.can_not_change_the_name_for_the_project_that_is_currently_opened,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// A name already used by another project is rejected before renameProject is called,
			// so nothing changes on a clash.
			if (projectManager.getProjectbyName(newName) != null) {
				Toast.makeText(this, R.string.dup_project_name,
						Toast.LENGTH_SHORT).show();
				return;
			}
			projectManager.renameProject(originalName, newName);
		}
		selectedProject.setProjectOwnerName(projectowneredittext.getText()
				.toString().trim());
		selectedProject.setProjectAnnotation(projectannotationtext.getText()
				.toString().trim());

		boolean isSaved = selectedProject.SaveProj();
		if (isSaved) {
			Toast.makeText(this, R.string.project_saved, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this, R.string.project_failed_to_save,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a ProjectData from the form and asks it to create itself. A CreateProj result of 0
	 * means success, and any other value is reported as a duplicate name.
	 */
	protected void createProject() {
		if (selectedProject == null) {
			selectedProject = new ProjectData();
		}
		if (!validateInput())
			return;
		selectedProject.setProjectName(this.projectnameedittext.getText()
				.toString().trim());
		selectedProject.setProjectOwnerName(projectowneredittext.getText()
				.toString().trim());
		selectedProject.setProjectAnnotation(projectannotationtext.getText()
				.toString().trim());

		int result = selectedProject.CreateProj();
		if (result == 0) {

			// The project is added to the manager only after a successful create, and then the
			// screen closes.
			projectManager.addProject(selectedProject);

			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		} else {
			selectedProject = null;
			Toast.makeText(this, R.string.dup_project_name, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Checks the name, then the owner, then the annotation, and shows the first error message that
	 * ValidateHelper returns. The owner check passes true where the name check passes false. It
	 * returns true only when all three checks return null.
	 */
	private boolean validateInput() {
		boolean inputValid = false;
		String name_string = this.projectnameedittext.getText().toString()
				.trim();
		String error_message = ValidateHelper.generateNameCheckingMessage(
				name_string, "Project Name", false);
		if (error_message != null) {
			Toast.makeText(this, error_message, Toast.LENGTH_SHORT).show();
			return inputValid;
		} else {
			name_string = projectowneredittext.getText().toString().trim();
			error_message = ValidateHelper.generateNameCheckingMessage(
					name_string, "Project Owner", true);
			if (error_message != null) {
				Toast.makeText(this, error_message, Toast.LENGTH_SHORT).show();
				return inputValid;
			} else {
				String annotation_string = projectannotationtext.getText()
						.toString().trim();
				error_message = ValidateHelper
						.generateAnnotationCheckingMessage(annotation_string,
								"Annotation");
				if (error_message != null) {
					Toast.makeText(this, error_message, Toast.LENGTH_SHORT)
							.show();
					return inputValid;
				}

			}
		}

		inputValid = true;
		return inputValid;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.devo_action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

}
