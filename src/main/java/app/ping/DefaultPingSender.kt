/*
 * Implements PingSender by checking preconditions, building a request through Requests.instance
 * and executing it with services.o(), which returns a Result2. A failed precondition throws
 * DetectorException, so no request is built or sent. Every method checks network connectivity, and
 * most also refuse to run during the server-requested sleep window. sendLogEntry hands off to
 * sendLocationWithAlgorithm, which also checks battery and a daily request limit. It then records
 * the ping and refreshes session state before building its request. sendVisit and sendDeviceInfo
 * add battery, region, carrier or authorization details read from the Android Context.
 */
package app.ping

import android.content.Context
import android.telephony.TelephonyManager
import app.compression.gzip
import app.devicestate.DeviceStateProbe
import app.error.DetectorException
import app.region.RegionUtils
import app.requests.Requests
import app.support.AuthorizationUtils
import app.support.Base64Encoder
import app.support.NextPingFactory
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.pilgrim.a_2
import com.ixtaren.internal.pilgrim.b_2
import com.ixtaren.internal.pilgrim.k0_2
import com.ixtaren.internal.util.DeviceUtils
import com.ixtaren.movement.FrequentLocations
import com.ixtaren.movement.LocationType
import com.ixtaren.movement.Visit
import com.ixtaren.pilgrim.PilgrimLogEntry
import java.io.UnsupportedEncodingException
import java.util.Date

