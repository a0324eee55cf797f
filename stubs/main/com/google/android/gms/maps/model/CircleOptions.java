// Stand-in for the Google Maps SDK's CircleOptions.
package com.google.android.gms.maps.model;

/**
 * Drops radius and strokeColor; the SDK keeps both.
 */
public class CircleOptions {
    LatLng center;
    int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }
}
