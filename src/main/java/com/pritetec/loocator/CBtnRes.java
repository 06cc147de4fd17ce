/*
 * Pairs two int values, a default and a selected one, set once through create and read through Def
 * and Sel.
 */
package com.pritetec.loocator;

public class CBtnRes {
    private int mDef = 0;
    private int mSel = 0;

    public static CBtnRes create(int rDef, int rSel)
    {
        CBtnRes btn = new CBtnRes();
        btn.mDef = rDef;
        btn.mSel = rSel;
        return btn;
    }

    public int Def() { return mDef; }

    public int Sel() { return mSel; }

}
