package app.devicestate

import android.content.Context
import android.net.wifi.ScanResult
import java.lang.ref.SoftReference

/*
* Responsible for device state checks
* */
abstract class DeviceStateProbe : Object() {

    companion object {
        private var instanceRef: SoftReference<DeviceStateProbe>? = null

        // Returns the cached instance, creating a new one if it has been collected
        fun getInstance(): DeviceStateProbe {
            // The soft reference lets the probe be collected under memory pressure; a new
            // BatteryProbe is then made on the next call.
            var obj = instanceRef?.get()
            if (obj == null) {
                obj = BatteryProbe()
                instanceRef = SoftReference(obj)
            }
            // obj is a strong local reference, so the instance cannot be cleared before it is
            // returned.
            return obj
        }
    }

    abstract fun isNetworkConnected(context: Context): Boolean

    abstract fun isCharging(context: Context): Boolean

    abstract fun scanAgeSeconds(scanResult: ScanResult): Long

    abstract fun isWifiAvailable(context: Context): Boolean
}
