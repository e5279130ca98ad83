package com.privotix.android.devoa.userexperience;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.privotix.android.devoa.R;

// Dialog for choosing the type of a new test
public class UxNewTestFragment extends DialogFragment {
	
	public Spinner spinner;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.ux_new_test_config_dialog, null);
        
        spinner = (Spinner) view.findViewById(R.id.ux_new_test_type);
        
        // The entries of test_types_array must follow the order AddNewTestConfig expects: DNS,
        // Ping, Trace, HTTP, FTP, Video, Audio, Browse, YouTube.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.test_types_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Inflate and set the layout for the dialog
        builder.setView(view)
        // Add action buttons
               .setPositiveButton("Add New", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   
                	   // get the views from the dialog, that way we can get the selected type
                	   Dialog v = Dialog.class.cast(dialog);
                	   spinner = (Spinner) v.findViewById(R.id.ux_new_test_type);
                	   
                	   int position = spinner.getSelectedItemPosition();
                	   
                	   // The host must be UxTestProfileActivity; it adds the config, rebuilds the
                	   // blocks and serializes.
                	   UxTestProfileActivity callingActivity = (UxTestProfileActivity) getActivity();
                	   callingActivity.AddNewTestConfig(position);
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       UxNewTestFragment.this.getDialog().cancel();
                   }
               });      
        return builder.create();
    }
	
}
