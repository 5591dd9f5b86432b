// A plain stand-in for Google Play services maps, written for this project: no real map behind it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image. It remembers what it was made from: a drawable resource id or a bitmap.
 */
public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in extra (no such method in the real class): the resource id it came from, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in extra (no such method in the real class): the bitmap it came from, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String toString() {
        return bitmap != null ? "BitmapDescriptor{bitmap=" + bitmap + "}"
                : "BitmapDescriptor{resourceId=0x" + Integer.toHexString(resourceId) + "}";
    }
}
