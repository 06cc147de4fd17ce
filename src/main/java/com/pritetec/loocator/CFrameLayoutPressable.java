/*
 * Gives a frame layout touch feedback: while pressed it fills itself with the btn_back color, and
 * on release that fill fades from opaque to clear over CLICK_FEEDBACK_DURATION ms. onTouchEvent
 * starts or refreshes drawing, onDraw picks between the fade, the pressed fill or nothing, and
 * mAnimStart holds the fade start time between redraws, -1 when no fade runs.
 */
package com.pritetec.loocator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CFrameLayoutPressable extends FrameLayout {

	// ----------------------------------------------------------------------
	// Properties
    // ----------------------------------------------------------------------
    private long    mAnimStart = -1;
    private int		mColor;
    private Paint   mPaint;

    /**
     * Fade length in ms; with a redraw queued every CLICK_FEEDBACK_INTERVAL ms that is about 35
     * frames per fade.
     */
    static final int CLICK_FEEDBACK_DURATION = 350;
    static final int CLICK_FEEDBACK_INTERVAL = 10;
    
	// ----------------------------------------------------------------------
	// Const/Dest
	// ----------------------------------------------------------------------
	public CFrameLayoutPressable(Context context) {
		super(context);
		init();
	}

	public CFrameLayoutPressable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
        // FrameLayout skips onDraw by default; without this the fill would never be painted.
        setWillNotDraw(false);
		mColor = getResources().getColor(R.color.btn_back);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		// Clickable so the view takes the touch stream and gains a pressed state.
		setClickable(true);
	}
	
	// ----------------------------------------------------------------------
	// OnTouchEvent
	// ----------------------------------------------------------------------
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// The parent handles the press state and click first; its result is returned unchanged.
		boolean result = super.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        	animateClickFeedback();
        	break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_DOWN:
            // Redraw to show the pressed fill on down or drop it on cancel.
            invalidate();
            break;
        }
        return result;
    }

	public void animateClickFeedback() {
		mAnimStart = System.currentTimeMillis();
		invalidate(); // redraw
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mAnimStart != -1) {
            // animating
            int animTime = (int) (System.currentTimeMillis() - mAnimStart);
            // Once the duration has passed the fade stops, and nothing is drawn this frame.
            if (animTime >= CLICK_FEEDBACK_DURATION ) {
                // finished animating, so just stop
                mAnimStart = -1;
            } else {
                // still animating... draw and requeue myself in a few ms...
                drawMagicFlame(animTime, canvas);
                // queue up next update
                postInvalidateDelayed(CLICK_FEEDBACK_INTERVAL);
            }
        } else if (isPressed()) {
            drawMagicFlame(0,canvas);
        }
        // The fill is painted before the children, which draw afterward, so it sits behind them.
        super.onDraw(canvas);
    }

    private void drawMagicFlame(int animTime, Canvas canvas) {
        // alpha runs from 255 down towards 0 as we animate
        int alpha = 255 - animTime * 255 / CLICK_FEEDBACK_DURATION;
        // The color's own alpha is replaced by the computed one; only its RGB bits are kept.
        int color = (alpha << 24) | (mColor & 0xFFFFFF);
        mPaint.setColor(color);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }

}
