/*
 * Shows one CUserAsk as a card with nickname, age and city on separate lines, and loads the avatar
 * through App().LoadImage with the user's isSexPhotosOpened flag and two small photo drawables. A
 * tap on the avatar opens CActUser for that user. Exceptions are logged, and whatever view exists
 * by then is returned.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class CFrgViewAsk extends CFrg {
    //region variables
    private CUserAsk mUser;
    //endregion

    //region Instance
    static CFrgViewAsk instance(CUserAsk rUser) {
        CFrgViewAsk frg = new CFrgViewAsk();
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
        // Stays null if inflating throws; once inflation succeeds, a later exception still returns
        // the partly filled view.
        View v = null;

        try {
            v = inflater.inflate(R.layout.frg_view_ask_sex_item, null);

            // Gives text such as "nick\n25 years old\ncity\n", with a trailing newline after the
            // city.
            String s = mUser.getNickname() + "\n";
            s += mUser.getAge() + " years old\n";
            s += mUser.getCity() + "\n";

            TextView txt = (TextView) v.findViewById(R.id.txt_user_info);
            txt.setText(s);

            ImageView img = (ImageView) v.findViewById(R.id.img);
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
        } catch (Exception ex) {
            T.err(ex);
        }

        return v;
    }
    //endregion
}
