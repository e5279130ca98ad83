/*
 * Draws a round dial that fits in the padded view: rings from the outside in, a shaded face,
 * coloured range bands, ticks with labels, a value and unit text, a max-value marker and a rotated
 * needle. The constructor reads attributes once and sets up paints once, and onSizeChanged
 * rebuilds the shaders that depend on the centre and radius. onDraw lays everything out in
 * fractions of the dial size. Bands, ticks, marker and needle all get their angle from
 * valueToAngle. setValues clamps new readings to the scale and invalidates so the next onDraw
 * moves the needle and the marker.
 */
package com.privotix.android.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.privotix.android.devoa.R;

/**
 * A round dial with a needle, by default for signal strength on a -100..0 dBm scale.
 * <p>
 * Widths, sizes and the scale position given as attributes are fractions of the dial's diameter
 * (format float). The scale runs clockwise from scaleStartAngle degrees right of the bottom to the
 * same angle left of it. rangeValues (an array of upper bounds, ascending) and rangeColors (an
 * array of colours, one per bound) colour the scale.
 */
public class GaugeView extends View {

	/**
	 * Fractions of the dial size: on a 400 px dial a major tick is 16 px long, a minor tick 8 px,
	 * and label text is 18 px.
	 */
	private static final float MAJOR_TICK = 0.04f;
	private static final float MINOR_TICK = 0.02f;
	private static final float LABEL_SIZE = 0.045f;

	/**
	 * The colour at each index paints the band that ends at the bound of the same index. Bands
	 * start at the scale start, so the defaults give -100..-80, -80..-70, -70..-60 and -60..0.
	 */
	private static final float[] DEFAULT_RANGE_VALUES = { -80, -70, -60, 0 };
	private static final int[] DEFAULT_RANGE_COLORS = { 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047 };

	private boolean mShowOuterShadow;
	private boolean mShowOuterBorder;
	private boolean mShowOuterRim;
	private boolean mShowInnerRim;
	private boolean mShowNeedle;
	private boolean mShowScale;
	private boolean mShowRanges;
	private boolean mShowText;

	/**
	 * Each of the ring widths is 0 when its show flag is off, so a hidden ring takes no space and
	 * gets no shader.
	 */
	private float mOuterShadowWidth;
	private float mOuterBorderWidth;
	private float mOuterRimWidth;
	private float mInnerRimWidth;
	private float mInnerRimBorderWidth;
	private float mNeedleWidth;
	private float mNeedleHeight;

	private float mScalePosition;
	private float mScaleStartValue;
	private float mScaleEndValue;
	private float mScaleStartAngle;
	private int mDivisions;
	private int mSubdivisions;

	private float[] mRangeValues;
	private int[] mRangeColors;

	private String mTextValue;
	private int mTextValueColor;
	private float mTextValueSize;
	private String mTextUnit;
	private int mTextUnitColor;
	private float mTextUnitSize;
	private int mTextShadowColor;

	/**
	 * Both start at the scale start; the max marker stays hidden while mMaxValue equals it.
	 */
	private float mCurrentValue;
	private float mMaxValue;

	private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mNeedlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final Path mNeedlePath = new Path();

	public GaugeView(Context context) {
		this(context, null, 0);
	}

