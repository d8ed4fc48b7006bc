/*
 * Gathers device, app, session and SDK state for DeviceSnapshot and also supplies a user-agent
 * string. Make, model, carrier and app version are computed once on first access and cached.
 * Session, ids, SDK flags, permissions and network type are re-read from SessionStore,
 * ArityProvider or the system on every access. The init block fills three companion-level system
 * handles that the lazy properties and networkType depend on, so each new instance overwrites them
 * for all instances.
 */
package com.selrator.appex.log

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import com.selrator.appex.ArityNotInitializedException
import com.selrator.appex.core.ApplicationStateMonitor
import com.selrator.appex.core.api.common.UserAgent
import com.selrator.appex.core.api.registration.ArityInitializationFailure
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.extension.filterIllegalChars
import com.selrator.appex.logging.DeviceSnapshot
import com.selrator.appex.logging.DeviceSnapshot.DeviceSession
import com.selrator.appex.provider.ArityProvider
import com.selrator.sdk.config.ConfigurationSetupModel

/**
 * Suppresses lint's API-level check for this class; the newer platform calls below sit behind
 * runtime SDK-version comparisons.
 */
@SuppressLint("NewApi")
class ArityDeviceSnapshot(
    private val context: Context,
    private val provider: ArityProvider,
    private val sessionStore: SessionStore
) : DeviceSnapshot,
    ConfigurationSetupModel,
    UserAgent {

    /**
     * Assembled once on first access from the lazy fields below and then filtered against
     * uaAvailableCharacters, so it never reflects later changes to carrier or other values.
     */
    private val uaString by lazy {
        """appex($sdkVersion, $drivingEngineVersion); android($osVersion, $osApi, $make, $model, $carrier); client($appPackage, $appVersion, $appVersionCode);""".filterIllegalChars(
            uaAvailableCharacters
        )
    }
    override val userAgentString: String by lazy { uaString }

    override val make: String by lazy { BuildConfigWrapper.getPhoneManufacturer }
    override val model: String by lazy { BuildConfigWrapper.getPhoneModel }
    /**
     * Captured on first access only; a later carrier change is not reflected.
     */
    override val carrier: String by lazy { telephonyManager.networkOperatorName }
    override val osVersion: String by lazy { BuildConfigWrapper.getOSVersionString }
    override val osApi: Int? by lazy { BuildConfigWrapper.getOSSDKVersion }
    override val appPackage: String by lazy { context.applicationContext.packageName }
    override val appVersion: String by lazy { packageInfo.versionName ?: "" }
    /**
     * On API 28 or newer the 64-bit longVersionCode is used; below that the int versionCode is
     * widened, e.g. versionCode 42 on API 27 gives 42L.
     */
    override val appVersionCode: Long? by lazy {
        if (BuildConfigWrapper.getOSSDKVersion >= Build.VERSION_CODES.P)
            packageInfo.longVersionCode else packageInfo.versionCode.toLong()
    }
    /**
     * Not lazy: read when the instance is constructed.
     */
    override val sdkVersion = BuildConfigWrapper.getAritySDKVersion
    override val drivingEngineVersion = BuildConfigWrapper.getDrivingEngineVersion

    /**
     * Fetched from SessionStore on every read and copied into a DeviceSession; a null stored
     * session yields null.
     */
    override val session: DeviceSession?
        get() = sessionStore.fetchSession().let { session ->
            session?.let {
                DeviceSession(
                    orgId = it.orgId,
                    userId = it.userId,
                    deviceId = it.deviceId
                )
            }
        }
    override val applicationState: DeviceSnapshot.ApplicationState
        get() = ApplicationStateMonitor.currentState()

    override val id: String
        get() = sessionStore.fetchUniqueDeviceIdentifier()

    /**
     * Each of these three getters re-reads the session separately, and an absent session gives an
     * empty string rather than null.
     */
    override val deviceId: String get() = session?.deviceId ?: ""
    override val userId: String get() = session?.userId ?: ""
    override val orgId: String get() = session?.orgId ?: ""
    override val locale: String
        @Throws(ArityNotInitializedException::class, ArityInitializationFailure::class)
        get() = provider.locale

    override val isOptedIn: Boolean get() = provider.isOptedIn()
    override val isEnabled: Boolean
        @Throws(ArityNotInitializedException::class)
        get() = provider.isEnabled()
    override val isRunning: Boolean get() = provider.isRunning()
    override val isInATrip: Boolean get() = provider.isInTrip()

    // Permissions
    override val locationPermission: String
        get() {
            // Any exception from the permission checks reports "unknown" instead of propagating.
            try {
                val hasCoarse = PermissionWrapper.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                val hasFine = PermissionWrapper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                val hasBackground = PermissionWrapper.hasBackgroundLocation(context)
                // Coarse and fine together give "always" with background access, else "in_use";
                // otherwise coarse alone gives "restricted_coarse", fine alone "restricted_fine",
                // neither "denied".
                return if (hasCoarse && hasFine) {

                    if (hasBackground) {
                        return "always"
                    } else {
                        return "in_use"
                    }
                } else {
                    if (hasCoarse) {
                        return "restricted_coarse"
                    } else if (hasFine) {
                        return "restricted_fine"
                    } else {
                        return "denied"
                    }
                }
            } catch (ex: Exception) {
                return "unknown"
            }
        }

    override val motionAndFitnessPermission: String
        get() {
            return try {
                // From API 29 the answer depends on the ACTIVITY_RECOGNITION grant; on older
                // versions it is reported as "granted" without a check, and any exception gives
                // "unknown".
                when (BuildConfigWrapper.getOSSDKVersion >= Build.VERSION_CODES.Q) {
                    true -> {
                        if (PermissionWrapper.hasPermission(context, Manifest.permission.ACTIVITY_RECOGNITION))
                            return "granted"
                        else
                            "denied"
                    }

                    false -> return "granted"
                }
            } catch (ex: Exception) {
                return "unknown"
            }

        }
    override val networkType: String
        get() {
            return if (PermissionWrapper.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                // With ACCESS_NETWORK_STATE, a metered active network is reported as "mobile" and
                // an unmetered one as "wifi"; without the permission the result is "unknown".
                if (connectivityManager.isActiveNetworkMetered) "mobile" else "wifi"
            } else {
                "unknown"
            }
        }

    private companion object {
        const val uaAvailableCharacters =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789(),;:-."

        /**
         * Shared by every instance and reassigned by each constructor; the lazy properties and
         * networkType read whichever was set last.
         */
        private lateinit var telephonyManager: TelephonyManager
        private lateinit var connectivityManager: ConnectivityManager
        private lateinit var packageInfo: PackageInfo
    }

    init {
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // API 33 and newer take the PackageInfoFlags overload; older versions use the deprecated
        // int-flags overload, both with flags 0.
        packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            context.applicationContext.packageManager
                                .getPackageInfo(
                                    context.applicationContext.packageName,
                                    PackageManager.PackageInfoFlags.of(0L)
                                )
                     } else {
                             @Suppress("DEPRECATION")
                              context.applicationContext.packageManager
                                   .getPackageInfo(context.applicationContext.packageName, 0)
                     }
    }
}
