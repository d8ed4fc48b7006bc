package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stands in for Firebase Performance Monitoring's Trace (firebase-perf is not served here): times
 * the span between start and stop and logs it; nothing is uploaded.
 */
public class Trace {

    private static final String TAG = "Trace";

    private final String name;
    private long startMillis = -1L;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        // A second start restarts the clock here; the library ignores it.
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMillis >= 0L) {
            Log.d(TAG, name + ": " + (SystemClock.elapsedRealtime() - startMillis) + " ms");
            startMillis = -1L;
        }
    }
}
