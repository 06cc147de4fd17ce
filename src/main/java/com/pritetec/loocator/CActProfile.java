/*
 * Implements the screen where the signed-in user edits their own profile: a photo pager with
 * avatar, delete, "eight" and add actions, plus sex and liked-sex choice, weight and height
 * sliders, a three-step size selector, up to five numbered position preferences, nickname and
 * about text. onConnect builds the views and fills them from User(), then loadPhotos fetches the
 * photo list and onPhotosLoaded wires the photo actions. Sliders, sizes and positions write
 * straight into User(), while the two sex choices wait in mSex and mSexLike until save.
 * onClickSave may ask for confirmation, doSave posts everything, and onSaved copies the server's
 * answer back into User() and closes the screen.
 */
package com.pritetec.loocator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

public class CActProfile extends CFrgActBaseConnect implements ISliderListener, View.OnClickListener {

	private ImageView btnPhotoAvatar;
	private ImageView btnPhotoDel;
	private ImageView btnPhotoEight;
	private ImageView imgEmpty;
	private ViewPager pager;
	private ScrollView scr;
	private CPagerAdapter pagerAdapter;
	private ImageView imgPrev;
	private ImageView imgNext;
	/**
	 * Pending sex choices, first copied from User() in loadData; onClickSave compares them with
	 * the stored values to decide whether to ask before saving.
	 */
	private ESex mSex;
	private ESex mSexLike;
	private View cntAvatar;
	private View cntAdd;
	private View cntDel;
	private View cntEight;
	private TextView txtPhotoAvatar;
	private TextView txtPhotoDel;
	private TextView txtPhotoEight;
	private TextView txtPhotoIdx;
	private ImageView imgSex;
	private ImageView imgSexLike;
	private TextView txtWeight;
	private TextView txtHeight;
	private CViewSlider sld_weight;
	private CViewSlider sld_height;

	private View cnt1;
	private View cnt2;
	private View cnt3;

	/**
	 * Unselected and selected drawables for the size containers, picked in updateBoob and read by
	 * setBoobState.
	 */
	private int mImgBoob;
	private int mImgBoobSel;
	
	/**
	 * Request codes that onActivityResult matches to pick the upload path.
	 */
	private static final int GET_PHOTO_CAMERA = 1;
	private static final int GET_PHOTO_GALLERY = 2;
	/**
	 * Path of the image to upload: set before the camera starts, or taken from the gallery result,
	 * then read by uploadPhoto.
	 */
	private String mImagePath = null;

	/**
	 * Maps each position button's view id to its index 1 to 10; filled by addBtn and read by the
	 * toggle listener and loadSexPref.
	 */
	private HashMap<Integer, Integer> mIndexes=new HashMap<Integer, Integer>();
	
