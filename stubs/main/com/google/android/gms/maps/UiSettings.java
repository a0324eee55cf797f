// Stand-in for the Google Maps SDK's UiSettings: with nothing drawn, the on-screen controls have
// nothing to switch.
package com.google.android.gms.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
