// A plain stand-in for Google Play services maps, written for this project: no real map behind it.
// Only android-maps-utils' heatmap code uses it; the app does not.
package com.google.android.gms.maps.model;

/**
 * A tile image of a tile overlay: its size in pixels and its encoded image data.
 */
public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
