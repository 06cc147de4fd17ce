/*
 * An ImageView whose one-argument setImageBitmap rounds the corners by default, so bitmaps set
 * through the standard API come out rounded.
 */
package com.pritetec.loocator;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CRoundedImageView extends ImageView {
	
	public CRoundedImageView(Context context) {
		super(context);
	}
	
	public CRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageBitmap(Bitmap bm){
		setImageBitmap(bm, true);		
	}	
	
	public void setImageBitmap(Bitmap bm, boolean rounded) {
		if (rounded){
			// The radius is the rounded_corner dimension in pixels, truncated to an int, plus one.
			Bitmap roundedBm = ImageHelper.getRoundedBitmap(bm, (int)getResources().getDimension(R.dimen.rounded_corner) + 1);
			super.setImageBitmap(roundedBm);
		}else{
			super.setImageBitmap(bm);	
		}
	}
}
