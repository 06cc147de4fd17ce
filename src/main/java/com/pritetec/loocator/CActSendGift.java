/*
 * Shows a full-screen grid of gifts fetched from the server for the recipient's sex, lets the user
 * pick one, and sends it with a trimmed message to the user ID taken from the intent. onConnect
 * reads the intent extras, wires the listeners and then starts the gift load. The Send listener is
 * attached only in onLoadGifts, after mAdapter has been created. The chosen gift ID is kept in
 * mAdapter, so sendGift reads it from there, and each send sits between mActionSend.run() and
 * mActionSend.complete().
 */
package com.pritetec.loocator;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

public class CActSendGift extends CActBaseConnect implements View.OnClickListener
{
    /**
     * Recipient from the "user_id" extra, or 0 when the extra is absent; posted as user_id_to.
     */
    private int mUserID;
    /**
     * Built from the "user_sex" extra (default 0) and sent as user_sex_to, which chooses the gift
     * set.
     */
    private ESex mUserSex;
    private CListAdapterSendGifts mAdapter;
    private GridView grd;
    /**
     * Gates sending: sendGift posts only when run() returns true, and onGiftSended calls
     * complete() when the reply arrives.
     */
    private CAction mActionSend = CAction.create();
	
    protected void onConnect(Bundle savedInstanceState) 
    {
        setContentView(R.layout.act_send_gift);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        
        mUserID = getIntent().getIntExtra("user_id", 0);
        mUserSex = ESex.fromInt(getIntent().getIntExtra("user_sex", 0));
        initListeners();
        loadGifts();
    }
    
    private void initListeners()
    {
        grd = (GridView)findViewById(R.id.grd);
        grd.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Each cell's tag holds its gift ID, so a click maps to a gift and not to a grid
                // position.
                onGiftClick(T.toInt(v.getTag()));
            }
        });
        findViewById(R.id.img_close).setOnClickListener(this);
    }

    public void onGiftClick(int rGiftID)
    {
        try
        {
            // Stores the choice in the adapter, where sendGift later reads it through getSelID.
            mAdapter.setSelID(rGiftID);
            ColorDrawable cd_sel = new ColorDrawable(Color.GREEN);
            cd_sel.setAlpha(120);
            ColorDrawable cd = new ColorDrawable(Color.BLACK);
            cd.setAlpha(0);
            // Only the child views currently attached to the grid are visited. The cell whose tag
            // matches gets the gift border, and every other visible cell gets a fully transparent
            // background.
            for (int i=0;i<grd.getChildCount();i++)
            {
                View v = grd.getChildAt(i);
                int nGiftID = T.toInt(v.getTag());
                if (rGiftID == nGiftID)
                    v.setBackgroundResource(R.drawable.border_gift);
                else
                    v.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
        }
        catch(Exception ex) { T.err(ex); }
    }

    
    private void loadGifts()
    {
        try
        {
            // GET request carrying the recipient's sex. The callback turns the returned table into
            // a CGiftList.
            CReqDataTable req = new CReqDataTable(ReqID.load_gifts);
            req.setRequestType(ERequestType.GET);
            req.addParam("user_sex_to", mUserSex.toInt());
            Exec(req, new ICallRes<CDataTable>()
            {
                @Override
                public void run(CDataTable dt)
                {
                    onLoadGifts(CGiftList.create(dt));
                }
            });
        }
        catch(Exception ex) { T.err(ex); }
    }

    private void onLoadGifts(CGiftList rGifts)
    {
        try
        {
            // Hides the loading text and shows the grid once the data has arrived.
            findViewById(R.id.txt_loading).setVisibility(View.GONE);
            grd.setVisibility(View.VISIBLE);
            // Attached here rather than in initListeners, so Send only responds once mAdapter
            // exists.
            findViewById(R.id.txt_send).setOnClickListener(this);
            mAdapter = new CListAdapterSendGifts(App());
            grd.setAdapter(mAdapter);
            mAdapter.setGifts(rGifts);
            Log.i(T.LOG_VER, String.valueOf(rGifts.size()));
        }
        catch(Exception ex) { T.err(ex); }
    }

    private void sendGift()
    {
        try
        {
            // A selected ID of 0 means no gift is chosen, so nothing is posted.
            if (mAdapter.getSelID()==0)
                return;
            if (mActionSend.run())
            {
                CReqResult post = new CReqResult(ReqID.send_gift);
                post.addParam("user_id_to", mUserID);
                post.addParam("gift_id", mAdapter.getSelID());
                // The message is trimmed, so input made only of whitespace is sent as an empty
                // string.
                post.addParam("message", getEditText(R.id.txt_msg).trim());
                Exec(post, new ICallRes<CRespResult>()
                {
                    @Override
                    public void run(CRespResult result)
                    {
                        onGiftSended(result);
                    }
                });
            }
        }
        catch(Exception ex) { T.err(ex); }
    }

    private void onGiftSended(CRespResult result)
    {
        try
        {
            // Runs before the result is checked, so the gate is released on success and on failure
            // alike.
            mActionSend.complete();
            // Success closes the screen. Two server messages, compared ignoring case, show
            // matching strings, and any other failure shows nothing.
            if (result.isOk())
                finish();
            else if (result.getMessage().equalsIgnoreCase("user_not_found"))
                App().showMsg(R.string.msg_user_not_found);
            else if (result.getMessage().equalsIgnoreCase("user_ignore"))
                App().showMsg(R.string.msg_user_ignore);
        }
        catch(Exception ex) { T.err(ex); }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_close:
                finish();
                break;
            case R.id.txt_send:
                sendGift();
                break;
        }
    }
}
