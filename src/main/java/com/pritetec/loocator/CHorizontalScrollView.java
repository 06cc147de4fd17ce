/*
 * A HorizontalScrollView whose getSolidColor returns a fixed opaque color, which the view system
 * uses to paint the fading edges in that solid color.
 */
package com.pritetec.loocator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CHorizontalScrollView extends HorizontalScrollView {
    /**
     * Only the XML-inflation constructor exists, so the view is meant to be declared in layouts.
     */
    public CHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // color of the fading edges
    @Override
    public int getSolidColor() {
        return Color.rgb(105, 222, 255);
    }
}
