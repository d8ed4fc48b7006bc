package com.selrator.coreengine.obfuscated

import b8.c_2

abstract class PressureReading(
    @field:c_2("sensorTime") val sensorTime: Long,
    @field:c_2("pressure") val pressure: Float,
    @field:c_2("systemTimeStamp") val receivedTime: Long,
)
