// A plain stand-in for Google Play services maps, written for this project: no real map behind it.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Turns points on the earth into pixels on the map view and back: a web-mercator projection of
 * the camera at the time GoogleMap.getProjection() was called (256-pixel tiles, the camera
 * target at the centre of the view, no tilt or bearing). It never changes afterwards, so it may
 * be used from any thread.
 */
public final class Projection {

    static final double TILE_SIZE = 256.0;

    private final LatLng target;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.target = camera.target;
        this.worldSize = worldSize(camera.zoom);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = (unitX(location.longitude) - unitX(target.longitude)) * worldSize;
        // The world repeats sideways: take the copy of the point nearest to the camera target.
        dx = dx - worldSize * Math.floor(dx / worldSize + 0.5);
        double dy = (unitY(location.latitude) - unitY(target.latitude)) * worldSize;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = unitX(target.longitude) + (point.x - width / 2.0) / worldSize;
        double y = unitY(target.latitude) + (point.y - height / 2.0) / worldSize;
        return new LatLng(latitude(y), longitude(x));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds;
        if (width >= worldSize) {
            // The view is wider than the world: every longitude shows.
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, -180.0),
                    new LatLng(farLeft.latitude, Math.nextDown(180.0)));
        } else {
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, farLeft.longitude),
                    new LatLng(farRight.latitude, farRight.longitude));
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** The width of the whole world in pixels at a zoom level. */
    static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2.0, zoom);
    }

    /** Web-mercator x of a longitude, 0 (180 W) to 1 (180 E). */
    static double unitX(double longitude) {
        return longitude / 360.0 + 0.5;
    }

    /** Web-mercator y of a latitude, 0 at the top (about 85 N) to 1 at the bottom. */
    static double unitY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double longitude(double unitX) {
        return (unitX - 0.5) * 360.0;
    }

    static double latitude(double unitY) {
        return Math.toDegrees(Math.atan(Math.sinh((0.5 - unitY) * 2.0 * Math.PI)));
    }
}
