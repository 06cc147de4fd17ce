/*
 * Password change screen shown after the connection check. Close finishes the activity. Save
 * checks both fields and sends a changepwd request with both values. On success it clears the
 * stored login token and closes. On failure it shows the message from the response and stays open.
 */
package com.pritetec.loocator;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

public class CActChangePwd extends CActBaseConnect implements OnClickListener
{
	@Override
	protected void onConnect(Bundle savedInstanceState)
	{
		try
		{
			setContentView(R.layout.act_changepwd);
			// Full width and height sized to the content, so the window fits its layout instead of
			// filling the screen.
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			initListeners();
			
		}
		catch (Exception ex)
		{
			T.err(ex);
		}
	}

	private void initListeners()
	{
		findViewById(R.id.img_close).setOnClickListener(this);
		findViewById(R.id.txt_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.img_close:
				finish();
				break;

			case R.id.txt_save:
				onSave();
				break;
		}
	}

	private void onSave()
	{
		try
		{
			String pwd1 = getEditText(R.id.txt_pwd1).trim();
			String pwd2 = getEditText(R.id.txt_pwd2).trim();
			
			// Checks run in order (first field empty, second empty, values differ), so only the
			// first failure is shown; compareTo is case-sensitive, so "Abc" and "abc" are rejected
			// as different.
			if (pwd1.isEmpty())
				App().showMsg(R.string.msg_enter_new_pwd);
			else if (pwd2.isEmpty())
				App().showMsg(R.string.msg_enter_new_pwd_confirm);
			else if (pwd1.compareTo(pwd2) != 0)
				App().showMsg(R.string.msg_pwd_differ);
			else
			{
				CReqResult req = new CReqResult(ReqID.changepwd);
				req.addParam("password", pwd1);
				req.addParam("password_confirm", pwd2);
				// The response comes back later through the callback into onSavePwd.
				TaskMng().Exec(req, new ICallRes<CRespResult>() {

					@Override
					public void run(CRespResult result)
					{
						onSavePwd(result);
					}
				});
			}
		}
		catch (Exception ex)
		{
			T.err(ex);
		}
	}

	private void onSavePwd(CRespResult result)
	{
		try
		{
			if (!result.isOk())
				App().showMsg( result.getMessage() );
			else
			{
				// The value under LOGIN_TOKEN is replaced with an empty string before the screen
				// closes.
				Pref().save(CPrefApp.LOGIN_TOKEN, "");
				finish();
			}
		}
		catch (Exception ex)
		{
			T.err(ex);
		}
	}

}
