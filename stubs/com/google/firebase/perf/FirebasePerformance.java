// Stand-in for Firebase Performance (com.google.firebase:firebase-perf), which is not served here.
// Only the members the app calls: getInstance() and newTrace(name).
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
