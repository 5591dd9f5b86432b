// A plain stand-in for Crashlytics, written for this project: nothing is sent anywhere; it
// logs through android.util.Log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting, kept local: exceptions go to the log.
 */
public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void start(Context context) {
        Log.i(TAG, "Crashlytics stand-in started (reports go to the log)");
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
