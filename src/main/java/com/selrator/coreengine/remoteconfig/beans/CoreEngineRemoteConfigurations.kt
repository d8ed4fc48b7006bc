/*
 * Holds the engine's remote configuration with a default for every field, so a
 * kotlinx.serialization decode of a partial JSON payload fills each missing key from these
 * defaults. Per-event settings are kept as raw JSON elements, made by encoding each event's
 * default config object through JsonOptionsC.shared, so turning them back into typed objects is
 * left to whatever reads each Event. Two name-keyed lookup maps are built from the lists whenever
 * an instance is constructed, and they are not part of the serialized form.
 */
package com.selrator.coreengine.remoteconfig.beans

import com.selrator.collisionevent.configuration.CollisionConfiguration
import com.selrator.coreengine.obfuscated.JsonOptionsC
import com.selrator.coreengine.remoteconfig.beans.eventconfig.AccelerationEventConfig
import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripStartConfig
import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripStopConfig
import com.selrator.coreengine.remoteconfig.beans.eventconfig.AutomotiveTripSummaryConfig
import com.selrator.coreengine.remoteconfig.beans.eventconfig.CircleOfCircles
import com.selrator.coreengine.remoteconfig.beans.eventconfig.GeofenceEventConfig
import com.selrator.coreengine.remoteconfig.beans.eventconfig.KeepAliveEventConfig
import com.selrator.coreengine.remoteconfig.beans.eventconfig.PhoneMovementEventConfig
import com.selrator.coreengine.remoteconfig.beans.eventconfig.PhoneUsageEventConfig
import com.selrator.coreengine.remoteconfig.beans.eventconfig.PrimaryGeofence
import com.selrator.coreengine.remoteconfig.beans.eventconfig.SpeedingEventConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.encodeToJsonElement

/**
 * Endpoint defaults pair a name with a relative path only, and no host appears here. Event entries
 * use positional arguments, so their order must match Event's constructor. dataRecorder and
 * crashDetection omit the last argument and take Event's own default for it, while phoneLock and
 * phoneUnlock pass null explicitly. The default events list calls encodeToJsonElement, so every
 * construction without an events value re-encodes all listed config objects.
 */
@Serializable
data class CoreEngineRemoteConfigurations(
    @SerialName("configFetchIntervalHours")
    val configFetchIntervalHours: Int = 24,
    @SerialName("engineKillTimeoutHours")
    val engineKillTimeoutHours: Int = 0,
    @SerialName("geoLock")
    val geoLock: List<String> = listOf("US"),
    @SerialName("geoLockTimeoutHours")
    val geoLockTimeoutHours: Int = 24,
    @SerialName("dataExchange")
    val dataExchange: Boolean = true,
    @SerialName("logLevel")
    val logLevel: Int = 5,
    @SerialName("heartbeat")
    val heartbeat: HeartbeatConfig = HeartbeatConfig(),
    @SerialName("encryption")
    val encryption: Boolean = true,
    @SerialName("enableExternalSensorProvider")
    val enableExternalSensorProvider: Boolean = false,
    @SerialName("endpoints")
    val endpoints: List<Endpoint> = listOf(
        Endpoint(
            "tripSummary",
            "/drivingbehavior/v3/data"
        ),
        Endpoint(
            "rawdata",
            "/drivingbehavior/analytics/v1/mobileAnalyticsDataUpload"
        ),
        Endpoint(
            "files",
            "/mobileconfigservice/v1/download"
        ),
        Endpoint(
            "events",
            "/drivingbehavior/v3/mobileIntraTripDataUpload"
        ),
        Endpoint(
            "heartbeat",
            "/drivingbehavior/heartbeat/v1/mobileHeartbeatDataUpload"
        ),
        Endpoint(
            "logs",
            "/drivingbehavior/analytics/v1/mobileAnalyticsDataUpload"
        ),
        Endpoint(
            "realtimegps",
            "/drivingbehavior/gps/v1/mobileRealTimeGPSData"
        )
    ),
    @SerialName("events")
    val events: List<Event> = listOf(
        Event(
            "keepAlive", true, false, 10, false,
            JsonOptionsC.shared.encodeToJsonElement(KeepAliveEventConfig())
        ),
        Event(
            "automotiveTripStart", true, false, 10, true,
            JsonOptionsC.shared.encodeToJsonElement(AutomotiveTripStartConfig())
        ),
        Event(
            "automotiveTripStop", true, false, 10, true,
            JsonOptionsC.shared.encodeToJsonElement(AutomotiveTripStopConfig())
        ),
        Event(
            "dataRecorder", false, false, 0, false
        ),
        Event(
            "automotiveTripSummary", true, true, 10, true,
            JsonOptionsC.shared.encodeToJsonElement(AutomotiveTripSummaryConfig())
        ),
        Event(
            "acceleration", true, false, 10, true,
            JsonOptionsC.shared.encodeToJsonElement(AccelerationEventConfig())
        ),
        Event(
            "speeding", true, false, 10, true,
            JsonOptionsC.shared.encodeToJsonElement(SpeedingEventConfig())
        ),
        Event("phoneLock", true, false, 10, true, null),
        Event("phoneUnlock", true, false, 10, true, null),
        Event(
            "phoneMovement", true, false, 10, true,
            JsonOptionsC.shared.encodeToJsonElement(PhoneMovementEventConfig())
        ),
        Event(
            "phoneUsage", true, false, 10, true,
            JsonOptionsC.shared.encodeToJsonElement(PhoneUsageEventConfig())
        ),
        Event(
            "crashDetection", false, false, 10, true
        ),
        Event(
            "crashDetectionAMD", false, false, 10, true,
            JsonOptionsC.shared.encodeToJsonElement(CollisionConfiguration())
        ),
        Event(
            "geofence", false, false, 0, false,
            JsonOptionsC.shared.encodeToJsonElement(
                GeofenceEventConfig(
                    circleOfCircles = CircleOfCircles(),
                    primaryGeofence = PrimaryGeofence()
                )
            )
        )
    )
) {
    // Excluded from serialization and computed in the class body, so decoding and copy() both
    // rebuild it from the current endpoints list. Being outside the constructor, it is ignored by
    // the data class's equals and hashCode. associateBy keeps the last entry for a duplicate name:
    // if two endpoints were both named logs, only the second would be in the map. An empty list
    // gives an empty map.
    @Transient
    val endpointsMap: Map<String, Endpoint> = endpoints.associateBy { it.name }

    // Built the same way as endpointsMap, so a lookup by a name absent from events returns null. A
    // remote payload that sends an events list without some entry leaves that event out entirely
    // rather than falling back to its default, because the default list is used only when the
    // whole events key is missing.
    @Transient
    val eventsMap: Map<String, Event> = events.associateBy { it.name }
}
