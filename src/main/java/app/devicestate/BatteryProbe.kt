package app.devicestate

import android.content.Context
import android.os.BatteryManager

/*
* Responsible for Battery charging specific checks
* */

open class BatteryProbe(): WifiProbe() {

    override fun isCharging(context: Context): Boolean {
        // Falls back to the battery broadcast when BatteryManager is unavailable
        return (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?)?.let {
            // This return exits isCharging directly; super is used only when the cast service is
            // null.
            return it.isCharging
        } ?: super.isCharging(context)
    }

}
