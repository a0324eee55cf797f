// Stand-in for the Google Maps SDK's Circle: what the app gave for it.
package com.google.android.gms.maps.model;

public class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public int getFillColor() {
        return options.fillColor;
    }
}
