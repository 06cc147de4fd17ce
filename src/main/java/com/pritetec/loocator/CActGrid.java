/*
 * Shows users in a grid, loaded once per connect with an "online" flag taken from the SHOW_ONLINE
 * preference. The adapter is created on the first non-empty reply, and tapping a cell opens
 * CActUser for that user.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

public class CActGrid extends CActBaseConnect {
	
	private TextView txtInfo;
	private GridView grd;
	private View cntLoading;
	private CListAdapterUsersGrid mAdapter;
	
	public void onConnect(Bundle savedInstanceState) {
		
		setContentView(R.layout.act_grid);
		
		txtInfo = findTextViewByID(R.id.txt_info);
		cntLoading = findViewById(R.id.cnt_loading);
		grd = (GridView)findViewById(R.id.grd);
		
		loadUsers();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		isConnected();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
	
	private void loadUsers() {
		try {			
			final CReqDataTable post = new CReqDataTable(ReqID.load_users_grid);			
			// Sends 1 when the preference is true, otherwise 0.
			post.addParam("online", App().Pref().loadBool(CPrefApp.SHOW_ONLINE) ? 1 : 0);
			
			TaskMng().Exec(post, new ICallRes<CDataTable>() {
				
				public void run(CDataTable dt) {
					onUsersLoaded(CUserGridList.create(dt));
				}
				
			});	
		
		}catch(Exception ex) {
		    T.err(ex);
	    }
	}
	
	private void onUsersLoaded(CUserGridList rUsers) {
		try {			
			showBanner();
			cntLoading.setVisibility(View.GONE);
			
			// An empty reply only sets the text; the adapter is neither created nor changed, so
			// any earlier cells stay.
			if(rUsers.isEmpty()) {
				txtInfo.setText(R.string.no_users);
			}else{
				
				if(mAdapter == null) {
					mAdapter = new CListAdapterUsersGrid(App());
					grd.setAdapter(mAdapter);
					
					grd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					    	final Intent intent = new Intent(CActGrid.this, CActUser.class);
							// The item id is used as the user id.
							intent.putExtra("user_id", (int)id);
							startActivity(intent);
					    }
					});
				}
				
				mAdapter.setUsers(rUsers);
			}
		
		}catch(Exception ex) {
		    T.err(ex);
	    }
	}	
}
