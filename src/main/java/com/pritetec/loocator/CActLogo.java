/*
 * Splash screen that decides where the app starts. If the user is already logged in, it moves on
 * at once. Otherwise it plays the logo animation while App().loadSettings runs; both completions
 * call checkReady, which proceeds only once both are done. It then shows an update prompt, opens
 * the next screen, tries automatic login, or falls back to the login screen.
 */
package com.pritetec.loocator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class CActLogo extends CActBase {
	/**
	 * Set when the logo animation ends; it is one of the two conditions in isReady.
	 */
	private boolean mAnimationFinished;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (App().isLoggined())
			showActMain();
		else {
			setContentView(R.layout.act_logo);
			final View logoContainer = 
				findViewById(R.id.logo_container);
			Animation anim = 
				AnimationUtils.loadAnimation(
					CActLogo.this, R.anim.logo_anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					onAnimationFinish();
				}
			});
			logoContainer.startAnimation(anim);
			App().loadSettings(null, new Runnable() {
				@Override
				public void run() {
					App().hideLoading();
					checkReady();
				}
			});
		}
	}
	
	private void autoLogin() {
		try {
			App().autologin(this, new ICallRes<CResult>() {
				@Override
				public void run(CResult result) {
					onAutoLogin(result);
				}
			});
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void onAutoLogin(CResult result) {
		try {
			// Hides the loading indicator that may still be showing from onAnimationFinish.
			App().hideLoading();
			if (result.isOk()) {
				showActMain();
			} else {
				showActLogin();
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private boolean isReady() {
		return App().isSettingsLoaded() && mAnimationFinished;
	}
	
	/**
	 * Priority is the update prompt, then an existing login, then auto-login when it is enabled
	 * and a user is remembered, and otherwise the login screen; until isReady holds this does
	 * nothing.
	 */
	private void checkReady() {
		try {
			if (isReady()) {
				if (App().isNeedUpdate()) {
					showUpdateDialog();
				} else {
					if (App().isLoggined()) {
						showActMain();
					} else if (
						App().isAutoLogin() && App().isUserRemembered()) {
						autoLogin();
					} else {
						showActLogin();
					}
				}
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	private void showActMain() {
		try {
			// The next screen here is CActDesire, whereas the login and location screens open
			// CActMain.
			Intent intent = new Intent(CActLogo.this, CActDesire.class);
			startActivity(intent);
			finish();
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	private void showActLogin() {
		try {
			startActivity(new Intent(CActLogo.this, CActLogin.class));
    		finish();
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void showUpdateDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			DialogInterface.OnClickListener dialogClickListener 
			= new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// попадаем в магазин
						Intent intent = new Intent(
								Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pritetec.loocator"));
						startActivity(intent);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.cancel();
						finish();
						break;
					}
				}
			};
			builder.setMessage(getString(R.string.update_available))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes), dialogClickListener)
				.setNegativeButton(getString(R.string.no), dialogClickListener);
			builder.show();
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	private void onAnimationFinish() {
		try {
			mAnimationFinished = true;
			// If the animation is done but settings are still loading, the loading indicator stays
			// until the loadSettings callback hides it.
			if (!isReady()) // if settings download not finished
				App().showLoading(this, R.string.msg_connecting);
			checkReady();
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
}
