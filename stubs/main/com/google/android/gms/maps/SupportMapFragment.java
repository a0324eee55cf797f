// Stand-in for the Google Maps SDK's SupportMapFragment (the SDK, a renderer, is not served):
// a support Fragment whose view is a plain View and whose getMap() returns its one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK shows its map view here, not an empty View.
        return new View(inflater.getContext());
    }

    public GoogleMap getMap() {
        return map;
    }
}
