/*
 * Runs the classic collision detection for one trip at a time and turns each detected impact into
 * a scored event. startCollisionDetection starts a MEMS detector and a GPS corroboration manager,
 * plus a data manager when payload creation is enabled. The detector's locationListener marks a
 * collision in progress and passes the drive state to corroboration, whose
 * collisionScannerListener runs calculateConfidence2. That method combines accelerometer, GPS and
 * corroboration scores with roller coaster, ski and GPS anomaly filters into one total, stores and
 * reports the event, and returns the record the data manager sends. Completion callbacks or
 * stopCollisionDetection clear the in-progress flag, and callers collect results through the drain
 * methods.
 */
package com.selrator.coreengine.obfuscated;

import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

public class CollisionController {
    /**
     * Kept here so that a data manager created later by startCollisionDetection receives the same
     * listener; null until setPayloadListener is called.
     */
    private GpsUpdateListener payloadListener;
    /**
     * Receives each converted event from calculateConfidence2. When null, events are still stored,
     * logged and added to the extended list.
     */
    private ResultCallback eventListener;
    /**
     * Holds the MemsDetector built with locationListener as its callback; resetState sets it to
     * null and startCollisionDetection rebuilds it.
     */
    private MemsDetector locationManager;
    /**
     * Holds the corroboration manager that reports back through collisionScannerListener; it is
     * null between a stop and the next start.
     */
    private CollisionCorroborationManager collisionScanner;
    /**
     * Exists only after a trip starts with payload creation enabled. While it is null, the
     * corroboration callback reports completion itself and the telematics ski filter receives null
     * samples.
     */
    private CollisionDataManager dataManager;
    /**
     * Events recorded during the current trip, in detection order. startCollisionDetection and
     * drainCollisionEvents clear it; resetState does not.
     */
    private List<TripStatistics> collisionEvents = new ArrayList();
    /**
     * Passed unchanged to every manager, detector and filter built here, so all of them read the
     * same tuning values.
     */
    private DetectionConfig config;
    private Logger logger;
    /**
     * Set by the MEMS detector's onLocation callback and cleared at each start. Its received time
     * is the trip start time used by the roller coaster filter and by collision suppression.
     */
    private GpsSensorData tripStartLocation;
    /**
     * Becomes the name of every TripStatistics recorded for the trip; resetState sets it to an
     * empty string.
     */
    private String tripId;
    /**
     * Package-private, so other classes in this package can read or set it directly as well as
     * through isCollisionInProgress.
     */
    boolean collisionInProgress;
    /**
     * Written by shouldSuppressCollision as impact time minus trip start time and read only by the
     * suppression log line. It is reset to 0 after that line and at each start.
     */
    private long deltaTimeMillis = 0;
    /**
     * Handed to the MEMS detector, the corroboration manager and the data manager each time one of
     * them is built.
     */
    private DataProcessor sensorContext;
    /**
     * One EventOutput per recorded event, each carrying the nine-value confidence array from
     * toConfidenceArray.
     */
    private List<EventOutput> collisionEventExList = new ArrayList();

    /**
     * Each call scores one corroborated MEMS event with calculateConfidence2. It then either sends
     * the resulting record through the data manager or reports completion directly.
     */
    private final CollisionCorroborationManager.CorroborationCallback collisionScannerListener = new CollisionCorroborationManager.CorroborationCallback() {

        @Override
        public void onCorroborated(DriveState driveState, List<MotionSampleWithMagnitude> accelData, List<GpsSensorData> gpsData, List<GpsSensorData> corroborationEventInfo) {
            // resumeEvaluation runs before the data is sent, whether or not a record was produced.
            CollisionConfidenceResult eventRecord = calculateConfidence2(driveState, accelData, gpsData, corroborationEventInfo);
            locationManager.resumeEvaluation();

            if (dataManager != null && eventRecord != null) {
                // The points sent are gpsData with the corroboration points appended in place by
                // calculateConfidence2, and the header holds every layer's score plus the total.
                dataManager.sendCollisionDataForTrip(eventRecord.getPoints(), eventRecord.getHeader(), eventRecord.getSummary(), driveState);
            } else {
                // Without a data manager or a record, no data-prepared callback will arrive, so
                // completion is reported here to clear collisionInProgress.
                if (dataPrepareListener != null) {
                    dataPrepareListener.onCollectionComplete(true);
                }
                if (logger != null) logger.logWithLevel(true, "CollisionTag C_CTLR", "collisionCorroborationListener", "dataManagerListener or confidenceInfo_locations is null");
            }
        }
    };

    /**
     * In accel-max mode this picks the ThresholdConfig with the highest Z1-based logistic score;
     * otherwise it takes the queue head. The chosen activity and its rules are written onto
     * memsEventInfo.
     */
    private static float getMemsTriggerConfidence(final DriveState memsEventInfo, final Logger logger, final boolean ifAccelMax, final DetectionConfig config) {
        // Both iteration and element() read the queue without removing anything, so
        // getNewL1Confidence later sees the same candidates in the same order.
        final Queue<ThresholdConfig> featuresQueue = memsEventInfo.getActivityQueue();
        ThresholdConfig features;
        float confidence;

        if (logger != null) logger.logTagged("CollisionTag C_CTLR","getMemsTriggerConfidence_oldL1", "featuresQueue size = " + featuresQueue.size());

        // ifAccelMax is config.isAccelMax() at both call sites, so configuration fixes the mode
        // rather than each event.
        if (ifAccelMax) {
            float temp1;
            // Because the search starts from 0 and null, if no entry scores above 0 the activity
            // is set to null and the locations are left unchanged.
            features = null;
            confidence = 0f;
            for (final ThresholdConfig f : featuresQueue) {
                // The Z1 entry is unboxed from Float, so a missing Z1 key throws
                // NullPointerException.
                temp1 = getOldL1Confidence((Float) f.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_1.name()), config);

                if (logger != null) logger.logTagged("CollisionTag C_CTLR", "getMemsTriggerConfidence_oldL1", "L1 confidence = " + temp1);

                // Strictly greater, so ties keep the earlier entry: scores 0.4, 0.7, 0.7 pick the
                // second candidate.
                if (temp1 > confidence) {
                    confidence = temp1;
                    features = f;

                    // Each new leader overwrites the locations, so after the loop they hold the
                    // winner's rules.
                    memsEventInfo.setLocations(f.getRules());
                }
            }
        } else {
            // element() throws NoSuchElementException on an empty queue.
            features = featuresQueue.element();
            // The head's LEVEL_1 entry is taken as Z1. If it is missing, the unboxing throws, and
            // calculateConfidence2 catches the exception and returns null for the event.
            confidence = getOldL1Confidence((Float) featuresQueue.element().getThresholds().get(LocaleConstants.StatusLevel.LEVEL_1.name()), config);
            memsEventInfo.setLocations(featuresQueue.element().getRules());

            if (logger != null) logger.logTagged("CollisionTag C_CTLR", "getMemsTriggerConfidence_oldL1", "L1 confidence = " + confidence + " isAccelMax = " + config.isAccelMax());
        }

