/*
 * Makes a rounded-corner copy of a bitmap: a rounded rectangle is drawn as a mask, and the source
 * is then drawn through it so the corners come out transparent.
 */
package com.pritetec.loocator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class ImageHelper
{
	/**
	 * A copy of the bitmap with its corners rounded by rRadius pixels; null gives null.
	 */
	public static Bitmap getRoundedBitmap(Bitmap rBitmap, int rRadius)
	{
		if (rBitmap == null)
			return null;

		Bitmap out = Bitmap.createBitmap(rBitmap.getWidth(), rBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, rBitmap.getWidth(), rBitmap.getHeight());
		// The mask uses the same radius on both axes; anti-aliasing smooths its curved edges.
		canvas.drawRoundRect(new RectF(rect), rRadius, rRadius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// With SRC_IN set, the bitmap keeps only the pixels where the mask was drawn, and keeps
		// the mask's alpha there.
		canvas.drawBitmap(rBitmap, rect, rect, paint);
		return out;
	}
}
