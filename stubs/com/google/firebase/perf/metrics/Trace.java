// Stand-in for Firebase Performance's Trace (com.google.firebase:firebase-perf), which is not served
// here. A named timer: start() and stop() record the times; nothing is sent anywhere.
package com.google.firebase.perf.metrics;

public class Trace {
    private final String name;
    private long startTimeNanos = -1;
    private long stopTimeNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTimeNanos = System.nanoTime();
        stopTimeNanos = -1;
    }

    public void stop() {
        if (startTimeNanos >= 0 && stopTimeNanos < 0) {
            stopTimeNanos = System.nanoTime();
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Trace(" + name + (stopTimeNanos >= 0 ? ", " + (stopTimeNanos - startTimeNanos) / 1000000 + " ms" : "") + ")";
    }
}
