/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment: the served play-services-maps 17 is
 * an AndroidX fragment without getMap(), while the project adds its map fragment with an
 * android.support.v4 FragmentTransaction and reads the map with getMap(). This one is a support-v4
 * Fragment whose view is the plain MapSurfaceView of the GoogleMap stand-in; getMap() returns that
 * map once the view exists (null before, as the old API did while the map was not ready).
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
        MapSurfaceView view = new MapSurfaceView(inflater.getContext(), map);
        map.setView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (map != null) {
            map.setView(null);
        }
    }

    public GoogleMap getMap() {
        return getView() == null ? null : map;
    }
}
