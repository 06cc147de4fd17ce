/*
 * Horizontal slider view that draws a white rounded track, a highlighted bar and one or two round
 * knobs for values kept in 0..1. onSizeChanged derives the track, knob radius and travel from the
 * view size and padding. calc turns the values into the knob and bar rectangles that onDraw
 * paints. onTouchEvent maps the finger position back into values and reports start, sliding and
 * stop to an ISliderListener. Until a value setter has run, only the track is drawn.
 */
package com.pritetec.loocator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CViewSlider extends View {
	/**
	 * Point draws only the second knob; Line adds the bar from the first value's position to the
	 * second knob; Otrezok draws both knobs with the bar between them.
	 */
	public enum ViewSliderMode {
		Point, Line, Otrezok
	};

	private Paint mPaintLine, mPaintCircle;
	private Paint mPaintCircleBorder, mPaintLineSel, mPaintLineSelBorder;
	private RectF rcLine, rcCir1, rcCir2, rcLineSel;
	private int sw, sw2;
	private int x1, y, x2;
	private int rad;
	private double mValue1 = 0, mValue2 = 0;
	/**
	 * Both hold the pixel travel of a knob's left edge. In Otrezok mode mPositionMaxValue is one
	 * knob diameter shorter, so the two knobs fit side by side at the right end.
	 */
	private int mPositionMax = 0, mPositionMaxValue;
	private boolean m_slided = false;
	private ViewSliderMode mMode = ViewSliderMode.Point;
	private boolean mMove1 = false;
	private boolean mMove2 = false;
	/**
	 * Pixel offsets of the knobs' left edges from x1, set by calc. onTouchEvent also uses them to
	 * pick the nearer knob.
	 */
	private int p1, p2;
	/**
	 * Stays false until setValue1, setValue2 or setValues runs, and onDraw skips the knobs and bar
	 * until then.
	 */
	private boolean mInit = false;
	// -------------------------------------------------------------------------
	// Методы
	// -------------------------------------------------------------------------
	public CViewSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CViewSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CViewSlider(Context context) {
		super(context);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		// Paint'ы
		mPaintLine = new Paint();
		mPaintLine.setStyle(Style.FILL);
		mPaintLine.setColor(Color.WHITE);
		mPaintLine.setAntiAlias(true);

		mPaintLineSel = new Paint();
		mPaintLineSel.setStyle(Style.FILL);
		mPaintLineSel.setAntiAlias(true);

		mPaintCircle = new Paint();
		mPaintCircle.setStyle(Style.FILL);
		mPaintCircle.setAntiAlias(true);

		mPaintCircleBorder = new Paint();
		mPaintCircleBorder.setStyle(Style.STROKE);
		mPaintCircleBorder.setColor(Color.WHITE);
		mPaintCircleBorder.setAntiAlias(true);

		mPaintLineSelBorder = new Paint();
		mPaintLineSelBorder.setStyle(Style.STROKE);
		mPaintLineSelBorder.setAntiAlias(true);
	}

	public void setMode(ViewSliderMode mode) {
		mMode = mode;
		invalidate();
	}

	private ISliderListener mListener;

	public void setListener(ISliderListener listener) {
		mListener = listener;
	}

	private void calc() {
		if (mMode == ViewSliderMode.Otrezok) {
			// In Otrezok mode the second knob is shifted right by one diameter, so equal values
			// put the knobs edge to edge instead of stacked. With rad 10, mPositionMaxValue 220
			// and both values 0.5, p1 is 110 and p2 is 130.
			p1 = (int) (mValue1 * mPositionMaxValue);
			p2 = (int) (mValue2 * mPositionMaxValue) + 2 * rad;
		} else {
			p1 = (int) (mValue1 * mPositionMax);
			p2 = (int) (mValue2 * mPositionMax);
		}

		rcCir1 = new RectF(x1 + p1, y - rad, x1 + p1 + rad * 2, y + rad);
		rcCir2 = new RectF(x1 + p2, y - rad, x1 + p2 + rad * 2, y + rad);
		// The bar runs from the first knob's left edge to the second knob's centre. Before
		// onSizeChanged all sizes are zero, so these rectangles collapse.
		rcLineSel = new RectF(x1 + p1, y - sw2, x1 + p2 + rad, y + sw2);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Content height splits into a track a fifth as thick and a knob of radius two fifths. For
		// h 50 and width 300 with no padding: sy 50, sw 10, sw2 5, rad 20, y 25, mPositionMax 260,
		// and in Otrezok mode mPositionMaxValue 220.
		int sy = h - this.getPaddingTop() - this.getPaddingBottom();

		this.y = this.getPaddingTop() + sy / 2;
		this.sw = sy / 5;
		this.sw2 = sw / 2;

		this.x1 = this.getPaddingLeft();
		this.x2 = this.getWidth() - this.getPaddingRight();

		this.rad = (sy * 2) / 5;

		mPositionMax = w - this.getPaddingLeft() - this.getPaddingRight()
				- 2 * rad;
		if (mMode == ViewSliderMode.Otrezok)
			mPositionMaxValue = mPositionMax - rad * 2;
		else
			mPositionMaxValue = mPositionMax;

		rcLine = new RectF(x1, y - sw2, x2, y + sw2);
		calc();

		// The gradients are anchored to absolute y coordinates, so they are rebuilt here whenever
		// the size changes.
		Shader shaderCircle = new LinearGradient(0, y - rad, 0, y + rad,
				Color.rgb(59, 124, 142), Color.rgb(52, 204, 254),
				Shader.TileMode.CLAMP);
		mPaintCircle.setShader(shaderCircle);
		mPaintCircleBorder.setStrokeWidth(rad / 8);

		Shader shaderLineSel = new LinearGradient(0, y - sw2, 0, y + sw2,
				Color.rgb(58, 128, 154), Color.rgb(53, 197, 247),
				Shader.TileMode.CLAMP);
		mPaintLineSel.setShader(shaderLineSel);

		Shader shaderLineSelBorder = new LinearGradient(0, y - sw2, 0, y + sw2,
				Color.rgb(98, 149, 168), Color.rgb(134, 225, 255),
				Shader.TileMode.CLAMP);
		mPaintLineSelBorder.setShader(shaderLineSelBorder);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		boolean bCir1 = false, bCir2 = false, bLineSel = false;
		switch (mMode) {
		case Point:
			bCir2 = true;
			break;
		case Line:
			bCir2 = true;
			bLineSel = true;
			break;
		case Otrezok:
			bCir1 = true;
			bCir2 = true;
			bLineSel = true;
			break;
		}

		canvas.drawRoundRect(rcLine, sw2, sw2, mPaintLine);

		if (mInit) {
			if (bLineSel) {
				canvas.drawRoundRect(rcLineSel, sw2, sw2, mPaintLineSel);
				canvas.drawRoundRect(rcLineSel, sw2, sw2, mPaintLineSelBorder);
			}

			if (bCir1) {
				canvas.drawRoundRect(rcCir1, rad, rad, mPaintCircle);
				canvas.drawRoundRect(rcCir1, rad, rad, mPaintCircleBorder);
			}

			if (bCir2) {
				canvas.drawRoundRect(rcCir2, rad, rad, mPaintCircle);
				canvas.drawRoundRect(rcCir2, rad, rad, mPaintCircleBorder);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Subtracting rad puts the knob's centre under the finger. val may fall outside 0..1; the
		// setters clamp it.
		int px = (int) event.getX() - rad - this.getPaddingLeft();
		double val = (double) px / mPositionMax;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fireSlideStart();

			switch (mMode) {
			case Point:
			case Line:
				mMove2 = true;
				setValue2(val);
				break;

			case Otrezok:
				// In Otrezok mode the knob whose left edge is nearer to px is grabbed, and a tie
				// goes to the second knob. Each value is then divided by mPositionMaxValue, which
				// inverts calc.
				if (Math.abs(px - p1) < Math.abs(px - p2)) {
					val = (double) px / mPositionMaxValue;
					mMove1 = true;
					// Taking the minimum with mValue2 keeps the first knob from passing the
					// second; the second knob's branch uses the maximum for the same reason.
					setValue1(Math.min(val, mValue2));
				} else {
					// Takes off the 2 * rad that calc adds, so the second knob follows the finger.
					val = (double) (px - rad * 2) / mPositionMaxValue;
					mMove2 = true;
					setValue2(Math.max(val, mValue1));
				}
				break;
			}

			invalidate();
			fireSliding();
			// falls through to ACTION_MOVE

		case MotionEvent.ACTION_MOVE:
			// Only the knob grabbed on ACTION_DOWN moves. In Point and Line modes the val scaled
			// by mPositionMax is used unchanged.
			if (mMove1) {
				if (mMode == ViewSliderMode.Otrezok)
					val = (double) px / mPositionMaxValue;

				setValue1(Math.min(val, mValue2));
			} else if (mMove2) {
				if (mMode == ViewSliderMode.Otrezok)
					val = (double) (px - rad * 2) / mPositionMaxValue;

				setValue2(Math.max(val, mValue1));
			}
			invalidate();
			fireSliding();
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Clearing both grab flags means a later ACTION_MOVE without a fresh ACTION_DOWN
			// changes no value.
			mMove1 = false;
			mMove2 = false;
			fireSlideStop();
			break;
		}

		return true;
	}

	public double getValue1() {
		return mValue1;
	}

	public double getValue2() {
		return mValue2;
	}

	/**
	 * Clamps to 0..1 and rebuilds the rectangles but does not redraw. onTouchEvent calls
	 * invalidate itself after each change.
	 */
	public void setValue1(double v) {
		mValue1 = Math.max(0, Math.min(1, v));
		calc();
		mInit = true;
	}

	public void setValue2(double v) {
		mValue2 = Math.max(0, Math.min(1, v));
		calc();
		mInit = true;
	}

	public void setValues(double v1, double v2) {
		mValue1 = Math.max(0, Math.min(1, v1));
		mValue2 = Math.max(0, Math.min(1, v2));
		calc();
		mInit = true;
	}

	private void fireSlideStart() {
		if (mListener != null)
			mListener.onSlideStart(this);
	}

	private void fireSliding() {
		// Once any sliding event has fired this flag stays true; isSlided reports it.
		m_slided = true;
		if (mListener != null)
			mListener.onSliding(this);
	}

	public boolean isSlided() {
		return m_slided;
	}

	private void fireSlideStop() {
		if (mListener != null)
			mListener.onSlideStop(this);
	}
}
