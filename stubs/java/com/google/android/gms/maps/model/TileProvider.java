// A plain stand-in for Google Play services maps, written for this project: no real map behind it.
// Only android-maps-utils' heatmap code uses it; the app does not.
package com.google.android.gms.maps.model;

/**
 * Provides the tiles of a tile overlay.
 */
public interface TileProvider {

    /** The tile to return for "no tile here". */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
