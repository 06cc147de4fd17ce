/*
 * Maps gift ids to bundled drawable resources in a static SparseIntArray, filled once when the
 * class is first used. Ids not in the table give 0 from get.
 */
package com.pritetec.loocator;

import android.util.SparseIntArray;

public class CGiftImages {
    /**
     * Keys are added in ascending order, so each append goes to the end of the array.
     */
    private static SparseIntArray mImages = new SparseIntArray();

    static {
        mImages.append(35, R.drawable.gift35);
        mImages.append(36, R.drawable.gift36);
        mImages.append(37, R.drawable.gift37);
        mImages.append(38, R.drawable.gift38);
        mImages.append(39, R.drawable.gift39);
        mImages.append(40, R.drawable.gift40);
        mImages.append(41, R.drawable.gift41);
        mImages.append(42, R.drawable.gift42);
        mImages.append(43, R.drawable.gift43);
        mImages.append(47, R.drawable.gift47);
        mImages.append(50, R.drawable.gift50);
        mImages.append(53, R.drawable.gift53);
        mImages.append(57, R.drawable.gift57);
        mImages.append(58, R.drawable.gift58);
        mImages.append(59, R.drawable.gift59);
        mImages.append(60, R.drawable.gift60);
        mImages.append(61, R.drawable.gift61);
        mImages.append(62, R.drawable.gift62);
        mImages.append(63, R.drawable.gift63);
        mImages.append(64, R.drawable.gift64);
        mImages.append(65, R.drawable.gift65);
        mImages.append(66, R.drawable.gift66);
        mImages.append(67, R.drawable.gift67);
        mImages.append(68, R.drawable.gift68);
        mImages.append(69, R.drawable.gift69);
        mImages.append(70, R.drawable.gift70);
        mImages.append(71, R.drawable.gift71);
    }

    /**
     * Returns 0 for an id that has no entry, since that is SparseIntArray's default.
     */
    public static int get(int rID) {
        return mImages.get(rID);
    }
}
