/*
 * Records one trip at a time. startTripRecording2 builds a KernelTripRecorder with point filters
 * and event processors, and the recorder reports back through the inner TripStatusListenerImpl and
 * the KernelCallbacks methods here. Each location update grows a TripRecord whose fields serve as
 * running totals: distance, low-speed distance, average and maximum speed, idle time and duration.
 * Once per configured save interval, and again at trip end, updateTripData filters the buffered
 * points, sends them to the location handler and trip manager, and passes the resulting TripData
 * to the event listener. The tripRecorder and tripManager fields mark a trip in progress, and
 * onTripStopped clears both so a new trip can start.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.driving.CoreEngineManager;
import com.selrator.coreengine.remoteconfig.beans.Event;
import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripStopConfig;
import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripSummaryConfig;
import com.selrator.drivingenginekernel.beans.KernelDrivingEvent;
import com.selrator.drivingenginekernel.beans.TripData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The recorder, filters, event processors and trip manager all receive this instance, so they
 * reach its logging, time zone and logCode stop hook through KernelCallbacks.
 */
public class DekKernel implements KernelCallbacks {
    /**
     * Holds the per-trip totals. getOrCreateRecorder creates a new instance whenever it builds a
     * recorder, so every field starts fresh for each trip.
     */
    private class TripStatusListenerImpl implements KernelTripRecorder.TripStatusListener {
        /**
         * Created on the first point of a trip. Its update result is written to the altitude
         * field, which updateTripSummaryForPreviousTrip fills from getMaximumSpeed when rebuilding
         * a trip.
         */
        private RollingMaxAverager altCalculator;
        /**
         * Stays null until the first non-null point arrives during a trip. onTripStopped takes a
         * null value as "no summary" and skips the final save.
         */
        private TripRecord currenttrip;
        private TripHistogram histogram;
        /**
         * Raw points received since the last save. They are passed to updateTripData in a separate
         * list and cleared after each save.
         */
        private final List<GpsSensorData> points = new ArrayList<>();
        /**
         * Counts points for the average speed. For example, speeds 10, 20 and 30 give total 60 and
         * samples 3, so the longitude field becomes 20.
         */
        private int samples;
        /**
         * True while no slow-down snapshot is held. It is set false once tempTrip is cloned and
         * set true again when speed rises, so tempTrip reflects the first point of the current
         * slow stretch.
         */
        private boolean savePreviousData = true;
        /**
         * Sensor time of the first point with speed at or below zero, or 0 while moving. It is
         * used to add stop gaps to the idle total.
         */
        private long stoppedTime;
        /**
         * Snapshot of currenttrip taken just before the first point under the stop-speed
         * threshold. onTripStopped may roll back to it.
         */
        private TripRecord tempTrip;
        private float total;
        /**
         * Despite the name, this is reset on every periodic save, so shouldSaveTrip measures the
         * time since the last save.
         */
        private long tripstartTime = System.currentTimeMillis();

