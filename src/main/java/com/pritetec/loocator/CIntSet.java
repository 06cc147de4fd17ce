package com.pritetec.loocator;

import java.util.TreeSet;

/**
 * A set of ints read from a comma-separated server message; toString writes the same form back,
 * so a saved set is read again by create.
 */
public class CIntSet extends TreeSet<Integer>
{
	public static CIntSet create(String rValue)
	{
		CIntSet col = new CIntSet();
		col.addAll(CIntList.create(rValue));
		return col;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int n : this)
		{
			if (sb.length() > 0)
				sb.append(',');
			sb.append(n);
		}
		return sb.toString();
	}
}
