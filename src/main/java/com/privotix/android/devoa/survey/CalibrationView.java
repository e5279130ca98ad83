/*
 * Lets the user drag two calibration markers over the floor image drawn by FloorView and reports
 * the real-world distance between them. Marker positions are stored as percentages (0 to 100) of
 * the image's width and height. onDraw converts them to screen coordinates, and onTouchEvent
 * converts a dragged touch back to percentages. setDimension must supply the image's real width
 * and height for GetDistance to scale correctly. Each drag step posts that distance to the handler
 * given by setHandler, which must therefore be called before any marker is dragged.
 */
package com.privotix.android.devoa.survey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.privotix.android.devoa.R;

public class CalibrationView extends FloorView
{
	/**
	 * Marker positions in percent of the image size; the defaults sit at a quarter and three
	 * quarters of the width, half way down.
	 */
	private Vector2D controlPoint1 = new Vector2D(25, 50);
	private Vector2D controlPoint2 = new Vector2D(75, 50);
	/**
	 * Scratch vectors reused by GetDistance so it does not allocate on every drag step.
	 */
	private Vector2D scaledControl1 = new Vector2D(25, 50);
	private Vector2D scaledControl2 = new Vector2D(75, 50);
	/**
	 * On-screen marker centres, recomputed in each onDraw and read by the ACTION_DOWN hit test.
	 */
	private Vector2D firstPoint = new Vector2D();
	private Vector2D secondPoint = new Vector2D();
	
	private Paint paint = new Paint();
	private Paint paint2 = new Paint();
	
	/**
	 * -1 means no marker is being dragged; 1 or 2 names the dragged marker.
	 */
	private int SelectPoint = -1;
	private float mXScale;
	private float mYScale;
	/**
	 * Static, so every instance shares the handler set most recently through setHandler.
	 */
	private static Handler mHandler = null;
	private Bitmap calibrationCircle;
	
	private float[] matrixValues = new float[9];
	
	
	public float GetXScale() { return mXScale; }
	public float GetYScale() { return mYScale; }
	public Vector2D GetC1() { return controlPoint1; }
	public Vector2D GetC2() { return controlPoint2; }
	
	/**
	 * Percentages are scaled to real units before calling getDist. With scales 20 and 10, points
	 * (25,50) and (75,50) become (5,5) and (15,5).
	 */
	public float GetDistance()
	{
		scaledControl1.set(controlPoint1.getX() / 100f * mXScale, controlPoint1.getY() / 100f * mYScale);
		scaledControl2.set(controlPoint2.getX() / 100f * mXScale, controlPoint2.getY() / 100f * mYScale);
		return getDist(scaledControl1, scaledControl2);
	}
	
	public void setHandler(Handler h, float cX1, float cY1, float cX2, float cY2)
	{
		mHandler = h;
		controlPoint1.set(cX1, cY1);
		controlPoint2.set(cX2, cY2);
	}

	/**
	 * These scales give the real size of the full image width and height. Until this is called
	 * both are zero and every scaled point is (0,0).
	 */
	public void setDimension(float XScale, float YScale)
	{
		mXScale = XScale;
		mYScale = YScale;
	}
	
