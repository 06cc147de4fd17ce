/*
 * A TextView that draws a filled black triangle pointing down, placed near its right edge and
 * centred vertically, with its size taken from the view height.
 */
package com.pritetec.loocator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

//-----------------------------------------------------------------------------
// CTextViewCombo
//-----------------------------------------------------------------------------
public class CTextViewCombo extends TextView
{
  public CTextViewCombo(Context context)
  {
    super(context);
    init();
  }

  public CTextViewCombo(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public CTextViewCombo(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  private void init()
  {
  }

  @Override
  protected void onDraw(Canvas g)
  {
    super.onDraw(g);
    // Example with height 40: size1 = 20 and size2 = 20*10/7 = 28, so the triangle is 28 wide and
    // 20 tall with its tip at (14, 20).
    int size1 = getHeight()/2;
    int size2 = size1 * 10/7;

    Path path = new Path();
    path.moveTo(0, 0);
    path.lineTo(size2, 0);
    path.lineTo(size2 / 2, size1);
    path.close();

    Paint p = new Paint();
    p.setColor(Color.BLACK);
    p.setStyle(Paint.Style.FILL);

    // Shifts the origin after the text is drawn, so only the triangle moves: for height 40 that is
    // width - 28*6/5 = width - 33 across and (40-20)/2 = 10 down.
    g.translate(getWidth() - size2*6/5, (getHeight()-size1)/2);
    g.drawPath(path, p);
  }
}
//-----------------------------------------------------------------------------
