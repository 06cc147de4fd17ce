/*
 * Runs a three-step registration wizard in a `ViewPager`, exposing one more page each time Next
 * validates the current one. On `onRegFinish` it checks the current page, gathers fields from all
 * three page fragments, plus location and a photo, and sends a `register` request behind a
 * progress dialog. A good reply with a profile logs in, stores preferences and opens the main
 * activity; other replies map known error codes to messages. The page count and current page
 * survive recreation through saved state.
 */
package com.pritetec.loocator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.http.entity.mime.content.ByteArrayBody;

public class CActReg extends CFrgActBase  implements 
							View.OnClickListener,
							ISliderListener,
							IRegFinishListener {

	/**
	 * Bundle keys for the adapter's page count and the pager's current item.
	 */
	private static String PAGE_COUNT 	= "pageCount";
	private static String PAGE_CUR		= "pageCur";
	
	private TextView		btnBack;
	private TextView		btnNext;
		
	private ViewPager		mPager;
	private CPagerAdapter 	mPagerAdapter;
	
	/**
	 * Blocks repeated `onRegFinish` calls while a `register` request is pending; `onRegister`
	 * clears it.
	 */
	private boolean			mRegistering = false;
	private ProgressDialog	dlgLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reg);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putInt(PAGE_COUNT, mPagerAdapter.getCount());
		outState.putInt(PAGE_CUR, 	mPager.getCurrentItem());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The page count is restored before the current item so that item is within range, then
		// the Back and Next buttons are refreshed.
		super.onRestoreInstanceState(savedInstanceState);
		mPagerAdapter.setPageCount(savedInstanceState.getInt(PAGE_COUNT));
		mPager.setCurrentItem(savedInstanceState.getInt(PAGE_CUR));
		onPageChanged();
	}
	
	private void init() 
	{
		try {
			btnBack = findTextViewByID(R.id.btn_back);
			btnNext = findTextViewByID(R.id.btn_next);
			btnBack.setOnClickListener(this);
			btnNext.setOnClickListener(this);
			mPagerAdapter = new CPagerAdapter(getSupportFragmentManager());
			mPager = (ViewPager)findViewById(R.id.pager);
			mPager.setAdapter(mPagerAdapter);
			// A limit of 2 keeps all three pages alive from any position, so `getFrgReg1`,
			// `getFrgReg2` and `getFrgReg3` find their fragments when `register` reads them.
			mPager.setOffscreenPageLimit(2);
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Buttons are refreshed on every scroll callback, so they track the current
					// item during swipes as well.
					onPageChanged();
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		} catch (Exception e) {
			T.err(e);
		}
	}
	
	private void onPageChanged()
	{
		try {
			
			// Back is hidden on page 0 and Next on page 2, the last page.
			btnBack	.setVisibility(mPager.getCurrentItem() > 0 ? View.VISIBLE : View.GONE);
			btnNext	.setVisibility(mPager.getCurrentItem() < 2 ? View.VISIBLE : View.GONE);
			
		} catch (Exception e) {
			T.err(e);
		}
	}
		
	////////////////////////////////
	// public overrides
	//
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()){
		case R.id.btn_back: 	onClickBack(); 		break;
		case R.id.btn_next: 	onClickNext(); 		break;
		}
	}
	
	private void onClickBack()
	{
		try {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
		} catch (Exception e) {
			T.err(e);
		}
	}
	
	private void onClickNext()
	{
		try {
			if (!checkCurPage())
				return;
			
			// The page count grows only when the user is on the last exposed page. For example, on
			// page 0 with count 1 it becomes 2. The count never shrinks.
			if (mPagerAdapter.getCount() <= mPager.getCurrentItem() + 1)
				mPagerAdapter.setPageCount(mPagerAdapter.getCount() + 1);
			final Handler h = new Handler();
			// The move is posted to run on a later pass of the main loop, after the count change
			// has been applied to the pager.
			h.post(new Runnable() {
				
				@Override
				public void run() 
				{
					mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
				}
			});
			
		} catch (Exception e) {
			T.err(e);
		}
	}

	@Override
	public void onRegFinish() 
	{
		try {
			if (mRegistering)
				return;
			// Runs validation on the current page before sending, and ignores the call while a
			// request is pending.
			if (!checkCurPage())
				return;
			register();
		} catch (Exception e) {
			T.err(e);
		}
	}

	private void register() 
	{
		try {
			// The flag is set before the fragments are read.
			mRegistering = true;
			CFrgReg1 frgReg1 = mPagerAdapter.getFrgReg1();
			CFrgReg2 frgReg2 = mPagerAdapter.getFrgReg2();
			CFrgReg3 frgReg3 = mPagerAdapter.getFrgReg3();
			
			// Email and password are kept in `final` locals so the reply handler can store the
			// login email.
			final String email 	= frgReg3.getEmail();
			final String pwd 	= frgReg3.getPwd();
			
			CReqResult req =new CReqResult(ReqID.register);
			req.addParam("sex", 		frgReg1.getSex().toInt());
			req.addParam("sex_like", 	frgReg1.getSexLike().toInt());
			req.addParam("year", 		frgReg1.getYear());
			req.addParam("nickname", 	frgReg2.getNick());
			req.addParam("country", 	frgReg3.getCountry());
			req.addParam("city", 		frgReg3.getCity());
			req.addParam("email", 		email);
			req.addParam("pwd", 		pwd);
			req.addParam("appver", 		App().getAppVer());
			req.addParam("sdkver", 		App().getSdkVer());
			req.addParam("lang",		getString(R.string.language));
			
			try{
				// Location is optional; a failure is logged and the request goes out without
				// coordinates.
				Location location = App().getLastBestLocation();
				if (location != null)
				{
					req.addParam("latitude", location.getLatitude());
					req.addParam("longitude", location.getLongitude());
				}
			}catch(Exception ex){
				T.err(ex);
			}
			
			// Without a picked image, the bitmap is loaded from the path saved under
			// `CPrefReg.AVATAR`. `uploaded_photo` is added only when a body was produced.
			Bitmap bmp = frgReg2.getImageBitmap();
			if (bmp == null)
				try {
					bmp = App().LoadBitmap(App().Pref().loadStr(CPrefReg.AVATAR), 256);
				} catch (Exception e) {
					T.err(e);
					bmp = null;
				}
			ByteArrayBody data = T.getByteArrayBody(bmp);
			if (data != null)
				req.addParam("uploaded_photo", data);
			
			dlgLoading = ProgressDialog.show(this, "", getString(R.string.msg_registrating), true);
			TaskMng().Exec(req, new ICallRes<CRespResult>() {
				
				@Override
				public void run(CRespResult r)
				{
					onRegister(email, pwd, r);
				}
			});
			
		} catch (Exception e) {
			T.err(e);
		}
	}

	private void onRegister(String rEmail, String rPwd, CRespResult r) 
	{
		try {
			// A success needs both an ok reply and a profile parsed from table 0. Otherwise
			// execution falls through to the message handling below.
			dlgLoading.cancel();
			mRegistering = false;
			
			if (r.isOk())
			{
				CUserProfile profile = CUserProfile.create(r.getTable(0));
				if (profile != null)
				{
					App().login(profile);
					App().Pref().save(CPrefApp.LOGIN_EMAIL, rEmail);
					// Profiles that are not male get `SHOW_ONLINE` saved as true.
					if (!profile.isSexMale())
						App().Pref().save(CPrefApp.SHOW_ONLINE, true);
					onRegisterOk();
					return;
				}
			}
			
			String msg = r.getMessage();
			// Known error codes, matched ignoring case, become localized messages; any other
			// message is shown as received.
			if (msg.equalsIgnoreCase("err_empty_city"))
				App().showMsgLong(R.string.msg_enter_city);
			else if(msg.equalsIgnoreCase("err_empty_nick"))
				App().showMsgLong(R.string.msg_enter_nickname);
			else if (msg.equalsIgnoreCase("err_empty_email"))
				App().showMsgLong(R.string.msg_enter_email);
			else if(msg.equalsIgnoreCase("err_incorrect_email"))
				App().showMsgLong(R.string.msg_incorrect_email);
			else if(msg.equalsIgnoreCase("err_empty_pwd"))
				App().showMsgLong(R.string.msg_enter_pwd);
			else if(msg.equalsIgnoreCase("err_user_exist"))
				App().showMsgLong(R.string.msg_user_exist);
			else
				App().showMsgLong(msg);
			
		} catch (Exception e) {
			T.err(e);
		}
	}
	
	private void onRegisterOk() {
		try {
			App().Pref().save(CPrefReg.REGISTERED, true);
			Intent intent = new Intent(this, CActMain.class);
			startActivity(intent);
			// `finish` removes the wizard so Back from the main screen does not return to it.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkCurPage() 
	{
		try {
			// Validates the fragment for the current page. Any other index, or an exception such
			// as a missing fragment, returns false and blocks both Next and registering.
			switch (mPager.getCurrentItem()) {
			case 0: return mPagerAdapter.getFrgReg1().check();
			case 1: return mPagerAdapter.getFrgReg2().check();
			case 2: return mPagerAdapter.getFrgReg3().check();
			}
			
		} catch (Exception e) {
			T.err(e);
		}
		return false;
	}

	@Override
	public void onBackPressed() 
	{
		// Back steps one page left. From the first page it opens `CActLogin` and finishes this
		// activity.
		if (mPager.getCurrentItem() > 0)
			mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
		else
		{
			Intent intent = new Intent(this, CActLogin.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onSlideStart(View slider) {
		// While a slider is dragged, the pager may not intercept touches, so horizontal drags move
		// the slider instead of switching pages.
		mPager.requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void onSliding(View slider) {
		
	}

	@Override
	public void onSlideStop(View slider) {
		mPager.requestDisallowInterceptTouchEvent(false);
	}
	
	////////////////////////////////
	// private classes
	//
	
	private class CPagerAdapter extends  FragmentStatePagerAdapter{
		
		/**
		 * Starts at 1 so only the first step is reachable until Next validates it.
		 */
		private int 					mPageCount = 1;
		
		/**
		 * Live fragments by position, kept through `instantiateItem` and `destroyItem`. Fragments
		 * restored by `FragmentStatePagerAdapter` do not pass through `getItem`, so they are
		 * tracked here.
		 */
		private SparseArray<Fragment> 	mFragments = new SparseArray<Fragment>();

		
		public CPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) 
		{
			CFrg result = null;
			switch (position) {
			case 0: result = CFrgReg1.instance(); break;
			case 1: result = CFrgReg2.instance(); break;
			case 2: result = CFrgReg3.instance(); break;
			}
			return result;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragments.put(position, fragment);
			return fragment;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mFragments.remove(position);
			super.destroyItem(container, position, object);
		}
		
		/**
		 * Each getter returns null when its page is not currently instantiated.
		 */
		public CFrgReg1 getFrgReg1() { return (CFrgReg1)mFragments.get(0); }
		public CFrgReg2 getFrgReg2() { return (CFrgReg2)mFragments.get(1); }
		public CFrgReg3 getFrgReg3() { return (CFrgReg3)mFragments.get(2); }
		
		@Override
		public int getCount() 
		{
			return mPageCount;
		}
		
		public void setPageCount(int pageCount)
		{
			mPageCount = pageCount;
			// `notifyDataSetChanged` makes the pager read `getCount` again.
			notifyDataSetChanged();
		}
		
	}

}
