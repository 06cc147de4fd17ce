/*
 * Lets the user invite another user to a place and posts the invite to the server for the user ID
 * taken from the intent. The place is one of six fixed options or a free-text "other" field, and
 * the invite carries an attached message. The title depends on the recipient's sex. The selection
 * is kept in one field, mSelId, which holds the chosen option's view ID or 0: picking an option
 * takes focus from the other field and greys it, while focusing the other field sets mSelId to 0.
 * onClickInvite turns mSelId into a place number through getSelPlace and uses the typed text when
 * that number is 0.
 */
package com.pritetec.loocator;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public class CActSendInvite extends CActBaseConnect implements View.OnClickListener
{
	private ESex mUserSex;
	private int mUserID = 0;
	/**
	 * View ID of the chosen place option, or 0 when none is chosen or the other field has taken
	 * focus.
	 */
	private int mSelId = 0;
	private EditText txtOther;
	
	protected void onConnect(Bundle savedInstanceState)
	{
		try
		{
		    setContentView(R.layout.act_send_invite);
		    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		    
		    mUserID = getIntent().getIntExtra("user_id", 0);
		    mUserSex = ESex.fromInt(getIntent().getIntExtra("user_sex", 0));
		    TextView txt = findTextViewByID(R.id.txt_title);
		    // Male recipients get the boy title. Any other value, including the sex built from a
		    // missing extra, gets the girl title.
		    if (mUserSex == ESex.Male)
		        txt.setText(getString(R.string.title_invite_boy));
		    else
	            txt.setText(getString(R.string.title_invite_girl));
		    
		    initListeners();
		}
	    catch(Exception ex) { T.err(ex); }
	}
	
	private void initListeners()
	{
		findViewById(R.id.img_close).setOnClickListener(this);
		
		// Each option is a clickable TextView whose label is its string prefixed with "- ".
		initItem(R.id.txt_rest, R.string.invite_restaurant);
		initItem(R.id.txt_cafe, R.string.invite_cafe);
		initItem(R.id.txt_drink, R.string.invite_drink);
		initItem(R.id.txt_cinema, R.string.invite_cinema);
		initItem(R.id.txt_theatre, R.string.invite_theatre);
		initItem(R.id.txt_home, R.string.invite_home);
	
		txtOther =(EditText) findViewById(R.id.txt_other);
		// Focusing the free-text field counts as choosing "other" and drops any option selection.
		txtOther.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
					onClickOther();
				}
			});
		findViewById(R.id.txt_invite).setOnClickListener(this);
	}
	private void initItem(int id, int strId)
	{
		TextView txt = findTextViewByID(id);
		txt.setOnClickListener(this);
		txt.setText("- "+ getString(strId));
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
        {
            case R.id.img_close:
                finish();
                break;
            case R.id.txt_rest:
            case R.id.txt_cafe:
            case R.id.txt_drink:
            case R.id.txt_cinema:
            case R.id.txt_theatre:
            // All six place options share one handler.
            case R.id.txt_home:
	        {
	           onClickItem((TextView)v);
	           break;
	        }
            case R.id.txt_invite:
           	onClickInvite();
           	break;
       }
	}
	private void onClickItem(TextView txt)
	{	
		// Moves focus to the root view so the other field loses focus. A later tap on that field
		// is then a new focus gain, which fires onClickOther and clears the selection.
		findViewById(R.id.root).requestFocus();
		txtOther.setTextColor(Color.GRAY);
		// Deselects the previously chosen option before marking the new one.
		if (mSelId > 0)
        {
            TextView txt_sel = (TextView)findViewById(mSelId);
            txt_sel.setSelected(false);
        }
		txt.setSelected(true);
		mSelId = txt.getId();
	}
	private void onClickOther()
    {
        if (mSelId > 0)
        {
            TextView txt_sel = (TextView)findViewById(mSelId);
            txt_sel.setSelected(false);
        }
        mSelId = 0;
        // Restores the colour that onClickItem replaced with grey.
        txtOther.setTextColor(getResources().getColor(R.color.number));
    }
	private void onClickInvite()
    {
        int nPlace;
        String sPlaceOther = "";
        try
        {
            nPlace = getSelPlace();
            // Place 0 means no option is chosen, so the trimmed other text is required. If that
            // text is empty, a prompt is shown and nothing is sent.
            if (nPlace==0)
            {
                sPlaceOther = txtOther.getText().toString().trim();
                if (sPlaceOther.length() == 0)
                {
                    App().showMsgLong(R.string.select_place);
                    return;
                }
            }
            String sMessage = ((EditText)findViewById(R.id.txt_attach)).getText().toString().trim();
            CReqResult post = new CReqResult(ReqID.send_invite);
            post.addParam("user_id_to", mUserID);
            post.addParam("place", nPlace);
            // place_other is sent only with place 0. For example, choosing cinema posts place 4
            // with no place_other.
            if (nPlace==0)
                post.addParam("place_other", sPlaceOther);
            post.addParam("message", sMessage);
            TaskMng().Exec(post, new ICallRes<CRespResult>()
            {
                @Override
                public void run(CRespResult result)
                {
                    onInviteSended(result);
                }
            });
        }
        catch(Exception ex) { T.err(ex); }
    }

	 private void onInviteSended(CRespResult result)
	 {
	        try
	        {
	        	// Success closes the screen. The two known server messages, compared ignoring
	        	// case, show matching strings, and any other failure shows nothing.
	        	if (result.isOk())
	        		finish();
	        	else if (result.getMessage().equalsIgnoreCase("user_not_found"))
	                App().showMsg(R.string.msg_user_not_found);
	        	else if (result.getMessage().equalsIgnoreCase("user_ignore"))
	                App().showMsg(R.string.msg_user_ignore);
	        }
	        catch(Exception ex) { T.err(ex); }
	  }
	 /**
	  * Maps the selected option's view ID to place numbers 1 to 6, in menu order. Any other ID,
	  * including 0, gives 0.
	  */
	 private int getSelPlace()
	 {
		 int nPlace;
		 switch(mSelId)
		 {
		 	case R.id.txt_rest:
	            nPlace = 1;
	            break;
	       	case R.id.txt_cafe:
	            nPlace = 2;
	            break;
	        case R.id.txt_drink:
	            nPlace = 3;
	            break;
	        case R.id.txt_cinema:
	            nPlace = 4;
	            break;
	        case R.id.txt_theatre:
	            nPlace = 5;
	            break;
	        case R.id.txt_home:
	            nPlace = 6;
	            break;
	        default:
	            nPlace = 0;
		 }
		 return nPlace;
	 }
}
