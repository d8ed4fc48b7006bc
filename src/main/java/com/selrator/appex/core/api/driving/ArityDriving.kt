package com.selrator.appex.core.api.driving

import com.selrator.appex.core.api.registration.ArityConfig

/**
 * Internal contract for the driving engine. Register a TripEvent with registerDrivingEvents before
 * calling start, and keep in mind that listen holds a single Listener at a time.
 */
internal interface ArityDriving {

    /**
     * Interface to notify Driving events to app
     */
    interface Listener {
        /**
         * Callback invoked when Driving Engine SDK started successfully
         */
        fun onDrivingEngineStartSuccessful()

        /**
         * Callback invoked once Driving Engine SDK failed to started
         * @param reason string containing reason for failure
         */
        fun onDrivingEngineStartFailed(reason: String)

        /**
         * Callback invoked once Driving Engine SDK shut down
         */
        fun onDrivingEngineShutdown()

        /**
         * Callback to inform driving engine shutdown due to missing permissions
         */
        fun onDrivingEngineMissingPermissions(missingPermissions: List<String>)

        /**
         * Callback invoked when DrivingEngine is forced to stop a trip before conditions for a trip stop are met
         */
        fun onDrivingEngineTripStop()

    }

    /**
     * This method is used to start the libraries drive detection and trip recording.
     * It can be called to start or restart driving engine.
     * @param config object of [ArityConfig]
     *
     * ** Call [registerDrivingEvents] to register the [TripEvent] before calling this function **
     */
    fun start(config: ArityConfig)
    /**
     * Functions to register/un-register the [TripEvent] to analytics.
     * This function is used to subscribe to the Trip Data and get notified when [TripData] changes.
     *
     */
    fun registerDrivingEvents(tripEvent: TripEvent)

    /**
     * To un-register the event of type [TripEvent].
     * This function is used to stop listening to Trip Data changes.
     */
    fun unregisterDrivingEvents(tripEvent: TripEvent)


    /**
    * Set a single listener for Driving Engine life cycle callback
    */
    fun listen(listener: Listener)

    /**
     * stop listening on Driving Engine life cycle callback
     */
    fun stopListening()

    /**
     * returns the current status of driving engine SDK
     */
    fun fetchDrivingEngineStatus(): DrivingEngineStatus

    /**
     * Alternative way to fetch driving engine status
     */
    fun isDrivingEngineRunning(): Boolean

    /**
     * Register this function to analytics to receive compiled
     * SDK logs
     */
    fun requestLogs()

    /**
     * Method to stop Driving Engine
     */
    fun shutdown()

    /**
     * Generates a simulated trip. It will be generated in the next start of driving engine (immediately if the engine is already running)
     * if [sendImmediately] is true, it will immediately call to the listeners with the simulated trip data
     */
    fun startMockTrip(scenario: String, sendImmediately: Boolean = false, probability: Double = 0.3)

    /**
     * Stops the trip being recorded on request. Listener.onDrivingEngineTripStop is the callback
     * for a stop forced before trip-stop conditions are met.
     */
    fun stopTrip()

    fun onTripRecordingStopped()

    /**
     * method that allows developers to send ad id to appex
     */
    fun updateAdId(adId: String) : Boolean

    /**
     * method that allows to refresh the user credentials
     */
    fun refreshUserCredentials()

    /**
     * Reports trip state; fetchDrivingEngineStatus and isDrivingEngineRunning report engine state
     * instead.
     */
    fun isInTrip(): Boolean

    /**
     * Function to register oo analytics to receive [PostTripEvent]s.
     */
    fun registerSummaryEvents(postTripEvent: PostTripEvent)

    /**
     * To un-register the event of type [PostTripEvent].
     * Called to stop listening to summary data changes
     * **Note**: This function should be called when subscribed events data operations are complete.
     */
    fun unregisterSummaryEvents(postTripEvent: PostTripEvent)
}
