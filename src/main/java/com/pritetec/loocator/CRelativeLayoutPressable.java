/*
 * A RelativeLayout that paints a colour fill over its background and beneath its children while
 * pressed, then fades that fill out over 350 ms after release. onTouchEvent forces redraws on down
 * and cancel and starts the fade on up; onDraw reads mAnimStart to choose between fading, pressed
 * or plain drawing.
 */
package com.pritetec.loocator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CRelativeLayoutPressable extends RelativeLayout { 

	static final int CLICK_FEEDBACK_DURATION = 350;
	static final int CLICK_FEEDBACK_INTERVAL = 10;

	private Paint mPaint;
	private int mColor;
	/**
	 * -1 means no fade is running; otherwise it holds the wall-clock time in ms of the last
	 * release.
	 */
	private long mAnimStart = -1;

	public CRelativeLayoutPressable(Context context) {
		super(context);
		init();
	}

	public CRelativeLayoutPressable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// ViewGroups skip onDraw by default; without this call the highlight is never painted.
		setWillNotDraw(false);
		mColor = getResources().getColor(R.color.btn_back);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		setClickable(true);
	}

	public boolean onTouchEvent(MotionEvent event) {

		boolean result = super.onTouchEvent(event);

		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				animateClickFeedback();
				break;
			case MotionEvent.ACTION_CANCEL:
				invalidate();
				break;
		}

		return result;

	}

	public void animateClickFeedback()
	{
		mAnimStart = System.currentTimeMillis();
		invalidate();
	}

	public void onDraw(Canvas canvas){

		if (mAnimStart != -1) {

			int animDuration = (int) (System.currentTimeMillis() - mAnimStart);

			if (animDuration >= CLICK_FEEDBACK_DURATION) {

				// The fade ends without a final fill and without posting another redraw, which
				// stops the redraw loop.
				mAnimStart = -1;

			}else{
				drawMagicFlame(animDuration, canvas);
				// Each fading frame schedules the next one about 10 ms later until 350 ms have
				// passed.
				postInvalidateDelayed(CLICK_FEEDBACK_INTERVAL);
			}
		}else if (isPressed()){
			drawMagicFlame(0, canvas);
		}
		super.onDraw(canvas);
	}

	private void drawMagicFlame(int duration, Canvas canvas){

		// Alpha falls linearly: at 175 ms, 255 - 175*255/350 = 128; the colour's own alpha is
		// replaced by this value.
		int alpha = 255 - duration * 255 / CLICK_FEEDBACK_DURATION;
		int color = (mColor & 0x00ffffff) | (alpha << 24);
		mPaint.setColor(color);		
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
	}
}
