package app.member

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.action.ActionRegistry
import app.data.ApiLoader
import app.data.ApiResponse
import app.data.DataLoader
import app.data.DataStore
import app.data.JsonData
import app.data.OfferDataProcessor
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import com.melvero.common.data.DataLoadHelperInterface
import com.melvero.permissionlocation.CrosscheckRequestDataLoadHelper
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import network.HttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

// CcmdApplication.onCreate stops in ConfigManager.init (hidden strings): the tests begin behind it
// with a plain Application and the start's own steps (HttpClient, DataStore, MemberService, then
// ApiLoader, which sets its context and stops at readAssetFile on the shipped ApiActions.json).
// Requests stop at OkHttpStack's first Integer.parseInt(""); Volley reports that on the main
// looper, so a request runs off the main thread while the test idles the main looper.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MemberServiceActionsTest {

    private lateinit var app: Application
    private val fired = mutableListOf<String>()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        HttpClient.getInstance().init(app)
        DataStore.getInstance().init(app)
        MemberService.getInstance().initialize(app)
        assertThrows(ClassNotFoundException::class.java) { ApiLoader.getInstance().initialize(app) }
        // Behind the readAssetFile stop of the response rules: the parsed asset, where
        // AppDataLoader.getOrCreateData keeps it
        DataStore.getInstance().putKeepingScope("MCSResponseManipulator", JsonData(asset("MCSResponseManipulator.json")))
    }

    private fun asset(name: String) = app.assets.open(name).bufferedReader().readText()

    private fun listen(vararg events: String) = events.forEach { name ->
        EventManager.addEventTask(name, object : EventTask {
            override fun onEvent() { fired.add(name) }
        })
    }

    private fun <T> idleUntilDone(future: Future<T>): T {
        val end = System.currentTimeMillis() + 20000
        while (!future.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return future.get()
    }

    private fun executeOffMain(request: JsonData, helper: DataLoadHelperInterface? = null): ApiResponse? {
        val executor = Executors.newSingleThreadExecutor()
        try {
            return idleUntilDone(executor.submit(Callable { MemberService.getInstance().execute(request, helper) }))
        } finally {
            executor.shutdown()
        }
    }

    // Job: a module's API action as DataLoader runs it (the location crosscheck of
    // CrosscheckRequestHelper, loaded through ApiLoader.loadApiWithHelper): MemberService.execute takes the generic path, the request stops
    // in the transport, and the load ends in the FAILURE event and DATA_LOAD_FINISHED.
    @Test
    fun apiActionStopsInTheTransportAndEndsInFailure() {
        val activity = Robolectric.buildActivity(CcmdActivity::class.java).get()
        var finished: Intent? = null
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { finished = intent }
        }, IntentFilter("com.quaridor.ccmd.data.action.DATA_LOAD_FINISHED"))
        listen("GPSLOCATIONCROSSCHECKFAILURE", "GPSLOCATIONCROSSCHECKSUCCESS")

        val loadData = JsonData("{\"actionsData\":{\"cmd\":\"GPSLOCATIONCROSSCHECK\"},\"postParams\":{\"considerIp\":true},\"suppressProgress\":true}")
        // What DataLoader.load merges in from the action's entry, which the asset stop keeps from ApiLoader
        loadData.deepReplace(JsonData(asset("ApiActions.json")).getData("GPSLOCATIONCROSSCHECK"))
        ApiLoader.getInstance().loadApiWithHelper(activity, "GPSLOCATIONCROSSCHECK", loadData, CrosscheckRequestDataLoadHelper())

        val end = System.currentTimeMillis() + 20000
        while (finished == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf("GPSLOCATIONCROSSCHECKFAILURE"), fired)
        assertEquals("GPSLOCATIONCROSSCHECK", JsonData(finished!!.getStringExtra("actionData")).getStringOrEmpty("cmd"))
        // The stopped request leaves no body: the broadcast carries no response and no suppression
        assertNull(finished!!.getStringExtra("responseData"))
        assertFalse(finished!!.getBooleanExtra("suppressError", true))
    }

    // Job: behind the transport, a successful offers response goes the rest of MemberService.execute's
    // way (OfferDataProcessor, then a new ApiResponse) and DataLoader stores it under the action's
    // container with its Available and SUCCESS events.
    @Test
    fun successResponseIsReshapedAndStored() {
        listen("CUSTOM_OffersAvailable", "GETLOCATIONOFFERSSUCCESS", "GETLOCATIONOFFERSFAILURE")
        val body = ApiResponse("{\"responseCode\":\"SUCCESS\",\"offers\":[" +
            "{\"id\":\"o2\",\"rank\":\"2\",\"rewardType\":\"AMT_OFF\",\"rewardAmount\":\"15\",\"unitType\":\"each\",\"requirements\":{\"CCLinked\":\"No\"}}," +
            "{\"id\":\"o1\",\"rank\":\"1\",\"rewardType\":\"AMT_OFF\",\"rewardAmount\":\"2.5\",\"unitType\":\"each\",\"requirements\":{\"Email\":\"Yes\"}}]}")
        val response = ApiResponse(OfferDataProcessor.manipulateResponse("GETLOCATIONOFFERS", body, null).toString())
        // The page action that started the load, registered as CcmdActionHandler.runAction registers it
        val command = JsonData("{\"cmd\":\"GETLOCATIONOFFERS\",\"dataContainer\":\"CUSTOM_Offers\"}")
        val action = CcmdActionHandler(null, command, null, null)
        command.putInt("actionId", ActionRegistry.getInstance().register(action))
        val n = JsonData("{\"actionName\":\"GETLOCATIONOFFERS\",\"LoadType\":\"Load\"}")
        n.putData("actionsData", command)
        n.merge(command)

        // DataLoader's response step (private): what loadData calls with execute's result
        DataLoader.Companion::class.java.getDeclaredMethod("handleResponse", JsonData::class.java, ApiResponse::class.java, CcmdActivity::class.java)
            .apply { isAccessible = true }.invoke(DataLoader.Companion, n, response, null)

        assertEquals(listOf("CUSTOM_OffersAvailable", "GETLOCATIONOFFERSSUCCESS"), fired)
        assertEquals("success", action.actionState)
        val offers = DataStore.getInstance().getData("CUSTOM_Offers").getDataList("offers")
        assertEquals(listOf("o1", "o2"), offers.map { it.getStringOrEmpty("id") })
        assertEquals("Yes", offers[0].getString("derivedData.allRequirementsMet"))
        assertEquals("No", offers[1].getString("derivedData.allRequirementsMet"))
        assertEquals("AMT_OFF_1_10_EACH", offers[0].getString("derivedData.offerRewardDisplayUnitType"))
        assertEquals("AMT_OFF__SINGLE_VISIT__BASKET_OFFER", offers[1].getString("derivedData.displayValueKey"))
    }

    // Job: the action switch. A named action reaches its own method (GETJSONFROMURL: the target is
    // called and an empty answer is marked ERROR); a name the switch does not hold takes the generic
    // path with the url and requestMethod of its entry; without an entry nothing is sent.
    @Test
    fun actionNamesReachTheirMethodOrTheGenericPath() {
        val fromUrl = executeOffMain(JsonData("{\"actionName\":\"GETJSONFROMURL\",\"target\":\"http://localhost/data.json\"}"))
        assertEquals("ERROR", fromUrl!!.getStringOrEmpty("responseCode"))

        val generic = JsonData(asset("ApiActions.json")).getData("GPSLOCATIONCROSSCHECK")
        generic.putString("actionName", "GPSLOCATIONCROSSCHECK")
        val stopped = executeOffMain(generic, CrosscheckRequestDataLoadHelper())
        assertTrue(stopped!!.isFailure())

        assertNull(MemberService.getInstance().execute(JsonData("{\"actionName\":\"GETNOSUCHTHING\"}"), null))
    }
}
