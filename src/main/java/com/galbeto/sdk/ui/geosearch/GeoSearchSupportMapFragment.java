/*
 * Extends SupportMapFragment to tell a listener about the map twice: with the GoogleMap right
 * after the activity is created, and again once the fragment's view has first been laid out.
 */
package com.galbeto.sdk.ui.geosearch;

import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.galbeto.sdk.util.WidgetUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class GeoSearchSupportMapFragment extends SupportMapFragment {

    private OnActivityCreatedListener activityCreatedListener;

    public static GeoSearchSupportMapFragment newInstance() {
        return new GeoSearchSupportMapFragment();
    }

    /**
     * The map callback reads this field during onActivityCreated and the layout callback reads it
     * at first layout, so a listener set later misses whichever has already passed.
     */
    public void setActivityCreatedListener(OnActivityCreatedListener listener) {
        activityCreatedListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activityCreatedListener != null) {
            activityCreatedListener.onActivityCreated(getMap());
        }
        ViewTreeObserver vto = getView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (getView() != null) {
                    // The listener removes itself on its first run with a view, so onLayoutMap
                    // fires once for each onActivityCreated.
                    WidgetUtil.removeGlobalLayoutListener(getView(), this);
                    if (activityCreatedListener != null) {
                        activityCreatedListener.onLayoutMap();
                    }
                }
            }
        });
    }

    public interface OnActivityCreatedListener {
        public void onActivityCreated(GoogleMap map);
        public void onLayoutMap();
    }

}
