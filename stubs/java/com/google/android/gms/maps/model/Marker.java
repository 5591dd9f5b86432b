// A plain stand-in for Google Play services maps, written for this project: no real map behind it.
package com.google.android.gms.maps.model;

/**
 * A marker on a map. Markers are made by GoogleMap.addMarker; remove() takes one off its map.
 */
public final class Marker {

    /**
     * Stand-in plumbing: the map a marker lives on (GoogleMap implements it privately; the real
     * library has an internal delegate in this place).
     */
    public interface Host {

        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final Host host;
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;

    /** Stand-in plumbing, used by GoogleMap.addMarker. */
    public Marker(Host host, String id, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.host = host;
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in extra (no such method in the real class): the image, or null for the default. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Shows this marker's info window (and hides any other). */
    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void remove() {
        host.removeMarker(this);
    }

    @Override
    public String toString() {
        return "Marker{id=" + id + ", position=" + position + ", icon=" + icon + "}";
    }
}