internal class DefaultPingSender(
    private val context: Context,
    private val services: a_2
) : PingSender {

    /**
     * True while the current wall-clock time is still before the millisecond timestamp from
     * services.f().s(). For example, if that value is now plus 60000, every guarded call throws
     * for the next minute; once the clock passes it, calls proceed again.
     */
    private val isServerSleeping: Boolean
        get() = System.currentTimeMillis() < services.f().s()

    @Throws(DetectorException::class)
    override fun sendLocation(location: FoursquareLocation, sessionToken: String?, trails: List<LocationLog2>): Result2 {
        // Connectivity is checked before the sleep window, so an offline device reports the
        // network message even while sleeping.
        val stateProbe = DeviceStateProbe.instance
        if (!stateProbe.isNetworkConnected(context)) {
            throw DetectorException("We don't have a network connection, won't try to ping server.")
        }

        if (isServerSleeping) {
            throw DetectorException("We are still in a server required sleep, not doing any network calls")
        }

        return services.o().execute(Requests.instance.locationRequest(location, sessionToken, trails))
    }

    @Throws(DetectorException::class)
    override fun sendVisit(location: FoursquareLocation, visit: Visit, sessionToken: String?, force: Boolean, useMobileNetworkInfo: Boolean, dataSource: String?): Result2 {
        if (!DeviceStateProbe.instance.isNetworkConnected(context)) {
            throw DetectorException("We don't have a network connection, won't try to ping server.")
        }

        if (isServerSleeping) {
            throw DetectorException("We are still in a server required sleep, not doing any network calls")
        }

        // The level is treated as a percentage (it is divided by 100 below). Exactly 100 reports
        // "full" even when plugged in; any lower level reports "charging" only if the device is
        // charging, and otherwise keeps the "unplugged" default.
        val batteryLevel = DeviceUtils.getCurrentBatteryLevel(context)
        var batteryStatus: String? = "unplugged"

        if (batteryLevel == 100) {
            batteryStatus = "full"
        } else if (DeviceStateProbe.instance.isCharging(context)) {
            batteryStatus = "charging"
        }

        // With no matching region, regionInfo is null, so regionId stays null and the request is
        // built without a region.
        val regionInfo = RegionUtils.findRegion(context, visit.location)
        val regionId = regionInfo?.let { com.ixtaren.internal.network.k.a_2.a(it.code) }
        val visitTypeStr = visit.type.toString()
        val mTelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Both values come from TelephonyManager, and either may be null or empty on devices
        // without a cellular network.
        var carrierCode: String? = mTelephonyManager.networkOperator
        var carrier: String? = mTelephonyManager.networkOperatorName

        // When mobile network info is not wanted, both carrier fields are cleared, so the SIM
        // fallback below never runs and the request carries no carrier data.
        if (!useMobileNetworkInfo) {
            carrierCode = null
            carrier = null
        } else if (carrierCode.isNullOrEmpty()) {
            // Fall back to the SIM operator when no network operator is reported
            carrierCode = mTelephonyManager.simOperator
            carrier = mTelephonyManager.simOperatorName
        }

        // Battery is sent as a fraction: a level of 85 becomes 0.85f, and 100 becomes 1.0f.
        val request = Requests.instance.visitRequest(location, visit, force, visitTypeStr,
                batteryLevel.toFloat() / 100.0f, batteryStatus, visit.stopDetectionAlgorithm,
                sessionToken, regionId, carrierCode, carrier, dataSource)
        return services.o().execute(request)
    }

    @Throws(DetectorException::class, UnsupportedEncodingException::class)
    override fun sendLogEntry(lastLocation: FoursquareLocation, hasEnoughBattery: Boolean, logItem: PilgrimLogEntry,
                              locationType: LocationType, forceNetworkCall: Boolean): Result2 {
        // The stop detection algorithm comes from services.f().u(), so log entries follow the same
        // battery, sleep, network and daily-limit checks as sendLocationWithAlgorithm.
        return sendLocationWithAlgorithm(lastLocation, hasEnoughBattery, logItem, locationType, forceNetworkCall,
                services.f().u())
    }

    @Throws(DetectorException::class)
    override fun sendDeviceInfo(trails: List<LocationLog2>, sessionToken: String?, includeCarrier: Boolean): Result2 {
        val stateProbe = DeviceStateProbe.instance
        if (!stateProbe.isNetworkConnected(context)) {
            throw DetectorException("We don't have a network connection, won't try to ping server.")
        }

        if (isServerSleeping) {
            throw DetectorException("We are still in a server required sleep, not doing any network calls")
        }

        // The carrier name is read only when includeCarrier is set; otherwise it stays null and is
        // left out of the payload.
        var carrier: String? = null
        if (includeCarrier) {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            carrier = manager.networkOperatorName
        }

        val locationAuth = AuthorizationUtils.getLocationAuth(context).value
        // locationAuth is always in the map. The carrier key is added only when the name is
        // neither null nor blank, so a device reporting an empty operator name sends just
        // locationAuth.
        val data = mutableMapOf("locationAuth" to locationAuth)
        if (!carrier.isNullOrBlank()) {
            data["carrier"] = carrier!!
        }

        // The map becomes JSON, is gzip-compressed and is then Base64-encoded, and the encoded
        // bytes become the deviceInfo string sent with the trails.
        val deviceInfo = String(Base64Encoder.encode(gzip(Fson.toJson(data).toString())))
        return services.o().execute(Requests.instance.deviceRequest(trails, sessionToken, deviceInfo))
    }

    @Throws(DetectorException::class, UnsupportedEncodingException::class)
    override fun sendSearch(searchHelper: b_2, logItem: PilgrimLogEntry, forceNetworkCall: Boolean): Result2 {
        val stateProbe = DeviceStateProbe.instance
        if (!stateProbe.isNetworkConnected(context)) {
            throw DetectorException("We don't have a network connection, won't try to ping server.")
        }

        // The state is refreshed before services.p().sessionToken is read on the next line, so the
        // request takes its token from that same updated object.
        services.p().updateState(k0_2.b.a().p())
        val request = Requests.instance.searchRequest(searchHelper.b(), System.currentTimeMillis(), 1, forceNetworkCall, services.p().sessionToken)
        return services.o().execute(request)
    }

    @Throws(DetectorException::class)
    override fun sendSingleLocation(location: FoursquareLocation): Result2 {
        val stateProbe = DeviceStateProbe.instance
        if (!stateProbe.isNetworkConnected(context)) {
            throw DetectorException("We don't have a network connection, won't try to ping server.")
        }

        if (isServerSleeping) {
            throw DetectorException("We are still in a server required sleep, not doing any network calls")
        }

        return services.o().execute(Requests.instance.singleLocationRequest(location))
    }

    @Throws(DetectorException::class, UnsupportedEncodingException::class)
    override fun sendLocationWithAlgorithm(lastLocation: FoursquareLocation, hasEnoughBattery: Boolean, logItem: PilgrimLogEntry,
                                           locationType: LocationType, forceNetworkCall: Boolean, algorithm: StopDetectionAlgorithm?): Result2 {
        // The checks run in a fixed order (battery, sleep window, network, daily limit), and the
        // first failure throws before any state is recorded.
        if (!hasEnoughBattery) {
            throw DetectorException("Battery level too low, won't try to ping server.")
        }

        if (isServerSleeping) {
            throw DetectorException("We are still in a server required sleep, not doing any network calls")
        }

        val stateProbe = DeviceStateProbe.instance
        if (!stateProbe.isNetworkConnected(context)) {
            throw DetectorException("We don't have a network connection, won't try to ping server.")
        }

        val now = Date()
        // The limit check runs before k0_2.b.a().v(now), so a refused attempt never reaches that
        // call; the exception message includes the attempt time.
        if (NextPingFactory.isLimitReached(k0_2.b.a())) {
            throw DetectorException("Too many requests for today ($now)")
        }

        k0_2.b.a().v(now)
        services.p().updateState(k0_2.b.a().p())
        // Both the fix time of lastLocation and the current time are sent. notif_cfg_checksum is
        // read from k0_2.b.a().p() and is null when no such preference exists.
        return services.o().execute(Requests.instance.locationPingRequest(lastLocation, locationType, lastLocation.time,
                System.currentTimeMillis(), 1, forceNetworkCall,
                services.p().sessionToken,
                k0_2.b.a().p().getString("notif_cfg_checksum", null),
                FrequentLocations.hasHomeOrWork(context), stopDetectionAlgorithm = algorithm))
    }
}
