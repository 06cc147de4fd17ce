/*
 * Shows another user's profile screen. It reads user_id from the launching intent, loads the
 * profile and its photos through the user manager, then fills labels, a swipeable photo pager, a
 * thumbnail strip, and the favourite, ignore and ask controls. A one-second timer shows the
 * loading indicator only if the response has not arrived yet. Every click goes through one onClick
 * switch to handlers that start other activities or send requests. The favourite and ignore
 * toggles change their icons before the server replies, then redraw from the state kept by the
 * user manager.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CActUser extends CFrgActBaseConnect implements View.OnClickListener, ITimerListener
{
	/**
	 * Set from the "parent_dialog" extra; when true, the message button closes this screen instead
	 * of opening another dialog activity.
	 */
	private boolean    	 	   mParentDialog = false;
	private ImageView 		   img_add_to_fav, img_fav, img_ignore;
	private TextView   		   txtPhotoIdx;
	private ViewPager 		   pager;
	private CPagerAdapter	   pagerAdapter;
	private CHorizontalListView lst_photos;
	private View 			   cnt_askphotos;
	private ImageView 		   img_askphotos, img_ask, imgPrev, imgNext, imgEmpty;
	private TextView 		   txt_askphotos, txt_ask, txtPhotos;
	private View 			   view_ask_sex_pref, prgLoading;
	private CUserProfile 	   mUser;
	/**
	 * Each action guards one toggle: while it is running, further taps on that toggle are ignored
	 * until the response callback calls complete().
	 */
	private CAction 		   mActionFavourite = CAction.create(), mActionIgnore = CAction.create();
	private CTimer 			   mTimerLoading;
	/**
	 * mLoaded becomes true as soon as any profile response arrives, so later timer ticks leave the
	 * progress view hidden; mProcLike, once set by a like tap, makes further like taps do nothing.
	 */
	private boolean 		   mProcLike = false, mLoaded = false;

	@Override
	protected void onConnect(Bundle savedInstanceState)
	{
	    // A missing extra yields 0, which fails the id check below just like id 1 or the viewer's
	    // own id, and the activity closes without loading anything.
	    final Intent intent = getIntent();
	    final int user_id = intent.getIntExtra("user_id", 0);
	    if (user_id > 1 && user_id != User().getID()){
			setContentView(R.layout.act_user);
			prgLoading  = findViewById(R.id.prg_loading);
		    findViewById(R.id.img_close).setOnClickListener(this);
		    imgEmpty = (ImageView)findViewById(R.id.img_empty);
		    txtPhotoIdx = findTextViewByID(R.id.txt_photo_idx);
		    img_add_to_fav = (ImageView) findViewById(R.id.img_add_to_fav);
		    img_fav = (ImageView) findViewById(R.id.img_fav);
		    img_ignore = (ImageView) findViewById(R.id.img_ignore);

		    mParentDialog = intent.getBooleanExtra("parent_dialog", false);

			// Ticks every 1000 ms into onTimerTick; the indicator starts hidden so quick loads
			// never flash it.
			mTimerLoading = new CTimer(this, 1000);
			mTimerLoading.start();
	        // The profile response comes back through this callback; all views except the close
	        // button and header icons are wired only once it arrives.
	        UserMng().loadUserProfile(user_id, true, true, new ICallRes<CRespResult>()
			{
				@Override
				public void run(CRespResult rRes)
				{
					onUserLoaded(rRes);
				}
			});
	    }else
	    	finish();
	}

	/**
	 * Table 0 of the response holds the profile and table 1 its photos; a failed response or
	 * unparsable profile leaves the screen mostly empty, and any exception is logged through T.err
	 * rather than crashing the activity.
	 */
	private void onUserLoaded(CRespResult rRes)
	{
		try {
		    mLoaded = true;
		    // Hidden before the result is checked, so a failed load also removes the indicator.
		    prgLoading.setVisibility(View.GONE);
			if (rRes.isOk()){
				mUser = CUserProfile.create(rRes.getTable(0));
				if (mUser != null)
				{
					String sDist = App().getDistStrShort(mUser.getDistance());
				    String sDistFromYou = sDist + " " + getString(R.string.from_you);
				    findTextViewByID(R.id.lbl_dist).setText(sDistFromYou);

				    // Both favourite containers share one handler, which toggles the current
				    // state.
				    findViewById(R.id.cnt_add_to_fav).setOnClickListener(this);
				    findViewById(R.id.cnt_fav).setOnClickListener(this);
				    findViewById(R.id.cnt_ignore).setOnClickListener(this);
				    updateFavour();
				    updateIgnore();

					TextView txt = findTextViewByID(R.id.lbl_user_nickname);
				    txt.setText(mUser.getNickname());

				    txt = findTextViewByID(R.id.lbl_user_desire);
				    txt.setText(mUser.getDesireText(App()));

					CViewCircles circles = (CViewCircles)findViewById(R.id.circles);
					circles.setMaxCircles(3);
					circles.setAlign(Paint.Align.RIGHT);
					// Lights circles starting at index 0, one per desire level, out of three; for
					// example level 2 lights circles 0 and 1.
					for (int i = 0; i < mUser.getDesireLvl(); i++)
						circles.setCircleVisible(i, true);

					String sOnline;
				    txt = findTextViewByID(R.id.lbl_online);
					// Online users get a single 14sp line; others get the last-activity date and
					// time stacked on two 10sp lines.
					if (mUser.isOnline())
					{
						sOnline = "online";
						txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						txt.setLines(1);
					}else{
						sOnline = App().formatDate(mUser.getLastActivity()) + "\n" + App().formatTime(mUser.getLastActivity());
						txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
						txt.setLines(2);
					}
					txt.setText(sOnline);

			    	findViewById(R.id.cnt_msg).setOnClickListener(this);
			    	findViewById(R.id.cnt_inv).setOnClickListener(this);
			    	findViewById(R.id.cnt_gift).setOnClickListener(this);
			    	findViewById(R.id.cnt_map).setOnClickListener(this);

				    // These views must be looked up here, because updatePhotos and updateSexPref
				    // below use them.
				    img_ask = (ImageView)findViewById(R.id.img_ask);
					txt_ask = findTextViewByID(R.id.txt_ask);
					img_ask.setVisibility(View.VISIBLE);

					view_ask_sex_pref = findViewById(R.id.view_ask_sex_pref);
					view_ask_sex_pref.setOnClickListener(this);

					txtPhotos = (TextView)findViewById(R.id.txt_photos);
					lst_photos = (CHorizontalListView)findViewById(R.id.lst_photos);
			        cnt_askphotos = (LinearLayout)findViewById(R.id.cnt_askphotos);
			        cnt_askphotos.setOnClickListener(this);
			        img_askphotos = (ImageView)findViewById(R.id.img_askphotos);
					txt_askphotos = findTextViewByID(R.id.txt_askphotos);

					// Whitespace-only text counts as empty, and then both the heading and the text
					// are hidden.
					String sAbout = mUser.getAbout().trim();
					View cnt_about = findViewById(R.id.cnt_about);
					TextView txt_about = (TextView)findViewById(R.id.txt_about);
					if (sAbout.isEmpty()){
						cnt_about.setVisibility(View.GONE);
						txt_about.setVisibility(View.GONE);
					}else{
						cnt_about.setVisibility(View.VISIBLE);
						txt_about.setVisibility(View.VISIBLE);
					    txt_about.setText(sAbout);
					}

					// Must run before updatePhotos, which reads the pager adapter that
					// onPhotosLoaded creates; it also uses txtPhotos and lst_photos found above.
					onPhotosLoaded(CPhotoList.create(rRes.getTable(1)));
					setUserInfo();
					updatePhotos();
					updateSexPref();
				}
			}
		}
		catch (Exception ex)
		{
			T.err(ex);
		}
	}

	/**
	 * Age is always shown; height, weight and size, each with its separator, are revealed only
	 * when the value is positive, so 0 means unknown and stays hidden.
	 */
	private void setUserInfo()
	{
		try {
			if (mUser != null)
			{
				((TextView)findViewById(R.id.txt_age)).setText(Integer.toString(mUser.getAge()));
				findViewById(R.id.cnt_age).setVisibility(View.VISIBLE);

				if (mUser.getHeight() > 0)
				{
					findViewById(R.id.sep_height).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_height)).setText(Integer.toString(mUser.getHeight()));
					findViewById(R.id.cnt_height).setVisibility(View.VISIBLE);
				}

				if (mUser.getWeight() > 0)
				{
					findViewById(R.id.sep_weight).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_weight)).setText(Integer.toString(mUser.getWeight()));
					findViewById(R.id.cnt_weight).setVisibility(View.VISIBLE);
				}

				if (mUser.getBoobSize() > 0)
				{
					findViewById(R.id.sep_size).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_size)).setText(T.getBoobSizeText(mUser.getSex(), mUser.getBoobSize()));
					findViewById(R.id.cnt_size).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txt_size_title)).setText(mUser.isSexMale() ? R.string.size_title_boy : R.string.size_title_girl);
				}
			}
		}catch (Exception ex)
		{
			T.err(ex);
		}
	}

	/**
	 * Shows the ask-photos row only when at least one photo is flagged as sex content and those
	 * photos are not yet opened to the viewer. In state None the row is clickable and offers to
	 * ask; in any other state it reads "asked" and ignores taps. With no photos the adapter is
	 * null and the row is hidden.
	 */
	private void updatePhotos()
	{
		try {
			if (pagerAdapter != null && pagerAdapter.hasSex() && !mUser.isSexPhotosOpened())
			{
				cnt_askphotos.setVisibility(View.VISIBLE);
				img_askphotos.setImageResource(R.drawable.user_ask_pref);
				switch (mUser.getAskPhotosState())
				{
					case None:
						txt_askphotos.setText(getString(R.string.ask_photos));
						cnt_askphotos.setClickable(true);
						break;
					default:
						txt_askphotos.setText(getString(R.string.asked));
						cnt_askphotos.setClickable(false);
						break;
				}
			}else
				cnt_askphotos.setVisibility(View.GONE);
		}catch (Exception ex)
		{
			T.err(ex);
		}
	}


	/**
	 * The ask row starts non-clickable, and only the None state re-enables it. When the
	 * preferences are open, they are drawn and the label shows how similar the viewer's
	 * preferences are to this user's as a percentage. Otherwise the label reflects the ask state.
	 */
	private void updateSexPref()
	{
		LinearLayout view_sex_pref = (LinearLayout)findViewById(R.id.view_sex_pref);
	    view_ask_sex_pref.setClickable(false);
		if (mUser.isSexPrefOpened()){
		    mUser.getSexPref().initViewSexPref(view_sex_pref, 40, 5);
		    view_sex_pref.setVisibility(View.VISIBLE);
		    img_ask.setImageResource(R.drawable.user_pref_opened);
		    txt_ask.setText(getString(R.string.similar_on) + " " + User().getSexPref().compare(mUser.getSexPref()) + "%");
		}else{
	    	view_sex_pref.setVisibility(View.GONE);
		    img_ask.setImageResource(R.drawable.user_ask_pref);
			switch (mUser.getAskState()){
				case None:
					txt_ask.setText(getString(R.string.ask_sex_pref));
		    		view_ask_sex_pref.setClickable(true);
					break;
				case Asking:
					txt_ask.setText(getString(R.string.asked));
					break;
				case Closed:
					txt_ask.setText(getString(R.string.closed));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * A pager adapter is created only for a non-empty list; for null or empty lists the photos
	 * block is hidden and pagerAdapter stays null, which updatePhotos treats as having no sex
	 * photos.
	 */
	private void onPhotosLoaded(CPhotoList rPhotos)
	{
		try	{
			View cnt_photos = findViewById(R.id.cnt_photos);
			if (rPhotos != null && !rPhotos.isEmpty())
			{
				// The header shows the count, for example "Photos - 5".
				txtPhotos.setText(getString(R.string.photos) + " - " + rPhotos.size());
				cnt_photos.setVisibility(View.VISIBLE);

				pagerAdapter = new CPagerAdapter(getSupportFragmentManager());
				pager = (ViewPager)findViewById(R.id.pager);
				pager.setAdapter(pagerAdapter);
				// Prev and next move the pager one page through onClick.
				findViewById(R.id.page_prev).setOnClickListener(CActUser.this);
				findViewById(R.id.page_next).setOnClickListener(CActUser.this);
				// Any page change refreshes the "n / total" label.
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
		        	@Override public void onPageScrollStateChanged(int state){}
				});
				pagerAdapter.setPhotos(rPhotos);
				showPhotos(rPhotos);
				
				// Sets the label for the initial page, for example "1 / 5".
				onSelectPhoto();
				if (rPhotos == null || rPhotos.isEmpty())
					imgEmpty.setVisibility(View.VISIBLE);
			}else
				cnt_photos.setVisibility(View.GONE);
		}catch (Exception ex)
		{
			T.err(ex);
		}
	}

	/**
	 * Fills the thumbnail strip from the same list through its own adapter; tapping a thumbnail
	 * opens the full-screen viewer at that index.
	 */
	private void showPhotos(CPhotoList rPhotos)
	{
		try	{
			ImageAdapter adapter = new ImageAdapter();
			adapter.setPhotos(rPhotos);
			lst_photos.setAdapter(adapter);

			lst_photos.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					showActPhotos(position);
				}
			});
		}catch (Exception ex)
		{
			T.err(ex);
		}
	}

	/**
	 * The label is one-based, so current item 2 of 5 shows "3 / 5"; an adapter with no photos
	 * shows "0 / 0".
	 */
	private void onSelectPhoto()
	{
		if (pagerAdapter.getCount() > 0)
		{
			imgEmpty.setVisibility(View.GONE);
	        pagerAdapter.getPhotoByPosition(pager.getCurrentItem());
	        txtPhotoIdx.setText(Integer.toString(pager.getCurrentItem() + 1) + " / " + Integer.toString(pagerAdapter.getCount()));
		}else
			txtPhotoIdx.setText("0 / 0");
	}

	/**
	 * Fragment-state pager with one attachment fragment per photo at MIDDLE size. The placeholder
	 * image depends on the user's sex, and this activity is passed to each fragment.
	 */
	private class CPagerAdapter extends FragmentStatePagerAdapter
	{
		private CPhotoList mPhotos;
		
		public CPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
		    return super.getItemPosition(object);
		}

		@Override
		public int getCount()
		{
			// Zero until setPhotos has been called.
			return mPhotos == null ? 0 : mPhotos.size();
		}
		
		public CPhotoList getPhotos()
		{
			return mPhotos;
		}
		
		public void setPhotos(CPhotoList rPhotos)
		{
			mPhotos = rPhotos;
			// Tells the pager to rebuild its pages for the new list.
			notifyDataSetChanged();
		}
		
		/**
		 * True if any photo's attachment is flagged as sex content; an exception, such as
		 * iterating before setPhotos, is logged and yields false.
		 */
		public boolean hasSex()
		{
			try	{
				for (CPhoto p: mPhotos)
					if (p.getAttachment().isSex())
					{
						return true;
					}
			} catch (Exception ex) {
				T.err(ex);
			}
			return false;
		}
		
		public CPhoto getPhotoByPosition(int rPosition)
		{
			return mPhotos.get(rPosition);
		}

		@Override
		public Fragment getItem(int pos)
		{
			CFrgAttachment frg = CFrgAttachment.instance(mPhotos.get(pos).getAttachment(), 
					mUser.isSexPhotosOpened(), EAttachType.MIDDLE, mUser.isSexMale() ? R.drawable.photo_sex_man
					: R.drawable.photo_sex_girl, CActUser.this);
			return frg;
		}
	}

	/**
	 * Backs the horizontal thumbnail list; positions outside the list give a null item and an id
	 * of 0.
	 */
	private class ImageAdapter extends BaseAdapter
	{
	    private CPhotoList mPhotos;

	    public int getCount() 
	    {
	        return mPhotos != null ? mPhotos.size() : 0;
	    }

	    public CPhoto getItem(int position)
	    {
	        return position >= 0 && position < getCount() ? mPhotos.get(position) : null;
	    }

	    public long getItemId(int position)
	    {
	        CPhoto o = getItem(position);
	        return o != null ? o.getID() : 0;
	    }
	    
	    public CPhotoList getPhotos()
	    {
	        return mPhotos;
	    }
	    
	    public void setPhotos(CPhotoList rPhotos)
	    {
	        mPhotos = rPhotos;
	        notifyDataSetChanged();
	    }

		public View getView(int position, View convertView, ViewGroup parent)
		{
	        // Thumbnails are 70dp squares converted to pixels; at a density of 2.0 that is 140 by
	        // 140 px.
	        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, parent.getResources().getDisplayMetrics());
	        CPhoto photo = getItem(position);

	        // Builds a fresh ImageView on every call.
	        ImageView img = new ImageView(parent.getContext());
	        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        img.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			// Loads the small preview, honouring whether this user's sex photos are opened to the
			// viewer, with separate placeholders for empty and hidden images.
			App().LoadImage(img, photo.getAttachment(), mUser.isSexPhotosOpened(), EAttachType.PREV,
					R.drawable.photo_empty_small, R.drawable.photo_sex_small, true, false, true);
	        return img;
		}
	}
	
	/**
	 * One dispatcher for every clickable view in this screen; exceptions from any handler are
	 * logged, not thrown.
	 */
	@Override
	public void onClick(View v)
	{
		try	{
			switch (v.getId())
			{
				case R.id.img_close:
					onClickClose();
					break;
				case R.id.img_like:
				case R.id.txt_like:
					onClickLike();
					break;
				case R.id.page_prev:
					// ViewPager clamps the index, so "prev" on the first page or "next" on the
					// last page stays put.
					pager.setCurrentItem(pager.getCurrentItem() - 1, true);
					break;
				case R.id.page_next:
					pager.setCurrentItem(pager.getCurrentItem() + 1, true);
					break;
				case R.id.cnt_add_to_fav:
				case R.id.cnt_fav:
	                onClickAddToFav();
					break;
				case R.id.cnt_msg:
					onClickSendMsg();
					break;
				case R.id.cnt_inv:
					onClickInvite();
					break;
				case R.id.cnt_gift:
					onClickSendGift();
					break;
				case R.id.cnt_map:
					onClickShowOnMap();
					break;
				case R.id.cnt_askphotos:
					onClickAskPhotos();
					break;
				case R.id.view_ask_sex_pref:
					onClickAskSex();
					break;
				case R.id.cnt_ignore:
					onClickIgnore();
					break;
				case R.id.root_attachment:
					onClickPhotoPager();
					break;
			}
		}catch (Exception ex)
		{
			T.err(ex);
		}
	}

	private void onClickClose()
	{
		finish();
	}

	private void onClickPhotoPager()
	{
		try	{
			showActPhotos(pager.getCurrentItem());
		}catch (Exception ex)
		{
			T.err(ex);
		}
	}

	/**
	 * Passes the photo list to the viewer as extras: "photos_count" plus one string per photo
	 * under keys "attachment_0" to "attachment_(n-1)"; three photos give attachment_0,
	 * attachment_1 and attachment_2. "photo_sel" is the page to open.
	 */
	private void showActPhotos(int rCurrentItem)
	{
		try	{
			ArrayList<CPhoto> col = pagerAdapter.getPhotos();
			Intent intent = new Intent(CActUser.this, CActPhotos.class);
			intent.putExtra("user_id", mUser.getID());
		    intent.putExtra("sex_opened", mUser.isSexPhotosOpened());
		    intent.putExtra("user_sex", mUser.getSex().toInt());
			intent.putExtra("photos_count", col.size());
	        for (int i = 0; i < col.size(); i++){
	        	CPhoto photo = col.get(i);
	        	intent.putExtra("attachment_" + Integer.toString(i), photo.getAttachment().toString());
	        }
	        intent.putExtra("photo_sel", rCurrentItem);
			startActivity(intent);
		}catch (Exception ex)
		{
			T.err(ex);
		}
	}

	private void onClickLike()
	{
		try {
			if (mUser != null && !mProcLike)
			{
				mProcLike = true;
				pagerAdapter.getPhotoByPosition(pager.getCurrentItem());
			}
		}catch (Exception ex)
		{
			T.err(ex);
		}
	}

	/**
	 * The new state is the inverse of the user manager's current state. Icons change at once, and
	 * favouriting also clears the ignore icon. The server request then goes out, and its response
	 * reaches onSwitchFavourLoaded.
	 */
	private void onClickAddToFav()
	{
		try {
			if (mUser != null && !mActionFavourite.isRunning())
			{
				if (mActionFavourite.run())
				{
					boolean favour_to = !UserMng().isFavour(mUser.getID());
					updateFavour(favour_to);
	                if (favour_to)
	                	updateIgnore(false);
                	// Marks the app's favourite data as changed.
                	App().setFavourInvalidated(true);

					CReqResult req = new CReqResult(ReqID.switch_fav);
					req.addParam("user_id_fav", mUser.getID());
	                TaskMng().Exec(req, new ICallRes<CRespResult>()
	        		{
						@Override
						public void run(CRespResult rRes)
						{
							onSwitchFavourLoaded(rRes);
						}
					});
				}
			}
		}catch (Exception ex)
		{
			T.err(ex);
		}
	}

	/**
	 * complete() runs first so the toggle unlocks even if the response failed or throws later.
	 * Result code 1 means the user is now a favourite, which also drops them from the ignore set;
	 * any other code removes the favourite. Icons are then redrawn from the stored sets.
	 */
	private void onSwitchFavourLoaded(CRespResult rRes)
	{
		try {
			mActionFavourite.complete();
			if (rRes.isOk())
			{
				if (rRes.getCode() == 1)
				{
			    	UserMng().addFavour(mUser.getID());
			    	UserMng().removeIgnore(mUser.getID());
				}else
			    	UserMng().removeFavour(mUser.getID());
                updateFavour();
                updateIgnore();
			}
		}catch (Exception ex)
		{
			T.err(ex);
		}
	}

	/**
	 * Mirrors the favourite toggle: icons change at once, and ignoring also clears the favourite
	 * icon before the switch_ignore request goes out.
	 */
	private void onClickIgnore()
	{
		try	{
			if (mUser != null && !mActionIgnore.isRunning())
			{
                if (mActionIgnore.run())
                {
                	boolean ignore_to = !UserMng().isIgnore(mUser.getID());
                	updateIgnore(ignore_to);
                    if (ignore_to)
	                	updateFavour(false);
                	// Marks the app's ignore data as changed.
                	App().setIgnoreInvalidated(true);

                	CReqResult req = new CReqResult(ReqID.switch_ignore);
        			req.addParam("user_id_ignore", mUser.getID());
                    TaskMng().Exec(req, new ICallRes<CRespResult>() {

						@Override
						public void run(CRespResult rRes) {
							onSwitchIgnoreLoaded(rRes);
						}
					});
                }
			}
		}catch (Exception ex)
		{
			T.err(ex);
		}
	}

	/**
	 * Unlocks the toggle first. Code 1 adds the user to the ignore set and removes any favourite;
	 * other codes remove the ignore. Icons are then redrawn from the stored state.
	 */
	private void onSwitchIgnoreLoaded(CRespResult rRes)
	{
		try {
			mActionIgnore.complete();
			if (rRes.isOk()){
				if (rRes.getCode() == 1){
                	UserMng().addIgnore(mUser.getID());
                	UserMng().removeFavour(mUser.getID());
				}else
                	UserMng().removeIgnore(mUser.getID());
				updateFavour();
				updateIgnore();
			}
		}catch (Exception ex){
			T.err(ex);
		}
	}
	
	/**
	 * Redraws from the user manager's stored state rather than from any pending toggle.
	 */
	private void updateFavour()
	{
		updateFavour(UserMng().isFavour(mUser.getID()));
	}

	/**
	 * Two icons reflect favourite status: the add-to-favourites image and the favourite button.
	 */
	private void updateFavour(boolean favour)
	{
		if (favour)
		{
			img_add_to_fav.setImageResource(R.drawable.add_to_favour_sel);
			img_fav.setImageResource(R.drawable.btn_fav_pressed);
		}else{
			img_add_to_fav.setImageResource(R.drawable.add_to_favour);
			img_fav.setImageResource(R.drawable.btn_fav_gray);
		}
	}

	private void updateIgnore()
	{
		updateIgnore(UserMng().isIgnore(mUser.getID()));
	}

	private void updateIgnore(boolean ignore)
	{
		if (ignore)
		{
			img_ignore.setImageResource(R.drawable.btn_ignore_pressed);
		}else
			img_ignore.setImageResource(R.drawable.btn_ignore_gray);
	}

	private void onClickInvite()
	{
		Intent intent = new Intent(CActUser.this, CActSendInvite.class);
		intent.putExtra("user_id", mUser.getID());
	    intent.putExtra("user_sex", mUser.getSex().toInt());
		startActivity(intent);
	}

	/**
	 * When this screen was opened from a dialog, closing it returns there instead of stacking a
	 * second dialog activity.
	 */
	private void onClickSendMsg()
	{
		try {
			if (mParentDialog)
				finish();
			else
			{
				Intent intent = new Intent(CActUser.this, CActDialog.class);
				intent.putExtra("user_id", mUser.getID());
				intent.putExtra("parent_user", true);
				intent.putExtra("user_nick", mUser.getNickname());
				intent.putExtra("user_avatar", mUser.getAvatar().toString());
			    intent.putExtra("user_sex_opened", mUser.isSexPhotosOpened());
			    intent.putExtra("user_online", mUser.isOnline());
				startActivity(intent);
			}
		}catch (Exception ex)
		{
			T.err(ex);
		}
	}

	private void onClickSendGift()
	{
		Intent intent = new Intent(CActUser.this, CActSendGift.class);
		intent.putExtra("user_id", mUser.getID());
	    intent.putExtra("user_sex", mUser.getSex().toInt());
		startActivity(intent);
	}

	/**
	 * The profile is handed to the map screen through a shared App field, not through intent
	 * extras.
	 */
	private void onClickShowOnMap()
	{
		App().UserShowOnMap = mUser;
		Intent intent = new Intent(CActUser.this, CActShowMap.class);
		startActivity(intent);
	}

	/**
	 * Only the None state sends a request. The state is set to Asking and the row redrawn before
	 * sending, so a second tap finds it non-clickable. The request is sent without a response
	 * callback.
	 */
	private void onClickAskPhotos()
	{
		if (mUser.getAskPhotosState() == EAskState.None)
		{
			cnt_askphotos.setClickable(false);
			mUser.setAskPhotosState(EAskState.Asking);
			updatePhotos();
			CReq req_ask_msg = new CReq(ReqID.ask_photos);
		    req_ask_msg.addParam("user_id_ask", mUser.getID());
		    TaskMng().Exec(req_ask_msg);
		}
	}
	
	/**
	 * Same pattern as asking for photos, applied to sexual preferences.
	 */
	private void onClickAskSex()
	{
		if (mUser.getAskState() == EAskState.None)
		{
			view_ask_sex_pref.setClickable(false);
			mUser.setAskState(EAskState.Asking);
			updateSexPref();
			CReq req_ask_msg = new CReq(ReqID.ask_sex_pref);
		    req_ask_msg.addParam("user_id_ask", mUser.getID());
		    TaskMng().Exec(req_ask_msg);
		}
	}

	// Shows the progress indicator only if loading takes longer than the timer interval
	@Override
	public void onTimerTick(CTimer rTimer)
	{
		// mLoaded is set at the start of onUserLoaded, so a tick after any response, even a failed
		// one, leaves the indicator hidden.
		if (!mLoaded)
			prgLoading.setVisibility(View.VISIBLE);
	}
}
