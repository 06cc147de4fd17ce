// Stand-in for the Google Maps API, which no registry serves: a marker icon, held as a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }
}
