package app.broadcast;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app's in-process broadcasts (DATA_CHANGED, DATA_LOAD_FINISHED, FETCH_CONTENT_FINISHED) go
 * through the local broadcast manager.
 */
public final class BroadcastHelper {

    private BroadcastHelper() {
    }

    public static LocalBroadcastManager getManager(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
