/*
 * Keeps released LocationSample2 objects in one static stack; release is synchronized on the
 * class, so concurrent releases cannot push the stack past its cap.
 */
package com.selrator.coreengine.obfuscated;

import java.util.ArrayDeque;

/**
 * Where TripManager hands back the location samples it has written to the raw-data file. Released
 * samples are kept, up to a fixed number, for reuse; nothing in the engine takes them out again
 * yet, so the pool only bounds how many stay referenced.
 */
public final class LocationSamplePool {
    /** No size is given in the code; one trip batch worth of samples is kept. */
    private static final int MAX_SIZE = 100;
    private static final ArrayDeque<LocationSample2> POOL = new ArrayDeque<>();

    private LocationSamplePool() {
    }

    public static synchronized void release(LocationSample2 sample) {
        // Null samples are ignored, and once MAX_SIZE samples are held, further releases are
        // dropped rather than displacing older ones.
        if (sample != null && POOL.size() < MAX_SIZE) {
            POOL.push(sample);
        }
    }
}
