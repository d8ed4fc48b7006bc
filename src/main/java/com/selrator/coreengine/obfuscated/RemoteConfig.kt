package com.selrator.coreengine.obfuscated

import b8.c_2

data class RemoteConfig(
    @field:c_2("lastConfigTs")
    val lastConfigTs: Long = 0
)
