/*
 * The activity shows a one-to-one message thread with another user, where the current user can
 * send text with an optional photo, open photos, play audio messages and delete messages.
 * onConnect fills the header from intent extras, then loads the partner profile (or builds a fixed
 * one for user id 1), and onUserLoaded creates the list adapter and asks for the first message
 * load. App().getActionDialog() gates loading: run() decides whether a load is sent, complete() is
 * called on each result, and needRun()/isNeedRun() drive refreshes from the 5-second timer and
 * from incoming events. The send button, delete-all and attach controls get their listeners only
 * after the first load result arrives. One MediaPlayer serves all audio messages, and the adapter
 * holds the id of the audio that is playing.
 */
package com.pritetec.loocator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the listener for header, row and control clicks, timer ticks, app events and audio
 * completion, so all of these callbacks land in this one instance.
 */
public class CActDialog extends CFrgActBaseConnect implements View.OnClickListener, ITimerListener, IEventListener, MediaPlayer.OnCompletionListener {
	
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int GET_PHOTO_CAMERA = 1;
    private static final int GET_PHOTO_GALLERY = 2;

	private CListAdapterMessages mAdapter;
	private EditText txtMsg;
	private TextView txt_nick1, txt_nick2;
	private ListView lst;
	private View cntAttach;
	private ImageView img_online2;
	private ImageView img1, img2;
	private ImageView imgAttachSelect, imgAttach;

	private CUserProfile mUser;
	/**
	 * Partner id from the "user_id" extra; the value 1 selects the support conversation, which
	 * uses a locally built profile and a fixed avatar.
	 */
	private int mUserID;
	/**
	 * The avatar and its flag as passed in the intent; onUserLoaded compares the loaded profile
	 * against these and reloads img2 only if either differs.
	 */
	private CAttachment mUserAvatar;
	private boolean mUserSexOpened;
	/**
	 * Created lazily by startTimer and started again after each tick.
	 */
	private CTimer mTimer;
    /**
     * Path of the camera output file, set before the camera is launched and read back in
     * onActivityResult.
     */
    private String mImagePath = null;
    /**
     * Id of the uploaded photo to send with the next message; 0 means none, and onClickAttach uses
     * it to choose between picking a photo and removing it.
     */
    private int mAttachmentID = 0;
	/**
	 * True when opened from the user screen, so tapping the partner avatar returns there instead
	 * of opening another one.
	 */
	private boolean mParentUser = false; 
	/**
	 * Guards the one-time wiring of the controls in onLoadMessages.
	 */
	private boolean mLoaded = false;
	/**
	 * Keeps the timer from refreshing before the first load result has arrived.
	 */
	private boolean mMessagesFirstLoaded = false;

	/**
	 * Shared by all audio messages; null whenever it has been released.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Runs once the base class reports a connection; it wires the header, starts the profile load
	 * and hooks Enter in the text box to sending.
	 */
	@Override
	public void onConnect(Bundle savedInstanceState) {
		setContentView(R.layout.act_dialog);

		lst = (ListView) findViewById(R.id.lst);
		cntAttach = findViewById(R.id.cnt_attach);
		txt_nick1 = findTextViewByID(R.id.txt_nick1);
		txt_nick2 = findTextViewByID(R.id.txt_nick2);
		img_online2 = (ImageView) findViewById(R.id.img_online2);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);

		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		
		Intent intent = getIntent();
		mUserID = intent.getIntExtra("user_id", 0);
		mParentUser = intent.getBooleanExtra("parent_user", false);
		
		User().getAvatar().setStatus(EAttachStatus.Normal);
		// User id 1 gets the bundled avatar instead of a loaded one.
		if (User().getID() == 1)
			img1.setImageResource(R.drawable.avatar_loocator);
		else
			loadImage(img1, User().getAvatar(), true);
		
