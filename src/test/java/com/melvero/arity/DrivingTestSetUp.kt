package com.melvero.arity

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import app.auth.TokenStore
import app.data.DataStore
import app.data.JsonData
import bindings.Analytics
import bridge.BindingManagerImpl
import bridge.DataManagerImpl
import bridge.EvaluatorImpl
import bridge.ModuleLoader
import com.melvero.common.CommonInit
import com.melvero.common.SharedGraph
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import com.quaridor.ccmd.application.CcmdApplication
import com.selrator.appex.AritySDK
import com.selrator.appex.core.api.driving.DrivingEngineTripInfo
import com.selrator.appex.core.api.driving.DrivingError
import com.selrator.appex.core.api.driving.DrivingEvent
import com.selrator.appex.core.api.driving.TripEvent
import com.selrator.coreengine.constants.CoreEngineMode
import com.selrator.coreengine.driving.CoreEngineForegroundService
import com.selrator.coreengine.driving.CoreEngineManager
import com.selrator.coreengine.obfuscated.DataReceiverHub
import com.selrator.coreengine.obfuscated.DebugLog
import com.selrator.coreengine.obfuscated.FileNames
import com.selrator.coreengine.obfuscated.LocationDispatcher
import com.selrator.coreengine.obfuscated.MockTripConfig
import com.selrator.coreengine.obfuscated.SensorListenerManager
import com.selrator.coreengine.obfuscated.SensorProviderManager
import com.selrator.coreengine.sensors.ActivityDataManager
import com.selrator.coreengine.sensors.TransitionDataManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers
import standin.DeviceKeyStore
import standin.StandInTls
import standin.driving.DrivingBackEndStandIn
import testsupport.AppUnderTest
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The set-up the driving tests share: the device the engine needs, and the end of a test as the end of a process. */
internal object DrivingTestSetUp {

