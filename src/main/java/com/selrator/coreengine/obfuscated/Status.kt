package com.selrator.coreengine.obfuscated

/**
 * Status with a success indicator and an optional message
 */
data class Status(

    @com.google.gson.annotations.SerializedName( "success")
    val success: Boolean? = true,

    /**
    * Status message
    */
    @com.google.gson.annotations.SerializedName( "message")
    val message: String? = ""
)
