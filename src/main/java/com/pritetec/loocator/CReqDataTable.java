/*
 * Runs the base request, parses it as a CDataSet and returns only its first table, or null when
 * parsing fails or yields no tables.
 */
package com.pritetec.loocator;

public class CReqDataTable extends CReq {

	public CReqDataTable(ReqID postID) {
		super(postID);
	}

	@Override
	public CDataTable exec(CTaskMng rTaskMng) {

		try {
			String data = super.exec(rTaskMng).toString();
			CDataSet ds = CDataSet.create(data);
			if (ds != null && ds.getTableCount() > 0){
				return  ds.getTable(0);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return null;
	}	
}
