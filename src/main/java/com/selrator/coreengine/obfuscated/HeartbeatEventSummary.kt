package com.selrator.coreengine.obfuscated

/**
 * As a data class, equals, hashCode and copy cover all seven properties.
 */
internal data class HeartbeatEventSummary(
    @b8.c_2("device")
    val device: DeviceInfo2,

    @b8.c_2("app")
    val app: AppInfo,

    @b8.c_2("sdk")
    val sdk: SdkState,

    @b8.c_2("eventTs")
    val eventTs: Long,

    @b8.c_2("lastEventTs")
    val lastEventTs: Long,

    @b8.c_2("status")
    val status: Status,

    @b8.c_2("coreEngineExceptions")
    val coreEngineExceptions: List<EngineExceptionInfo>
)
