/*
 * First registration step, where the user picks their own sex and the sex they like by tapping one
 * of four containers, and picks a year on a slider. The choices are kept in mSex and mLike and
 * shown by swapping drawables in setSex. They are saved to instance state and restored from it
 * under CPrefReg keys. The activity calls check and then the getters. Slider events are passed to
 * the activity, which must implement ISliderListener, and the ScrollView is kept from taking
 * touches while the slider moves.
 */
package com.pritetec.loocator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

public class CFrgReg1 extends CFrg implements View.OnClickListener, ISliderListener {

	public static CFrgReg1 instance() {
		return new CFrgReg1();
	}

	private CViewSliderYear sldYear;
	private ImageView btnSexMale, btnSexFemale, btnLikeMale, btnLikeFemale;
	private View cntSexMale, cntSexFemale, cntLikeMale, cntLikeFemale;
	/**
	 * Both stay None until the user taps, and check fails while either is None.
	 */
	private ESex mSex = ESex.None;
	private ESex mLike = ESex.None;

    private ScrollView scr;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		View root = inflater.inflate(R.layout.frg_reg1, null);

		scr = (ScrollView)root.findViewById(R.id.scr);

		btnSexMale = (ImageView) root.findViewById(R.id.btn_sex_male);
		btnSexFemale = (ImageView) root.findViewById(R.id.btn_sex_female);
		btnLikeMale = (ImageView) root.findViewById(R.id.btn_like_male);
		btnLikeFemale = (ImageView) root.findViewById(R.id.btn_like_female);

		cntSexMale = root.findViewById(R.id.cnt_sex_male);
		cntSexFemale = root.findViewById(R.id.cnt_sex_female);
		cntLikeMale = root.findViewById(R.id.cnt_like_male);
		cntLikeFemale = root.findViewById(R.id.cnt_like_female);

		cntSexMale.setOnClickListener(this);
		cntSexFemale.setOnClickListener(this);
		cntLikeMale.setOnClickListener(this);
		cntLikeFemale.setOnClickListener(this);

		sldYear = (CViewSliderYear) root.findViewById(R.id.viewYear);
		sldYear.setSliderListener(this);

		// The state is null on first creation, so nothing is restored then.
		restoreState(state);
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Saved as ints through toInt, and restored with fromInt, so the two must agree.
		state.putInt(CPrefReg.SEX, mSex.toInt());
		state.putInt(CPrefReg.LIKE, mLike.toInt());
		state.putInt(CPrefReg.YEAR, sldYear.getYear());
	}

	private void restoreState(Bundle state) {
		if (state != null) {
			try {
				// setSex ignores None, so a saved None leaves the field None and the images at
				// their layout defaults.
				setSex(ESex.fromInt(state.getInt(CPrefReg.SEX)), false);
				setSex(ESex.fromInt(state.getInt(CPrefReg.LIKE)), true);
				sldYear.setYear(state.getInt(CPrefReg.YEAR, 0));
			} catch (Exception ex) {
				T.err(ex);
			}
		}
	}

	/**
	 * Maps the tapped container to a sex and a mode: 1 for the user's own sex, 2 for the liked
	 * sex. An unknown id keeps mode 0, which changes nothing. Tapping the current choice again
	 * skips setSex. The method always returns true.
	 */
	public boolean onClickSex(View v) {
		ESex sex = ESex.None;
		int mode = 0;
		switch (v.getId()) {
			case R.id.cnt_sex_male:
				sex = ESex.Male;
				mode = 1;
				break;
			case R.id.cnt_sex_female:
				sex = ESex.Female;
				mode = 1;
				break;
			case R.id.cnt_like_male:
				sex = ESex.Male;
				mode = 2;
				break;
			case R.id.cnt_like_female:
				sex = ESex.Female;
				mode = 2;
				break;
		}

		switch (mode) {
			case 1:
				if (sex != mSex)
					setSex(sex, false);
				break;
			case 2:
				if (sex != mLike)
					setSex(sex, true);
				break;
		}
		return true;
	}

	/**
	 * The like flag chooses the field and the image pair. For example, setSex(Female, true) sets
	 * mLike to Female, btnLikeMale to reg_man and btnLikeFemale to reg_girl_sel.
	 */
	private void setSex(ESex sex, boolean like) {
		if (sex != ESex.None) {
			ImageView imgMale, imgFemale;
			if (like) {
				mLike = sex;
				imgMale = btnLikeMale;
				imgFemale = btnLikeFemale;
			} else {
				mSex = sex;
				imgMale = btnSexMale;
				imgFemale = btnSexFemale;
			}
			// Exactly one image of the pair shows its selected drawable.
			switch (sex) {
				case Male:
					imgMale.setImageResource(R.drawable.reg_man_sel);
					imgFemale.setImageResource(R.drawable.reg_girl);
					break;
				case Female:
					imgMale.setImageResource(R.drawable.reg_man);
					imgFemale.setImageResource(R.drawable.reg_girl_sel);
					break;
			}
		}
	}

	/**
	 * The user's own sex is checked before the liked sex, so only the first missing choice gets a
	 * message. An exception is logged and gives false.
	 */
	public boolean check() {
		boolean result = false;
		try {
			if (mSex == ESex.None)
				App().showMsg(R.string.warning_choose_your_sex);
			else if (mLike == ESex.None)
				App().showMsg(R.string.warning_choose_your_sex_like);
			else
				result = true;
		} catch (Exception ex) {
			T.err(ex);
		}
		return result;
	}

	public ESex getSex() {
		return mSex;
	}

	public ESex getSexLike() {
		return mLike;
	}

	public int getYear() {
		// Reads the slider directly, so the value is current even without a save.
		return sldYear.getYear();
	}

	/**
	 * Casts on each call, so the activity must implement ISliderListener or every slider event
	 * throws.
	 */
	private ISliderListener getSliderListener() {
		return (ISliderListener) getActivity();
	}

	@Override
	public void onSlideStart(View v) {
		getSliderListener().onSlideStart(v);
        // Stops the ScrollView from taking the drag while the slider moves; onSlideStop releases
        // it.
        scr.requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void onSliding(View v) {
		getSliderListener().onSliding(v);
	}

	@Override
	public void onSlideStop(View v) {
		getSliderListener().onSlideStop(v);
        scr.requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void onClick(View v) {
		// All four container ids go to onClickSex, and other ids are ignored.
		switch( v.getId() ) {
			case R.id.cnt_sex_male:
			case R.id.cnt_sex_female:
			case R.id.cnt_like_male:
			case R.id.cnt_like_female:
				onClickSex(v);
				break;
		}
	}
}
