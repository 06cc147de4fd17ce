/*
 * Extends CAction so that an action may run again only once an interval in seconds has passed
 * since it last completed. runIfNeed joins the check and the start, and needRun clears the
 * completion time so the next check passes.
 */
package com.pritetec.loocator;

public class CActionInterval extends CAction
{
	private int mIntervalMin; // seconds
	private int mIntervalMax; // seconds
	private int mInterval; // seconds
	
	public static CActionInterval create(int rInterval)
	{
		return new CActionInterval(rInterval);
	}
	
	private CActionInterval(int rInterval)
	{
		// An interval below 1 at creation becomes 1, and min, max and current all start at that
		// value.
		mIntervalMin = Math.max(1, rInterval);
		mIntervalMax = mIntervalMin;
		mInterval = mIntervalMin;
	}
	
	public int getInterval()
	{
		return mInterval; 
	}

	public void setInterval(int value)
	{
		mInterval = value; 
	}

	public int getIntervalMin()
	{
		return mIntervalMin; 
	}

	/**
	 * Also resets the current interval to the new minimum; neither setter clamps to 1.
	 */
	public void setIntervalMin(int value)
	{
		mIntervalMin = value;
		mInterval = value;
	}
	
	public int getIntervalMax()
	{
		return mIntervalMax; 
	}

	/**
	 * Only stores the maximum, and the current interval is left unchanged.
	 */
	public void setIntervalMax(int value)
	{
		mIntervalMax = value;
	}
	
	public boolean isNeedRun()
	{
		// With an interval of 30 and a completion at time t, this becomes true at t + 30000 ms,
		// provided it is not running.
		return getState() != EActionState.RUNNING && 
			   System.currentTimeMillis() >= mLastComplete + mInterval * 1000;
	}
	
	public void needRun()
	{
		// A completion time of 0 puts the wait far in the past, so the next check passes unless
		// the action is running.
		mLastComplete = 0;
	}
	
	public boolean runIfNeed()
	{
		return isNeedRun() ? run() : false;
	}
}
