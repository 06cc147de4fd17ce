package com.pritetec.loocator;

import android.view.View;

/**
 * Listener for the start, the progress and the end of a slide on a View.
 */
public interface ISliderListener {
	public void onSlideStart(View sender);
	public void onSliding(View sender);
	public void onSlideStop(View sender);
}
