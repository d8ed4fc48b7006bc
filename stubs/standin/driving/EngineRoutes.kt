/*
 * Stand-in for the driving engine's back end (com.selrator.coreengine): the configuration host of
 * its RemoteConfigManager and the service host its EndpointResolver names. Both names point at
 * loopback (src/test/hosts), where the driving SDK's stand-in (DrivingBackEndStandIn) answers;
 * these routes are registered into it. They serve the remote configuration set here to an enrolled
 * user, keep every upload they receive (trip summaries, events, heartbeats, logs, raw data), and
 * turn an uploaded trip summary into a trip that the SDK's trips routes return.
 */
package standin.driving

import org.json.JSONArray
import org.json.JSONObject
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class EngineRoutes(private val server: DrivingBackEndStandIn) {

    /** One upload: the endpoint's name in the remote configuration, the user, the content type and the body. */
    class Upload(val endpoint: String, val userId: String, val type: String, val body: String)

    /** The remote configuration the configuration GET answers with (an empty one keeps every default). */
    @Volatile
    var configuration: JSONObject = JSONObject()

    val uploads = CopyOnWriteArrayList<Upload>()

    fun uploads(endpoint: String): List<Upload> = uploads.filter { it.endpoint == endpoint }

    init {
        server.route("GET", "/mobileconfigservice/v1/config") { call ->
            if (user(call) == null) unauthorized() else DrivingBackEndStandIn.reply(200, configuration)
        }
        upload("POST", "/drivingbehavior/v3/data", "tripSummary") { userId, body -> addTrip(userId, JSONObject(body)) }
        upload("POST", "/drivingbehavior/v3/mobileIntraTripDataUpload", "events")
        upload("POST", "/drivingbehavior/heartbeat/v1/mobileHeartbeatDataUpload", "heartbeat")
        // logs and raw data share one path; the raw data comes as a zip
        upload("POST", "/drivingbehavior/analytics/v1/mobileAnalyticsDataUpload", "logs")
    }

    private fun upload(method: String, path: String, endpoint: String, keep: (String, String) -> Unit = { _, _ -> }) {
        server.route(method, path) { call ->
            val user = user(call) ?: return@route unauthorized()
            val type = call.header("Content-Type").orEmpty()
            uploads.add(Upload(if (endpoint == "logs" && type.contains("zip")) "rawdata" else endpoint, user.userId, type, call.body))
            keep(user.userId, call.body)
            DrivingBackEndStandIn.reply(200, JSONObject().put("status", 200))
        }
    }

    /**
     * A trip summary (its tripSummaryUpload part) as the trips routes return it: an id the back end
     * gives it, its times, first and last places, distance, speeds, event counts and GPS trail.
     */
    private fun addTrip(userId: String, upload: JSONObject) {
        val summary = upload.getJSONObject("tripSummaryUpload")
        val events = summary.optJSONArray("eventDetails") ?: JSONArray()
        fun count(type: Int) = (0 until events.length()).count { events.getJSONObject(it).optInt("eventType") == type }
        val points = summary.optJSONArray("geoPoint") ?: JSONArray()
        val trail = JSONArray()
        for (i in 0 until points.length()) {
            trail.put(JSONObject().put("latitude", points.getJSONObject(i).getDouble("latitude")).put("longitude", points.getJSONObject(i).getDouble("longitude")))
        }
        val info = JSONObject().put("id", UUID.randomUUID().toString())
            .put("startTime", DrivingBackEndStandIn.isoTime(Date(summary.getLong("tripStart_epoch"))))
            .put("endTime", DrivingBackEndStandIn.isoTime(Date(summary.getLong("tripEnd_epoch"))))
            .put("distance", summary.optDouble("distance", 0.0)).put("duration", summary.optDouble("duration", 0.0))
            .put("averageSpeed", summary.optDouble("averageSpeed", 0.0)).put("maxSpeed", summary.optDouble("maxSpeed", 0.0))
            .put("hardBrakingCount", count(1)).put("speedingCount", count(3)).put("eventDetails", events).put("gpsTrails", trail)
        if (points.length() > 0) {
            info.put("startLocation", trail.getJSONObject(0)).put("endLocation", trail.getJSONObject(trail.length() - 1))
        }
        server.addTrip(userId, info)
    }

    /**
     * The enrolled user whose mobile token the call carries, and whose id its userId header names
     * (a collision payload upload carries the token alone).
     */
    private fun user(call: DrivingBackEndStandIn.Call): DrivingBackEndStandIn.User? =
        server.users.values.firstOrNull { it.enrolled && it.mobileToken == call.bearer && it.userId == (call.header("userId") ?: it.userId) }

    private fun unauthorized() = DrivingBackEndStandIn.reply(401, JSONObject().put("status", 401).put("message", "Unauthorized"))
}
