package com.melvero.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.LocationManager
import org.robolectric.RuntimeEnvironment
import app.data.DataStore
import bindings.Analytics
import bridge.BindingManagerImpl
import bridge.DataManagerImpl
import bridge.EvaluatorImpl
import bridge.ModuleLoader
import com.melvero.common.CommonInit
import com.melvero.common.SharedGraph
import com.melvero.common.module.IPermissionModule
import com.melvero.notifications.NotificationActionHandler
import com.melvero.permissionactivityrecognition.ActivityRecognitionActionHandler
import com.melvero.permissionlocation.PermissionLocationActionHandler
import com.melvero.permissionlocation.permission.LocationPermissionManager
import com.quaridor.ccmd.ui.CcmdActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Page commands reach the modules' handlers; the system's answer comes back the way CcmdActivity
// hands it on (onRequestPermissionsResult -> each permission module).
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PermissionCommandsTest {

    private lateinit var activity: Activity
    private val statuses = mutableListOf<String>()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.getInstance().init(app)
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
        runBlocking { ModuleLoader.load(app) }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        CcmdActivity.instance = null
    }

    private fun command(cmd: String, extra: Map<String, Any?> = emptyMap()) =
        mutableMapOf<String, Any?>("actionsData" to (mutableMapOf<String, Any?>("cmd" to cmd) + extra).toMutableMap())

    private fun answer(requestCode: Int, permissions: Array<String>, granted: Boolean) {
        val results = IntArray(permissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        ModuleLoader.getModules().filter { it.isThisPermissionResult(requestCode) }.forEach { module: IPermissionModule ->
            with(module) { activity.onThisPermissionResult(requestCode, permissions, results) }
        }
    }

    private fun systemData(key: String) = CommonInit.dataManager.systemData[key]

    @Test
    fun notificationPromptGrantedAndDenied() {
        NotificationActionHandler.executeCommand(command("TriggerNotificationPermissionPrompt"), mutableMapOf(), { statuses.add(it) }, activity)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(999, shadowOf(activity).lastRequestedPermission.requestCode)
        answer(999, arrayOf(Manifest.permission.POST_NOTIFICATIONS), true)
        assertEquals(true, systemData("notificationPermissionStatus"))

        NotificationActionHandler.executeCommand(command("TriggerNotificationPermissionPrompt", mapOf("type" to "Allow")), mutableMapOf(), { statuses.add(it) }, activity)
        answer(999, arrayOf(Manifest.permission.POST_NOTIFICATIONS), false)
        assertEquals(false, systemData("notificationPermissionStatus"))
    }

    @Test
    fun motionAndFitnessPromptGrantedAndDenied() {
        ActivityRecognitionActionHandler.executeCommand(command("TRIGGERMOTIONANDFITNESSPERMISSIONPROMPT"), mutableMapOf(), { statuses.add(it) }, activity)
        assertEquals(599, shadowOf(activity).lastRequestedPermission.requestCode)
        answer(599, arrayOf(Manifest.permission.ACTIVITY_RECOGNITION), false)
        assertEquals(false, systemData("isMotionAndFitnessDetectionAllowed"))
        assertEquals("success", statuses.last())

        ActivityRecognitionActionHandler.executeCommand(command("TRIGGERMOTIONANDFITNESSPERMISSIONPROMPT"), mutableMapOf(), { statuses.add(it) }, activity)
        answer(599, arrayOf(Manifest.permission.ACTIVITY_RECOGNITION), true)
        assertEquals(true, systemData("isMotionAndFitnessDetectionAllowed"))
    }

    // The location prompt asks through the host's current activity (CommonInit.util.activity is
    // CcmdActivity.instance, which CcmdActivity.onCreate sets first). Granting is not answered here:
    // that path reads PermissionLocationInit.locationHelper, which init builds only from
    // CcmdApplication.instance, and CcmdApplication.onCreate stops at ConfigManager.init.
    @Test
    fun locationPromptDeniedThenPreciseDenied() {
        activity = Robolectric.buildActivity(CcmdActivity::class.java).get().also { CcmdActivity.instance = it }
        val locationManager = activity.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)

        PermissionLocationActionHandler.executeCommand(command("TRIGGERLOCATIONPERMISSIONPROMPT"), mutableMapOf(), { statuses.add(it) }, activity)
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(LocationPermissionManager.LOCATION_PERMISSION_CODE, shadowOf(activity).lastRequestedPermission.requestCode)
        answer(LocationPermissionManager.LOCATION_PERMISSION_CODE, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), false)
        assertEquals("false", systemData("locationPermissionStatus"))
        assertEquals("success", statuses.last())

        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        statuses.clear()
        PermissionLocationActionHandler.executeCommand(command("TRIGGERPRECISELOCATIONSERVICESPERMISSIONPROMPT"), mutableMapOf(), { statuses.add(it) }, activity)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answer(LocationPermissionManager.LOCATION_PERMISSION_CODE, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), false)
        assertEquals("success", statuses.last())
    }
}
