/*
 * Feeds a ListView with scanned Wi-Fi access points, one row per WiFiAP in the current list.
 * refresh replaces that list and tells the view to redraw. getView then reads each entry and fills
 * the row's texts and icons, using DisplayConversion for the security text and the signal icon.
 * Rows alternate between the two colours passed to the constructor.
 */
package com.privotix.android.devoa.datastructure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.util.DisplayConversion;
import com.privotix.android.devoa.util.Utility;
import com.privotix.android.devoa.util.WiFiUtility;

import java.util.Date;
import java.util.List;

public class APListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<WiFiAP> tests;
	private int color1;
	private int color2;
	
	public APListAdapter(Context activity, List<WiFiAP> data,int color1, int color2) 
	{
		inflater =  (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tests=data;
		this.color1 = color1;
		this.color2 = color2;
	}

	
	/**
	 * Returns the adapter's own list reference, so changes made through it affect what getView
	 * shows.
	 */
	public List<WiFiAP> GetAPList()
	{
		return tests;
	}
	
	public void refresh(List<WiFiAP> filteredWiFiAP) {
		this.tests = filteredWiFiAP;
	    notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view requests no rows.
		return tests==null?0:tests.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return tests==null? 0:tests.get(position);
	}
		
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list is refreshed or reordered.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// Reuses a recycled row when one is given and inflates the layout only otherwise, so every
		// field below must be set again on each call.
		if(convertView==null)
			vi = inflater.inflate(R.layout.row_wifi_list, null);

		
		TextView tvApSSID=(TextView)vi.findViewById(R.id.apName_ssid); 
		TextView tvMac=(TextView)vi.findViewById(R.id.mac);
		TextView tvSignal=(TextView)vi.findViewById(R.id.signal); 
		TextView tvChannel=(TextView)vi.findViewById(R.id.channel); 
		TextView tvSecurity=(TextView)vi.findViewById(R.id.security); 
		TextView tvBand=(TextView)vi.findViewById(R.id.band); 
		TextView lastseen=(TextView)vi.findViewById(R.id.lastseentime); 			
		ImageView signalImg = (ImageView)vi.findViewById(R.id.signal_image);
		ImageView secureImg = (ImageView)vi.findViewById(R.id.secure_image);

		// Even positions get color1 and odd positions get color2; for example, row 3 uses color2.
		vi.setBackgroundColor((position%2==0)?color1:color2);
		
		WiFiAP sr=tests.get(position);		

		tvApSSID.setText(sr.getAPSSID4Display());  
		tvMac.setText(sr.BSSID);
		
		tvSignal.setText(sr.signal + " dBm");
		tvChannel.setText("Channel: " +sr.channel);
		// Any band other than 2.4 GHz is shown as 5GHz.
		if (sr.band.equals(WiFiUtility.WiFi_Band.Frq_2_4GHz))
		{
			tvBand.setText("2.4GHz");
		}else{
			tvBand.setText("5GHz");
		}	
		lastseen.setText(Utility.FormatDateToString(new Date(sr.lastSeenTime)));
		
		String security_txt = DisplayConversion.GetDisplaySecurityString(sr.security);
		tvSecurity.setText(security_txt);
		
		// if open secured
		secureImg.setBackgroundResource(security_txt.contains("OPEN")?R.drawable.unlock:R.drawable.locked);

		signalImg.setBackgroundResource(DisplayConversion.GetSignalImage(sr.signal));
		
		return vi;
	}
}
