/*
 * Fragment that shows one attachment image, with a progress bar shown until the image is set. An
 * incorrect attachment gets a placeholder drawable. A sex-flagged attachment that is not opened
 * shows the caller's resource. Any other attachment is loaded from its full path by Universal
 * Image Loader with disk caching. In every branch onImageLoaded swaps the bar for the image,
 * whether loading succeeded, failed or was cancelled, and a click on the root goes to the
 * listener.
 */
package com.pritetec.loocator;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class CFrgAttachment extends CFrg {

	private View mRoot;
	private CAttachment mAttachment;
	/**
	 * When false, a sex-flagged attachment shows mResIdSex in place of its real image.
	 */
	private boolean mSexOpened;
	private EAttachType mAttachType;
	private int mResIdSex;
	/**
	 * Not saved in the arguments, because a listener cannot go into a Bundle.
	 */
	private View.OnClickListener mListener;

	/**
	 * Factory used instead of a constructor. The values are kept in fields and, but for the
	 * listener, in the arguments too, from which a fragment that the system makes again reads them.
	 */
	static CFrgAttachment instance(CAttachment rAttachment, boolean rSexOpened, EAttachType rAttachType, int rResIdSex, View.OnClickListener rListener) {
		CFrgAttachment frg = new CFrgAttachment();
		frg.mAttachment = rAttachment;
		frg.mSexOpened = rSexOpened;
		frg.mAttachType = rAttachType;
		frg.mResIdSex = rResIdSex;
		frg.mListener = rListener;
		Bundle args = new Bundle();
		// The attachment is stored as its toString text and rebuilt with CAttachment.create in
		// onCreateView, so those two must round-trip.
		args.putString("attachment", rAttachment.toString());
		args.putBoolean("sex_opened", rSexOpened);
		args.putSerializable("attach_type", rAttachType);
		args.putInt("res_id_sex", rResIdSex);
		frg.setArguments(args);
		return frg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = null;
		try {
			if (mAttachment == null) {
				// Made again by the system: the listener is the activity, as every caller passes.
				Bundle args = getArguments();
				mAttachment = CAttachment.create(args.getString("attachment"));
				mSexOpened = args.getBoolean("sex_opened");
				mAttachType = (EAttachType) args.getSerializable("attach_type");
				mResIdSex = args.getInt("res_id_sex");
				// If the activity does not implement View.OnClickListener, this cast throws, and
				// the catch below makes the method return null.
				mListener = (View.OnClickListener) getActivity();
			}
			mRoot = inflater.inflate(R.layout.frg_attachment, null);

			final ImageView img = (ImageView) mRoot.findViewById(R.id.img);
			final ProgressBar prg = (ProgressBar) mRoot.findViewById(R.id.prg);

			if (mAttachment.isCorrect()) {
				if (mAttachment.isSex() && !mSexOpened) {
					img.setImageResource(mResIdSex);

					// The resource is set at once, so the progress bar is hidden without waiting.
					onImageLoaded(img, prg);

				} else {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheOnDisc(true)
							.build();

					// Failed and cancelled loads also call onImageLoaded, so the progress bar
					// never stays up; the image view then shows whatever the loader left in it.
					ImageLoader.getInstance().displayImage(mAttachment.getFullPath(App(), mAttachType), img, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							onImageLoaded(img, prg);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							onImageLoaded(img, prg);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							onImageLoaded(img, prg);
						}
					});
				}
			} else {
				img.setImageResource(R.drawable.photo_empty);

				onImageLoaded(img, prg);
			}
			if (mListener != null)
				mRoot.setOnClickListener(mListener);
			result = mRoot;
		} catch (Exception ex) {
			T.err(ex);
		}
		return result;
	}

	/**
	 * Shows the image and hides the progress bar, using GONE so the bar takes no space.
	 */
	private void onImageLoaded(ImageView img, ProgressBar prg) {
		img.setVisibility(View.VISIBLE);
		prg.setVisibility(View.GONE);
	}
}
