/*
 * Gson model for location and motion permission states, each defaulting to UNKNOWN.
 */
package com.selrator.coreengine.obfuscated

import com.google.gson.annotations.SerializedName

data class Permissions(
    @SerializedName("location")
    val location: String? = "UNKNOWN",
    @SerializedName("motion")
    val motion: String? = "UNKNOWN")
