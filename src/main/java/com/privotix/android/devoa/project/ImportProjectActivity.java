/*
 * Shows the project import screen, whose single button returns to HomeDevoActivity.
 */
package com.privotix.android.devoa.project;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privotix.android.devoa.HomeDevoActivity;
import com.privotix.android.devoa.R;

public class ImportProjectActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.project_import);
		Button view = (Button)findViewById(R.id.button_import_viewProject);
		view.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View arg0) {
				
				Intent intent = new Intent(getApplicationContext(),HomeDevoActivity.class);
				// CLEAR_TOP finishes the activities above an existing HomeDevoActivity in the task
				// instead of stacking another screen on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);	
			}
			
		});
		
		Uri data = getIntent().getData();
		// Clearing the data means a later getIntent() in this activity no longer sees the URI.
		if(data != null){
			//Clear the intent data
			getIntent().setData(null);
		}
		
		
		
	}
	
}
