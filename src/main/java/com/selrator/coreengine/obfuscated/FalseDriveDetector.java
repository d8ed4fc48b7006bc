/*
 * Judges a drive to be false by looking only at the first ten samples this detector receives. If
 * fewer than three of them are at 5 mph or more, it records an end time under MWP and keeps the
 * tenth sample's location for the FALSE_ACTIVITY_RECOGNITION_ACTION intent.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class FalseDriveDetector extends BaseDriveDetector<LocationSample2> {
    private List<LocationSample2> sampleWindow = new ArrayList<>();
    private Location stopLocation;
    private boolean collecting = true;

    @Override
    public Intent getIntent() {
        return new Intent(DriveDetectionManager.FALSE_ACTIVITY_RECOGNITION_ACTION)
                .putExtra("last_processed_location", stopLocation);
    }

    @Override
    public boolean detect(LocationSample2 x) {
        if (!collecting || sampleWindow.size() > 10)
            return false;
        sampleWindow.add(x);
        if (sampleWindow.size() == 10) {
            // Collecting stops at the tenth sample whatever the result, so every later call
            // returns false. With two fast points in the ten the detector triggers; with three it
            // does not.
            collecting = false;
            int highSpeedPoints = 0;
            for (LocationSample2 s : sampleWindow) {
                if (s.getSpeedMph() >= 5) {
                    highSpeedPoints++;
                }
            }
            if(highSpeedPoints < 3) {
                DiagnosticLogger.logDebugTagged("DDMWP", "shouldStopDriveDetectionInternal",
                        "False Drive Detected!!");
                if (context != null) {
                    TripEventCache.recordEndTime(context, "MWP");
                }
                stopLocation = x.getLocation();
                return true;
            }
        }
        return false;
    }

    public FalseDriveDetector(Context context) {
        super(context);
    }
}
