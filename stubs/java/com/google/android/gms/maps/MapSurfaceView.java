/*
 * Part of the maps stand-in (see GoogleMap): the plain view a SupportMapFragment shows. It draws the
 * map's circles and marker icons where the projection puts them on a flat background, and passes a
 * tap on a marker icon to GoogleMap.performMarkerClick. It draws no map tiles.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

class MapSurfaceView extends View {
    private static final int BACKGROUND = Color.rgb(0xE8, 0xE4, 0xD8);

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;

    MapSurfaceView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Projection projection = map.getProjection();
        for (Circle circle : map.getCircles()) {
            CircleOptions options = circle.getOptions();
            if (!circle.isVisible() || options.getCenter() == null) {
                continue;
            }
            Point center = projection.toScreenLocation(options.getCenter());
            float radius = (float) (options.getRadius() / projection.metersPerPixel(options.getCenter().latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(options.getFillColor());
            canvas.drawCircle(center.x, center.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(options.getStrokeWidth());
            paint.setColor(options.getStrokeColor());
            canvas.drawCircle(center.x, center.y, radius, paint);
        }
        for (Marker marker : map.getMarkers()) {
            Bitmap icon = iconOf(marker);
            if (icon != null) {
                Point at = projection.toScreenLocation(marker.getPosition());
                canvas.drawBitmap(icon, at.x - marker.getAnchorU() * icon.getWidth(),
                        at.y - marker.getAnchorV() * icon.getHeight(), null);
            }
        }
    }

    private static Bitmap iconOf(Marker marker) {
        if (!marker.isVisible() || marker.getIcon() == null || marker.getPosition() == null) {
            return null;
        }
        Bitmap icon = marker.getIcon().getBitmap();
        return icon.isRecycled() ? null : icon;
    }

    /**
     * Unlike the Maps library's map view, this view offers no pan or zoom gestures. It takes every
     * touch event and only turns a tap within the touch slop on a marker icon into a marker click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    Marker marker = markerAt(event.getX(), event.getY());
                    if (marker != null) {
                        map.performMarkerClick(marker);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** The topmost visible marker whose icon covers the point, or null. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Bitmap icon = iconOf(marker);
            if (icon == null) {
                continue;
            }
            Point at = projection.toScreenLocation(marker.getPosition());
            float left = at.x - marker.getAnchorU() * icon.getWidth();
            float top = at.y - marker.getAnchorV() * icon.getHeight();
            if (x >= left && x < left + icon.getWidth() && y >= top && y < top + icon.getHeight()) {
                return marker;
            }
        }
        return null;
    }
}
