// Not a Maps API class: the stand-in map's view and state, behind GoogleMap, CameraUpdateFactory
// and UiSettings (the Maps SDK and its renderer come with the Play services app, absent here). It
// sits in this package to read the markers' and lines' package-private state.
// Drawing: a plain background (the style's "geometry" colour), the lines, the markers (icon bitmap
// at its anchor, rotated; a red dot without an icon), the info window shown, and with the
// my-location layer on the last known location (LocationManager) as a blue dot. Web Mercator, 256 dp
// tiles, no tilt or bearing; the camera target sits at the centre of the padded area.
// Camera: a move takes effect at once (getCameraPosition returns it); the listeners hear of it in
// one message posted to the main looper: onCameraMoveStarted(reason), onCameraMove, onCameraIdle
// (moves made before that message runs are reported once, with the first one's reason).
// Touch: a one-finger drag pans, synchronously: started(REASON_GESTURE), a move per step, idle on
// release. A tap on a marker goes to the OnMarkerClickListener; unless it returns true the marker's
// info window is shown and the camera centres on it (REASON_API_ANIMATION). A tap elsewhere hides
// the info window.
package com.google.android.gms.maps.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.GoogleMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers and lines in the order they were added, along with the camera, padding, style
 * colour and the listeners given through setListeners. Changes that alter the picture call
 * invalidate, and onDraw then projects every item through the current camera. Camera moves from
 * the API are merged through pendingReason into one posted dispatchMove, while a drag calls the
 * listeners directly. Marker and Polyline reach back into it through the package-private remove
 * and showInfoWindow. Markers added later are drawn on top and are also hit-tested first by tap.
 */
@SuppressLint("ViewConstructor")
public final class MapSurface extends View {
    private static final int DEFAULT_BACKGROUND = 0xffebe8e2;
    private final float density;
    private final int touchSlop;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable dispatchMove = this::dispatchMove;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private float minZoom = 2, maxZoom = 21;
    private int padLeft, padTop, padRight, padBottom;
    private int background = DEFAULT_BACKGROUND;
    private boolean gesturesEnabled = true, myLocationEnabled, dragging;
    private int pendingReason;
    private float downX, downY, lastX, lastY;
    private GoogleMap.OnCameraIdleListener idleListener;
    private GoogleMap.OnCameraMoveListener moveListener;
    private GoogleMap.OnCameraMoveStartedListener moveStartedListener;
    private GoogleMap.OnMarkerClickListener markerClickListener;
    private GoogleMap.InfoWindowAdapter infoWindowAdapter;

    public MapSurface(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.position == null)
            throw new IllegalArgumentException("no position");
        Marker marker = new Marker(this, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        invalidate();
    }

    void remove(Object item) {
        markers.remove(item);
        polylines.remove(item);
        invalidate();
    }

