/*
 * Holds a name and endpoint string pair, read from the JSON keys "name" and "endpoint".
 */
package com.selrator.coreengine.remoteconfig.beans

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to empty strings, so either key may be missing.
 */
@Serializable
data class Endpoint(

    @SerialName(value = "name")
    val name: String = "",

    @SerialName(value = "endpoint")
    val endpoint: String = ""
)
