/*
 * Shows who liked one attachment, which arrives as the "attachment" string extra. A single GET
 * request carrying the attachment id returns the liker ids in the message text and their user rows
 * in table 0. The attachment preview loads alongside it, is rounded, handed to the adapter and
 * written into rows already on screen. Tapping a row opens CActUser for that user unless it is the
 * current user.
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

public class CActLikes extends CActBaseConnect {
	
	private TextView txtInfo;
	private View cntLoading;
	private ListView lst;
	private CListAdapterLikes mAdapter;
	private CAttachment mAttachment;
	
	@Override
	public void onConnect(final Bundle savedInstanceState) {
			
		setContentView(R.layout.frg_list);
		
		txtInfo = findTextViewByID(R.id.txt_info);
		cntLoading = findViewById(R.id.cnt_loading);
		lst = (ListView)findViewById(R.id.lst);
		
		// Parsed once; both loads below read mAttachment.
		mAttachment = CAttachment.create(getIntent().getExtras().getString("attachment"));
	
		loadLikes();
		// Called after loadLikes, which creates mAdapter. The load callback writes to mAdapter.
		loadAttachmentPreview();	
	}
	
	private void loadAttachmentPreview() {
		try {
			
			// 80 dip converted to pixels as a square target size for the preview.
			final int w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
			final ImageSize size = new ImageSize(w, w);
			
			// No preview request is made when the attachment is not marked correct.
			if(mAttachment.isCorrect()) {
			
				DisplayImageOptions options =
					    new DisplayImageOptions.Builder()
					    .cacheInMemory(true)
					    .cacheOnDisc(true)
					    .build();
				 
				ImageLoader.getInstance().loadImage(mAttachment.getFullPath(App(), EAttachType.PREV), size, options, new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						try {
							
							final Bitmap bmp = ImageHelper.getRoundedBitmap(loadedImage, (int)getResources().getDimension(R.dimen.rounded_corner) + 1);
							mAdapter.setAttachmentPreview(bmp);
							
							// The preview always goes into img2 of each visible child; the child
							// index is the position minus the first visible position.
							for(int i = lst.getFirstVisiblePosition(); i <= lst.getLastVisiblePosition(); i++){
								((CRoundedImageView)lst.getChildAt(i - lst.getFirstVisiblePosition()).findViewById(R.id.img2)).setImageBitmap(bmp, false);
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
	
	private void loadLikes() {
		try {
			
			if(mAdapter == null) {
				
				mAdapter = new CListAdapterLikes(App());				
				lst.setAdapter(mAdapter);
				
				lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {				    	
				    	
				    	// The tag's sign is stripped, so a tag of -7 gives user 7; a tap on the
				    	// current user's own row does nothing.
				    	final int nUserID = Math.abs(T.toInt(view.getTag()));
						if(nUserID != User().getID()) {
							final Intent intent = new Intent(CActLikes.this, CActUser.class);
							intent.putExtra("user_id", nUserID);
							
							startActivity(intent);
						}
				    }
				});
			}
			
			final CReqResult req = new CReqResult(ReqID.load_likes_and_users);
			req.setRequestType(ERequestType.GET);
			// The attachment id selects which likes the request asks for.
			req.addParam("attachment_id", mAttachment.getID());
			
			TaskMng().Exec(req, new ICallRes<CRespResult>() {
				
				public void run(final CRespResult result) {
					onLikesLoaded(result);
				}
				
			});
				
		}catch(Exception ex) {
		    T.err(ex);
	    }
	}
	
	private void onLikesLoaded(CRespResult result) {
		
		CIntList likes = null;
		
		try {			
			
			cntLoading.setVisibility(View.GONE);			
			
			// Likes are parsed only from an ok result; otherwise likes stays null and the empty
			// message shows.
			if(result.isOk())
				likes = CIntList.create(result.getMessage());
			
			if(likes == null || likes.isEmpty()) {
				txtInfo.setVisibility(View.VISIBLE);
				txtInfo.setText(R.string.no_likes);
			}else{			
				
				// Users are read only when there is at least one like.
				final CUserArray users = CUserArray.create(result.getTable(0));		
				
				mAdapter.setData(likes, users);
				mAdapter.notifyDataSetChanged();
			}
			
		}catch(Exception ex) {
			T.err(ex);
		}
	}

}
