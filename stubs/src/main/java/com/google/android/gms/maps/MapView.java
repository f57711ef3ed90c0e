// Stand-in for Google Maps Android API (play-services-maps, old getMap() API): only the members etchetag calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * A map without map tiles: a plain background with a grid, on which the map's lines, markers and
 * the user's position are drawn in a Web-Mercator projection. It pans by dragging, zooms by
 * pinching or double-tapping; a tap on a marker shows its title and snippet; the "my location"
 * button centres the map on the user's position.
 */
public class MapView extends View {

    private static final int TILE_SIZE_DP = 256;
    private static final int COLOR_BACKGROUND = 0xFFEEEAE2;
    private static final int COLOR_GRID = 0xFFD6D1C4;
    private static final int COLOR_MARKER = 0xFFD32F2F;
    private static final int COLOR_MY_LOCATION = 0xFF1E88E5;
    private static final float MY_LOCATION_ZOOM = 15f;
    private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;

    private final GoogleMap map;
    private final float density;
    private final Paint gridPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF myLocationButton = new RectF();
    private Marker shownInfoMarker;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        map = new GoogleMap(this);
        gridPaint.setColor(COLOR_GRID);
        gridPaint.setStrokeWidth(Math.max(1f, density));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(detector.getFocusX(), detector.getFocusY(),
                        (float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                double worldSize = getWorldSize(map.zoom);
                double x = projectX(map.cameraTarget.longitude) + distanceX / worldSize;
                double y = projectY(map.cameraTarget.latitude) + distanceY / worldSize;
                map.moveCameraTo(unproject(x, y), map.zoom);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomAround(e.getX(), e.getY(), 1f);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onTap(e.getX(), e.getY());
            }
        });
    }

    // ---------------------------------------------------------------- members used by the app

    /** The stand-in keeps no state between instances: there is nothing to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Always returns the same map, never null, whereas the old real getMap() returns null when the
     * map is not ready, for example without Google Play services.
     */
    public GoogleMap getMap() {
        return map;
    }

    public void onResume() {
        map.setResumed(true);
    }

    public void onPause() {
        map.setResumed(false);
    }

    public void onDestroy() {
        map.setResumed(false);
    }

    /** The stand-in holds no cache that could be released. */
    public void onLowMemory() {
    }

    // ---------------------------------------------------------------- projection

    /** Longitude to the Mercator x, from 0 (180 W) to 1 (180 E). */
    static double projectX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to the Mercator y, from 0 (north) to 1 (south). */
    static double projectY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng unproject(double x, double y) {
        double longitude = x * 360.0 - 180.0;
        longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * Math.max(0, Math.min(1, y))))));
        return new LatLng(latitude, longitude);
    }

    /** Width of the whole world in pixels at a zoom level. */
    double getWorldSize(float zoom) {
        return TILE_SIZE_DP * density * Math.pow(2, zoom);
    }

    private float screenX(double longitude, double worldSize) {
        return (float) (getWidth() / 2.0 + (projectX(longitude) - projectX(map.cameraTarget.longitude)) * worldSize);
    }

    private float screenY(double latitude, double worldSize) {
        return (float) (getHeight() / 2.0 + (projectY(latitude) - projectY(map.cameraTarget.latitude)) * worldSize);
    }

    private void zoomAround(float focusX, float focusY, float zoomDelta) {
        double worldSize = getWorldSize(map.zoom);
        double focusWorldX = projectX(map.cameraTarget.longitude) + (focusX - getWidth() / 2.0) / worldSize;
        double focusWorldY = projectY(map.cameraTarget.latitude) + (focusY - getHeight() / 2.0) / worldSize;
        float newZoom = Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, map.zoom + zoomDelta));
        double newWorldSize = getWorldSize(newZoom);
        // The point under the fingers stays under them.
        double x = focusWorldX - (focusX - getWidth() / 2.0) / newWorldSize;
        double y = focusWorldY - (focusY - getHeight() / 2.0) / newWorldSize;
        map.moveCameraTo(unproject(x, y), newZoom);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private boolean onTap(float x, float y) {
        if (isMyLocationButtonShown() && myLocationButton.contains(x, y)) {
            Location location = map.myLocation;
            if (location != null) {
                map.moveCameraTo(new LatLng(location.getLatitude(), location.getLongitude()), Math.max(map.zoom, MY_LOCATION_ZOOM));
            }
            return true;
        }
        double worldSize = getWorldSize(map.zoom);
        float touchRadius = 24 * density;
        Marker tapped = null;
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) continue;
            float mx = screenX(marker.getPosition().longitude, worldSize);
            float my = screenY(marker.getPosition().latitude, worldSize) - touchRadius / 2;
            if (Math.abs(x - mx) <= touchRadius && Math.abs(y - my) <= touchRadius) tapped = marker;
        }
        // A tap on a marker only toggles its info box and the camera stays where it is, unlike the
        // real map's default, which also centres the camera on the tapped marker.
        shownInfoMarker = (tapped == shownInfoMarker) ? null : tapped;
        invalidate();
        performClick();
        return true;
    }

    private boolean isMyLocationButtonShown() {
        return map.myLocationEnabled && map.getUiSettings().isMyLocationButtonEnabled();
    }

    // ---------------------------------------------------------------- layout and drawing

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) map.onViewSized();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        double worldSize = getWorldSize(map.zoom);
        canvas.drawColor(COLOR_BACKGROUND);
        drawGrid(canvas, worldSize);

        for (Polyline polyline : map.polylines) {
            List<LatLng> points = polyline.getPoints();
            if (points.size() < 2) continue;
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float x = screenX(points.get(i).longitude, worldSize);
                float y = screenY(points.get(i).latitude, worldSize);
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            linePaint.setColor(polyline.getColor());
            linePaint.setStrokeWidth(Math.max(1f, polyline.getWidth()));
            canvas.drawPath(path, linePaint);
        }

        Location location = map.myLocation;
        if (map.myLocationEnabled && location != null) {
            float x = screenX(location.getLongitude(), worldSize);
            float y = screenY(location.getLatitude(), worldSize);
            if (location.hasAccuracy()) {
                double metersPerPixel = EARTH_CIRCUMFERENCE_M * Math.cos(Math.toRadians(location.getLatitude())) / worldSize;
                fillPaint.setColor(Color.argb(40, 30, 136, 229));
                canvas.drawCircle(x, y, (float) (location.getAccuracy() / metersPerPixel), fillPaint);
            }
            fillPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, 9 * density, fillPaint);
            fillPaint.setColor(COLOR_MY_LOCATION);
            canvas.drawCircle(x, y, 6 * density, fillPaint);
        }

        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) continue;
            float x = screenX(marker.getPosition().longitude, worldSize);
            float y = screenY(marker.getPosition().latitude, worldSize);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                // With no icon set, a drawn circle on a short stem replaces the real map's default
                // marker image.
                fillPaint.setColor(COLOR_MARKER);
                canvas.drawCircle(x, y - 12 * density, 8 * density, fillPaint);
                canvas.drawLine(x, y - 12 * density, x, y, fillPaint);
            }
            if (marker == shownInfoMarker) drawInfo(canvas, marker, x, y - (icon != null ? icon.getHeight() : 20 * density));
        }

        if (isMyLocationButtonShown()) {
            float size = 40 * density;
            float margin = 12 * density;
            myLocationButton.set(width - margin - size, margin, width - margin, margin + size);
            fillPaint.setColor(0xF0FFFFFF);
            canvas.drawRoundRect(myLocationButton, 4 * density, 4 * density, fillPaint);
            linePaint.setColor(0xFF616161);
            linePaint.setStrokeWidth(2 * density);
            canvas.drawCircle(myLocationButton.centerX(), myLocationButton.centerY(), size / 4, linePaint);
            fillPaint.setColor(0xFF616161);
            canvas.drawCircle(myLocationButton.centerX(), myLocationButton.centerY(), size / 10, fillPaint);
        } else {
            myLocationButton.setEmpty();
        }
    }

    private void drawGrid(Canvas canvas, double worldSize) {
        // One grid square is a map tile of the zoom level where tiles are about 128 dp wide.
        int level = (int) Math.max(0, Math.floor(Math.log(worldSize / (128 * density)) / Math.log(2)));
        double step = 1.0 / Math.pow(2, level);
        double centerX = projectX(map.cameraTarget.longitude);
        double centerY = projectY(map.cameraTarget.latitude);
        double halfWidth = getWidth() / 2.0 / worldSize;
        double halfHeight = getHeight() / 2.0 / worldSize;
        for (double x = Math.floor((centerX - halfWidth) / step) * step; x <= centerX + halfWidth; x += step) {
            float sx = (float) (getWidth() / 2.0 + (x - centerX) * worldSize);
            canvas.drawLine(sx, 0, sx, getHeight(), gridPaint);
        }
        for (double y = Math.floor((centerY - halfHeight) / step) * step; y <= centerY + halfHeight; y += step) {
            float sy = (float) (getHeight() / 2.0 + (y - centerY) * worldSize);
            canvas.drawLine(0, sy, getWidth(), sy, gridPaint);
        }
    }

    private void drawInfo(Canvas canvas, Marker marker, float x, float bottom) {
        String title = marker.getTitle() == null ? "" : marker.getTitle();
        String snippet = marker.getSnippet() == null ? "" : marker.getSnippet();
        if (title.isEmpty() && snippet.isEmpty()) return;
        float padding = 8 * density;
        float lineHeight = textPaint.getFontSpacing();
        float textWidth = Math.max(textPaint.measureText(title), textPaint.measureText(snippet));
        int lines = (title.isEmpty() ? 0 : 1) + (snippet.isEmpty() ? 0 : 1);
        RectF box = new RectF(x - textWidth / 2 - padding, bottom - lines * lineHeight - 2 * padding,
                x + textWidth / 2 + padding, bottom - padding / 2);
        fillPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 4 * density, 4 * density, fillPaint);
        float baseline = box.top + padding - textPaint.ascent();
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (!title.isEmpty()) {
            textPaint.setColor(0xFF212121);
            textPaint.setFakeBoldText(true);
            canvas.drawText(title, x, baseline, textPaint);
            baseline += lineHeight;
        }
        if (!snippet.isEmpty()) {
            textPaint.setColor(0xFF616161);
            textPaint.setFakeBoldText(false);
            canvas.drawText(snippet, x, baseline, textPaint);
        }
        textPaint.setFakeBoldText(false);
    }
}
