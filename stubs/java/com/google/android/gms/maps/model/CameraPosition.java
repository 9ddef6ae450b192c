/*
 * Holds target, zoom and tilt as given, without the bearing that Google Maps also keeps.
 */
package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has): where the camera looks. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;

    CameraPosition(LatLng target, float zoom, float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float tilt;

        public Builder target(LatLng latLng) {
            target = latLng;
            return this;
        }

        public Builder zoom(float level) {
            zoom = level;
            return this;
        }

        public Builder tilt(float degrees) {
            tilt = degrees;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt);
        }
    }
}
