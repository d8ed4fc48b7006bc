/*
 * Gson-mapped record of a name, a message and a count, defaulting to empty strings and zero.
 */
package com.selrator.coreengine.obfuscated

import com.google.gson.annotations.SerializedName

data class CoreEngineExceptions(
    @SerializedName("name") val name: String? = "",
    @SerializedName("message") val message: String? = "",
    @SerializedName("count") val count: Int = 0
)
