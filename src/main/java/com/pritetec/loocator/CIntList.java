package com.pritetec.loocator;

import java.util.ArrayList;

/**
 * Ints in the order a server message lists them, comma-separated; items that are not above zero
 * are dropped.
 */
public class CIntList extends ArrayList<Integer>
{
	public static CIntList create(String rValue)
	{
		CIntList col = new CIntList();
		if (T.chkStr(rValue))
			for (String s : rValue.split(","))
			{
				int n = T.toInt(s);
				if (n > 0)
					col.add(n);
			}
		return col;
	}
}
