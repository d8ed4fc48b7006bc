/*
 * Opens a page that requires location on CcmdActivity, answers the permission request this raises,
 * and checks the status stored in the shared data manager. A second case checks how
 * CoreLocationManager reports the rationale. setUp rebuilds the application state by hand: the
 * static CcmdApplication instance, DataStore, the CommonInit graph, location shadows with both
 * providers on, and PageCache2 holding a bare StoresNearby page with locationRequired true. All of
 * this is in place before the activity is created. openPage and answer each idle the main looper
 * so that the GOTO and the permission callback finish before anything is asserted.
 */
package app.location2

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import app.data.DataStore
import app.data.JsonData
import app.data.PageCache2
import bindings.Analytics
import bridge.BindingManagerImpl
import bridge.DataManagerImpl
import bridge.EvaluatorImpl
import bridge.ModuleLoader
import com.melvero.common.CommonInit
import com.melvero.common.SharedGraph
import com.melvero.permissionlocation.permission.LocationPermissionManager
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import testsupport.AppUnderTest

// CcmdApplication.onCreate stops in ConfigManager.init: the test sets CcmdApplication.instance (set
// before the stop) and runs the start steps after it (DataStore, the module graph, ModuleLoader).
// The page goes in through PageCache2.loadPage and is shown by a GOTO, not resumed.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PageLocationTest {

    private lateinit var app: Application
    private lateinit var activity: CcmdActivity
    private lateinit var locationManager: LocationManager

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // The static field is set by reflection, and tearDown sets it back to null.
        ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", AppUnderTest.attachedCcmdApplication(app))
        DataStore.getInstance().init(app)
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
        locationManager = app.getSystemService(LocationManager::class.java)!!
        // Location and both providers are switched on so that the permission is the only thing
        // left to ask for.
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        PageCache2.getInstance().initialize(app, CcmdApplication())
        // loggedOutAllowed lets the page open with no user signed in; locationRequired is what
        // makes opening it ask for location.
        PageCache2.getInstance().loadPage("StoresNearby", JsonData("{\"type\":\"containerVertical\",\"name\":\"StoresNearby\",\"loggedOutAllowed\":true,\"locationRequired\":true,\"children\":[]}"))
        PageCache2.getInstance().pagesReady.countDown()
        activity = Robolectric.buildActivity(CcmdActivity::class.java).create().start().get()
    }

    @After
    fun tearDown() {
        AppUnderTest.stopPageActivity()
        // Clearing the static instance keeps this application object out of test classes that run
        // later in the same JVM.
        ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", null)
    }

    private fun openPage() {
        // The GOTO runs as a page command would, through CcmdActionHandler with no parent or extra
        // data.
        CcmdActionHandler(null, JsonData("{\"cmd\":\"GOTO\",\"target\":\"StoresNearby\"}"), activity, null).runAction(null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun answer(granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        // Only coarse location is asked for, under LocationPermissionManager's request code, and
        // that code is passed back unchanged with the answer.
        assertEquals(LocationPermissionManager.LOCATION_PERMISSION_CODE, request.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        // The shadow grant keeps later permission checks in line with a granted answer; a denial
        // leaves the permission ungranted.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The status is read back as the string value the location code stores in systemData.
     */
    private fun status() = CommonInit.dataManager.systemData["locationPermissionStatus"]

    // Opening a page that requires location asks for it; the answer is stored as the prompt
    // command's is (PermissionCommandsTest.locationPromptDeniedThenGranted).
    @Test
    fun openingALocationPageAsksForLocation() {
        // runBlocking makes module loading finish before the page is opened.
        runBlocking { ModuleLoader.load(app) }
        openPage()
        answer(granted = true)
        assertEquals("true", status())
    }

    // The rationale shows once when the system would show it; the stored flag flips on every ask.
    @Test
    fun rationaleIsOfferedOnceInTurn() {
        runBlocking { ModuleLoader.load(app) }
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true)
        assertEquals(true, CoreLocationManager.shouldShowRequestPermissionRationale(activity))
        // The second call returns false although the shadow still says true, and the third returns
        // true again, so the answer alternates rather than staying false.
        assertEquals(false, CoreLocationManager.shouldShowRequestPermissionRationale(activity))
        assertEquals(true, CoreLocationManager.shouldShowRequestPermissionRationale(activity))
    }
}
