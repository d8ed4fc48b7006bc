/*
 * Declares the callbacks a driving engine client can receive over a trip's life, covering
 * lifecycle changes, detected events, errors and uploads. Every method has an empty default body,
 * so an implementer overrides only the ones it needs.
 */
package com.selrator.appex.core.api.driving

import com.selrator.appex.core.api.measurements.DateConverter

interface TripEvent {
    fun onTripStart(tripInfo: DrivingEngineTripInfo) {}
    fun onPhoneLockDetected(event: DrivingEvent) {}
    fun onPhoneUnlockDetected(event: DrivingEvent) {}
    fun onTripSaved(tripInfo: DrivingEngineTripInfo) {}
    fun onTripRecordingStopped(tripInfo: DrivingEngineTripInfo) {}
    fun onTripStop(tripInfo: DrivingEngineTripInfo) {}
    fun onInterruptedTripFound(event: DrivingEngineTripInfo) {}
    fun onTripError(error: DrivingError) {}
    fun onBrakingDetected(event: DrivingEvent) {}
    fun onPhoneMovementDetected(event: DrivingEvent) {}
    fun onPhoneUseageDetected(event: DrivingEvent) {}
    fun onOutgoingCallDetected(event: DrivingEvent) {}
    fun onIncomingCallDetected(event: DrivingEvent) {}
    fun onAccelerationDetected(event: DrivingEvent) {}
    fun onSpeedingDetected(event: DrivingEvent) {}
    /**
     * Unlike the other callbacks, accuracy changes arrive as a bare integer rather than an event
     * object.
     */
    fun onGPSAccuracyChanged(type: Int) {}
    fun onCollisionDetected(event: DrivingEvent) {}
    /**
     * Upload callbacks carry DateConverter values instead of a DrivingEvent.
     */
    fun onTripUploaded(tripId: String, timeStamp: DateConverter) {}
    fun onLogUploadedFailed(date: DateConverter) {}
    fun onLogUploadedSuccess(date: DateConverter) {}
}