	@Override
	protected void onConnect(Bundle savedInstanceState) {
		setContentView(R.layout.act_profile);
		findViewById(R.id.txt_save).setOnClickListener(this);
		imgEmpty = (ImageView) findViewById(R.id.img_empty);
		btnPhotoAvatar = (ImageView) findViewById(R.id.btn_photo_avatar);
		btnPhotoDel = (ImageView) findViewById(R.id.btn_photo_del);
		btnPhotoEight = (ImageView) findViewById(R.id.btn_photo_eight);
		cntAvatar = findViewById(R.id.cnt_photo_avatar);
		cntAdd = findViewById(R.id.cnt_photo_add);
		cntDel = findViewById(R.id.cnt_photo_del);
		cntEight = findViewById(R.id.cnt_photo_eight);
		txtPhotoAvatar = findTextViewByID(R.id.txt_photo_avatar);
		txtPhotoDel = findTextViewByID(R.id.txt_photo_del);
		txtPhotoEight = findTextViewByID(R.id.txt_photo_eight);
		txtPhotoIdx = findTextViewByID(R.id.txt_photo_idx);
		imgPrev = (ImageView) findViewById(R.id.page_prev);
		imgNext = (ImageView) findViewById(R.id.page_next);
		imgPrev.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		imgSex = (ImageView) findViewById(R.id.img_sex);
		imgSexLike = (ImageView) findViewById(R.id.img_sex_like);
		txtNick = findTextViewByID(R.id.txt_nick);
		txtAbout = findTextViewByID(R.id.txt_about);
		
        // Order matters: setListeners fills mIndexes and the size containers that loadSexPref and
        // loadData then read.
        setListeners();
        loadSexPref();
        loadData();
		
		scr = (ScrollView) findViewById(R.id.scr);
		// The adapter starts with no list, so getCount is 0 until onPhotosLoaded supplies one.
		pagerAdapter = new CPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOffscreenPageLimit(0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				onSelectPhoto();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				pager.getCurrentItem();
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The load is asynchronous, so the following onSelectPhoto first shows the empty "0 / 0"
		// state with disabled actions.
		loadPhotos();
		onSelectPhoto();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before finishing, so it closes the screen on one resume only.
		if(App().CloseProfile) {
			App().CloseProfile=false;
			finish();
		}
	}

	/**
	 * Serves one page per photo in mPhotos; the add and remove methods call notifyDataSetChanged
	 * so the pager sees the new count.
	 */
	private class CPagerAdapter extends FragmentStatePagerAdapter {

		private CPhotoList mPhotos;

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		public CPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages, which keeps the pager empty before the load
			// finishes.
			return mPhotos == null ? 0 : mPhotos.size();
		}

		public CPhoto getPhotoByPosition(int rPosition) {
			return mPhotos.get(rPosition);
		}
		
		public void removePhotoByPosition(int rPosition) {
			mPhotos.remove(rPosition);
			notifyDataSetChanged();
		}
		
		public CPhotoList getPhotos() {
			return mPhotos;
		}

		public void setPhotos(CPhotoList rPhotos) {
			mPhotos = rPhotos;
			notifyDataSetChanged();
		}

		/**
		 * Requires setPhotos to have supplied a non-null list first.
		 */
		public void addPhoto(CPhoto rPhoto) {
			mPhotos.add(rPhoto);
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page's fragment is built from the attachment of the photo at that position.
			return CFrgAttachment.instance(mPhotos.get(position).getAttachment(), true, EAttachType.MIDDLE, 0, CActProfile.this);
		}
	}

