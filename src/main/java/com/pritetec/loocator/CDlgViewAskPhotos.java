/*
 * Runs a full-screen dialog that pages through users loaded for photo asks and lets the viewer
 * answer each one. onCreateView inflates the layout and starts the load, and the resulting list
 * feeds a fragment pager adapter; the answer buttons are wired only once data has arrived. Each
 * answer posts a request for the user on the current page, then scrolls away from that page or, on
 * the last user or an answer for all, closes the dialog. The answered page is removed only after
 * the scroll settles, and mPositionToRemove carries that position from doAnswer to the page
 * listener.
 */
package com.pritetec.loocator;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CDlgViewAskPhotos extends CDlgFrg implements View.OnClickListener {

	private ViewPager               mPager;
	private CPagerAdapter           mPagerAdapter;
	/**
	 * Optional receiver told how many answers remain; every use checks for null, so the dialog
	 * works without one.
	 */
	private IBtnNewEvent            mBtnNewEvent;

	public void setBtnNewEvent(IBtnNewEvent rBtnNewEvent) {
		mBtnNewEvent = rBtnNewEvent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar and a black full-screen theme, set in onCreate so it applies before the
		// dialog window is built.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ColorDrawable cd = new ColorDrawable(Color.BLACK);
		// Alpha zero makes the window background fully transparent, so only the inflated layout
		// shows.
		cd.setAlpha(0);
		getDialog().getWindow().setBackgroundDrawable(cd);
		View root = inflater.inflate(R.layout.dlg_view_askphotos, null);
		mPager = (ViewPager) root.findViewById(R.id.pager);
		// The yes/no buttons get no listener here; onLoadUsers wires them once there is a list to
		// answer from.
		root.findViewById(R.id.img_close).setOnClickListener(this);
		loadUsers();
		return root;
	}
	
	// ----------------------------------------------------------------------
	// Load Users
	// ----------------------------------------------------------------------
	private void loadUsers() {
		try {
			CReqDataTable post = new CReqDataTable(ReqID.load_users_askphotos);
			// The callback turns the returned table into a user list and hands it to onLoadUsers.
			TaskMng().Exec(post, new ICallRes<CDataTable>() {
				@Override
				public void run(CDataTable dt) {
					onLoadUsers(CUserAskList.create(dt));
				}
			});
		}
		catch(Exception ex) { T.err(ex); }
	}
	
	private void onLoadUsers(CUserAskList rUsers) {
		try {
			// The loading text is swapped for the pager now that data exists.
			getView().findViewById(R.id.txt_loading).setVisibility(View.GONE);
			getView().findViewById(R.id.pager).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.txt_yes_all).setOnClickListener(this);
			getView().findViewById(R.id.txt_yes).setOnClickListener(this);
			getView().findViewById(R.id.txt_no).setOnClickListener(this);
			// Child fragment manager, since the pages are fragments nested inside this dialog
			// fragment.
			mPagerAdapter = new CPagerAdapter(getChildFragmentManager());
			mPager.setAdapter(mPagerAdapter);
			// The adapter is attached first and filled after; setUsers notifies the pager so it
			// builds pages for the new count.
			mPagerAdapter.setUsers(rUsers);
			// The listener is kept in mPageListener so doAnswer can run the same removal step
			// directly.
			mPager.setOnPageChangeListener(mPageListener = new ViewPager.OnPageChangeListener() {
				public void onPageScrollStateChanged(int state) {
					if (state==ViewPager.SCROLL_STATE_IDLE) {
						int posToRemove = mPositionToRemove;
						// -1 means nothing is pending; the field is cleared before removal so a
						// later idle event does not remove a second page.
						if (mPositionToRemove>=0) {
							mPositionToRemove = -1;
							mPagerAdapter.removeUserByPosition(posToRemove);
							// If the removed page sat before the shown one, every later page
							// shifts down one, so the index moves back without animation to keep
							// the same user on screen. Example: 3 users, answer on page 0, scroll
							// to 1; on idle page 0 goes, 0 < 1, so the pager jumps to 0, which now
							// holds that user.
							if (posToRemove<mPager.getCurrentItem())
								mPager.setCurrentItem(mPager.getCurrentItem()-1,false);
						}
					}
				}
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				public void onPageSelected(int position) {}
			});
		}
		catch(Exception ex) { T.err(ex); }
	}

	// ----------------------------------------------------------------------
	// Listeners
	// ----------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close: dismiss();
			break;
		// Yes to all answers Opened with the all flag, and doAnswer then closes the dialog
		// whatever the count.
		case R.id.txt_yes_all:	doAnswer(EAskState.Opened,true);
			break;
		case R.id.txt_yes:	doAnswer(EAskState.Opened,false);
			break;
		case R.id.txt_no: doAnswer(EAskState.Closed,false);
			break;
		}
	}

	/**
	 * Index of the answered page waiting for its scroll to finish, or -1.
	 */
	private int mPositionToRemove = -1;
	private ViewPager.OnPageChangeListener mPageListener;
	private void doAnswer(EAskState rState, boolean rAll) {
		try {
			// A page that an answer just before this one left for the scroll's end goes now, so
			// this answer takes the page shown and the count without it.
			mPageListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			doPostAnswer(rState,rAll); 
			// More than one user and a single answer: report count-1 as remaining, mark the
			// current page and scroll off it. Example: 4 users shown on page 3, the last, so the
			// pager scrolls to page 2 and page 3 is dropped when the scroll settles.
			if (mPagerAdapter.getCount()>1 && rAll==false) {
				if(mBtnNewEvent!=null)mBtnNewEvent.showBtnNewEvent(EIncomingType.ASKPHOTOS,mPagerAdapter.getCount()-1);
				mPositionToRemove = mPager.getCurrentItem();
				if (mPager.getCurrentItem()<(mPagerAdapter.getCount()-1))
					mPager.setCurrentItem(mPositionToRemove+1,true);
				else
					mPager.setCurrentItem(mPositionToRemove-1,true);
			}
			else {
				// Last user answered, or all answered at once: report zero remaining and close.
				if(mBtnNewEvent!=null)mBtnNewEvent.showBtnNewEvent(EIncomingType.ASKPHOTOS,0);
				dismiss();
			}
		}
		catch(Exception ex) { T.err(ex); }
	}

	private void doPostAnswer(EAskState rState,boolean rAll) {
		try {
			// The answered user is the one on the current page, read before any scroll moves it.
			CUserAsk user = mPagerAdapter.getUserByPosition(mPager.getCurrentItem());
			CReq post = new CReq(ReqID.answer_to_askphotos);
			post.addParam("user_id_answer",user.getID());
			// Opened is sent as state 2, any other state as 3; the all flag goes as 1 or 0.
			post.addParam("state",rState==EAskState.Opened ? 2 : 3);
			post.addParam("all",rAll ? 1 : 0);
			TaskMng().Exec(post);
		}
		catch(Exception ex) { T.err(ex); }
	}

	// ----------------------------------------------------------------------
	// Pager Adapter
	// ----------------------------------------------------------------------
	private class CPagerAdapter extends FragmentStatePagerAdapter {

		private CUserAskList mUsers;

		public CPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged rebuild every page; otherwise the pager keeps
		 * existing fragments at their old positions and a removed user's page would stay.
		 */
		@Override
		public int getItemPosition(Object object) {
			return FragmentStatePagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Zero until setUsers runs, so the pager has no pages before loading.
			return mUsers==null ? 0 : mUsers.size();
		}

		public CUserAsk getUserByPosition(int rPosition) {
			return mUsers.get(rPosition);
		}

		public void removeUserByPosition(int rPosition) {
			mUsers.remove(rPosition);
			this.notifyDataSetChanged();
		}

		public void setUsers(CUserAskList rUsers) {
			mUsers = rUsers;
			this.notifyDataSetChanged();
		}

		public void clear() {
			mUsers.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a fresh page fragment for the user at position; an out-of-range position
			// yields null.
			return position>=0 && position<getCount() ? CFrgViewAsk.instance(mUsers.get(position)) : null;
		}
	}	

}
