/*
 * Holds one gift read from a CDataRow by column position: id, category id and file name.
 * getFullPath joins the file name onto CApp.getPathGift().
 */
package com.pritetec.loocator;

public class CGift {
    private int mID = 0;
    private int mCategoryID;
    private String mFile;

    public static CGift create(CDataRow row) {
        CGift o = new CGift();
        o.Load(row);
        return o;
    }

    public void Load(CDataRow r) {
        // Columns are read in a fixed order by nCol, so the row must hold id, category and file as
        // its first three columns. On an exception, the fields already read keep their values and
        // the rest stay at their defaults.
        int nCol = 0;
        try {
            mID = r.getInt(nCol++);
            mCategoryID = r.getInt(nCol++);
            mFile = r.getStr(nCol++);
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    public int getID() {
        return this.mID;
    }

    public int getCategoryID() {
        return this.mCategoryID;
    }

    public String getFile() {
        return this.mFile;
    }

    /**
     * Plain concatenation with no separator added between the two parts.
     */
    public String getFullPath() {
        return CApp.getPathGift() + mFile;
    }
}
