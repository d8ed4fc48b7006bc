/*
 * Builds one trip's TripData. The constructor creates it with the trip id, and each updateTripData
 * call copies a TripRecord's fields onto it, appends the batch's kept location points to its trip
 * point list, and converts events into its event list while adding to its counters. tripData is
 * the only state the methods share, and getTripData hands out that same object, so later updates
 * change what a caller already holds. clearTripInfo drops it for good, since nothing sets it
 * again. Exceptions inside an update are logged, not thrown.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripStopConfig;
import com.selrator.drivingenginekernel.beans.KernelDrivingEvent;
import com.selrator.drivingenginekernel.beans.TripData;
import com.selrator.drivingenginekernel.beans.TripPoint;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Accumulates one trip's summary, location trail and events into a TripData created for the given
 * trip id.
 */
public class KernelTripManager {

    private LocationBatchHandler tripEventCallback;
    /**
     * Created in the constructor and set to null only by clearTripInfo; every update step reads
     * it.
     */
    private TripData tripData;
    private final KernelCallbacks logger;

    /**
     * After this call tripData is null. The summary and trail steps of updateTripData then return
     * early, and the event step ends inside its catch.
     */
    public void clearTripInfo() {
        try {
            logger.logTagged(false, "T_MAN", "clearTripInfo",  "clearTripInfo has been called");
            // The lists are set to null on the object itself before the reference is dropped,
            // which reaches any caller still holding it from getTripData.
            if (tripData != null) {
                tripData.setTripPoints(null);
                tripData.setEvents(null);
            }
            tripData = null;
        } catch(Exception e) {
            logger.logTagged(true, "T_MAN", "clearTripInfo", "Exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public TripData getTripData() {
        return tripData;
    }

    /**
     * Walks the batch in order. A run of points with flag 8 is reduced to its first point. The
     * next unflagged point is filled from that point's previous latitude, longitude and accuracy.
     */
    private void addTripTrials(List<GpsSensorData> batchPoints) {

        List<TripPoint> locationPointsUiModel = new ArrayList<>();

        // DEK List
        if (tripData != null) {
            // Points are appended straight into the list tripData already holds, after any points
            // from earlier batches; no new list is set back.
            List<TripPoint> locationPoints = tripData.getTripPoints();

            // Null means no run of flagged points is open; otherwise it is the run's first point,
            // whose previous position fills the next unflagged point.
            LocationSnapshot lastStopPoint = null;

            // Example: a batch A, B (flag 8), C (flag 8), D gives D the previous latitude,
            // longitude and accuracy stored on B, and only A and D can reach the trail.
            for (GpsSensorData point : batchPoints) {

                // Stationary Point in a Batch
                if (point.hasFlag(8)) {

                    //first stop point
                    if (lastStopPoint == null) {
                        // Later flagged points in the same run are skipped.
                        lastStopPoint = point;
                    }
                } else {
                    // atleast one stop point
                    if (lastStopPoint != null) {
                        //populate stop point
                        GpsPointProcessor.populatePoint(point, lastStopPoint.getPrevLocLatitude().doubleValue(),
                                lastStopPoint.getPrevLocLongitude().doubleValue(), lastStopPoint.getPrevLocHorizontalAccuracy().floatValue());
                        // A run still open when the batch ends is not applied to any point in this
                        // batch.
                        lastStopPoint = null;
                    }

                    // Stays null unless RemoteConfig reports the data recorder enabled.
                    TripPoint ginfo = null;
                    if (RemoteConfig.isDataRecorderEnabled()) {
                        // The point is converted once here and reused below, so it is not
                        // converted twice.
                        ginfo = TripUtil.toLocationInfo(point, logger);
                        locationPointsUiModel.add(ginfo);
                    }

                    // The config is fetched for every unflagged point. Example: with a threshold
                    // of 5 mph, a point at 4.9 is left out and one at 5.0 is kept, since the test
                    // is greater-or-equal.
                    AutomotiveTripStopConfig tripStopConfig = RemoteConfig.getConfigOrNew("automotiveTripStop", AutomotiveTripStopConfig.class);
                    // Flagged points never reach the trail. Unflagged points below the configured
                    // threshold are left out as well.
                    if (point.getSpeedMph() >= tripStopConfig.getLocationEndTimeSpeedInMPH()) {
                        if (ginfo == null) {
                            locationPoints.add(TripUtil.toLocationInfo(point, logger));
                        } else {
                            locationPoints.add(ginfo);
                        }
                    }
                }
            }
        } else {
            logger.logTagged(false, "T_MAN", "addTripTrials", "mTripData == null, unable to append trials");
        }
    }

    public void setTripEventCallback(LocationBatchHandler eventCallback) {
        this.tripEventCallback = eventCallback;
    }
    /**
     * Either a null tripData or a null summary logs and returns without touching tripData;
     * updateTripData still goes on to the trail and event steps afterwards.
     */
    private void updateTripSummary(TripRecord tripSummary) {
        if (tripData == null) {
            logger.logTagged(false, "T_MAN", "updateTripData", "Returning without saving, tripData being null");
            return;
        }
        if (tripSummary == null) {
            logger.logTagged(false, "T_MAN", "updateTripData", "Returning without saving because tripSummary is null");
            return;
        }
        logger.logTagged(false, "T_MAN", "updateTripData", "Updating trip object");
        tripData.setStartLocation(tripSummary.getTripId());
        tripData.setEndLocation(tripSummary.getLabel());
        tripData.setEndTime(TripUtil.formatTimeW3C(tripSummary.getStartTime(), "yyyy-MM-dd\'T\'HH:mm:ssZZZZZ", logger));
        tripData.setStartTime(TripUtil.formatTimeW3C(tripSummary.getEndTime(), "yyyy-MM-dd\'T\'HH:mm:ssZZZZZ", logger));
        tripData.setTripStartDateTime(new Date(tripSummary.getEndTime()));
        tripData.setTripEndDateTime(new Date(tripSummary.getStartTime()));
        tripData.setTripStartEpoch(tripSummary.getEndTime());
        tripData.setDuration(tripSummary.getStartTime());
        tripData.setDistanceCovered(tripSummary.getAccuracy());
        tripData.setLowSpeedDistance((double) tripSummary.getLatitude());
        tripData.setAverageSpeed(tripSummary.getLongitude());
        tripData.setMaximumSpeed(tripSummary.getAltitude());
        tripData.setTerminationId(tripSummary.getTransitionType());
        tripData.setTerminationType(tripSummary.getActivityType());
        tripData.setIdleTime(tripSummary.getTimestamp());
        tripData.setTripEndEpoch(tripSummary.getLastUpdateTime());
        // Extras are serialized with a new Gson instance only when present; a null leaves
        // researchData as it was.
        if (tripSummary.getExtras() != null) {
            tripData.setResearchData(new Gson().toJson(tripSummary.getExtras()));
        }
    }

    /**
     * The steps run in order: summary, then trail, then events. An exception skips the remaining
     * steps and is only logged.
     */
    public void updateTripData(TripRecord tripSummary, List<GpsSensorData> batchPoints, List<TripStatisticsDetail> events) {
        logger.logTagged(false, "T_MAN", "updateTripData", "updateTripData has been called");
        try {
            updateTripSummary(tripSummary);
            addTripTrials(batchPoints);
            addEvents(events);
        } catch(Exception ex) {
            logger.logTagged(true, "T_MAN", "updateTripData", "Exception: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Adds events to DEK object.
     * @param events trip events
     */
    private void addEvents(List<TripStatisticsDetail> events) {
        logger.logTagged(false, "T_MAN", "addEvents", "Adding Event Details to DEKTripInfo object");
        // Events are appended to the list tripData already holds, in the given order; the counters
        // are then computed from the raw events, not from the converted ones.
        List<KernelDrivingEvent> eventsUiModel = tripData.getEvents();
        // A null or empty list leaves the counters unchanged.
        if (events != null && events.size() > 0) {
            for (TripStatisticsDetail event : events) {
                eventsUiModel.add(TripUtil.toTripEventInfo(event, logger));
            }
            updateTripCounters(events);
        } else {
            logger.logTagged(false, "T_MAN", "addEvents", "events object is null!!!");
        }
    }

    public KernelTripManager(String tripId, KernelCallbacks logger) {
        // The logger is stored first because the next line already logs through it; tripData
        // exists from here on, so updates work until clearTripInfo.
        this.logger = logger;
        logger.logTagged(false, "T_MAN", "constructor","Returning newly created object for tripId: " + tripId);
        tripData = new TripData();
        tripData.setTripId(tripId);
    }

    /**
     * Adds this batch's tallies to the running totals, so repeated calls accumulate. Example:
     * counts [3, 3, 2, 4] with distances 1.5 and 2.0 on the two 3s add 2 to the count-3 total, 1
     * to each of the others, and 3.5 to distance.
     */
    private void updateTripCounters(List<TripStatisticsDetail> events) {
        int TotalCount5EventsPerTrip = 0;
        int TotalCount3EventsPerTrip = 0;
        int TotalCount2EventsPerTrip = 0;
        float TotalDistancePerTrip = 0;
        // Only counts 4, 3 and 2 are tallied, and any other count is ignored. Only count-3 events
        // add their distance.
        for (TripStatisticsDetail event : events) {
          if (event.getCount() == 4) {
              TotalCount5EventsPerTrip += 1;
          } else if (event.getCount() == 3) {
              TotalCount3EventsPerTrip += 1;
              TotalDistancePerTrip += event.getTotalDistance();
          } else if (event.getCount() == 2) {
              TotalCount2EventsPerTrip += 1;
          }
        }
        // Count-3 tallies add to the speeding count and their distance to mileage while speeding,
        // count-2 to braking and count-4 to acceleration.
        tripData.setSpeedingCount(tripData.getSpeedingCount() + TotalCount3EventsPerTrip);
        tripData.setBrakingCount(tripData.getBrakingCount() + TotalCount2EventsPerTrip);
        tripData.setAccelerationCount(tripData.getAccelerationCount() + TotalCount5EventsPerTrip);
        tripData.setMileageWhileSpeeding(tripData.getMileageWhileSpeeding() + TotalDistancePerTrip);
    }
}
