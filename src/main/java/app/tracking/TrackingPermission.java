package app.tracking;

import android.content.Context;
import android.content.pm.PackageManager;

import app.data.DataStore;
import app.data.JsonData;

/**
 * Whether the user allows app tracking, as recorded in SystemData.isAppTrackingAllowed.
 */
public final class TrackingPermission {

    private TrackingPermission() {
    }

    public static boolean isTrackingAllowed(Context context) {
        JsonData system = DataStore.getInstance().getData("SystemData");
        return system != null && system.getBoolean("isAppTrackingAllowed");
    }

    /**
     * Android has no tracking prompt: tracking is allowed while the app holds the advertising id
     * permission, which is checked again on every resume and recorded in SystemData.
     */
    public static void refresh(Context context) {
        boolean allowed = context.checkSelfPermission("com.google.android.gms.permission.AD_ID") == PackageManager.PERMISSION_GRANTED;
        DataStore.getInstance().putSystemBoolean("isAppTrackingAllowed", allowed);
    }
}
