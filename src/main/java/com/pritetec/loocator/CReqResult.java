/*
 * Runs the base request and wraps the parsed set in a CRespResult; a thrown exception gives null
 * instead.
 */
package com.pritetec.loocator;

public class CReqResult extends CReq {

	public CReqResult(ReqID postID) {
		super(postID);
	}

	@Override
	public CRespResult exec(CTaskMng rTaskMng) {

		CRespResult result = null;
		try {
			String data = super.exec(rTaskMng).toString();
			result = CRespResult.create(CDataSet.create(data));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}	
}
