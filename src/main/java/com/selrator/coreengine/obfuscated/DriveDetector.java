/*
 * Watches location and activity updates between start and stop and ends detection by broadcasting
 * a stop intent. Each location sample is first checked against a timeout, and a timed-out sample
 * broadcasts FALSE_ACTIVITY_RECOGNITION_ACTION. Otherwise processLocation passes the sample
 * through the accuracy filter and both speed filters, then offers it to the detectors, and the
 * first detector that reports a hit supplies the intent. Samples that no detector flags go to the
 * LocationFileWriter and, when logging is enabled, to TripDataLogger. Activity results are checked
 * by DriveStopActivityChecker.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.content.Intent;

import com.selrator.coreengine.sensors.ActivityDataManager;
import com.google.android.gms.location.ActivityRecognitionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DriveDetector {

    private final Context context;
    final private List<BaseDriveDetector<LocationSample2>> detectors = new ArrayList<>();
    private LocationFileWriter tripScorer;
    private DriveStopActivityChecker activityFilter;
    private final DetectionTimeout timeoutCheck;
    private final DataReceiverHub sensorManager;
    private final ActivityDataManager activityManager;
    private boolean running;
    private LocationSample2 lastLocation;
    private final StationaryDetector zeroSpeedFilter;
    private final NegativeSpeedFilter negativeSpeedFilter;
    private final LocationAccuracyFilter accuracyFilter;
    final private boolean activityEnabled;
    /**
     * Stays 0 until a sample with a receive time is processed, and stop does not reset it.
     */
    private long lastTimestamp;

    final private LocationDispatcher.LocationUpdateListener locationCallback =
            new LocationDispatcher.LocationUpdateListener() {
                @Override
                public void onLocationUpdate(LocationSample2 locationSample2) {
                    if (locationSample2 != null) {
                        // The first sample seeds lastLocation, so a timeout on that sample still
                        // has a location to broadcast.
                        if (lastLocation == null)
                            lastLocation = locationSample2;
                        // Samples without a receive time skip the timeout check. A timed-out
                        // sample ends detection without being processed, so lastLocation and
                        // lastTimestamp are not updated from it.
                        if (locationSample2.getTimeReceived() != null &&
                                timeoutCheck.hasTimedOut(locationSample2.getTimeReceived())) {
                            DiagnosticLogger.logDebugToFile(true, "DDI",
                                    "onLocationUpdate", "stopDriveDetectionProcess, " +
                                            "hasDetectionTimedOut");
                            DriveDetector.this.sendStopBroadcast(new Intent(
                                    DriveDetectionManager.FALSE_ACTIVITY_RECOGNITION_ACTION), lastLocation);
                        } else {
                            processLocation(locationSample2);
                        }
                    }
                }
            };

    public void stopDriveDetection() {
        if (running) {
            running = false;
            DiagnosticLogger.logDebugToFile(true, "DDI",
                    "stopDriveDetection",
                    "Stop trip detection");
            synchronized (detectors) {
                detectors.clear();
            }
            sensorManager.removeActivityListenerBinding(locationCallback);
            activityManager.unregisterListener(activityCallback, DeliveryMode.CALLBACK);
        }
    }

    public void startDriveDetection() {
        if (!running) {
            running = true;
            DiagnosticLogger.logDebugToFile(true, "DDI",
                    "startDriveDetection",
                    "Start trip detection");
            // Stop empties the detector list, so each start adds fresh detectors. The activity
            // checker and the file writer are also recreated on each start.
            addDetectors();
            activityFilter = new DriveStopActivityChecker(context);
            tripScorer = new LocationFileWriter();
            sensorManager.addActivityListenerBinding(locationCallback);
            activityManager.registerListener(activityCallback, DeliveryMode.CALLBACK);
        }
    }

    private void addDetectors() {
        detectors.add(new AutomotiveDriveDetector(context));
        detectors.add(new FalseDriveDetector(context));
    }

    private void sendStopBroadcast(Intent x, LocationSample2 locationSample2) {
        // Detection stops before the broadcast is built, which unregisters both listeners and
        // clears the detectors.
        stopDriveDetection();
        // Flushes with true only when the intent's action is DRIVE_DETECTION_TRIGGER_ACTION; every
        // other action passes false.
        if (tripScorer != null)
            tripScorer.flushLocations(Objects.equals(x.getAction(),
                    DriveDetectionManager.DRIVE_DETECTION_TRIGGER_ACTION));
        if (locationSample2 != null) {
            x.putExtra("last_processed_location", locationSample2.getLocation());
        }
        x.putExtra("last_received_ts", lastTimestamp);
        context.sendBroadcast(x);
    }

    private void processLocation(LocationSample2 locationSample2) {
        DiagnosticLogger.logDebugToFile(true, "DDI",
                "processLocationUpdates",
                "Speed: " + locationSample2.getSpeed() + ", Location: " + locationSample2.getLocation().getLatitude() + ", " + locationSample2.getLocation().getLongitude());

        // A true result rejects the sample. It skips the speed filters and detectors but, like a
        // speed-filtered sample, still updates lastTimestamp and lastLocation at the end.
        if (!accuracyFilter.test(locationSample2)) {
            if (zeroSpeedFilter.test(locationSample2)
                    || negativeSpeedFilter.test(locationSample2)) {
                DiagnosticLogger.logDebugTagged("DDI",
                        "processLocationUpdates",
                        "mZeroGpsSpeedFilter/mNegativeGpsSpeedFilter filtered point");
            } else {
                synchronized (detectors) {
                    // Detectors are asked in insertion order, so the first that returns true
                    // decides the intent and later detectors never see this sample.
                    for (int d = 0; d < detectors.size(); d++) {
                        if (detectors.get(d).detect(locationSample2)) {
                            // With no earlier timestamp, lastTimestamp becomes this sample's time
                            // minus 10 (for example, 5000 gives 4990), so the broadcast does not
                            // carry 0.
                            if (lastTimestamp == 0){
                                Long ts = locationSample2.getTimeReceived();
                                if (ts != null) {
                                    lastTimestamp = ts - 10;
                                }
                            }
                            // The intent is fetched before sendStopBroadcast clears the list
                            // through the reentrant lock. The return then leaves the loop, which
                            // must not continue over the emptied list.
                            sendStopBroadcast(detectors.get(d).getIntent(), lastLocation);
                            return;
                        }
                    }
                }

                if (tripScorer != null) {
                    tripScorer.addLocation(locationSample2);
                }

                if (activityEnabled) {
                    TripDataLogger.appendLocationData(locationSample2);
                }
            }
        }

        // Reached for every sample that no detector flagged, whether or not it was filtered.
        Long ts = locationSample2.getTimeReceived();
        if (ts != null) {
            lastTimestamp = ts;
        }

        lastLocation = locationSample2;
    }

    private final ActivityDataManager.ActivityUpdateListener activityCallback = new ActivityDataManager.ActivityUpdateListener() {
        @Override
        public void onActivityResult(ActivityRecognitionResult result) {
            if (activityEnabled) {
                TripDataLogger.appendMotionData(result);
            }
            // Check if this data triggers a drive stop
            if (activityFilter != null && activityFilter.detect(result)) {
                // activityFilter is null until the first start, which the null check above covers.
                // A hit stops detection the same way a location detector does.
                sendStopBroadcast(activityFilter.getIntent(), lastLocation);
            }
        }
    };

    public DriveDetector(Context context) {
        this.context = context;
        this.sensorManager = DataReceiverHub.getInstance(context);
        this.activityManager = ActivityDataManager.getInstance(context);
        this.zeroSpeedFilter = new StationaryDetector();
        this.negativeSpeedFilter = new NegativeSpeedFilter();
        this.accuracyFilter = new LocationAccuracyFilter();
        // Read once here, so changing the logging setting later does not affect this instance.
        this.activityEnabled = DebugLog.isLoggingEnabled();
        this.timeoutCheck = new DetectionTimeout();
    }
}
