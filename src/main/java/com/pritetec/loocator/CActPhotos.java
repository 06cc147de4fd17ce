/*
 * Shows a swipeable gallery of one user's photo attachments, which arrive as Intent extras, with a
 * position counter, a like count and a like toggle. On connect it restores the selected page,
 * panel visibility and the viewer's liked set from saved state. If the likes are not restored, it
 * fetches them with a `load_likes` request, unless the photos are the viewer's own and the panels
 * are hidden. Like taps send one `switch_like` request per attachment, and the reply updates both
 * the attachment flag and the liked set. Tapping an attachment fades the counter and bottom panel
 * in or out.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;

public class CActPhotos extends CFrgActBaseConnect implements View.OnClickListener {
	
	private ViewPager 		pager;
	private CPagerAdapter 	pagerAdapter;
	private TextView 		txtOrd;
	
	private View			pnlBottom;
	private View			pnlLike;
	private View			pnlList;
	private ImageView		imgLike;
	private TextView		txtLike;
	
	/**
	 * `mPanelsVisible` is the target state: `switchPanels` flips it when the fade starts, not when
	 * it ends. `mPanelsSwitching` makes calls ignored while a fade runs.
	 */
	private boolean			mPanelsSwitching = false;
	private boolean			mPanelsVisible	 = false;
	
	/**
	 * IDs of attachments whose `switch_like` reply has not yet arrived; the reply callback removes
	 * each one.
	 */
	private HashSet<Integer>mAttachLiking = new HashSet<Integer>();
	
	private boolean			mMe;
	private int				mUserID;
	/**
	 * Set once the `load_likes` reply arrives, even when it is not ok, or restored from saved
	 * state. It gates the like icon and the like panel's click listener.
	 */
	private boolean			mLikesLoaded;
	/**
	 * IDs the viewer has liked; `onSaveInstanceState` stores them as a string via `toString` and
	 * `onConnect` rebuilds them with `CIntSet.create`.
	 */
	private CIntSet			mAttachLiked = new CIntSet();
	private ESex			mUserSex;
	private boolean			mSexOpened;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt 	("photo_sel", 		pager.getCurrentItem());
		outState.putBoolean("panels_visible", 	mPanelsVisible);
		outState.putBoolean("likes_loaded", 	mLikesLoaded);
		// The liked set is saved only when loaded, matching `onConnect`, which reads
		// `attach_liked` only when `likes_loaded` is true.
		if (mLikesLoaded)
			if (mAttachLiked != null)
				outState.putString("attach_liked", mAttachLiked.toString());
	}
	
	@Override
	protected void onConnect(Bundle savedInstanceState) {
		setContentView(R.layout.act_photos);
		// Attachments come as `photos_count` plus strings `attachment_0` to `attachment_{n-1}`;
		// for example `n = 0` gives an empty pager.
		CAttachmentList col = new CAttachmentList();
		int nPhotoSel = -1;
		
		Intent intent = getIntent();
		mUserID = intent.getIntExtra 	("user_id", 0);
		mUserSex= ESex.fromInt(intent.getIntExtra("user_sex", 0));
		mSexOpened = intent.getBooleanExtra("sex_opened", false);
		int n = intent.getIntExtra 		("photos_count", 0);
		for (int i=0; i<n; i++) {
			CAttachment attach = CAttachment.create(intent.getStringExtra("attachment_" + i));
			col.add(attach);
		}
		
		// Saved state takes priority over the Intent. A `photo_sel` of -1 means nothing was saved,
		// so the Intent's `photo_sel` is used, defaulting to 0.
		if (savedInstanceState != null) {
			nPhotoSel 		= savedInstanceState.getInt 	("photo_sel", -1);
			mPanelsVisible	= savedInstanceState.getBoolean ("panels_visible", false);
			mLikesLoaded	= savedInstanceState.getBoolean ("likes_loaded", false);
			if (mLikesLoaded)
				mAttachLiked = CIntSet.create(savedInstanceState.getString("attach_liked"));
		}

		if (nPhotoSel == -1)
			nPhotoSel = intent.getIntExtra		("photo_sel", 0);
		
		txtOrd		= findTextViewByID(R.id.txt_ord);
		pnlBottom	= findViewById(R.id.pnl_bottom);
		pnlLike	 	= findViewById(R.id.pnl_like);
		pnlList		= findViewById(R.id.pnl_list);
		mMe			= intent.getBooleanExtra("me", false);
		// The list panel, which opens who liked a photo, exists only for the viewer's own photos.
		pnlList.setVisibility(mMe ? View.VISIBLE : View.GONE);
		if (mMe)
			pnlList.setOnClickListener(this);
		imgLike		= (ImageView)findViewById(R.id.img_like);
		txtLike		= (TextView)findViewById(R.id.txt_like);
		// Restored visible panels are shown directly, because calling `switchPanels` here would
		// toggle them off.
		if (mPanelsVisible)
		{
			txtOrd.setVisibility(View.VISIBLE);
			pnlBottom.setVisibility(View.VISIBLE);
		}

		pagerAdapter = new CPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) 
			{
				onSelectPhoto();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
				pager.getCurrentItem();
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// Attachments are set before `setCurrentItem` so the restored index is within the page
		// count.
		pagerAdapter.setAttachments(col);
	
		pager.setCurrentItem(nPhotoSel);
		
		// With likes restored, the liked flags are reapplied to the freshly parsed attachments.
		// For own photos with hidden panels, only the panels fade in and no likes are fetched.
		// Otherwise likes are fetched, and the reply fades the panels in.
		if (mLikesLoaded)
		{
			pnlLike.setOnClickListener(this);
			updateLiked();
		}
		else if (mMe && !mPanelsVisible)
			switchPanels();
		else
			loadLikes();
		
		onSelectPhoto();
	}
	
	/**
	 * Sends a GET `load_likes` request for `mUserID`; the task manager's callback passes the reply
	 * to `onLoadLikes`.
	 */
	private void loadLikes() 
	{
		try {
			CReqResult req = new CReqResult(ReqID.load_likes);
			req.setRequestType(ERequestType.GET);
			req.addParam("user_id", mUserID);
			TaskMng().Exec(req, new ICallRes<CRespResult>() {
				
				@Override
				public void run(CRespResult r) 
				{
					onLoadLikes(r);
				}
			});
		} catch (Exception e) {
			T.err(e);
		}
	}
	
	private void onLoadLikes(CRespResult r) {
		try {
			// Loaded state and the like click are set before `isOk` is checked. A failed reply
			// still shows the panels and enables liking, leaving `mAttachLiked` as it was.
			mLikesLoaded = true;
			pnlLike.setOnClickListener(this);
			if (!mPanelsVisible)
				switchPanels();
			if (!r.isOk())
				return;
			
			mAttachLiked = CIntSet.create(r.getMessage());
			
			updateLiked();
			
		} catch (Exception e) {
			T.err(e);
		}
		finally{
			// `finally` redraws the like icon even after a failed reply or an exception, now that
			// `mLikesLoaded` is true.
			onSelectPhoto();
		}
	}

	private void updateLiked() {
		try {
			CAttachmentList col = pagerAdapter.getAttachments();
			// This only sets the liked flag and never clears it. IDs with no matching attachment
			// are skipped. The loaded count already holds these likes, so it is kept.
			for (int nAttachmentID : mAttachLiked)
			{
				CAttachment a = col.getByID(nAttachmentID);
				if (a != null)
					if (!a.isLiked())
					{
						a.setLiked(true);
						a.setLikes(a.getLikes() - 1);
					}
			}
		} catch (Exception e) {
			T.err(e);
		}
	}
	
	/**
	 * Returns the attachment at the pager's current item, or null when there are no pages or the
	 * lookup throws.
	 */
	private CAttachment getSelAttachment() {
		try {
			if (pagerAdapter.getCount() > 0)
				return pagerAdapter.getAttachments().get(pager.getCurrentItem());
		} catch (Exception e) {
			T.err(e);
		}
		return null;
	}
	
	private void onSelectPhoto() {
		// The counter is 1-based: item 2 of 5 shows "3 / 5". With no attachments it shows "1 / 0",
		// and the method returns before touching the like views.
		txtOrd.setText(Integer.toString(pager.getCurrentItem() + 1) + " / " + pagerAdapter.getCount());
		CAttachment attachment = getSelAttachment();
		if (attachment == null)
			return;
		if (attachment.getLikes() > 0)
		{
			txtLike.setText(Integer.toString(attachment.getLikes()));
			txtLike.setVisibility(View.VISIBLE);
		}
		else
			txtLike.setVisibility(View.GONE);
		if (mLikesLoaded)
			imgLike.setImageResource(attachment.isLiked() ? R.drawable.like_sel : R.drawable.like);
	}
	
	/**
	 * Fade-in makes the views visible before animating. Fade-out hides them only in
	 * `onAnimationEnd`, so they stay visible while fading. One `Animation` instance drives both
	 * views.
	 */
	private void switchPanels() {
		try {
			if (mPanelsSwitching)
				return;
			mPanelsSwitching 	= true;
			Animation anim 		= AnimationUtils.loadAnimation(this, mPanelsVisible ? R.anim.fade_out : R.anim.fade_in);
			mPanelsVisible 		= !mPanelsVisible;

			if (mPanelsVisible)
			{
				txtOrd.setVisibility(View.VISIBLE);
				pnlBottom.setVisibility(View.VISIBLE);
			}
			
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override public void onAnimationStart	(Animation animation) {  }
				@Override public void onAnimationRepeat	(Animation animation) {  }
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mPanelsSwitching = false;
					if (!mPanelsVisible)
					{
						txtOrd.setVisibility(View.GONE);
						pnlBottom.setVisibility(View.GONE);
					}
				}
			});
			
			txtOrd.		startAnimation(anim);
			pnlBottom.	startAnimation(anim);
		} catch (Exception e) {
			T.err(e);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// The activity is passed to each page's `CFrgAttachment` in `getItem`; taps on
		// `root_attachment` toggle the panels.
		switch (v.getId()) {
		case R.id.pnl_like: 
			onClickLike();
			break;
		case R.id.pnl_list:
			onClickList();
			break;
		case R.id.root_attachment:
			switchPanels();
			break;
		}
	}

	/**
	 * The server decides the new like state; the client only names the attachment. The `final`
	 * attachment lets the callback clear its ID from `mAttachLiking` before handling the reply.
	 */
	private void onClickLike() {
		try {
			final CAttachment attachment = getSelAttachment();
			if (attachment == null)
				return;
			// Allows at most one pending switch_like request per attachment, until its reply.
			if (mAttachLiking.contains(attachment.getID()))
				return;
			mAttachLiking.add(attachment.getID());
			CReqResult req = new CReqResult(ReqID.switch_like);
			req.addParam("attachment_id", attachment.getID());
			TaskMng().Exec(req, new ICallRes<CRespResult>() {
				
				@Override
				public void run(CRespResult r) 
				{
					mAttachLiking.remove(attachment.getID());
					onSwitchLike(r);
				}
			});
			
		} catch (Exception e) {
			T.err(e);
		}
	}
	
	private void onSwitchLike(CRespResult r) {
		try {
			if (r.isOk())
			{
				// The response code carries the attachment id.
				CAttachment a = pagerAdapter.getAttachments().getByID(r.getCode());
				if (a != null)
				{
					// A message of "1" means liked and anything else means unliked. `mAttachLiked`
					// is updated either way so saved state matches; the like count is not changed
					// here.
					boolean bLiked = T.toInt(r.getMessage()) == 1;
					
					if (bLiked)
						mAttachLiked.add(a.getID());
					else
						mAttachLiked.remove(a.getID());
					
					if (a.isLiked() != bLiked)
					{
						a.setLiked(bLiked);
						onSelectPhoto();
					}
				}
			}
		} catch (Exception e) {
			T.err(e);
		}
	}

	/**
	 * Opens `CActLikes` with the selected attachment serialized via `toString`.
	 */
	private void onClickList() {
		try {
			CAttachment attachment = getSelAttachment();
			if (attachment != null)
			{
				Intent intent = new Intent(this, CActLikes.class);
				intent.putExtra("attachment", attachment.toString());
				startActivity(intent);
			}
		} catch (Exception e) {
			T.err(e);
		}
	}

	////////////////////////////////
	// private classes
	//
	
	private class CPagerAdapter extends  FragmentStatePagerAdapter{

		/**
		 * `getAttachments` returns this list itself, so flag changes made by `updateLiked` and
		 * `onSwitchLike` show up in later lookups.
		 */
		private CAttachmentList mAttachments = new CAttachmentList();
		
		public CPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}
		
		@Override
		public int getItemPosition(Object object) 
		{
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() 
		{
			return mAttachments.size();
		}

		public CAttachmentList getAttachments() {
			return mAttachments;
		}

		public void setAttachments(CAttachmentList rAttachments) 
		{
			mAttachments = rAttachments;
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) 
		{
			// The placeholder drawable is chosen by the user's sex: `ESex.Male` gives
			// `photo_sex_man`, and any other value gives `photo_sex_girl`.
			return CFrgAttachment.instance(mAttachments.get(position), mSexOpened, EAttachType.WORK, 
					mUserSex == ESex.Male ? R.drawable.photo_sex_man : R.drawable.photo_sex_girl, CActPhotos.this);
		}
		
	}
}
