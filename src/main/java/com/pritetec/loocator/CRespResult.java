/*
 * Splits a parsed data set into a status and a payload. Row 0 of the first table supplies the code
 * (cell 0) and message (cell 1), and each later non-null table becomes payload, so payload index 0
 * is the set's table 1. With no set, no rows or a failed read, the code stays 0 and the message
 * stays empty.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CRespResult {

	private int mCode = 0;
	private String mMessage = "";
	private ArrayList<CDataTable> mTables = new ArrayList<CDataTable>();

	public int getCode() {
		return mCode;
	}

	public boolean isOk() {
		// Zero and negative codes both count as failure.
		return mCode > 0;
	}

	public String getMessage() {
		return mMessage;
	}

	public int getTableCount() {
		return mTables.size();
	}
	
	public CDataTable getTable(int index) {
		// An out-of-range index gives null instead of throwing.
		return (index < 0 || index >= getTableCount()) ? null : mTables.get(index);
	}

	public static CRespResult create(CDataSet dataSet) {

		CRespResult res = new CRespResult();
		if (dataSet != null) {
			try {
				if (dataSet.getTableCount() > 0) {
					res.procResult(dataSet.getTable(0));
				}

				for (int i = 1; i < dataSet.getTableCount(); i++) {
					res.addTable(dataSet.getTable(i));
				}
			} catch (Exception ex) {
				T.err(ex);
			}
		}

		return res;
	}

	private void procResult(CDataTable dt) {

		try {

			if (dt == null || dt.getRowCount() == 0) {
				return;
			}

			CDataRow r = dt.getRow(0);
			if (r.getItemCount() > 0){
				mCode = r.getInt(0);
			}
			if (r.getItemCount() > 1){
				mMessage = r.getStr(1);
			}

		} catch (Exception ex) {
			T.err(ex);
		}

	}

	private void addTable(CDataTable dt) {

		if (dt != null) {
			mTables.add(dt);
		}
	}
}
