package app.devicestate

import android.content.Context
import android.net.wifi.WifiManager

/**
 * Responsible for Wi-Fi availability checks.
 */
abstract class WifiProbe : ScanAgeProbe() {

    /**
     * Check if Wi-Fi is enabled or Wi-Fi scanning is always available.
     *
     * @param context Application context
     */
    override fun isWifiAvailable(context: Context): Boolean {
        // Get the WifiManager
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            ?: // WifiManager is not available on this device
            return false

        // Scan-always mode counts as available even with Wi-Fi off. Any exception from the manager
        // gives false.
        return try {
            // Check if Wi-Fi is enabled
            wifiManager.isWifiEnabled || wifiManager.isScanAlwaysAvailable
        } catch (e: Exception) {
            // Handle potential errors
            false
        }
    }

}