        /**
         * Rebuilds a TripRecord from TripData that already holds a start location. Each stored
         * value goes back into the field onLocationUpdate2 uses for it: distance into accuracy,
         * average speed into longitude, maximum speed into altitude, idle seconds into timestamp
         * milliseconds and the parsed start time into endTime. Null data yields an empty record.
         * An exception is logged and keeps the fields already set.
         */
        private TripRecord updateTripSummaryForPreviousTrip(TripData tripData) {
            TripRecord tripSummary = new TripRecord();
            if (tripData != null) {
                try {
                    tripSummary.setTripId(tripData.getStartLocation());
                    // Uses the same pattern that onLocationUpdate2 formats the start time with, so
                    // the parsed value matches the stored one.
                    tripSummary.setEndTime(TripUtil.parseTimeMillis(tripData.getStartTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", DekKernel.this));
                    tripSummary.setAccuracy((float) tripData.getDistanceCovered());
                    tripSummary.setLongitude((float) tripData.getAverageSpeed());
                    tripSummary.setAltitude((float) tripData.getMaximumSpeed());
                    // Converts idle seconds to the milliseconds that onLocationUpdate2
                    // accumulates; for example, 45 becomes 45000.
                    tripSummary.setTimestamp(((long) tripData.getIdleTime()) * 1000);
                    // Nested try, so a malformed research string only loses the extras and keeps
                    // the fields restored above.
                    try {
                        String researchDataAsString = tripData.getResearchData();
                        StringBuilder sb = new StringBuilder();
                        sb.append("researchDataAsString : ");
                        sb.append(researchDataAsString);
                        DekKernel.this.logTagged(false, "K_CON", "updateTripSummaryForPreviousTrip", sb.toString());
                        // A null or empty string leaves extras null. onLocationUpdate2 then
                        // substitutes an empty BucketedStats.
                        if (researchDataAsString != null && researchDataAsString.length() > 0) {
                            tripSummary.setExtras((BucketedStats) new Gson().fromJson(researchDataAsString, BucketedStats.class));
                        }
                    } catch (Exception e) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("ResearchData : ");
                        sb2.append("Exception: ");
                        sb2.append(e.getLocalizedMessage());
                        DiagnosticLogger.logWithLevel(true, "K_CON", "updateTripSummaryForPreviousTrip", sb2.toString());
                    }
                } catch (Exception e2) {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("Exception: ");
                    sb3.append(e2.getLocalizedMessage());
                    DiagnosticLogger.logWithLevel(true, "K_CON", "updateTripSummaryForPreviousTrip", sb3.toString());
                }
            }
            return tripSummary;
        }

        TripStatusListenerImpl() {
        }

        /**
         * Called by the recorder when the trip ends. It finalises currenttrip, possibly rolls it
         * back to the slow-down snapshot, and flushes buffered points plus drained events through
         * updateTripData. It then tears down tripManager and tripRecorder. The teardown runs
         * whether or not a summary existed, and after it isTripInProgress returns false and
         * startTripRecording2 accepts a new trip.
         */
        @Override
        public void onTripStopped(int terminationType, KernelTripRecorder recorder) {
            if (this.currenttrip != null) {
                TripRecord tripRecord = this.tempTrip;
                // Roll back to the snapshot taken when the vehicle slowed down
                if (!(tripRecord == null || (terminationType != 14 && terminationType != 3))) {
                    try {
                        // If cloning fails, currenttrip keeps its full totals and the failure is
                        // only logged.
                        this.currenttrip = (TripRecord) tripRecord.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        StringBuilder sb = new StringBuilder();
                        sb.append("Exception ");
                        sb.append(e.getLocalizedMessage());
                        DiagnosticLogger.logWithLevel(true, "K_CON", "onTripStopped", sb.toString());
                    }
                }
                this.tempTrip = null;
                // The validity check runs on the possibly rolled-back record, so the discarded
                // slow stretch counts toward neither distance nor duration.
                int terminationId = DekKernel.this.isValidTrip(this.currenttrip) ? 1 : 0;
                this.currenttrip.setTransitionType(terminationId);
                this.currenttrip.setActivityType(terminationType);
                // Marking the record valid sends updateTripData down its trip-end branch, which
                // calls onEventDetectedWithFlag with true. Periodic saves carry false.
                this.currenttrip.setValid(true);
                // updateTripData clears and refills the list it receives, so a separate list is
                // passed in and points is cleared on its own afterwards.
                List<GpsSensorData> updateDrivingRecord = new ArrayList<>();
                if (this.points.size() > 0) {
                    updateDrivingRecord.addAll(this.points);
                }
                DekKernel.this.updateTripData(this.currenttrip, updateDrivingRecord, recorder.drainTripData());
                this.points.clear();
                if (DekKernel.this.eventListener == null) {
                    DekKernel.this.logTagged(false, "onTripStopped", "mEventListener == null for onTripRecordingStopped", new String[0]);
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Trip stopped with termination type: ");
                    sb2.append(terminationType);
                    sb2.append(" and Termination ID = ");
                    sb2.append(terminationId);
                    String strTermination = sb2.toString();
                    DebugLog.handleUserFriendlyLog(strTermination, CoreEngineManager.getContext());
                    DiagnosticLogger.logDebugToFile(true, "K_CON", "onTripStopped", strTermination);
                    // The listener receives the recorder's last location in both branches, but
                    // only when a listener is set.
                    DekKernel.this.eventListener.onLocationUpdate(recorder.getLastLocation());
                }
            } else {
                DekKernel.this.logTagged(false, "K_CON", "onTripStopped", "Summary is null ");
                if (DekKernel.this.eventListener != null) {
                    DekKernel.this.eventListener.onLocationUpdate(recorder.getLastLocation());
                }
            }
            // releaseTripRecording dereferences tripManager, so this teardown relies on
            // startTripRecording2 having created it.
            DekKernel.this.releaseTripRecording();
            DekKernel.this.tripRecorder = null;
        }

        /**
         * Handles each point. Points are ignored unless a trip is in progress. The first point
         * creates the trip state, either continuing from TripData that already has a start
         * location or starting fresh at this point. Every point then updates the slow-down
         * snapshot, histogram, distance totals, maximum speed, idle time, average speed and
         * duration. It saves once the save interval has passed and finally checks the distance and
         * time limits. Any exception is logged and the point is dropped.
         */
        @Override
        public void onLocationUpdate2(GpsSensorData loc, KernelTripRecorder recorder) {
            try {
                if (DekKernel.this.isTripInProgress()) {
                    if (loc == null) {
                        DekKernel.this.logTagged(false, "K_CON", "onLocationUpdate", "LocationEx object is null");
                    } else {
                        if (this.currenttrip == null) {
                            // The TripData comes from the trip manager created in
                            // startTripRecording2.
                            TripData data = DekKernel.this.tripManager.getTripData();
                            // Starting the save clock at the first point means the first periodic
                            // save comes one full interval later.
                            this.tripstartTime = loc.getSensorTime();
                            long startTime = loc.getSensorTime();
                            this.currenttrip = new TripRecord();
                            this.tempTrip = new TripRecord();
                            this.altCalculator = new RollingMaxAverager(DekKernel.this);
                            this.currenttrip.setValid(false);
                            // A non-empty start location means TripData was already started, so
                            // the record is rebuilt from it and the totals continue from the
                            // stored values. Only the fresh-start branch below notifies
                            // onEventDetected.
                            if (!StringUtils2.isEmpty(data.getStartLocation())) {
                                DekKernel.this.logTagged(false, "K_CON", "onLocationUpdate", "update the trip summary with the previous tripData!!!");
                                this.currenttrip = updateTripSummaryForPreviousTrip(data);
                            } else {
                                TripRecord tripRecord = this.currenttrip;
                                StringBuilder sb = new StringBuilder();
                                sb.append(loc.getLatitude());
                                sb.append(",");
                                sb.append(loc.getLongitude());
                                // The trip id field holds the first point as "lat,lon", for
                                // example "40.1,-75.2".
                                tripRecord.setTripId(sb.toString());
                                // endTime holds the start sensor time. Both the duration in
                                // onLocationUpdate2 and the time limit in checkMaxTripLimits are
                                // measured from it.
                                this.currenttrip.setEndTime(startTime);
                                data.setStartLocation(this.currenttrip.getTripId());
                                // Formatted with the pattern that updateTripSummaryForPreviousTrip
                                // parses back.
                                data.setStartTime(TripUtil.formatTimeW3C(this.currenttrip.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", DekKernel.this));
                                data.setTripStartDateTime(new Date(startTime));
                                data.setTripStartEpoch(this.currenttrip.getEndTime());
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("TRIP START DETAILS -- ");
                                sb2.append("Start time: ");
                                sb2.append(data.getStartTime());
                                sb2.append(", ");
                                sb2.append("Start location: ");
                                sb2.append(data.getStartLocation());
                                DekKernel.this.logLines(sb2.toString());
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append("TripID:");
                                sb3.append(data.getTripId());
                                sb3.append(", ");
                                sb3.append("Start time: ");
                                sb3.append(data.getStartTime());
                                sb3.append(", ");
                                sb3.append("Start locations: ");
                                sb3.append(data.getStartLocation());
                                DekKernel.this.logTagged(false, "K_CON", "onLocationUpdate", sb3.toString());
                                if (DekKernel.this.eventListener != null) {
                                    DekKernel.this.logTagged(false, "K_CON", "onLocationUpdate", "onTripRecordingStarted call back called with data");
                                    DekKernel.this.eventListener.onEventDetected(TripUtil.copyTripInfo(data));
                                } else {
                                    DekKernel.this.logTagged(false, "K_CON", "onLocationUpdate", "mEventListener == null for onTripRecordingStarted(trip data)");
                                }
                            }
                            DekKernel.this.logTagged(false, "K_CON", "onLocationUpdate", "New trip start time " + startTime);
                            // Extras are null on a fresh start, or when the stored research data
                            // was empty or failed to parse.
                            if (this.currenttrip.getExtras() == null) {
                                this.currenttrip.setExtras(new BucketedStats());
                            }
                            // Built over the time, distance and speed bucket data of currenttrip's
                            // extras.
                            this.histogram = new TripHistogram(DekKernel.this, this.currenttrip.getExtras().getTimeBuckets(), this.currenttrip.getExtras().getDistanceBuckets(), this.currenttrip.getExtras().getSpeedBuckets());
                        }
                        // Keep a snapshot of the trip from the moment the speed first drops below the stop threshold
                        if (loc.getSpeedMph() < RemoteConfig.getConfigOrNew("automotiveTripStop", AutomotiveTripStopConfig.class).getLocationEndTimeSpeedInMPH()) {
                            if (this.savePreviousData) {
                                try {
                                    this.tempTrip = (TripRecord) this.currenttrip.clone();
                                    this.savePreviousData = false;
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                    StringBuilder sb4 = new StringBuilder();
                                    sb4.append(":");
                                    sb4.append(e.getLocalizedMessage());
                                    DiagnosticLogger.logWithLevel(true, "K_CON", "onLocationUpdate", sb4.toString());
                                }
                            }
                        } else {
                            // A speed at or above the threshold drops the snapshot and allows a
                            // new one at the next slow point.
                            this.tempTrip = null;
                            this.savePreviousData = true;
                        }
                        // Histogram errors are logged and do not stop the remaining totals from
                        // updating.
                        try {
                            if (this.histogram != null) {
                                this.histogram.addSample(loc.getSensorTime(), loc.getDistanceMiles());
                            }
                        } catch (Exception e2) {
                            StringBuilder sb5 = new StringBuilder();
                            sb5.append("processGPSGapUpdate : ");
                            sb5.append("Exception : ");
                            sb5.append(e2.getLocalizedMessage());
                            DiagnosticLogger.logWithLevel(true, "K_CON", "onLocationUpdate", sb5.toString());
                        }
                        GpsSensorData loc2 = loc;
                        float interval = loc.getDistanceMiles();
                        // Points with getSpeedMph below 5 also add their distance to the latitude
                        // field, which therefore sums the low-speed share of the distance.
                        if (loc2.getSpeedMph() < 5.0f) {
                            TripRecord tripRecord2 = this.currenttrip;
                            tripRecord2.setLatitude(tripRecord2.getLatitude() + interval);
                        }
                        TripRecord tripRecord3 = this.currenttrip;
                        // The accuracy field is the running distance sum in miles. isValidTrip and
                        // checkMaxTripLimits compare it with the configured limits.
                        tripRecord3.setAccuracy(tripRecord3.getAccuracy() + interval);
                        this.currenttrip.setAltitude(this.altCalculator.update(loc2));
                        // Idle time: a stop starts at the first point with speed at or below zero
                        // and ends at the next point with speed above zero, when the gap is added.
                        // For example, stopping at 1000 and moving at 31000 adds 30000 ms.
                        if (this.stoppedTime > 0) {
                            if (loc2.getSpeedMph() > 0.0f) {
                                this.currenttrip.setTimestamp(this.currenttrip.getTimestamp() + (loc2.getSensorTime().longValue() - this.stoppedTime));
                                this.stoppedTime = 0;
                            }
                        } else if (loc2.getSpeedMph() <= 0.0f) {
                            this.stoppedTime = loc2.getSensorTime();
                        }
                        // Zero-speed points are included, so stops lower the average.
                        this.total += loc2.getSpeedMph();
                        this.samples++;
                        this.points.add(loc2);
                        if (this.samples > 0) {
                            this.currenttrip.setLongitude(this.total / ((float) this.samples));
                        }
                        StringBuilder sb6 = new StringBuilder();
                        sb6.append(loc2.getLatitude());
                        sb6.append(",");
                        sb6.append(loc2.getLongitude());
                        this.currenttrip.setLabel(sb6.toString());
                        this.currenttrip.setElapsedTime(loc2.getSensorTime().longValue());
                        this.currenttrip.setLastUpdateTime(loc2.getTimeReceived().longValue());
                        // The startTime field becomes the duration in seconds since the first
                        // point. For example, a latest time of 125000 ms after a start at 0 gives
                        // 125.
                        this.currenttrip.setStartTime((this.currenttrip.getElapsedTime() - this.currenttrip.getEndTime()) / 1000);
                        // A periodic save moves the save clock to this point. The record is not
                        // yet marked valid, so the listener gets the flag false.
                        if (shouldSaveTrip()) {
                            DekKernel.this.logTagged(false, "K_CON", "onLocationUpdate", "invoking updateTripData!");
                            this.tripstartTime = this.currenttrip.getElapsedTime();
                            List<GpsSensorData> updateDrivingRecord2 = new ArrayList<>();
                            if (this.points != null && this.points.size() > 0) {
                                updateDrivingRecord2.addAll(this.points);
                            }
                            DekKernel.this.updateTripData(this.currenttrip, updateDrivingRecord2, DekKernel.this.tripRecorder.drainTripData());
                            this.points.clear();
                        }
                        // Runs after the save so the limit check sees this point's totals. When a
                        // limit is exceeded it stops the trip through logCode(10).
                        DekKernel.this.checkMaxTripLimits(this.currenttrip, loc2);
                        return;
                    }
                } else {
                    StringBuilder sb7 = new StringBuilder();
                    sb7.append("Returning as isTripInProgress: ");
                    sb7.append(DekKernel.this.isTripInProgress());
                    DekKernel.this.logTagged(false, "K_CON", "onLocationUpdate", sb7.toString());
                }
            } catch (Exception e) {
                DiagnosticLogger.logWithLevel(true, "K_CON", "TripStatusChangedListenerImpl: onLocationUpdate()", "Exception: " + e.getLocalizedMessage());
            }
        }

        /**
         * Compares milliseconds with the configured seconds times 1000. For example, with a 60 s
         * interval, a last save at 100000 and a current time of 160000, it returns true.
         */
        private boolean shouldSaveTrip() {
            return this.currenttrip.getElapsedTime() - this.tripstartTime >= RemoteConfig.getConfigOrNew("automotiveTripSummary", AutomotiveTripSummaryConfig.class).getSaveIntervalSeconds() * 1000.0F;
        }
    }

    /**
     * Created once in the constructor and shared with recorderMgr and with every recorder built by
     * getOrCreateRecorder.
     */
    private DataReceiver dataReceiver;
    /**
     * May be null. Every callback checks it and only logs when it is absent.
     */
    private DrivingEventListener eventListener;
    private MessageLogger logListener;
    private LocationBatchHandler locationHandler;
    /**
     * Its sink appends accepted points to processedLocations, and updateTripData reads that list
     * after processAll.
     */
    private final LocationFilter locationProcessor;
    /**
     * Accepted points are collected for updateTripData. Rejected points are only logged.
     */
    private final LocationFilter.LocationSink processedListener = new LocationFilter.LocationSink() {
        @Override
        public void emitPoint(GpsSensorData processedLocation) {
            DekKernel.this.processedLocations.add(processedLocation);
        }

        @Override
        public void emitFiltered(GpsSensorData skippedGPSPoint) {
            StringBuilder sb = new StringBuilder();
            sb.append("SKIPPED POINT: ");
            sb.append("location: ");
            sb.append(skippedGPSPoint.toString());
            DekKernel.this.logTagged(true, "K_CON", "processedListener onSkippedLocation", sb.toString());
        }
    };
    /**
     * Cleared before each processAll call, so it only holds the points of the current
     * updateTripData call.
     */
    private final List<GpsSensorData> processedLocations = new ArrayList<>();
    private KernelTripManager tripManager;
    private KernelDataReceiver recorderMgr;
    /**
     * Non-null while a trip is recording. startTripRecording2 refuses to start while it is set,
     * and onTripStopped clears it.
     */
    private KernelTripRecorder tripRecorder;
    private TripStatusListenerImpl tripStatusListenerImpl;
    private TimeZone timeZone = TimeZone.getDefault();

    /**
     * Builds the recorder and a new listener together, so the listener's totals belong to that
     * recorder's trip.
     */
    private KernelTripRecorder getOrCreateRecorder() {
        if (this.tripRecorder == null) {
            this.tripStatusListenerImpl = new TripStatusListenerImpl();
            this.tripRecorder = new KernelTripRecorder(this, this.tripStatusListenerImpl, this.dataReceiver);
        }
        return this.tripRecorder;
    }

    public KernelDataReceiver getRecorderManager() {
        return this.recorderMgr;
    }

    /**
     * Returns the id the trip runs under. While a recorder exists no trip starts and the given id
     * comes back unchanged. An empty id is replaced by a random one; otherwise non-alphanumeric
     * characters are stripped, for example "ab-12" becomes "ab12". Filters and event processors
     * are registered before startTrip. An exception is logged, and the id computed so far is
     * returned, which is empty if the failure came earlier.
     */
    public String startTripRecording2(String tripid) {
        if (this.tripRecorder != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Can't start trip recording when another trip is in progress. Trip in progress: ");
            sb.append(tripid);
            sb.append("\n");
            logLines(sb.toString());
            logTagged(false, "K_CON", "startTripRecording", "Trip is in progress, not starting another! trip_id: " + tripid);
            return tripid;
        }
        String generatedtripid = "";
        this.timeZone = TimeZone.getDefault();
        try {
            this.tripRecorder = getOrCreateRecorder();
            if (StringUtils2.isEmpty(tripid)) {
                generatedtripid = DebugLog.generateRandomId();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Created new trip_id:");
                sb2.append(generatedtripid);
                logTagged(true, "K_CON", "startTripRecording", sb2.toString());
                StringBuilder sb3 = new StringBuilder();
                sb3.append("Created new Trip ID: ");
                sb3.append(generatedtripid);
                sb3.append("\n");
                logLines(sb3.toString());
            } else {
                generatedtripid = TripUtil.stripNonAlphanumeric(tripid);
            }
            StringBuilder sb4 = new StringBuilder();
            sb4.append("Started Trip Recording with Trip ID: ");
            sb4.append(generatedtripid);
            logLines(sb4.toString());
            // The manager's TripData is what onLocationUpdate2 reads on the first point.
            this.tripManager = new KernelTripManager(generatedtripid, this);
            // The handler is passed in at this point, so a handler set later reaches
            // sendProcessedGpsData but not this trip manager.
            this.tripManager.setTripEventCallback(this.locationHandler);
            registerTripListeners(this.tripRecorder);
            registerEventListeners(this.tripRecorder, generatedtripid);
            this.tripRecorder.startTrip(generatedtripid);
        } catch (Exception e) {
            StringBuilder sb5 = new StringBuilder();
            sb5.append("Exception: ");
            sb5.append(e.getLocalizedMessage());
            DiagnosticLogger.logWithLevel(true, "K_CON", "startTripRecording()", sb5.toString());
        }
        return generatedtripid;
    }

    /**
     * Returns the live record, which stays null until the first point of a trip arrives.
     */
    public TripRecord getCurrentTripSummary() {
        return this.tripStatusListenerImpl.currenttrip;
    }

    /**
     * All three must be present. Between onTripStopped and the next start this returns false, so
     * onLocationUpdate2 ignores points.
     */
    public boolean isTripInProgress() {
        if (this.tripRecorder == null || this.tripManager == null || this.tripManager.getTripData() == null) {
            return false;
        }
        return true;
    }

    /**
     * Stop entry point: forwards the termination type to the recorder's stopTrip, and
     * checkMaxTripLimits uses type 10. When no recorder exists it only logs. Exceptions are
     * logged, not thrown.
     */
    @Override
    public void logCode(int terminationType) {
        try {
            if (this.tripRecorder != null) {
                logTagged(false, "K_CON", "stopTrip", "Trip in progress, trip Recording stopped with Termination Type: " + terminationType);
                StringBuilder sb = new StringBuilder();
                sb.append("Trip stopped with termination type: ");
                sb.append(terminationType);
                logLines(sb.toString());
                this.tripRecorder.stopTrip(terminationType);
            } else {
                logTagged(false, "K_CON", "stopTrip", "not stopping TripRecorder, as no trip is in progress");
            }
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Exception: ");
            sb2.append(e.getLocalizedMessage());
            DiagnosticLogger.logWithLevel(true, "K_CON", "stopTrip(int terminationId, int terminationType)", sb2.toString());
        }
    }

    public void setEventListener(DrivingEventListener listener) {
        this.eventListener = listener;
    }

    public void setGpsDataWriter(LocationBatchHandler handler) {
        this.locationHandler = handler;
    }

    /**
     * Adds the three point filters to the recorder in list order.
     */
    private void registerTripListeners(KernelTripRecorder tripRecorder2) {
        List<PointFilter> gpsDataFilters = new ArrayList<>();
        gpsDataFilters.add(new LocationDurationFilter(this));
        gpsDataFilters.add(new PointAccuracyFilter(this));
        gpsDataFilters.add(new InvalidLocationFilter(this));
        for (PointFilter filter : gpsDataFilters) {
            tripRecorder2.addFilter(filter);
        }
    }

    /**
     * An event missing from remote config counts as disabled. Speeding adds one processor,
     * acceleration adds both the acceleration and braking processors, and StopSegmentDetector is
     * added for every trip.
     */
    private void registerEventListeners(KernelTripRecorder tripRecorder2, String tripId) {
        Event speedingEvent = RemoteConfig.getEventByName("speeding");
        Event accelerationEventBody = RemoteConfig.getEventByName("acceleration");
        List<TimeoutGate> tripEventsProcessors = new ArrayList<>();
        if (speedingEvent != null && speedingEvent.getEnabled()) {
            tripEventsProcessors.add(new SpeedingEventProcessor(this, tripId));
        }
        if (accelerationEventBody != null && accelerationEventBody.getEnabled()) {
            tripEventsProcessors.add(new AccelerationEventDetector(this, tripId));
            tripEventsProcessors.add(new BrakingEventTracker(this, tripId));
        }
        tripEventsProcessors.add(new StopSegmentDetector(this, tripId));
        for (TimeoutGate tripEventsProcessor : tripEventsProcessors) {
            tripRecorder2.addListener(tripEventsProcessor);
        }
    }

    public void setLogListener(MessageLogger log) {
        this.logListener = log;
    }

    /**
     * Stops the trip when the distance sum exceeds the configured miles, or when the time since
     * the first point exceeds the configured seconds times 1000. For example, 28800 s allows
     * 28800000 ms.
     */
    private void checkMaxTripLimits(TripRecord currenttrip, GpsSensorData sensorData) {
        AutomotiveTripStopConfig tripConfig = RemoteConfig.getConfigOrNew("automotiveTripStop", AutomotiveTripStopConfig.class);
        if (currenttrip.getAccuracy() > tripConfig.getMaxTripRecordingDistanceMiles() || sensorData.getSensorTime() - currenttrip.getEndTime() > tripConfig.getMaxTripRecordingTimeSeconds() * 1000L) {
            StringBuilder sb = new StringBuilder();
            sb.append("Stopped trip with Termination type 10, distanceSum is ");
            sb.append(currenttrip.getAccuracy());
            sb.append(", ");
            sb.append("Maximum trip recording distance: ");
            sb.append(tripConfig.getMaxTripRecordingDistanceMiles());
            sb.append(", ");
            sb.append("Trip duration in milliseconds: ");
            sb.append(currenttrip.getStartTime());
            sb.append(", ");
            sb.append("Maximum time in milliseconds: ");
            sb.append(tripConfig.getMaxTripRecordingTimeSeconds() * 1000L);
            logTagged(false, "K_CON", "checkOnTripStopWithMaxDistanceORTimeReached", sb.toString());
            logCode(10);
        }
    }

    /**
     * Sends the raw points to the location handler first. It then filters them through
     * locationProcessor and replaces the contents of gpsDataList with the accepted points in
     * processedLocations. The trip manager updates TripData from those points and the events, and
     * the listener receives TripData via onEventDetectedWithFlag, flagged by isValid, which is
     * true only at trip end. Exceptions are logged.
     */
    private void updateTripData(TripRecord currenttrip, List<GpsSensorData> gpsDataList, List<TripStatisticsDetail> tripEvents) {
        try {
            // The handler receives the points before filtering, because processedLocations is only
            // filled below.
            sendProcessedGpsData(gpsDataList);
            this.processedLocations.clear();
            this.locationProcessor.processAll(gpsDataList);
            gpsDataList.clear();
            gpsDataList.addAll(this.processedLocations);
            if (currenttrip != null) {
                this.tripManager.updateTripData(currenttrip, gpsDataList, tripEvents);
                TripData tripData = this.tripManager.getTripData();
                StringBuilder permanentLoggingSb = new StringBuilder();
                permanentLoggingSb.append("Distance covered before sending callback using DEKTripInfo obj: ");
                permanentLoggingSb.append(tripData.getDistanceCovered());
                permanentLoggingSb.append(", ");
                permanentLoggingSb.append("Duration: ");
                permanentLoggingSb.append(tripData.getDuration());
                logTagged(false, "K_CON", "onTripDataUpdate", permanentLoggingSb.toString());
                if (this.eventListener == null) {
                    logTagged(false, "K_CON", "onTripDataUpdate", "mEventListener is null");
                } else if (currenttrip.isValid()) {
                    this.eventListener.onEventDetectedWithFlag(TripUtil.copyTripInfo(tripData), true);
                    StringBuilder tripLoggingSb = new StringBuilder();
                    tripLoggingSb.append("Trip information saved on trip end. Total distance covered: ");
                    tripLoggingSb.append(currenttrip.getAccuracy());
                    tripLoggingSb.append(" miles.");
                    logLines(tripLoggingSb.toString());
                    StringBuilder safepublicSb = new StringBuilder();
                    safepublicSb.append("onRecordingProgress call back called on trip end. Distance: ");
                    safepublicSb.append(currenttrip.getAccuracy());
                    logTagged(true, "K_CON", "onTripDataUpdate", safepublicSb.toString());
                } else {
                    this.eventListener.onEventDetectedWithFlag(TripUtil.copyTripInfo(tripData), false);
                    StringBuilder eventsLoggingSb = new StringBuilder();
                    eventsLoggingSb.append("Saving the trip at Location: ");
                    eventsLoggingSb.append(tripData.getEndLocation());
                    eventsLoggingSb.append("; summary.getTotalDistanceCovered()");
                    eventsLoggingSb.append(tripData.getDistanceCovered());
                    logTagged(false, "K_CON", "onTripDataUpdate", eventsLoggingSb.toString());
                }
            } else {
                logTagged(false, "K_CON", "onTripDataUpdate", "summary is null");
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Exception: ");
            sb.append(e.getLocalizedMessage());
            DiagnosticLogger.logWithLevel(true, "K_CON", "onTripDataUpdate()", sb.toString());
        }
    }

    /**
     * Routes an event by its count value: 2 goes to onDrivingPause, 3 to onDrivingEnd only when
     * the end address is non-empty, and 4 to onDrivingStart. Other values are not forwarded.
     * Without a listener it only logs the type and returns. Afterwards each field of the built
     * event is written to the log on its own time-stamped line.
     */
    @Override
    public void logEvent(TripStatisticsDetail evt) {
        StringBuilder sb = new StringBuilder();
        sb.append("Event Detected - Type: ");
        sb.append(evt.getCount());
        sb.append(" Value: ");
        sb.append(evt.getReason());
        logTagged(false, "K_CON", "onEventOccurred", sb.toString());
        if (this.eventListener == null) {
            logTagged(false, "K_CON", "onEventOccurred", "mEventListener == null");
            return;
        }
        try {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("     Event Detected ");
            sb2.append("\n");
            // Built once and passed to the matching listener method through copyTripEventInfo.
            KernelDrivingEvent event = TripUtil.toTripEventInfo(evt, this);
            int i = evt.getCount();
            if (i != 2) {
                if (i != 3) {
                    if (i == 4) {
                        logTagged(false, "K_CON", "onEventOccurred", "Acceleration Detected");
                        this.eventListener.onDrivingStart(TripUtil.copyTripEventInfo(event));
                    }
                } else if (!StringUtils2.isEmpty(evt.getEndAddress())) {
                    logTagged(false, "K_CON", "onEventOccurred", "On Speeding Detected");
                    this.eventListener.onDrivingEnd(TripUtil.copyTripEventInfo(event));
                }
            } else {
                logTagged(false, "K_CON", "onEventOccurred", "Braking Detected");
                this.eventListener.onDrivingPause(TripUtil.copyTripEventInfo(event));
            }
            if (event != null) {
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("tripID :");
                sb2.append(event.getTripId());
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("Event type: ");
                sb2.append(event.getEventType());
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("Start Time: ");
                sb2.append(event.getStartTime());
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("End Time: ");
                sb2.append(event.getEndTime());
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("Start Location: ");
                sb2.append(event.getStartLocation());
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("End Location: ");
                sb2.append(event.getEndLocation());
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("Duration: ");
                // Locale.US keeps the decimal separator as a dot whatever the device locale is.
                sb2.append(String.format(Locale.US, "%f", new Object[]{Double.valueOf(event.getDuration())}));
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("GPS Strength: ");
                sb2.append(String.format(Locale.US, "%d", new Object[]{Integer.valueOf(event.getGpsStrength())}));
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("Sensor Type: ");
                sb2.append(String.format(Locale.US, "%d", new Object[]{Integer.valueOf(event.getSensorType())}));
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("Sample Speed: ");
                sb2.append(String.format(Locale.US, "%f", new Object[]{Float.valueOf(event.getSampleSpeed())}));
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("Speed Change: ");
                sb2.append(String.format(Locale.US, "%f", new Object[]{Double.valueOf(event.getSpeedChange())}));
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("Sensor Start Reading: ");
                sb2.append(String.format(Locale.US, "%f", new Object[]{Double.valueOf(event.getSensorStartReading())}));
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("Sensor End Reading: ");
                sb2.append(String.format(Locale.US, "%f", new Object[]{Double.valueOf(event.getSensorEndReading())}));
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("Miles Driven: ");
                sb2.append(String.format(Locale.US, "%f", new Object[]{Double.valueOf(event.getMilesDriven())}));
                sb2.append("\n");
                sb2.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
                sb2.append(":");
                sb2.append("      ");
                sb2.append("Event confidence: ");
                sb2.append(String.format(Locale.US, "%f", new Object[]{Float.valueOf(event.getConfidence())}));
                sb2.append("\n");
            }
            logLines(sb2.toString());
        } catch (Exception e) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("Exception: ");
            sb3.append(e.getLocalizedMessage());
            DiagnosticLogger.logWithLevel(true, "K_CON", "onEventOccurred", sb3.toString());
        }
    }

    /**
     * Forwards points only when the data recorder is enabled in remote config and a handler is
     * set. An empty list is skipped without logging.
     */
    private void sendProcessedGpsData(List<GpsSensorData> locations) {
        if (!RemoteConfig.isDataRecorderEnabled() || this.locationHandler == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Client couldn't write processed GPS data successfully.isRawDataEnabled :");
            sb.append(RemoteConfig.isDataRecorderEnabled());
            logTagged(false, "K_CON", "sendProcessedGPSData", sb.toString());
        } else if (locations.size() > 0) {
            boolean success = this.locationHandler.handleLocations(locations);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Sent processed GPS data to client. Task");
            sb2.append(success ? "successful." : "failed.");
            logTagged(false, "K_CON", "sendProcessedGPSData", sb2.toString());
        }
    }

    /**
     * Produces "time : component : verb", then " : detail" followed by a newline for each detail.
     * With no details it is just the header without a newline. It writes nothing when there is no
     * logger or details is null.
     */
    @Override
    @Deprecated
    public void logTagged(boolean safepublic, String component, String verb, String... details) {
        if (this.logListener != null && details != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(TripUtil.formatTimeW3C(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", this));
            sb.append(" : ");
            sb.append(component);
            sb.append(" : ");
            sb.append(verb);
            for (String detail : details) {
                sb.append(" : ");
                sb.append(detail);
                sb.append("\n");
            }
            this.logListener.logMessageLegacy(safepublic, sb.toString());
        }
    }

    /**
     * Appends a newline after each line and hands the joined text to logMessage. It does nothing
     * without a logger.
     */
    @Override
    public void logLines(String... lines) {
        if (this.logListener != null && lines != null) {
            StringBuilder sb = new StringBuilder();
            for (String el : lines) {
                sb.append(el);
                sb.append("\n");
            }
            this.logListener.logMessage(sb.toString());
        }
    }

    /**
     * Reads the default zone on every call, so a change to the device zone applies right away.
     */
    @Override
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * True only while a recorder, data receiver and trip manager all exist.
     */
    @Override
    public boolean isEnabled() {
        return (this.tripRecorder == null || this.dataReceiver == null || this.tripManager == null) ? false : true;
    }

    /**
     * A trip is valid when the distance sum and the duration in seconds both meet the configured
     * minimums. For example, with minimums of 0.5 mile and 120 s, a trip of 0.4 mile and 300 s is
     * invalid.
     */
    private boolean isValidTrip(TripRecord summary) {
        AutomotiveTripSummaryConfig summaryConfig = RemoteConfig.getConfigOrNew("automotiveTripSummary", AutomotiveTripSummaryConfig.class);
        boolean valid = summary.getAccuracy() >= summaryConfig.getMinTripDistanceMiles() && summary.getStartTime() >= summaryConfig.getMinTripDurationSeconds();
        StringBuilder sb = new StringBuilder();
        sb.append("isValid: ");
        sb.append(valid);
        sb.append(". Dist: ");
        sb.append(summary.getAccuracy());
        sb.append(". Duration: ");
        sb.append(summary.getStartTime());
        logTagged(false, "K_CON", "isValidTrip", sb.toString());
        return valid;
    }

    public DekKernel() {
        // No logger is set yet, so this call produces no output.
        logTagged(true, "K_CON", "constructor", new String[0]);
        // Created before recorderMgr, which takes it as an argument. The field initializer has
        // already built processedListener before locationProcessor is wired to it.
        this.dataReceiver = new DataReceiver(this);
        this.recorderMgr = new KernelDataReceiver(this, this.dataReceiver);
        this.locationProcessor = new LocationFilter(this.processedListener);
    }

    /**
     * Clears the manager's trip info before dropping it, so the next start builds a new manager.
     */
    private void releaseTripRecording() {
        this.tripManager.clearTripInfo();
        this.tripManager = null;
    }
}
