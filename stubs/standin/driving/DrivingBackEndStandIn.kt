/*
 * Stand-in for the driving SDK's back end (com.selrator.appex: enrolment, tokens, data-sale
 * opt-out, score, trips) and the host its engine talks to. Those hosts are names in the code
 * (core/api/registration/RuntimeEnvironment, the engine's EndpointResolver and RemoteConfigManager)
 * that no machine here serves: the test JVM's hosts file (src/test/hosts) points them at loopback,
 * where this server answers over HTTPS on port 443 with the certificate all stand-ins share
 * (standin.StandInTls). It keeps what it is sent (enrolled users and their tokens, trips, opt-outs)
 * and answers from that.
 */
package standin.driving

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import standin.StandInTls
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A back end for one client (id and secret, the two halves of the app's API key). Routes are
 * registered with [route]: a method, a path with {name} parts, and a handler from [Call] to
 * [Reply]; the engine's routes can be added the same way.
 */
class DrivingBackEndStandIn(val clientId: String, var clientSecret: String, val orgId: String = "org-standin") {

    class User(val orgId: String, val userId: String, var deviceId: String) {
        val groupId = "group-1"
        val modelName = "standard"
        var mobileToken: String = token()
        var refreshToken: String = token()
        var enrolled = true
        /** The scoring model's results for this user (the model is the back end's; set them as it would). */
        val scores: MutableMap<String, Int> = mutableMapOf()
        /** The data-sale opt-out requests received for this user. */
        val dataSaleOptOuts: MutableList<JSONObject> = CopyOnWriteArrayList()
    }

    /** A trip received for a user: the trip's JSON as the trips routes return it (trip info fields). */
    class Trip(val userId: String, val info: JSONObject) {
        val id: String get() = info.getString("id")
    }

    /** One request: path parts named in the route, the query, the headers and the body. */
    class Call(val method: String, val path: String, val params: Map<String, String>, val query: Map<String, String>, private val exchange: HttpExchange, val body: String) {
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
        fun json(): JSONObject = JSONObject(body.ifBlank { "{}" })
        fun form(): Map<String, String> = parameters(body)
        val bearer: String? get() = header("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
    }

    class Reply(val status: Int, val body: String = "", val type: String = JSON, val headers: Map<String, String> = emptyMap())

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: (Call) -> Reply)

    private val routes = CopyOnWriteArrayList<Route>()
    private val enrollmentTokens = ConcurrentHashMap.newKeySet<String>()

    /** Enrolled users by user id. */
    val users = ConcurrentHashMap<String, User>()
    /** Trips received, in order. */
    val trips = CopyOnWriteArrayList<Trip>()
    /** Every request received, as "METHOD /path" or "METHOD /path?query". */
    val received = CopyOnWriteArrayList<String>()
    private lateinit var server: HttpsServer

    init {
        route("POST", "/platform/oauth/enrollment/v1/token") { enrollmentToken(it) }
        route("POST", "/enrollment/v2/enrollment") { enroll(it) }
        route("POST", "/enrollment/v2/orgs/{orgId}/users/{userId}/reactivation") { reactivate(it) }
        route("POST", "/enrollment/v2/orgs/{orgId}/users/{userId}/tokens/refresh") { refresh(it) }
        route("PUT", "/enrollment/v2/orgs/{orgId}/users/{userId}/unenrollment") { unenroll(it) }
        route("POST", "/arity-customer-targeting/v2/opt-out-user") { dataSaleOptOut(it) }
        route("GET", "/drivinginsights/v1/orgs/{orgId}/users/{userId}/score") { score(it) }
        route("GET", "/drivinginsights/v1/orgs/{orgId}/users/{userId}/user-score") { score(it) }
        route("GET", "/drivingBehavior/v3/trips") { tripList(it) }
        route("GET", "/drivingBehavior/v3/trips/{tripId}") { tripDetail(it, withEvents = false) }
        route("GET", "/drivingBehavior/v3/trips/{tripId}/events") { tripDetail(it, withEvents = true) }
        route("GET", "/drivingBehavior/v3/trips/{tripId}/geopoints") { geopoints(it) }
        route("PUT", "/drivingbehavior/v3/users/{userId}/trips/{tripId}") { updateTrip(it) }
        route("POST", "/drivingbehavior/v3/users/{userId}/trips/{tripId}") { rejectTrip(it) }
    }

    /** Adds a route; later routes with the same method and path take precedence. */
    fun route(method: String, path: String, handler: (Call) -> Reply) {
        val names = Regex("\\{([^}]+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex(path.split(Regex("\\{[^}]+}")).joinToString("([^/]+)") { Regex.escape(it) })
        routes.add(0, Route(method, pattern, names, handler))
    }

    /** Stores a trip the back end received for a user (the engine's trip upload ends here). */
    fun addTrip(userId: String, info: JSONObject): Trip = Trip(userId, info).also { trips.add(it) }

    /** The user's mobile token stops being valid, as an expired one does: authorized calls get 401. */
    fun expireMobileToken(userId: String) {
        users[userId]?.mobileToken = "expired-" + token()
    }

    val port: Int
        get() = server.address.port

    fun start(port: Int = 443): DrivingBackEndStandIn {
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.httpsConfigurator = HttpsConfigurator(StandInTls.serverContext())
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }

    // ---- enrolment and tokens ----

    private fun enrollmentToken(call: Call): Reply {
        val form = call.form()
        if (form["grant_type"] != "client_credentials" || form["client_id"] != clientId || form["client_secret"] != clientSecret) {
            return reply(401, JSONObject().put("error", "invalid_client"))
        }
        val token = token()
        enrollmentTokens.add(token)
        return reply(200, JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", "3600").put("scope", form["scope"].orEmpty()))
    }

    private fun enroll(call: Call): Reply {
        if (call.bearer !in enrollmentTokens) return reply(401, JSONObject().put("status", 401).put("message", "Invalid enrollment token"))
        val user = User(orgId, "user-" + token().take(12), "device-" + token().take(12))
        users[user.userId] = user
        return reply(200, JSONObject().put("status", 200).put("data", sessionData(user)).put("message", JSONObject.NULL))
    }

    private fun reactivate(call: Call): Reply {
        if (call.bearer !in enrollmentTokens) return reply(401, JSONObject().put("status", 401).put("message", "Invalid enrollment token"))
        val user = users[call.params["userId"]]?.takeIf { it.orgId == call.params["orgId"] }
            ?: return reply(404, JSONObject().put("status", 404).put("message", "Unknown user"))
        user.deviceId = call.json().getString("deviceId")
        user.enrolled = true
        user.mobileToken = token()
        user.refreshToken = token()
        return reply(201, JSONObject().put("status", 201).put("data", tokens(user)))
    }

    private fun refresh(call: Call): Reply {
        val user = users[call.params["userId"]]
        if (user == null || !user.enrolled || call.header("refresh_token") != user.refreshToken || call.json().optString("deviceId") != user.deviceId) {
            return reply(401, JSONObject().put("status", 401).put("message", "Invalid refresh token"))
        }
        user.mobileToken = token()
        user.refreshToken = token()
        return reply(200, JSONObject().put("status", 200).put("data", tokens(user)))
    }

    private fun unenroll(call: Call): Reply {
        val user = authorized(call) ?: return unauthorized()
        if (user.userId != call.params["userId"] || user.orgId != call.params["orgId"]) return reply(403, JSONObject().put("status", 403).put("message", "Forbidden"))
        user.enrolled = false
        return reply(200, JSONObject().put("status", 200).put("data", JSONObject().put("userId", user.userId).put("userEnrolled", false)).put("message", "User unenrolled"))
    }

    private fun dataSaleOptOut(call: Call): Reply {
        val user = authorized(call) ?: return unauthorized()
        val request = call.json()
        if (request.optString("userId") != user.userId || request.optString("adId").isEmpty()) return reply(400, JSONObject().put("message", "Bad request"))
        user.dataSaleOptOuts.add(request)
        return reply(200, JSONObject().put("status", 200).put("message", "Opted out"))
    }

    // ---- score ----

    private fun score(call: Call): Reply {
        val user = authorized(call) ?: return unauthorized()
        if (user.userId != call.params["userId"]) return reply(403, JSONObject().put("message", "Forbidden"))
        val scored = trips.filter { it.userId == user.userId && it.info.optString("rejectCode").isEmpty() }
        val starts = scored.mapNotNull { it.info.optString("startTime").ifEmpty { null } }.sorted()
        val ends = scored.mapNotNull { it.info.optString("endTime").ifEmpty { null } }.sorted()
        val data = JSONObject().put("userId", user.userId).put("tripCount", scored.size)
            .put("totalMiles", scored.sumOf { it.info.optDouble("distance", 0.0) })
            .put("observedDays", starts.map { it.take(10) }.distinct().size)
            .put("timeCalculated", isoTime(Date()))
        starts.firstOrNull()?.let { data.put("earliestActiveDatetime", it) }
        (ends.lastOrNull() ?: starts.lastOrNull())?.let { data.put("latestActiveDatetime", it) }
        user.scores.forEach { (name, value) -> data.put(name, value) }
        return reply(200, JSONObject().put("data", data))
    }

    // ---- trips ----

    private fun tripList(call: Call): Reply {
        val user = tripUser(call) ?: return unauthorized()
        val since = call.query["since"].orEmpty()
        val until = call.query["until"].orEmpty()
        val limit = call.query["limit"]?.toIntOrNull() ?: PAGE_SIZE
        val page = call.query["offset"]?.toIntOrNull() ?: 0
        val matching = trips.filter { it.userId == user.userId }.map { it.info }
            .filter { it.optString("startTime").take(10).let { day -> day >= since && day < until } }   // until: the end of the range (the SDK sends the next day)
        val list = JSONArray()
        matching.drop(page * limit).take(limit).forEach { info -> list.put(JSONObject(info, SUMMARY_FIELDS.filter { info.has(it) }.toTypedArray())) }
        return reply(200, JSONObject().put("status", status(200)).put("data", JSONObject().put("since", since).put("until", until).put("trips", list))
            .put("paging", JSONObject().put("count", matching.size)), PER_USER)
    }

    private fun tripDetail(call: Call, withEvents: Boolean): Reply {
        val user = tripUser(call) ?: return unauthorized()
        val trip = trips.firstOrNull { it.userId == user.userId && it.id == call.params["tripId"] }
            ?: return reply(404, JSONObject().put("status", status(404, "Trip not found")))
        val info = JSONObject(trip.info.toString())
        if (!withEvents) info.remove("eventDetails")
        return reply(200, JSONObject().put("status", status(200)).put("data", JSONObject().put("tripInfo", info)), PER_USER)
    }

    private fun geopoints(call: Call): Reply {
        val user = tripUser(call) ?: return unauthorized()
        val trip = trips.firstOrNull { it.userId == user.userId && it.id == call.params["tripId"] }
            ?: return reply(404, JSONObject().put("status", status(404, "Trip not found")))
        val trails = trip.info.optJSONArray("gpsTrails") ?: JSONArray()
        return reply(200, JSONObject().put("status", status(200)).put("geopointData", JSONObject().put("tripGeopointInfo", JSONObject().put("gpsTrails", trails))), PER_USER)
    }

    private fun updateTrip(call: Call): Reply {
        val (user, trip) = ownTrip(call) ?: return unauthorized()
        val update = call.json()
        listOf("userLabeledVehicleMode", "userLabeledDriverPassenger").forEach { if (update.has(it)) trip.info.put(it, update.get(it)) }
        trip.info.remove("rejectCode")
        trip.info.remove("rejectReason")
        return reply(200, JSONObject().put("status", status(200)).put("data", JSONObject().put("tripId", trip.id).put("userId", user.userId)))
    }

    private fun rejectTrip(call: Call): Reply {
        val (user, trip) = ownTrip(call) ?: return unauthorized()
        trip.info.put("rejectCode", call.json().getString("rejectReasonCode"))
        return reply(200, JSONObject().put("status", status(200)).put("data", JSONObject().put("tripId", trip.id).put("userId", user.userId)))
    }

    private fun ownTrip(call: Call): Pair<User, Trip>? {
        val user = authorized(call)?.takeIf { it.userId == call.params["userId"] } ?: return null
        val trip = trips.firstOrNull { it.userId == user.userId && it.id == call.params["tripId"] } ?: return null
        return user to trip
    }

    /** The trips routes name the user and device in headers; the token must be that user's. */
    private fun tripUser(call: Call): User? =
        authorized(call)?.takeIf { it.userId == call.header("userId") && it.deviceId == call.header("deviceId") }

    /** The enrolled user whose current mobile token the call carries. */
    private fun authorized(call: Call): User? =
        call.bearer?.let { token -> users.values.firstOrNull { it.enrolled && it.mobileToken == token } }

    private fun unauthorized() = reply(401, JSONObject().put("status", 401).put("message", "Unauthorized"))

    private fun sessionData(user: User) = JSONObject().put("orgId", user.orgId).put("userId", user.userId).put("deviceId", user.deviceId)
        .put("groupId", user.groupId).put("modelName", user.modelName).put("mobileToken", user.mobileToken)
        .put("refreshToken", user.refreshToken).put("userEnrolled", user.enrolled)

    private fun tokens(user: User) = JSONObject().put("mobileToken", user.mobileToken).put("refreshToken", user.refreshToken)

    private fun status(code: Int, error: String? = null) = JSONObject().put("code", code).put("version", "v3").put("requestId", token())
        .put("errors", JSONArray().apply { error?.let { put(JSONObject().put("message", it)) } })

    // ---- plumbing ----

    private fun handle(exchange: HttpExchange) {
        try {
            val method = exchange.requestMethod
            val path = exchange.requestURI.rawPath
            received.add("$method $path" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""))
            val body = exchange.requestBody.bufferedReader().readText()
            val route = routes.firstOrNull { it.method == method && it.pattern.matches(path) }
            val reply = if (route == null) {
                Reply(404, JSONObject().put("message", "No route $method $path").toString())
            } else {
                val values = route.pattern.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
                route.handler(Call(method, path, route.names.zip(values).toMap(), parameters(exchange.requestURI.rawQuery), exchange, body))
            }
            send(exchange, reply)
        } catch (e: Exception) {
            send(exchange, Reply(500, e.toString(), TEXT))
        } finally {
            exchange.close()
        }
    }

    private fun send(exchange: HttpExchange, reply: Reply) {
        val bytes = reply.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "${reply.type}; charset=utf-8")
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val JSON = "application/json"
        const val TEXT = "text/plain"
        /** The trips list's page size when the call names none. */
        const val PAGE_SIZE = 25
        private val SUMMARY_FIELDS = listOf(
            "id", "averageSpeed", "distance", "driverPassengerPrediction", "duration", "endLocation", "endTime", "extremeBrakingCount",
            "grade", "hardBrakingCount", "maxSpeed", "memberDeviceId", "rejectCode", "rejectReason", "speedingCount", "startLocation",
            "startTime", "userLabeledDriverPassenger", "userLabeledVehicleMode", "vehicleModePrediction"
        )

        /** The trips routes name the user in headers, not the path: their answers vary with them. */
        private val PER_USER = mapOf("Vary" to "Authorization, userId, deviceId")

        fun reply(status: Int, json: JSONObject, headers: Map<String, String> = emptyMap()) = Reply(status, json.toString(), JSON, headers)

        fun isoTime(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

        private fun token() = UUID.randomUUID().toString().replace("-", "")

        private fun parameters(raw: String?): Map<String, String> =
            raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
    }
}
