// A plain stand-in for Google Play services maps, written for this project: no real map behind it.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: the target at the centre of the map view, the zoom level, the tilt and
 * the bearing (both always 0 here, as nothing turns or tilts the camera).
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt
                + ", bearing=" + bearing + "}";
    }
}
