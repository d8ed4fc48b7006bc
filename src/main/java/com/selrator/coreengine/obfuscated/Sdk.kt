/*
 * Gson-mapped status snapshot: version, engine mode, cached, uploaded, invalid and recorded trip
 * counts, plus nested remote config and permissions objects. Unlike the other records here, no
 * field has a default value.
 */
package com.selrator.coreengine.obfuscated

import com.google.gson.annotations.SerializedName

data class Sdk(
    @SerializedName("version")
    val version: String?,
    @SerializedName("engineMode")
    val engineMode: Int,
    @SerializedName("cachedTripCount")
    val cachedTripCount: Int,
    @SerializedName("uploadedTripCount")
    val uploadedTripCount: Int,
    @SerializedName("invalidTripCount")
    val invalidTripCount: Int,
    @SerializedName("recordedTripCount")
    val recordedTripCount: Int,
    @SerializedName("remoteConfig")
    val remoteConfig: RemoteConfig,
    @SerializedName("permissions")
    val permissions: Permissions
)
