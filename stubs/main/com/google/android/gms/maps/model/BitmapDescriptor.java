// Stand-in for the Google Maps SDK's BitmapDescriptor: keeps the icon's bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The SDK class has no such getter.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
