/*
 * Decides from one location sample at a time whether driving has started, by comparing the
 * sample's speed in mph with the trigger speed from the remote automotiveTripStart config. When a
 * sample triggers, its Location is kept and getIntent attaches it as the location extra of the
 * drive-detection broadcast. That extra is null until detect has returned true once.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripStartConfig;

public class AutomotiveDriveDetector extends BaseDriveDetector<LocationSample2> {
    @Override
    public Intent getIntent() {
        return new Intent(DriveDetectionManager.DRIVE_DETECTION_TRIGGER_ACTION).putExtra("location", this.lastLocation);
    }

    private final LocationAccuracyFilter speedFilter = new LocationAccuracyFilter();
    private Location lastLocation;

    @Override
    public boolean detect(LocationSample2 locationSample2) {
        Float speed;
        AutomotiveTripStartConfig config = RemoteConfig.getEventConfigByName("automotiveTripStart", AutomotiveTripStartConfig.class);
        // A sample without speed counts as 0 mph.
        if (locationSample2.getSpeed() != null) {
            speed = locationSample2.getSpeedMph();
        } else {
            speed = Float.valueOf(0.0f);
        }
        // Samples this filter flags are rejected before speed is checked.
        if (this.speedFilter.test(locationSample2)) {
            return false;
        }
        // A missing config never triggers; with a 15 mph threshold, 14.9 mph returns false and
        // 15.0 returns true.
        if (config == null || !(speed.floatValue() >= config.getTriggerSpeedMph())) {
            return false;
        }
        DebugLog.storeDeviceLocale(this.context, locationSample2);
        DiagnosticLogger.logDebugToFile(true, "DDP", "shouldStopDriveDetection", "Drive Detected!! - Speed : " + locationSample2.getSpeedMph());
        this.lastLocation = locationSample2.getLocation();
        return true;
    }

    public AutomotiveDriveDetector(Context context) {
        super(context);
    }
}
