/*
 * Shows a full-screen map with two markers. One is the user held in App().UserShowOnMap, with
 * their nickname and desire text, and the other is the current user, labelled "ME". The camera
 * centres on the shown user at zoom 11, and the close image finishes the screen.
 */
package com.pritetec.loocator;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

public class CActShowMap extends CFrgActBase implements View.OnClickListener
{
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_map);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); 
        initListeners();
        
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMap() may return null, and in that case no markers are added and the camera is not
        // moved.
        GoogleMap map = fragment.getMap();
        if (map!=null)
        {
            // Clears any existing markers before the two are added.
            map.clear();
            CUserProfile user = App().UserShowOnMap;
            BitmapDescriptor iconUser = BitmapDescriptorFactory.fromResource(R.drawable.icon_woman);
            BitmapDescriptor iconMe = BitmapDescriptorFactory.fromResource(R.drawable.icon_man);
            map.addMarker(new MarkerOptions().position(user.getPoint()).title(user.getNickname()).snippet(user.getDesireText(App())).icon(iconUser));
            map.addMarker(new MarkerOptions().position(User().getPoint()).title(User().getNickname()).snippet("ME").icon(iconMe));
            // Centres on the shown user at zoom 11. The current user's marker is visible only if
            // it falls inside that view.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(user.getPoint(), 11.0f));
        }
    }

    private void initListeners()
    {
        findViewById(R.id.img_close).setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_close:
                finish();
                break;
        }
    }

}
