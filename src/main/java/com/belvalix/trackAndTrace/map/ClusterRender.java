/*
 * Draws map markers for MapPinMarker items and their clusters. A single item gets its own drawable
 * resource when one is set. A cluster gets a bitmap built from one inflated layout, with the item
 * count as text. Whether a group is drawn as a cluster at all depends on the library's own
 * decision and also on a flag that the cluster manager resets on each camera change.
 */
package com.belvalix.trackAndTrace.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belvalix.trackAndTrace.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

public class ClusterRender extends DefaultClusterRenderer<MapPinMarker> {

    /**
     * The icon generator, the inflated view and its image are created once in the constructor and
     * reused for every cluster icon, so each render overwrites the same view before making its
     * bitmap.
     */
    private final IconGenerator mClusterIconGenerator;
    private final View mClusterView;
    private final ImageView mImageView;
    private boolean mRenderAsCluster = true;


    public ClusterRender(Context context, GoogleMap map, ClusterManager clusterManager) {
        super(context, map, clusterManager);
        mClusterIconGenerator = new IconGenerator(context);
        mClusterView = LayoutInflater.from(context).inflate(R.layout.cluster_icon, null);
        mImageView = (ImageView) mClusterView.findViewById(R.id.cluster_image);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapPinMarker markerItem, MarkerOptions markerOptions) {
        // Zero is the unset int default, so a pin without an image keeps the library's default
        // marker.
        if (markerItem.getItemImage() != 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerItem.getItemImage()));
        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MapPinMarker> cluster, MarkerOptions markerOptions) {
        // Clearing the background leaves the generated bitmap showing only the inflated layout.
        mClusterIconGenerator.setBackground(null);
        mImageView.setImageResource(R.drawable.cluster_region);
        mClusterIconGenerator.setContentView(mClusterView);
        // The cluster size is passed as the icon text, for example "12" for a cluster of twelve
        // items.
        Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }


    @Override
    protected boolean shouldRenderAsCluster(Cluster<MapPinMarker> cluster) {
        // This short-circuits: while the flag is off, the library's own size check is never
        // consulted and every group is drawn as separate items.
        return mRenderAsCluster && super.shouldRenderAsCluster(cluster);
    }

    public void setRenderAsCluster(boolean renderAsCluster) {
        mRenderAsCluster = renderAsCluster;
    }
}
