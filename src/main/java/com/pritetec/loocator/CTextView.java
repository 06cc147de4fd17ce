/*
 * A TextView that paints a translucent fill in the btn_back colour behind its text while pressed
 * and fades it out after release. Touch events start redraws. onDraw drives the fade by reposting
 * itself every 10 ms until 350 ms have passed since release, then clears the animation start.
 */
package com.pritetec.loocator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

//-----------------------------------------------------------------------------
// CTextView
//-----------------------------------------------------------------------------
public class CTextView extends TextView
{
  private Paint mPaint;
  private int mColor;
  /**
   * -1 means no fade is running.
   */
  private long mAnimStart = -1;

  static final int CLICK_FEEDBACK_DURATION = 350;
  static final int CLICK_FEEDBACK_INTERVAL = 10;

  public CTextView(Context context)
  {
    super(context);
    init();
  }

  public CTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public CTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  private void init()
  {
    mColor = getResources().getColor(R.color.btn_back);
    mPaint = new Paint();
    mPaint.setStyle(Paint.Style.FILL);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // The base class handles press state and clicks; its result is returned unchanged.
    boolean result = super.onTouchEvent(event);

    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_CANCEL:
        // Redraws so the pressed fill appears on press and disappears on cancel.
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        animateClickFeedback();
        break;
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
      int animDuration = (int) (System.currentTimeMillis() - mAnimStart);
      if (animDuration >= CLICK_FEEDBACK_DURATION)
      {
        mAnimStart = -1;
      }
      else
      {
        drawMagicFlame(animDuration, canvas);
        // Requests the next fade frame in 10 ms.
        postInvalidateDelayed(CLICK_FEEDBACK_INTERVAL);
      }
    }
    else if (this.isPressed())
    {
      drawMagicFlame(0, canvas);
    }
    // The fill is drawn before super.onDraw so the text stays on top.
    super.onDraw(canvas);
  }

  private void drawMagicFlame(int duration, Canvas canvas)
  {
    // Alpha falls linearly from 255 at release to 0 at 350 ms: at 175 ms it is 255 - 175*255/350 =
    // 255 - 127 = 128; it then replaces the alpha byte of the base colour.
    int alpha = 255 - duration*255/CLICK_FEEDBACK_DURATION;
    int color = alpha << 24 | (mColor & 0xffffff);

    mPaint.setColor(color);
    canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
  }
}
//-----------------------------------------------------------------------------
