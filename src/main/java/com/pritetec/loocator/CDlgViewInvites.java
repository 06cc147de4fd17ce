/*
 * Shows pending invites one per page in a full-screen dialog and posts an accept or cancel answer
 * for the invite shown. A single request returns invites and users together, and the pager adapter
 * pairs each invite with its user by user ID when building a page. After an answer the pager
 * scrolls off that page, and the page listener removes it once scrolling stops, through
 * mPositionToRemove; when one invite or none is left, the dialog reports zero and closes instead.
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

public class CDlgViewInvites extends CDlgFrg implements View.OnClickListener {

	private ViewPager               mPager;
	private CPagerAdapter           mPagerAdapter;
	/**
	 * May be null; only told the count when the dialog closes after answering.
	 */
	private IBtnNewEvent            mBtnNewEvent;

	public void setBtnNewEvent(IBtnNewEvent rBtnNewEvent) {
		mBtnNewEvent = rBtnNewEvent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the dialog window is created so the untitled black theme applies.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ColorDrawable cd = new ColorDrawable(Color.BLACK);
		// Transparent window background so only the layout is drawn.
		cd.setAlpha(0);
		getDialog().getWindow().setBackgroundDrawable(cd);
		View root = inflater.inflate(R.layout.dlg_view_invites, null);
		mPager = (ViewPager) root.findViewById(R.id.pager);
		// Answer buttons stay unwired until invites have loaded.
		root.findViewById(R.id.img_close).setOnClickListener(this);
		loadInvites();
		return root;
	}
	
	// ----------------------------------------------------------------------
	// Load Invites
	// ----------------------------------------------------------------------
	private void loadInvites() {
		try {
			// The result holds two tables: table 0 is read as invites, table 1 as the users they
			// refer to.
			CReqResult req = new CReqResult(ReqID.load_invites_and_users);
			TaskMng().Exec(req, new ICallRes<CRespResult>() {
				@Override
				public void run(CRespResult result) {
					onInvitesLoaded(result);
				}
			});
		}
		catch(Exception ex) { T.err(ex); }
	}
	
	private void onInvitesLoaded(CRespResult result) {
		try {
			CInviteList invites = CInviteList.create(result.getTable(0));
			CUserAskArray users = CUserAskArray.create(result.getTable(1));
			
			getView().findViewById(R.id.txt_loading).setVisibility(View.GONE);
			getView().findViewById(R.id.pager).setVisibility(View.VISIBLE);
			// Only yes and no are wired; this dialog has no answer-for-all button.
			getView().findViewById(R.id.txt_yes).setOnClickListener(this);
			getView().findViewById(R.id.txt_no).setOnClickListener(this);
			mPagerAdapter = new CPagerAdapter(getChildFragmentManager());
			mPager.setAdapter(mPagerAdapter);
			// Both lists are set together because each page needs an invite and its user.
			mPagerAdapter.setData(invites,users);
			// Kept in mPageListener so doAnswer can run the removal step directly.
			mPager.setOnPageChangeListener(mPageListener = new ViewPager.OnPageChangeListener() {
				public void onPageScrollStateChanged(int state) {
					if (state==ViewPager.SCROLL_STATE_IDLE) {
						int posToRemove = mPositionToRemove;
						// -1 means no removal is pending; the reset comes first so a repeated idle
						// event removes nothing more.
						if (mPositionToRemove>=0) {
							mPositionToRemove = -1;
							mPagerAdapter.removeByPosition(posToRemove);
							// A removed page before the shown one shifts the rest down one, so the
							// pager steps back without animation. Example: 3 invites, answer on 0,
							// scroll to 1; on idle invite 0 goes and the pager moves to 0, which
							// now holds the shown invite.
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
		case R.id.txt_yes:
			doAnswer(EInviteState.Accepted);
			break;
		case R.id.txt_no:
			doAnswer(EInviteState.Cancelled);
			break;
		}
	}

	/**
	 * Index of the answered invite waiting for its scroll to end, or -1.
	 */
	private int mPositionToRemove = -1;
	private ViewPager.OnPageChangeListener mPageListener;
	private void doAnswer(EInviteState rState) {
		try {
			// A page that an answer just before this one left for the scroll's end goes now, so
			// this answer takes the page shown and the count without it.
			mPageListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			doPostAnswer(rState); 
			// With one invite or none left, report zero and close; while more remain no count is
			// reported.
			if (mPagerAdapter.getCount()<=1) {
				if(mBtnNewEvent!=null)mBtnNewEvent.showBtnNewEvent(EIncomingType.INVITE,0);
				dismiss();
			}
			else {
				// Mark the answered page and scroll forward, or back from the last page. Example:
				// 2 invites on page 1 scrolls to 0, then page 1 is removed.
				mPositionToRemove = mPager.getCurrentItem();
				if (mPager.getCurrentItem()<(mPagerAdapter.getCount()-1))
					mPager.setCurrentItem(mPositionToRemove+1,true);
				else
					mPager.setCurrentItem(mPositionToRemove-1,true);
			}
		}
		catch(Exception ex) { T.err(ex); }
	}

	private void doPostAnswer(EInviteState rState) {
		try {
			// The invite on the current page, read before any scroll.
			CInvite ivt = mPagerAdapter.getByPosition(mPager.getCurrentItem());
			CReq post = new CReq(ReqID.answer_to_invite);
			// The answer carries the invite's user ID and the state's own integer from toInt.
			post.addParam("user_id_answer",ivt.getUserID());
			post.addParam("state", rState.toInt());
			TaskMng().Exec(post);
		}
		catch(Exception ex) { T.err(ex); }
	}

	// ----------------------------------------------------------------------
	// Pager Adapter
	// ----------------------------------------------------------------------
	private class CPagerAdapter extends FragmentStatePagerAdapter {

		private CInviteList mInvites;
		private CUserAskArray mUsers;

		public CPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild all pages, so a removed invite's
			// page does not stay.
			return FragmentStatePagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			// The page count follows the invites only; users are looked up, not paged.
			return mInvites==null ? 0 : mInvites.size();
		}

		public CInvite getByPosition(int rPosition) {
			return mInvites.get(rPosition);
		}

		public void removeByPosition(int rPosition) {
			mInvites.remove(rPosition);
			this.notifyDataSetChanged();
		}

		public void setData(CInviteList rInvites, CUserAskArray rUsers) {
			mInvites = rInvites;
			mUsers = rUsers;
			this.notifyDataSetChanged();
		}

		public void clear() {
			mUsers.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			CFrgViewInvite frg = null;
			if (position>=0 && position<getCount()) {
				CInvite invite = getByPosition(position);
				// Finds the invite's user in mUsers by the invite's user ID.
				CUserAsk user = mUsers.get(invite.getUserID());
				frg = CFrgViewInvite.instance(invite,user);
			}
			return frg;
		}
	}	

}
