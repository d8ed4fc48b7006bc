/*
 * Wraps a list of WifiReading values so they can be passed on as a SensorUpdate.
 */
package pilgrim.sdk

import com.ixtaren.internal.api.types.SensorUpdate
import com.ixtaren.internal.api.types.WifiReading

class WifiScanSnapshot(
    timestamp: Long,
    val wifi: List<WifiReading>
) {
    internal fun toWifiUpdate() = SensorUpdate(wifiReadings = wifi)
}
