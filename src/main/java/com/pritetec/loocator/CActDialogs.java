/*
 * Shows the list of message dialogs and keeps it current in three ways: a first load, a repeating
 * CTimer that reloads when the app's dialogs action reports a load is due, and INCOMING events
 * that force a reload. Every request passes through App().getActionDialogs(). run() decides
 * whether a request is sent, complete() is called when the reply arrives, and needRun() marks a
 * load as due. onResume registers for events and starts polling, and onPause undoes both. Tapping
 * a dialog opens CActDialog for that conversation's user.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class CActDialogs extends CActBaseConnect implements ITimerListener, IEventListener {
	
	private TextView txtInfo;
	private ListView lst;
	private CListAdapterDialogs mAdapter;
	/**
	 * Highest user message id seen in an INCOMING event; it starts at 0, so the first event with a
	 * positive id triggers a reload.
	 */
	private int mLastUserMsgID;
	private CTimer mTimer;
	
	@Override
	public void onConnect(Bundle savedInstanceState) {
		setContentView(R.layout.frg_list);
		
		txtInfo = findTextViewByID(R.id.txt_info);
		lst = (ListView)findViewById(R.id.lst);
	
		loadList();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		App().addEventListener(this);	
		// Runs one tick at once instead of waiting a full timer period; mTimer may still be null
		// here, and onTimerTick does not read its argument.
		onTimerTick(mTimer);
	}
	
	@Override
	protected void onPause() {			
		super.onPause();
		App().removeEventListener(this);
		stopTimer();		
	}
	
	private void loadList() {
		try {
			
			// The adapter and click handler are created once; later calls only reload the data.
			if(mAdapter == null) {
				
				mAdapter = new CListAdapterDialogs(App());				
				lst.setAdapter(mAdapter);
				
				lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    @Override
				    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {				    	
				    	onListItemClick(mAdapter.getItem(position));
				    }
	
				});
			}
			
			loadDialogs();
			
		}catch(Exception ex) {
			T.err(ex);
	    }		
	}
	
	private void onListItemClick(final CDialog dlg) {
		try {			
			// If any getter fails, for example toString on a null avatar, the exception is logged
			// and no screen opens.
			final Intent intent = new Intent(this, CActDialog.class);			
			
			intent.putExtra("user_id", dlg.getUserID());
			intent.putExtra("user_nick", dlg.getUserNick()); 
			intent.putExtra("user_avatar", dlg.getUserAvatar().toString());
			intent.putExtra("user_sex_opened", dlg.isUserSexPhotosOpened());
			intent.putExtra("user_online", dlg.isUserOnline());
			
			startActivity(intent);
			
		}catch(final Exception ex) {
			T.err(ex);
		}
	}
	
	private void loadDialogs() {
		try {
			
			// A request is sent only when run() returns true; otherwise this call does nothing.
			if(App().getActionDialogs().run()) {
			
				final CReqDataTable post = new CReqDataTable(ReqID.load_dialogs);
				post.setRequestType(ERequestType.GET);
				
				TaskMng().Exec(post, new ICallRes<CDataTable>() {
					
					public void run(CDataTable dt) {
						onLoadDialogs(CDialogList.create(dt));
					}
					
				});
			}
			
		}catch(Exception ex) {
			T.err(ex);
	    }		
	}
	
	private void onLoadDialogs(CDialogList rDialogs) {
		try {			
			showBanner();
			
			// Reports the finished load back to the dialogs action that gated the request in
			// loadDialogs.
			App().getActionDialogs().complete();
			findViewById(R.id.cnt_loading).setVisibility(View.GONE);
			
			if(rDialogs == null || rDialogs.isEmpty()) {
				txtInfo.setVisibility(View.VISIBLE);
				txtInfo.setText(R.string.no_messages);
			}else{
				txtInfo.setVisibility(View.GONE);
				lst.setVisibility(View.VISIBLE);
			}
			
			// The adapter is given the result even when it is null or empty.
			mAdapter.setDialogs(rDialogs);
			mAdapter.notifyDataSetChanged();
			
		}catch(Exception ex) {
			T.err(ex);		
		}finally{
			// In finally, so polling resumes even if showing the result throws.
			startTimer();
		}
	}
	
	private void startTimer() {
		// Starts only while the activity is active; the timer is created once and then reused.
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
		try {
			
			// Skips the load when not connected or inactive, but the finally block still calls
			// startTimer.
			if(isConnected() == false || isActive() == false) return;
			if(App().getActionDialogs().isNeedRun())
				loadDialogs();
			
		}catch(Exception ex) {
			T.err(ex);
		}finally{
			startTimer();
		}
	}

	public void onEvent(CEvent e) {
		try {
			switch(e.getType()) {
				case INCOMING:
					procEventIncoming(e);
				break;			
			}
		}catch(Exception ex) {
			T.err(ex);
		}
	}
	
	private void procEventIncoming(CEvent e) {
		try {			
			
			final CIncoming incoming = (CIncoming)e.getData();
			// Only newer messages reload: with 5 stored, an event with id 7 reloads and stores 7,
			// while a repeat of 7 or an older 6 is ignored.
			if(incoming.getUserMsgID() > mLastUserMsgID) {				
				// Marks the action as due before calling loadDialogs, whose run() check gates the
				// request.
				App().getActionDialogs().needRun();
				loadDialogs();
				mLastUserMsgID = incoming.getUserMsgID();								
			}
			
		}catch(Exception ex) {
			T.err(ex);
		}
	}
}
