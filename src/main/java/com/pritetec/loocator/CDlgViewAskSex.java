/*
 * Pages through users loaded by the load_users_asks request in a full-screen dialog and collects
 * an answer for each. The layout is inflated and the load started in onCreateView; the callback
 * fills a fragment pager adapter and only then wires the answer buttons. An answer posts
 * answer_to_ask_sex for the user shown, then either scrolls away from that page or closes the
 * dialog when no users would remain or all were answered at once. The page listener drops the
 * answered page once scrolling stops, using mPositionToRemove, which doAnswer sets.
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

public class CDlgViewAskSex extends CDlgFrg implements View.OnClickListener {

	private ViewPager               mPager;
	private CPagerAdapter           mPagerAdapter;
	/**
	 * May be null; when set it is told the remaining count after each answer.
	 */
	private IBtnNewEvent            mBtnNewEvent;

	public void setBtnNewEvent(IBtnNewEvent rBtnNewEvent) {
		mBtnNewEvent = rBtnNewEvent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied in onCreate, before the dialog window exists, so the style takes effect.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ColorDrawable cd = new ColorDrawable(Color.BLACK);
		// A fully transparent window background leaves only the layout visible.
		cd.setAlpha(0);
		getDialog().getWindow().setBackgroundDrawable(cd);
		View root = inflater.inflate(R.layout.dlg_view_ask_sex, null);
		mPager = (ViewPager) root.findViewById(R.id.pager);
		// Only the close button is live at first; answer buttons are wired after loading.
		root.findViewById(R.id.img_close).setOnClickListener(this);
		loadUsers();
		return root;
	}
	
	// ----------------------------------------------------------------------
	// Load Users
	// ----------------------------------------------------------------------
	private void loadUsers() {
		try {
			CReqDataTable post = new CReqDataTable(ReqID.load_users_asks);
			// The returned table is converted to a user list and passed to onLoadUsers.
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
			// Loading text hidden and pager shown once users are available.
			getView().findViewById(R.id.txt_loading).setVisibility(View.GONE);
			getView().findViewById(R.id.pager).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.txt_yes_all).setOnClickListener(this);
			getView().findViewById(R.id.txt_yes).setOnClickListener(this);
			getView().findViewById(R.id.txt_no).setOnClickListener(this);
			// Pages are nested fragments, so they go through the child fragment manager.
			mPagerAdapter = new CPagerAdapter(getChildFragmentManager());
			mPager.setAdapter(mPagerAdapter);
			// setUsers calls notifyDataSetChanged, which makes the pager create pages for the
			// loaded count.
			mPagerAdapter.setUsers(rUsers);
			// Stored in mPageListener so doAnswer can trigger the same idle handling itself.
			mPager.setOnPageChangeListener(mPageListener = new ViewPager.OnPageChangeListener() {
				public void onPageScrollStateChanged(int state) {
					if (state==ViewPager.SCROLL_STATE_IDLE) {
						int posToRemove = mPositionToRemove;
						// Nothing is pending at -1; resetting before the removal keeps a second
						// idle event from removing another page.
						if (mPositionToRemove>=0) {
							mPositionToRemove = -1;
							mPagerAdapter.removeUserByPosition(posToRemove);
							// Removing an earlier page shifts the shown user down one index, so
							// the pager follows without animation. Example: answer on page 1 of 3
							// scrolls to 2; on idle page 1 goes, 1 < 2, so the pager moves to 1,
							// where that user now sits.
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
		// Answering all sends the all flag and always ends with the dialog closed.
		case R.id.txt_yes_all:	doAnswer(EAskState.Opened,true);
			break;
		case R.id.txt_yes:	doAnswer(EAskState.Opened,false);
			break;
		case R.id.txt_no: doAnswer(EAskState.Closed,false);
			break;
		}
	}

	/**
	 * Position of the page answered but not yet removed, or -1.
	 */
	private int mPositionToRemove = -1;
	private ViewPager.OnPageChangeListener mPageListener;
	private void doAnswer(EAskState rState, boolean rAll) {
		try {
			// A page that an answer just before this one left for the scroll's end goes now, so
			// this answer takes the page shown and the count without it.
			mPageListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			doPostAnswer(rState,rAll); 
			// Several users and a single answer: report count-1 remaining, remember this page and
			// scroll forward, or back when on the last page. Example: 2 users on page 1 scrolls to
			// page 0, and page 1 is dropped when the scroll settles.
			if (mPagerAdapter.getCount()>1 && rAll==false) {
				if(mBtnNewEvent!=null)mBtnNewEvent.showBtnNewEvent(EIncomingType.ASKSEXPREF,mPagerAdapter.getCount()-1);
				mPositionToRemove = mPager.getCurrentItem();
				if (mPager.getCurrentItem()<(mPagerAdapter.getCount()-1))
					mPager.setCurrentItem(mPositionToRemove+1,true);
				else
					mPager.setCurrentItem(mPositionToRemove-1,true);
			}
			else {
				// One user left or all answered: report zero and close the dialog.
				if(mBtnNewEvent!=null)mBtnNewEvent.showBtnNewEvent(EIncomingType.ASKSEXPREF,0);
				dismiss();
			}
		}
		catch(Exception ex) { T.err(ex); }
	}

	private void doPostAnswer(EAskState rState,boolean rAll) {
		try {
			// Reads the user on the current page before doAnswer scrolls away from it.
			CUserAsk user = mPagerAdapter.getUserByPosition(mPager.getCurrentItem());
			CReq post = new CReq(ReqID.answer_to_ask_sex);
			post.addParam("user_id_answer",user.getID());
			// State 2 for Opened, 3 otherwise; all is 1 or 0.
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

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE forces every page to be rebuilt on notifyDataSetChanged, so
			// removed users do not linger.
			return FragmentStatePagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			// No list yet means zero pages.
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
			// A new page fragment per call for the user at position; null outside the list.
			return position>=0 && position<getCount() ? CFrgViewAsk.instance(mUsers.get(position)) : null;
		}
	}	

}
