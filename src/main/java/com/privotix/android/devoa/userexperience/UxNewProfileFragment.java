/*
 * Asks for a new test profile name and hands it to the hosting UserExperienceActivity. The Add New
 * handler trims the text and then rejects it, with a toast and no profile added, in three cases:
 * the name is empty, it matches an existing profile ignoring case, or it contains any character
 * from the pattern. Only a name that passes all checks reaches AddNewTestProfile, which adds it to
 * the engine and refreshes the list. The host must be a UserExperienceActivity, because the
 * handler casts getActivity() to that type.
 */
package com.privotix.android.devoa.userexperience;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

import com.privotix.android.devoa.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Dialog for entering new profile name
public class UxNewProfileFragment extends DialogFragment {
	
	public EditText editText;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.ux_new_profile_dialog, null))
        // Add action buttons
               .setPositiveButton("Add New", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   
                	   // get the views from the dialog, that way we can get the entered variables
                	   Dialog v = Dialog.class.cast(dialog);
                	   // Read from the shown dialog, since the inflated view is not kept.
                	   editText = (EditText) v.findViewById(R.id.ux_new_profile_name);
                	   
                	   // get the test name they set
                	   String profileName = editText.getText().toString();
                	   // Trimming means "  " becomes empty, and " Lab " is checked and stored as
                	   // "Lab".
                	   profileName = profileName.trim();
                	   
                	   UserExperienceActivity callingActivity = (UserExperienceActivity)getActivity();
                	   
                	   // Because of the trim above, input made only of spaces also ends here.
                	   if (profileName.isEmpty())
                	   {
                		   Toast toast = Toast.makeText(callingActivity.getApplicationContext(), "Test profile name cannot be empty", Toast.LENGTH_LONG);
       		    		   toast.show();

                	   } else if (profileName.trim().length() < 1) {
                		   
                	       Toast toast = Toast.makeText(callingActivity.getApplicationContext(), "Profile name cannot be all whitespace", Toast.LENGTH_LONG);
     		    		   toast.show();
                		   
                	   } else {
                		   
                		   for (int i=0; i < callingActivity.eng.mTestProfiles.size(); ++i)
                		   {
                			   // Case is ignored, so "office" is rejected when "Office" exists.
                			   if (profileName.equalsIgnoreCase(callingActivity.eng.mTestProfiles.get(i).mTestProfileName))
                			   {
                				   Toast toast = Toast.makeText(callingActivity.getApplicationContext(), "Duplicate name for test profile", Toast.LENGTH_LONG);
                       		    	toast.show();
                       		    	return;
                			   }
                		   }
                		   
                		   // Rejects a double quote, slash, colon, asterisk, question mark, angle
                		   // brackets or pipe.
                		   Pattern p = Pattern.compile("[\"\\/:*?<>|]");
                		   Matcher m = p.matcher(profileName);
                		   
                		   // find() matches anywhere in the name, so "a/b" is rejected.
                		   if (m.find() == true) {
                    		    Toast toast = Toast.makeText(callingActivity.getApplicationContext(), "Profile name has invalid characters", Toast.LENGTH_LONG);
                    		   	toast.show();
                    		   	return;
                    	   }
                		   
              			   callingActivity.AddNewTestProfile(profileName);

                	   }
                	   
                	   
                	   
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Dismisses the dialog without adding anything.
                       UxNewProfileFragment.this.getDialog().cancel();
                   }
               });      
        return builder.create();
    }
	
}
