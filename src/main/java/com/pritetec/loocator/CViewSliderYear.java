/*
 * Circular year picker: a layout that draws a white ring and a bitmap thumb at angle mAlpha. A
 * touch sets the angle from the view centre to the finger. getYear maps that angle linearly onto
 * years from 1950 to eighteen years before the current year, with 2013 as the earliest year used
 * for that count. Every angle change moves the thumb, writes the year into the child label
 * lblYearBirth and notifies the listeners.
 */
package com.pritetec.loocator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class CViewSliderYear extends RelativeLayout {
	private Bitmap bmp;
	private Rect src, dst;
	private Paint paint;
	private int mCx, mCy;
	private int mRad = 0, mRad2 = 0;
	private int mStrokeWidth, mStrokeWidth2;
	/**
	 * Angle in radians in screen coordinates, where y grows downward, so PI / 2 points straight
	 * down; the year scale starts there.
	 */
	private double mAlpha = Math.PI / 2.0;
	private final double pi2 = Math.PI * 2.0;
	private TextView lbl, lblYear;
	private int mYearStart = 1950, mYearEnd;

	public CViewSliderYear(Context context, AttributeSet attrs) {
		super(context, attrs);

		int y = Math.max(2013, Calendar.getInstance().get(Calendar.YEAR));
		mYearEnd = y - 18;

		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.polz);
		src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		dst = new Rect(0, 0, 0, 0);

		paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setStyle(Style.STROKE);
		paint.setDither(true);
		paint.setAntiAlias(true);
		// This runs before child views exist, so getLbl can return null and setTextYear then skips
		// the label.
		setAlpha(mAlpha);
	}

	private TextView getLbl() {
		if (lbl == null)
			lbl = (TextView) findViewById(R.id.lblYearBirth);

		return lbl;
	}

	public interface IViewYearListener {
		public void ViewYearChanged(int year);
	}

	private IViewYearListener mListener = null;

	public void setListener(IViewYearListener listener) {
		mListener = listener;
	}

	private ISliderListener mSliderListener;

	public void setSliderListener(ISliderListener listener) {
		mSliderListener = listener;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawCircle(mCx, mCy, mRad - mStrokeWidth2, paint);
		canvas.drawBitmap(bmp, src, dst, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mCx = w / 2;
		mCy = h / 2;

		// The ring is inset 5 pixels from the smaller half-size and drawn along radius mRad2. For
		// w 200 and h 300: centre 100,150, mRad 95, stroke 19, half 9, mRad2 86.
		mRad = Math.min(mCx, mCy) - 5;
		mStrokeWidth = mRad / 5;
		mStrokeWidth2 = mStrokeWidth / 2;
		mRad2 = mRad - mStrokeWidth2;

		paint.setStrokeWidth(mStrokeWidth);

		calcDst();
	}

	private void calcDst() {
		// The thumb is centred on the ring's mid-line at mAlpha, in a square that reaches 5 pixels
		// past the stroke on each side.
		int cx = mCx + (int) (mRad2 * Math.cos(mAlpha));
		int cy = mCy + (int) (mRad2 * Math.sin(mAlpha));

		int dx = mStrokeWidth2 + 5;
		int dy = dx;

		dst = new Rect(cx - dx, cy - dy, cx + dx, cy + dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			changeYear(event);
			fireSlideStart();
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			fireSlideStop();
			break;

		case MotionEvent.ACTION_MOVE:
			changeYear(event);
			fireSliding();
			break;
		}
		return true;
	}

	private void changeYear(MotionEvent event) {
		try {
			double x = event.getX() - mCx;
			double y = event.getY() - mCy;
			double r2 = Math.sqrt(x * x + y * y);
			// Only the direction from the centre counts, so touches inside or outside the ring
			// move the thumb alike.
			setAlpha(Math.atan2(y, x));
			if (mListener != null)
				mListener.ViewYearChanged(getYear());

		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void setTextYear() {
		lbl = getLbl();
		if (lbl != null) {
			lbl.setText(Integer.toString(getYear()));
			invalidate();
		}
	}

	public int getYear() {
		// The angle is rotated so that straight down is zero, then wrapped into 0..2 PI. The
		// circle holds span + 2 year slots, and each end slot clamps. With mYearEnd 2007: k is 59
		// / 2 PI; a = 0 gives 1949, clamped to 1950; a = PI gives 1978.5, rounded to 1979.
		double a = mAlpha - Math.PI / 2.0;
		if (a < 0)
			a += pi2;

		double k = (double) (mYearEnd - mYearStart + 2) / pi2;
		int year = (int) Math.round(mYearStart - 1 + (a * k));
		year = Math.max(year, mYearStart);
		year = Math.min(year, mYearEnd);

		return year;
	}

	public void setYear(int year) {
		year = Math.min(Math.max(year, mYearStart), mYearEnd);
		double k = (double) (mYearEnd - mYearStart + 2) / pi2;
		// This inverts getYear. Year 1950 gives a = 1 / k, just past straight down, which getYear
		// rounds back to 1950.
		double a = (double) ((year - mYearStart) + 1) / k;
		setAlpha(a + Math.PI / 2.0);
	}

	private void setAlpha(double alpha) {
		mAlpha = alpha;
		calcDst();
		setTextYear();
	}

	private void fireSlideStart() {
		if (mSliderListener != null)
			mSliderListener.onSlideStart(this);
	}

	private void fireSliding() {
		if (mSliderListener != null)
			mSliderListener.onSliding(this);
	}

	private void fireSlideStop() {
		if (mSliderListener != null)
			mSliderListener.onSlideStop(this);
	}
}
