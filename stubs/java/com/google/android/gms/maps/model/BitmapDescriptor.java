package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has): a marker image (null bitmap: a plain dot). */
public class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
