/*
 * Lets the user pick the target of a device finder task and hands its MAC address to
 * TaskDetailActivity. The address comes either from tapping an access point taken from the
 * application's shared WiFi data set, or from typing it by hand. onCreate wires a switch that
 * swaps the device list and the manual input layout, a Find button that runs findDevice, and a
 * list click that runs SelectDevice. Both paths put the same extras, with task type 4 and the
 * address as both device and result name, and finish this activity before starting the detail
 * screen. APListAdapter draws each access point as a row showing its SSID, address, signal,
 * channel, band and security.
 */
package com.privotix.android.devoa.taskresult;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.util.DisplayConversion;
import com.privotix.android.devoa.util.ValidateHelper;
import com.privotix.android.devoa.util.WiFiUtility;

import java.util.List;

/**
 * Task creation page for the device finder task
 */
public class TaskCreationFinderActivity extends MyBaseActivity
{
	
	private EditText finderMacText = null;
	private Switch  finderManualInputSwitch = null;
	private TextView finderSwitchText = null;
	private LinearLayout finderDeviceListLayout = null;
	private LinearLayout finderDeviceInputLayout = null;
	private ListView finderDeviceList = null;
	private Button finderFindButton = null;
	/**
	 * Length of a colon-separated MAC address, six two-digit pairs plus five colons, as in
	 * 00:11:22:33:44:55; SelectDevice cuts each BSSID to this many characters.
	 */
	private static final int MAC_STRING_LENGTH = 17;

	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_creation_finder);
        // Sets up action bar icon
		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.test_task);
		
		//set up the layout for the page
		finderDeviceListLayout = (LinearLayout) findViewById(R.id.layout_taskCreation_DeviceList);
		finderDeviceInputLayout = (LinearLayout) findViewById(R.id.layout_taskCreation_DeviceInput);
		finderFindButton = (Button) findViewById(R.id.button_taskCreation_finderFind);
		finderFindButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				findDevice();
			}	
		});
		
		finderSwitchText = (TextView) findViewById(R.id.textView_taskCreation_finderSwitch);
		
		//sets up mac address text
		finderMacText = (EditText) findViewById(R.id.editText_taskCreation_finderMac);
		
		//sets up switch and set default value to be true
		// Use the switch to show or hide controls should be displayed in the current run
		finderManualInputSwitch = (Switch) findViewById(R.id.switch_taskCreation_finderManualInput);
		// Checked means list mode, so the page opens with the device list shown and the manual
		// input hidden.
		finderManualInputSwitch.setChecked(true);
		finderManualInputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			
			
		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				SetLayoutVisibility();
			}
		});
		
		// Called once here because setChecked ran before the listener was attached, so the initial
		// layout would otherwise never be applied.
		SetLayoutVisibility();	
		

		//gets wifi data from DevoWiFiDataSet
		// Sets up the device list for display purpose
		DevoWiFiDataSet mDevoTaskWiFiEnv = DevoAndroidApplication.GetWifiObj();
		finderDeviceList = (ListView) findViewById(R.id.listView_taskCreation_Finder);
		// The adapter keeps the list reference returned by GetAllAPList at this moment rather than
		// copying it.
		finderDeviceList.setAdapter(new APListAdapter(this, mDevoTaskWiFiEnv.GetAllAPList()));	
		finderDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
				{
					WiFiAP ap = (WiFiAP) finderDeviceList.getItemAtPosition(pos);
					// Ignores the click if no access point is found at that position.
					if(ap != null)
						SelectDevice(ap.BSSID);
				}
			}
        );
		
	}
	
	

	protected void findDevice() 
	{
		// Nothing happens unless ValidateHelper accepts the field as a MAC address; the text is
		// trimmed before use, so surrounding spaces never reach the task.
		if (ValidateHelper.isMacAddress(finderMacText, true))
		{
			final String mac = finderMacText.getText().toString().trim(); 
			Intent i = new Intent(this, TaskDetailActivity.class);
			i.putExtra("TASK_STATE", 1);
			i.putExtra("TASK_FINDER_DEVICE", mac);
			i.putExtra("TASK_RESULT_NAME", mac);
			i.putExtra("CREATE_TASK_TYPE", 4);
			// finish() runs before startActivity, so this page leaves the back stack and Back from
			// TaskDetailActivity does not return here; TASK_STATE 1 and CREATE_TASK_TYPE 4 match
			// the list path in SelectDevice.
			this.finish();
			startActivity(i);
		}
	}



	protected void SelectDevice(String mBSSID) 
	{
		// Keeps only the first 17 characters of the BSSID; a BSSID shorter than 17 characters
		// makes substring throw StringIndexOutOfBoundsException.
		final String mac = mBSSID.substring(0,MAC_STRING_LENGTH);
		Intent i = new Intent(this, TaskDetailActivity.class);
		i.putExtra("TASK_STATE", 1);
		i.putExtra("TASK_FINDER_DEVICE", mac);
		i.putExtra("TASK_RESULT_NAME", mac);
		i.putExtra("CREATE_TASK_TYPE", 4);
		this.finish();
		startActivity(i);
	}
	
	
	/**
	 * set layout visibility
	 */
	private void SetLayoutVisibility()
	{
        // The label text is the same in both states; only the two layouts swap.
        finderSwitchText.setText("Select From Device List");
		// Checked shows the device list and unchecked shows the manual MAC input; INVISIBLE hides
		// a layout but keeps the space it takes.
		if (finderManualInputSwitch.isChecked())
        {
            finderDeviceListLayout.setVisibility(View.VISIBLE);
            finderDeviceInputLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            finderDeviceInputLayout.setVisibility(View.VISIBLE);
            finderDeviceListLayout.setVisibility(View.INVISIBLE);
        }
	}
	
	
	/**
	 * Customized device adapter
	 */
	class APListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		private List<WiFiAP> tests;
		
		/**
		 * Holds the given list itself; a null list makes getCount return zero, so no rows are
		 * drawn.
		 */
		APListAdapter(Context context, List<WiFiAP> mScanResultList)
		{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tests = mScanResultList;
		}
		
	
		
		public List<WiFiAP> GetAPList()
		{
			return tests;
		}

		@Override
		public int getCount() 
		{
			return (tests == null) ? 0 : tests.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return (tests == null) ? 0 : tests.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;
			// Reuses a recycled row when the ListView supplies one and inflates row_wifi_list only
			// when it does not.
			if (convertView == null)
				view = inflater.inflate(R.layout.row_wifi_list, null);
			TextView tvApSSID = (TextView) view.findViewById(R.id.apName_ssid);
			TextView tvMac = (TextView) view.findViewById(R.id.mac);
			TextView tvSignal = (TextView) view.findViewById(R.id.signal);
			TextView tvChannel = (TextView) view.findViewById(R.id.channel);
			TextView tvSecurity = (TextView) view.findViewById(R.id.security);
			TextView tvBand = (TextView) view.findViewById(R.id.band);
			ImageView signalImg = (ImageView)view.findViewById(R.id.signal_image);
			ImageView secureImg = (ImageView)view.findViewById(R.id.secure_image);

			// Alternates row colours by position: even rows such as 0 and 2 use row_a, odd rows
			// such as 1 use row_b.
			final int color = (position % 2 == 0) ? R.color.finder_list_activity_row_a : R.color.finder_list_activity_row_b;
			view.setBackgroundColor(getResources().getColor(color));

			final WiFiAP sr = tests.get(position);

			tvApSSID.setText(sr.getAPSSID4Display());
			tvMac.setText(sr.BSSID);
			tvSignal.setText(sr.signal + " dBm");
			tvChannel.setText("Channel: " + sr.channel);
			// Any band other than 2.4 GHz is labelled 5GHz.
			if(sr.band.equals(WiFiUtility.WiFi_Band.Frq_2_4GHz))
				tvBand.setText("2.4GHz");
			else
				tvBand.setText("5GHz");

			final String strType = DisplayConversion.GetDisplaySecurityString(sr.security);
			tvSecurity.setText(strType);
			// The lock icon follows the display string: a security string containing OPEN shows
			// the unlocked image, and anything else shows the locked one.
			secureImg.setBackgroundResource(strType.contains("OPEN")? R.drawable.unlock: R.drawable.locked);
			signalImg.setBackgroundResource(DisplayConversion.GetSignalImage(sr.signal));
			return view;
		}
		
	}
	
	
}
