// Stand-in for the Google Maps API, which no registry serves: a marker shown on the map as an
// image view that the user can tap.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class Marker {
    private final ImageView mView;
    private LatLng mPosition;
    private boolean mInfoWindowShown;

    public Marker(ImageView view, MarkerOptions options) {
        mView = view;
        mPosition = options.mPosition;
        mView.setContentDescription(options.mTitle + (options.mSnippet != null ? "\n" + options.mSnippet : ""));
        setIcon(options.mIcon);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        if (icon != null) {
            mView.setImageResource(icon.mResId);
        }
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public View getView() {
        return mView;
    }

    public void remove() {
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
