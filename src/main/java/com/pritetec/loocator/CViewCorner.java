/*
 * Draws a translucent grey band with white text, rotated 45 degrees about the view's top-left
 * corner. init rebuilds both paints and remeasures the text width, and each text, size or margin
 * setter calls it again. onSizeChanged sets the band length from the width, and onDraw centres the
 * text along the band.
 */
package com.pritetec.loocator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CViewCorner extends View {

	private int x, y, diag = 0;
	private int sw = 0;
	public Paint mPaint, mPaintBack;
	private String mText = ""; 
	private float mTextSize = 10, mTextMargin = 2;
	
	public CViewCorner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CViewCorner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CViewCorner(Context context) {
		super(context);
		init();
	}

	private void init() {
        setWillNotDraw(false);
		mPaintBack = new Paint();
		mPaintBack.setColor(Color.argb(0xB4, 100, 100, 100));

		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mTextSize);
		// The measured text width is kept so that onDraw can centre the text along the band.
		sw = (int) mPaint.measureText(mText);
		
		invalidate();
    }
	
	public void setText(String text) {
		// A null text is ignored and the previous text is kept.
		if (text != null) {
			mText = text;
			init();
		}
	}

	public void setTextSize(float textSize) {
		mTextSize = textSize;
		init();
	}
	
	public void setTextMargin(float margin) {
		mTextMargin = margin;
		init();
	}
	
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        
        // The band length is 1.45 times the width, so a width of 100 gives 145.
        diag = (int) (xNew * 1.45);
    }
	
    @Override
    protected void onDraw(Canvas canvas) {

    	// Example: a diag of 145 and a text width of 45 give sx 50, which places equal space on
    	// both sides.
    	int sx = (diag - sw) / 2;
    	// After rotating about the origin, the rectangle from -height to 0 lies on one side of the
    	// 45-degree line through the corner, and the text baseline sits mTextMargin inside it.
    	canvas.rotate(45f, 0, 0);
    	canvas.drawRect(0, -getHeight(), diag, 0, mPaintBack);
    	canvas.drawText(mText, sx, -mTextMargin, mPaint);
	}
	
}
