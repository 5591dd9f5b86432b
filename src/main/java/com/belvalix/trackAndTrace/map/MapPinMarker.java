/*
 * Cluster item holding a fixed position, a drawable resource id and a numeric id. The renderer
 * reads the resource id, and zero means no custom icon.
 */
package com.belvalix.trackAndTrace.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapPinMarker implements ClusterItem {
    /**
     * Fixed at construction; no setter exists.
     */
    private LatLng mPosition;
    private int mItemImage;
    private int id;

    public MapPinMarker(double latitude, double longitude) {
        mPosition = new LatLng(latitude, longitude);
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public int getItemImage() {
        return mItemImage;
    }

    public void setItemImage(int itemImage) {
        this.mItemImage = itemImage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
