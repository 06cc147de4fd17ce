/*
 * Draws a press highlight over a linear layout in the btn_back color. While the layout is pressed
 * the fill is fully opaque, and on release it fades out, redrawing every 10 ms until 350 ms have
 * passed. onTouchEvent triggers the redraws and onDraw chooses between the fade and the pressed
 * fill. mAnimStart is -1 when idle and otherwise carries the fade's start time from frame to
 * frame.
 */
package com.pritetec.loocator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

//
// Linear layout with fading press feedback
//
public class CLinearLayoutPressable extends LinearLayout 
{
	//
	// Constants
	//
	static final int CLICK_FEEDBACK_DURATION = 350;
	static final int CLICK_FEEDBACK_INTERVAL = 10;
	
	//
	// Fields
	//
	private long mAnimStart;
	private Paint mPaint;
	private int mColor;
	
	//
	// Constructors
	//
	public CLinearLayoutPressable(Context context) 
	{
		super(context);
		mAnimStart = -1;
		init();
	}
	
    //
    // Constructor
    //
	public CLinearLayoutPressable(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mAnimStart = -1;
		init();
	}
	
	private void init() 
	{
		// A LinearLayout skips onDraw by default, and this call turns it on.
		setWillNotDraw(false);
		mColor = getResources().getColor(R.color.btn_back);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		// Clickable, so the base touch handling tracks the pressed state that onDraw reads.
		setClickable(true);
	}	 
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		boolean result = super.onTouchEvent(event);
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Redraws so the pressed fill appears, or clears after a cancel.
				invalidate();
				break;
			}
			case MotionEvent.ACTION_CANCEL: 
			{
				invalidate();
				break;
			}
			case MotionEvent.ACTION_UP: 
			{
				animateClickFeedback();
				break;
			}
		}
		return result;
	}
	
	public void animateClickFeedback() 
	{
		mAnimStart = System.currentTimeMillis();
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		if (mAnimStart != -1) 
		{
			int animDuration = (int)(System.currentTimeMillis() - mAnimStart);
			if (animDuration >= CLICK_FEEDBACK_DURATION) 
			{
				// The fade is over and no further redraw is posted, so the loop stops.
				mAnimStart = -1;
			} 
			else 
			{
				drawMagicFlame(animDuration, canvas);
				postInvalidateDelayed(CLICK_FEEDBACK_INTERVAL);
			}
		} 
		else if (isPressed()) 
		{
			drawMagicFlame(0, canvas);
		}
		super.onDraw(canvas);
	}
	
	private void drawMagicFlame(int duration, Canvas canvas) 
	{
		// Alpha falls linearly from 255 to 0. At 175 ms of 350, 175*255/350 is 127, giving alpha
		// 128.
		int alpha = 255 - duration * 255 / CLICK_FEEDBACK_DURATION;
		// Replaces the color's alpha byte with the computed value.
		int color = (alpha << 24) | (mColor & 0xffffff);
		mPaint.setColor(color);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
	}
}
