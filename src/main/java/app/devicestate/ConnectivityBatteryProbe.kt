/*
 * Implements DeviceStateProbe's network and charging checks, and leaves scan age and Wi-Fi
 * availability to subclasses.
 */
package app.devicestate

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager

/*
* Responsible for Connectivity and device charging checks
* */
abstract class ConnectivityBatteryProbe: DeviceStateProbe() {
    override fun isNetworkConnected(context: Context): Boolean {
        return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.let {
            // Reports connected only when an active network exists and says it is connected; no
            // active network gives false.
            return it.activeNetworkInfo?.isConnected == true
        } ?: false
    }
   override fun isCharging(context: Context): Boolean {
        // Phone's battery not on charge
        var isCharging = 0

        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without listening for more.
        val batteryStatus = context.registerReceiver(null, ifilter)
        // A missing intent or status extra yields -1, which matches no charging status and so
        // gives false.
        val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1

        // A full battery counts as charging.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL
        ) {
            isCharging = 1
        }

        return isCharging == 1
    }
}
