/*
 * Starts the module the way the app starts and checks that the visit SDK is started only once the
 * member's attributes show no opt-out of data sale. `focusWithAttributes` fires the window-focus
 * event, stores the attributes and then announces them. The test calls it first with an opt-out
 * and then without, and reads the SDK's started flag from its preferences after each call.
 */
package com.melvero.foursquare

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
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
import com.melvero.common.event.EventManager
import com.quaridor.ccmd.application.CcmdApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import testsupport.AppUnderTest

// The foursquare module's start of the visit SDK: with the SDK enabled and configured, location
// allowed and an account number, the member's opt-out of data sale decides whether the module
// starts the SDK's front end (MovementSdk, whose stand-in keeps the started flag; no visits are
// detected here). CcmdApplication.onCreate stops at ConfigManager.init (hidden strings): the test
// sets the instance as the start does, then runs the start's next steps (graph, ModuleLoader.load).
// The member attributes the start asks the member API for are handed over as that answer would
// store them.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MovementStartTest {

    private fun focusWithAttributes(optedOut: Boolean) {
        // Focus comes first, then the data, then the event announcing it; the module's tasks
        // registered on these triggers run inside executeEvent, before the assertions.
        EventManager.executeEvent("WindowsFocusEvent")
        // optedOut is written as a bare JSON boolean at the path the module reads.
        DataStore.getInstance().put("MemberAttributesData", JsonData("{\"derivedData\":{\"thirdPartyAttributes\":{\"MCS_FOURSQUARE\":{\"optOutOfDataSale\":$optedOut}}}}"), "no")
        EventManager.executeEvent("MemberAttributesDataAvailable")
    }

    /** The module starts the SDK, as the member's account, only for a member who has not opted out of data sale. */
    @Test
    fun theModuleStartsTheSdkOnlyWithoutADataSaleOptOut() {
        val app = RuntimeEnvironment.getApplication()
        ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", AppUnderTest.attachedCcmdApplication(app))
        DataStore.getInstance().init(app)
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
        // Enabling the SDK and giving its client id and secret are conditions for the start,
        // together with the permissions, the location provider and the account number below.
        DataStore.getInstance().put("ConfigData", JsonData("{\"pilgrimEnabled\":\"true\",\"pilgrimClientId\":\"cid\",\"pilgrimClientSecret\":\"secret\"}"), "no")
        DataStore.getInstance().put("UserData", JsonData("{\"accountNumber\":\"7001\"}"), "no")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // Loading the modules registers the module's event tasks, so this must come after the data
        // above and before the events are fired.
        runBlocking { ModuleLoader.load(app) }
        val prefs = app.getSharedPreferences("PilgrimSdkPrefs", Context.MODE_PRIVATE)

        focusWithAttributes(optedOut = true)
        // With the opt-out the flag stays false, which shows the SDK was not started.
        assertFalse(prefs.getBoolean("pilgrimsdk_started", false))

        focusWithAttributes(optedOut = false)
        assertTrue(prefs.getBoolean("pilgrimsdk_started", false))
        // The SDK runs as the member: its user id is the account number 7001 from UserData.
        assertEquals("7001", MovementSdk.get().userInfo.userId)
    }
}
