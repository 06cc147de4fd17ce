/*
 * Lays out one child per adapter item side by side, shifted left by a scroll offset that a drag
 * changes. The registered observer sends each adapter change to reset, which rebuilds every child
 * and zeroes the offset. onMeasure lets each child take its own width, onLayout clamps the offset
 * and places the children, and onTouchEvent turns moves into offset changes and a release without
 * a drag into performItemClick. Selection is not supported.
 */
package com.pritetec.loocator;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views, dividerWidth pixels apart, scrolled sideways by dragging; a tap
 * on an item calls the item click listener.
 */
public class CHorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter mAdapter;
	private int mDividerWidth;
	/**
	 * Pixels the content is shifted left; onLayout keeps it between 0 and the content width minus
	 * the view width.
	 */
	private int mScrollX;
	/**
	 * mDownX is where the gesture started, used for the slop test; mLastX is the previous event's
	 * x, used for the per-move scroll delta.
	 */
	private float mDownX, mLastX;
	/**
	 * True once the current gesture has moved past the touch slop; it blocks the item click on
	 * release.
	 */
	private boolean mDragging;
	/**
	 * Any data change or invalidation rebuilds every child from scratch and returns to the start
	 * of the row.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() { reset(); }

		@Override
		public void onInvalidated() { reset(); }
	};

	public CHorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
	}

	@Override
	public ListAdapter getAdapter() { return mAdapter; }

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		reset();
	}

	private void reset()
	{
		removeAllViewsInLayout();
		mScrollX = 0;
		// Every item's view is made at once with no recycled view passed in, and each wraps its
		// width and fills the height.
		if (mAdapter != null)
			for (int i = 0; i < mAdapter.getCount(); i++)
				addViewInLayout(mAdapter.getView(i, null, this), -1, generateDefaultLayoutParams(), true);
		requestLayout();
	}

	@Override
	public View getSelectedView() { return null; }

	@Override
	public void setSelection(int position) { }

	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children may be as wide as they like but no taller than the height this view measured
		// for itself.
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int width = 0;
		for (int i = 0; i < getChildCount(); i++)
			width += getChildAt(i).getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
		// Example: three children 100 px wide with a 10 px divider give a width of 320; in a 200
		// px view the offset is capped at 120, so 150 becomes 120. When the content is narrower
		// than the view the cap is negative, and the max brings the offset back to 0.
		mScrollX = Math.max(0, Math.min(mScrollX, width - (right - left)));
		int x = -mScrollX;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mDividerWidth;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		switch (e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = e.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag flag only ever turns on during a gesture, so moving back inside the slop
			// still counts as a drag.
			mDragging |= Math.abs(e.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Moving the finger left raises the offset, so the content follows it; overshoot is
			// clamped on the next layout.
			mScrollX += (int) (mLastX - e.getX());
			mLastX = e.getX();
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
			// Child bounds already include the offset, so the raw x compares directly. The left
			// edge is inclusive and the right edge exclusive, so a tap in a divider gap hits no
			// item.
			if (!mDragging)
				for (int i = 0; i < getChildCount(); i++)
				{
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight())
						performItemClick(child, i, mAdapter.getItemId(i));
				}
			break;
		}
		// Returning true for every action, DOWN included, is what lets the later MOVE and UP
		// events of the gesture reach this view.
		return true;
	}
}
