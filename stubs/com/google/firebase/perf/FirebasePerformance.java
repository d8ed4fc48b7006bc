package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Stands in for Firebase Performance Monitoring's FirebasePerformance (firebase-perf is not served
 * here): hands out named traces that time themselves locally; nothing is uploaded.
 */
public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
