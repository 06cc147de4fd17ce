package com.pritetec.loocator;

import android.graphics.Bitmap;

/**
 * Listener told which sender finished loading and the resulting Bitmap.
 */
public interface IImageLoaderListener {
	public void Image_Loaded(Object sender, Bitmap bmp);
}
