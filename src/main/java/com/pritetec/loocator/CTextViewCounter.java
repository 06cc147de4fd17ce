/*
 * A TextView whose background flashes red and fades to white over about one second after
 * animateChange() is called; onDraw sets each frame's colour and reposts itself every 10 ms until
 * the time is up.
 */
package com.pritetec.loocator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

//-----------------------------------------------------------------------------
// CTextViewCounter
//-----------------------------------------------------------------------------
public class CTextViewCounter extends TextView
{
  private Paint mPaint;
  private long mAnimStart = -1;

  static final int CLICK_FEEDBACK_DURATION = 1000;
  static final int CLICK_FEEDBACK_INTERVAL = 10;

  public CTextViewCounter(Context context)
  {
    super(context);
    init();
  }

  public CTextViewCounter(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public CTextViewCounter(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  private void init()
  {
    mPaint = new Paint();
    mPaint.setStyle(Paint.Style.FILL);
  }

  public void animateChange()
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
      // Uses > so a frame at exactly 1000 ms still draws; after the animation ends the last colour
      // set stays as the background.
      if (animDuration > CLICK_FEEDBACK_DURATION)
      {
        mAnimStart = -1;
      }
      else
      {
        setBackground(animDuration);
        postInvalidateDelayed(CLICK_FEEDBACK_INTERVAL);
      }
    }
    super.onDraw(canvas);
  }

  private void setBackground(int duration)
  {
    // The green and blue channels rise together with elapsed time: 0 ms gives (255,0,0), 500 ms
    // gives (255,127,127) and 1000 ms gives white.
    int tmp = (duration*255)/CLICK_FEEDBACK_DURATION;
    setBackgroundColor(Color.rgb(0xFF, tmp, tmp));
  }
}
//-----------------------------------------------------------------------------
