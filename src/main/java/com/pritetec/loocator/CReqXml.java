/*
 * Runs the base request and parses its text with CXml.create, returning null if that throws.
 */
package com.pritetec.loocator;

public class CReqXml extends CReq {
	
	public CReqXml(ReqID postID) {
		super(postID);
	}
	
	@Override
	public CXml exec(CTaskMng rTaskMng) {
		
		CXml result = null;
		try {
			String data = super.exec(rTaskMng).toString();
			result = CXml.create(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return result;
	}		
}
