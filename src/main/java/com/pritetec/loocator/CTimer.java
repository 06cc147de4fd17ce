/*
 * A one-shot timer on an android.os.Handler. start() posts a single tick after mInterval
 * milliseconds, and the listener must call start() again to get another, as CService does. The
 * Handler is created on the thread of the first start(), which therefore needs a Looper.
 */
package com.pritetec.loocator;

import android.os.Handler;

//-----------------------------------------------------------------------------
// CTimer
//-----------------------------------------------------------------------------
public class CTimer
{
  private Handler mHandler;
  private Runnable mRunnable;
  private ITimerListener mListener;
  private int mInterval;

  public CTimer(ITimerListener rListener, int rInterval)
  {
    mListener = rListener;
    mInterval = rInterval;
  }

  @SuppressWarnings("unused")
  public void start()
  {
    init();
    // Removing any pending tick first makes a repeated start() restart the countdown instead of
    // queueing extra ticks.
    stop();
    mHandler.postDelayed(mRunnable, mInterval);
  }

  @SuppressWarnings("unused")
  public void stop()
  {
    // Before the first start() there is no handler and nothing to remove.
    if ( mHandler != null )
      mHandler.removeCallbacks(mRunnable);
  }

  private void init()
  {
    if ( mHandler == null )
    {
      mHandler = new Handler();
      mRunnable = new Runnable()
      {
        @Override
        public void run()
        {
          if ( mListener != null )
            mListener.onTimerTick(CTimer.this);
        }
      };
    }
  }
}
//-----------------------------------------------------------------------------
