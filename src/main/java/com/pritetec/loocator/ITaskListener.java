package com.pritetec.loocator;

/**
 * Listener receiving the task object that finished and its String result.
 */
public interface ITaskListener {
	public void TaskExecuted(Object SenderTask, String Result);
}
