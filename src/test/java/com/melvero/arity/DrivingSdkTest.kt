package com.melvero.arity

import android.Manifest
import android.app.Application
import android.location.LocationManager
import android.os.Looper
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
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import standin.StandInTls
import standin.driving.DrivingBackEndStandIn
import testsupport.AppUnderTest

// The driving module starts the driving SDK (incubated by the manifest's androidx.startup provider)
// from the app's path; the SDK's back-end hosts resolve to the loopback stand-in (src/test/hosts).
// CcmdApplication.onCreate stops in ConfigManager.init and the member API stops before its
// transport (hidden strings): the test hands in the configuration ConfigManager would store (and its
// AppConfigurationArityConfigAvailable event), the login's tokens and the member attributes the
// member API would store (and their MemberAttributesDataAvailable event).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DrivingSdkTest {

    companion object {
        private val server by lazy { DrivingBackEndStandIn("ccmdclient", "drivesecret").start() }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }

    private lateinit var app: Application
    private lateinit var activity: CcmdActivity

    @Before
    fun setUp() {
        StandInTls.trustStandIns()
        app = RuntimeEnvironment.getApplication()
        ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", AppUnderTest.attachedCcmdApplication(app))
        DataStore.getInstance().init(app)
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS,
            // normal permissions, which the system grants at install
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.FOREGROUND_SERVICE
        )
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The system installs the manifest's providers before the application starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.quaridor.frn.android.androidx-startup")
        runBlocking { ModuleLoader.load(app) }
        activity = Robolectric.buildActivity(CcmdActivity::class.java).get()
        server.users.size   // the stand-in runs
    }

    private fun configure(secret: String = "drivesecret") {
        DataStore.getInstance().put("ConfigData", JsonData("{\"arityEnabled\":\"true\",\"arityClientId\":\"ccmdclient\",\"arityClientSecret\":\"$secret\"}"), "no")
        EventManager.executeEvent("AppConfigurationArityConfigAvailable")
    }

    private fun logIn() {
        TokenStore.getInstance().init()
        TokenStore.getInstance().saveLoginResponse("{\"memberAccessToken\":\"mat\",\"memberRefreshToken\":\"mrt\"}")
        DataStore.getInstance().put("UserData", JsonData("{\"accountNumber\":\"7001\",\"address\":[{\"zipCode\":\"60601\"}]}"), "no")
        EventManager.executeEvent("UserDataAvailable")
    }

    /** The member API's answer to GETMEMBERATTRIBUTES, as it would store it. */
    private fun memberAttributes(arity: String?) {
        val attributes = if (arity == null) "{\"derivedData\":{\"thirdPartyAttributes\":{}}}" else "{\"derivedData\":{\"thirdPartyAttributes\":{\"MCS_ARITY\":$arity}}}"
        DataStore.getInstance().put("MemberAttributesData", JsonData(attributes), "no")
        EventManager.executeEvent("MemberAttributesDataAvailable")
    }

    /** The member API answers each GETMEMBERATTRIBUTES with these attributes, until the condition holds. */
    private fun memberApiAnswers(arity: String?, until: () -> Boolean) = waitFor { until().also { if (!it) memberAttributes(arity) } }

    private fun ids(user: DrivingBackEndStandIn.User) = "{\"userId\":\"${user.userId}\",\"orgId\":\"${user.orgId}\",\"deviceId\":\"${user.deviceId}\"}"

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun sessionFlag() = DataStore.getInstance().getString("SessionData.aritySDKInitialized")

    private fun run(cmd: String) = CcmdActionHandler(null, JsonData(cmd), activity, null).also { it.runAction(null) }

    // Job: at login a new member is enrolled with the back end; the module stores the SDK's ids
    // in the member attributes and marks the SDK initialized.
    @Test
    fun newMemberIsEnrolledAtLogin() {
        configure()
        logIn()
        memberAttributes(null)
        waitFor { server.users.isNotEmpty() && getUserId().isNotEmpty() }
        val user = server.users.values.single()
        assertEquals(user.userId, getUserId())
        assertEquals(user.deviceId, getDeviceId())
        // the member API stores the ids the module sent and answers the follow-up GETMEMBERATTRIBUTES
        memberApiAnswers(ids(user)) { sessionFlag() == "true" }
        assertEquals("true", sessionFlag())
    }
}