    /** The device: GPS and motion sensors, location on, a charged battery, free storage, exact alarms, Play services. */
    fun device(app: Application) {
        val packageManager = shadowOf(app.packageManager)
        packageManager.setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60")
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        for (type in intArrayOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_PRESSURE, Sensor.TYPE_GRAVITY)) {
            sensors.addSensor(ShadowSensor.newInstance(type))
        }
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Google Play services and the Play Store, signed as the client library expects them to be
        val certificates = ReflectionHelpers.getStaticField<Array<Any>>(Class.forName("com.google.android.gms.common.zzm"), "zza")
        val signature = Signature(ReflectionHelpers.callInstanceMethod<ByteArray>(certificates[0], "zzf"))
        for (name in listOf("com.google.android.gms", "com.android.vending")) {
            packageManager.installPackage(PackageInfo().apply {
                packageName = name
                @Suppress("DEPRECATION")
                versionCode = 240000000
                @Suppress("DEPRECATION")
                signatures = arrayOf(signature)
                applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
            })
        }
        // The system creates the engine's foreground service when it is started and hands its binder to whoever binds it.
        val service = Robolectric.buildService(CoreEngineForegroundService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CoreEngineForegroundService::class.java), service.onBind(null))
    }

    /** The stand-ins trusted, the app and its data graph, and the permissions the member has granted. */
    fun appWithItsGrants(): Application {
        StandInTls.trustStandIns()
        DeviceKeyStore.install()
        val app = RuntimeEnvironment.getApplication()
        ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", AppUnderTest.attachedCcmdApplication(app))
        DataStore.getInstance().init(app)
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS,
            // normal permissions, which the system grants at install
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.FOREGROUND_SERVICE
        )
        return app
    }

    /**
     * The app's start as the process begins it: the stand-ins trusted, the app and its data graph, the
     * permissions the member has granted, the device, the manifest's startup provider (which the system
     * installs before the app starts; Robolectric leaves it to the test) and the modules loaded.
     */
    fun startApp(): Application {
        val app = appWithItsGrants()
        device(app)
        // A new process: the engine's folders sit in this application's files, where FileNames' static
        // initializer (run once in a JVM, with the engine's context) puts them.
        ReflectionHelpers.setStaticField(CoreEngineManager::class.java, "appContext", app)
        FileNames.basePath = "${app.getExternalFilesDir(null)}${File.separator}CoreEngine_${DebugLog.getApplicationName(app)}${File.separator}"
        ReflectionHelpers.setStaticField(CoreEngineManager::class.java, "appContext", null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.quaridor.frn.android.androidx-startup")
        runBlocking { ModuleLoader.load(app) }
        return app
    }

    /** What the SDK's trip-event callback hears, in order: start, stop, braking, speeding, the collision's type, errors' codes. */
    class TripEventsSeen : TripEvent {
        val seen = CopyOnWriteArrayList<String>()
        var stoppedTrip: DrivingEngineTripInfo? = null
        override fun onTripStart(tripInfo: DrivingEngineTripInfo) { seen.add("start") }
        override fun onTripStop(tripInfo: DrivingEngineTripInfo) { stoppedTrip = tripInfo; seen.add("stop") }
        override fun onBrakingDetected(event: DrivingEvent) { seen.add("braking") }
        override fun onSpeedingDetected(event: DrivingEvent) { seen.add("speeding") }
        override fun onCollisionDetected(event: DrivingEvent) { seen.add("collision ${event.eventType}") }
        override fun onTripError(error: DrivingError) { seen.add("error ${error.errorCode}") }
    }

    /**
     * A new user is enrolled: the module has sent the SDK's ids to the member API and waits for its
     * answer to finish the login. The answer comes once; an earlier one would start the SDK again.
     */
    fun waitsForTheMemberApi() = runCatching {
        ReflectionHelpers.getField<Map<String, List<EventTask>>>(EventManager, "eventMap")["MemberAttributesDataAvailable"].orEmpty().toList()
            .any { it is MemberAttributesDataAvailable && ReflectionHelpers.getField<Boolean>(it, "finishLogin") }
    }.getOrDefault(false)

    /** The SDK's start: configured, the member logged in and enrolled; the engine runs and reports its trips to tripEvents. */
    fun startSdk(server: DrivingBackEndStandIn, tripEvents: TripEvent) {
        DataStore.getInstance().put("ConfigData", JsonData("{\"arityEnabled\":\"true\",\"arityClientId\":\"ccmdclient\",\"arityClientSecret\":\"drivesecret\"}"), "no")
        EventManager.executeEvent("AppConfigurationArityConfigAvailable")
        TokenStore.getInstance().init()
        TokenStore.getInstance().saveLoginResponse("{\"memberAccessToken\":\"mat\",\"memberRefreshToken\":\"mrt\"}")
        DataStore.getInstance().put("UserData", JsonData("{\"accountNumber\":\"7001\",\"address\":[{\"zipCode\":\"60601\"}]}"), "no")
        EventManager.executeEvent("UserDataAvailable")
        memberAttributes(null)
        waitFor { server.users.isNotEmpty() && getUserId().isNotEmpty() }
        val user = server.users.values.single()
        waitFor { waitsForTheMemberApi() }   // the module sent the ids to the member API, which answers once
        memberAttributes("{\"userId\":\"${user.userId}\",\"orgId\":\"${user.orgId}\",\"deviceId\":\"${user.deviceId}\"}")
        waitFor { DataStore.getInstance().getString("SessionData.aritySDKInitialized") == "true" }
        waitFor { CoreEngineManager.getInstance().engineMode == CoreEngineMode.IDLE }
        arityManager.arity().registerDrivingEvents(tripEvents)
    }

    private fun memberAttributes(arity: String?) {
        val attributes = if (arity == null) "{\"derivedData\":{\"thirdPartyAttributes\":{}}}" else "{\"derivedData\":{\"thirdPartyAttributes\":{\"MCS_ARITY\":$arity}}}"
        DataStore.getInstance().put("MemberAttributesData", JsonData(attributes), "no")
        EventManager.executeEvent("MemberAttributesDataAvailable")
    }

    /** The engine's pending alarms whose action ends with this one. */
    fun alarms(app: Application, action: String) = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { it.operation != null && shadowOf(it.operation).savedIntent.action.orEmpty().endsWith(action) }

    /** Fires the engine's pending alarm for this action, as the system does when its time comes. */
    fun fireAlarm(app: Application, action: String) {
        alarms(app, action).forEach { it.operation!!.send() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun waitFor(seconds: Int = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The end of the process, once the SDK's user is logged out: the member logs out of the app too,
     * the engine shuts down, and what the SDK, the engine and the module keep for a process goes (an
     * opted-out SDK's stopped instance, singletons, androidx.startup's initializer, the module's SDK
     * provider and its flags): the next start makes them afresh with its own application.
     */
    fun endOfProcess() {
        AritySDK.removeInstance()
        AppUnderTest.stopPageActivity()
        DataStore.getInstance().put("MemberAccessTokenContainer", null, "secure")
        TokenStore.getInstance().init()
        listOf("ConfigData", "UserData", "MemberAttributesData").forEach { CommonInit.dataManager.remove(it) }
        EventManager.clearEvents()
        ReflectionHelpers.getStaticField<CoreEngineManager?>(CoreEngineManager::class.java, "instance")?.shutdownEngine()
        ReflectionHelpers.setStaticField(CoreEngineManager::class.java, "instance", null)
        ReflectionHelpers.setStaticField(CoreEngineManager::class.java, "appContext", null)
        for (singleton in listOf(DataReceiverHub::class.java, SensorListenerManager::class.java, SensorProviderManager::class.java, LocationDispatcher::class.java,
                ActivityDataManager::class.java, TransitionDataManager::class.java, MockTripConfig::class.java)) {
            ReflectionHelpers.setStaticField(singleton, "instance", null)
        }
        ReflectionHelpers.setStaticField(Class.forName("com.selrator.coreengine.obfuscated.RemoteConfigManager"), "fetchInProgress", false)
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        val module = Class.forName("com.melvero.arity.ArityManagerKt")
        for (flag in listOf("initialized", "initArityFromCode", "newUserInit", "initInProgress", "tryToRelogin")) {
            ReflectionHelpers.setStaticField(module, flag, false)
        }
        val provider = module.getDeclaredField("arityManager\$delegate").apply { isAccessible = true }.get(null)
        ReflectionHelpers.setField(provider, "_value", ReflectionHelpers.getStaticField<Any>(Class.forName("kotlin.UNINITIALIZED_VALUE"), "INSTANCE"))
        ReflectionHelpers.setField(provider, "initializer", { mArityProvider(ArityApiKeyProvider.getApiKey()) })
    }
}
