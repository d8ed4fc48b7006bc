/*
 * Exercises the permission and location commands end to end. A page command runs through
 * CcmdActionHandler, its request is read from the activity's shadow, answer() plays the user's
 * choice back through onRequestPermissionsResult, and the stored result is read from the data
 * manager's system data. setUp repeats the start steps in order (application instance, data store,
 * shared graph, location provider switched on, modules loaded, activity built), so every test
 * begins with a freshly loaded module set. The location-fix tests skip the prompt and drive the
 * module's location helper directly, with the geocoder replaced by a shadow that knows only the
 * zip codes a test puts into it.
 */
package com.melvero.permissions

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.provider.Settings
import org.robolectric.shadows.ShadowAlertDialog
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.data.DataStore
import app.data.JsonData
import bindings.Analytics
import bridge.BindingManagerImpl
import bridge.DataManagerImpl
import bridge.EvaluatorImpl
import bridge.ModuleLoader
import app.location2.CoreLocationManager
import com.melvero.common.CommonInit
import com.melvero.common.SharedGraph
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import com.melvero.permissionlocation.PermissionLocationInit
import com.melvero.permissionlocation.permission.LocationPermissionManager
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import testsupport.AppUnderTest

// CcmdApplication.onCreate sets CcmdApplication.instance first and stops at ConfigManager.init
// (hidden strings): the test sets the instance as the start does, then runs the start's next steps
// (graph, ModuleLoader.load). Page commands reach the modules' handlers with CcmdActivity as the
// host's current activity (CcmdActivity.onCreate sets CcmdActivity.instance first); the system's
// answer comes back through CcmdActivity.onRequestPermissionsResult.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionCommandsTest {

    private lateinit var app: Application
    private lateinit var activity: CcmdActivity
    private lateinit var locationManager: LocationManager
    /**
     * Each test reassigns this from pageAction, so the status it checks is always the latest
     * command's.
     */
    private lateinit var action: CcmdActionHandler

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", AppUnderTest.attachedCcmdApplication(app))
        DataStore.getInstance().init(app)
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
        // Taken as a system service so its shadow can switch providers on here and deliver a fix
        // later.
        locationManager = app.getSystemService(LocationManager::class.java)!!
        // Location and the network provider are enabled before ModuleLoader.load, so a module that
        // asks for a fix at init finds an enabled provider.
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        runBlocking { ModuleLoader.load(app) }
        // get() without create() does not run onCreate, so instance is set by hand, as onCreate
        // would set it.
        activity = Robolectric.buildActivity(CcmdActivity::class.java).get().also { CcmdActivity.instance = it }
    }

    @After
    fun tearDown() {
        // The static activity would otherwise leak into the next test class.
        CcmdActivity.instance = null
    }

    /** A page action, run by the app's action interpreter (CcmdActionHandler) as a page's button would. */
    private fun pageAction(cmd: String, extra: String = ""): CcmdActionHandler =
        CcmdActionHandler(null, JsonData("{\"cmd\":\"$cmd\"$extra}"), activity, null).also { it.runAction(null) }

    /** The user's answer to the last request: the listed permissions granted, the rest refused. */
    private fun answer(vararg granted: String) {
        // The request is read from the activity's shadow; if nothing was requested,
        // lastRequestedPermission is null and this call throws.
        val request = shadowOf(activity).lastRequestedPermission
        val permissions = request.requestedPermissions
        // The shadow application's grants are updated as well, so code that checks the permission
        // after the callback sees the same answer as the result array; answer() with no arguments
        // denies everything requested.
        shadowOf(app).grantPermissions(*granted)
        shadowOf(app).denyPermissions(*permissions.filterNot { it in granted }.toTypedArray())
        // Results are built index by index from the requested list, e.g. requested [fine, coarse]
        // with only coarse granted gives [DENIED, GRANTED].
        activity.onRequestPermissionsResult(request.requestCode, permissions,
            IntArray(permissions.size) { if (permissions[it] in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
    }

    /**
     * Values are compared as stored: the notification and motion commands store Booleans, the
     * location ones the strings "true" and "false".
     */
    private fun systemData(key: String) = CommonInit.dataManager.systemData[key]

    // Each permission command asks for its permission and stores the answer; the denied-then-granted
    // path is locationPromptDeniedThenGranted's.
    @Test
    fun notificationPromptStoresTheAnswer() {
        action = pageAction("TriggerNotificationPermissionPrompt")
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(999, shadowOf(activity).lastRequestedPermission.requestCode)
        answer(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(true, systemData("notificationPermissionStatus"))
        assertEquals("success", action.status)
    }

    // A granted notification permission can't be taken back by a prompt: "Deny" offers the
    // settings screen, and the next resume of CcmdActivity (its modules' resume hooks) reads the
    // permission again.
    @Test
    fun turningNotificationsOffGoesThroughTheSettingsScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        action = pageAction("TriggerNotificationPermissionPrompt", ",\"type\":\"Deny\"")
        // This dialog is the app's own alert, not a system request; its positive button leads to
        // the settings intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs whatever the click posted, so the settings intent is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        var denied = false
        // The listener is registered before the resume hooks run, because they announce the denial
        // while running.
        EventManager.addEventTask("notificationPermissionDenied", object : EventTask { override fun onEvent() { denied = true } })
        // Denying through the shadow mirrors the user switching notifications off on the settings
        // screen.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // onCcmdActivityResume is called inside with(it) because each module declares it as a
        // member extension, so it needs the module as a receiver as well as the activity.
        ModuleLoader.getModules().forEach { with(it) { activity.onCcmdActivityResume() } }
        assertTrue(denied)
        assertEquals(false, systemData("notificationPermissionStatus"))
    }

    @Test
    fun motionAndFitnessPromptStoresTheAnswer() {
        action = pageAction("TRIGGERMOTIONANDFITNESSPERMISSIONPROMPT")
        assertEquals(599, shadowOf(activity).lastRequestedPermission.requestCode)
        answer(Manifest.permission.ACTIVITY_RECOGNITION)
        assertEquals(true, systemData("isMotionAndFitnessDetectionAllowed"))
        assertEquals("success", action.status)
    }

    @Test
    fun locationPromptDeniedThenGranted() {
        action = pageAction("TRIGGERLOCATIONPERMISSIONPROMPT")
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(LocationPermissionManager.LOCATION_PERMISSION_CODE, shadowOf(activity).lastRequestedPermission.requestCode)
        // A denial still ends the action with success; the stored status, not the action's
        // outcome, carries the answer.
        answer()
        assertEquals("false", systemData("locationPermissionStatus"))
        assertEquals("success", action.status)

        // The second command replaces action, so the status checked below belongs to the retry,
        // not the first prompt.
        action = pageAction("TRIGGERLOCATIONPERMISSIONPROMPT")
        answer(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals("true", systemData("locationPermissionStatus"))
        assertEquals("true", systemData("locationForegroundPermissionGivenAlready"))
        assertNull(systemData("LOCATION_PERMISSION_ACTION"))
        assertEquals("success", action.status)
    }

    // Keeping the approximate location answers the precise prompt without making the location precise.
    @Test
    fun precisePromptKeptApproximateStaysApproximate() {
        // Coarse access is already held, yet the precise prompt asks for fine and coarse together,
        // fine first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        action = pageAction("TRIGGERPRECISELOCATIONSERVICESPERMISSIONPROMPT")
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Answering with coarse only leaves fine denied, so isLocationPrecise reads false even
        // though the action succeeds.
        answer(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals("success", action.status)
        assertFalse(LocationPermissionManager.isLocationPrecise(activity))
    }

    // "always" asks for foreground access, then for the background through the background-location
    // module (request 700), whose answer it reads back.
    @Test
    fun alwaysLocationAsksForTheBackgroundThroughTheBackgroundModule() {
        action = pageAction("TRIGGERLOCATIONPERMISSIONPROMPT", ",\"target\":\"always\"")
        answer(Manifest.permission.ACCESS_COARSE_LOCATION)
        // No looper idle is needed here: the background request is already the last one right
        // after the foreground answer, so it is made inside that answer's callback.
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(LocationPermissionManager.BACKGROUND_LOCATION_PERMISSION_CODE, shadowOf(activity).lastRequestedPermission.requestCode)

        answer(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertEquals("true", systemData("locationBackgroundPermissionGivenAlready"))
        assertEquals("2", PermissionLocationInit().isLocation(activity))
        assertEquals("success", action.status)
    }

    // A start with location already allowed: the location module's init asks for a one-time fix,
    // which the system's provider answers.
    @Test
    fun aFixFromTheSystemProviderIsStoredAsTheCurrentLocation() {
        // Granting before the second ModuleLoader.load means the location module's init runs again
        // with access, and so asks for its one-time fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        runBlocking { ModuleLoader.load(app) }

        // simulateLocation hands the fix to listeners on the network provider; idling the main
        // looper then delivers anything posted to it.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 40.75; longitude = -73.99; time = System.currentTimeMillis() })
        shadowOf(Looper.getMainLooper()).idle()

        // Coordinates are stored as strings, so 40.75 reads back as "40.75".
        assertEquals("40.75", CommonInit.dataManager["CurrentLocation"]["latitude"])
        assertEquals("-73.99", CommonInit.dataManager["CurrentLocation"]["longitude"])
        assertTrue(CoreLocationManager.hasCurrentLocation())
    }

    /** The device's geocoder (Robolectric serves no blocking name lookup): knows the zip codes put here. */
    @Implements(Geocoder::class)
    class GeocoderStandIn {
        companion object {
            /**
             * This map is shared by every shadow instance, so a test fills it before the code
             * under test creates its own Geocoder; each test here puts the same entry.
             */
            val places = HashMap<String, Address>()
        }

        /**
         * Returns one address for a name the test put in and an empty list for any other, ignoring
         * maxResults.
         */
        @Implementation
        fun getFromLocationName(locationName: String, maxResults: Int): List<Address> = listOfNotNull(places[locationName])
    }

    // The zip-code fallback follows Google Play services' answer (no fresh fix within 15 s, or a
    // failure). Play services is absent here, so UserLocationHelper.getCurrentLocation returns at
    // its availability check; the test begins behind it with what the location provider hands its
    // receiver when no fix comes in time.
    @Test
    @Config(shadows = [GeocoderStandIn::class])
    fun noLocationFixFallsBackToTheZipCodesLocation() {
        // Registered under the zip code that UserData carries, so the fallback's lookup of that
        // code finds these coordinates.
        GeocoderStandIn.places["60601"] = Address(Locale.US).apply { latitude = 41.886; longitude = -87.618 }
        // UserData holds addresses as a list of maps; the fallback takes its zip code from the
        // zipCode field there.
        CommonInit.dataManager.put("UserData", mapOf("address" to listOf(mapOf("zipCode" to "60601"))), "no")
        var available = false
        // Registered before the timeout because the fallback announces CurrentLocationAvailable
        // once it has stored the location.
        EventManager.addEventTask("CurrentLocationAvailable", object : EventTask { override fun onEvent() { available = true } })

        // Calls the timeout path directly on the module's static helper, as if no fix had come in
        // time.
        PermissionLocationInit.locationHelper.onLocationTimeout()

        assertEquals("41.886", CommonInit.dataManager["CurrentLocation"]["latitude"])
        // latlong holds both coordinates as strings, next to the separate latitude and longitude
        // entries.
        assertEquals(mapOf("latitude" to "41.886", "longitude" to "-87.618"), CommonInit.dataManager["CurrentLocation"]["latlong"])
        assertTrue(available)
    }

    @Test
    @Config(shadows = [GeocoderStandIn::class])
    fun withoutAZipCodeYetTheFallbackWaitsForTheUserData() {
        GeocoderStandIn.places["60601"] = Address(Locale.US).apply { latitude = 41.886; longitude = -87.618 }
        // UserData without an address gives the fallback no zip code, so it stores nothing yet.
        CommonInit.dataManager.put("UserData", mapOf("firstName" to "Ann"), "no")
        // The failure path leads to the same fallback as the timeout; the message text is not
        // checked.
        PermissionLocationInit.locationHelper.onLocationUpdateFailure("Received an invalid location.")
        assertTrue(CommonInit.dataManager["CurrentLocation"].isEmpty())

        CommonInit.dataManager.put("UserData", mapOf("address" to listOf(mapOf("zipCode" to "60601"))), "no")
        // Announcing UserDataAvailable resumes the waiting fallback, which now finds the zip code;
        // the event must fire after the put, or the lookup would still see no address.
        EventManager.executeEvent("UserDataAvailable")
        assertEquals("-87.618", CommonInit.dataManager["CurrentLocation"]["longitude"])
    }
}
