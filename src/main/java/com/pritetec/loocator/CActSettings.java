/*
 * Settings screen for the signed-in user. It has toggles for sound, vibration and auto-login, a
 * support status indicator, links to location, the ignore list and password change, sharing,
 * donating, an optional rating prompt on exit, and profile deletion. onConnect wires every button
 * to the single onClick dispatcher, restores the three toggles from stored values without writing
 * them back, and then requests the support status. Exiting may first ask the user to rate the app.
 * Choosing to rate sets mRated, and the next onResume, when the user comes back from the store
 * page, completes the exit. Sound and vibration are stored as "off" flags, so the on-screen state
 * is always the negation of the saved value.
 */
package com.pritetec.loocator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CActSettings extends CFrgActBaseConnect implements View.OnClickListener
{
    /**
     * Set from the support-status reply and passed to the support dialog as user_online. It stays
     * false until that reply arrives.
     */
    private boolean mSupportOnline;
    private ImageView imgSound, imgSupportOnline, imgVibro, imgAutoLogin;
    /**
     * Defaults that apply only until onConnect restores the stored values.
     */
    private boolean mSound = true, mVibro = true, mAutoLogin = true;
    /**
     * Set once the store page has been opened from the rate dialog, so that onResume completes the
     * exit.
     */
    private boolean mRated;

    protected void onConnect(Bundle savedInstanceState)
    {
        setContentView(R.layout.act_settings);
        findViewById(R.id.btn_account_exit).setOnClickListener(this);
        findViewById(R.id.btn_location).setOnClickListener(this);
        findViewById(R.id.btn_support).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_donate).setOnClickListener(this);
        findViewById(R.id.btn_sound).setOnClickListener(this);
        findViewById(R.id.btn_vibro).setOnClickListener(this);
        findViewById(R.id.btn_autologin).setOnClickListener(this);
        findViewById(R.id.btn_ignore_list).setOnClickListener(this);
        findViewById(R.id.btn_changepwd).setOnClickListener(this);
        findViewById(R.id.btn_delete_profile).setOnClickListener(this);
        imgSupportOnline = (ImageView) findViewById(R.id.img_online);
        imgSound = (ImageView) findViewById(R.id.img_sound);
        imgVibro = (ImageView) findViewById(R.id.img_vibro);
        imgAutoLogin = (ImageView) findViewById(R.id.img_autologin);
        // The stored keys hold "off" flags, so they are negated. Passing false keeps setSound and
        // setVibro from writing back the value just read.
        setSound(!App().Pref().loadBool(CPrefApp.OFF_SOUND), false);
        setVibro(!App().Pref().loadBool(CPrefApp.OFF_VIBRO), false);
        setAutoLogin(App().isAutoLogin(), false);
        loadData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // On return from the store page opened by doRateApp, the pending exit is finished here.
        if (mRated)
            doExit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without adding any menu items.
        return true;
    }


    private void loadData()
    {
        try
        {
            loadSupportStatus();
        }
        catch(Exception ex) { T.err(ex); }
    }

    private void loadSupportStatus()
    {
        try
        {
            CReqResult req = new CReqResult(ReqID.load_support_status);
            req.setRequestType(ERequestType.GET);
            TaskMng().Exec(req, new ICallRes<CRespResult>()
            {
                @Override
                public void run(CRespResult result)
                {
                    // Code 1 means the support user is online. Any other code, including one from
                    // a failed request, shows the offline image.
                    mSupportOnline = result.getCode() == 1;
                    imgSupportOnline.setImageResource(mSupportOnline? R.drawable.img_stat_on : R.drawable.img_stat_off);
                }
            });
        }
        catch(Exception ex) { T.err(ex); }
    }
    

    @Override
    public void onClick(View v)
    {
        try
        {
            switch (v.getId())
            {
                case R.id.btn_account_exit:
                    onClickExit();
                    break;
                case R.id.btn_location:
                    onClickLocation();
                    break;
                case R.id.btn_support:
                    onClickSupport();
                    break;
                case R.id.btn_share:
                    onClickShare();
                    break;
                case R.id.btn_donate:
                    onClickDonate();
                    break;
                case R.id.btn_sound:
                    onClickSound();
                    break;
                case R.id.btn_vibro:
                    onClickVibro();
                    break;
                case R.id.btn_autologin:
                    onClickAutoLogin();
                    break;
                case R.id.btn_ignore_list:
                    onClickIgnoreList();
                    break;
                case R.id.btn_changepwd:
                    doChangePwd();
                    break;
                case R.id.btn_delete_profile:
                    onClickDeleteProfile();
                    break;
            }
        }
        catch(Exception ex) { T.err(ex); }
    }

    private void onClickExit()
    {
        try
        {
            // If no rating is needed, the exit happens at once. Otherwise a yes/no dialog that
            // cannot be cancelled decides.
            if (!App().isNeedAppRate())
                doExit();
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes opens the store page and leaves the exit to onResume through
                                // mRated. No exits at once.
                                doRateApp();
                                dialog.cancel();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.cancel();
                                doExit();
                                break;
                        }
                    }
                };
                builder.setMessage(getString(R.string.msg_rate)).setCancelable(false)
                       .setPositiveButton(getString(R.string.yes), dialogClickListener)
                       .setNegativeButton(getString(R.string.no), dialogClickListener);
                // The message view is looked up after show(), because the dialog's views exist
                // only once it has been shown. Its text is then set to 14dp.
                AlertDialog alert = builder.show();
                TextView messageText = (TextView)alert.findViewById(android.R.id.message);
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
        }
        catch(Exception ex) { T.err(ex); }
    }
    
    private void doRateApp()
    {
        try
        {
            // Set before the store activity starts, so onResume sees it on return. If the launch
            // throws, the catch clears it and exits directly.
            mRated = true;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pritetec.loocator"));
            startActivity(intent);
            App().doRate();
        }
        catch(Exception ex) { T.err(ex); mRated = false; doExit(); }
    }

    private void doExit()
    {
        try
        {
            // After App().exit(), starts CActMain with FLAG_ACTIVITY_CLEAR_TOP. If CActMain is
            // already in the task, the activities above it are closed.
            App().exit();
            Intent intent = new Intent(this, CActMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        catch(Exception ex) { T.err(ex); }
    }

    private void onClickLocation()
    {
        try
        {
            Intent intent = new Intent(this, CActLocation.class);
            intent.putExtra("update", true);
            startActivity(intent);
        }
        catch(Exception ex) { T.err(ex); }
    }
    
    private void onClickSupport()
    {
        try
        {
            // User ID 1 is the support account opened as the dialog partner below, so that account
            // itself gets no dialog with itself.
            if (User().getID() == 1)
                return;
            Intent intent = new Intent(this, CActDialog.class);
            intent.putExtra("user_id", 1);
            intent.putExtra("user_online", mSupportOnline);
            startActivity(intent);
        }
        catch(Exception ex) { T.err(ex); }
    }
    
    private void onClickShare()
    {
        try
        {
            // Implicit ACTION_SEND with plain text, so the system offers the apps that can share
            // it.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Loocator: https://play.google.com/store/apps/details?id=com.pritetec.loocator");
            intent.setType("text/plain");
            startActivity(intent);
        }
        catch(Exception ex) { T.err(ex); }
    }

    private void onClickDonate()
    {
        try
        {
            String url = "http://donate.example/donate";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        catch(Exception ex) { T.err(ex); }
    }

    private void doChangePwd()
    {
        try
        {
            Intent i = new Intent(this, CActChangePwd.class);
            startActivity(i);
        }
        catch(Exception ex) { T.err(ex); }
    }

    private void onClickDeleteProfile()
    {
        try
        {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Yes starts the deletion request. No only closes the dialog.
                            doDeleteProfile();
                            dialog.cancel();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.cancel();
                            break;
                    }
                }
            };
            b.setMessage(getString(R.string.lbl_delete_profile)+"?").setCancelable(false).setPositiveButton(getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.no), dialogClickListener);
            b.show();
        }
        catch(Exception ex) { T.err(ex); }
    }

    private void doDeleteProfile()
    {
        try
        {
            // A loading indicator covers the request. The callback hides it before anything else,
            // on success or failure.
            App().showLoading(this, R.string.loading);
            CReqResult task = new CReqResult(ReqID.delete_profile);
            TaskMng().Exec(task, new ICallRes<CRespResult>()
            {
                @Override
                public void run(CRespResult result)
                {
                    App().hideLoading();
                    // On success the saved login token and email are cleared before exiting. On
                    // failure the server's message is shown and the screen stays open.
                    if (result.isOk())
                    {
                        App().Pref().save(CPrefApp.LOGIN_TOKEN, "");
                        App().Pref().save(CPrefApp.LOGIN_EMAIL, "");
                        doExit();
                    }
                    else
                        App().showMsg(result.getMessage());
                }
            });
        }
        catch(Exception ex) { T.err(ex); }
    }

    /**
     * Each toggle flips its field and saves the new value, unlike the restore in onConnect.
     */
    private void onClickSound()
    {
        setSound(!mSound, true);
    }

    private void setSound(boolean rSound, boolean rSave)
    {
        mSound = rSound;
        imgSound.setImageResource(rSound? R.drawable.back_check_sel : R.drawable.back_check);
        // Saved as the negated "off" flag. For example, turning sound on writes OFF_SOUND as
        // false.
        if (rSave)
            App().Pref().save(CPrefApp.OFF_SOUND, !rSound);
    }

    private void onClickVibro()
    {
        setVibro(!mVibro, true);
    }
    
    private void setVibro(boolean rVibro, boolean rSave)
    {
        mVibro = rVibro;
        imgVibro.setImageResource(rVibro? R.drawable.back_check_sel : R.drawable.back_check);
        if (rSave)
            App().Pref().save(CPrefApp.OFF_VIBRO, !rVibro);
    }
    
    private void onClickAutoLogin()
    {
        setAutoLogin(!mAutoLogin, true);
    }

    private void setAutoLogin(boolean rAutoLogin, boolean rSave)
    {
        mAutoLogin = rAutoLogin;
        imgAutoLogin.setImageResource(rAutoLogin? R.drawable.back_check_sel : R.drawable.back_check);
        // Auto-login is saved through App().setAutoLogin and not through a preference key written
        // here.
        if (rSave)
            App().setAutoLogin(rAutoLogin);
    }

    private void onClickIgnoreList()
    {
        Intent i = new Intent(this, CActIgnores.class);
        startActivity(i);
    }
}