	public GaugeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GaugeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Must run before initPaints, which copies the text colours and the shadow colour read
		// here into the paints.
		readAttributes(context, attrs, defStyle);
		initPaints();
		mCurrentValue = mScaleStartValue;
		mMaxValue = mScaleStartValue;
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GaugeView, defStyle, 0);

		mShowOuterShadow = a.getBoolean(R.styleable.GaugeView_showOuterShadow, true);
		mShowOuterBorder = a.getBoolean(R.styleable.GaugeView_showOuterBorder, true);
		mShowOuterRim = a.getBoolean(R.styleable.GaugeView_showOuterRim, true);
		mShowInnerRim = a.getBoolean(R.styleable.GaugeView_showInnerRim, true);
		mShowNeedle = a.getBoolean(R.styleable.GaugeView_showNeedle, true);
		mShowScale = a.getBoolean(R.styleable.GaugeView_showScale, true);
		mShowRanges = a.getBoolean(R.styleable.GaugeView_showRanges, true);
		mShowText = a.getBoolean(R.styleable.GaugeView_showText, true);

		// A hidden ring gets width 0 here, which onSizeChanged tests before building the shadow
		// shader.
		mOuterShadowWidth = mShowOuterShadow ? a.getFloat(R.styleable.GaugeView_outerShadowWidth, 0.02f) : 0;
		mOuterBorderWidth = mShowOuterBorder ? a.getFloat(R.styleable.GaugeView_outerBorderWidth, 0.03f) : 0;
		mOuterRimWidth = mShowOuterRim ? a.getFloat(R.styleable.GaugeView_outerRimWidth, 0.01f) : 0;
		mInnerRimWidth = mShowInnerRim ? a.getFloat(R.styleable.GaugeView_innerRimWidth, 0.03f) : 0;
		mInnerRimBorderWidth = mShowInnerRim ? a.getFloat(R.styleable.GaugeView_innerRimBorderWidth, 0.005f) : 0;
		mNeedleWidth = a.getFloat(R.styleable.GaugeView_needleWidth, 0.035f);
		mNeedleHeight = a.getFloat(R.styleable.GaugeView_needleHeight, 0.3f);

		mScalePosition = a.getFloat(R.styleable.GaugeView_scalePosition, 0.015f);
		mScaleStartValue = a.getFloat(R.styleable.GaugeView_scaleStartValue, -100f);
		mScaleEndValue = a.getFloat(R.styleable.GaugeView_scaleEndValue, 0f);
		mScaleStartAngle = a.getFloat(R.styleable.GaugeView_scaleStartAngle, 30f);
		// Keeping both at least 1 keeps steps in onDraw positive, so neither the value step i /
		// steps nor i % mSubdivisions divides by zero.
		mDivisions = Math.max(1, a.getInt(R.styleable.GaugeView_divisions, 10));
		mSubdivisions = Math.max(1, a.getInt(R.styleable.GaugeView_subdivisions, 5));

		mRangeValues = DEFAULT_RANGE_VALUES;
		mRangeColors = DEFAULT_RANGE_COLORS;
		int valuesId = a.getResourceId(R.styleable.GaugeView_rangeValues, 0);
		int colorsId = a.getResourceId(R.styleable.GaugeView_rangeColors, 0);
		// Both arrays must be given, or the defaults stay. n is the shorter length, so with 5
		// bounds and 4 colours only 4 bands are used.
		if (valuesId != 0 && colorsId != 0) {
			TypedArray values = getResources().obtainTypedArray(valuesId);
			TypedArray colors = getResources().obtainTypedArray(colorsId);
			int n = Math.min(values.length(), colors.length());
			mRangeValues = new float[n];
			mRangeColors = new int[n];
			for (int i = 0; i < n; i++) {
				// A missing entry falls back to the scale end, so that band reaches the end of the
				// scale.
				mRangeValues[i] = values.getFloat(i, mScaleEndValue);
				mRangeColors[i] = colors.getColor(i, Color.GRAY);
			}
			values.recycle();
			colors.recycle();
		}

		// An absent attribute leaves the text empty until setValues puts the reading there.
		mTextValue = a.getString(R.styleable.GaugeView_textValue);
		if (mTextValue == null)
			mTextValue = "";
		mTextValueColor = a.getColor(R.styleable.GaugeView_textValueColor, Color.WHITE);
		mTextValueSize = a.getFloat(R.styleable.GaugeView_textValueSize, 0.08f);
		mTextUnit = a.getString(R.styleable.GaugeView_textUnit);
		if (mTextUnit == null)
			mTextUnit = "dBm";
		mTextUnitColor = a.getColor(R.styleable.GaugeView_textUnitColor, Color.LTGRAY);
		mTextUnitSize = a.getFloat(R.styleable.GaugeView_textUnitSize, 0.045f);
		mTextShadowColor = a.getColor(R.styleable.GaugeView_textShadowColor, 0x80000000);

		a.recycle();
	}

	private void initPaints() {
		mShadowPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(0xFF2A2A2A);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimBorderPaint.setStyle(Paint.Style.STROKE);
		mRimBorderPaint.setColor(0xFF101010);
		mFacePaint.setStyle(Paint.Style.FILL);

		mTickPaint.setStyle(Paint.Style.STROKE);
		mTickPaint.setColor(Color.WHITE);

		mRangePaint.setStyle(Paint.Style.STROKE);

		mLabelPaint.setColor(Color.WHITE);
		mLabelPaint.setTextAlign(Paint.Align.CENTER);

		// The colours come from readAttributes, so this only works after it has run.
		mValuePaint.setColor(mTextValueColor);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setFakeBoldText(true);
		mValuePaint.setShadowLayer(2, 1, 1, mTextShadowColor);

		mUnitPaint.setColor(mTextUnitColor);
		mUnitPaint.setTextAlign(Paint.Align.CENTER);
		mUnitPaint.setShadowLayer(2, 1, 1, mTextShadowColor);

		mNeedlePaint.setStyle(Paint.Style.FILL);
		mNeedlePaint.setColor(0xFFD32F2F);
		mNeedlePaint.setShadowLayer(3, 1, 1, 0x80000000);
		mCapPaint.setColor(0xFF303030);

		mMarkerPaint.setStyle(Paint.Style.STROKE);
		mMarkerPaint.setStrokeCap(Paint.Cap.ROUND);
		mMarkerPaint.setColor(0xFF29B6F6);
	}

	/**
	 * Moves the needle to currentDbm and the max marker to maxDbm; both are clamped to the scale.
	 */
	public void setValues(int currentDbm, int maxDbm) {
		// Only the needle and the marker are clamped; the text shows the raw reading, so -110
		// reads "-110" while the needle rests at -100.
		mCurrentValue = clamp(currentDbm);
		mMaxValue = clamp(maxDbm);
		mTextValue = Integer.toString(currentDbm);
		invalidate();
	}

	private float clamp(float value) {
		// Ordering the two ends lets a scale whose start is above its end clamp as well.
		float min = Math.min(mScaleStartValue, mScaleEndValue);
		float max = Math.max(mScaleStartValue, mScaleEndValue);
		return Math.max(min, Math.min(max, value));
	}

	/** Canvas angle (degrees clockwise from 3 o'clock) of a value on the scale. */
	private float valueToAngle(float value) {
		// The gap of 2 * mScaleStartAngle sits at the bottom. With the default 30 the sweep is 300
		// degrees and the start is at 120 (canvas y points down, so 90 is straight down). A value
		// of -50 on -100..0 maps to 120 + 0.5 * 300 = 270, straight up, and 0 maps to 420, the
		// same as 60.
		float sweep = 360 - 2 * mScaleStartAngle;
		return 90 + mScaleStartAngle + (value - mScaleStartValue) / (mScaleEndValue - mScaleStartValue) * sweep;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The dial is square: a size left open takes the other one
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int size;
		// With both sides open the dial is 200 dp. Otherwise an open side copies the other one,
		// and two bounded sides take the smaller: at most 600 by at most 400 gives 400 by 400. An
		// EXACTLY side keeps its size, so the view can end up non-square and onDraw centres the
		// dial in it.
		if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED)
			size = (int) (200 * getResources().getDisplayMetrics().density);
		else if (widthMode == MeasureSpec.UNSPECIFIED)
			size = height;
		else if (heightMode == MeasureSpec.UNSPECIFIED)
			size = width;
		else
			size = Math.min(width, height);
		setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? width : size,
				heightMode == MeasureSpec.EXACTLY ? height : size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float size = getDialSize();
		float cx = getCenterX();
		float cy = getCenterY();
		float radius = size / 2;
		// A zero-sized view gets no shaders; onDraw returns early in that case too.
		if (radius <= 0)
			return;

		float shadowW = mOuterShadowWidth * size;
		if (shadowW > 0) {
			// The shadow is flat out to radius - shadowW and fades to clear at the edge. With size
			// 400, radius 200 and shadowW 8, inner is 0.96, so the fade covers the 8 px ring
			// onDraw strokes there.
			float inner = (radius - shadowW) / radius;
			mShadowPaint.setShader(new RadialGradient(cx, cy, radius,
					new int[] { 0x60000000, 0x60000000, 0x00000000 },
					new float[] { 0, inner, 1 }, Shader.TileMode.CLAMP));
		}
		// The gradient centre sits 0.3 radius above the dial centre, so the face is lightest near
		// the top.
		mFacePaint.setShader(new RadialGradient(cx, cy - radius * 0.3f, radius,
				0xFF4A4A4A, 0xFF151515, Shader.TileMode.CLAMP));
		// This top-to-bottom gradient is shared by the outer and the inner rim, since both use
		// mRimPaint.
		mRimPaint.setShader(new LinearGradient(cx, cy - radius, cx, cy + radius,
				0xFFE0E0E0, 0xFF606060, Shader.TileMode.CLAMP));
	}

	private float getDialSize() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The smaller padded side, and never below 0 when the padding exceeds the view.
		return Math.max(0, Math.min(w, h));
	}

	private float getCenterX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float getCenterY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	/** Strokes a ring between radius r - width and r. */
	private void drawRing(Canvas canvas, float cx, float cy, float r, float width, Paint paint) {
		paint.setStrokeWidth(width);
		// A stroke is centred on the circle, so pulling the radius in by half the width puts the
		// outer edge of the ring exactly at r.
		canvas.drawCircle(cx, cy, r - width / 2, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = getDialSize();
		if (size <= 0)
			return;
		float cx = getCenterX();
		float cy = getCenterY();
		float r = size / 2;

		// Rims, from the outside in
		if (mShowOuterShadow) {
			drawRing(canvas, cx, cy, r, mOuterShadowWidth * size, mShadowPaint);
			r -= mOuterShadowWidth * size;
		}
		if (mShowOuterBorder) {
			drawRing(canvas, cx, cy, r, mOuterBorderWidth * size, mBorderPaint);
			r -= mOuterBorderWidth * size;
		}
		if (mShowOuterRim) {
			drawRing(canvas, cx, cy, r, mOuterRimWidth * size, mRimPaint);
			r -= mOuterRimWidth * size;
		}
		if (mShowInnerRim) {
			drawRing(canvas, cx, cy, r, mInnerRimWidth * size, mRimPaint);
			r -= mInnerRimWidth * size;
			drawRing(canvas, cx, cy, r, mInnerRimBorderWidth * size, mRimBorderPaint);
			r -= mInnerRimBorderWidth * size;
		}
		// The face fills whatever radius the rims leave. With the defaults on a 400 px dial, 200 -
		// 8 - 12 - 4 - 12 - 2 leaves 162.
		canvas.drawCircle(cx, cy, r, mFacePaint);

		// With the defaults, 162 - 6 puts the scale at 156 px.
		float scaleR = r - mScalePosition * size;
		float majorLen = MAJOR_TICK * size;
		float minorLen = MINOR_TICK * size;

		if (mShowRanges) {
			float bandW = minorLen;
			mRangePaint.setStrokeWidth(bandW);
			// The band is as wide as a minor tick, and its radius is moved in by half that width
			// so its outer edge lies on scaleR.
			float bandR = scaleR - bandW / 2;
			mRect.set(cx - bandR, cy - bandR, cx + bandR, cy + bandR);
			float from = mScaleStartValue;
			for (int i = 0; i < mRangeValues.length; i++) {
				// from advances only when a band is drawn, so a bound at or below the previous one
				// draws nothing. With the defaults, the first band runs from 120 to 180 degrees.
				float to = clamp(mRangeValues[i]);
				if (to > from) {
					float start = valueToAngle(from);
					mRangePaint.setColor(mRangeColors[i]);
					canvas.drawArc(mRect, start, valueToAngle(to) - start, false, mRangePaint);
					from = to;
				}
			}
		}

		if (mShowScale) {
			mLabelPaint.setTextSize(LABEL_SIZE * size);
			// Labels sit inside the major ticks by 0.9 of their text size: 156 - 16 - 16.2 gives
			// 123.8 px with the defaults.
			float labelR = scaleR - majorLen - LABEL_SIZE * size * 0.9f;
			// With 10 divisions of 5 there are 51 ticks, one every 2 dBm. Every fifth tick is
			// major and labelled, so the labels run -100, -90 through 0.
			int steps = mDivisions * mSubdivisions;
			for (int i = 0; i <= steps; i++) {
				float value = mScaleStartValue + (mScaleEndValue - mScaleStartValue) * i / steps;
				double angle = Math.toRadians(valueToAngle(value));
				float cos = (float) Math.cos(angle);
				float sin = (float) Math.sin(angle);
				boolean major = i % mSubdivisions == 0;
				float len = major ? majorLen : minorLen;
				mTickPaint.setStrokeWidth(size * (major ? 0.006f : 0.003f));
				canvas.drawLine(cx + scaleR * cos, cy + scaleR * sin,
						cx + (scaleR - len) * cos, cy + (scaleR - len) * sin, mTickPaint);
				if (major) {
					// Centre the label on its position: baseline sits a third of the size lower
					canvas.drawText(Integer.toString(Math.round(value)), cx + labelR * cos,
							cy + labelR * sin + mLabelPaint.getTextSize() / 3, mLabelPaint);
				}
			}
		}

		if (mShowText) {
			mValuePaint.setTextSize(mTextValueSize * size);
			mUnitPaint.setTextSize(mTextUnitSize * size);
			// The value's baseline sits half the face radius below the centre (81 px with the
			// defaults), and the unit's baseline sits 1.3 unit sizes lower.
			float textY = cy + r * 0.5f;
			canvas.drawText(mTextValue, cx, textY, mValuePaint);
			canvas.drawText(mTextUnit, cx, textY + mTextUnitSize * size * 1.3f, mUnitPaint);
		}

		// Marker for the highest value seen, shown once it is above the scale start
		if (mMaxValue != mScaleStartValue) {
			// The marker runs from half the scale gap outside scaleR in to the depth of a major
			// tick, crossing the band and the ticks.
			double angle = Math.toRadians(valueToAngle(mMaxValue));
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			mMarkerPaint.setStrokeWidth(size * 0.012f);
			canvas.drawLine(cx + (scaleR + mScalePosition * size * 0.5f) * cos, cy + (scaleR + mScalePosition * size * 0.5f) * sin,
					cx + (scaleR - majorLen) * cos, cy + (scaleR - majorLen) * sin, mMarkerPaint);
		}

		if (mShowNeedle) {
			// On a 400 px dial the needle is 120 px long with a 24 px tail behind the centre, 14
			// px wide, and the cap radius is 9.8 px.
			float halfW = mNeedleWidth * size / 2;
			float length = mNeedleHeight * size;
			// Needle pointing right (angle 0), rotated to the value
			mNeedlePath.reset();
			mNeedlePath.moveTo(cx + length, cy);
			mNeedlePath.lineTo(cx, cy - halfW);
			mNeedlePath.lineTo(cx - length * 0.2f, cy);
			mNeedlePath.lineTo(cx, cy + halfW);
			mNeedlePath.close();
			canvas.save();
			// save and restore keep the rotation to the needle, so the cap and any later drawing
			// use unrotated coordinates.
			canvas.rotate(valueToAngle(mCurrentValue), cx, cy);
			canvas.drawPath(mNeedlePath, mNeedlePaint);
			canvas.restore();
			canvas.drawCircle(cx, cy, halfW * 1.4f, mCapPaint);
		}
	}
}
