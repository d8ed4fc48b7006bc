/*
 * Runs crash detection for a trip and reports its results to the client. start reads the
 * "crashDetection" remote configuration, builds a CollisionDetectionManager and attaches two
 * callbacks to it. It then registers four sample listeners with DataReceiverHub, which feed
 * location, motion, gyroscope and barometer samples into the detector's data collector. Detected
 * collisions go to the client's event listener. Data-exchange results are enriched with trip
 * details, rounded, packed with a running sequence number and sent to the client's data-exchange
 * receiver. stop halts the detector and removes the same listener instances that start registered.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.util.Pair;

import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.selrator.coreengine.collision.CollisionConfiguration;
import com.selrator.coreengine.driving.DrivingEngineBridge;
import com.selrator.coreengine.remoteconfig.beans.Event;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class CollisionManager {

    /**
     * These three thresholds are copied from the configuration on every start. Because they are
     * static, they are shared across the process, hold the values from the most recent start of
     * any instance, and stay at 0 until the first start.
     */
    public static float minSpeedStartMems;
    public static float accelerationMagnitudeThreshold;
    public static float gammaP;
    private final Context context;
    private final DrivingEngineBridge clientListener;
    private final CollisionPayloadWriter tagProvider;
    private CollisionDetectionManager detector;
    private final ContextLogListener dataStore;
    private CollisionDataSource processor;
    /**
     * The sequence number handed to each packet build. It starts at 0 and is replaced by the value
     * the builder returns, so successive packets continue one numbering for the life of this
     * manager.
     */
    private int dataExchangeSeq;

    /**
     * Each sample listener forwards only non-null samples, and only once start has set processor;
     * samples that arrive before then are dropped. The listeners are kept as fields so stop can
     * unregister the exact instances it registered.
     */
    private final LocationDispatcher.LocationUpdateListener eventListener = new LocationDispatcher.LocationUpdateListener() {
        @Override
        public void onLocationUpdate(LocationSample2 l) {
            if (processor != null) {
                if (l != null) {
                    processor.dispatchLocation(l);
                }
            }
        }
    };

    private final SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude> accelerometerListener = new SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude>() {
        @Override
        public void onSensorUpdate(MotionSampleWithMagnitude a) {
            if (processor != null) {
                if (a != null) {
                    processor.dispatchAccelerometer(a);
                }
            }
        }
    };

    private final SensorListenerManager.SensorUpdateListener<ThreeAxisSensorData> gyroscopeListener = new SensorListenerManager.SensorUpdateListener<ThreeAxisSensorData>() {
        @Override
        public void onSensorUpdate(ThreeAxisSensorData g) {
            if (processor != null) {
                if (g != null) {
                    processor.dispatchGyroscope(g);
                }
            }
        }
    };

    private final SensorListenerManager.SensorUpdateListener<PressureReading> barometerListener = new SensorListenerManager.SensorUpdateListener<PressureReading>() {
        @Override
        public void onSensorUpdate(PressureReading b) {
            if (processor != null) {
                if (b != null) {
                    processor.dispatchBarometer(b);
                }
            }
        }
    };

    private final GpsUpdateListener exchangeReceiver = new GpsUpdateListener() {
        @Override
        public void onGpsUpdate(TripEventData collisionExchangeData, String eventType, float eventConfidence, long eventTIme) {
            try {
                final Event collisionEventConfig = RemoteConfig.getEventByName("crashDetection");
                // A missing config counts as upload allowed. The packet is skipped only when a
                // config exists and has payload upload turned off.
                if (collisionEventConfig == null || collisionEventConfig.getPayloadUpload()) {
                    if (clientListener != null && clientListener.getDataExchange2() != null && collisionExchangeData != null) {

                        // Set distance driven
                        final TripRecord tripSummary = clientListener.getConfig();
                        // When the client has a trip summary, its getAccuracy value becomes the
                        // distance driven, its start time is formatted with an offset in the
                        // device's default time zone, and its getTripId value becomes the start
                        // location; without a summary these fields are left as they are.
                        if (tripSummary != null) {
                            collisionExchangeData.setDistanceDriven(tripSummary.getAccuracy());
                            collisionExchangeData.setTripStartTs(DebugLog.formatTimeInZone(tripSummary.getStartTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", TimeZone.getDefault().getID()));
                            collisionExchangeData.setTripStartLocation(tripSummary.getTripId());
                        } else {
                            DiagnosticLogger.logDebugToFile(true, "ColMng", "onReceiveCollisionDataExchange", " tripSummary is null");
                        }

                        // Rounding data exchange
                        DataRounder.roundTripSummary(collisionExchangeData);
                        DataRounder.roundTripDetails(collisionExchangeData);

                        // Creating Data exchange packet
                        String collisionExchangeJson = new Gson().toJson(collisionExchangeData);
                        JSONObject joCollisionExchangeData = new JSONObject(collisionExchangeJson);
                        Pair<JSONObject, Integer> pairOfPacketAndSeq = EventPayloadUtil.buildEventPacket(context, tagProvider,
                                dataExchangeSeq, joCollisionExchangeData, eventType, eventConfidence, eventTIme);
                        JSONObject collisionExchangeResponse = pairOfPacketAndSeq.first;
                        // Storing the returned sequence here makes the next packet continue from
                        // it. The sequence advances even if the callback below is not sent.
                        dataExchangeSeq = pairOfPacketAndSeq.second;

                        // Sending callback
                        DiagnosticLogger.logDebugToFile(true, "ColMng", "onReceiveCollisionDataExchange: " + eventType + ",con:" + eventConfidence, "mDataExchangeListener:" + clientListener.getDataExchange2());
                        // The callback, sent with status 201, goes out only when the remote
                        // configuration enables data exchange; otherwise the built packet is
                        // discarded after logging.
                        if (RemoteConfigStore.INSTANCE.getConfigurations().getDataExchange()) {
                            clientListener.getDataExchange2().onReceiveEventDataExchange(collisionExchangeResponse, eventType, 201, eventConfidence);
                        } else {
                            DiagnosticLogger.logDebugToFile(true, "ColMng", "onReceiveCollisionDataExchange", "dataExchange is false, cannot send onReceiveCollisionDataExchange callback to client");
                        }
                    } else {
                        DiagnosticLogger.logDebugToFile(true, "ColMng", "onReceiveCollisionDataExchange", "DataExchangeReceiver = " + clientListener.getDataExchange2() == null || "not nullcollisionExchangeData = " + collisionExchangeData == null ? "null" : "not null");
                    }
                } else {
                    DiagnosticLogger.logDebugToFile(true, "ColMng", "onReceiveCollisionDataExchange", " CrashDetectionConfig = " + collisionEventConfig + " , Payload upload =" + collisionEventConfig.getPayloadUpload());
                }
            } catch (Exception e) {
                // Any exception, including a JSON parse failure, drops this packet. If the failure
                // happens before the sequence is stored, the sequence stays unchanged.
                DiagnosticLogger.logWithLevel(true, "ColMng", "onReceiveCollisionDataExchange", "Exception = " + e.getLocalizedMessage());
            }
        }
    };
    private final ResultCallback collisionListener = new ResultCallback() {
        @Override
        public void onResult(RawTripEvent event) {
            DiagnosticLogger.logDebug("ColMng", "onCollisionDetected");
            Event collisionEventConfig = RemoteConfig.getEventByName("crashDetection");
            // Unlike the data-exchange path, a missing config disables this callback: an event
            // reaches the client only when the config exists and is customer-enabled, and only if
            // it converts to a non-null event info.
            if (collisionEventConfig != null && collisionEventConfig.getCustomerEnabled()) {
                if (event != null && clientListener != null && clientListener.getEventListener() != null) {
                    try {
                        CoreEngineEventInfo eventInfo = EventPayloadUtil.toEventInfo(event);
                        if (eventInfo != null) {
                            clientListener.getEventListener().onEvent(eventInfo);
                        }
                    } catch (Exception e) {
                        DiagnosticLogger.logWithLevel(true, "ColMng", "onCollisionDetected", "Exception : " + e.getLocalizedMessage());
                    }
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, "ColMng", "onCollisionDetected", "Collision event callback is not enabled for customer \n");
                DebugLog.handleUserFriendlyLog("Collision event callback is not enabled for customer \n", context);
            }
        }
    };

    /**
     * Converts the detector's recent traces into drive records and drops any that convert to null.
     * It returns null when there is no detector or no traces, and can return an empty list when
     * every conversion fails, so callers must handle both.
     */
    public List<TripSummary2> getCollisionEvents() {
        if (detector != null) {
            List<TripStatistics> traces = detector.getRecentTraces();
            if (traces != null && traces.size() > 0) {
                List<TripSummary2> collisionEvents = new LinkedList<>();
                for (TripStatistics trace : traces) {
                    TripSummary2 collisionEvent = EventPayloadUtil.toDriveRecord(trace);
                    if (collisionEvent != null) {
                        collisionEvents.add(collisionEvent);
                    }
                }
                return collisionEvents;
            }
        }
        return null;
    }

    public List<String> getTags() {
        return tagProvider.getPayloadPaths();
    }

    public boolean isRunning() {
        return detector != null && detector.isActive();
    }

    /**
     * Does nothing before start. detector and processor are not cleared here, so isRunning depends
     * on the detector's own active flag, and samples that still arrive are forwarded to the
     * stopped collector.
     */
    public void stop() {
        if (detector != null) {
            detector.stop();
            final DataReceiverHub dataSource = DataReceiverHub.getInstance(context);
            dataSource.removeActivityListenerBinding(eventListener);
            dataSource.removeMotionListener(accelerometerListener);
            dataSource.removeSpeedListener(gyroscopeListener);
            dataSource.removeTripListener(barometerListener);
        }
    }

    /**
     * Works like getCollisionEvents, but for detected collisions: it returns null with no detector
     * or an empty result, and skips conversions that yield null.
     */
    public List<TimedEventInfo> getCollisionSummaries() {
        if (detector != null) {
            List<EventOutput> events = detector.getDetectedCollisions();
            if (events != null && events.size() > 0) {
                List<TimedEventInfo> eventInfo = new LinkedList<>();
                for (EventOutput event : events) {
                    TimedEventInfo timedEventInfo = EventPayloadUtil.toTripData(event);
                    if (timedEventInfo != null) {
                        eventInfo.add(timedEventInfo);
                    }
                }
                return eventInfo;
            }
        }
        return null;
    }

    /**
     * Each call builds a new detector and collector, replacing the previous ones. Calling start
     * twice without stop registers the same listener instances again.
     */
    public void start(String sessionContextTS) {
        //reading collision algorithm configuration
        final CollisionConfiguration collisionConfig = RemoteConfig.getEventConfigByName("crashDetection", CollisionConfiguration.class);
        detector = new CollisionDetectionManager(collisionConfig, dataStore);
        // The configuration returned here is used without a null check, so start throws if the
        // crash-detection config cannot be read.
        minSpeedStartMems = collisionConfig.getMinSpeedStartMemsEvent();
        accelerationMagnitudeThreshold = collisionConfig.getAccelerationMagnitudeThreshold();
        gammaP = collisionConfig.getGammaP();
        // processor must be set before the listeners are registered below, because the sample
        // callbacks forward only when it is non-null.
        processor = detector.getDataCollector();
        detector.addEventListener(collisionListener);
        detector.addStateListener(exchangeReceiver);
        detector.setSessionId(sessionContextTS);
        DiagnosticLogger.logDebugToFile(true, "Collision ColMng", "startCollisionDetection", "CVer: " + detector.getVersion());

        // Sample listeners are registered only when the detector provides a collector. The motion,
        // barometer and gyroscope registrations each pass an interval of 40000, while location
        // uses a plain binding.
        if (processor != null) {
            final DataReceiverHub dataSource = DataReceiverHub.getInstance(context);
            dataSource.addActivityListenerBinding(eventListener);
            dataSource.addMotionListenerWithInterval(accelerometerListener, 40000);
            dataSource.addTripListenerWithInterval(barometerListener, 40000);
            dataSource.addSpeedListenerWithInterval(gyroscopeListener, 40000);
        }
    }

    /**
     * Only stores collaborators and creates the payload writer and log listener. getTags works
     * right away, but isRunning stays false until start creates a detector.
     */
    public CollisionManager(Context context, DrivingEngineBridge clientListener) {
        this.context = context;
        this.clientListener = clientListener;
        this.tagProvider = new CollisionPayloadWriter();
        this.dataStore = new ContextLogListener(context);
    }
}
