// A plain stand-in for Google Play services maps, written for this project: no real map behind it.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing. It keeps its markers, its map type, its UI settings and its camera,
 * and looks at a fixed view of VIEW_WIDTH x VIEW_HEIGHT pixels. Moving the camera (moveCamera,
 * or animateCamera, which moves at once) tells the camera-change listener, as a real map does.
 * Only one info window shows at a time; showing it asks the info-window adapter for its view.
 *
 * Stand-in extras, standing for the user's finger: tapMarker(Marker), tapMap(LatLng); and
 * getMarkers() to see what the map shows.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final int VIEW_WIDTH = 1080;
    static final int VIEW_HEIGHT = 1920;
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** Returns true if it handled the click, false to let the map do its default. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole info window, or null to use getInfoContents in a default frame. */
        View getInfoWindow(Marker marker);

        /** The contents of a default info window, or null for the default contents. */
        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private Marker infoWindowMarker;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void removeMarker(Marker marker) {
            synchronized (markers) {
                markers.remove(marker);
            }
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
            }
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (!isOnMap(marker)) {
                return;
            }
            infoWindowMarker = marker;
            if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
                infoWindowAdapter.getInfoContents(marker);
            }
        }
    };

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, "m" + nextMarkerId++, options);
        synchronized (markers) {
            markers.add(marker);
        }
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, VIEW_WIDTH, VIEW_HEIGHT));
    }

    /** Moves the camera at once (there is no animation to watch). */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = zoom == position.zoom ? position
                : new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    /** A projection of the current camera; it does not follow later camera moves. */
    public Projection getProjection() {
        return new Projection(camera, VIEW_WIDTH, VIEW_HEIGHT);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** There is no location device behind the stand-in, so this changes nothing. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Stand-in extra: the markers now on the map, in the order added. */
    public List<Marker> getMarkers() {
        synchronized (markers) {
            return new ArrayList<Marker>(markers);
        }
    }

    /**
     * Stand-in extra: the user taps a marker. The marker-click listener is told; if it returns
     * false (or there is none) the map does its default, as a real map does: it shows the
     * marker's info window and centres the camera on the marker (keeping the zoom).
     *
     * @return what the listener returned (false if there is none)
     * @throws IllegalArgumentException if the marker is not on this map
     */
    public boolean tapMarker(Marker marker) {
        if (!isOnMap(marker)) {
            throw new IllegalArgumentException("no such marker to tap on the map: " + marker);
        }
        boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!handled && isOnMap(marker)) {
            marker.showInfoWindow();
            setCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing));
        }
        return handled;
    }

    /**
     * Stand-in extra: the user taps the map at a point (not on a marker). As on a real map, the
     * info window that shows, if any, closes, and the map-click listener is told.
     */
    public void tapMap(LatLng point) {
        infoWindowMarker = null;
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    private boolean isOnMap(Marker marker) {
        synchronized (markers) {
            return markers.contains(marker);
        }
    }
}
