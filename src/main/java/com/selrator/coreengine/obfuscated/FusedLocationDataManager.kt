/*
 * Sends fused location updates from SensorProviderManager to registered listeners. The shared feed
 * starts when the first listener registers and stops when the last one leaves. sensorListener is
 * the only sink given to the provider, and every listener receives data through its loop. Sensor
 * errors become CoreEngineError objects published through ErrorManager.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import android.location.Location
import com.selrator.coreengine.beans.CoreEngineError
import com.selrator.sensor.beans.SensorError
import com.selrator.sensor.listener.ISensorListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps a list of listeners for fused location updates and notifies them.
 */
internal class FusedLocationDataManager(private val context: Context) {

    /**
     * Copy-on-write means delivery loops over a snapshot, so adding or removing listeners during
     * delivery does not disturb it. The same listener can be added twice; it then gets every batch
     * twice and needs two unregister calls.
     */
    private val fusedLocationListeners: CopyOnWriteArrayList<FusedLocationUpdateListener> =
        CopyOnWriteArrayList()

    private val sensorListener: ISensorListener<List<Location>> = object :
        ISensorListener<List<Location>> {
        override fun onSensorUpdate(locationList: List<Location>) {
            if (fusedLocationListeners.isNotEmpty()) {
                for (fusedLocationListener in fusedLocationListeners) {
                    fusedLocationListener.onFusedLocationUpdate(locationList)
                }
            }
        }

        override fun onSensorError(sensorError: SensorError) {
            DiagnosticLogger.logDebugTagged(
                TAG, "onSensorError", sensorError.errorCode.toString()
            )

            // Error code 220100 is published as 70001 with its description cast to String?. Other
            // codes keep their value, and toString turns a missing description into the text
            // "null".
            if (220100 == sensorError.errorCode) {
                ErrorManager.getInstance().publishError(
                    CoreEngineError(
                        70001,
                        sensorError.additionalInfo["LocalizedDescription"] as String?
                    )
                )
            } else {
                ErrorManager.getInstance().publishError(
                    CoreEngineError(
                        sensorError.errorCode,
                        sensorError.additionalInfo["LocalizedDescription"].toString()
                    )
                )
            }
        }
    }


    interface FusedLocationUpdateListener {
        fun onFusedLocationUpdate(locations: List<Location>)
    }

    fun registerFusedLocationUpdates(fusedLocationUpdateListener: FusedLocationUpdateListener) {
        val logMessage: String
        if (DebugLog.hasLocationPermissions()) {
            fusedLocationListeners.add(fusedLocationUpdateListener)
            // A size of 1 after adding means this is the first listener, so only it starts the
            // feed; later listeners return without a log line.
            if (fusedLocationListeners.size == 1) {
                startFusedLocationFetch()
                logMessage = "Registered for fused location updates"
            } else {
                return
            }

        } else {
            // Without permission the listener is not added, so it receives nothing until it
            // registers again.
            logMessage = "Location permission is missing"
        }
        DiagnosticLogger.logDebugTagged(
            TAG,
            "registerForFusedLocationUpdates",
            logMessage
        )
    }

    fun unregisterFusedLocationUpdates(fusedLocationUpdateListener: FusedLocationUpdateListener) {
        // Removing a listener that is not registered changes nothing, but if the list is then
        // empty, stopFusedLocationFetch is still called.
        fusedLocationListeners.remove(fusedLocationUpdateListener)
        if (fusedLocationListeners.size == 0) {
            stopFusedLocationFetch()
            DiagnosticLogger.logDebugTagged(
                TAG,
                "unRegisterForFusedLocationUpdates",
                "Unregistered from fused location updates"
            )
        }
    }

    private fun stopFusedLocationFetch() {
        val sensorProviderInstance: SensorProviderManager? =
            SensorProviderManager.getInstance(context)
        if (sensorProviderInstance != null) {
            sensorProviderInstance.stopFusedLocationUpdates()
        } else {
            DiagnosticLogger.logDebugTagged(TAG, "stopFusedLocationFetch", "Sensor Provider instance is NULL")
        }
    }

    private fun startFusedLocationFetch() {
        // Permission is checked again here; if it is missing, nothing starts and nothing is
        // logged.
        if (DebugLog.hasLocationPermissions()) {
            val sensorProviderInstance: SensorProviderManager? =
                SensorProviderManager.getInstance(context)
            if (sensorProviderInstance != null) {
                // Registers the single shared sensorListener; listeners added later are served by
                // this same registration.
                sensorProviderInstance.startFusedLocationUpdates2(
                    sensorListener,
                    1000 * 1L, 100
                )
            } else {
                DiagnosticLogger.logDebugTagged(
                    TAG,
                    "startFusedLocationFetch",
                    "Sensor Provider instance is NULL"
                )
            }
        }
    }

    companion object {
        private const val TAG = "FLDM"
    }
}
