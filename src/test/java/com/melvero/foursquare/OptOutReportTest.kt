/*
 * Rebuilds the app's start by hand, then runs one page command through the action interpreter and
 * checks that a module's failure is reported without failing the action. The application instance,
 * data store, shared graph and loaded modules must all be in place before the activity is built,
 * because the action reaches the modules through CommonInit and CcmdActivity.instance. Tear-down
 * clears that static activity, so the next test class starts without it.
 */
package com.melvero.foursquare

import android.app.Application
import app.data.DataStore
import app.data.JsonData
import bindings.Analytics
import bridge.BindingManagerImpl
import bridge.DataManagerImpl
import bridge.EvaluatorImpl
import bridge.ModuleLoader
import com.ixtaren.movement.MovementSdk
import com.melvero.common.CommonInit
import com.melvero.common.SharedGraph
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import testsupport.AppUnderTest

// CcmdApplication.onCreate stops at ConfigManager.init (hidden strings): the test sets the instance
// as the start does, then runs the start's next steps (graph, ModuleLoader.load); FirebaseApp starts
// from the manifest's provider.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OptOutReportTest {

    @After
    fun tearDown() {
        // CcmdActivity.instance is static and outlives the test; left set, a later test would run
        // its actions against this activity.
        CcmdActivity.instance = null
    }

    /**
     * A module's failure reported through CommonInit.util: the data-sale opt-out, asked for before
     * the visit SDK is configured (no install id), is recorded by Crashlytics and the page's action
     * still ends with its status.
     */
    @Test
    fun optOutWithoutInstallIdIsRecordedAndTheActionSucceeds() {
        val app = RuntimeEnvironment.getApplication()
        AppUnderTest.startFirebase(app)
        // Set by reflection because onCreate never gets this far; code that reaches
        // CcmdApplication.instance needs it set before the modules load.
        ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", AppUnderTest.attachedCcmdApplication(app))
        // the visit SDK as at a fresh start: not configured (an earlier test class may have configured it)
        ReflectionHelpers.setStaticField(MovementSdk::class.java, "instance", null)
        DataStore.getInstance().init(app)
        // CommonInit must hold the shared graph before the modules load and before the action
        // runs, since the module's failure is reported through it.
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
        // ModuleLoader.load suspends; runBlocking waits until it returns, so the opt-out command
        // can find its handler.
        runBlocking { ModuleLoader.load(app) }
        val activity = Robolectric.buildActivity(CcmdActivity::class.java).get().also { CcmdActivity.instance = it }

        // The JSON is what a page button sends: cmd selects the opt-out handler, and the flag asks
        // for the opt-out without a member-attributes update.
        val action = CcmdActionHandler(null, JsonData("{\"cmd\":\"FSQOPTOUTOFDATASALE\",\"triggerOptOutWithoutMemberAttributesUpdate\":true}"), activity, null)
        action.runAction(null)

        assertEquals("success", action.status)
        // Queued Crashlytics events are matched by their message; a non-empty list shows the blank
        // install id was recorded, while the status above shows the action still succeeded.
        assertFalse(AppUnderTest.queuedCrashlyticsEvents("tried to trigger FSQ optOutOfDataSale but installId is blank").isEmpty())
    }
}
