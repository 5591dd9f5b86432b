// A plain stand-in for Google Play services (common), written for this project: no real service
// behind it. The app only names this type in its connection-failed callback.
package com.google.android.gms.common;

/**
 * The outcome of a failed connection to Google Play services.
 */
public final class ConnectionResult {
}
