/*
 * Keeps added lines and markers and has its view redraw on each change; draw stretches all points,
 * each axis on its own, to fill the view within a 24-pixel margin over a plain background, so the
 * camera never changes the picture.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Maps (play-services-maps needs Google Play services, which no machine here has): keeps the added lines and markers
 * and draws them plainly on its view, fitted to the view (north up), without map tiles.
 */
public class GoogleMap {
    private static final int PAD = 24;
    private final List<PolylineOptions> lines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera;
    View view;

    public void clear() {
        lines.clear();
        markers.clear();
        redraw();
    }

    public void addPolyline(PolylineOptions options) {
        lines.add(options);
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        redraw();
        return marker;
    }

    /**
     * Only stores the position; unlike Google Maps, nothing moves or redraws, and
     * getCameraPosition gives null until this runs.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.rgb(232, 238, 240));
        List<LatLng> all = new ArrayList<>();
        for (PolylineOptions line : lines) {
            all.addAll(line.getPoints());
        }
        for (Marker marker : markers) {
            all.add(marker.getPosition());
        }
        if (all.isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (LatLng p : all) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLon = Math.min(minLon, p.longitude);
            maxLon = Math.max(maxLon, p.longitude);
        }
        float sx = (float) ((width - 2 * PAD) / Math.max(maxLon - minLon, 1e-9));
        float sy = (float) ((height - 2 * PAD) / Math.max(maxLat - minLat, 1e-9));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (PolylineOptions line : lines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                LatLng a = points.get(i - 1);
                LatLng b = points.get(i);
                canvas.drawLine(PAD + (float) (a.longitude - minLon) * sx, height - PAD - (float) (a.latitude - minLat) * sy,
                        PAD + (float) (b.longitude - minLon) * sx, height - PAD - (float) (b.latitude - minLat) * sy, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        for (Marker marker : markers) {
            float x = PAD + (float) (marker.getPosition().longitude - minLon) * sx;
            float y = height - PAD - (float) (marker.getPosition().latitude - minLat) * sy;
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().bitmap;
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                canvas.drawCircle(x, y, 12, paint);
            }
        }
    }
}
