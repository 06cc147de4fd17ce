/*
 * Loads the current user's gifts together with the users involved and shows them as a clickable
 * list. onConnect sets the layout and sends a GET request, and its callback onLoadUserGifts reads
 * gifts from table 0 and users from table 1 of the response. An empty or failed result shows a "no
 * gifts" message instead of the list. Only when there are gifts is a second request sent to mark
 * them as viewed.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class CActUserGifts extends CActBaseConnect
{
	private TextView txtInfo;
	private View cntLoading;
	
	private ListView lst;
	private CListAdapterUserGifts mAdapter;
	
	@Override
	public void onConnect(Bundle rSavedInstanceState)
	{		
		// The info text and loading container must be looked up before the request goes out,
		// because the callback uses both.
		setContentView(R.layout.frg_list);

		txtInfo = findTextViewByID(R.id.txt_info);
		cntLoading = findViewById(R.id.cnt_loading);
		
		loadUserGifts();
	}
	
	private void loadUserGifts()
	{
		try
		{
            CReqResult req = new CReqResult(ReqID.load_usergifts_and_users);
            req.setRequestType(ERequestType.GET);
			TaskMng().Exec(req, new ICallRes<CRespResult>()
			{
				@Override
				public void run(CRespResult res)
				{
					onLoadUserGifts(res);
				}
			});
		}
		catch(Exception ex)
		{
			T.err(ex);
		}
	}
	
	private void onLoadUserGifts(CRespResult rRes)
	{
		try
		{
			showBanner();
			// The loading indicator is hidden for every outcome, success or not.
			cntLoading.setVisibility(View.INVISIBLE);

			CUserGiftList ls = null;
			CUserArray users = null;
			// A failed response leaves ls null, which takes the same path as an empty list.
			if(rRes.isOk())
			{
				ls = CUserGiftList.create(rRes.getTable(0));
				users = CUserArray.create(rRes.getTable(1));
			}

			if(ls == null || ls.isEmpty())
			{
				txtInfo.setVisibility(View.VISIBLE);
				txtInfo.setText(R.string.no_gifts);
			}
			else
			{
				mAdapter = new CListAdapterUserGifts(App());
				mAdapter.setData(ls, users);

				lst = (ListView)findViewById(R.id.lst);
				lst.setAdapter(mAdapter);

				lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						Intent intent = new Intent(CActUserGifts.this, CActUser.class);
						// The row view's tag carries the user id, and its absolute value is
						// passed, so a tag of -42 opens user 42.
						intent.putExtra("user_id", Math.abs(T.toInt(view.getTag())));
						startActivity(intent);
					}
				});

				// Runs only after the list has been filled, so an empty result never reports the
				// gifts as viewed.
				viewGifts();
			}
		}
		catch(Exception ex)
		{
			T.err(ex);
		}
	}
	
	private void viewGifts()
	{
		try
		{
			CReq post = new CReq(ReqID.view_gifts);
			TaskMng().Exec(post);
		}
		catch(Exception ex)
		{
			T.err(ex);
		}
	}	
}
