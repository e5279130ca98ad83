package com.privotix.android.devoa.userexperience;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.ProjectData;

/**
 * What the test edit screens share: the name field, Delete, Save and Cancel, the dirty state that
 * shows Save and Cancel through ReflectDirty, and the success-rate spinner. A screen looks up its
 * own fields in FindFields, fills them in ShowFields and checks and writes them in SaveFields.
 */
public abstract class EditUxTestActivity extends MyBaseActivity
    implements TextWatcher,
    AdapterView.OnItemSelectedListener,
    CompoundButton.OnCheckedChangeListener
{

	public EditText testName;
	public Spinner successRate;
	public ImageButton btnDelete;
	public ImageButton btnSave;
	public ImageButton btnCancel;	
	public boolean dirty;
	
	private UxTestConfig config;
	private int shownRatePosition = AdapterView.INVALID_POSITION;
	
	/**
	 * Looks up the screen's own views and registers this activity as their listener.
	 */
	protected abstract void FindFields();
	
	/**
	 * Fills the name and the screen's own views from the config.
	 */
	protected abstract void ShowFields();
	
	/**
	 * Runs after the name checks. Checks every field first and shows the alert of the first one
	 * out of range, returning false with the config unchanged; otherwise writes the name and the
	 * fields into the config and returns true. A number that does not parse throws
	 * NumberFormatException, and Save then closes the screen with the config unchanged.
	 */
	protected abstract boolean SaveFields();
	
    public void ReflectDirty()
    {
    	if (dirty)
    	{
    		btnSave.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);            
    	}
    	else
    	{
            btnSave.setVisibility(View.INVISIBLE);
            btnCancel.setVisibility(View.INVISIBLE);    		
    	}
    }
    
    /**
     * Shows the message with an OK button; the form stays open.
     */
    static void ShowAlert(Context context, String message)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setMessage(message)
    	       .setCancelable(false)
    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() { 
    	           public void onClick(DialogInterface dialog, int id) {
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    /**
     * Shows the message and returns true when value lies outside min to max inclusive.
     */
    protected boolean OutOfRange(float value, float min, float max, String message)
    {
    	if (value < min || value > max) {
    		ShowAlert(this, message);
    		return true;
    	}
    	return false;
    }
    
    /**
     * Called from onCreate with the static config the screen was given through SetTestConfig.
     */
	protected void CreateForm(int layoutId, int iconId, String title, UxTestConfig testConfig)
	{
		config = testConfig;
	    setContentView(layoutId);
	    
	    ActionBar bar = getActionBar();
        bar.show();
        bar.setIcon(iconId);
        // Keeps the soft keyboard closed when the form opens, even though an EditText takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   	

        this.setTitle(title);
        
        TextView textViewPrj = (TextView)findViewById(R.id.textViewProjectName);
        ProjectData prj = DevoAndroidApplication.GetProjectManager().getOpenedProject(); 
        
    	if (null != prj)
    		textViewPrj.setText(prj.getProjectName());
    	else
    		textViewPrj.setText("(No project open)");
	    
        testName = (EditText)findViewById(R.id.editTextTestName);
        btnDelete = (ImageButton)findViewById(R.id.btnDelete);
        btnSave = (ImageButton)findViewById(R.id.btnSave);
        btnCancel = (ImageButton)findViewById(R.id.btnCancel);
        
        // Any edit marks the form dirty. The watchers also fire for the setText calls in
        // ShowFields; dirty is cleared again at the end of this method.
        testName.addTextChangedListener(this);
        FindFields();
        
        // Asks before deleting. Yes removes the config and closes the screen; No only dismisses
        // the dialog.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(EditUxTestActivity.this);
            	builder.setTitle("Confirm Delete");
            	builder.setMessage("Do you want to delete this test?");

            	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int which) {
            	    	UserExperienceActivity.eng.DeleteTestConfig(config);
            	    	dialog.dismiss();
            	    	finish();
            	    }
            	});

            	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int which) {
            	    	dialog.dismiss();
            	    }
            	});

            	AlertDialog alert = builder.create();
            	alert.show();
            }
        });
        
        
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// All the checks run before any field of the config is written, so a rejection
            	// leaves the config as it was.
            	try{
                	String strTestName = testName.getText().toString().trim();
                	if(strTestName.isEmpty()) {   // Do not allow empty test name
                		ShowAlert(EditUxTestActivity.this, "Test name cannot be blank. Please enter a test name.");
                		return;
                	}
                	if(!UxTestProfileActivity.testProfile.IsTestNameUnique(strTestName, config)){   // Do not allow duplicate test name
                		ShowAlert(EditUxTestActivity.this, "Test name already exists. Please enter a different test name.");
                		return;
	                }
                	if (!SaveFields())
                		return;
            	}catch(NumberFormatException exception)
    			{
    			}
              	  	       
            	// Serializes every test, not only this one.
            	UserExperienceEngine.SerializeAll();
            	finish();
            	}
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	finish();
        }
        });        
		
        ShowFields();
	    
	    // Opens in a clean state, with Save and Cancel hidden until something marks the form
	    // dirty.
	    dirty = false;
	    ReflectDirty();
	    if (successRate != null)
	    	shownRatePosition = successRate.getSelectedItemPosition();
	}
	
	/**
	 * For the screens with a success-rate spinner, called from FindFields.
	 */
	protected void FindSuccessRate()
	{
        successRate = (Spinner)findViewById(R.id.spinnerSuccessRate);
        successRate.setOnItemSelectedListener(this);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.success_rate_ping_types_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        successRate.setAdapter(adapter);
	}
	
	/**
	 * Position i of success_rate_ping_types_array is (i + 1) * 20 percent. A rate other than 20,
	 * 40, 60, 80 or 100 leaves the first entry selected.
	 */
	protected void ShowSuccessRate(int rate)
	{
		if (rate >= 20 && rate <= 100 && rate % 20 == 0)
			successRate.setSelection(rate / 20 - 1);
	}
	
	/**
	 * The rate of the selected entry; with no entry selected, the given rate.
	 */
	protected int SelectedSuccessRate(int rate)
	{
		int position = successRate.getSelectedItemPosition();
		if (position >= 0 && position <= 4)
			return (position + 1) * 20;
		return rate;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		dirty = false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.devo_action_bar, menu);
	    return true;
	}


	@Override
	public void afterTextChanged(Editable arg0)
	{
		dirty = true;
		ReflectDirty();
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		dirty = true;
		ReflectDirty();		
	}


	/**
	 * A selection on the success-rate spinner other than the one shown when the form opened
	 * marks the form dirty.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if (position == shownRatePosition)
			return;
		dirty = true;
		ReflectDirty();		
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		
	}

}
