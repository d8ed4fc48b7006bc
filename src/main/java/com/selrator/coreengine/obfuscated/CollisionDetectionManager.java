package com.selrator.coreengine.obfuscated;

import java.util.List;

/**
 * Class CollisionDetectionManager implements collision detection capabilities for this client
 */
public class CollisionDetectionManager {

  private Logger collisionLogger;
  private CollisionDataSource dataCollector;
  private DetectionConfig configuration;
  private CollisionController collisionEngine;
  private DataProcessor dataSource;

  /**
   * Fixed module version string, independent of the configuration.
   */
  public String getVersion() {
    return "1.4.2";
  }

  // Helps in passing Custom config and log callbacks to the collision engine
  public CollisionDetectionManager(DetectionConfig configuration, Logger iLogger) {

    // Null arguments fall back to a default configuration and a no-op logger, and this log line
    // records which fallback applied.
    if (configuration == null || iLogger == null) {
      TraceLogger.log(
          "CollisionDetectionManager",
          "Collision Module : "
              + (configuration == null
                  ? "ICollisionConfiguration = null, will use default config; "
                  : "")
              + (iLogger == null
                  ? "IProductionLogger = null, log callbacks will not be called"
                  : ""));
    }
    collisionLogger = iLogger == null ? new NullLogListener() : iLogger;
    this.configuration = configuration == null ? new DefaultCollisionConfiguration() : configuration;
    // Built first because the detector and the frame collector share this one processor, so frames
    // pushed through getDataCollector reach the detector.
    this.dataSource = new DataProcessor(collisionLogger);
    this.collisionEngine = new CollisionController(collisionLogger, this.configuration, dataSource);
    this.dataCollector = new ForwardingEventListener(this.dataSource);
  }

  /**
   * provides access collector to push incoming frames into collision engine
   *
   * @return Collision engine's frame collector
   */
  public CollisionDataSource getDataCollector() {
    return dataCollector;
  }

  /**
   * method to start accepting frame
   *
   * @param activityInfo metadata to tag each record
   */
  public void setSessionId(String activityInfo) {
    // Starting detection is what begins accepting frames. activityInfo tags this session's
    // records.
    collisionEngine.startCollisionDetection(activityInfo);
  }

  /**
   * Add listener for continuous incoming frames
   *
   * @param listener state listener
   */
  public void addStateListener(GpsUpdateListener listener) {
    this.collisionEngine.setPayloadListener(listener);
  }

  /**
   * Add listener for detected collision event
   *
   * @param listener event listener
   */
  public void addEventListener(ResultCallback listener) {
    this.collisionEngine.setEventListener(listener);
  }

  /**
   * @return returns the detected collisions
   */
  public List<EventOutput> getDetectedCollisions() {
    return this.collisionEngine.drainCollisionEventExList();
  }

  /**
   * @return returns all the trace for this session
   */
  public List<TripStatistics> getRecentTraces() {
    return this.collisionEngine.drainCollisionEvents();
  }

  /**
   * True while the detector reports a collision in progress.
   */
  public boolean isActive() {
    return this.collisionEngine.isCollisionInProgress();
  }
  /**
   * Stops collision detection.
   */
  public void stop() {
    this.collisionEngine.stopCollisionDetection();
  }
}
