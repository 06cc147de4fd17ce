/*
 * Runs the base HTTP request and parses its text into a CDataSet, returning null instead of
 * throwing on any failure.
 */
package com.pritetec.loocator;

import android.util.Log;

public class CReqDataSet extends CReq {

	public CReqDataSet(ReqID postID) {
		super(postID);
	}

	@Override
	public CDataSet exec(CTaskMng rTaskMng) {

		CDataSet result = null;
		try {
			String data = super.exec(rTaskMng).toString();
			Log.d(T.LOG_REQ, data);
			result = CDataSet.create(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return result;
	}	
}
