// Stand-in for Responsys PushIO's PushIOManager (com.pushio.manager), which is not served here.
// Only the members the app calls: getInstance(context) and trackEvent(name). There is no Responsys
// server to send to, so tracked events are kept in order in memory and logged.
package com.pushio.manager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PushIOManager {
    private static PushIOManager instance;

    private final Context context;
    private final List<String> trackedEvents = new ArrayList<>();

    private PushIOManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushIOManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushIOManager(context);
        }
        return instance;
    }

    public synchronized void trackEvent(String eventName) {
        trackedEvents.add(eventName);
        Log.i("PushIOManager", "trackEvent " + eventName + " (" + context.getPackageName() + ")");
    }
}
