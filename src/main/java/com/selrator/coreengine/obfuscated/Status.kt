package com.selrator.coreengine.obfuscated

/**
 * Status with a success indicator and an optional message
 */
data class Status(

    @b8.c_2( "success")
    val success: Boolean? = true,

    /**
    * Status message
    */
    @b8.c_2( "message")
    val message: String? = ""
)
