/*
 * Hosts a two-page pager: the search form at position 0 and, after the first search, a results
 * page at position 1. The form reports a filter through `onSearch`, which passes it to the adapter
 * and moves to the results. Back from the results returns to the form. Slider callbacks stop the
 * pager from swiping while a slider is dragged.
 */
package com.pritetec.loocator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CActSearch extends CFrgActBaseConnect  implements 
		ISliderListener, CFrgSearchForm.ISearchListener {
	
	private ViewPager 		pager;
	private CPagerAdapter 	pagerAdapter;

	@Override
	protected void onConnect(Bundle savedInstanceState) {
		setContentView(R.layout.act_search);
		pagerAdapter = new CPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOffscreenPageLimit(0);
	}

	@Override
	public void onSlideStart(View slider)
	{
		pager.requestDisallowInterceptTouchEvent(true);
	}
	
	@Override
	public void onSliding(View slider)
	{
		
	}
	
	@Override
	public void onSlideStop(View slider)
	{
		pager.requestDisallowInterceptTouchEvent(false);
	}
	
	@Override
	public void onSearch(CSearchFilter filter)
	{
		// A null filter is ignored; otherwise the results page is filled and shown.
		if (filter != null)
		{
			pagerAdapter.Search(filter);
			pager.setCurrentItem(1);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back on the results page returns to the form instead of leaving the activity.
		if (pager.getCurrentItem() == 1)
			pager.setCurrentItem(0);
		else
			super.onBackPressed();
	}
	
	////////////////////////////////
	// private classes
	//

	private class CPagerAdapter extends FragmentStatePagerAdapter{

		private int 				mPageCount = 1;
		private CFrgSearchForm 	mFrgSearch;
		private CFrgSearchResults 	mFrgResults;
		private CSearchFilter 		mFilter;
		
		public CPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getItemPosition(Object object)
		{
			// After `closeResults` clears `mFrgResults`, the old results fragment is reported as
			// `POSITION_NONE` so the pager drops it, and `getItem` builds a new one.
			if (
				(object instanceof CFrgSearchResults) &&
				(mFrgResults == null)
			)
				return POSITION_NONE;
			return super.getItemPosition(object);
		}
		
		@Override
		public int getCount() 
		{
			return mPageCount;
		}
		
		/**
		 * The first search grows the pager to two pages. Later searches hand the new filter to the
		 * existing results fragment through `ReInit`. `mFilter` is kept for when that fragment is
		 * created.
		 */
		public void Search(CSearchFilter filter)
		{
			mFilter = filter;
			if (mPageCount == 1)
				mPageCount = 2;
			if (mFrgResults != null)
				mFrgResults.ReInit(filter);
			notifyDataSetChanged();
		}
		
		public void closeResults() 
		{
			if (mPageCount == 2)
			{
				mPageCount = 1;
				mFrgResults = null;
				notifyDataSetChanged();
			}
		}
		
		@Override
		public Fragment getItem(int position) 
		{
			// Both fragments are cached in fields, so later calls return the same instances. The
			// form gets this activity as both its slider and search listener.
			CFrg result = null;
			switch (position) 
			{
			case 0: 
				if (mFrgSearch == null)
					mFrgSearch = CFrgSearchForm.instance(CActSearch.this, CActSearch.this);
				result = mFrgSearch; 
				break;
			case 1: 
				if (mFrgResults == null)
					mFrgResults = CFrgSearchResults.instance(mFilter);
				result = mFrgResults; break;
			}
			return result;
		}
		
	}

}
