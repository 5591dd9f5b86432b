/*
 * Cluster manager that turns clustering off when the map is zoomed far in and otherwise follows an
 * on/off setting. It pushes the result into the ClusterRender renderer after every camera change.
 * setRenderer must be given a ClusterRender before the first camera change, because onCameraChange
 * writes to it directly.
 */
package com.belvalix.trackAndTrace.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.ClusterRenderer;

public class CustomClusterManager<T> extends ClusterManager {

    /**
     * This starts false, so until it is set, pins render unclustered at every zoom. It is read
     * only in onCameraChange, so a change takes effect at the next camera move.
     */
    private boolean mClusteringEnable = false;
    private ClusterRender mClusterRender;

    private final int MAX_ZOOM_WITH_CLUSTERING = 20;


    public CustomClusterManager(Context context, GoogleMap map) {
        super(context, map);
    }

    public CustomClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
        super(context, map, markerManager);
    }

    @Override
    public void setRenderer(ClusterRenderer view) {
        super.setRenderer(view);
        // The cast throws ClassCastException for any renderer that is not a ClusterRender.
        mClusterRender = (ClusterRender) view;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        super.onCameraChange(cameraPosition);

        // At zoom 20 or 21, clustering is off whatever the setting is. At zoom 15, it follows
        // mClusteringEnable.
        if (cameraPosition.zoom >= MAX_ZOOM_WITH_CLUSTERING) {
            mClusterRender.setRenderAsCluster(false);
        } else {
            mClusterRender.setRenderAsCluster(mClusteringEnable);
        }

    }


    public boolean ismClusteringEnable() {
        return mClusteringEnable;
    }

    public void setmClusteringEnable(boolean mClusteringEnable) {
        this.mClusteringEnable = mClusteringEnable;
    }

    public ClusterRender getmClusterRender() {
        return mClusterRender;
    }

    public void setmClusterRender(ClusterRender mClusterRender) {
        this.mClusterRender = mClusterRender;
    }
}
