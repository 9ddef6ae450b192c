package com.google.android.gms.maps;

/** Stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has): told when the map can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
