package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps Android API), as a
 * support-library Fragment. Its view is a plain FrameLayout that holds only the shown info window;
 * no map is drawn. getMapAsync hands over the fragment's GoogleMap at once. The same GoogleMap is
 * kept for the fragment's life; its overlays are cleared when the view is destroyed.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map.attachTo(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.clear();
        map.attachTo(null);
    }
}