    void showInfoWindow(Marker marker) {
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null && infoWindowAdapter != null)
            view = infoWindowAdapter.getInfoContents(marker);
        if (view == null)
            return;
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0)
            return;
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap picture = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        for (Marker other : markers)
            other.infoWindow = null;
        marker.infoWindow = picture;
        invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraPosition position, int reason) {
        camera = CameraPosition.fromLatLngZoom(position.target, Math.max(minZoom, Math.min(maxZoom, position.zoom)));
        invalidate();
        if (pendingReason == 0) {
            pendingReason = reason;
            mainHandler.post(dispatchMove);
        }
    }

    private void dispatchMove() {
        int reason = pendingReason;
        pendingReason = 0;
        if (moveStartedListener != null)
            moveStartedListener.onCameraMoveStarted(reason);
        if (moveListener != null)
            moveListener.onCameraMove();
        if (idleListener != null)
            idleListener.onCameraIdle();
    }

    /** The camera showing the bounds, with padding on each side, in the padded area of this map. */
    public CameraPosition fitBounds(LatLngBounds bounds, int padding) {
        if (getWidth() == 0 || getHeight() == 0)
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        return fitBounds(bounds, getWidth() - padLeft - padRight, getHeight() - padTop - padBottom, padding);
    }

    /** The camera showing the bounds, with padding on each side, in a box width x height. */
    public CameraPosition fitBounds(LatLngBounds bounds, int width, int height, int padding) {
        double w = width - 2.0 * padding, h = height - 2.0 * padding;
        if (w <= 0 || h <= 0)
            throw new IllegalStateException("View size is too small after padding is applied.");
        double west = x(bounds.southwest.longitude), east = x(bounds.northeast.longitude);
        double north = y(bounds.northeast.latitude), south = y(bounds.southwest.latitude);
        double tile = 256 * density;
        // Zoom is capped here only at maxZoom. minZoom is applied later, when the result goes
        // through moveCamera.
        double zoom = Math.min(Math.log(w / ((east - west) * tile)), Math.log(h / ((south - north) * tile))) / Math.log(2);
        return CameraPosition.fromLatLngZoom(toLatLng((west + east) / 2, (north + south) / 2), (float) Math.min(zoom, maxZoom));
    }

    public void setMinZoom(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        invalidate();
    }

    public boolean setMapStyle(MapStyleOptions style) {
        int color = DEFAULT_BACKGROUND;
        try {
            JSONArray rules = new JSONArray(style == null ? "[]" : style.json);
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                JSONArray stylers = rule.optJSONArray("stylers");
                // Only rules whose featureType and elementType are both "all"/"geometry" (or
                // absent) are read, and the last color among them wins. Any other rule is skipped,
                // so most of a style has no visible effect here, unlike in Maps. Bad JSON or a
                // colour that Color.parseColor rejects returns false and keeps the old background.
                if (!"all".equals(rule.optString("featureType", "all"))
                        || !"geometry".equals(rule.optString("elementType", "geometry")) || stylers == null)
                    continue;
                for (int j = 0; j < stylers.length(); j++)
                    if (stylers.getJSONObject(j).has("color"))
                        color = Color.parseColor(stylers.getJSONObject(j).getString("color"));
            }
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
        background = color;
        invalidate();
        return true;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The permission check matches Maps, which also throws SecurityException. However, no
        // location updates are requested here. The dot is only the newest last known fix read on
        // each redraw, drawn without Maps' accuracy circle.
        if (enabled && getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        myLocationEnabled = enabled;
        invalidate();
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setListeners(GoogleMap.OnCameraIdleListener idle, GoogleMap.OnCameraMoveListener move,
                             GoogleMap.OnCameraMoveStartedListener moveStarted, GoogleMap.OnMarkerClickListener markerClick,
                             GoogleMap.InfoWindowAdapter adapter) {
        idleListener = idle;
        moveListener = move;
        moveStartedListener = moveStarted;
        markerClickListener = markerClick;
        infoWindowAdapter = adapter;
    }

    // Web Mercator: x and y of a point on a world 1 unit wide, y growing southwards.
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng toLatLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private double scale() {
        return 256 * density * Math.pow(2, camera.zoom);
    }

    private PointF toScreen(LatLng point) {
        double scale = scale();
        float centerX = padLeft + (getWidth() - padLeft - padRight) / 2f;
        float centerY = padTop + (getHeight() - padTop - padBottom) / 2f;
        return new PointF((float) (centerX + (x(point.longitude) - x(camera.target.longitude)) * scale),
                (float) (centerY + (y(point.latitude) - y(camera.target.latitude)) * scale));
    }

    private RectF iconBox(Marker marker) {
        PointF at = toScreen(marker.position);
        Bitmap icon = marker.icon == null ? null : marker.icon.bitmap;
        float width = icon == null ? 16 * density : icon.getWidth();
        float height = icon == null ? 16 * density : icon.getHeight();
        float left = at.x - marker.anchorU * width, top = at.y - marker.anchorV * height;
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(background);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : polylines) {
            Path path = new Path();
            for (int i = 0; i < line.points.size(); i++) {
                PointF p = toScreen(line.points.get(i));
                if (i == 0)
                    path.moveTo(p.x, p.y);
                else
                    path.lineTo(p.x, p.y);
            }
            paint.setColor(line.color);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            if (!marker.visible)
                continue;
            RectF box = iconBox(marker);
            canvas.save();
            canvas.rotate(marker.rotation, box.left + marker.anchorU * box.width(), box.top + marker.anchorV * box.height());
            if (marker.icon != null && marker.icon.bitmap != null) {
                canvas.drawBitmap(marker.icon.bitmap, box.left, box.top, paint);
            } else {
                paint.setColor(0xffea4335);
                canvas.drawCircle(box.centerX(), box.centerY(), box.width() / 2, paint);
            }
            canvas.restore();
        }
        for (Marker marker : markers) {
            if (marker.infoWindow == null || !marker.visible)
                continue;
            RectF box = iconBox(marker);
            float x = box.left + marker.infoWindowAnchorU * box.width();
            float y = box.top + marker.infoWindowAnchorV * box.height();
            canvas.drawBitmap(marker.infoWindow, x - marker.infoWindow.getWidth() / 2f, y - marker.infoWindow.getHeight(), paint);
        }
        Location location = myLocationEnabled ? lastKnownLocation() : null;
        if (location != null) {
            PointF p = toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
            paint.setColor(0xff4285f4);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
    }

    @SuppressLint("MissingPermission")
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime()))
                newest = location;
        }
        return newest;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer drags are followed. Maps' pinch and double-tap zoom, fling, rotate
        // and tilt gestures do nothing here, and gesturesEnabled gates only the pan.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!gesturesEnabled || Math.hypot(event.getX() - downX, event.getY() - downY) < touchSlop)
                        return true;
                    dragging = true;
                    if (moveStartedListener != null)
                        moveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                }
                double scale = scale();
                camera = CameraPosition.fromLatLngZoom(toLatLng(x(camera.target.longitude) - (event.getX() - lastX) / scale,
                        y(camera.target.latitude) - (event.getY() - lastY) / scale), camera.zoom);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                if (moveListener != null)
                    moveListener.onCameraMove();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (idleListener != null)
                        idleListener.onCameraIdle();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    tap(event.getX(), event.getY());
                }
                return true;
        }
        return false;
    }

    private void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.visible && iconBox(marker).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    // Maps animates this default centring on the tapped marker. Here the camera
                    // jumps at once and keeps its zoom.
                    moveCamera(CameraPosition.fromLatLngZoom(marker.position, camera.zoom),
                            GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION);
                }
                return;
            }
        }
        for (Marker marker : markers)
            marker.infoWindow = null;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mainHandler.removeCallbacks(dispatchMove);
        pendingReason = 0;
    }
}
