/*
 * Supplies a concrete, open implementation of TripEvent in which every callback is an empty
 * override. Callers can instantiate it directly, or subclass it and override only the events they
 * care about.
 */
package com.selrator.appex.core.api.driving

import com.selrator.appex.core.api.measurements.DateConverter

/**
 * The class is open, and each override stays open by default in Kotlin, so a subclass may replace
 * any callback; callbacks it does not replace stay silent.
 */
open class TripEventListener : TripEvent {

    override fun onTripStart(tripInfo: DrivingEngineTripInfo) {}
    override fun onTripStop(tripInfo: DrivingEngineTripInfo) {}
    override fun onTripRecordingStopped(tripInfo: DrivingEngineTripInfo) {}
    override fun onTripSaved(tripInfo: DrivingEngineTripInfo) {}

    /**
     * Errors are ignored unless a subclass overrides this.
     */
    override fun onTripError(error: DrivingError) {}
    override fun onInterruptedTripFound(event: DrivingEngineTripInfo) {}
    override fun onPhoneLockDetected(event: DrivingEvent) {}
    override fun onPhoneUnlockDetected(event: DrivingEvent) {}
    override fun onBrakingDetected(event: DrivingEvent) {}
    override fun onPhoneMovementDetected(event: DrivingEvent) {}
    override fun onPhoneUseageDetected(event: DrivingEvent) {}
    override fun onOutgoingCallDetected(event: DrivingEvent) {}
    override fun onIncomingCallDetected(event: DrivingEvent) {}
    override fun onAccelerationDetected(event: DrivingEvent) {}
    override fun onSpeedingDetected(event: DrivingEvent) {}
    override fun onGPSAccuracyChanged(type: Int) {}
    override fun onCollisionDetected(event: DrivingEvent) {}
    override fun onTripUploaded(tripId: String, timeStamp: DateConverter) {}

    override fun onLogUploadedFailed(date: DateConverter) {}

    override fun onLogUploadedSuccess(date: DateConverter) {}
}
