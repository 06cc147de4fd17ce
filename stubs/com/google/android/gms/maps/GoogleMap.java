// Stand-in for the Google Maps API, which no registry serves. No tiles are drawn: the map keeps
// its camera and markers, shows each marker as a tappable image in its view, and tells its
// listeners of camera moves and marker taps.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera moves jump at once, with no animation, and setMyLocationEnabled only keeps a flag,
 * drawing no location layer as Google Maps does.
 */
public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final FrameLayout mView;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean mMyLocationEnabled;
    private OnCameraChangeListener mCameraListener;
    private OnMarkerClickListener mMarkerListener;

    GoogleMap(FrameLayout view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(new ImageView(mView.getContext()), options);
        marker.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When unhandled, only the info window is marked shown, whereas Google Maps also
                // moves the camera to the marker.
                if (mMarkerListener == null || !mMarkerListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        mView.addView(marker.getView());
        mMarkers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<Marker>();
        for (Marker marker : mMarkers) {
            if (marker.getView().getParent() == mView) {
                shown.add(marker);
            }
        }
        return shown;
    }

    public void clear() {
        mView.removeAllViews();
        mMarkers.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.mPosition;
        if (mCameraListener != null) {
            mCameraListener.onCameraChange(mCamera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerListener = listener;
    }
}
