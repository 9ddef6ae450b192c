package com.google.android.gms.maps.model;

import android.view.View;

/** Stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has): a marker on the map; moving it redraws the map view. */
public class Marker {
    private final View mapView;
    private final BitmapDescriptor icon;
    private LatLng position;

    public Marker(MarkerOptions options, View mapView) {
        this.mapView = mapView;
        this.icon = options.getIcon();
        this.position = options.getPosition();
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
        if (mapView != null) {
            mapView.postInvalidate();
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
