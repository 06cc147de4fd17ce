/*
 * Shows users matching a CSearchFilter in a list. ReInit clears the old rows, shows the loading
 * view and starts UserMng().searchUsers. Its callback onUsersLoad hides the loading view, shows a
 * message when nothing was found, and binds a new CListAdapterSearch to the list. A row tap opens
 * CActUser with the row id, and a tap on a row's message icon opens CActDialog with that user's
 * details as extras.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class CFrgSearchResults extends CFrg {
    //region variables
    private View mRoot;
    /**
     * Set by instance before any view exists, and handed to ReInit once onCreateView has found the
     * views.
     */
    private CSearchFilter mFilter;
    private View cntLoading;
    private TextView txtInfo;
    private CListAdapterSearch mAdapter;
    //endregion

    //region Instance
    static CFrgSearchResults instance(CSearchFilter rFilter) {
        CFrgSearchResults frg = new CFrgSearchResults();
        frg.setFilter(rFilter);
        return frg;
    }

    private void setFilter(CSearchFilter rFilter) {
        this.mFilter = rFilter;
    }
    //endregion

    //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            this.mRoot = inflater.inflate(R.layout.frg_list, null);
            this.txtInfo = (TextView) this.mRoot.findViewById(R.id.txt_info);
            this.cntLoading = mRoot.findViewById(R.id.cnt_loading);

            // The first search starts as soon as the views are found.
            ReInit(this.mFilter);
        } catch (Exception ex) {
            T.err(ex);
        }
        return this.mRoot;
    }
    //endregion

    //region View
    public void ReInit(CSearchFilter rFilter) {
        this.mFilter = rFilter;

        // Empties the shown rows so old results are not visible while the new search runs.
        if (this.mAdapter != null)
            this.mAdapter.clear();

        this.cntLoading.setVisibility(View.VISIBLE);
        // Hides the "no users" message a previous empty result may have left showing.
        this.txtInfo.setVisibility(View.GONE);

        UserMng().searchUsers(rFilter, new ICallRes<CUserSearchList>() {
            @Override
            public void run(CUserSearchList users) {
                onUsersLoad(users);
            }
        });
    }

    /**
     * A new adapter is built on every load. txtInfo is only made visible here, because ReInit
     * already hid it.
     */
    private void onUsersLoad(CUserSearchList rUsers) {
        try {
            this.cntLoading.setVisibility(View.GONE);

            if (rUsers.isEmpty()) {
                this.txtInfo.setVisibility(View.VISIBLE);
                this.txtInfo.setText(R.string.no_users_found);
            }

            this.mAdapter = new CListAdapterSearch(App());
            this.mAdapter.setUsers(rUsers);
            // Handles clicks on views inside rows; the message icon carries its CUserSearch as the
            // view tag.
            this.mAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.img_msg:
                            onClickMsg((CUserSearch) v.getTag());
                            break;
                    }
                }
            });

            ListView lst = (ListView) this.mRoot.findViewById(R.id.lst);
            lst.setAdapter(this.mAdapter);
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The id comes from the adapter's getItemId and is used directly as the user
                    // id.
                    onClickUser((int) id);
                }
            });
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    private void onClickUser(int rUserId) {
        try {
            Intent intent = new Intent(getActivity(), CActUser.class);
            intent.putExtra("user_id", rUserId);
            startActivity(intent);
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    private void onClickMsg(CUserSearch rUser) {
        try {
            Intent intent = new Intent(getActivity(), CActDialog.class);
            intent.putExtra("user_id", rUser.getID());
            intent.putExtra("user_nick", rUser.getNickname());
            // The avatar is passed as its string form, and the other details as plain extras.
            intent.putExtra("user_avatar", rUser.getAvatar().toString());
            intent.putExtra("user_sex_opened", rUser.isSexPhotosOpened());
            intent.putExtra("user_online", rUser.isOnline());
            startActivity(intent);
        } catch (Exception ex) {
            T.err(ex);
        }
    }
    //endregion

    //region Managers
    public CUserMng UserMng() {
        return App().UserMng();
    }
    //endregion
}
