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

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.engine.AmWifiManager;

// Picker for BSSID
public class UxBssidChooserFragment extends DialogFragment {
	
	public Spinner spinner;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	super.onCreateDialog(savedInstanceState);
    	
    	// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        View view = inflater.inflate(R.layout.ux_choose_bssid_dialog, null);
	    
        
        spinner = (Spinner) view.findViewById(R.id.spinner_choose_bssid);
        
        // Get the local wifi manager
        AmWifiManager wifimanger = DevoAndroidApplication.GetWiFiManager();
        
        // Entries are the access point MAC strings, sorted ascending. The Select handler does
        // nothing without an entry, since getSelectedItem() returns null when nothing is selected.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, wifimanger.getApMacStringsSortedAlphaAsc());
        spinner.setAdapter(adapter);
        
        builder.setView(view)
        .setPositiveButton("Select", new DialogInterface.OnClickListener() {
        	
        	
        	
               public void onClick(DialogInterface dialog, int id) { 
            	   
            	   // get the views from the dialog, that way we can get the selected variables
            	   Dialog v = Dialog.class.cast(dialog);
            	   // Looked up again from the dialog, which resolves to the same spinner built
            	   // above.
            	   spinner = (Spinner) v.findViewById(R.id.spinner_choose_bssid);
            	   
            	   // retrieve the selected item
            	   Object selected = spinner.getSelectedItem();
            	   if (selected == null) {
            		   return;
            	   }
            	   String bssid = selected.toString();
            	   
            	   EditUxTestActivityConnection callingActivity = (EditUxTestActivityConnection) getActivity();
            	   // The dialog closes after this call; the host is responsible for storing the
            	   // chosen BSSID.
            	   callingActivity.SetSelectedBSSID(bssid);
            	   
               }
           })
           
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // User cancelled the dialog
               }
           });     
        
        
        return builder.create();
	    
    }
    
    
}
