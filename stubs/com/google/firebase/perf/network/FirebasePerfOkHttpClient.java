package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Stands in for Firebase Performance Monitoring's FirebasePerfOkHttpClient (firebase-perf is not
 * served here): runs the OkHttp call. No network trace is recorded.
 */
public final class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
