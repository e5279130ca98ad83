/*
 * A fragment that draws a bar chart of per-channel Wi-Fi statistics for one band with androidplot.
 * onCreateView inflates the layout and sets up the plot. Each call to update then rebuilds the
 * single series from a channel list: it keeps only this band's channels and plots either the AP
 * count or the strongest signal, as chosen by SetChartType. update does nothing until the view
 * exists. The X axis uses consecutive index positions, and a formatter turns each index back into
 * its channel number. The text labels load from resources only while the fragment is attached.
 */
package com.privotix.android.devoa.discovery;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privotix.android.devoa.R;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.util.WiFiUtility;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ValidFragment lint check is suppressed because the band arrives through a constructor
 * argument. The no-argument constructor falls back to 2.4 GHz.
 */
@SuppressLint("ValidFragment")
public class BarChartFragment extends Fragment {
	private XYPlot plot;
	private XYSeries series1;
	
	/**
	 * Filters which channels update plots, and chooses the 2.4 GHz or 5 GHz title and axis label.
	 */
	private WiFiUtility.WiFi_Band WiFiband;

	public BarChartFragment(WiFiUtility.WiFi_Band _band) {
		WiFiband = _band;
	}
	
	public BarChartFragment() {
		WiFiband = WiFiUtility.WiFi_Band.Frq_2_4GHz;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

        // fill in the GUI elements:
        View mainView = inflater.inflate(R.layout.barchart, null);

        plot =
            (XYPlot) mainView.findViewById(R.id.mySimpleXYPlot);
        
        plot.getGraphWidget().setGridPadding(30, 30, 30, 0);
        
        // The domain format set here is replaced by the index-to-channel formatter on every
        // update.
        plot.setTicksPerDomainLabel(1);
        
        // Setup the X Axis and helper label text formatter
        plot.setDomainValueFormat(RANGE_DOMAIN_VALUE_FORMAT);
        plot.setRangeValueFormat(new DecimalFormat("#"));
        
        plot.getLegendWidget().setVisible(false);
        
        // Setting the orientation for X Axis Name
        plot.getGraphWidget().setDomainLabelOrientation(90);
        return mainView;
    }
	
	private void initStrings(){
		// getString needs an attached fragment, so when the fragment is detached the labels stay
		// null until a later call.
		if(!isAdded()){
			return;
		}
		
		// If any one label is missing, all six are reloaded together.
		if(numOfApRangelabel == null 
				|| maxOfSignalRangelabel == null 
				|| xAxis24GDomainLabel == null 
				|| xAxis5GDomainLabel == null
				|| barChartTitle24G == null
				|| barChartTitle5G == null){
			numOfApRangelabel = getString(R.string.discovery_barchart_numofap_rangelabel);
			maxOfSignalRangelabel = getString(R.string.discovery_barchart_maxsignal_rangelabel);
			xAxis24GDomainLabel = getString(R.string.discovery_barchart_2_4G_xAxis_label);
			xAxis5GDomainLabel = getString(R.string.discovery_barchart_5G_xAxis_label);
			
			barChartTitle24G = getString(R.string.discovery_barchart_2_4G_title);
			barChartTitle5G = getString(R.string.discovery_barchart_5G_title);
		}
	}
	
	
	
	private ChartType mChartType = ChartType.NumofAP;
	
	public enum ChartType{
		NumofAP,
		MaxSignal
	};
	
	/**
	 * Y axis ceiling used when no channel in the band reports any AP.
	 */
	private static final int DEFAULT_MAX_NUM_OF_AP = 10;
	private static final int MIN_NUM_OF_AP = 0;
	
	private String numOfApRangelabel;
	private String maxOfSignalRangelabel;
	private String xAxis24GDomainLabel;
	private String xAxis5GDomainLabel;
	private String barChartTitle24G;
	private String barChartTitle5G;
	
    /**
     * Fixed signal axis from -100 to 0 with steps of 50, which gives ticks at -100, -50 and 0.
     */
    private static final int MIN_SIGNAL = -100;
    private static final int MAX_SIGNAL = 0;
    private static final int SIGNAL_RANGE_STEP = 50;
    
    private static final DecimalFormat RANGE_DOMAIN_VALUE_FORMAT = new DecimalFormat("#");
    
    
    
    private static final int FANCY_GREEN_COLOR = Color.argb(200, 100, 150, 100);
    private static final int FANCY_PUER_COLOR = Color.argb(200, 100, 100, 150);
	
	/**
	 * Only stores the type; it takes effect on the next update.
	 */
	public void SetChartType(ChartType t){
		mChartType = t;
	}
	