		txt_nick1.setText(User().getNickname());
		img_online2.setImageResource(intent.getBooleanExtra("user_online", false) ? R.drawable.img_stat_on : R.drawable.img_stat_off);
		// The support conversation skips loadUser: the profile is built here and the online state
		// comes from loadSupportStatus.
		if(mUserID == 1){
			setTitle(getString(R.string.title_support));
			txt_nick2.setText("Loocator");
			onUserLoaded(CUserProfile.create(1, ESex.Male, "Loocator"));
			img2.setImageResource(R.drawable.avatar_loocator);
			loadSupportStatus();
		}else{
			txt_nick2.setText(intent.getStringExtra("user_nick"));
			loadUser();

			// The avatar passed in the intent is shown right away and remembered, so the header is
			// filled while the profile loads.
			String avatar = intent.getStringExtra("user_avatar");
			if(T.chkStr(avatar)){
				mUserAvatar = CAttachment.create(avatar);
				mUserSexOpened = intent.getBooleanExtra("user_sex_opened", false);
				loadImage(img2, mUserAvatar, mUserSexOpened);
			}
		}

		txtMsg = findEditTextByID(R.id.txt_msg);
		txtMsg.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try{
					// Sends on Enter key-down only; returning false leaves the key event to
					// default handling.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode  == KeyEvent.KEYCODE_ENTER){  
						onClickSend();
					 }
				}catch (Exception ex) {
					T.err(ex);
				}
				return false;  
			}
		});
	}

	private void loadSupportStatus() {
		try{
			CReqResult req = new CReqResult(ReqID.load_support_status);
	        req.setRequestType(ERequestType.GET);
			TaskMng().Exec(req, new ICallRes<CRespResult>() {
				@Override
				public void run(CRespResult result) {
					// A result code of 1 shows the online icon, any other code the offline one.
					img_online2.setImageResource(result.getCode() == 1 ? R.drawable.img_stat_on : R.drawable.img_stat_off);
				}
			});
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	private void loadImage(ImageView img, CAttachment rAttachment, boolean rSexOpened) {
		try{
			App().LoadImage(img, rAttachment, rSexOpened, EAttachType.PREV, 0, R.drawable.photo_sex_small, true, true, true);
		}catch (Exception ex){
			T.err(ex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		App().addEventListener(this);
		// Calls the tick handler directly so a refresh check runs at once; its finally block then
		// starts the timer.
		onTimerTick(mTimer);
	}

	@Override
	protected void onPause() {
		super.onPause();
		App().removeEventListener(this);
		// The timer is stopped while paused, and onTimerTick also returns early when the activity
		// isn't active.
		stopTimer();
	}

	private void loadUser() {
		try{
			UserMng().loadUserProfile(mUserID, false, false, new ICallRes<CRespResult>() {
				@Override
				public void run(CRespResult result) {
					// Only an ok result builds the profile; on failure no adapter is created and
					// no messages are loaded.
					if(result.isOk())
						onUserLoaded(CUserProfile.create(result.getTable(0)));
				}
			});
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	/**
	 * Each call creates a new adapter and requests the full list (rNew is false).
	 */
	private void onUserLoaded(CUserProfile rUser) {
		try{
			mUser = rUser;
			if(mUser != null){
				mAdapter = new CListAdapterMessages(App(), mUser, this);
				lst.setAdapter(mAdapter);
				loadMessages(false);

				txt_nick2.setText(mUser.getNickname());
				if (mUserID != 1){
					img_online2.setImageResource(mUser.isOnline() ? R.drawable.img_stat_on : R.drawable.img_stat_off);
					// For example, if the intent passed avatar A and the profile also has A with
					// the same flag, img2 is left as it is; a new avatar or a changed flag reloads
					// it.
					if(!mUser.getAvatar().equals(mUserAvatar) || mUserSexOpened != mUser.isSexPhotosOpened()){
						loadImage(img2, mUser.getAvatar(), mUser.isSexPhotosOpened());
					}
				}
				// Cancels the message notification if the stored "PUSH_MSG" user id is this
				// partner.
				if(App().Pref().loadInt("PUSH_MSG") == mUser.getID())
					App().getNotifMng().cancel("msg", 0);
			}
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	private void loadMessages(boolean rNew) {
		try{
			// When run() returns false no request is sent for this call.
			if(App().getActionDialog().run()){
				CReqDataTable post = new CReqDataTable(ReqID.load_messages);
		        post.setRequestType(ERequestType.GET);
		        post.addParam("user_id_dlg", mUserID);
		        if (rNew)
					post.addParam("new", 1);
				TaskMng().Exec(post, new ICallRes<CDataTable>() {
					@Override
					public void run(CDataTable dt) {
						onLoadMessages(CMsgList.create(dt));
					}
				});
			}
		}catch (Exception ex) {
			T.err(ex);
		}
	}


	private void onLoadMessages(CMsgList rMessages) {
		try{
			mMessagesFirstLoaded = true;
			// complete() is called for every result, matching the run() that allowed the request.
			App().getActionDialog().complete();
			mAdapter.addMessages(rMessages);
			viewMessages(rMessages);
			// The controls and the list become usable only on the first result; later results skip
			// this block.
			if (!mLoaded){
				mLoaded = true;
				findViewById(R.id.txt_delete_all).setOnClickListener(this);
				findViewById(R.id.txt_send).setOnClickListener(this);
				cntAttach.setOnClickListener(this);

				imgAttachSelect = (ImageView) findViewById(R.id.img_attach_select);
				imgAttach = (ImageView) findViewById(R.id.img_attach);

				findViewById(R.id.prg_loading).setVisibility(View.GONE);
				lst.setVisibility(View.VISIBLE);
			}
			// Started again after every load so the 5-second refresh keeps running.
			startTimer();
			if (rMessages != null && !rMessages.isEmpty()){
				scrollToEnd();
			}
		}catch (Exception ex) {
			T.err(ex);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The img and img_delete ids come from list rows, whose clicks reach this activity through
		// the adapter built with it as listener.
		switch (v.getId()){
		case R.id.img2: onClickUser(); break;
		case R.id.txt_delete_all: onClickDeleteAll(); break;
		case R.id.txt_send: onClickSend(); break;
		case R.id.cnt_attach: onClickAttach(); break;
		case R.id.img: onClickPhoto((ImageView) v); break;
		case R.id.img_delete: onClickDelete(v); break;
		}
	}

	private void onClickUser() {
		try{
			if (mParentUser) finish(); else
			{
				Intent intent = new Intent(this, CActUser.class);
				intent.putExtra("user_id", mUserID);
				intent.putExtra("parent_dialog", true);
				startActivity(intent);
			}
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	private void onClickAttach() {
		try{
			// With no photo attached a picker opens; otherwise the user is asked to remove the
			// attached photo.
			if (mAttachmentID == 0)
				doSelectAttach();
			else
			{
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				            clearAttach();
				        	dialog.cancel();
				            break;
				        case DialogInterface.BUTTON_NEGATIVE:
				        	dialog.cancel();
				            break;
				        }
				    }
				};
				b.setMessage(getString(R.string.photo_delete) +  "?").
					setCancelable(false).
					setPositiveButton(getString(R.string.yes), dialogClickListener).
					setNegativeButton(getString(R.string.no), dialogClickListener);
				b.show();
			}
		}catch (Exception ex){
			T.err(ex);
		}
	}

	private void doSelectAttach() {
		try{
			CDlgTakePhoto dlg = new CDlgTakePhoto();
			dlg.setListener(new IDialogListener() {
				@Override
				public void Dialog_Closed(DialogFragment dlg, int rResult) {
					// The dialog result 1 opens the camera and 2 the gallery; any other result
					// does nothing.
					switch (rResult){
					case 1:	onClickAddPhotoCamera(); break;
					case 2: onClickAddPhotoGallery(); break;
					}
				}
			});
			dlg.show(getSupportFragmentManager(), "");
		}catch (Exception ex){
			T.err(ex);
		}
	}

	private void clearAttach() {
		try{
			// Resets only local state and views; no request is sent for the uploaded photo.
			mAttachmentID = 0;
			imgAttachSelect.setVisibility(View.VISIBLE);
			imgAttach.setVisibility(View.GONE);
		}catch (Exception ex) {
			T.err(ex);
		}
	}

    public void onClickAddPhotoCamera() {
    	Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	    // A fixed file name is used, so each capture replaces the previous file.
	    File photo =  new File(Environment.getExternalStorageDirectory(),  "Pic.jpg");
	    mImagePath = photo.getAbsolutePath();
	    picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));  
	    startActivityForResult(picIntent, GET_PHOTO_CAMERA);  
    }  

    public void onClickAddPhotoGallery() {
    	Intent picIntent = new Intent(Intent.ACTION_PICK);
    	picIntent.setType("image/*");
    	startActivityForResult(picIntent, GET_PHOTO_GALLERY);
    }  

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode){
    	case GET_PHOTO_CAMERA:
	        // The camera result carries no data, so the path saved before launch is used.
	        if (resultCode == RESULT_OK)
	        	addPhoto(mImagePath);
	        break;  
    	case GET_PHOTO_GALLERY:
	        if (resultCode == RESULT_OK){
	            // The gallery returns a Uri, which App().getPathFromURI turns into a file path for
	            // upload.
	            Uri selectedImage = data.getData();
	        	addPhoto(App().getPathFromURI(selectedImage));
	        }
	        break;  
    	}  
    }

    private void addPhoto(String rPath) {
		try {
			CReqResult post = new CReqResult(ReqID.upload_attachment);
			post.addParam("uploaded_photo", T.getFileBody(rPath));
			// The loading indicator stays up until onPhotoAdded hides it in its finally block.
			App().showLoading(this, R.string.loading);
			TaskMng().Exec(post, new ICallRes<CRespResult>() {
				@Override
				public void run(CRespResult result) {
					onPhotoAdded(result);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onPhotoAdded(CRespResult result) {
		try{
			if(result.isOk()){
				imgAttachSelect.setVisibility(View.GONE);
				imgAttach.setVisibility(View.VISIBLE);
				// The result message is parsed into the attachment, whose id is kept for the next
				// send.
				CAttachment attachment = CAttachment.create(result.getMessage());
				attachment.setStatus(EAttachStatus.Normal);
				mAttachmentID = attachment.getID();
				App().LoadImage(imgAttach, attachment, true, EAttachType.PREV, R.drawable.photo_empty_small, 0, true, false, true);
			}
		}catch (Exception ex) {
			T.err(ex);
		}finally{
			App().hideLoading();
		}
	}

	private void onClickSend() {
		// sendMsg trims the text and may send nothing, but the field is cleared in either case.
		sendMsg(txtMsg.getText().toString());
		txtMsg.getText().clear();
		// The keyboard is hidden only while an EditText has focus.
		if(getCurrentFocus()!=null && getCurrentFocus() instanceof EditText){
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtMsg.getWindowToken(), 0);
		}
	}

	private void onClickPhoto(ImageView v) {
		try{
			// The tapped image sits two levels below the row view whose tag holds the message.
			View parent = (View) v.getParent().getParent();
			CMsg msg = (CMsg) parent.getTag();
			if(msg != null){
				// A photo attachment takes precedence over audio when a message has both ids set.
				if (msg.getAttachment().getID() > 0)
					onClickAttachment(v, msg);
				else if (msg.getAudio().getID() > 0)
					onClickAudio(v, msg);
			}
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	private void onClickAttachment(View v, CMsg msg) {
		try{
			ArrayList<CAttachment> col = getPhotoItems();
			// Stays 0 if the tapped attachment is not found, so the viewer opens on the first
			// photo.
			int sel = 0;
			Intent intent = new Intent(this, CActPhotos.class);
			// Photos are passed as "attachment_0" up to "attachment_(count-1)" with their count
			// and the index of the tapped one.
			intent.putExtra("user_id", User().getID());
			intent.putExtra("photos_count", col.size());
			for (int i = 0; i < col.size(); i++) {
				CAttachment item = col.get(i);
				intent.putExtra("attachment_" + i, item.toString());
				if (item.getID() == msg.getAttachment().getID())
					sel = i;
			}
			intent.putExtra("photo_sel", sel);
			startActivity(intent);
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	private void onClickAudio(ImageView v, CMsg msg) {
		try{
			// Tapping the audio that is playing stops it; tapping another stops the current one
			// and starts the new one.
			if(mAdapter.getPlayingAudioID() == msg.getAudio().getID())
				playStop();
			else{
				playStop();
				playStart(msg.getAudio());
			}
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	public void playStart(CAudio rAudio) {
		try{
			// The adapter is told first, then any old player is released and a new one is prepared
			// and started.
			mAdapter.setPlayingAudioID(rAudio.getID());
			releasePlayer();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(rAudio.getFullPath(App()));
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(this);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the adapter's playing id once the audio ends.
		mAdapter.setPlayingAudioID(0);
	}
	
	public void playStop() {
		mAdapter.setPlayingAudioID(0);
		// The player is only stopped here. It is released on the next playStart or at destroy.
		if (mediaPlayer != null)
			mediaPlayer.stop();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the player before the activity is torn down.
		releasePlayer();
		super.onDestroy();
	}

	private void releasePlayer() {
	    if (mediaPlayer != null) {
	        mediaPlayer.release();
	        mediaPlayer = null;
	    }
	}

	private ArrayList<CAttachment> getPhotoItems() {
		ArrayList<CAttachment> col = new ArrayList<CAttachment>();
		try{
			for (CMsg msg : mAdapter.getMessages())
				if (msg.getAttachment().getID() > 0)
					col.add(msg.getAttachment());
		}catch (Exception ex) {
			T.err(ex);
		}
		return col;
	}

	private void onClickDelete(View v) {
		try{
			// The delete button's direct parent is the row whose tag holds the message.
			View parent = (View) v.getParent();
			CMsg msg = (CMsg) parent.getTag();
			if(msg != null){
				App().invalidateDialogs();
				// Clearing the tag makes a repeated tap on the same row find no message and send
				// no second request.
				parent.setTag(null);
				mAdapter.removeMessage(msg);
				doDeleteMessages(Integer.toString(msg.getID()));
			}
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	private void onClickDeleteAll() {
		try{
			// The confirmation appears only when the list has messages.
			if(mAdapter.getCount() != 0){
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				            doDeleteAll();
				        	dialog.cancel();
				            break;
				        case DialogInterface.BUTTON_NEGATIVE:
				        	dialog.cancel();
				            break;
				        }
				    }
				};
				b.setMessage(getString(R.string.delete_all_ask)).
						setCancelable(false).
						setPositiveButton(getString(R.string.yes), dialogClickListener).
						setNegativeButton(getString(R.string.no), dialogClickListener);
				b.show();
			}
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	private void doDeleteAll() {
		try{
			StringBuilder sb = new StringBuilder();
			// Builds a comma-separated id list, e.g. ids 5, 8 and 13 give "5,8,13".
			for (CMsg msg : mAdapter.getMessages()){
				if(sb.length() > 0)
					sb.append(',');
			    sb.append(msg.getID());
			}
			if(sb.length() == 0)
				return;
			App().invalidateDialogs();
			// The list is cleared locally before the server request, without waiting for its
			// result.
			mAdapter.clear();
			doDeleteMessages(sb.toString());
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	private void doDeleteMessages(String rMessageIDStr) {
		try{
			CReq post = new CReq(ReqID.delete_messages);
			post.addParam("messages_id_str", rMessageIDStr);
			// Sent with no callback, so the result of the delete is not checked.
			TaskMng().Exec(post);
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	private void viewMessages(CMsgList rMessages) {
		try{
			if(rMessages == null || rMessages.isEmpty())
				return;
			StringBuilder sb = new StringBuilder();
			for (CMsg msg : rMessages){
				// Only new messages are reported; clearing the flag locally keeps a later call
				// from reporting them again.
				if(msg.isNew()){
					msg.setNew(false);
					if(sb.length() > 0)
						sb.append(',');
				    sb.append(msg.getID());
				}
			}
			if(sb.length() == 0)
				return;
			App().getActionDialogs().needRun();
			CReq post = new CReq(ReqID.view_messages);
			post.addParam("messages_id_str", sb.toString());
			TaskMng().Exec(post);
		}catch (Exception ex) {
			T.err(ex);
		}
	}	

	private void sendMsg(String rText) {
		try{
			// Sends when the trimmed text is not empty or a photo is attached; "   " with no photo
			// sends nothing.
			String text = rText.trim();
			if ((text.length() != 0 || mAttachmentID != 0)){
				App().invalidateDialogs();
				
				CReqResult post = new CReqResult(ReqID.send_message);
				post.addParam("user_id_2", mUserID);
				post.addParam("text", text);
				post.addParam("attachment_id", mAttachmentID);
				TaskMng().Exec(post, new ICallRes<CRespResult>() {
					@Override
					public void run(CRespResult result) {
						onMsgSended(result);
					}
				});
			}
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	private void onMsgSended(CRespResult result) {
		try{
			if (result.isOk()){
				// The saved message is read from the first row of the first table; only an id
				// above 0 clears the attachment and adds it to the list.
				CMsg msg = CMsg.create(result.getTable(0).getRow(0));
				if (msg.getID() > 0){
					clearAttach();
					mAdapter.addMessage(msg);
					scrollToEnd();
				}
			}else if(result.getMessage().equalsIgnoreCase("user_not_found"))
				App().showMsg(R.string.msg_user_not_found);
			else if(result.getMessage().equalsIgnoreCase("user_ignore"))
				App().showMsg(R.string.msg_user_ignore);
		}catch (Exception ex) {
			T.err(ex);
		}
	}

	private void scrollToEnd() {
		// Posted so the selection runs after the list has taken the new items; count - 1 is the
		// last row.
		lst.post(new Runnable() {
			@Override
			public void run() {
				lst.setSelection(mAdapter.getCount() - 1);
			}
		});
	}

	private void startTimer() {
		// Runs only while the activity is active and reuses one timer, firing every 5000 ms.
		if(isActive()){
			if(mTimer == null)
				mTimer = new CTimer(this, 5000);
			mTimer.start();
		}
	}

	private void stopTimer() {
		if (mTimer != null)
			mTimer.stop();
	}

	@Override
	public void onTimerTick(CTimer rTimer) {
		try{
			if (!isActive())
				return;
			// Refreshes only when a refresh has been requested and the first load has finished.
			if(App().getActionDialog().isNeedRun() && mMessagesFirstLoaded)
				loadMessages(true);
		}catch (Exception ex){
			T.err(ex);
		}finally{
			// The finally block schedules the next tick even after an early return or an error.
			startTimer();
		}
	}

	@Override
	public void onEvent(CEvent e) {
		try{
			switch (e.getType()){
			case INCOMING:
				procEventIncoming(e);
				break;
			}
		}catch (Exception ex){
			T.err(ex);
		}
	}

	private void procEventIncoming(CEvent e) {
		try{
			CIncoming incoming = (CIncoming) e.getData();
			CIncomingMsg msg = incoming.getMsg();
			// Only messages from this partner trigger a refresh; messages from other users are
			// ignored here.
			if(msg != null && msg.getUserID() == mUserID){
				App().getActionDialog().needRun();
				loadMessages(true);
				incoming.lockPush();
				App().startService();
			}
		}catch (Exception ex){
			T.err(ex);
		}
	}
	
}
