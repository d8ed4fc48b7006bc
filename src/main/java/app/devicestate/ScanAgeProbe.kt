package app.devicestate

import android.net.wifi.ScanResult
import android.os.SystemClock
import java.util.concurrent.TimeUnit

/*
* Responsible for Wi-Fi scan result timing
* */

abstract class ScanAgeProbe: ConnectivityBatteryProbe() {

    /**
     * Wall-clock time at which the given ScanResult was seen, in seconds since the epoch.
     */
    override fun scanAgeSeconds(scanResult: ScanResult): Long {
        // BOOT_TIME = Timestamp at which the device last boots, in milliseconds since January 1, 1970 UTC.
        val bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        // ScanResult.timestamp is microseconds since boot. For example, boot at 1,000,000 ms plus
        // 5,000,000 µs gives 1,005,000 ms, returned as 1,005 seconds.
        val timeMillis = bootTime + TimeUnit.MICROSECONDS.toMillis(scanResult.timestamp)


        return TimeUnit.MILLISECONDS.toSeconds(timeMillis)
    }
}
