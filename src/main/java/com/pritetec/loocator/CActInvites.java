/*
 * Lists invites together with the users involved. It reloads on every onResume and again each time
 * the CTimer fires while the activity is active. A single request returns both tables, and
 * onInvitesLoaded hands them to the adapter and restarts the timer; onPause stops it. On first use
 * the current user's avatar is loaded, rounded and pushed both to the adapter and into rows
 * already on screen.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class CActInvites extends CActBaseConnect implements ITimerListener {
	
	private TextView txtInfo;
	private View cntLoading;
	private ListView lst;
	private CListAdapterInvites mAdapter;
	
	private CTimer mTimer;
	
	@Override
	public void onConnect(Bundle savedInstanceState) {
		
		setContentView(R.layout.frg_list);
		
		txtInfo = findTextViewByID(R.id.txt_info);
		cntLoading = findViewById(R.id.cnt_loading);
		// No load happens here; onResume starts it, so it also runs again on returning to this
		// screen.
		lst = (ListView)findViewById(R.id.lst);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		loadList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
	}
	
	private void loadList() {
		
		if(mAdapter == null) {
			
			mAdapter = new CListAdapterInvites(App());				
			lst.setAdapter(mAdapter);
			
			lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {				    	
			    	final Intent intent = new Intent(CActInvites.this, CActUser.class);
					// The tag's sign is dropped, so a tag that converts to -42 opens user 42.
					intent.putExtra("user_id", Math.abs(T.toInt(view.getTag())));
					
					startActivity(intent);
			    }
			});
			
			// Runs only once, together with adapter creation.
			loadMyAvatar();
		
		}else if(mAdapter.getCount() == 0) {
			// On later resumes the indicator returns and the text hides only when the list has no
			// rows.
			cntLoading.setVisibility(View.VISIBLE);
			txtInfo.setVisibility(View.GONE);
		}
		
		loadInvites();
	}
	
	private void loadMyAvatar() {
		try {
			
			// 80 density-independent pixels converted to screen pixels, used as a square target
			// size.
			final int w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
			final ImageSize size = new ImageSize(w, w);
			
			// No image request is made when the avatar is not marked correct.
			if(User().getAvatar().isCorrect()) {
			
				final DisplayImageOptions options =
					    new DisplayImageOptions.Builder()
					    .cacheInMemory(true)
					    .cacheOnDisc(true)
					    .build();
				 
				ImageLoader.getInstance().loadImage(User().getAvatar().getFullPath(App(), EAttachType.PREV), size, options, new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
						try {							
							
							// The corner radius is the rounded_corner dimension truncated to int,
							// plus one.
							final Bitmap bmp = ImageHelper.getRoundedBitmap(loadedImage, (int)getResources().getDimension(R.dimen.rounded_corner) + 1);
							mAdapter.setMyAvatar(bmp);
							
							// The adapter is not notified here, so each visible child is updated
							// directly; the child index is the position minus the first visible
							// position.
							for(int i = lst.getFirstVisiblePosition(); i <= lst.getLastVisiblePosition(); i++){
								
								final View v = lst.getChildAt(i - lst.getFirstVisiblePosition());
								
								CRoundedImageView img;
								
								// A positive tag puts the avatar in img1, and zero or negative
								// puts it in img2; the click handler reads the same tag with its
								// sign removed.
								if(T.toInt(v.getTag()) > 0)
									img = (CRoundedImageView)v.findViewById(R.id.img1);
								else
									img = (CRoundedImageView)v.findViewById(R.id.img2);
								
								img.setImageBitmap(bmp, false);
							}
														
						}catch(final Exception ex) {
							T.err(ex);
						}
					}
					
				});		
				
			}
			
		}catch(final Exception ex) {
			T.err(ex);
		}
	}
	
	private void loadInvites() {
		try {
			
			final CReqResult req = new CReqResult(ReqID.load_all_invites_and_users);
			
			TaskMng().Exec(req, new ICallRes<CRespResult>() {
				
				public void run(final CRespResult result) {
					onInvitesLoaded(result);
				}
				
			});
				
		}catch(Exception ex) {
		    T.err(ex);
	    }
	}
	
	private void onInvitesLoaded(final CRespResult result) {
		try {			
			showBanner();
			
			// Table 0 holds the invites and table 1 the users.
			final CInviteList invites = CInviteList.create(result.getTable(0));			
			final CUserArray users = CUserArray.create(result.getTable(1));
			
			cntLoading.setVisibility(View.GONE);
			
			if(invites.isEmpty()) {
				txtInfo.setVisibility(View.VISIBLE);
				txtInfo.setText(R.string.no_invites);
			}else
				txtInfo.setVisibility(View.GONE);
			
			mAdapter.setData(invites, users);
			mAdapter.notifyDataSetChanged();
			
		}catch(Exception ex) {
			T.err(ex);
		}finally{
			// Runs even if the reply fails to parse, so polling continues.
			startTimer();
		}
	}
	
	private void startTimer() {
		if(isActive()) {
			if(mTimer == null) {
				mTimer = new CTimer(this, 30000);
			}
			
			mTimer.start();
		}
	}
	
	private void stopTimer() {
		if(mTimer != null) {
			mTimer.stop();
		}
	}

	public void onTimerTick(CTimer rTimer) {				
		// Only reloads; the timer is started again by onInvitesLoaded once the reply is handled.
		if(isActive()) {			
			loadInvites();
		}
	}

}
