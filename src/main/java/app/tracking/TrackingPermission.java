package app.tracking;

import android.content.Context;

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
}
