/*
 * Second registration step, where the user picks an avatar from the camera or the gallery and
 * enters a nickname. Both sources come back through onActivityResult, which stores the image path
 * and calls setAvatar. setAvatar loads a bitmap, shows it and saves the path in preferences. The
 * path and the nickname are kept through recreation in instance state. check needs a loaded bitmap
 * and a non-empty nickname before the activity reads getImageBitmap and getNick.
 */
package com.pritetec.loocator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class CFrgReg2 extends CFrg implements View.OnClickListener {

	public static CFrgReg2 instance() {
		return new CFrgReg2();
	}

	/**
	 * The request codes tell onActivityResult which source returned.
	 */
	private static final int GET_PHOTO_CAMERA = 1;
	private static final int GET_PHOTO_GALLERY = 2;
	/**
	 * Null until a photo is picked, and setAvatar does nothing while T.chkStr rejects it.
	 */
	private String mImagePath = null;
	/**
	 * Set only by a load in setAvatar, and check uses it as the test that an avatar was chosen.
	 */
	private Bitmap mImageBitmap;
	private ImageView imgAvatar;
	private TextView txtNick;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frg_reg2, null);

		imgAvatar = (ImageView) root.findViewById(R.id.img_avatar);
		txtNick = (TextView) root.findViewById(R.id.txt_reg_nickname);
		root.findViewById(R.id.btn_photo_camera).setOnClickListener(this);
		root.findViewById(R.id.btn_photo_gallery).setOnClickListener(this);

		restoreState(root, savedInstanceState);
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putString(CPrefReg.AVATAR, mImagePath);
		state.putString(CPrefReg.NICK, txtNick.getText().toString());
	}

	private void restoreState(View root, Bundle state) {
		if (state != null) {
			try {
				// Restoring runs setAvatar again, which reloads the bitmap from the file and saves
				// the path again.
				mImagePath = state.getString(CPrefReg.AVATAR);
				setAvatar();
				txtNick.setText(state.getString(CPrefReg.NICK));
			} catch (Exception ex) {
				T.err(ex);
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_photo_camera:
				onClickAddPhotoCamera();
				break;
			case R.id.btn_photo_gallery:
				onClickAddPhotoGallery();
				break;
		}
	}

	public void onClickAddPhotoCamera() {
		Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photo = cameraFile();
		// With EXTRA_OUTPUT the camera writes the photo to this file. The GET_PHOTO_CAMERA result
		// takes its path instead of the returned data, and only when the camera returns OK, so a
		// cancelled camera keeps the avatar chosen before.
		picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(picIntent, GET_PHOTO_CAMERA);
	}

	/** The file the camera writes its photo to. */
	private static File cameraFile() {
		// The name is fixed in the external storage root, so every camera shot uses the same file,
		// and the result handler reads that same path.
		return new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
	}

	public void onClickAddPhotoGallery() {
		Intent picIntent = new Intent(Intent.ACTION_PICK);
		// Accepts any image MIME type.
		picIntent.setType("image/*");
		startActivityForResult(picIntent, GET_PHOTO_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case GET_PHOTO_CAMERA:
				if (resultCode == Activity.RESULT_OK) {
					mImagePath = cameraFile().getAbsolutePath();
					setAvatar();
				}
				break;
			case GET_PHOTO_GALLERY:
				if (resultCode == Activity.RESULT_OK) {
					// The gallery returns a content URI in data, and App().getPathFromURI turns it
					// into a file path for LoadBitmap.
					mImagePath = App().getPathFromURI(data.getData());
					setAvatar();
				}
				break;
		}
	}

	private void setAvatar() {
		try {
			// The path is saved to preferences only after the bitmap is loaded and shown.
			if (T.chkStr(mImagePath)) {
				mImageBitmap = App().LoadBitmap(mImagePath, 256);
				imgAvatar.setImageBitmap(mImageBitmap);
				App().Pref().save(CPrefReg.AVATAR, mImagePath);
			}
		} catch (Exception ex) {
			// Failures only print a stack trace and show no message, and mImageBitmap keeps its
			// earlier value if LoadBitmap throws.
			ex.printStackTrace();
		}
	}

	public Bitmap getImageBitmap() {
		return mImageBitmap;
	}

	/**
	 * The avatar is checked before the nickname, so the user sees one message at a time.
	 */
	public boolean check() {
		boolean result = false;
		try {
			if (mImageBitmap == null)
				App().showMsg(R.string.warning_choose_avatar);
			else
				if (checkText(txtNick, R.string.msg_enter_nickname))
					result = true;
		} catch (Exception ex) {
			T.err(ex);
		}
		return result;
	}

	private boolean checkText(TextView txt, int msgId) {
		boolean result;
		// An empty text shows the message and moves focus to the field, so the user sees what is
		// missing.
		if (T.getText(txt).length() == 0) {
			App().showMsg(msgId);
			txt.requestFocus();
			result = false;
		} else
			result = true;
		return result;
	}

	public String getNick() {
		return T.getText(txtNick);
	}
}