        // The activity is the chosen candidate, or null in accel-max mode when no candidate scored
        // above 0.
        memsEventInfo.setActivity(features);

        if (logger != null) logger.logTagged("CollisionTag C_CTLR", "getMemsTriggerConfidence_oldL1", "Max L1 confidence = " + confidence);

        logger.logMessage("Max L1 confidence = " + confidence + "\n");
        return confidence;
    }

    /**
     * This makes the same selection as getMemsTriggerConfidence, but scores with
     * SensorFeatures.predictProbability and logs every candidate's Z features.
     */
    private static float getNewL1Confidence(final DriveState memsEventInfo, final Logger logger, final boolean ifAccelMax, final DetectionConfig config) {
        final Queue<ThresholdConfig> featuresQueue = memsEventInfo.getActivityQueue();
        ThresholdConfig features;
        float confidence;
        if(ifAccelMax) {
            confidence = 0f;
            features = null;
            for(final ThresholdConfig f : featuresQueue) {
                // SensorFeatures.predictProbability scores each candidate with the same config,
                // and printZFeatures logs its five thresholds alongside that score.
                final float temp2 = SensorFeatures.predictProbability(f, config);
                printZFeatures(f, temp2, logger);
                // Same strict comparison as the old L1 search: the first of equally scored
                // candidates wins, and a queue where none scores above 0 leaves the activity null.
                if (temp2 > confidence) {
                    confidence = temp2;
                    features = f;
                    memsEventInfo.setLocations(f.getRules());
                }
            }
        }
        else {
            // Outside accel-max mode only the queue head is scored. An empty queue has already
            // thrown in getMemsTriggerConfidence, which runs first.
            confidence = SensorFeatures.predictProbability(featuresQueue.element(), config);
            memsEventInfo.setLocations(featuresQueue.element().getRules());
            features = featuresQueue.element();

            printZFeatures(featuresQueue.element(), confidence, logger);
        }
        memsEventInfo.setActivity(features);
        logger.logWithLevel(true, "CollisionTag C_CTLR", "getNewL1Confidence", "Max New L1 confidence = " + confidence + "\n");
        logger.logMessage("CollisionTag Max New L1 Confidence: " + confidence + "\n");
        return confidence;
    }

    // Logistic function of the Z1 feature expressed in units of g
    private static float getOldL1Confidence(final float accX, final DetectionConfig cfg) {
        // Example: with beta0 -4 and beta1 2, a Z1 of 2g (about 19.61) makes the exponent 0 and
        // the confidence 0.5. The result always lies strictly between 0 and 1.
        return 1.0f / ((float) Math.exp(-(cfg.getBeta0Old() + cfg.getBeta1Old() * Math.pow(SensorManager.GRAVITY_EARTH, -1.0) * accX)) + 1.0f);
    }

    /**
     * Maps CollisionLocationFilter.checkGeoSpatialCollision for the "SKI" category, given the trip
     * start and event locations, to 1.0 or 0. A fresh filter per call keeps no state between
     * events.
     */
    private static float getGeoSpatialSkiConfidence(final GpsSensorData firstLocation, final GpsSensorData lastLocation, final Logger logger){
        if(logger != null) logger.logTagged("CollisionTag C_CTLR", "getGeoSpatialSkiConfidence", "Begin");
        final CollisionLocationFilter geoFilter = new CollisionLocationFilter();
        boolean ifSki = geoFilter.checkGeoSpatialCollision(firstLocation, lastLocation, logger, "SKI");
        if(logger != null) logger.logWithLevel(true, "CollisionTag C_CTLR", "getGeoSpatialSkiConfidence", "is it a GeoSpatial Ski trip= " + ifSki);
        return ifSki ? 1.0f : 0f;
    }

    /**
     * Computes the L2 score from the drive state's speed and bearing values. Example: with gamma0
     * 1 and both gammaV and gammaA 0, the score is 1/(e^-1 + 1), about 0.73, whatever the speed.
     */
    private static float getGpsDerivedAccelerationRateConfidence(final DriveState memsEventInfo, final Logger logger, final DetectionConfig cfg) {
        float confidence;
        float bearing = memsEventInfo.getBearing();
        // A bearing of exactly -1 is treated as no GPS data, and the configured L2 default is
        // returned without evaluating the model.
        if(bearing == -1.0F) {
            confidence = cfg.getL2NoGps();
            if(logger != null) logger.logTagged("CollisionTag C_CTLR", "getGPSDerivedAccelerationRateConfidence", " confidence L2_WHEN_NO_GPS= " + confidence);
            return confidence;
        }
        // This is the logistic of gamma0 + gammaV*speed + gammaA*bearing, so the result lies
        // strictly between 0 and 1, and a zero sum gives 0.5.
        confidence = (float) (1.0 / (Math.exp(-(cfg.getGamma0() + cfg.getGammaV() * memsEventInfo.getSpeed() + cfg.getGammaA() * bearing)) + 1.0));
        if(logger != null) logger.logTagged("CollisionTag C_CTLR", "getGPSDerivedAccelerationRateConfidence", " confidence = " + confidence);
        return confidence;
    }

    /**
     * Runs CollisionDetector.isCollision on the combined GPS points with the trip start time. The
     * detector's duration, ratio and range getters are read only for logging, after the decision.
     */
    private static float getRollerCoasterConfidence(final List<GpsSensorData> collisionLocationBeanData, final long tripStartTime, final Logger logger, final DetectionConfig config) {
        if(logger != null) logger.logWithLevel(true,"CollisionTag C_CTLR","getRollerCoasterConfidence", "collisionLocationBeanData data size = " + collisionLocationBeanData.size());
        final CollisionDetector detector = new CollisionDetector();
        final boolean ifCoaster = detector.isCollision(collisionLocationBeanData, tripStartTime, config);
        if(logger != null) {
            logger.logMessage("CollisionTag Roller coaster filter: the elapsed time from trip start to the last point in the GPS array is " + detector.getWindowDurationSeconds() + "  seconds\nRoller coaster filter: coeff = " + detector.getRatio() + ".  maxSumAbsSpeedDiff= " + detector.getMaxRange() + "\n");
        }
        if(logger != null) logger.logWithLevel(true, "CollisionTag C_CTLR", "getRollerCoasterConfidence", "Roller coaster filter: the elapsed time from trip start to the last point in the GPS array is " + detector.getWindowDurationSeconds() + " seconds" + "\nRoller coaster filter: coeff = " + detector.getRatio() + ".  maxSumAbsSpeedDiff= " + detector.getMaxRange());
        if(logger != null) logger.logWithLevel(true,"CollisionTag C_CTLR","getRollerCoasterConfidence", "is it a Roller Coaster trip= " + ifCoaster);
        return ifCoaster ? 1.0f : 0f;
    }

    /**
     * Returns null without a data manager, and the telematics ski filter then receives null.
     */
    private List<MotionSampleWithMagnitude> getAccelerometerSamples() {
        if (dataManager != null) {
            return dataManager.getSixSecAccelSamples();
        } else {
            return null;
        }
    }

    /**
     * The l2 confidence is passed in as the GPS confidence rate.
     */
    private static float getTelematicsSkiConfidence(final DriveState memsEventInfo, final GpsSensorData tripStartLocation, final List<GpsSensorData> collisionLocationBeanData, final List<MotionSampleWithMagnitude> accelerometerSamples, final Logger logger, final float gpsConfidenceRate, final DetectionConfig cfg) {
        // A new SkiCollisionFilter is built per event. It receives the drive state, the trip start
        // location, the combined GPS points and the data manager's accelerometer samples.
        final SkiCollisionFilter skiFilter = new SkiCollisionFilter();
        boolean ifSki = skiFilter.classifyTelematicsSki(memsEventInfo, tripStartLocation, collisionLocationBeanData, accelerometerSamples, logger, gpsConfidenceRate, cfg);
        if(logger != null)
            logger.logWithLevel(true, "CollisionTag C_CTLR", "getTelematicsSkiConfidence", "is it a Telematics Ski trip = " + ifSki);
        return ifSki ? 1.0f : 0f;
    }

    /**
     * Same as the ski check but for the "ROLLER_COASTER" category. calculateConfidence2 runs it
     * first, and a 1.0 here skips every other roller coaster and ski check.
     */
    private static float getGeoSpatialRollerCoasterConfidence(final GpsSensorData firstLocation, final GpsSensorData lastLocation, final Logger logger) {
        if (logger != null) logger.logTagged("CollisionTag C_CTLR", "getGeoSpatialRollerFilerConfidence", "Begin");
        final CollisionLocationFilter geoFilter = new CollisionLocationFilter();
        boolean ifCoaster = geoFilter.checkGeoSpatialCollision(firstLocation, lastLocation, logger, "ROLLER_COASTER");
        if (logger != null) logger.logWithLevel(true, "CollisionTag C_CTLR", "getGeoSpatialRollerFilerConfidence", "is it a GeoSpatial Roller Coaster trip= " + ifCoaster);
        return ifCoaster ? 1.0f : 0f;
    }

    /**
     * Returns a copy of the collected collision events and clears the internal list.
     * @return list of collision events, empty if there are none
     */
    public List<TripStatistics> drainCollisionEvents() {
        List<TripStatistics> stats = new ArrayList();
        if (this.collisionEvents != null && this.collisionEvents.size() > 0) {
            stats.addAll(this.collisionEvents);
            // Clearing after the copy means a second call returns an empty list until another
            // event is recorded.
            collisionEvents.clear();
        }
        return stats;
    }

    /**
     * Scores GPS anomalies over raw with the MEMS event time, which getPostCollisionGpsAnomaly
     * passes as tripEndTime. It is reached only when too few points were counted as anomalous.
     */
    private float getGpsAnomalyV2Confidence(List<GpsSensorData> raw, long tripEndTime){
        float totalConfidence;
        // This list is passed to the first detector and then handed to the GMM detector, so the
        // two share it.
        ArrayList<GpsSensorData> collisionLocationWithGPSSpeedAndDistance= new ArrayList<>();

        GpsAnomalyDetector newDetector = new GpsAnomalyDetector();
        float module1Confidence = newDetector.determineGpsAnomaly(raw, tripEndTime, config, logger,collisionLocationWithGPSSpeedAndDistance);
        StringBuilder gpsAnomalyLogMessage = new StringBuilder();

        // The detector's fast count, window length and speed difference are read after
        // determineGpsAnomaly, so the log reflects this run.
        gpsAnomalyLogMessage.append("GPS anomaly filter v2: " + "Number of GPS points with speed greater than 25 mph = " + newDetector.getFastCount() + ". Number of GPS points used in GPS anomaly detection = " + newDetector.getWindowLength() + ". Speed diff between Haversine and GPS speed = " + newDetector.getMaxSpeedDiff());
        if(logger != null) logger.logTagged("CollisionTag C_CTLR", "getGPSAnomalyV2", " gpsAnomalyV2Confidence Module1 = " + module1Confidence);

        // A module 1 result of exactly 1.0 is final. Otherwise, with GMM enabled, the GMM score
        // replaces the module 1 score rather than combining with it.
        if(module1Confidence != 1.0f && config.ifGpsGmm()){
            // A new GMM instance is made per call, so the two scores logged below belong to this
            // run only.
            GpsAnomalyGmm GpsAnomalyGmm = new GpsAnomalyGmm();
            float module2Confidence = GpsAnomalyGmm.determineGpsAnomaly(collisionLocationWithGPSSpeedAndDistance, config, logger);
            if(logger != null) logger.logTagged("CollisionTag C_CTLR", "getGPSAnomalyV2", " gpsAnomalyV2Confidence GMM = " + module2Confidence);
            totalConfidence  = module2Confidence;

            gpsAnomalyLogMessage.append(". GMM score1 = " + GpsAnomalyGmm.getG1Score() + ". GMM score2 = " + GpsAnomalyGmm.getG2Score());
        } else{
            totalConfidence = module1Confidence;
            // Without the GMM stage the log keeps both GMM labels with empty values, so every such
            // log line has the same shape.
            gpsAnomalyLogMessage.append(". GMM score1 = " + " . GMM score2 = " + " .");
        }

        if(logger != null) {
            logger.logWithLevel(true, "CollisionTag C_CTLR", "getGPSAnomalyV2", gpsAnomalyLogMessage.toString());
            logger.logMessage(gpsAnomalyLogMessage.toString() + "\n");
        }

        return totalConfidence;
    }

    /**
     * Computes the L6 score. Consecutive point pairs up to a cutoff become values through
     * TripUtils.computeAcceleration, and each value is compared with its moving average. Points in
     * the event window whose relative difference reaches anomalyRatioGps are counted. The method
     * writes anomaly ratios onto locationData, which is the caller's combined GPS list.
     */
    private float getPostCollisionGpsAnomaly(final List<GpsSensorData> locationData, final DriveState memsEventInfo) {
        float confidence = 0;
        // Fewer than two points returns 0 without running any filter.
        if(locationData != null && locationData.size() >= 2) {
            // Points are transformed up to the event time plus delayAfterMemsEvent seconds plus 5
            // s. An event at 100000 ms with a delay of 10 gives a cutoff of 115000 ms.
            long startTransForm = memsEventInfo.getTimestamp() + (long) config.getDelayAfterMemsEvent() * 1000L + 5000L;

            ArrayList<Double> speedPoint = new ArrayList<>();
            // The loop starts at 1 because each value is computed from the pair (i, i-1). Points
            // after the cutoff are skipped rather than ending the loop.
            for(int i = 1; i < locationData.size(); i++){
                if(locationData.get(i).getTimeReceived() <= startTransForm){
                    // The distance between the pair is computed first because computeAcceleration
                    // takes it as an argument along with both points.
                    double distance = TripUtils.distanceBetween(locationData.get(i), locationData.get(i-1));
                    double transformedValue = TripUtils.computeAcceleration(locationData.get(i),locationData.get(i-1),distance);
                    speedPoint.add(transformedValue);
                }
            }

            // Fewer than two values leave no average history, so the filter reports 0 instead of
            // an anomaly.
            if(speedPoint.size() < 2){
                // The size checked is the number of values, not points. With three points where
                // the last lies past the cutoff, only one value is produced and the filter stops
                // here.
                logger.logWithLevel(true,"C_CTLR", "getPostCollisionGPSAnomaly", "consecutiveSpeeds size = " + speedPoint.size() + " cannot run GPS anomaly filter");
                return 0f;
            }

            // Exponentially weighted moving average of the consecutive values
            final List<Double> consecutiveEMWA = new ArrayList<>();
            // Seeding the average with the first value makes the first ratio 0, or NaN if that
            // value is 0.
            consecutiveEMWA.add(speedPoint.get(0));
            locationData.get(0).setAnomalyRatio(relativeDifference(speedPoint.get(0), consecutiveEMWA.get(0)));

            for (int i = 1; i < speedPoint.size(); i++) {
                // Example: alpha 0.3, a previous average of 2.0 and a value of 4.0 give 0.7*2.0 +
                // 0.3*4.0 = 2.6, and a ratio of (4.0 - 2.6)/2.6 ≈ 0.54.
                double tempEMWA = (1.0f - config.getAlphaAnomalyGps()) * consecutiveEMWA.get(i - 1) + config.getAlphaAnomalyGps() * ((double) speedPoint.get(i));
                consecutiveEMWA.add(tempEMWA);

                // Ratio k is stored on locationData point k, so points beyond the last value are
                // not updated here.
                locationData.get(i).setAnomalyRatio(relativeDifference(speedPoint.get(i), consecutiveEMWA.get(i)));
            }
            logger.logTagged("C_CTLR", "getPostCollisionGPSAnomaly", "consecutiveEMWA size = " + consecutiveEMWA.size());

            int faultCounter = 0;

            // Only points in the window from delayBeforeMemsEvent seconds before to
            // delayAfterMemsEvent seconds after the event are counted.
            List<GpsSensorData> corroborationWindowList = TripUtils.getDecelerationWindowForAnomaly(locationData, (long) (config.getDelayBeforeMemsEvent()*1000), memsEventInfo.getTimestamp(), (long)(config.getDelayAfterMemsEvent()*1000),logger);
            logger.logTagged("C_CTLR", "getPostCollisionGPSAnomaly", "corroborationWindowList size = " + corroborationWindowList.size());

            for(GpsSensorData point: corroborationWindowList){
                // The comparison is inclusive: with anomalyRatioGps 0.5, a ratio of exactly 0.5
                // counts.
                if(point.getAnomalyRatio() >= config.getAnomalyRatioGps()){
                    faultCounter++;
                }
            }

            // n values come from n+1 points, hence the +1 in the reported count.
            String anomalyMessage = "GPS anomaly filter: number of GPS points used in GPS anomaly detection = " + (speedPoint.size()+1) + ". Number of GPS points present in GPS corroboration window = " + corroborationWindowList.size() + ". Number of GPS points with anomaly = " + faultCounter + ".";

            logger.logWithLevel(true, "C_CTLR", "getPostCollisionGPSAnomaly", anomalyMessage);
            logger.logMessage(anomalyMessage + "\n");

            // Reaching anomalyCountGps flagged points gives 1.0 directly; otherwise the v2
            // detector decides.
            if(faultCounter >= config.getAnomalyCountGps()){
                // With anomalyCountGps left at 0, the count test always passes, so any event
                // reaching it scores 1.0.
                confidence = 1.0f;
            } else{
                // The v2 detector sees locationData with the ratios just written and takes the
                // MEMS event time as its end time.
                confidence = getGpsAnomalyV2Confidence(locationData, memsEventInfo.getTimestamp());
            }
        }
        return confidence;
    }

    /**
     * Returns null when either input is null, and the caller then records no event.
     */
    private TripStatistics createCollisionEvent(final DriveState memsEventInfo, final LocationPoint corroborationEventInfo, final float totalConfidence) {
        final TripStatistics eventBean;
        if (logger != null) logger.logTagged("CollisionTag C_CTLR", "getCollisionEventObject", "adding collision event to list start");
        if (memsEventInfo != null && corroborationEventInfo != null) {
            // The fields carry event data as follows: createdAt the impact time, duration the
            // coalesced point's timestamp, and start address the impact position as
            // "latitude,longitude" text. End address is the coalesced point's provider; tag,
            // reason and source are the speed, roll and pitch as text; and max speed is the
            // bearing.
            eventBean = new TripStatistics();
            eventBean.setEventCount(2);
            eventBean.setCount(201);
            eventBean.setName(tripId);
            eventBean.setCreatedAt(memsEventInfo.getTimestamp());
            eventBean.setDuration(corroborationEventInfo.getTimestamp());
            eventBean.setStartAddress(memsEventInfo.getLocation().getLatitude() + "," + memsEventInfo.getLocation().getLongitude());
            eventBean.setEndAddress(corroborationEventInfo.getProvider());

            eventBean.setTotalDistance(TripUtils.getSpeedBucket(memsEventInfo.getLocation() != null ? memsEventInfo.getLocation().getAccuracy() : -1));
            eventBean.setTag(String.valueOf(memsEventInfo.getSpeed()));
            eventBean.setReason(String.valueOf(memsEventInfo.getRoll()));
            eventBean.setSource(String.valueOf(memsEventInfo.getPitch()));
            eventBean.setMaxSpeed(memsEventInfo.getBearing());
            // Positive values are converted from meters to miles; zero or negative values pass
            // through unchanged.
            eventBean.setTotalDistance(corroborationEventInfo.getAltitude()>0 ? TripUtils.metersToMiles((float) corroborationEventInfo.getAltitude()) : (float) corroborationEventInfo.getAltitude());
            // Scaled by 1000, so a distance of 0.25 is stored as 250.0.
            eventBean.setAverageSpeed(memsEventInfo.getDistance() * 1000.0);
            // The confidence stored here is the final total, after every rule and the ensemble
            // check.
            eventBean.setConfidence(totalConfidence);

            if (logger != null) logger.logTagged("CollisionTag C_CTLR", "getCollisionEventObject", "adding collision event to list end");
        } else {
            eventBean = null;
        }
        return eventBean;
    }

    /**
     * Scores one corroborated event and returns the record the data manager sends, or null. Null
     * comes back when the drive state, gpsPoints or the corroboration points are null, or when any
     * step throws; the caller then reports completion without sending data. Side effects:
     * memsEventInfo gets its activity and locations set, gpsPoints grows by the corroboration
     * points and receives anomaly ratios, and a recorded event goes to collisionEvents, the event
     * listener and the extended list.
     */
    private CollisionConfidenceResult calculateConfidence2(final DriveState memsEventInfo, List<MotionSampleWithMagnitude> accelSamples, final List<GpsSensorData> gpsPoints, final List<GpsSensorData> corroborationEventInfo) {
        float totalConfidence;
        // Stays 0 unless the ensemble check runs, and that 0 is what lands in the ninth confidence
        // slot.
        float l9 = 0.0f;
        if (logger != null) logger.logWithLevel(true, "CollisionTag C_CTLR", "calculateConfidence", "confidence calculation begin");
        // Stays null on every early return and on any exception; it is assigned only after all
        // scoring and event recording have finished.
        CollisionConfidenceResult result = null;
        // Starts with every score at 0 and is filled only after the total is final.
        CollisionConfidenceInfo confidenceInfo = new CollisionConfidenceInfo();
        LocationPoint coalescedPoint;
        float gpsTrailCorroborationConfidence;

        try {

            // accelSamples may be null here: only checkPostCollisionAccelerometerAnomaly reads it,
            // and that method handles null itself.
            if (memsEventInfo == null || corroborationEventInfo == null || gpsPoints == null) {
                if (logger != null) logger.logWithLevel(true,"CollisionTag C_CTLR", "calculateConfidence", "memsEventInfo, corroborationEventInfo null");
                return result;
            }

            // Both L1 scores are always computed, and both write the chosen activity and locations
            // back onto memsEventInfo. Because getNewL1Confidence runs second, its choice is the
            // one left on memsEventInfo for the later filters and the event record.
            final float memsTriggerConfidence = getMemsTriggerConfidence(memsEventInfo, logger, this.config.isAccelMax(), config);
            final float l1New = getNewL1Confidence(memsEventInfo, logger, this.config.isAccelMax(), config);
            // Example: with new L1 on, an old score of 0.6 and a new one of 0.8 give 0.8. With new
            // L1 off, the old 0.6 is used even if the new score is higher.
            final float l1confidence = config.ifNewL1() ? Math.max(memsTriggerConfidence, l1New) : memsTriggerConfidence;
            final float l2confidence = getGpsDerivedAccelerationRateConfidence(memsEventInfo, logger, config);

            CorroborationCalculator calculator = new CorroborationCalculator(logger, config);
            // The calculator combines L1, L2 and the corroboration points into one coalesced
            // point, whose accuracy carries the L3 score read next.
            coalescedPoint = calculator.calculateCorroboration(l1confidence, l2confidence, corroborationEventInfo);

            gpsTrailCorroborationConfidence = coalescedPoint.getAccuracy();
            if (logger != null) logger.logTagged("CollisionTag C_CTLR", "calculateConfidence", "gpsTrailCorroborationConfidence = " + gpsTrailCorroborationConfidence);


            // This appends the corroboration points to the caller's gpsPoints list in place, so
            // the roller coaster, ski and anomaly filters below and the returned record all see
            // the combined list.
            gpsPoints.addAll(corroborationEventInfo);

            float l5confidence;
            // These samples come from the data manager and feed only the telematics ski filter,
            // while the accelSamples argument feeds only the post-collision accelerometer check.
            final List<MotionSampleWithMagnitude> accelerometerBeanData = getAccelerometerSamples();

            // The filters run as a cascade: geo roller coaster, then telematics roller coaster,
            // then geo ski, then telematics ski. A later check runs only while the earlier ones
            // returned 0, and l5 stays 0 whenever a roller coaster was found.
            float l4confidence = getGeoSpatialRollerCoasterConfidence(tripStartLocation, memsEventInfo.getLocation(), logger);
            if(l4confidence == 0){
                // tripStartLocation is set only by the MEMS detector's onLocation callback. If it
                // is still null here, the exception is caught at the end of the method and null is
                // returned.
                l4confidence = getRollerCoasterConfidence(gpsPoints, tripStartLocation.getTimeReceived(), logger, config);
                // The filter methods return only 1.0 or 0, so this != 1.0 test and the == 0 tests
                // around it split the cases the same way.
                if (l4confidence != 1.0f) {
                    l5confidence = getGeoSpatialSkiConfidence(tripStartLocation, memsEventInfo.getLocation(), logger);
                    if (l5confidence == 0) {
                        l5confidence = getTelematicsSkiConfidence(memsEventInfo, tripStartLocation, gpsPoints, accelerometerBeanData, logger, l2confidence, config);
                    }
                } else {
                    l5confidence = 0f;
                }
            } else {
                l5confidence = 0f;
            }

            // L6 is computed for every event, even when a roller coaster or ski was found. Once it
            // has two or more values, it writes anomaly ratios onto gpsPoints before the branch
            // below picks a total.
            final float l6confidence = getPostCollisionGpsAnomaly(gpsPoints, memsEventInfo);
            // The branch order sets the priority: roller coaster, ski, GPS anomaly, early-trip
            // suppression, post-collision accelerometer anomaly, then the L1/L2/L3 rules. The
            // first match wins even when several filters fire.
            if (l4confidence == 1.0f) {
                totalConfidence = this.config.getpRollerCoaster();

                if (logger != null) logger.logWithLevel(true,"CollisionTag C_CTLR", "calculateConfidence", "Roller coaster is true,hence setting total confidence as roller coaster");
            } else if (l5confidence == 1.0f) {
                totalConfidence = this.config.getpSki();
                if (logger != null) logger.logWithLevel(true, "CollisionTag C_CTLR","calculateConfidence", "Ski is true,hence setting total confidence as Ski");
            } else if (l6confidence == 1.0f) {
                totalConfidence = this.config.getpGpsAnomaly();
                if (logger != null) logger.logWithLevel(true, "CollisionTag C_CTLR","calculateConfidence", "GPS anomaly is true,hence setting total confidence as P_GPS_ANOMALY");
            } else {
                // shouldSuppressCollision also stores the gap between trip start and impact in
                // deltaTimeMillis. The log line below reads that value before it is zeroed.
                if (shouldSuppressCollision(tripStartLocation.getTimeReceived(), memsEventInfo)) {
                    // Suppression only caps the score. With pCollSuppression 0.1 and a product of
                    // 0.05, the result stays 0.05.
                    totalConfidence = Math.min(this.config.getpCollSuppression(), l1confidence * l2confidence * gpsTrailCorroborationConfidence);
                    String eventLogSupCol = "Collision event confidence was suppressed since the impact time was " + this.deltaTimeMillis + " milliseconds from the trip start and lTOT has been set to " + totalConfidence;
                    if (logger != null) {
                        logger.logMessage("CollisionTag " + eventLogSupCol + "\n");
                        logger.logWithLevel(true, "CollisionTag C_CTLR","calculateConfidence", eventLogSupCol);
                    }
                    // Zeroed only on this path. On every other path the gap from this event stays
                    // in the field until the next suppression check or trip start.
                    this.deltaTimeMillis = 0;
                }
               else if (checkPostCollisionAccelerometerAnomaly(accelSamples)) {
                    // A post-collision accelerometer anomaly replaces the score with
                    // pAccelAnomaly; it is checked only when the suppression test fails.
                    totalConfidence = this.config.getpAccelAnomaly();
                    if (logger != null) {
                        logger.logWithLevel(true, "CollisionTag C_CTLR", "calculateConfidence", "post collision accelerometer anomaly check, totalConfidence = " + totalConfidence);
                    }
                } else if(gpsTrailCorroborationConfidence == this.config.getpNeither()){
                    // When L3 equals pNeither, the plain product of the three scores is kept,
                    // without the new-L1 or L3 rules below.
                    totalConfidence = l1confidence*l2confidence*gpsTrailCorroborationConfidence;
                    if(logger != null) {
                        logger.logWithLevel(true, "CollisionTag C_CTLR", "calculateConfidence", "Block 1, totalConfidence = " + totalConfidence);
                    }
                } else if(this.config.ifNewL1() && memsTriggerConfidence > this.config.getL1Thres() && l1New < this.config.getL1ThresNew()){
                    // Example: with l1Thres 0.5 and l1ThresNew 0.3, an old L1 of 0.7 and a new L1
                    // of 0.2 give pNewL1Fail.
                    totalConfidence = this.config.getpNewL1Fail();
                    if(logger != null) {
                        logger.logWithLevel(true, "CollisionTag C_CTLR", "calculateConfidence", "Block 2, totalConfidence = " + totalConfidence);
                    }
                } else if(this.config.ifNewL1() && memsTriggerConfidence > this.config.getL1Thres() && l1New >= this.config.getL1ThresNew()){
                    final float tempConf = l1confidence * l2confidence;
                    // Example of the L3 rule: L1 0.9 and L2 0.8 give 0.72. With l1l2Thres 0.5 and
                    // pNewL3Thres 0.6, an L3 of 0.7 gives 0.72 times pBothHigh and an L3 of 0.4
                    // gives pNewL3Fail. With new L3 off, the result is 0.72 times 0.7, about 0.50.
                    totalConfidence = tempConf * gpsTrailCorroborationConfidence;
                    // Place to  incorporate L3- threshold only when is_newL3 is set to true
                    if(this.config.isNewL3() && tempConf >= this.config.getL1l2Thres()){
                        if(gpsTrailCorroborationConfidence >= this.config.getpNewL3Thres()) {
                            totalConfidence = tempConf * this.config.getpBothHigh();
                        }
                        else{
                            totalConfidence = this.config.getpNewL3Fail();
                        }
                    }
                    if(logger != null) {
                        logger.logWithLevel(true, "CollisionTag C_CTLR", "calculateConfidence", "Block 3, totalConfidence = " + totalConfidence);
                    }
                } else {
                    // Among events that get this far, this is reached when new L1 is off or the
                    // old L1 is at or below l1Thres. The calculation matches the branch above, and
                    // only the log label differs.
                    final float tempConf = l1confidence * l2confidence;
                    totalConfidence = tempConf * gpsTrailCorroborationConfidence;
                    // Place to  incorporate L3- threshold only when is_newL3 is set to true
                    if(this.config.isNewL3() && tempConf >= this.config.getL1l2Thres()){
                        if(gpsTrailCorroborationConfidence >= this.config.getpNewL3Thres()) {
                            totalConfidence = tempConf * this.config.getpBothHigh();
                        }
                        else{
                            totalConfidence = this.config.getpNewL3Fail();
                        }
                    }
                    if(logger != null) {
                        logger.logWithLevel(true,"CollisionTag C_CTLR","calculateConfidence", "Block 4, totalConfidence = " + totalConfidence);
                    }
                }
            }
            // The ensemble check runs after every branch above. It can lower even a roller
            // coaster, ski or anomaly score, provided that score exceeds pEnsembleThreshold and l9
            // falls below the cutoff.
            if (totalConfidence > config.getpEnsembleThreshold() && config.ifEnsemble()) {
                // The ensemble score uses the drive state and the coalesced point, and it is
                // computed only when this check passes.
                l9 = TripUtils.computeEnsembleConfidence(memsEventInfo, coalescedPoint, config, logger);
                logger.logTagged("CollisionTag C_CTLR", "calculateConfidence", "ensemble module l9 = " + l9);
                // Example: with a cutoff of 0.4, an l9 of 0.3 replaces the total with
                // pEnsembleFail, while 0.5 leaves it unchanged.
                if(l9 < this.config.getEnsembleCutOff()){
                    totalConfidence = this.config.getpEnsembleFail();
                    String ensembleLogMessage = "Collision event confidence was suppressed by the ensemble module since l9 = " + l9 + " was less than cutoff = " + config.getEnsembleCutOff();
                    if(logger != null) {
                        logger.logWithLevel(true, "CollisionTag C_CTLR", "calculateConfidence", ensembleLogMessage);
                        logger.logMessage("CollisionTag : " + ensembleLogMessage + "\n");
                    }
                }
            } else{
                logger.logTagged("CollisionTag C_CTLR", "calculateConfidence", "ensemble: total confidence < ensemble threshold or ifEnsemble is false");
            }

            if (logger != null) {
                logger.logTagged("CollisionTag C_CTLR", "calculateConfidence", "totalConfidence = " + totalConfidence);
            }

            // The slot assignment must match toConfidenceArray, which reads these fields in the
            // order l1, l2, L3, l4, l5, l6, MEMS trigger, new L1, l9. The total stored in gravityZ
            // is not part of that array.
            confidenceInfo.setPitch(l1confidence);
            confidenceInfo.setRoll(l2confidence);
            confidenceInfo.setYaw(gpsTrailCorroborationConfidence);
            confidenceInfo.setHeading(l4confidence);
            confidenceInfo.setLinearAccelX(l5confidence);
            confidenceInfo.setLinearAccelY(l6confidence);
            confidenceInfo.setGravityZ(totalConfidence);
            confidenceInfo.setLinearAccelZ(memsTriggerConfidence);
            confidenceInfo.setGravityX(l1New);
            confidenceInfo.setGravityY(l9);

            String eventLog = "Collision event was detected with l1 confidence of " + l1confidence + ", l2 confidence of " + l2confidence + ", l3 confidence of " + gpsTrailCorroborationConfidence + ", l4 confidence of " + l4confidence + ", l5 confidence of " + l5confidence + ", l6 confidence of " + l6confidence + " and total confidence of " + totalConfidence + "\n";
            if(logger != null) logger.logMessage("CollisionTag : " +  eventLog);
            if (logger != null)
            logger.logWithLevel(true, "CollisionTag C_CTLR", "calculateConfidence", eventLog);

            // An event is recorded only when createCollisionEvent gets a non-null coalesced point;
            // the record returned below is built either way.
            TripStatistics eventBean = createCollisionEvent(memsEventInfo, coalescedPoint, totalConfidence);
            if (eventBean != null) {
                if (collisionEvents == null)
                    collisionEvents = new ArrayList<>();
                // Stored before the listener is called, so the event stays in the list even if a
                // later step throws.
                collisionEvents.add(eventBean);
                // The event is converted with the configured time zone, and the same converted
                // object goes to the listener, the message log and the extended output.
                RawTripEvent eventInfo = TripUtils.convertToTripEventInfo(eventBean, config.getTimeZone(), logger);
                if (this.eventListener != null) {
                    // The listener is called before the event is logged and its extended output
                    // stored. An exception thrown by the listener skips both and makes this method
                    // return null.
                    this.eventListener.onResult(eventInfo);
                } else {
                    if (logger != null) logger.logWithLevel(true,"CollisionTag C_CTLR","calculateConfidence", "mEventListener is null");
                }
                logCollisionEvent(eventInfo);
                // The extended output pairs the converted event with the nine confidence values in
                // toConfidenceArray's order.
                EventOutput collisionEventInfoEx = TripUtils.toTripEventDetail(eventInfo, toConfidenceArray(confidenceInfo));
                if (logger != null) {
                    logger.logTagged("CollisionTag C_CTLR", "calculateConfidence()", "collisionEventInfoEx is : " + collisionEventInfoEx);
                }
                collisionEventExList.add(collisionEventInfoEx);
            } else {
                if (logger != null) logger.logWithLevel(true,"CollisionTag C_CTLR", "calculateConfidence", "collisionEventBean is null");
            }

            result = new CollisionConfidenceResult();
            result.setHeader(confidenceInfo);
            result.setPoints(gpsPoints);
            result.setSummary(coalescedPoint);
        } catch (Exception e) {
            if (logger != null) logger.logWithLevel(true,"CollisionTag C_CTLR", "calculateConfidence", "Exception : " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Returns a copy of the collected extended collision event outputs.
     * @return list of event outputs, empty if there are none
     */
    public List<EventOutput> drainCollisionEventExList() {
        List<EventOutput> statsList = new ArrayList<>();
        if (collisionEventExList != null && collisionEventExList.size() > 0) {
            if (logger != null) {
                logger.logTagged("CollisionTag C_CTLR", "getCollisionEventExList()", "Ex List Size " + collisionEventExList.size());
            }
            // After two events, two calls both return two entries, since the field keeps every
            // output recorded since the trip started.
            statsList.addAll(collisionEventExList);
        }
        return statsList;
    }

    /**
     * All three listener fields are instance initializers, so they are assigned before this body
     * runs and can be handed to MemsDetector and CollisionCorroborationManager here.
     */
    public CollisionController(Logger logger, DetectionConfig config,DataProcessor sensorContext) {
        this.logger = logger;
        this.config = config;
        this.sensorContext = sensorContext;
        // The MEMS detector's callback is locationListener, which is how MEMS events and the trip
        // start location reach this class.
        this.locationManager = new MemsDetector(locationListener, config, logger,sensorContext);
        // The corroboration manager's callback is collisionScannerListener, through which every
        // corroborated event reaches calculateConfidence2.
        this.collisionScanner = new CollisionCorroborationManager(collisionScannerListener, this.config, this.logger,sensorContext);
    }

    /**
     * Sets the payload listener and passes it on to the collision data manager, if one exists.
     */
    public void setPayloadListener(GpsUpdateListener locationPayload) {
        this.payloadListener = locationPayload;
        if (dataManager != null) {
            dataManager.setDataExchangeListener(locationPayload);
        }
    }

    /**
     * Sets the listener that receives detected collision events.
     */
    public void setEventListener(ResultCallback collisionEvent) {
        this.eventListener = collisionEvent;
    }

    /**
     * Logs the LEVEL_1 to LEVEL_5 thresholds of one candidate with its new L1 score. String
     * concatenation prints a missing entry as null instead of throwing.
     */
    private static void printZFeatures(final ThresholdConfig f, final float temp2, final Logger logger) {
        final StringBuilder zFeatures = new StringBuilder();
        zFeatures.append(" MEMS Trigger Features " + LocaleConstants.StatusLevel.LEVEL_1.name() + " = " + f.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_1.name()) + ", " + LocaleConstants.StatusLevel.LEVEL_2.name() + " = " + f.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_2.name()) + ", " + LocaleConstants.StatusLevel.LEVEL_3.name() + " = " + f.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_3.name()) + ", " + LocaleConstants.StatusLevel.LEVEL_4.name() + " = " + f.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_4.name()) + "," + " " + LocaleConstants.StatusLevel.LEVEL_5.name() + " = " + f.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_5.name()) + ", " + " New L1 = " + temp2 + "\n");
        logger.logWithLevel(true, "CollisionTag C_CTLR", "printZFeatures", zFeatures.toString());
        logger.logMessage(zFeatures.toString());

    }

    /**
     * Writes one block per event to the message log, with each line stamped with the current time
     * through TripUtils.formatTimestamp. A null event or a null logger writes nothing.
     */
    private void logCollisionEvent(final RawTripEvent eventInfo) {
        if (eventInfo != null) {
            final StringBuilder collEventMessage = new StringBuilder();
            final String eventDetail =
                    "     Event Detected \n" + TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + "    COLLISION EVENT" + " \n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "tripID :" + eventInfo.getEventId() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "Event type: " + eventInfo.getType() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "Start Time: " + eventInfo.getStartTimestamp() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "End Time: " + eventInfo.getEndTimestamp() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "Start Location: " + eventInfo.getStartLocation() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "End Location: " + eventInfo.getEndLocation() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "Duration: " + eventInfo.getDuration() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "GPS Strength: " + eventInfo.getGpsSignalStrength() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "Sensor Type: " + eventInfo.getSensorDetectionMethod() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "Sample Speed: " + eventInfo.getSampleSpeed() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "Speed Change: " + eventInfo.getSpeedChange() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "Sensor Start Reading: " + eventInfo.getLatitude() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "Sensor End Reading: " + eventInfo.getLongitude() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "Miles Driven: " + eventInfo.getMilesDriven() + "\n" +
                    TripUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") +
                    ":      " + "Event Confidence: " + eventInfo.getConfidence() + "\n\n";
            collEventMessage.append(eventDetail);
            if (logger != null) logger.logMessage(collEventMessage.toString());
        }
    }

    /**
     * initiates events scanning from MemsDetector
     */
    public void startCollisionDetection(String tripID) {
        // The MEMS detector and the corroboration manager are created in the constructor, and
        // stopCollisionDetection nulls them. They are rebuilt here when a trip starts after a
        // stop on the same instance.
        this.tripId = tripID;
        // These resets keep the previous trip's start location, progress flag and suppression gap
        // from carrying into this trip.
        this.tripStartLocation = null;
        collisionInProgress = false;
        deltaTimeMillis = 0;

        if (locationManager == null)
            this.locationManager = new MemsDetector(locationListener, config, logger, sensorContext);
        if (collisionScanner == null)
            this.collisionScanner = new CollisionCorroborationManager(collisionScannerListener, this.config, this.logger, sensorContext);
        // Both managers are started on every call, whether they were built here or in the
        // constructor.
        locationManager.startMemsEvaluation();
        collisionScanner.startGpsCorroboration();

        if (config.shouldCreateCollisionDataPayload()) {
            // The data manager is created once, only when payload creation is enabled, and is
            // reused for later trips on this instance.
            if (dataManager == null) {
                this.dataManager = new CollisionDataManager(dataPrepareListener, config, sensorContext, logger);
                // setPayloadListener also forwards to an existing manager, so the listener may be
                // set before or after this call.
                this.dataManager.setDataExchangeListener(this.payloadListener);
            }
            // Collection restarts on every trip with the new trip ID, whether the manager was just
            // built or kept from an earlier trip.
            dataManager.startCollection(tripID);
        }
        // Events from the previous trip that were never drained are dropped here.
        if(collisionEvents != null)
            collisionEvents.clear();
        // The extended event list is replaced for each trip; drainCollisionEventExList never
        // clears it.
        collisionEventExList = new ArrayList<>();
        if (logger != null)
            logger.logWithLevel(true,"CollisionTag C_CTLR","startCollisionDetection","collision detection started");
    }

    /**
     * True from a MEMS event until one of these clears it: a data-manager callback, the
     * corroboration callback's fallback, a start or a stop.
     */
    public boolean isCollisionInProgress() {
        return collisionInProgress;
    }

    /**
     * Stops the collision detection process.
     */
    public void stopCollisionDetection() {
        // Each manager is stopped before resetState drops it, and the null checks let stop run
        // twice in a row.
        if(locationManager != null)
            locationManager.stopMemsEvaluation();
        if(dataManager != null)
            dataManager.stopCollection();
        if(collisionScanner != null)
        collisionScanner.stop();
        // The in-progress flag only adds a log line here; resetState clears it either way.
        if (collisionInProgress) {
            if (logger != null)
            logger.logWithLevel(true,"CollisionTag C_CTLR", "stopCollisionDetection", "Collision evaluation is interrupted due to trip termination");
        }
        resetState();
        if (logger != null)
        logger.logWithLevel(true,"CollisionTag C_CTLR", "stopCollisionDetection", "collision detection stopped");
    }

    /**
     * After this runs, the managers are rebuilt only by startCollisionDetection; until then only
     * the listeners, config and logger remain usable.
     */
    private void resetState() {
        // The event lists are left alone, so events recorded before the stop can still be drained
        // afterwards.
        this.tripId = "";
        this.collisionInProgress = false;
        this.locationManager = null;
        this.collisionScanner = null;
        this.dataManager = null;
    }

    /**
     * Listener to MemsDetector that receives MEMS events and the trip start location
     */
    private MemsDetector.EventCallback locationListener = new MemsDetector.EventCallback() {
        // A second MEMS event while one is in progress still starts corroboration; the flag only
        // reports state and gates nothing in this class.
        @Override
        public void onEvent(DriveState eventInfo) {
            // This stays true until the data manager or the corroboration callback reports
            // completion, or until detection stops.
            collisionInProgress = true;
            // dataManager is null when payload creation is disabled, and it is passed on as is.
            collisionScanner.startCorroboration(eventInfo, dataManager);

        }

        @Override
        public void onLocation(GpsSensorData locationInfo) {
            // Each call replaces the stored location, so the last one reported before an event is
            // the trip start used for that event.
            tripStartLocation = locationInfo;
            logger.logTagged("CollisionTag C_CTLR", "onTripStartLocationReceived", "mTripStartLocation : " + tripStartLocation.toString());
        }
    };

    /**
     * Listener to CollisionDataManager that receives notification when collision data preparation is complete
     */
    private CollisionDataManager.CollisionDataListener dataPrepareListener = new CollisionDataManager.CollisionDataListener() {

        // Neither callback reads its arguments; both only clear collisionInProgress, so either one
        // ends the in-progress period.
        @Override
        public void onCollisionData(TripEventData collectedContextData, float processingPercent) {
            collisionInProgress = false;
            if (logger != null)
                logger.logTagged("CollisionTag C_CTLR", "dataManagerListener - onContextualDataPrepare", "data prepare complete");
        }

        @Override
        public void onCollectionComplete(boolean dataPrepared) {
            collisionInProgress = false;
            if (logger != null) logger.logMessage("Collision event processing completed.");
            if (logger != null)
                logger.logWithLevel(true, "CollisionTag C_CTLR", "dataManagerListener ", " onCollisionComplete");
        }
    };

    /**
     * The impact-to-trip-start gap is stored in deltaTimeMillis as a side effect. Example: with
     * collSuppressionTime 30 the limit is 30000 ms, so an impact 20000 ms after trip start whose
     * getHeading() value is at or below collSuppressionSpeed is suppressed.
     */
    private boolean shouldSuppressCollision(long tripStartTime, final DriveState impactState) {
        long eventStartTime = impactState.getTimestamp();

        deltaTimeMillis = eventStartTime - tripStartTime;
        if (logger != null) {
            logger.logTagged("CollisionTag C_CTLR", "checkForSuppressCollisionEvent", " DeltaTime = " + deltaTimeMillis + ", tripStartTime = " + tripStartTime + ", EventStartTime =" + eventStartTime + ", initial speed =" + impactState.getHeading());
        }

        // Both limits are inclusive. With a non-negative collSuppressionTime, a negative gap (an
        // impact stamped before the trip start) also passes the time test.
        return (deltaTimeMillis <= config.getCollSuppressionTime() * 1000 && impactState.getHeading() <= config.getCollSuppressionSpeed());
    }

    /**
     * Sorts the caller's list in place by magnitude. A null or empty list never counts as an
     * anomaly.
     */
    private boolean checkPostCollisionAccelerometerAnomaly(final List<MotionSampleWithMagnitude> post) {

        if (post == null || post.size() == 0) {
            return false;
        } else {
            // Sorts ascending by magnitude, so the middle indices below hold the median.
            Collections.sort(post, new Comparator<MotionSampleWithMagnitude>() {
                @Override
                public int compare(MotionSampleWithMagnitude o1, MotionSampleWithMagnitude o2) {
                    if (o1.getMagnitude() > o2.getMagnitude()) {
                        return 1;
                    } else if (o1.getMagnitude() < o2.getMagnitude()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            int len = post.size();
            float median = 0.0f;
            // For even lengths the two middle elements are averaged; with 4 samples these are
            // indices 2 and 1.
            if(len%2 == 0) {
                median = (post.get(len / 2).getMagnitude() + post.get((len - 1) / 2).getMagnitude()) / 2.0f;
            }
            else{
                // With 5 samples, the median is the one at index 2.
                median = post.get(len / 2).getMagnitude();
            }

            // The threshold is limitAnomaly multiples of standard gravity in m/s², so a limit of 2
            // gives about 19.61.
            if (median > this.config.getLimitAnomaly() * (double) SensorManager.GRAVITY_EARTH) {
                logger.logWithLevel(true, "CollisionTag C_CTLR", "checkPostCollisionAccelerometerAnomaly", "Post Collision Accelerometer Anomaly detected.");
                logger.logMessage("CollisionTag : " + "Post Collision Accelerometer Anomaly detected.");
                return true;
            }
        }
        return false;
    }

    /**
     * The result is relative to b: a of 3 and b of 2 give 0.5. A b of 0 gives infinity or NaN
     * under double division.
     */
    private static double relativeDifference(double a, double b) {
        return (a - b)/b;
    }
    /**
     * Returns nine values in the fixed order that calculateConfidence2 fills; it returns null only
     * for a null header.
     */
    private float[] toConfidenceArray(CollisionConfidenceInfo headerBean) {
        if (headerBean != null) {
            return new float[]{headerBean.getPitch(), headerBean.getRoll(), headerBean.getYaw(),
                    headerBean.getHeading(),
                    headerBean.getLinearAccelX(), headerBean.getLinearAccelY(),
                    headerBean.getLinearAccelZ(), headerBean.getGravityX(),
                    headerBean.getGravityY()};
        }
        if (logger != null)
            logger.logWithLevel(true, "CollisionTag C_CTLR", "getEventConfidenceOutPut", "CollisionConfidenceInfo is null");
        return null;
    }
}
