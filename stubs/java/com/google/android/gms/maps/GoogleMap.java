/*
 * Stand-in for com.google.android.gms.maps.GoogleMap: the served play-services-maps 17 is built on
 * AndroidX and cannot host the project's support-library map screen, and a map renderer is not
 * rebuilt. This map keeps its markers, circles and camera in fields, shows them on a plain view
 * (MapSurfaceView), and calls the marker-click listener when a marker is tapped or
 * performMarkerClick is called. Camera animations take effect at once and finish on the next pass
 * of the main looper; a newer animation cancels one still pending.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMarkerClickListener markerClickListener;
    private CancelableCallback pendingCallback;
    private View view;

    private final Runnable onChange = new Runnable() {
        @Override
        public void run() {
            for (int i = markers.size() - 1; i >= 0; i--) {
                if (markers.get(i).isRemoved()) {
                    markers.remove(i);
                }
            }
            invalidate();
        }
    };

    private final Runnable finishAnimation = new Runnable() {
        @Override
        public void run() {
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) {
                callback.onFinish();
            }
        }
    };

    GoogleMap() {
    }

    void setView(View view) {
        this.view = view;
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, onChange);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, onChange);
        circles.add(circle);
        invalidate();
        return circle;
    }

    /** Removes every marker and circle. */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.remove();
        }
        circles.clear();
        invalidate();
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The circles on the map, oldest first. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** What a tap on the marker does: asks the listener; true when it handled the click. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return view == null ? new Projection(camera, 0, 0) : new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        camera = update.apply(camera, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
        invalidate();
        handler.removeCallbacks(finishAnimation);
        CancelableCallback cancelled = pendingCallback;
        pendingCallback = callback;
        if (cancelled != null) {
            cancelled.onCancel();
        }
        handler.post(finishAnimation);
    }
}