	public void update(List<DevoWiFiDataSet.WiFiChannel> CH_List) {
		if (plot == null || CH_List == null) {
			return;
		}

		// Removes every earlier series so that only the freshly built one is drawn.
		Iterator<XYSeries> seriesIterator = plot.getSeriesSet().iterator();
		while (seriesIterator.hasNext()) {
			plot.removeSeries(seriesIterator.next());
		}

		ArrayList<Integer> xArray = new ArrayList<Integer>();
		ArrayList<Integer> yArray = new ArrayList<Integer>();
		int maxNumofAP = 0;

		for (int i = 0; i < CH_List.size(); i++) {
			DevoWiFiDataSet.WiFiChannel WiFiCH = CH_List.get(i);
			// Channels of the other band are skipped, so x positions are consecutive indices of
			// the kept channels and not channel numbers.
			if (WiFiCH.band != WiFiband) {
				continue;
			}

			int yValue = 0;
			switch (mChartType) {
			case NumofAP:
				yValue = WiFiCH.numAP;
				break;
			case MaxSignal:
				yValue = WiFiCH.maxSignal;
				break;
			}
			xArray.add(WiFiCH.CH);
			yArray.add(yValue);

			// Tracked from numAP in both modes, but used only by the NumofAP branch.
			if (WiFiCH.numAP > maxNumofAP) {
				maxNumofAP = WiFiCH.numAP;
			}

		}
		
		// Before using string to display, make sure they are ready
		initStrings();

		switch (mChartType) {
		case NumofAP:
			// Adds headroom above the tallest bar. A maximum of 5 gives a ceiling of 7 with a step
			// of 3. No APs gives a ceiling of 10 with a step of 5.
			if (maxNumofAP == 0) {
				maxNumofAP = DEFAULT_MAX_NUM_OF_AP;
			} else {
				maxNumofAP += 2;
			}

			plot.setRangeBoundaries(MIN_NUM_OF_AP, maxNumofAP,
					BoundaryMode.FIXED);

			// Integer halving could give 0, so the step is held at 1 or more.
			int rangeStep = maxNumofAP / 2 == 0 ? 1 : maxNumofAP / 2;
			plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, rangeStep);
			
			// Put text on chart
			plot.setRangeLabel(numOfApRangelabel);

			break;

		case MaxSignal:
			plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, SIGNAL_RANGE_STEP);
			plot.setRangeBoundaries(MIN_SIGNAL, MAX_SIGNAL, BoundaryMode.FIXED);
			
			// Put text on chart
			plot.setRangeLabel(maxOfSignalRangelabel);

			break;
		}

		// Setup the X Axis and helper label text formatter
		int maxBoundaries = xArray.size();

		// With 11 channels the bounds are 0..10, one slot per index. A single channel keeps bounds
		// 0..1.
		if (xArray.size() > 1) {
			// avoid a blank slot at the right side
			maxBoundaries = xArray.size() - 1;
		}

		plot.setDomainBoundaries(0, maxBoundaries, BoundaryMode.FIXED);
		plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);

		// Ensure correct channel number shows under bar
		plot.setDomainValueFormat(new Format() {
			@Override
			public StringBuffer format(Object object, StringBuffer buffer,
					FieldPosition field) {
				int domainIndex = ((Number) object).intValue();
				if (domainIndex >= xArray.size()) {
					return new StringBuffer("");
				} else {
					int dispValue = xArray.get(domainIndex);
					return new StringBuffer(String.valueOf(dispValue));
				}
			}

			@Override
			public Object parseObject(String string, ParsePosition position) {
				return null;
			}

		});

		// Set the chart title and X axis label for the band
		if (WiFiband == WiFiUtility.WiFi_Band.Frq_2_4GHz) {
			plot.setTitle(barChartTitle24G);
			plot.setDomainLabel(xAxis24GDomainLabel);
		} else {
			plot.setTitle(barChartTitle5G);
			plot.setDomainLabel(xAxis5GDomainLabel);
		}

		// With Y_VALS_ONLY, each bar's x is its list index 0..n-1, which matches the formatter
		// above.
		series1 = new SimpleXYSeries(yArray, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, null);

		int fillColor;

		// Green bars show AP counts and purple bars show the maximum signal.
		if (mChartType == ChartType.NumofAP) {
			fillColor = FANCY_GREEN_COLOR;
		} else {
			fillColor = FANCY_PUER_COLOR;
		}

		// Add series1 & draw
		BarFormatter series1Format = new BarFormatter(fillColor, Color.LTGRAY);
		series1Format.setPointLabelFormatter(new PointLabelFormatter(
				Color.WHITE));
		plot.addSeries(series1, series1Format);
		
		
		// The renderer is fetched after addSeries, once a BarFormatter series is on the plot.
		BarRenderer renderer = ((BarRenderer) plot.getRenderer(BarRenderer.class));
		renderer.setBarRenderStyle(BarRenderer.BarRenderStyle.STACKED);
		renderer.setBarWidthStyle(BarRenderer.BarWidthStyle.VARIABLE_WIDTH);

		plot.redraw();

	}
}
