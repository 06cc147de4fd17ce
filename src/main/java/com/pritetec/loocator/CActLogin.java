/*
 * Login screen: the email field is prefilled from saved preferences, and the user can sign in,
 * open registration, or request a new password. Sign-in checks that both fields are non-empty,
 * disables the login button, shows a progress dialog, and passes the credentials to App().login.
 * The onLogin callback handles the result, and its finally block always dismisses the dialog and
 * re-enables the button. The forgot-password path checks the email, asks for confirmation, and
 * then sends a restorepwd request carrying the email through TaskMng(). Both paths share the
 * single dlgLoading field, which cancelDlgLoading clears.
 */
package com.pritetec.loocator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CActLogin extends CActBase implements View.OnClickListener {
	private EditText txtEmail;
	private EditText txtPwd;
	private TextView btn_registration;
	private Button btn_login;
	/**
	 * Shared by login and password restore; it is null whenever no progress dialog is showing.
	 */
	private ProgressDialog dlgLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_login);
			txtEmail = findEditTextByID(R.id.txt_login_email);
			txtPwd = findEditTextByID(R.id.txt_login_pwd);
			// Pressing Enter in the password field starts login just as the button does; only
			// ACTION_DOWN counts, so one key press makes one attempt.
			txtPwd.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					try {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_ENTER) {
								DoLogin();
							}
						}
					} catch (Exception ex) {
						T.err(ex);
					}
					// Returning false leaves the key event unconsumed, so default handling still
					// runs.
					return false;
				}
			});
			btn_registration = findTextViewByID(R.id.btn_login_registration);
			btn_registration.setOnClickListener(this);
			btn_login = findButtonByID(R.id.btn_login_login);
			btn_login.setOnClickListener(this);
			findTextViewByID(R.id.btn_forgot_pwd).setOnClickListener(this);

			loadPref();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_login:
			DoLogin();
			break;
		case R.id.btn_login_registration:
			DoRegistration();
			break;
		case R.id.btn_forgot_pwd:
			DoForgot();
			break;
		}
	}

	private void loadPref() {
		try {
			txtEmail.setText(Pref().loadStr(CPrefApp.LOGIN_EMAIL));
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void DoLogin() {
		try {
			// verification of correct data
			String email = getEditText(txtEmail);
			String pwd = getEditText(txtPwd);
			// Email is checked first, so with both fields empty only the email message appears and
			// focus goes to the email field.
			if (email.isEmpty()) {
				txtEmail.requestFocus();
				showMsg(getString(R.string.msg_login_emty_login));
			} else if (pwd.isEmpty()) {
				txtPwd.requestFocus();
				showMsg(getString(R.string.msg_login_emty_pwd));
			} else {
				// Stays disabled until onLogin's finally block runs, which prevents a second login
				// while one is pending.
				btn_login.setEnabled(false);
				dlgLoading =
					ProgressDialog.show(this, "", getString(R.string.msg_login), true);
				App().login(email, pwd, new ICallRes<CResult>() {
					@Override
					public void run(CResult result) {
						onLogin(result);
					}
				});
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void onLogin(CResult result) {
		try {
			if (result.isOk()) {
				showActMain();
			} else {
				// The server code "login_incorrect" is mapped to a localised message; any other
				// text is shown as received.
				if (result.getMsg().equalsIgnoreCase("login_incorrect")) {
					App().showMsg(R.string.msg_login_incorrect);
				} else {
					App().showMsg(result.getMsg());
				}
			}
		} catch (Exception ex) {
			T.err(ex);
		} finally {
			// Runs on success too, after showActMain has already called finish.
			cancelDlgLoading();
			btn_login.setEnabled(true);
		}
	}
	
	private void showActMain() {
		try {
			Intent intent = new Intent(CActLogin.this, CActMain.class);
			startActivity(intent);
			finish();
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void DoRegistration() {
		Intent it_reg = new Intent(this, CActReg.class);
		// переходим к регистрации нового пользователя
		startActivity(it_reg);
		// закрываем текущий активити
		finish();
	}

	private void DoForgot() {
		try {
			// verification of correct e-mail
			String email = getEditText(txtEmail);
			if (email.isEmpty()) {
				txtEmail.requestFocus();
				showMsg(getString(R.string.msg_login_emty_login));
			} else {
				showForgotDlg();
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void showForgotDlg() {
		try {
			// показываем диалог для подтверждения
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			DialogInterface.OnClickListener dialogClickListener 
			= new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// нажали OK - генерим новый пароль
						DoRestorePwd();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// нет - ничего не делаем
						dialog.cancel();
						break;
					}
				}
			};
			// The dialog cannot be cancelled, so the user must answer Yes or No.
			b.setMessage(getString(R.string.msg_generate_pwd))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes), 
							dialogClickListener)
					.setNegativeButton(getString(R.string.no), 
							dialogClickListener);
			b.show();
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	// формирование и отправка запроса на генерацию нового пароля пользователю
	private void DoRestorePwd() {
		try {
			// The email is read again at confirmation time rather than reused from DoForgot.
			String email = getEditText(txtEmail);
			if (email.isEmpty()) {
				txtEmail.requestFocus();
				showMsg(getString(R.string.msg_login_emty_login));
			} else {
				// показываем диалог загрузки
				dlgLoading = 
					ProgressDialog.show(this, "", getString(R.string.loading), true);
				// задаем задание и его параметры
				CReqResult task = new CReqResult(ReqID.restorepwd);
				task.addParam("email", email);
				TaskMng().Exec(task, new ICallRes<CRespResult>() {
					// после генерации пароля
					@Override
					public void run(CRespResult res) {
						cancelDlgLoading();
						if (res.isOk()) {
							App().showMsg(R.string.msg_pwd_sent);
						} else { 
							// The code "err_email" becomes a localised message.
							if (res.getMessage().equalsIgnoreCase("err_email")) {
								App().showMsg(
									R.string.msg_email_incorrect);
							} else {
					// проблемы в связи с интернет-соединением или другие ошибки
								App().showMsg(res.getMessage());
							}
						}
					}
				});
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void cancelDlgLoading() {
		try {
			// Checking and then nulling the field lets this be called more than once without
			// cancelling the same dialog twice.
			if (dlgLoading != null) {
				dlgLoading.cancel();
				dlgLoading = null;
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}
	
	
}
