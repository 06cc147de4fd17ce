/*
 * Builds a list of CGift from a CDataTable, one per row and in row order. A null table gives an
 * empty list, and an exception is logged while the gifts built so far are returned.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CGiftList extends ArrayList<CGift> {
    public static CGiftList create(CDataTable dt) {
        CGiftList col = new CGiftList();
        try {
            if (dt != null) {
                for (CDataRow row : dt.getRows()) {
                    CGift o = CGift.create(row);
                    if (o != null)
                        col.add(o);
                }
            }
        } catch (Exception ex) {
            T.err(ex);
        }
        return col;
    }
}
