/*
 * Checks ModuleLoader.load. Loading must fire OnModulesInit, register the modules, collect their
 * action handlers, record module versions into InstallData, and report SDK state into SessionData.
 * clearModules must then wipe data the modules hold. setUp builds, through CommonInit, the shared
 * graph of data manager, evaluator, analytics and binding manager before anything is loaded.
 */
package bridge

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.data.DataStore
import bindings.Analytics
import com.melvero.common.CommonInit
import com.melvero.common.SharedGraph
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import com.melvero.common.extensions.getMap
import com.melvero.auth0.Auth0Init
import com.melvero.notifications.NotificationActionHandler
import com.melvero.notifications.PermissionNotificationInit
import com.melvero.permissionactivityrecognition.PermissionActivityRecognitionInit
import com.melvero.permissionbackgroundlocation.PermissionBackgroundLocationInit
import com.melvero.permissionlocation.PermissionLocationInit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// CcmdApplication.onCreate stops in ConfigManager.init (hidden strings): the test begins behind
// it with a plain Application and the app's own graph set-up (CcmdApplication.initGraph).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ModuleLoaderTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        DataStore.getInstance().init(app)
        // CommonInit must hold a graph before load runs, because the later checks read and write
        // module data through CommonInit.dataManager.
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
    }

    @Test
    fun modulesLoadAtStartAndLogoutClearsTheirData() {
        var modulesInit = false
        // Registered before load, so the task is in place when modules finish initialising. The
        // flag is the only sign that the event fired.
        EventManager.addEventTask("OnModulesInit", object : EventTask {
            override fun onEvent() { modulesInit = true }
        })

        // load suspends, so runBlocking holds the test until loading has completed.
        runBlocking { ModuleLoader.load(app) }

        assertTrue(modulesInit)
        // ModuleRegistry holds every loaded module. ModuleLoader.getModules returns the smaller
        // set checked below, so the two lists differ on purpose.
        assertTrue(ModuleRegistry.getModules().any { it is Auth0Init })
        assertTrue(ModuleLoader.getActionHandlers().contains(NotificationActionHandler))
        // the host's start, resume and permission-result hooks reach the permission modules, and only those
        assertEquals(setOf(PermissionBackgroundLocationInit::class, PermissionActivityRecognitionInit::class,
            PermissionLocationInit::class, PermissionNotificationInit::class), ModuleLoader.getModules().map { it::class }.toSet())
        // Versions are recorded under InstallData's ModuleData map, keyed by module name.
        val moduleData = CommonInit.dataManager["InstallData"].getMap("ModuleData")
        assertEquals("2.1.0", moduleData.getMap("CCMDNotifications")?.get("version"))
        // the driving module reports its SDK state through the app's SETDATA command
        assertEquals("false", DataStore.getInstance().getString("SessionData.aritySDKInitialized"))

        // Kept in memory: DataStore is one instance across the run's tests and its PrefsHelper keeps the
        // first test's context, so a "persist" write here would outlive removePrefs on this test's context.
        CommonInit.dataManager.put("Auth0UserIdData", mapOf("userId" to "auth0|1"), "no")
        // clearModules must empty data the modules stored, so the Auth0UserIdData written just
        // above reads back empty.
        ModuleLoader.clearModules()
        assertTrue(CommonInit.dataManager["Auth0UserIdData"].isEmpty())
    }
}
