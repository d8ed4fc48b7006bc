/*
 * Fires interval callbacks from accelerometer sample timestamps. register stores a threshold per
 * callback and attaches one shared motion listener when the first callback arrives, and unregister
 * detaches it when the last one leaves. On each sample the listener runs at most once per
 * more-than-1000 timestamp units, measures time since the base set by the latest register call,
 * and calls onTick for every callback whose threshold is reached. register and unregister lock on
 * the callback list they share.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import android.hardware.Sensor

/**
 * This class shall be used when APIs needs to use sensor samples rate to schedule/call back:
 * the waiting time is measured on the sensor data sampled time, not on the system time.
 */

internal open class SensorCallbackScheduler(private val context: Context) {
    /**
     * Starts at -1000 so the first sample with a positive timestamp passes the throttle;
     * unregister resets it for the same reason.
     */
    private var lastUpdateTime = (-1000).toLong()
    private var elapsedTime = 0L
    /**
     * Without an accelerometer, register and unregister both return false and no listener is ever
     * attached.
     */
    private val enabled: Boolean = DebugLog.isSensorAvailable(
        context,
        Sensor.TYPE_ACCELEROMETER,
        false
    )
    private val callbackList = ArrayList<Pair<Long, TickCallback>>()
    private var lastSystemTime: Long = 0
    private val sensorListener = SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude> {
        try {
            val x = it.getSystemTimeStamp()
            if (x > (lastUpdateTime + 1000)) {
                lastUpdateTime = x
                elapsedTime = x - lastSystemTime
                // Iterates a copy so onTick may register or unregister without disturbing this
                // loop. A fired callback stays listed and ticks again on every later pass until
                // unregistered. Example: base 5000 and threshold 3000 fire at a sample of 8000,
                // and fire again at 9100.
                val callbackList = ArrayList(callbackList)
                for (callback in callbackList) {
                    if (x - lastSystemTime >= callback.first) {
                        DiagnosticLogger.logDebugToFile(
                            true, "SB_T", "sensorElapsedTime",
                            (elapsedTime).toString()
                        )
                        callback.second.onTick()
                    }
                }
            }
        } catch (ex: Exception) {
            DiagnosticLogger.logWithLevel(
                true, "SB_T", "onSensorUpdate", " Exception = ${ex.localizedMessage}"
            )
        }
    }

    /**
     * Checks whether the list contains callback or not.
     */
    private fun hasCallback(callback: TickCallback): Boolean {
        // Takes no lock of its own; register calls it while holding the list lock.
        for (entry in this.callbackList) {
            if (callback == entry.second) {
                return true
            }
        }
        return false
    }

    /**
     * Unregisters the sensor alarm.
     */
    fun unregister(callback: TickCallback): Boolean {
        synchronized(this.callbackList) {
            this.lastUpdateTime = (-1000).toLong()
            if (!this.enabled || this.callbackList.size == 0) {
                return false
            }
            val iterator = this.callbackList.iterator()
            var found = false
            // Only the first matching entry is removed.
            while (!found && iterator.hasNext()) {
                found = iterator.next().second == callback
            }
            if (!found) {
                return false
            }
            iterator.remove()
            // Detaches the listener once no callbacks remain, pairing with the attach in register.
            if (this.callbackList.size == 0) {
                DataReceiverHub.getInstance(this.context)
                    .removeMotionListener(this.sensorListener)
                if (callback.toString().contains("TripAutoStopMonitor")) {
                    DiagnosticLogger.logDebugTagged("SB_T", "unregisterNewAlarm", "TripAutoStopMonitor")
                }
            }
        }
        return true
    }

    companion object

    /**
     * Registers the sensor listener.
     */
    fun register(callback: TickCallback, notifyAt: Long, systemTime: Long): Boolean {
        synchronized(this.callbackList) {
            // Set before the checks, so every call, even a rejected one, moves the base time
            // shared by all registered callbacks.
            this.lastSystemTime = systemTime
            // A zero threshold, or a callback already present by equals, is rejected.
            if (!this.enabled || notifyAt == 0L || hasCallback(callback)) {
                return false
            }
            this.callbackList.add(Pair(notifyAt, callback))
            // Only the first callback attaches the listener; later ones share it.
            if (this.callbackList.size == 1) {
                DataReceiverHub.getInstance(this.context)
                    .addMotionListenerWithInterval(this.sensorListener, 1000000)
                if (callback.toString().contains("TripAutoStopMonitor")) {
                    DiagnosticLogger.logDebugTagged(
                        "SB_T", "registerNewAlarm", "TripAutoStopMonitor"
                    )
                }
            }
        }
        return true
    }

    internal interface TickCallback {
        open fun onTick()
    }
}
