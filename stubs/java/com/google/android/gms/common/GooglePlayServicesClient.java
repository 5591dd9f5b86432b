// A plain stand-in for Google Play services (common), written for this project: no real service
// behind it.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client of Google Play services that connects and disconnects.
 */
public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    /** Told when the client has connected or has lost its connection. */
    interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    /** Told when the client could not connect. */
    interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }
}
