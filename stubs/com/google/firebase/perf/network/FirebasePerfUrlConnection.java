package com.google.firebase.perf.network;

import java.net.URLConnection;

/**
 * Stands in for Firebase Performance Monitoring's FirebasePerfUrlConnection (firebase-perf is not
 * served here): hands back the connection it is given, so the request runs as opened. No network
 * trace is recorded.
 */
public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
