/*
 * Holds one device description as immutable values with defaults, so Device() gives os "A", empty
 * strings for name, osVersion and carrier, power saver off and zero uptime; toString lists the six
 * fields in declaration order.
 */
package com.selrator.coreengine.obfuscated

import com.google.gson.annotations.SerializedName

/**
 * This is serialized with Gson under the keys given. toString labels the output "Device", not the
 * class name.
 */
data class Device(
    @SerializedName("os") val os: String? = "A",
    @SerializedName("name") val name: String? = "",
    @SerializedName("osVersion") val osVersion: String? = "",
    @SerializedName("carrier") val carrier: String? = "",
    @SerializedName("devicePowerSaver") val devicePowerSaver: Boolean = false,
    @SerializedName("uptimeMs") val uptimeMs: Long = 0
) {
    override fun toString(): String =
        "Device(os=$os, name=$name, osVersion=$osVersion, carrier=$carrier, devicePowerSaver=$devicePowerSaver" +
                ", uptimeMs=$uptimeMs)"
}
