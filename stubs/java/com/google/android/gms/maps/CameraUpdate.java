// A plain stand-in for Google Play services maps, written for this project: no real map behind it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
public final class CameraUpdate {

    /** Works out the new camera from the current one and the size of the map view. */
    interface Operation {
        CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight);
    }

    private final Operation operation;

    CameraUpdate(Operation operation) {
        this.operation = operation;
    }

    CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
        return operation.apply(current, viewWidth, viewHeight);
    }
}
