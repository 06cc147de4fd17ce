/*
 * Keeps a set of integer codes limited to 1..10. The set is parsed from and written back to a
 * comma-separated string, and each code maps to a drawable. The class can show the codes as icons
 * in a LinearLayout and score their overlap with another set as a percentage. Because the set is a
 * TreeSet, values are unique and come out in ascending order, both in toString and in the icon
 * row.
 */
package com.pritetec.loocator;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.TreeSet;

//-----------------------------------------------------------------------------
// CSexPref
//-----------------------------------------------------------------------------
public class CSexPref
{
  /**
   * Static map from each code to its drawable; the keys are appended in ascending order, as
   * SparseIntArray.append expects.
   */
  private static SparseIntArray mRes = new SparseIntArray();
  static
  {
    mRes.append(1, R.drawable.pos1);
    mRes.append(2, R.drawable.pos2);
    mRes.append(3, R.drawable.pos3);
    mRes.append(4, R.drawable.pos4);
    mRes.append(5, R.drawable.pos5);
    mRes.append(6, R.drawable.pos6);
    mRes.append(7, R.drawable.pos7);
    mRes.append(8, R.drawable.pos8);
    mRes.append(9, R.drawable.pos9);
    mRes.append(10, R.drawable.pos10);
  }

  private TreeSet<Integer> mValues = new TreeSet<Integer>();

  /**
   * Adds to the existing values without clearing them; each comma-separated piece goes through
   * T.toInt and add, so values outside 1..10 are dropped.
   */
  public void init(String rSexPref)
  {
    if ( T.chkStr( rSexPref ) )
    {
      String[] values = rSexPref.trim().split(",");
      for (int i = 0; i < values.length; i++)
      {
        add(T.toInt(values[i]));
      }
    }
  }

  /**
   * Returns the live set, so a caller that adds to it directly bypasses the range check in add.
   */
  public TreeSet<Integer> getValues()
  {
    return mValues;
  }

  public boolean contains(int value)
  {
    return mValues.contains(value);
  }

  public void add(int value)
  {
    if ( isCorrectValue(value) )
    {
      mValues.add(value);
    }
  }

  public void remove(int value)
  {
    mValues.remove(value);
  }

  public int size()
  {
    return mValues.size();
  }

  private static boolean isCorrectValue(int value)
  {
    return (value >= 1) && (value <= 10);
  }

  public static int getResID(int rSexPref)
  {
    // Returns 0 for a code with no mapping; initViewSexPref skips such codes.
    return mRes.get(rSexPref);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();

    for(Integer n : mValues)
    {
      // The check is repeated because getValues exposes the set to outside writes.
      if ( isCorrectValue(n) )
      {
        if ( sb.length() > 0 )
          sb.append(',');
        sb.append(Integer.toString( n.intValue() ));
      }
    }

    return sb.toString();
  }

  //-----------------------------------------------------------------------------
  // initViewSexPref (LinearLayout)
  //-----------------------------------------------------------------------------
  public void initViewSexPref(LinearLayout layout, int rSize, int rMargin)
  {
    initViewSexPref(layout, rSize, rMargin, this);
  }

  //-----------------------------------------------------------------------------
  // initViewSexPref (LinearLayout, CSexPref)
  //-----------------------------------------------------------------------------
  private static void initViewSexPref(LinearLayout layout, int rSize, int rMargin, CSexPref rSexPref)
  {
    try
    {
      Resources resources = layout.getContext().getResources();
      // Converts dp to pixels for the current display; the cast truncates any fraction.
      int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rSize, resources.getDisplayMetrics());
      int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rMargin, resources.getDisplayMetrics());
      // Old icons are removed so repeated calls rebuild the row instead of appending to it.
      layout.removeAllViews();

      for(Integer value : rSexPref.getValues())
      {
        final int resID = CSexPref.getResID(value);
        if ( resID != 0 )
        {
          LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(sizePx, sizePx);
          lp1.leftMargin = marginPx;
          lp1.topMargin = marginPx;
          lp1.rightMargin = marginPx;
          lp1.bottomMargin = marginPx;

          ImageView img = new ImageView(layout.getContext());
          img.setImageResource(resID);
          layout.addView(img, lp1);
        }
      }
    }
    catch(Exception ex)
    {
      T.err(ex);
    }
  }

  //-----------------------------------------------------------------------------
  // compare
  //-----------------------------------------------------------------------------
  public int compare(CSexPref rSexPref)
  {
    int result = 0;
    try
    {
      // The score is shared codes times 100 divided by the larger set size, truncated: {1,2,3}
      // against {2,3,4,5} gives 2*100/4 = 50, and 1 of 3 gives 33. Two empty sets score 0.
      int maxSize = Math.max(rSexPref.size(), this.size());
      if ( maxSize != 0 )
      {
        int i = 0;
        for(Integer value : rSexPref.getValues())
        {
          if ( contains(value) )
            i++;
        }

        result = i * 100 / maxSize;
      }
    }
    catch(Exception ex)
    {
      T.err(ex);
    }
    return result;
  }
}
//-----------------------------------------------------------------------------
