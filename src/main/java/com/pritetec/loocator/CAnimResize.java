/*
 * Animates a view's layout width and height from starting sizes to target sizes over 300 ms by
 * rewriting its layout params on each frame.
 */
package com.pritetec.loocator;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CAnimResize extends Animation
{
    private View mView;
    private float mFromWidth;
    private float mFromHeight;
    private float mToWidth;
    private float mToHeight;
    private boolean mResizeWidth = false;
    private boolean mResizeHeight = false;

    public CAnimResize(View rView, int rFromWidth, int rFromHeight, int rToWidth, int rToHeight)
    {
        mView = rView;
        // Only a dimension that actually changes is written, so an unchanged one keeps whatever
        // layout params value it already had.
        mResizeWidth = rFromWidth != rToWidth;
        mResizeHeight = rFromHeight != rToHeight;

        mFromWidth = rFromWidth;
        mFromHeight = rFromHeight;
        mToWidth = rToWidth;
        mToHeight = rToHeight;
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Linear interpolation: going from 100 to 300 at interpolatedTime 0.5 gives 200.
        float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
        float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        if(mResizeWidth) p.width = (int) width;
        if(mResizeHeight) p.height = (int) height;
        // The new params only take effect after a layout pass, so one is requested on every frame.
        mView.requestLayout();
    }
}