	public CalibrationView(final Context context, final AttributeSet attrs) 
	{
		super(context, attrs);
		// Decoded once here; onDraw uses it without a null check.
		calibrationCircle = BitmapFactory.decodeResource(context.getResources(), R.drawable.calibration_circle, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) 
		{
			case MotionEvent.ACTION_DOWN:
			{
				final float x = event.getX();
				final float y = event.getY();
				Vector2D p = new Vector2D(x, y);
				// A touch within 50 pixels of a marker's last drawn centre selects it. The first
				// marker is tested first, so it wins when both are that close.
				if(getDist(p, firstPoint) < 50)
				{
					SelectPoint = 1;
				}
				else if(getDist(p, secondPoint) < 50)
				{
					SelectPoint = 2;
				}
				break; 
			}
				
			case MotionEvent.ACTION_MOVE:
			{
				final int pointerIndex = event.findPointerIndex(mActivePointerId);
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);
			
				if(SelectPoint != -1)
				{
					Vector2D p;
					if(SelectPoint == 1) 
						p = controlPoint1;
					else
						p = controlPoint2;
					
					// Convert the touch position to a percentage of the image size
					transform.getValues(matrixValues);
		            // This undoes the translation and zoom, then divides by the image size. For
		            // example, x=300, translation 100, scale 2 and width 400 give (200/2)/400*100
		            // = 25 percent.
		            float X = (x - matrixValues[Matrix.MTRANS_X]) / mScaleFactor / mImage.getWidth() * 100;
		            float Y = (y - matrixValues[Matrix.MTRANS_Y]) / mScaleFactor /mImage.getHeight() * 100;
		            
		            // The clamp keeps the marker on the image even when the finger leaves it.
		            if(X < 0) X = 0;
		            else if(X > 100) X = 100;
		            
		            if(Y < 0) Y = 0;
		            else if(Y > 100) Y = 100;
					p.set(X, Y);

		            Message msg = mHandler.obtainMessage();
		            Bundle bundle = new Bundle();
		            bundle.putFloat("update", GetDistance());
		            msg.setData(bundle);
		            mHandler.sendMessage(msg);
					invalidate();
					// Returning here skips super.onTouchEvent, so FloorView does not also handle a
					// move that drags a marker.
					return true;
				}
				break;
			}
			
			case MotionEvent.ACTION_UP:							
			case MotionEvent.ACTION_CANCEL:
			{
				SelectPoint = -1;
				break;
			}
				
			case MotionEvent.ACTION_POINTER_UP:
			{
				SelectPoint = -1;
				break;
			}
		}
		
		// Every event that does not drag a marker is also passed to FloorView.
		super.onTouchEvent(event);
		return true;		
	}

	@Override
	public void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		if (mImage != null)
	    {
		    transform.getValues(matrixValues);
	
		    // This is the inverse of the touch conversion: percent to image pixels, then zoom and
		    // translation. For example, 25 percent of width 400 gives 100, which at scale 2 plus
		    // translation 100 gives 300.
		    firstPoint.set(((float)mImage.getWidth() / 100f) * controlPoint1.getX(), 
		    			   ((float)mImage.getHeight() / 100f) * controlPoint1.getY());
		    secondPoint.set(((float)mImage.getWidth() / 100f) * controlPoint2.getX(), 
		    				((float)mImage.getHeight() / 100f) * controlPoint2.getY());
		    firstPoint.set(firstPoint.getX() * mScaleFactor + matrixValues[Matrix.MTRANS_X], 
		    			   firstPoint.getY() * mScaleFactor + matrixValues[Matrix.MTRANS_Y]);
		    secondPoint.set(secondPoint.getX() * mScaleFactor + matrixValues[Matrix.MTRANS_X], 
		    			    secondPoint.getY() * mScaleFactor + matrixValues[Matrix.MTRANS_Y]);
		    
		    paint.setColor(0x8f00FF00);
		    paint2.setColor(0x8fff0000);
		    
		    final int width = calibrationCircle.getWidth();
			final int height = calibrationCircle.getHeight();
			// Each circle bitmap is offset by half its size so it is centred on the marker, using
			// integer halves.
			canvas.drawBitmap(calibrationCircle, firstPoint.getX() - width / 2, firstPoint.getY() - height / 2, null);
			canvas.drawBitmap(calibrationCircle, secondPoint.getX() - width / 2, secondPoint.getY() - height / 2, null);
		    // The connecting line uses the semi-transparent green paint.
		    canvas.drawLine(firstPoint.getX(), firstPoint.getY(), secondPoint.getX(), secondPoint.getY(), paint);
	    }
    }    	
}
