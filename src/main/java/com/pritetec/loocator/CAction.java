/*
 * Tracks one action through NONE, RUNNING and COMPLETED, so the same action is not started twice
 * while it runs and the time of its last completion is kept.
 */
package com.pritetec.loocator;

public class CAction
{
	private EActionState mState = EActionState.NONE;
	protected long mLastComplete = 0;
	
	public static CAction create()
	{
		return new CAction();
	}
	
	public boolean isRunning()
	{
		return mState == EActionState.RUNNING; 
	}
	
	/**
	 * Returns true only on the call that moves the state into RUNNING, and false if it is already
	 * running; starting again from COMPLETED is allowed.
	 */
	public boolean run()
	{
		boolean res = false;
		if(!isRunning())
		{
			mState = EActionState.RUNNING;
			res = true;
		}
		return res;
	}
	
	public EActionState getState()
	{
		return mState;
	}
	
	public void complete()
	{
		// Later readers such as CActionInterval time the next run from this stamp.
		mLastComplete = System.currentTimeMillis();
		mState = EActionState.COMPLETED;
	}
}
