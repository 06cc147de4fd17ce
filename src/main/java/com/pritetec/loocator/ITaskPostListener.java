package com.pritetec.loocator;

/**
 * Listener receiving the finished CReqDataSet request and its CDataSet result.
 */
public interface ITaskPostListener {
	public void TaskPost_Executed(CReqDataSet sender, CDataSet result);
}
