// A plain stand-in for Google Play services maps, written for this project: no real map behind it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres the camera on a point at a zoom level (the map keeps it within its zoom range). */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Operation() {
            @Override
            public CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    /**
     * Fits the bounds into the map view, less the padding on every side: the camera centres on
     * the bounds' web-mercator centre at the highest zoom at which they fit (fractional, as on a
     * real map), never above the map's maximum zoom; bounds of zero size get the maximum zoom.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Operation() {
            @Override
            public CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
                double width = viewWidth - 2.0 * padding;
                double height = viewHeight - 2.0 * padding;
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                            + "View size is too small after padding is applied.");
                }
                double west = Projection.unitX(bounds.southwest.longitude);
                double east = Projection.unitX(bounds.northeast.longitude);
                if (east < west) {
                    east += 1.0; // the bounds cross the 180th meridian
                }
                double north = Projection.unitY(bounds.northeast.latitude);
                double south = Projection.unitY(bounds.southwest.latitude);

                double zoomX = fitZoom(width, (east - west) * Projection.TILE_SIZE);
                double zoomY = fitZoom(height, (south - north) * Projection.TILE_SIZE);
                float zoom = (float) Math.min(Math.min(zoomX, zoomY), GoogleMap.MAX_ZOOM);

                LatLng centre = east == west && north == south ? bounds.southwest
                        : new LatLng(Projection.latitude((north + south) / 2.0),
                                Projection.longitude((west + east) / 2.0));
                return new CameraPosition(centre, zoom, 0f, 0f);
            }
        });
    }

    /** The zoom at which a span of spanAtZoom0 pixels (at zoom 0) fills the given pixels. */
    private static double fitZoom(double pixels, double spanAtZoom0) {
        if (spanAtZoom0 <= 0) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.log(pixels / spanAtZoom0) / Math.log(2.0);
    }
}
