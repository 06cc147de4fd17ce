/*
 * Builds a list of dialogs, one per row of a data table.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CDialogList extends ArrayList<CDialog> 
{
	public static CDialogList create(CDataTable rDataTable)
	{
		CDialogList dlgs = new CDialogList();
		try 
		{
			// A null table gives an empty list; an exception is logged and returns whatever was
			// added before it.
			if(rDataTable != null)
			{
				for(CDataRow row: rDataTable.getRows())
				{
					CDialog dlg = CDialog.create(row);
					if(dlg != null)
					{
						dlgs.add(dlg);
					}
				}
			}
		} 
		catch (Exception ex) 
		{
			T.err(ex);
		}
		return dlgs;
	}
}
