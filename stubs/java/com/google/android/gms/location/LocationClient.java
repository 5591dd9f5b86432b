// A plain stand-in for Google Play services (location), written for this project: no real
// location service behind it.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * A location client. connect() always succeeds: as with the real client the callbacks'
 * onConnected(null) arrives later, posted to the main looper, unless disconnect() comes first.
 */
public class LocationClient implements GooglePlayServicesClient {

    private final ConnectionCallbacks connectionCallbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override
    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                connectionCallbacks.onConnected(null);
            }
        });
    }

    @Override
    public void disconnect() {
        // As with the real client, an asked-for disconnect does not call onDisconnected().
        connecting = false;
        connected = false;
    }
}
