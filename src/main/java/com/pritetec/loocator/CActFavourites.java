/*
 * Loads the user's favourite users from the server, stores them with UserMng() and shows them in a
 * list. mLoading keeps a single request in flight. onResume reloads when the app's
 * favourites-invalidated flag is set and no load is running. The adapter and click handlers are
 * built on the first reply. Tapping a row opens CActUser, and the row's message button opens
 * CActDialog.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class CActFavourites extends CActBaseConnect {
	
	private TextView txtInfo;
	private ListView lst;
	private View cntLoading;
	private CListAdapterSearch mAdapter;
	/**
	 * True from sending the request until onUsersLoaded runs, which blocks a second request.
	 */
	private boolean mLoading;
	
	@Override
	public void onConnect(Bundle savedInstanceState) {
		
		setContentView(R.layout.frg_list);
		
		txtInfo = findTextViewByID(R.id.txt_info);
		cntLoading = findViewById(R.id.cnt_loading);		
		
		loadUsers();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(!mLoading && App().isFavourInvalidated()) {
			loadUsers();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void loadUsers() {
		try {
			
			if(!mLoading) {
				mLoading = true;
				
				// The loading indicator appears only when no rows are shown yet, so a refresh
				// keeps the current rows visible.
				if(mAdapter == null || mAdapter.getCount() == 0) {
					cntLoading.setVisibility(View.VISIBLE);
				}
				
				txtInfo.setVisibility(View.GONE);
				
				// Cleared as the request goes, so a change made while it runs asks for a new load.
				App().setFavourInvalidated(false);
				final CReqDataTable req = new CReqDataTable(ReqID.load_users_favour);
				req.setRequestType(ERequestType.GET);
				
				TaskMng().Exec(req, new ICallRes<CDataTable>() {
		
					public void run(CDataTable dt) {
						onUsersLoaded(CUserSearchList.create(dt));
					}
				});
			}
			
		}catch(Exception ex) {
		    T.err(ex);
	    }
	}
	
	private void onUsersLoaded(CUserSearchList rUsers) {
		try {			
			showBanner();
			
			// Cleared before the list is checked, so a null result that throws below does not
			// block later loads.
			mLoading = false;
			cntLoading.setVisibility(View.GONE);
			
			if(rUsers.isEmpty()) {
				txtInfo.setVisibility(View.VISIBLE);
				txtInfo.setText(R.string.no_favourites);
			}
			
			// Stored before the adapter is touched, whether or not the list is empty.
			UserMng().setUsersFavourite(rUsers);
			
			if(mAdapter == null) {
				
				mAdapter = new CListAdapterSearch(App());
				
				mAdapter.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(final View v) {
						
						switch(v.getId()) {
							// Only the message button is handled; the view's tag carries that
							// row's CUserSearch.
							case R.id.img_msg:								
								onClickMsg((CUserSearch)v.getTag());
							break;
						}
					
					}

				});
				
				lst = (ListView)findViewById(R.id.lst);
				lst.setAdapter(mAdapter);
				
				lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {				    	
				    	// The row id is used as the user id.
				    	onClickUser((int)id);
				    }
				});
				
			}
			
			mAdapter.setUsers(rUsers);
		
		}catch(Exception ex) {
		    T.err(ex);
	    }
	}
	
	private void onClickUser(final int rUserId) {
		try {
			
			final Intent intent = new Intent(this, CActUser.class);
			intent.putExtra("user_id", rUserId);

			startActivity(intent);
			
		}catch(final Exception ex) {
			T.err(ex);
		}
	}	
	
	private void onClickMsg(final CUserSearch rUser) {
		try {
			
			final Intent intent = new Intent(this, CActDialog.class);			
			
			intent.putExtra("user_id", rUser.getID());
			intent.putExtra("user_nick", rUser.getNickname()); 
			intent.putExtra("user_avatar", rUser.getAvatar().toString());
			intent.putExtra("user_sex_opened", rUser.isSexPhotosOpened());
			intent.putExtra("user_online", rUser.isOnline());
			
			startActivity(intent);
			
		}catch(final Exception ex) {
			T.err(ex);
		}
	}
}
