package com.privotix.android.devoa.survey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a floor plan image that can be panned with one finger and zoomed with two. The image is
 * drawn through transform: a uniform scale of mScaleFactor followed by a translation.
 */
public class FloorView extends View
{
	public static class Vector2D
	{
		private float x;
		private float y;

		public Vector2D()
		{
		}

		public Vector2D(float x, float y)
		{
			this.x = x;
			this.y = y;
		}

		public void set(float x, float y)
		{
			this.x = x;
			this.y = y;
		}

		public float getX() { return x; }
		public float getY() { return y; }
	}

	// Zoom limits, relative to the scale that fits the image in the view
	private static final float MIN_ZOOM = 0.5f;
	private static final float MAX_ZOOM = 10.0f;

	protected Matrix transform = new Matrix();
	protected Bitmap mImage;
	protected float mScaleFactor = 1.0f;
	/**
	 * Pointer that drives panning. It starts at 0 (the id of a first finger) and moves to the
	 * remaining finger when it is lifted, so it is valid on every ACTION_MOVE.
	 */
	protected int mActivePointerId = 0;

	private float mPosX;
	private float mPosY;
	private float mLastTouchX;
	private float mLastTouchY;
	private float mFitScale = 1.0f;
	private boolean mFitted;
	private ScaleGestureDetector mScaleDetector;

	public FloorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public float getDist(Vector2D p1, Vector2D p2)
	{
		float dx = p1.getX() - p2.getX();
		float dy = p1.getY() - p2.getY();
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Loads the floor plan image at once. xScale and yScale are the plan's width and height in
	 * feet (0 when not calibrated yet); the view itself works in image pixels, so they are not
	 * needed for drawing (CalibrationView gets its display scales through setDimension).
	 */
	public void setBitmapFile(String path, float xScale, float yScale)
	{
		if (mImage != null)
			mImage.recycle();
		mImage = null;
		mImage = BitmapFactory.decodeFile(path);
		mFitted = false;
		fitImage();
		invalidate();
	}

	public int getBitmapWidth()
	{
		return mImage != null ? mImage.getWidth() : 0;
	}

	public int getBitmapHeight()
	{
		return mImage != null ? mImage.getHeight() : 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the image to fit the view and centres it, once the image and the view size are known.
	 */
	private void fitImage()
	{
		if (mFitted || mImage == null || getWidth() == 0 || getHeight() == 0)
			return;
		mFitScale = Math.min((float) getWidth() / mImage.getWidth(), (float) getHeight() / mImage.getHeight());
		mScaleFactor = mFitScale;
		mPosX = (getWidth() - mImage.getWidth() * mScaleFactor) / 2;
		mPosY = (getHeight() - mImage.getHeight() * mScaleFactor) / 2;
		mFitted = true;
		updateTransform();
	}

	private void updateTransform()
	{
		transform.setScale(mScaleFactor, mScaleFactor);
		transform.postTranslate(mPosX, mPosY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mScaleDetector.onTouchEvent(event);

		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				mLastTouchX = event.getX();
				mLastTouchY = event.getY();
				mActivePointerId = event.getPointerId(0);
				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				final int pointerIndex = event.findPointerIndex(mActivePointerId);
				if (pointerIndex < 0)
					break;
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);

				// Only pan while no pinch is going on
				if (!mScaleDetector.isInProgress())
				{
					mPosX += x - mLastTouchX;
					mPosY += y - mLastTouchY;
					updateTransform();
					invalidate();
				}
				mLastTouchX = x;
				mLastTouchY = y;
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				mActivePointerId = 0;
				break;
			}

			case MotionEvent.ACTION_POINTER_UP:
			{
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				if (event.getPointerId(pointerIndex) == mActivePointerId)
				{
					// The active finger went up: continue with another one
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mLastTouchX = event.getX(newPointerIndex);
					mLastTouchY = event.getY(newPointerIndex);
					mActivePointerId = event.getPointerId(newPointerIndex);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mImage != null)
			canvas.drawBitmap(mImage, transform, null);
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			float newScale = mScaleFactor * detector.getScaleFactor();
			newScale = Math.max(mFitScale * MIN_ZOOM, Math.min(newScale, mFitScale * MAX_ZOOM));
			// Zoom about the gesture focus, so the point under the fingers stays put
			float f = newScale / mScaleFactor;
			mPosX = detector.getFocusX() - (detector.getFocusX() - mPosX) * f;
			mPosY = detector.getFocusY() - (detector.getFocusY() - mPosY) * f;
			mScaleFactor = newScale;
			updateTransform();
			invalidate();
			return true;
		}
	}
}
