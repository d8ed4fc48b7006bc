package com.selrator.coreengine.obfuscated

import com.google.gson.annotations.SerializedName

data class RemoteConfig(
    @field:SerializedName("lastConfigTs")
    val lastConfigTs: Long = 0
)
