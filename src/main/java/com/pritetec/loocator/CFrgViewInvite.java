/*
 * Shows one invitation card: the place text with a "... " prefix, the invite message, and the
 * inviting user's nickname, age, city and avatar. A tap on the avatar opens CActUser for that
 * user. Unlike CFrgViewAsk, nothing here is caught, so an exception leaves onCreateView.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class CFrgViewInvite extends CFrg {
    //region variables
    private CInvite mInvite;
    /**
     * Both mInvite and mUser are set only by instance and must be non-null before onCreateView.
     */
    private CUserAsk mUser;
    private View mRoot;
    //endregion

    //region Instance
    static CFrgViewInvite instance(CInvite rInvite, CUserAsk rUser) {
        CFrgViewInvite frg = new CFrgViewInvite();
        frg.mInvite = rInvite;
        frg.mUser = rUser;
        return frg;
    }
    //endregion

    //region Property
    public CUserAsk getUser() {
        return mUser;
    }
    //endregion

    //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRoot = inflater.inflate(R.layout.frg_view_invite_item, null);

        {
            TextView txt = (TextView) mRoot.findViewById(R.id.txt_place);
            // getPlaceText is given the resources, so the place text can come from string
            // resources.
            String s = "... " + mInvite.getPlaceText(getResources());
            txt.setText(s);
        }

        {
            TextView txt = (TextView) mRoot.findViewById(R.id.txt_msg);
            String s = mInvite.getMessage();
            txt.setText(s);
        }

        {
            TextView txt = (TextView) mRoot.findViewById(R.id.txt_user_info);
            // Uses the same three-line user format as CFrgViewAsk.
            String s = mUser.getNickname() + "\n";
            s += mUser.getAge() + " years old\n";
            s += mUser.getCity() + "\n";
            txt.setText(s);
        }

        {
            ImageView img = (ImageView) mRoot.findViewById(R.id.img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CActUser.class);
                    intent.putExtra("user_id", mUser.getID());
                    startActivity(intent);
                }
            });
            App().LoadImage(img, mUser.getAvatar(), mUser.isSexPhotosOpened(),
                    EAttachType.PREV, R.drawable.photo_empty_small, R.drawable.photo_sex_small,
                    true, false, true);
        }

        return this.mRoot;
    }
    //endregion
}
