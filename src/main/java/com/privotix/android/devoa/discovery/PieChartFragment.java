/*
 * Shows a pie chart of how many access points each SSID has, drawn by a local HTML page in a
 * WebView, with a native grid below it as the legend. Callers pass SSID aggregates to update(),
 * which sorts them by access-point count, keeps the top seven as their own slices and folds the
 * rest into an eighth, and stores the result in mChartDataSource. That list is shared: the legend
 * adapter reads it directly, and the JavaScript bridge turns it into JSON for the page. The bridge
 * sends nothing until the page has been sized and redrawn, which happens when init() is invoked
 * through the bridge or when a fallback timer fires three seconds after the bridge is built.
 */
package com.privotix.android.devoa.discovery;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieChartFragment extends Fragment{
	
	// Views in this fragment
	private GridView mGridView = null;
	private TextView mLoadingTextView = null;
	
	private WebView mWebView = null;		
	private JSinterface mJsAdapter = null;
	private lagandAdapter mLagandAdapter = null;	

	/**
	 * Total number of slices, including the merged Others slice; it must not exceed the eight
	 * entries in each colorDefine array, because indices up to PIE_PARTS_NUM - 1 are read from
	 * them.
	 */
	private static final int PIE_PARTS_NUM = 8;
	
	/**
	 * Rebuilt in place by update(); the legend adapter and the bridge hold no copy of their own,
	 * so both see the new entries once they are told to refresh.
	 */
	private List<chartItemData> mChartDataSource = new ArrayList<chartItemData>();	

	/**
	 * Bound to the looper of the thread that creates the fragment; the bridge posts through it to
	 * leave the JavaScript and timer threads.
	 */
	private Handler handler = new Handler();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {		
		View views = inflater.inflate(R.layout.piechart, null);

		mWebView = (WebView)views.findViewById(R.id.webview);
		
		initWebView(mWebView);
		mWebView.loadUrl("file:///android_asset/piechart.html");
		// The bridge starts its fallback timer in its constructor, so the three seconds count from
		// view creation.
		mJsAdapter = new JSinterface(handler,mWebView);
				
		// Page scripts see the bridge under the name piechart; of its methods, only init() carries
		// @JavascriptInterface and so can be called from them.
		mWebView.addJavascriptInterface(mJsAdapter, "piechart");

		mGridView = (GridView) views.findViewById(R.id.legend);
		
		mLoadingTextView = (TextView)views.findViewById(R.id.loadingText);
		
		mLagandAdapter = new lagandAdapter(inflater);
		mGridView.setAdapter(mLagandAdapter);
		
		return views;
	}
		
	private void initWebView(WebView webview) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setLoadWithOverviewMode(false);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setBlockNetworkImage(true);
		webview.setBackgroundColor(Color.rgb(33, 35, 38));
		
		webview.requestFocus();
	}

	/**
	 * Two parallel palettes indexed 0 to 7: the int values colour the native legend swatches and
	 * the hex strings are sent to the page; an index outside that range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static class colorDefine {							
		private static final int[] intColors = { Color.rgb(166, 79,  77),
												 Color.rgb( 68, 103, 146),
												 Color.rgb(156, 95,  44),
												 Color.rgb( 46, 105, 122),
												 Color.rgb( 89, 69, 112),
												 Color.rgb(196,147, 185),
												 Color.rgb(255,189,  60),
												 Color.rgb(109,133,  63)
											   };			
				
		private static final String[] strColors = {"#A34947","#446892","#A2642F","#317182",
												   "#604B79","#D59FC9","#FFBD1D","#7B9547"};	
		public static String getStrColor(int index){					
				return strColors[index];			
		}
		
		public static int getIntColor(int index){
			return intColors[index];
		}
	}	

	class chartItemData{
		public String name;
		public int value;
		public String strColor;
		public int intColor;

		public chartItemData(String name, int v, String sc,int ic){
			this.name=name;
			this.value=v;
			this.strColor=sc;
			this.intColor=ic;
		}
	}
	
	/**
	 * Legend grid adapter with no data of its own; update() must call notifyDataSetChanged after
	 * changing mChartDataSource for the grid to show it.
	 */
	class lagandAdapter extends BaseAdapter{
		// The layout inflater for legend items
		private LayoutInflater inflater = null;
		
        // Constructor
		public lagandAdapter(LayoutInflater inflater) {	
			this.inflater = inflater;
		}
		
		@Override
		public int getCount() {
			// The size of the item list
			return mChartDataSource.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the desired chartItemData
			return mChartDataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the position
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			View view = convertView;			
			// A recycled row from the grid is reused, and a new one is inflated only when none is
			// offered.
			if (view == null)
		    	view = inflater.inflate(R.layout.piechart_legend_gridview_item, null);	
							
			RelativeLayout Color = (RelativeLayout)view.findViewById(R.id.sampleColor);				
			TextView Name = (TextView)view.findViewById(R.id.lagandText);
			chartItemData item = mChartDataSource.get(position);

			Color.setBackgroundColor(item.intColor);				
			Name.setText(item.name);
					
			return view;
		}		
	}
	
	/**
	 * Orders SSIDs by descending numAP so the largest groups get their own slices; counts 2, 9, 5
	 * sort as 9, 5, 2.
	 */
	public class SSIDComparator implements Comparator<DevoWiFiDataSet.WiFiSSID>{
		@Override
		public int compare(DevoWiFiDataSet.WiFiSSID object1, DevoWiFiDataSet.WiFiSSID object2) {
			return object2.numAP-object1.numAP;
		}
	}
	
	

	public void update(List<DevoWiFiDataSet.WiFiSSID> SSIDList) {
		// Sorting a new list leaves the caller's list in its original order.
		List<DevoWiFiDataSet.WiFiSSID> showList = new ArrayList<DevoWiFiDataSet.WiFiSSID>();

		for(DevoWiFiDataSet.WiFiSSID node : SSIDList)
			showList.add(node);

		Collections.sort(showList, new SSIDComparator());
		
		mChartDataSource.clear();
		
		int Count = 0;

		for (int i = 0; i < showList.size(); i++) {
			DevoWiFiDataSet.WiFiSSID node = showList.get(i);			
			
			// Indices 0 to 6 become their own slices; at index 7 the loop sums numAP from there to
			// the end and stops. For ten SSIDs with counts 9,8,7,6,5,4,3,2,2,1, seven slices are
			// kept and Others gets 2+2+1 = 5; with exactly eight SSIDs the eighth alone is
			// labelled Others.
			if (i < PIE_PARTS_NUM - 1) {
				chartItemData item = new chartItemData(node.SSID, node.numAP,
											colorDefine.getStrColor(i),
											colorDefine.getIntColor(i));
				mChartDataSource.add(item);  	
			}
			else {
				// Remaining SSIDs are merged into a single "Others" slice
				Count = 0;				
				for (int j = i; j < showList.size(); j++)
					Count += showList.get(j).numAP;

				chartItemData item = new chartItemData("Others",Count,
										colorDefine.getStrColor(PIE_PARTS_NUM - 1),
										colorDefine.getIntColor(PIE_PARTS_NUM - 1));
				mChartDataSource.add(item);  							
				break;
			}
		}
				
		// Refresh the page
		if(mLagandAdapter != null)
			mLagandAdapter.notifyDataSetChanged();
		
		// Before init has run this call sends nothing, but init pushes the current list itself
		// once it completes.
		if(mJsAdapter != null)
			mJsAdapter.updataSource();
	}

	/**
	 * Bridge between Java and the chart page; its methods can be entered on the JavaScript or
	 * timer thread, so view work is posted through mHandler.
	 */
	class JSinterface {
	
		private Handler mHandler = null;
	
		private WebView mView = null;

		/**
		 * Set only inside init's posted runnable; updataSource sends nothing until it is true, so
		 * data reaches the page only after resize and redraw.
		 */
		private Boolean mHasInited = false;
		
	    public JSinterface(Handler handler, WebView view) {
			mHandler=handler;
			mView=view;
			
			// Fall back to initializing after a delay if the page never calls init()
			Timer timer = new Timer(true);
			TimerTask task = new TimerTask(){				
				@Override
				public void run() {
					if(!mHasInited){
						init();
						Log.w("PieChartFragment","inited by timer");
					}
					timer.cancel();
				}			
			};
			
			// The timer is a daemon, so it does not keep the process alive, and the task cancels
			// it after its single run.
			timer.schedule(task, 3000);		
	    }

	    @JavascriptInterface
	    public void init() {
	    	// View sizes and loadUrl are used on the handler's thread rather than on the thread
	    	// that called init.
	    	mHandler.post(new Runnable() {
				public void run() {
					int pixelWidth_webview = mView.getWidth();
			   	 	int pixelHeight_webview = mView.getHeight();
						   	 		   	 
				    // The page receives density-independent sizes: a 1080 by 1500 px view at
				    // density 3.0 gives resize(360,500), and the 20 and 30 px font sizes become 7
				    // and 10.
				    int dpwidth = Px2Dp(mView.getContext(),pixelWidth_webview);
				    int dpHeight = Px2Dp(mView.getContext(),pixelHeight_webview);
			    	
				    int dpLabelFontSize = Px2Dp(mView.getContext(),20);
				    int dptitleFontSize = Px2Dp(mView.getContext(),30);
				    				    	    				    				    				    	
					// The page is sized, given fonts and redrawn, in that order, before any data
					// is sent.
					mView.loadUrl("javascript:resize(" + dpwidth + "," + dpHeight + ")");
					mView.loadUrl("javascript:setfontsize(" + dpLabelFontSize + "," + dptitleFontSize + ")");
					mView.loadUrl("javascript:redraw()");	
					mHasInited = true;
					
					//Make loading text view invisible again
					mLoadingTextView.setVisibility(View.GONE);
					
					// This pushes whatever update() stored before the page was ready.
					if(mHasInited)
						updataSource();		
					
					Log.v("PieChartFragment","init complete");
				}       	   
	        });
	    } 

	    public void updataSource() {		
	    	if(mHasInited) {
	    		String data = getRemoteData();
	    		// Escape for use inside a single-quoted JavaScript string literal
	    		if(data != null)
	    			data = data.replace("\\", "\\\\").replace("'", "\\'");
	    		mView.loadUrl("javascript:setContentInfo('" + data + "')");
	    	}
	    }
	    
	    /**
	     * Builds a JSON array of objects with name, value and color, for example
	     * [{"name":"Home","value":3,"color":"#A34947"}]; returns null if JSONObject rejects a
	     * value.
	     */
	    private String getRemoteData() {
	    	try {
				JSONArray Array = new JSONArray();
						
				for(int i = 0; i < mChartDataSource.size(); i++) {
					JSONObject tempObject= new JSONObject();
					chartItemData itemData =  mChartDataSource.get(i);
							
					tempObject.put("name", itemData.name);
					tempObject.put("value", itemData.value);
					tempObject.put("color", itemData.strColor);
	    				
					Array.put(tempObject);
				}	    			    		    		    
				return Array.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
	    }
	    
	 /**
	  * Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 1.5 gives
	  * (int)15.5 = 15.
	  */
	 public int Dp2Px(Context context, float dp){
   	 	final float scale = context.getResources().getDisplayMetrics().density;
   	 	return (int)(dp * scale + 0.5f);
	}
   
	/**
	 * Same rounding in the other direction: 45 px at density 2.0 gives (int)(22.5 + 0.5) = 23.
	 */
	public int Px2Dp(Context context, float px){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(px / scale + 0.5f);
	}
		
	}	
		
}
