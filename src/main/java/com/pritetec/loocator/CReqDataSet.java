package com.pritetec.loocator;

import android.util.Log;

public class CReqDataSet extends CReq {

	public CReqDataSet(ReqID postID) {
		super(postID);
	}

	@Override
	public CDataSet exec(CTaskMng maneger) {

		CDataSet result = null;
		try {
			String data = super.exec(maneger).toString();
			Log.d("LOOCATOR_VER", data);
			result = CDataSet.create(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return result;
	}	
}