	private void setListeners() {
		View cnt_sex=findViewById(R.id.cnt_sex);
		cnt_sex.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so setClickable must come after it; the sex
		// containers stay inert once User() reports the value as already changed.
		cnt_sex.setClickable(!User().isChangedSex());
		View cnt_sex_like=findViewById(R.id.cnt_sex_like);
		cnt_sex_like.setOnClickListener(this);
		cnt_sex_like.setClickable(!User().isChangedSexLike());
		
		txtWeight = findTextViewByID(R.id.txt_weight);
		txtHeight = findTextViewByID(R.id.txt_height);
		sld_weight = (CViewSlider) findViewById(R.id.sld_weight);
		sld_height = (CViewSlider) findViewById(R.id.sld_height);
		// Both sliders report to this activity through ISliderListener.
		sld_weight.setListener(this);
		sld_height.setListener(this);
		cnt1 = findViewById(R.id.cnt_size1);
		cnt2 = findViewById(R.id.cnt_size2);
		cnt3 = findViewById(R.id.cnt_size3);
		cnt1.setOnClickListener(this);
		cnt2.setOnClickListener(this);
		cnt3.setOnClickListener(this);

		// Needs cnt1 to cnt3 found above, because updateBoob writes into them.
		updateBoob();
		
		// Toggles a position; at most 5 can be selected
	    View.OnClickListener onPosClickListener = new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	  ImageButton btn=(ImageButton)v;
	        	  CBtnRes o=(CBtnRes)btn.getTag();
	        	  // Unselecting always works; selecting only while fewer than 5 are chosen. With 5
	        	  // chosen, tapping a sixth does nothing, and tapping a chosen one drops the count
	        	  // to 4.
	        	  Integer key=mIndexes.get(btn.getId());
	        	  if(User().getSexPref().contains(key)) {
	        		 btn.setImageResource(o.Def()); 
	        		 User().getSexPref().remove(key);
	        	  } else 
	        		  if(User().getSexPref().size()<5) {
			        	 btn.setImageResource(o.Sel());
			        	 User().getSexPref().add(key);
	        	  }
	          }
	    };
	    
		// Each call stores the button's drawables and records its index, 1 to 10, as the value
		// kept in the user's preferences.
		addBtn(R.id.btn_pos1, 1, R.drawable.pos1, R.drawable.pos1_sel, onPosClickListener);
		addBtn(R.id.btn_pos2, 2, R.drawable.pos2, R.drawable.pos2_sel, onPosClickListener);
		addBtn(R.id.btn_pos3, 3, R.drawable.pos3, R.drawable.pos3_sel, onPosClickListener);
		addBtn(R.id.btn_pos4, 4, R.drawable.pos4, R.drawable.pos4_sel, onPosClickListener);
		addBtn(R.id.btn_pos5, 5, R.drawable.pos5, R.drawable.pos5_sel, onPosClickListener);
		addBtn(R.id.btn_pos6, 6, R.drawable.pos6, R.drawable.pos6_sel, onPosClickListener);
		addBtn(R.id.btn_pos7, 7, R.drawable.pos7, R.drawable.pos7_sel, onPosClickListener);
		addBtn(R.id.btn_pos8, 8, R.drawable.pos8, R.drawable.pos8_sel, onPosClickListener);
		addBtn(R.id.btn_pos9, 9, R.drawable.pos9, R.drawable.pos9_sel, onPosClickListener);
		addBtn(R.id.btn_pos10, 10, R.drawable.pos10, R.drawable.pos10_sel, onPosClickListener);
	}

	/**
	 * The icons and range labels follow the stored sex from User(), not the pending mSex. Each
	 * container's image and label are found by the "img" and "txt" tags.
	 */
	private void updateBoob() {
		try {
			String s1;
			String s2;
			String s3;
			if(User().isSexMale()) {
				mImgBoob=R.drawable.pen;
				mImgBoobSel=R.drawable.pen_sel_profile;
				String unit=getResources().getString(R.string.centimetre);
				 s1="10-12 "+unit;
				 s2="13-17 "+unit;
				 s3="18 > "+unit;
			} else
			{
				mImgBoob=R.drawable.boobs;
				mImgBoobSel=R.drawable.boobs_sel_profile;
				String unit=getResources().getString(R.string.size);
				 s1="1-2 "+unit;
				 s2="3-4 "+unit;
				 s3="5 > "+unit;
			}
			((ImageView)cnt1.findViewWithTag("img")).setImageResource(mImgBoob);
			((ImageView)cnt2.findViewWithTag("img")).setImageResource(mImgBoob);
			((ImageView)cnt3.findViewWithTag("img")).setImageResource(mImgBoob);
			((TextView)cnt1.findViewWithTag("txt")).setText(s1);
			((TextView)cnt2.findViewWithTag("txt")).setText(s2);
			((TextView)cnt3.findViewWithTag("txt")).setText(s3);
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
    /**
     * The CBtnRes tag holds the default and selected drawables that the listener and loadSexPref
     * swap between.
     */
    private void addBtn(int rId, int index, int rResDef, int rResSel, View.OnClickListener rListener) {
    	ImageButton btn=(ImageButton) findViewById(rId);
		btn.setTag(CBtnRes.create(rResDef, rResSel));
		btn.setOnClickListener(rListener);
		mIndexes.put(rId, index);
    }
	
	/**
	 * Shows the pending choices, not the values stored in User().
	 */
	private void updateImgSex() {
		imgSex.setImageResource(mSex==ESex.Male?R.drawable.reg_man_sel:R.drawable.reg_girl_sel);
		imgSexLike.setImageResource(mSexLike==ESex.Male?R.drawable.reg_man_sel:R.drawable.reg_girl_sel);
	}
	
	/**
	 * rLike chooses which pending value the dialog result updates.
	 */
	private void onClickChooseSex(final boolean rLike) {
		try {
			CDlgChooseSex dlg = new CDlgChooseSex();
			dlg.setListener(new IDialogListener() {
				@Override
				public void Dialog_Closed(DialogFragment dlg, int rResult) {
					onSexChoosed(ESex.fromInt(rResult), rLike);
				}
			});
			dlg.show(getSupportFragmentManager(), "");
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	private void onSexChoosed(ESex rSex, boolean rLike) {
		try {
			// A None result leaves both pending choices unchanged.
			if(rSex!=ESex.None) {
				if(rLike) {
					mSexLike=rSex;
				} else {
					mSex=rSex;
				}
				updateImgSex();
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
    /**
     * Only marks stored selections; the other buttons keep the image they start with.
     */
    private void loadSexPref() {
    	try					{
	    	for(Integer id : mIndexes.keySet()) {
	  			int idx=mIndexes.get(id);
	  			if(User().getSexPref().contains(idx)) {
		  	    	ImageButton btn=(ImageButton) findViewById(id);
		  	    	CBtnRes o=(CBtnRes) btn.getTag();
		  	    	btn.setImageResource(o.Sel());	  				
	  			}
	  		}
    	}	catch (Exception ex) {
    		ex.printStackTrace();
    	}		
    }	
    
    private void loadData() {
		mSex=User().getSex();
		mSexLike=User().getSexLike();
		updateImgSex();
		
		// Values of zero or less count as unset and leave the slider and label as they are. For a
		// set value, the slider is positioned, then read back so the label shows it.
		if(User().getWeight()>0) {
			setWeight(User().getWeight());
			onSlideWeight();
		}
		if(User().getHeight()>0) {
			setHeight(User().getHeight());
			onSlideHeight();
		}
		if(User().getBoobSize()>0) {
			setBoobSize(User().getBoobSize());
		}
		txtNick.setText(User().getNickname());
		txtAbout.setText(User().getAbout());
    }	
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_save:
			onClickSave();
			break;
		case R.id.page_prev:
			// ViewPager keeps the requested item within range, so prev on the first page or next
			// on the last has no effect.
			pager.setCurrentItem(pager.getCurrentItem() - 1, true);
			break;
		case R.id.page_next:
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			break;
		case R.id.cnt_photo_avatar:
			onClickAvatar();
			break;
		case R.id.cnt_photo_add:
			onClickAddPhoto();
			break;
		case R.id.cnt_photo_del:
			onClickDelete();
			break;
		case R.id.cnt_photo_eight:
			onClickEight();
			break;
		case R.id.cnt_sex:
			onClickChooseSex(false);
			break;
		case R.id.cnt_sex_like:
			onClickChooseSex(true);
			break;
		case R.id.cnt_size1:
		case R.id.cnt_size2:
		case R.id.cnt_size3:
			// The three size containers are RelativeLayouts.
			onClickSize((RelativeLayout)v);
			break;
		case R.id.root_attachment:
			onClickPhoto();
			break;
		}
	}

	private void onClickPhoto() {
		try {
			CPhotoList col=pagerAdapter.getPhotos();
			Intent intent=new Intent(this, CActPhotos.class);
			// Each attachment goes in as a string extra: with 3 photos the extras are attachment_0
			// to attachment_2 and photos_count is 3.
			intent.putExtra("user_id", User().getID());
			intent.putExtra("user_sex", User().getSex().toInt());
			intent.putExtra("sex_opened", true);
			intent.putExtra("photos_count", col.size());
			intent.putExtra("me", true);
			for(int i=0,e=col.size(); i<e; i++) {
				CPhoto photo=col.get(i);
				intent.putExtra("attachment_" + i, photo.getAttachment().toString());
			}
			intent.putExtra("photo_sel", pager.getCurrentItem());
			startActivity(intent);
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	private void onClickDelete() {
		try {
			// Deletion is only offered with two or more photos, so the last photo cannot be
			// removed.
			if(pagerAdapter.getCount()>1) {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				        	doDeletePhoto();
				        	dialog.cancel();
				            break;
				        case DialogInterface.BUTTON_NEGATIVE:
				            dialog.cancel();
				            break;
				        }
				    }
				};
				b.setMessage(getString(R.string.ask_delete_photo)).setCancelable(false).setPositiveButton(getString(R.string.yes), dialogClickListener)
				    .setNegativeButton(getString(R.string.no), dialogClickListener);
				b.show(); 
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void doDeletePhoto() {
		try {
			// The position and photo are read before removal, because removal shifts the list.
			int i=pager.getCurrentItem();
			CPhoto photo=pagerAdapter.getPhotoByPosition(i);
			
			// Detaching the adapter around the removal makes the pager drop its pages and build
			// them again from the shortened list.
			pager.setAdapter(null);
			pagerAdapter.removePhotoByPosition(i);
			pager.setAdapter(pagerAdapter);
			// Keeps the position unless it was the last page: deleting index 2 of 3 leaves 2
			// photos and moves to index 1.
			pager.setCurrentItem(Math.min(i, pagerAdapter.getCount()-1), true);
			
			// The list is already updated here, before the server replies.
			CReqResult post=new CReqResult(ReqID.remove_photo);
			post.addParam("photo_id", photo.getID());
			App().showLoading(this, R.string.loading);
			TaskMng().Exec(post, new ICallRes<CRespResult>() {
				
				@Override
				public void run(CRespResult result)
				{
					App().hideLoading();
					// A positive code carries an attachment in the message, which becomes the
					// user's avatar.
					if(result.getCode()>0) {
						User().setAvatar(CAttachment.create(result.getMessage()));
					}
					onSelectPhoto();
				}
			});
			
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	private void onClickAvatar() {
		try {
			CPhoto photo_sel=pagerAdapter.getPhotoByPosition(pager.getCurrentItem());
			// Only acts when the selected photo isn't already the avatar: it updates locally,
			// refreshes the buttons, then sends the request.
			if(photo_sel.getAttachment().getID()!=User().getAvatar().getID()) {
				User().setAvatar(photo_sel.getAttachment());
				onSelectPhoto();
				setAvatar(photo_sel.getID());
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	public void onClickAddPhoto() {
		try {
			CDlgTakePhoto dlg=new CDlgTakePhoto();
			dlg.setListener(new IDialogListener() {
				
				@Override
				public void Dialog_Closed(DialogFragment dlg, int rResult) {
					// Result 1 opens the camera, 2 the gallery; any other value does nothing.
					switch (rResult) {
					case 1:
						onClickAddPhotoCamera();
						break;
					case 2:
						onClickAddPhotoGallery();
						break;
					}
				}
			});
			dlg.show(getSupportFragmentManager(), "");
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	public void onClickAddPhotoCamera() {
		Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT tells the camera app to write to this file; its path is kept so the result
		// handler can upload it.
		File photo=new File(Environment.getExternalStorageDirectory(),  "Pic.jpg");
		mImagePath=photo.getAbsolutePath();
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
		// Camera results upload the stored path; gallery results first resolve the returned URI to
		// a path.
		switch (requestCode) {
		 case GET_PHOTO_CAMERA:
	            if (resultCode == RESULT_OK)  {
	            	uploadPhoto();
	            }
			break;
		 case GET_PHOTO_GALLERY:
	            if (resultCode == RESULT_OK)  {
	            	mImagePath = App().getPathFromURI(data.getData());
	            	uploadPhoto();
	            }
			break;
		}
	}

	private void uploadPhoto() {
		try {
			App().showLoading(this, R.string.loading);
			// The third argument is true only when the pager holds no photos yet; the result
			// arrives in onPhotoUploaded.
			App().uploadPhoto(0, mImagePath, pagerAdapter.getCount() == 0, new ICallRes<CPhoto>() {

				@Override
				public void run(CPhoto photo) {
					onPhotoUploaded(photo);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onPhotoUploaded(CPhoto rPhoto) {
		try {
			App().hideLoading();
			// A null photo only hides the loading state; otherwise the new photo is appended and
			// shown as the last page.
			if (rPhoto != null) {
				pagerAdapter.addPhoto(rPhoto);
				pager.setCurrentItem(pagerAdapter.getCount() - 1);
				onSelectPhoto();
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void setAvatar(int rPhotoID) {
		CReqResult req=new CReqResult(ReqID.set_avatar);
		req.addParam("photo_id", rPhotoID);
		// Sent without a callback, so the reply is not checked.
		TaskMng().Exec(req);
	}
	
	private void onClickEight() {
		try {
			CAttachment attach=pagerAdapter.getPhotoByPosition(pager.getCurrentItem()).getAttachment();
			// The status flips locally and the buttons refresh before the new status is sent with
			// the attachment id.
			attach.switchStatus();
			onSelectPhoto();
			CReqResult req=new CReqResult(ReqID.set_attachment_eight);
			req.addParam("id", attach.getID());
			req.addParam("status", attach.getStatus().toInt());
			TaskMng().Exec(req);
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	private void loadPhotos() {
		try {
			CReqResult req=new CReqResult(ReqID.load_photos);
			req.setRequestType(ERequestType.GET);
			req.addParam("user_id_photos", User().getID());
			TaskMng().Exec(req, new ICallRes<CRespResult>() {

				@Override
				public void run(CRespResult result) {
					// The first table of the response becomes the photo list.
					onPhotosLoaded(CPhotoList.create(result.getTable(0)));
				}
			});
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	private void onPhotosLoaded(CPhotoList rPhotos) {
		try {
			// The photo action containers get listeners only now, so taps before the load finishes
			// do nothing.
			cntAvatar.setOnClickListener(this);
			cntAdd.setOnClickListener(this);
			cntDel.setOnClickListener(this);
			cntEight.setOnClickListener(this);
			pager.setOnClickListener(this);
			pagerAdapter.setPhotos(rPhotos);
			onSelectPhoto();
			// onSelectPhoto hides the placeholder when photos exist, so it shows only when the
			// list is null or empty.
			if(rPhotos==null || rPhotos.isEmpty()) {
				imgEmpty.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void onSelectPhoto() {
		if(pagerAdapter.getCount()>0) {
			imgEmpty.setVisibility(View.GONE);
			// The counter is 1-based: item 0 of 3 shows "1 / 3". Prev shows from the second page
			// on, next up to the second-to-last page.
			txtPhotoIdx.setText((pager.getCurrentItem() + 1) + " / " + pagerAdapter.getCount());
			imgPrev.setVisibility(pager.getCurrentItem()>0 ? View.VISIBLE : View.GONE);
			imgNext.setVisibility(pager.getCurrentItem()<pagerAdapter.getCount()-1 ? View.VISIBLE : View.GONE);
			CPhoto photo=pagerAdapter.getPhotoByPosition(pager.getCurrentItem());
			// The avatar button looks pressed when this photo's attachment id matches the current
			// avatar's.
			if(photo.getAttachment().getID()==User().getAvatar().getID()) {
				btnPhotoAvatar.setImageResource(R.drawable.btn_photo_avatar_pressed);
			} else {
				btnPhotoAvatar.setImageResource(R.drawable.btn_photo_avatar);
			}
			// Delete is enabled only with more than one photo; its label fades to alpha 110 when
			// disabled.
			boolean bDel=pagerAdapter.getCount()>1;
			T.EnDisImageView(btnPhotoAvatar, true);
			T.EnDisImageView(btnPhotoDel, bDel);
			T.EnDisImageView(btnPhotoEight, true);
			cntAvatar.setEnabled(true);
			cntDel.setEnabled(bDel);
			cntEight.setEnabled(true);
			txtPhotoAvatar.setTextColor(Color.rgb(255, 255, 255));
			txtPhotoDel.setTextColor(Color.argb(bDel?255:110, 255, 255, 255));
			txtPhotoEight.setTextColor(Color.rgb(255, 255, 255));
		}else
		{
			// With no photos, all three actions are disabled and their labels faded to alpha 120.
			txtPhotoIdx.setText("0 / 0");
			imgPrev.setVisibility(View.GONE);
			imgNext.setVisibility(View.GONE);
			cntAvatar.setEnabled(false);
			T.EnDisImageView(btnPhotoAvatar, false);
			txtPhotoAvatar.setTextColor(Color.argb(120, 255, 255, 255));
			cntDel.setEnabled(false);
			T.EnDisImageView(btnPhotoDel, false);
			txtPhotoDel.setTextColor(Color.argb(120, 255, 255, 255));
			cntEight.setEnabled(false);
			T.EnDisImageView(btnPhotoEight, false);
			txtPhotoEight.setTextColor(Color.argb(120, 255, 255, 255));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onSlideStart(View v) {
		// Stops the ScrollView from taking the touch while a slider is dragged; onSlideStop hands
		// it back.
		scr.requestDisallowInterceptTouchEvent(true);
	}
	
	@Override
	public void onSlideStop(View v) {
		scr.requestDisallowInterceptTouchEvent(false);
	}
	
	@Override
	public void onSliding(View v) {
		switch(v.getId()) {
		case R.id.sld_weight:
			onSlideWeight();
			break;
		case R.id.sld_height:
			onSlideHeight();
			break;
		}
	}

	private void onSlideWeight() {
		// Slider value to kilograms: 0.5 gives round(60)+30 = 90 kg, and 0 gives 30 kg.
		User().setWeight((int)(Math.round(sld_weight.getValue2()*120)+30));
		txtWeight.setText(User().getWeight() + " kg");		
		txtWeight.setTextColor(getResources().getColor(R.color.boob_sel));
	}
	
	private void setWeight(int rWeight) {
		if(rWeight>0) {
			// Inverse of onSlideWeight: 90 kg gives (90-30)/120 = 0.5.
			double v=(rWeight-30.0)/120.0;
			sld_weight.setValue2(v);
		}
	}
	
	private void onSlideHeight() {
		// Slider value to centimetres: 0.5 gives round(75)+70 = 145.
		User().setHeight((int)Math.round(sld_height.getValue2()*150.0)+70);
		String s;
		if(User().getHeight()<100) {
			s=User().getHeight() + " " + getResources().getString(R.string.centimetre);
		} else {
			// Heights of 100 or more are shown in metres with two-digit centimetres: 145 becomes
			// "1.45" and 105 becomes "1.05".
			int m=User().getHeight()/100;
			int cm=User().getHeight()-m*100;
			
			s=m + "." + (cm<10?"0":"") + cm + " " + getResources().getString(R.string.metre);
		}
		txtHeight.setText(s);
		txtHeight.setTextColor(getResources().getColor(R.color.boob_sel));
	}
	
	private void setHeight(int rHeight) {
		if(rHeight>0) {
			// Inverse of onSlideHeight: 145 gives (145-70)/150 = 0.5.
			double v=(rHeight-70.0)/150.0;
			sld_height.setValue2(v);
		}
	}

	/**
	 * View id of the selected size container, or 0 when none is selected.
	 */
	private int mBoobSizeSel=0;

	public void onClickSize(RelativeLayout v) {
		// Tapping the selected container again does nothing; otherwise the previous one is
		// unmarked and the new size, 1 to 3, is stored in User().
		if(mBoobSizeSel!=v.getId()) {
			if(mBoobSizeSel>0) {
				setBoobState((RelativeLayout)findViewById(mBoobSizeSel), false);
			}
			mBoobSizeSel=v.getId();
			User().setBoobSize(getBoobSize());
			setBoobState(v, true);
		}
	}
	
	public int getBoobSize() {
		try {
			// Maps the selected container to sizes 1 to 3; with none selected the result is 0.
			switch (mBoobSizeSel) {
			case R.id.cnt_size1:
				return 1;
			case R.id.cnt_size2:
				return 2;
			case R.id.cnt_size3:
				return 3;
			}
		} catch (Exception ex) {
			T.err(ex);
		}
		return 0;
	}	
		
	private void setBoobSize(int rSize) {
		View v=null;
		// Used when loading: sizes other than 1 to 3 select nothing, and User() is not written.
		switch (rSize) {
		case 1:
			v=cnt1;
			break;
		case 2:
			v=cnt2;
			break;
		case 3:
			v=cnt3;
			break;
		}
		if(v!=null) {
			setBoobState(v, true);
			mBoobSizeSel=v.getId();
		}
	}
	
	private void setBoobState(View cnt, boolean rSelected) {
		int nImageId;
		int color;
		// Relies on updateBoob having set the drawable pair for the stored sex.
		if(rSelected) {
			nImageId=mImgBoobSel;
			color=getResources().getColor(R.color.boob_sel);
		} else
		{
			nImageId=mImgBoob;
			color=Color.WHITE;
		}
		((ImageView)cnt.findViewWithTag("img")).setImageResource(nImageId);
		((TextView)cnt.findViewWithTag("txt")).setTextColor(color);
	}

	private TextView txtNick;
	private TextView txtAbout;
	private void onClickSave() {
		try {
			// A confirmation is asked only when either pending sex differs from the stored one;
			// otherwise saving starts at once.
			if(mSex!=User().getSex() || mSexLike!=User().getSexLike()) {
				doAskChangeSex();
			} else {
				doSave();
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void doAskChangeSex() {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	doSave();
			        	dialog.cancel();
			            break;
			        case DialogInterface.BUTTON_NEGATIVE:
			        	dialog.cancel();
			            break;
			        }
			    }
			};
			b.setMessage(getString(R.string.ask_change_sex)).setCancelable(false).setPositiveButton(getString(R.string.yes), dialogClickListener)
			    .setNegativeButton(getString(R.string.no), dialogClickListener);
			b.show();
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void doSave() {
		try {
			App().showLoading(this, R.string.loading);
			CReqResult post = new CReqResult(ReqID.save_profile);
			// Body, size and position values come from User(), which the controls already updated;
			// sex values come from the pending fields; the texts are trimmed.
			post.addParam("weight", User().getWeight());
			post.addParam("height", User().getHeight());
			post.addParam("boob_size", User().getBoobSize());
			post.addParam("sexpref", User().getSexPref().toString());
			post.addParam("sex", mSex.toInt());
			post.addParam("sex_like", mSexLike.toInt());
			post.addParam("nickname", txtNick.getText().toString().trim());
			post.addParam("about", txtAbout.getText().toString().trim());
			TaskMng().Exec(post, new ICallRes<CRespResult>() {

				@Override
				public void run(CRespResult result) {
					onSaved(result);
				}
			});
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void onSaved(CRespResult result) {
		try {
			App().hideLoading();
			// On failure an error is shown and the screen stays open for another attempt.
			if(!result.isOk()) {
				App().showMsg(R.string.msg_err);
			} else
			{
				// The server's returned profile supplies the nickname and about text; a changed
				// sex or liked sex is stored and sets App().SexChanged.
				CUserProfile user=CUserProfile.create(result.getTable(0));
				if(user!=null) {
					User().setNickname(user.getNickname());
					User().setAbout(user.getAbout());
					if(user.getSex()!=User().getSex()) {
						User().setSex(user.getSex());
						App().SexChanged=true;
					}
					if(user.getSexLike()!=User().getSexLike()) {
						User().setSexLike(user.getSexLike());
						App().SexChanged=true;
					}
				}
				// Reached on any successful reply, even when no profile could be read from it.
				finish();
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}
}
