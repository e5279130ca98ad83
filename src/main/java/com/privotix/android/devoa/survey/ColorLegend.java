/*
 * Draws a horizontal legend of colored blocks, either a 20-block signal scale from -100 to 0 dBm
 * in 5 dBm steps or a 15-block throughput scale, graying out blocks outside a user-selected range,
 * and maps measured values to the matching legend color. The selected range is kept as static
 * block indices mLeftEnd (inclusive) and mRightEnd (exclusive), shared by every instance, by the
 * static getColor and by the gesture listener. A touch picks the endpoint nearer the finger, and a
 * drag or fling moves it to the block under the finger. Each move redraws the view, raises the
 * changed flag and posts a message to the handler. A view must be constructed before
 * setColorSchemeEndPoints is called, and setHandler must be called before any drag, fling or
 * double tap.
 */
package com.privotix.android.devoa.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class ColorLegend extends View {
	
	/**
	 * Gray at alpha 180, returned by getColor for values outside the selected range; onDraw paints
	 * its own gray blocks fully opaque instead.
	 */
	public final static int GRAY_COLOR = Color.argb(180, 128, 128, 128);
	
	/**
	 * Signal scale colors, one entry per 5 dBm block: index 0 starts at -100 dBm and index 19 ends
	 * at 0 dBm. The three arrays are indexed in parallel and must keep the same length.
	 */
	public static int [] m_redVals =		{255, 250, 245, 240, 235, 230, 200, 140, 90, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static int [] m_greenVals =		{165, 180, 200, 225, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 230, 200, 150, 100, 50};
	public static int [] m_blueVals =		{40, 20, 10, 0, 0, 0, 0, 0, 0, 0, 80, 120, 160, 205, 255, 245, 235, 215, 200, 180};
			
	/**
	 * Width in dBm of the whole signal scale; divided by the 20 signal blocks it gives the 5 dBm
	 * block size used in onDraw and getColor.
	 */
	public static int MAX_SIGNAL_SPAN = 100;
	// Blocks are drawn from this many pixels in, and touches are mapped from there too.
	private static final int TEXT_OFFSET = 13;
	public static double [] m_Signal =		{-100,  -95, -90, -85, -80, -75, -70, -65, -60, -55, -50, -45, -40, -35, -30, -25, -20, -15, -10, -5, 0};
			
	/**
	 * Throughput scale colors, 15 blocks in parallel arrays; block i covers m_TPValue[i] up to
	 * m_TPValue[i+1] Mbps, so m_TPValue holds one more entry than these arrays.
	 */
	public static int [] m_redValsSpeed =		{254, 254, 254, 254, 254, 254, 255, 255, 202, 152, 52, 2, 0, 0, 0};
	public static int [] m_greenValsSpeed =		{2, 52, 102, 152, 182, 202, 255, 255, 254, 254, 254, 254, 254, 254, 254};
	public static int [] m_blueValsSpeed =		{0, 0, 0, 0, 0, 100, 9, 125, 0, 0, 0, 8, 58, 108, 158};	
	public static double [] m_TPValue =		{0, 1, 2, 3, 4, 5, 10, 15, 20, 40, 60, 80, 100, 200, 300, 400};
	public static double [] m_Speed =		{1, 2, 5.5, 6, 9, 11, 12, 18, 24, 36, 48, 54, 65, 90, 120, 150};
	private Paint m_RectanglePaint;
	private Paint m_txtPaint;
	/**
	 * Selected range as block indices: blocks from mLeftEnd up to but not including mRightEnd are
	 * colored. A drag can leave mLeftEnd above mRightEnd until the next onDraw swaps them.
	 */
	public static int mLeftEnd;
	public static int mRightEnd;
	GestureDetector gestureDetector;
	/**
	 * Which endpoint the current drag moves, chosen in onDown.
	 */
	private static boolean mUseLeftEnd = false;
	private static boolean mUseRightEnd = false;
	private static boolean mbThroughputOn = false;
	/**
	 * Most recently constructed instance; setColorSchemeEndPoints and the gestures invalidate it.
	 */
	private static View mView = null;
	/**
	 * Pixel width of one block from the last onDraw, used to turn touch x positions into block
	 * indices.
	 */
	private static int mBlkWidth = 0;
	/**
	 * Block count of the active scheme, 20 for signal or 15 for throughput.
	 */
	private static int mLength = 0;
	private static Handler mHandler = null;
	/**
	 * Set by drags, flings and double taps and cleared only by resetColorIndex, so callers can
	 * poll whether the range changed.
	 */
	private static boolean mIndexChanged = false;

	DecimalFormat decimalFormat;

	public void setHandler (Handler handler)
	{
		mHandler = handler;
	}

	public static void resetColorIndex ()
	{
		mIndexChanged = false;
	}
	
	public static boolean isColorIndexChanged ()
	{
		return (mIndexChanged);
	}

	public ColorLegend(Context context) {
		super(context);
		mLeftEnd = 0;
		// Each constructor resets the shared range to the full active scale.
		mRightEnd = mbThroughputOn ? m_redValsSpeed.length : this.m_redVals.length;
		gestureDetector = new GestureDetector(context, new GestureListener());
		if (mbThroughputOn)
		{
			mLength = m_redValsSpeed.length;
		}
		else
		{		
			mLength = this.m_redVals.length;
		}
		mView = this;
		// The "#" pattern formats labels as whole numbers with no decimal point.
		decimalFormat = new DecimalFormat("#");
	}
	
	public ColorLegend(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLeftEnd = 0;
		mRightEnd = mbThroughputOn ? m_redValsSpeed.length : this.m_redVals.length;
		gestureDetector = new GestureDetector(context, new GestureListener());
		if (mbThroughputOn)
		{
			mLength = m_redValsSpeed.length;
		}
		else
		{		
			mLength = this.m_redVals.length;
		}
		mView = this;
		decimalFormat = new DecimalFormat("#");
	}

	public ColorLegend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLeftEnd = 0;
		mRightEnd = mbThroughputOn ? m_redValsSpeed.length : this.m_redVals.length;
		gestureDetector = new GestureDetector(context, new GestureListener());
		if (mbThroughputOn)
		{
			mLength = m_redValsSpeed.length;
		}
		else
		{		
			mLength = this.m_redVals.length;
		}
		mView = this;
		decimalFormat = new DecimalFormat("#");
	}
	
	/**
	 * Resets the range to the full scale of the chosen scheme and redraws; it goes through mView,
	 * so a view must already exist.
	 */
	public static void setColorSchemeEndPoints (boolean bThroughputOn)
	{
		if (bThroughputOn)
		{
			mLeftEnd = 0;
			mRightEnd = m_redValsSpeed.length;
			mbThroughputOn = true;
			mLength = m_redValsSpeed.length;
		}
		else
		{
			mLeftEnd = 0;
			mRightEnd = m_redVals.length;
			mbThroughputOn = false;
			mLength = m_redVals.length;
		}
		mView.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int blockWidth = 1;
		// Guards the block-width division below against a zero count.
		if (mLength == 0)
		{
			mLength = 1;
		}
		
		int text_offset = TEXT_OFFSET;
		// Integer division drops any remainder: a 420 px wide view with 20 blocks gives 21 px per
		// block.
		mBlkWidth = ((this.getWidth()) / (1 * mLength));
		blockWidth = mBlkWidth;
			
		int blockHeight = (int) (this.getHeight());
		// Label defaults, kept when an endpoint sits at the edge of the scale and the gray loops
		// never set a label.
		double left = -100;
		double right = 0;
		double speed_left = 0;
		double speed_right = 400;
		
		// Drags can cross the endpoints; swapping restores left <= right before drawing.
		if (mLeftEnd > mRightEnd)
		{
			int temp = mLeftEnd;
			mLeftEnd = mRightEnd;
			mRightEnd = temp;
		}
		
		// left gray side
		for (int i = 0; i <= mLeftEnd; i++) {			 
	         if (this.m_RectanglePaint == null)
	         {
					m_RectanglePaint = new Paint(); 
	         }
	         else
	         {
	        	 m_RectanglePaint.reset();
	         }
    		m_RectanglePaint.setColor(Color.argb(255, 128, 128, 128));
	         
	         m_RectanglePaint.setStyle(Paint.Style.FILL_AND_STROKE);	         
	        // The loop runs through block mLeftEnd as well, painting it gray; the colored loop
	        // then paints over it.
	        canvas.drawRect(text_offset + 1*i*blockWidth, 0, text_offset + 1*i*blockWidth+blockWidth, blockHeight, m_RectanglePaint);
			
	        // The left label is the lower bound of block mLeftEnd: mLeftEnd = 4 on the signal
	        // scale gives -(100 - 4 * 5) = -80 dBm. When mLeftEnd is 0 this never matches and the
	        // default stays.
	        if ( i == (mLeftEnd - 1))
	        {
	        	if (mbThroughputOn)
	        	{
	        		speed_left = this.m_TPValue[i+1];
	        	}
	        	else
	        	{
	        		int blkWidth = (int) (MAX_SIGNAL_SPAN / this.m_redVals.length);        		
	        		left = -(MAX_SIGNAL_SPAN - (i+1)*blkWidth);
	        	}
	        }
		}

		// Official color legend
		for (int i = mLeftEnd; i < mRightEnd; i++) {			 
	         if (this.m_RectanglePaint == null)
	         {
					m_RectanglePaint = new Paint(); 
	         }
	         else
	         {
	        	 m_RectanglePaint.reset();
	         }
	         if (mbThroughputOn)
	         {
	        	 m_RectanglePaint.setColor(Color.argb(255, m_redValsSpeed[i], m_greenValsSpeed[i], m_blueValsSpeed[i]));
	         }
	         else
	         {
	        	 m_RectanglePaint.setColor(Color.argb(255, this.m_redVals[i], m_greenVals[i], m_blueVals[i]));
	         }
	         m_RectanglePaint.setStyle(Paint.Style.FILL_AND_STROKE);	         
	         canvas.drawRect(text_offset + 1*i*blockWidth, 0, text_offset + 1*i*blockWidth+blockWidth, blockHeight, m_RectanglePaint);
			
		}
		
		// right gray side
		int maxLen = 0;
		if (mbThroughputOn)
		{
			maxLen = m_redValsSpeed.length;
		}
		else
		{
			maxLen = m_redVals.length;
		}

		// Blocks from mRightEnd to the end of the scale are gray; when the range reaches the end
		// this loop does not run and the right label keeps 0 dBm or 400 Mbps.
		for (int i = mRightEnd; i < maxLen; i++) {			 
	         if (this.m_RectanglePaint == null)
	         {
					m_RectanglePaint = new Paint(); 
	         }
	         else
	         {
	        	 m_RectanglePaint.reset();
	         }
    		m_RectanglePaint.setColor(Color.argb(255, 128, 128, 128));
	         
	         m_RectanglePaint.setStyle(Paint.Style.FILL_AND_STROKE);	         
	         canvas.drawRect(text_offset + 1*i*blockWidth, 0, text_offset + 1*i*blockWidth+blockWidth, blockHeight, m_RectanglePaint);
			
	        if (i > 0)
	        {
		        // The right label is the lower bound of the first gray block: mRightEnd = 16 gives
		        // -(100 - 16 * 5) = -20 dBm, and on the throughput scale mRightEnd = 10 gives
		        // m_TPValue[10] = 60 Mbps.
		        if ( i == (mRightEnd))
		        {
		        	if (mbThroughputOn)
		        	{
		        		speed_right = this.m_TPValue[i];
		        	}
		        	else
		        	{
		        		int blkWidth = (int) (MAX_SIGNAL_SPAN / this.m_redVals.length);        		
		        		right = -(MAX_SIGNAL_SPAN - (i)*blkWidth);
		        	}	        	
		        }
	        }
		}		
 
		if (m_txtPaint == null) {
			m_txtPaint = new Paint(); 
		}
		else
		{
			m_txtPaint.reset();
		}
		m_txtPaint.setColor(Color.BLACK);
		m_txtPaint.setAlpha(255);
		m_txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		m_txtPaint.setTextAlign(Paint.Align.LEFT);
		m_txtPaint.setTextSize(18);
		// Whole Mbps values print without a decimal point through decimalFormat (60.0 becomes
		// "60"); other values keep Double.toString.
		if ( mbThroughputOn )
		{
			String val = Double.toString(speed_left);
			int temp = (int) speed_left;
			if ( temp == speed_left)
			{
				val = decimalFormat.format(speed_left);
			}
			val = val + " Mbps";
			canvas.drawText(val, text_offset, 30, m_txtPaint);
			val = Double.toString(speed_right);
			temp = (int) speed_right;
			if ( temp == speed_right)
			{
				val = decimalFormat.format(speed_right);
			}
			val = val + " Mbps";
			int textLen = (int) m_txtPaint.measureText(val);			
			// The right label is right-aligned by subtracting its measured width from the view
			// width; both labels sit at baseline y = 30.
			canvas.drawText( val, this.getWidth() - textLen, 30, m_txtPaint);
		}
		else
		{
			String val = decimalFormat.format(left);
			val = val + " dBm";			
			canvas.drawText(val, text_offset, 30, m_txtPaint);
			val = decimalFormat.format(right);
			val = val + " dBm";
			int textLen = (int) m_txtPaint.measureText(val);
			canvas.drawText( val, this.getWidth() - textLen, 30, m_txtPaint);
		}
	}
	
	/**
	 * Tells the handler's owner that the selection changed, with the key "NewColor" set to 1;
	 * mHandler must have been set through setHandler.
	 */
	private void UpdateParentView ()
	{
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle ();
		bundle.putInt("NewColor", 1);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
         // Because onDown returns true, the detector's result keeps the view receiving the rest of
         // each gesture.
         return gestureDetector.onTouchEvent(motionEvent);        
    }

    /**
     * Maps a measurement to a legend color: val is in bits per second when throughputOn is set,
     * otherwise in dBm. It returns 0, which is fully transparent, for zero or negative throughput
     * and for a signal of 0 dBm or above, and GRAY_COLOR outside the selected range or when the
     * range is empty.
     */
    public static int getColor (float val, boolean throughputOn)
    {
    	int color = 0;
    	
    	// it's a gray color!
    	if (mLeftEnd == mRightEnd)
    	{
    		// An empty or crossed range leaves no colored block, so the value is gray.
    		color = ColorLegend.GRAY_COLOR;
    		return (color);
    	}
    	else if (mLeftEnd > mRightEnd)
    	{
    		color = ColorLegend.GRAY_COLOR;
    		return (color);
    	}
    	if (throughputOn)
    	{    		    		
    		if (val <= 0)
    		{
    			// no throughput: color stays 0
    		}
    		else
    		{    		
	    		int nTPIdx = 0;
	    		int nLen = m_redValsSpeed.length;
	    		// Converts bits per second to Mbps, so 12,000,000 becomes 12.
	    		float mb = val/(float)(1e6);
	    		if (mb < m_TPValue[0] || mb > m_TPValue[m_TPValue.length - 1])
	    		{
	    			color = ColorLegend.GRAY_COLOR;
	    		}
    			else if (mb == m_TPValue[m_TPValue.length - 1] && mRightEnd < m_redValsSpeed.length)
    			{
    				// Exactly 400 Mbps is the top boundary, which the block search below cannot
    				// match; it takes the last color only while the last block is selected.
    				color = ColorLegend.GRAY_COLOR;
    			}
    			else if (mb == m_TPValue[m_TPValue.length - 1])
    			{    			
    				color = android.graphics.Color.argb(255, m_redValsSpeed[m_redValsSpeed.length - 1], 
										    			    m_greenValsSpeed[m_redValsSpeed.length - 1], 
										    			    m_blueValsSpeed[m_redValsSpeed.length - 1]);
    			}			    
    			else
    			{					
					// Finds the block whose bounds hold mb: 12 Mbps matches j = 6 since 10 <= 12 <
					// 15, and 0 Mbps matches block 0.
					for (int j = 0; j < m_TPValue.length; j++)
					{
						if ((mb >= m_TPValue[j]) && (j+1) < m_TPValue.length && (mb < m_TPValue[j+1]))
						{
							nTPIdx = j;
							break;
						}
					}    							
					
		    		// add protection here
		    		if (nTPIdx > nLen)
		    		{
		    			nTPIdx = nLen;
		    		}
		    		if (nTPIdx < 0)
		    		{
		    			nTPIdx = 0;
		    		}
		    		// When the shared scheme flag says signal, the index is mirrored as 15 -
		    		// nTPIdx.
		    		if (!mbThroughputOn)
		    		{
		    			nTPIdx = nLen - nTPIdx;
		    		}
		    		if ((mbThroughputOn && nTPIdx >= m_redValsSpeed.length)||(nTPIdx >= m_redVals.length)||((mbThroughputOn) && (mb <= 0)))
		    		{
		    			color = ColorLegend.GRAY_COLOR;
		    		}
		    		// out of range, no corresponding color is found
		    		else if (nTPIdx < mLeftEnd || nTPIdx >= mRightEnd)
		    		{
		    			// Blocks outside [mLeftEnd, mRightEnd) are gray, matching the gray blocks
		    			// onDraw paints.
		    			color = ColorLegend.GRAY_COLOR;
		    		}
		    		else
		    		{
		    			if (mbThroughputOn)
		    			{
		    				if (nTPIdx == m_redValsSpeed.length || nTPIdx == m_greenValsSpeed.length || nTPIdx == m_blueValsSpeed.length)
		    				{
		    					nTPIdx--;
		    				}
				    		color = android.graphics.Color.argb(255, m_redValsSpeed[nTPIdx], 
				    			    m_greenValsSpeed[nTPIdx], 
				    			    m_blueValsSpeed[nTPIdx]);
		    			}
		    			else
		    			{
		    				if (nTPIdx == m_redVals.length || nTPIdx == m_greenVals.length || nTPIdx == m_greenVals.length)
		    				{
		    					nTPIdx--;
		    				}
		    				color = android.graphics.Color.argb(255, m_redVals[nTPIdx], 
							    			    m_greenVals[nTPIdx], 
							    			    m_blueVals[nTPIdx]);
		    			}
		    		}
	    		}
    		}
		   
    	}
    	else
    	{
    		// A signal at or above 0 dBm leaves color at 0; one below -100 dBm is gray.
    		if (val >= 0)
    		{
    			// no signal: color stays 0
    		}
	        else if (val < -100)
	        {
	        	color = ColorLegend.GRAY_COLOR;
	        }
	        else
	        {
		        int len = m_redVals.length;
		        // 100 / 20 gives 5 dBm per block.
		        int nBlkWidth = (int) (MAX_SIGNAL_SPAN / m_redVals.length);
	        
		        // With 20 blocks nBlkWidth is 100 / 20 = 5; mLeftEnd = 4 gives -100 + 20 =
		        // -80, so samples below -80 dBm are gray.
		        int sig_at_left_end = (0 - 100) + mLeftEnd * nBlkWidth;
		        if (sig_at_left_end < -100)
		        {
		        	sig_at_left_end = -100;
		        }
		        if (val < sig_at_left_end)
		        {
		        	color = ColorLegend.GRAY_COLOR;
		        }
		        else
		        {	 
			        // mRightEnd = 16 gives (20 - 16) * -5 = -20, so samples at or above -20
			        // dBm are gray; the full range gives 0.
			        int sig_at_right_end = 0 + (m_redVals.length - mRightEnd) * (nBlkWidth*-1);
			        if (sig_at_right_end > 0)
			        {
			        	sig_at_right_end = 0;
			        } 
			        if (val >= sig_at_right_end)
			        {
			        	color = ColorLegend.GRAY_COLOR;
			        }
			        else
			        {
				        // Block i covers [-100 + 5i, -95 + 5i): -62 dBm gives ceil(12.4) = 13 and
				        // index 20 - 13 = 7, while -60 gives 12 and index 8.
				        int nIndex = (int) (Math.ceil((-1)*val/(float)nBlkWidth));
				
				        nIndex = len - nIndex;
				        // make sure nIndex is within range 0~19.
				        if (nIndex > 19)
				        {
				        	nIndex = 19;
				        }
				        color = android.graphics.Color.argb(255, m_redVals[nIndex], m_greenVals[nIndex], m_blueVals[nIndex]);
			        }
		        }
	        }
    	}
	    
	    return (color);
    }

    /**
     * Turns touches into range edits: onDown picks an endpoint, onScroll and onFling move it, and
     * onDoubleTap resets the range.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
    	/**
    	 * Set by onDoubleTap so that the onDown GestureDetector delivers for that same second tap
    	 * does not pick a new endpoint.
    	 */
    	private boolean mDoubleTap = false;
        @Override
        public boolean onDown(MotionEvent e) {
        	if (mDoubleTap == true)
        	{
        		mDoubleTap = false;        		
        	}
        	else
        	{
        		// get x coordinate of touched point.
        		float xCord = e.getX();
        		if (mBlkWidth == 0)
        		{
        			mBlkWidth = 1;
        		}
        		// Maps x to a block, counting from the 13 px strip start: x = 100 with 21 px
        		// blocks gives floor(87 / 21) = 4. The clamp allows mLength, the position just
        		// past the last block, so an endpoint can reach the right edge.
        		int nIndex = (int) Math.floor((xCord - TEXT_OFFSET)/mBlkWidth);
	    		if (nIndex > mLength)
	    		{
	    			nIndex = mLength;
	    		}
	    		if (nIndex < 0)
	    		{
	    			nIndex = 0;
	    		}
	    		// distance to both ends
	    		int leftDist = Math.abs(nIndex - mLeftEnd);
	    		int rightDist = Math.abs(nIndex - mRightEnd);
	    		
	    		// The nearer endpoint is the one later drags move; a tie goes to the right
	    		// endpoint.
	    		if (leftDist < rightDist)
	    		{
	    			mUseLeftEnd = true;
	    			mUseRightEnd = false;
	    		}
	    		else
	    		{
	    			mUseLeftEnd = false;
	    			mUseRightEnd = true;
	    		}
        	}
            return true;
        }        

        // event when a scroll occurs
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	if (mBlkWidth == 0)
			{
				mBlkWidth = 1;
			}
        	int nIndex = (int) Math.floor((e2.getX() - TEXT_OFFSET)/mBlkWidth);
    		if (nIndex > mLength)
    		{
    			nIndex = mLength;
    		}
    		if (nIndex < 0)
    		{
    			nIndex = 0;
    		}
    		// Only the endpoint chosen in onDown moves. It may pass the other one, which onDraw
    		// then swaps; until then getColor treats the range as empty and returns gray.
    		if ( mUseLeftEnd)
    		{
    			mLeftEnd = nIndex;
    		}
    		if ( mUseRightEnd)
    		{
    			mRightEnd = nIndex;
    		}
    		
    		if (mView != null)
    		{	
    			// Each scroll step redraws, flags the change for isColorIndexChanged and messages
    			// the handler.
    			mIndexChanged = true;
    			mView.postInvalidate();
    		}
    		UpdateParentView ();
            return true;
        }

        // event when a fling occurs
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	
        	if (mBlkWidth == 0)
			{
				mBlkWidth = 1;
			}
        	// Same mapping as onScroll, using the fling's final position.
        	int nIndex = (int) Math.floor((e2.getX() - TEXT_OFFSET)/mBlkWidth);
    		if (nIndex > mLength)
    		{
    			nIndex = mLength;
    		}
    		if (nIndex < 0)
    		{
    			nIndex = 0;
    		}
    		if ( mUseLeftEnd)
    		{
    			mLeftEnd = nIndex;
    		}
    		if ( mUseRightEnd)
    		{
    			mRightEnd = nIndex;
    		}
    		
    		if (mView != null)
    		{
    			mIndexChanged = true;
    			mView.postInvalidate();
    		}    		
    		UpdateParentView ();
            return true;
        }

        // event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	// Restores the full range of the active scheme.
        	setColorSchemeEndPoints(mbThroughputOn);
        	mDoubleTap = true;
    		if (mView != null)
    		{
    			mIndexChanged = true;
    			mView.postInvalidate();
    		}
    		UpdateParentView ();
            return true;
        }
    }

}
