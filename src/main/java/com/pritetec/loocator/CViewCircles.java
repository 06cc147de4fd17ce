/*
 * Custom view that draws up to three coloured circles side by side, each shown or hidden by index.
 * onSizeChanged derives the radii and the vertical centre from the view size. calc_circles spaces
 * the visible circles into mMaxCircles equal slots across the width and shifts them according to
 * the alignment. onDraw paints each visible circle, and in selectable mode it adds a white outer
 * disc when the view is selected.
 */
package com.pritetec.loocator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class CViewCircles extends View {

    /**
     * x is the horizontal centre, assigned by calc_circles to visible circles only.
     */
    private class CCircle {
        public boolean Visible = false;
        public Paint Paint = new Paint();
    	public int x;
    	public CCircle(int color) {
    		Paint.setColor(color);
    		Paint.setAntiAlias(true);
    	}
    }
	
	private int mRad1, mRad2, mY;
	private ArrayList<CCircle> mCircles = new ArrayList<CCircle>();
	private boolean mSelectable = false; 
	private Align mAlign = Align.CENTER;
	/**
	 * Divides the width in calc_circles, so it must be at least 1 and at least the number of
	 * visible circles.
	 */
	private int mMaxCircles = 1;
	public Paint mPaintSelect;

	public CViewCircles(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CViewCircles(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CViewCircles(Context context) {
		super(context);
		init();
	}

	private void init() {
        setWillNotDraw(false);
		
		// The insertion order fixes the indices used by setCircleVisible: 0 is yellow, 1 orange
		// and 2 red.
		mCircles.add(new CCircle(Color.rgb(0xFF, 0xD8, 0x00)));
		mCircles.add(new CCircle(Color.rgb(0xFC, 0x6C, 0x0B)));
		mCircles.add(new CCircle(Color.rgb(0xFE, 0, 0)));
		mPaintSelect = new Paint();
		mPaintSelect.setColor(Color.WHITE);
        mPaintSelect.setAntiAlias(true);
		
	}

    public void setCircleVisible(int index, boolean v) {
    	// Indices outside 0..2 are ignored without recalculating.
    	if (index >= 0 && index < mCircles.size()) {
	    	mCircles.get(index).Visible = v;
	    	calc_circles();
    	}
    }
	
	public void setSelectable(boolean v) {
		mSelectable = v;
		invalidate();
	}
	
	public void setAlign(Align v) {
		mAlign = v;
		invalidate();
	}
	
	public void setMaxCircles(int v) {
		// Positions are not recalculated here; the change takes effect at the next
		// setCircleVisible call or size change.
		mMaxCircles = v;
	}
	
	@Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        
        // mRad1 is the largest radius that fits half the width and half the height, and mRad2 is
        // 80% of it; a 100x60 view gives mY 30, mRad1 30 and mRad2 24.
        mY = getHeight() / 2;
        mRad1 = Math.min(getWidth() / 2, mY);
        mRad2 = (int)(mRad1 * 0.80);
        calc_circles();
    }

    private void calc_circles() 
    {
    	int nEnabled = 0;
    	for (CCircle c: mCircles)
    		if (c.Visible) nEnabled++;
    	// With no circle visible, positions are left unchanged and no redraw is requested.
    	if (nEnabled == 0) return;
    	// Example: width 300, mMaxCircles 3 and one visible circle give a step of 100 and a start
    	// x of 50. CENTER adds 100 for x=150, RIGHT adds 200 for x=250, and any other alignment
    	// keeps 50.
    	int step = getWidth() / mMaxCircles;
    	int x = step / 2;
    	switch(mAlign) {
    	case CENTER:
    		x += (mMaxCircles - nEnabled) * step / 2;
    		break;
    	case RIGHT:
    		x += (mMaxCircles - nEnabled) * step;
    		break;
    	}
    	for (CCircle c: mCircles)
    		if (c.Visible) 
    		{
    			c.x = x;
    			x += step;
    		}
    	invalidate();
    }
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (CCircle c: mCircles) {
        	if (c.Visible) {
        		if (mSelectable) {
        			// The white disc of radius mRad1 is drawn first, so the coloured disc of
        			// radius mRad2 on top leaves a white ring; when the view is not selected only
        			// the smaller disc appears.
        			if (isSelected())
            			canvas.drawCircle(c.x, mY, mRad1, mPaintSelect);
    				canvas.drawCircle(c.x, mY, mRad2, c.Paint);
        		} else
    				canvas.drawCircle(c.x, mY, mRad1, c.Paint);
        	}
        }
	}
	
}
