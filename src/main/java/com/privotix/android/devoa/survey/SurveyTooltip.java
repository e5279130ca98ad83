/*
 * Builds the tooltip view for a survey map point: first a placeholder saying data is being
 * calculated, then a list of access points sorted by signal or throughput. calculateTooltip
 * empties the static result list and posts a TooltipReady message to the given Handler. The last
 * inflated view is kept in a static field shared by all instances.
 */
package com.privotix.android.devoa.survey;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.datastructure.HeatmapFilterObj;
import com.privotix.android.devoa.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SurveyTooltip
{
	private static View tooltipView;
	/**
	 * Static, so it is shared across instances; calculateTooltip empties it.
	 */
	private static List<ToolTipElement> tooltipResult = new ArrayList<ToolTipElement>();
	
	public View getInitialView(Activity mActivity)
	{

		LayoutInflater inflater = mActivity.getLayoutInflater();
		tooltipView = inflater.inflate(R.layout.survey_tooltip, (ViewGroup) mActivity.getCurrentFocus());

		ListView listview = (ListView) tooltipView.findViewById(R.id.listView_tooltip);
		TextView text = (TextView) tooltipView.findViewById(R.id.textView_tooltip_nodata);
		// Placeholder state: message shown, list hidden until results are displayed.
		text.setText("Calculating Data...");
		text.setVisibility(View.VISIBLE);
		listview.setVisibility(View.INVISIBLE);
		
		return tooltipView;
		
		
	}
	public void calculateTooltip(Handler mHandler, SurveyActivity.SurveyType mSurveyType, HeatMap mHeatMap, FloorView.Vector2D pixelInOriginImage, HeatmapFilterObj curFilterObj){
		
		tooltipResult.clear();		
		
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("TooltipReady", 1);
		msg.setData(bundle);
		// The message is sent right after clearing; no result entries are added here.
		mHandler.sendMessage(msg);
		
	}
	
	/**
	 * The tooltipResult parameter shadows the static field, so the caller's list is the one sorted
	 * in place and shown; isTP picks the header and the sort key.
	 */
	public View getResultView(Activity mActivity, Boolean isTP, List<ToolTipElement> tooltipResult)
	{
		LayoutInflater inflater = mActivity.getLayoutInflater();
		tooltipView = inflater.inflate(R.layout.survey_tooltip, (ViewGroup) mActivity.getCurrentFocus());

		ListView listview = (ListView) tooltipView.findViewById(R.id.listView_tooltip);
		TextView text = (TextView) tooltipView.findViewById(R.id.textView_tooltip_nodata);
		TextView valueheader = (TextView) tooltipView.findViewById(R.id.textView_tooltip_Value);
		int color = mActivity.getResources().getColor(R.color.DefaultBackground);
		// An empty list shows the no-data text and hides the list.
		if (tooltipResult.size() == 0)
		{
			text.setVisibility(View.VISIBLE);
			listview.setVisibility(View.INVISIBLE);
		} else
		{
			if (!isTP)
			{
				valueheader.setText("Signal (dBm)");
				Collections.sort(tooltipResult, new Comparator<ToolTipElement>()
				{
					public int compare(ToolTipElement f1, ToolTipElement f2)
					{
						// compare(-40, -70) returns -70 - (-40) = -30, so -40 dBm sorts before -70
						// dBm, strongest first.
						return f2.signal - f1.signal;
					}
				});
			} else
			{
				valueheader.setText("Throughput (Mbps)");
				Collections.sort(tooltipResult, new Comparator<ToolTipElement>()
				{
					public int compare(ToolTipElement f1, ToolTipElement f2)
					{
						// Descending throughput; gaps under 1 still order the elements, so
						// 2.6 sorts before 2.2.
						return Double.compare(f2.throughput, f1.throughput);
					}
				});
			}
			TooltipListAdapter adapter = new TooltipListAdapter(mActivity, tooltipResult, color);
			listview.setAdapter(adapter);
			text.setVisibility(View.INVISIBLE);
			listview.setVisibility(View.VISIBLE);
			
		}
		
		return tooltipView;
	}

	

	/**
	 * Binds each element to a row, reusing convertView when given and painting every row with the
	 * color passed in.
	 */
	private class TooltipListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		private List<ToolTipElement> list;
		int color;

		public TooltipListAdapter(Context context, List<ToolTipElement> mList, int color)
		{
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			list = mList;
			this.color = color;
		}

		@Override
		public int getCount()
		{
			return (list == null ? 0 : list.size());
		}

		@Override
		public Object getItem(int position)
		{
			// A null list yields a boxed 0 instead of an element.
			return (list == null ? 0 : list.get(position));
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (v == null)
				v = this.inflater.inflate(R.layout.row_survey_tooltip_list, null);

			TextView tvSSID = (TextView) v.findViewById(R.id.tooltip_ssid);
			TextView tvMac = (TextView) v.findViewById(R.id.tooltip_mac);
			TextView tvValue = (TextView) v.findViewById(R.id.tooltip_value);
			TextView tvChannel = (TextView) v.findViewById(R.id.tooltip_channel);
			v.setBackgroundColor(color);

			ToolTipElement sr = list.get(position);
			tvSSID.setText(sr.SSID);
			tvMac.setText(sr.mac);
			// The element's own flag, not isTP, picks the value: throughput is divided by 1000000
			// before Utility.roundTwoDecimals, so 2600000 shows as 2.6.
			if (sr.isThroughput)
				tvValue.setText(String.valueOf(Utility.roundTwoDecimals(sr.throughput / 1000000)));
			else
				tvValue.setText(String.valueOf(sr.signal));
			tvChannel.setText(String.valueOf(sr.Channel));

			return v;
		}
	}
}
