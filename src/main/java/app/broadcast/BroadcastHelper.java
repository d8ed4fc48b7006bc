/*
 * Wraps the local broadcast manager, which delivers intents only to receivers in the same process.
 * Each getInstance call builds a new helper, but they all share the application's single manager,
 * so a receiver registered through one helper can be unregistered through another.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app's in-process broadcasts (DATA_CHANGED, DATA_LOAD_FINISHED, FETCH_CONTENT_FINISHED) go
 * through the local broadcast manager: getManager sends, getInstance registers receivers.
 */
public final class BroadcastHelper {

    private final LocalBroadcastManager manager;

    private BroadcastHelper(Context context) {
        this.manager = LocalBroadcastManager.getInstance(context);
    }

    public static BroadcastHelper getInstance(Context context) {
        return new BroadcastHelper(context);
    }

    public static LocalBroadcastManager getManager(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    /**
     * Pass the same receiver object that was given to register.
     */
    public void unregister(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
