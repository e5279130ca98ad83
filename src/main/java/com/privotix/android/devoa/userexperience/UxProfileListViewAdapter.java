package com.privotix.android.devoa.userexperience;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privotix.android.devoa.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter for the UX test profiles. Each row shows the "profileName" value of one map.
 * The adapter keeps the caller's list itself, so callers refill that list and then call
 * notifyDataSetChanged.
 */
public class UxProfileListViewAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;

	public UxProfileListViewAdapter(Activity a, ArrayList<HashMap<String, String>> d)
	{
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return (data == null) ? 0 : data.size();
	}

	/**
	 * Returns the HashMap of the row ("profileName", "idx").
	 */
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Recycled rows are reused; the name is set on every call.
		if (convertView == null)
			vi = inflater.inflate(R.layout.row_ux_test_profiles_list, null);

		TextView name = (TextView) vi.findViewById(R.id.ux_profile_row_name);

		HashMap<String, String> profile = data.get(position);
		name.setText(profile.get("profileName"));

		return vi;
	}
}
