/*
 * Exercises MemberService, ApiLoader, DataLoader's response step and OfferDataProcessor without
 * any real answer from a server. Requests that actually go out run on a single-thread executor
 * while the test thread idles the main looper, so a result posted to the main looper can still
 * arrive. Responses that need a body are handed straight to DataLoader's private handleResponse by
 * reflection. Events are recorded in order through EventManager tasks registered by listen, and
 * DATA_LOAD_FINISHED broadcasts are caught with LocalBroadcastManager receivers. Most cases then
 * read the reshaped data back from DataStore or ScreenCache.
 */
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
import app.data.ScreenCache
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import bindings.Analytics
import bridge.BindingManagerImpl
import bridge.DataConverter
import bridge.DataManagerImpl
import bridge.EvaluatorImpl
import com.melvero.common.CommonInit
import com.melvero.common.SharedGraph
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
import org.junit.After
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
// ApiLoader, which sets its context and finds no API actions assets).
// Requests stop at OkHttpStack's first Integer.parseInt(""); Volley reports that on the main
// looper, so a request runs off the main thread while the test idles the main looper.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MemberServiceActionsTest {

    private lateinit var app: Application
    /**
     * Holds event names in the order their tasks fire; JUnit builds a new instance for each test,
     * so every case starts with an empty list.
     */
    private val fired = mutableListOf<String>()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        HttpClient.getInstance().init(app)
        DataStore.getInstance().init(app)
        MemberService.getInstance().initialize(app)
        ApiLoader.getInstance().initialize(app)
    }

    // The start's shared activity is not left to the test classes that run after this one
    @After
    fun tearDown() {
        CcmdActivity.instance = null
    }

    /**
     * The entry a crosscheck load would carry: its url is kept as the expression text shown, the
     * method is POST, and the result is stored under GPSLocationCrosscheckData with cacheType
     * "no".
     */
    private fun crosscheckEntry() = JsonData("{\"url\":\"|~ CurrentAppConfig.gpsLocationCrosscheckUrl ~|\",\"requestMethod\":\"POST\",\"dataManagerKey\":\"GPSLocationCrosscheckData\",\"cacheType\":\"no\"}")

    private fun listen(vararg events: String) = events.forEach { name ->
        EventManager.addEventTask(name, object : EventTask {
            override fun onEvent() { fired.add(name) }
        })
    }

    private fun <T> idleUntilDone(future: Future<T>): T {
        // The wait is capped at 20000 ms, and the main looper is idled every 10 ms so that
        // callbacks posted there by the worker thread can run.
        val end = System.currentTimeMillis() + 20000
        while (!future.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // After the cap, future.get still waits for the worker, and it rethrows any failure of the
        // Callable wrapped in an ExecutionException.
        return future.get()
    }

    private fun executeOffMain(request: JsonData, helper: DataLoadHelperInterface? = null): ApiResponse? {
        // A fresh single-thread executor per call keeps execute off the main thread; shutdown in
        // finally lets the thread end even when get throws.
        val executor = Executors.newSingleThreadExecutor()
        try {
            return idleUntilDone(executor.submit(Callable { MemberService.getInstance().execute(request, helper) }))
        } finally {
            executor.shutdown()
        }
    }

    // DataLoader's response step (private): what its loadData calls with execute's result
    private fun handleResponse(n: JsonData, response: ApiResponse, activity: CcmdActivity?) {
        // The method is looked up on the Companion class by its exact parameter types and made
        // accessible because it is private; a failure inside it surfaces as an
        // InvocationTargetException.
        DataLoader.Companion::class.java.getDeclaredMethod("handleResponse", JsonData::class.java, ApiResponse::class.java, CcmdActivity::class.java)
            .apply { isAccessible = true }.invoke(DataLoader.Companion, n, response, activity)
    }

    // Job: a module's API action as DataLoader runs it (the location crosscheck CrosscheckRequestHelper
    // sends through CommonInit.util.loadData, which is ApiLoader.loadApiWithHelper): MemberService.execute
    // takes the generic path, the request stops in the transport, and the load ends in the FAILURE
    // event and DATA_LOAD_FINISHED.
    @Test
    fun apiActionStopsInTheTransportAndEndsInFailure() {
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
        // The activity is built but never created; tearDown clears it again.
        CcmdActivity.instance = Robolectric.buildActivity(CcmdActivity::class.java).get()
        var finished: Intent? = null
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { finished = intent }
        }, IntentFilter("com.quaridor.ccmd.data.action.DATA_LOAD_FINISHED"))
        listen("GPSLOCATIONCROSSCHECKFAILURE", "GPSLOCATIONCROSSCHECKSUCCESS")

        val loadData = JsonData("{\"actionsData\":{\"cmd\":\"GPSLOCATIONCROSSCHECK\"},\"postParams\":{\"considerIp\":true},\"suppressProgress\":true}")
        // What DataLoader.load would merge in from the action's entry in the API actions assets, which
        // the app does not ship (README, "Hidden strings")
        loadData.deepReplace(crosscheckEntry())
        // The request map goes through CommonInit.util.loadData with the crosscheck helper, the
        // same route CrosscheckRequestHelper takes.
        CommonInit.util.loadData("GPSLOCATIONCROSSCHECK", DataConverter.toMap(loadData), CrosscheckRequestDataLoadHelper())

        val end = System.currentTimeMillis() + 20000
        // Polls for up to 20000 ms, idling the main looper every 10 ms, until the broadcast
        // arrives; finished!! below fails if it never does.
        while (finished == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Only the FAILURE event fires; the SUCCESS task is registered so that a stray success
        // would show up in fired.
        assertEquals(listOf("GPSLOCATIONCROSSCHECKFAILURE"), fired)
        // The actionData extra is JSON whose cmd names the action that was loaded.
        assertEquals("GPSLOCATIONCROSSCHECK", JsonData(finished!!.getStringExtra("actionData")).getStringOrEmpty("cmd"))
        // The stopped request leaves no body: the broadcast carries no response and no suppression
        assertNull(finished!!.getStringExtra("responseData"))
        // The default of true means the check passes only if false was really sent.
        assertFalse(finished!!.getBooleanExtra("suppressError", true))
    }

    // Job: behind the transport, a successful offers response goes the rest of MemberService.execute's
    // way (OfferDataProcessor, then a new ApiResponse) and DataLoader stores it under the action's
    // container with its Available and SUCCESS events.
    @Test
    fun successResponseIsReshapedAndStored() {
        // The FAILURE task is registered as well, so the exact-list assertion would catch a wrong
        // event.
        listen("CUSTOM_OffersAvailable", "GETLOCATIONOFFERSSUCCESS", "GETLOCATIONOFFERSFAILURE")
        val body = ApiResponse("{\"responseCode\":\"SUCCESS\",\"offers\":[" +
            "{\"id\":\"o2\",\"rank\":\"2\",\"rewardType\":\"AMT_OFF\",\"rewardAmount\":\"15\",\"unitType\":\"each\",\"requirements\":{\"CCLinked\":\"No\"}}," +
            "{\"id\":\"o1\",\"rank\":\"1\",\"rewardType\":\"AMT_OFF\",\"rewardAmount\":\"2.5\",\"unitType\":\"each\",\"requirements\":{\"Email\":\"Yes\"}}," +
            "{\"id\":\"o3\",\"rank\":\"3\",\"rewardType\":\"AMT_OFF\",\"unitType\":\"each\"}]}")
        // The body is reshaped first, as execute does for a success, and wrapped again from its
        // JSON text, so handleResponse sees the offers sorted by rank 1, 2, 3: o1, o2, o3.
        val response = ApiResponse(OfferDataProcessor.manipulateResponse("GETLOCATIONOFFERS", body, null).toString())
        // The page action that started the load, registered as CcmdActionHandler.runAction registers it
        val command = JsonData("{\"cmd\":\"GETLOCATIONOFFERS\",\"dataContainer\":\"CUSTOM_Offers\"}")
        val action = CcmdActionHandler(null, command, null, null)
        // The registry id goes into the command so that the response step can find this handler
        // and set its actionState.
        command.putInt("actionId", ActionRegistry.getInstance().register(action))
        val n = JsonData("{\"actionName\":\"GETLOCATIONOFFERS\",\"LoadType\":\"Load\"}")
        n.putData("actionsData", command)
        // After the merge, n carries cmd and dataContainer both at its top level and under
        // actionsData.
        n.merge(command)

        // A null activity is passed, as no popup or screen is involved here.
        handleResponse(n, response, null)

        // The container's Available event comes before the action's SUCCESS event.
        assertEquals(listOf("CUSTOM_OffersAvailable", "GETLOCATIONOFFERSSUCCESS"), fired)
        assertEquals("success", action.actionState)
        val offers = DataStore.getInstance().getData("CUSTOM_Offers").getDataList("offers")
        assertEquals(listOf("o1", "o2", "o3"), offers.map { it.getStringOrEmpty("id") })
        // o1 lists Email as Yes, so all its requirements are met; o2's CCLinked is No, so its
        // requirements are not.
        assertEquals("Yes", offers[0].getString("derivedData.allRequirementsMet"))
        assertEquals("No", offers[1].getString("derivedData.allRequirementsMet"))
        assertEquals("AMT_OFF_1_10_EACH", offers[0].getString("derivedData.offerRewardDisplayUnitType"))
        assertEquals("AMT_OFF__SINGLE_VISIT__BASKET_OFFER", offers[1].getString("derivedData.displayValueKey"))
        // An offer without rewardAmount falls to the bare type's display category
        assertEquals("AMT_OFF", offers[2].getString("derivedData.offerRewardDisplayCategory"))
    }

    // A paged GETFROFFERS answer (LoadType other than "Load") is appended to its category's offers
    @Test
    fun pagedOffersAreMergedIntoTheirCategory() {
        listen("CUSTOM_CatsAvailable")
        // The stored container holds one category, c1, with a single offer, o1, under scope "no".
        DataStore.getInstance().put("CUSTOM_Cats", JsonData("{\"categories\":[{\"id\":\"c1\",\"OffersData\":{\"offers\":[{\"id\":\"o1\"}]}}]}"), "no")
        // "LoaMore" stands here for any LoadType other than "Load"; categoryIds c1 picks the
        // category this page of offers belongs to.
        val n = JsonData("{\"actionName\":\"GETFROFFERS\",\"LoadType\":\"LoaMore\"," +
            "\"actionsData\":{\"frOffersDataManagerKey\":\"CUSTOM_Cats\",\"queryParams\":{\"categoryIds\":\"c1\"}}}")

        handleResponse(n, ApiResponse("{\"responseCode\":\"SUCCESS\",\"offers\":[{\"id\":\"o2\"}],\"moreRecordsAvailable\":\"false\"}"), null)

        assertEquals(listOf("CUSTOM_CatsAvailable"), fired)
        val offersData = DataStore.getInstance().getData("CUSTOM_Cats").getDataList("categories")[0].getData("OffersData")
        // o2 is appended after o1 rather than replacing the list.
        assertEquals(listOf("o1", "o2"), offersData.getDataList("offers").map { it.getStringOrEmpty("id") })
        // The page is merged into the existing category; no second category is added.
        assertEquals(1, DataStore.getInstance().getData("CUSTOM_Cats").getDataList("categories").size)
        // The page's moreRecordsAvailable value is copied into the category's OffersData.
        assertEquals("false", offersData.getStringOrEmpty("moreRecordsAvailable"))
    }

    // The requirement refresh UPDATEOFFERREQUIREMENTSTATUS runs after a card link (its offer details
    // request needs the hidden configuration, so the refresh is called as that action calls it): cached
    // offers stored as plain JsonData get the linked card's requirement met
    @Test
    fun requirementRefreshMarksCachedOffers() {
        // currentRequirement names the requirement that was just met, here CCLinked.
        DataStore.getInstance().put("Internal_FrictionData", JsonData("{\"currentRequirement\":\"CCLinked\"}"), "no")
        DataStore.getInstance().put("CUSTOM_FrOffers", JsonData("{\"offers\":[{\"id\":\"o1\",\"rank\":\"1\",\"rewardType\":\"AMT_OFF\",\"rewardAmount\":\"2\",\"unitType\":\"each\",\"requirements\":{\"CCLinked\":\"No\"}}]}"), "no")

        // With a null argument, the refresh still finds the friction data and the cached offers in
        // DataStore.
        OfferDataProcessor.processRequirements(null)

        val offer = DataStore.getInstance().getData("CUSTOM_FrOffers").getDataList("offers")[0]
        assertEquals("Yes", offer.getString("requirements.CCLinked"))
        // With CCLinked now Yes and no other requirement listed, all requirements count as met.
        assertEquals("Yes", offer.getString("derivedData.allRequirementsMet"))
    }

    // Many offers, every third without a rank: the sort keeps its contract and puts the unranked ones last.
    @Test
    fun offersWithoutARankAreSortedLast() {
        // Of the 64 offers, those with i divisible by 3 (0, 3, …, 63) get an empty rank, which is
        // 22 offers. The others get (i * 7) % 11: for example, i = 1 gives 7, i = 2 gives 14 % 11
        // = 3, and i = 11 gives 0.
        val offers = (0 until 64).joinToString(",") { i ->
            "{\"id\":\"o$i\",\"rank\":\"${if (i % 3 == 0) "" else "${(i * 7) % 11}"}\",\"rewardType\":\"AMT_OFF\",\"rewardAmount\":\"1\",\"unitType\":\"each\"}"
        }
        val body = ApiResponse("{\"responseCode\":\"SUCCESS\",\"offers\":[$offers]}")

        val ranks = OfferDataProcessor.manipulateResponse("GETLOCATIONOFFERS", body, null).getDataList("offers").map { it.getStringOrEmpty("rank") }

        // The expected list is the non-empty ranks in numeric order followed by 22 empty ranks;
        // only ranks are compared, so the order among equal ranks goes unchecked.
        assertEquals(ranks.filter { it.isNotEmpty() }.sortedBy { it.toInt() } + List(22) { "" }, ranks)
    }

    // Job: the action switch. A named action reaches its own method (GETJSONFROMURL: the target is
    // called and an empty answer is marked ERROR); a name the switch does not hold takes the generic
    // path with the url and requestMethod of its entry; without an entry nothing is sent.
    @Test
    fun actionNamesReachTheirMethodOrTheGenericPath() {
        // This runs off the main thread because execute sends a request; the answer comes back
        // empty, and execute marks it ERROR.
        val fromUrl = executeOffMain(JsonData("{\"actionName\":\"GETJSONFROMURL\",\"target\":\"http://localhost/data.json\"}"))
        assertEquals("ERROR", fromUrl!!.getStringOrEmpty("responseCode"))

        val generic = crosscheckEntry()
        // Adding an actionName the switch has no case for sends the entry down the generic path
        // with its url and POST method.
        generic.putString("actionName", "GPSLOCATIONCROSSCHECK")
        val stopped = executeOffMain(generic, CrosscheckRequestDataLoadHelper())
        assertTrue(stopped!!.isFailure())

        // An unknown action with no entry sends nothing, so execute returns null and can run on
        // the test thread directly.
        assertNull(MemberService.getInstance().execute(JsonData("{\"actionName\":\"GETNOSUCHTHING\"}"), null))
    }

    // An error answer: kept under the action's container when writeErrorToCache is set, with the
    // container's Error event and the FAILURE event; a code listed in suppressCodes suppresses the
    // error popup that DATA_LOAD_FINISHED would bring.
    @Test
    fun errorResponseIsKeptAndItsCodeSuppressed() {
        // The activity is built but not created and is passed to handleResponse below.
        val activity = Robolectric.buildActivity(CcmdActivity::class.java).get()
        var finished: Intent? = null
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { finished = intent }
        }, IntentFilter("com.quaridor.ccmd.data.action.DATA_LOAD_FINISHED"))
        listen("CUSTOM_CardsError", "LINKRETAILERCARDFAILURE")
        // writeErrorToCache makes the error body be stored under CUSTOM_Cards, and suppressCodes
        // lists 3021.
        val n = JsonData("{\"actionName\":\"LINKRETAILERCARD\",\"LoadType\":\"Load\",\"writeErrorToCache\":true," +
            "\"actionsData\":{\"cmd\":\"LINKRETAILERCARD\",\"dataContainer\":\"CUSTOM_Cards\",\"suppressCodes\":[\"3021\"]}}")

        handleResponse(n, ApiResponse("{\"responseCode\":\"FAILURE\",\"errors\":[{\"errorCode\":\"3021\",\"errorMessage\":\"Card already linked\"}]}"), activity)
        // Idling lets the DATA_LOAD_FINISHED broadcast, which LocalBroadcastManager delivers on
        // the main looper, reach the receiver.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("CUSTOM_CardsError", "LINKRETAILERCARDFAILURE"), fired)
        // The stored container is read back as an ApiResponse so that getErrorCode finds 3021 in
        // its errors list.
        assertEquals("3021", ApiResponse(DataStore.getInstance().getData("CUSTOM_Cards").toString()).getErrorCode())
        // The default of false means only a true that was actually sent passes.
        assertTrue(finished!!.getBooleanExtra("suppressError", false))
    }

    // The key a load stores under: a CUSTOM_ container as given (any case), else the action's entry
    // key, which stays empty without the API actions assets; without actionName the cmd of actionsData is taken.
    @Test
    fun dataManagerKeyComesFromACustomContainerOrTheEntry() {
        val custom = JsonData("{\"actionsData\":{\"cmd\":\"GETCATEGORIES\",\"dataContainer\":\"custom_Categories\"}}")
        // The lowercase "custom_" prefix still counts as a custom container, and the name is
        // returned unchanged.
        assertEquals("custom_Categories", ApiLoader.getInstance().getDataManagerKey(custom))
        // getDataManagerKey also writes actionsData.cmd into the request as actionName when the
        // request has none.
        assertEquals("GETCATEGORIES", custom.getStringOrEmpty("actionName"))

        val named = JsonData("{\"actionName\":\"GETCATEGORIES\",\"actionsData\":{\"dataContainer\":\"Categories\"}}")
        // "Categories" lacks the prefix, so the key would come from the GETCATEGORIES entry; that
        // entry is not loaded, which gives an empty key.
        assertEquals("", ApiLoader.getInstance().getDataManagerKey(named))
        assertFalse(ApiLoader.getInstance().isCustomContainer(named))
    }

    // Rewards in progress: each offer gets its first category's image and display name from the
    // content maps (the OTHER entry for a category without one) and the offers are grouped by it.
    @Test
    fun rewardsInProgressGetCategoryDisplayData() {
        // Both maps sit in ScreenCache under "session", and OTHER is the fallback entry in each.
        ScreenCache.getInstance().put("session", "AppOfferCategoryImageMap", JsonData("{\"FUEL\":\"fuel.png\",\"OTHER\":\"other.png\"}"))
        ScreenCache.getInstance().put("session", "AppOfferCategoryDisplayName", JsonData("{\"FUEL\":\"Fuel\",\"OTHER\":\"More\"}"))
        val body = ApiResponse("{\"responseCode\":\"SUCCESS\",\"offerRewardDetails\":[" +
            "{\"offerId\":\"a\",\"offerCategories\":[\"FUEL\"],\"rewardType\":\"AMT_OFF\",\"rewardAmount\":\"1\",\"unitType\":\"each\"}," +
            "{\"offerId\":\"b\",\"offerCategories\":[\"SNACKS\",\"FUEL\"],\"rewardType\":\"AMT_OFF\",\"rewardAmount\":\"1\",\"unitType\":\"each\"}]}")

        val derived = OfferDataProcessor.manipulateResponse("GETREWARDSINPROGRESS", body, null).getData("derivedData")

        val offers = derived.getDataList("offerRewardDetails")
        assertEquals("fuel.png", offers[0].getStringOrEmpty("primaryCategoryImageName"))
        // Offer b's first category is SNACKS, which has no entry, so b takes OTHER's image and
        // name even though FUEL is its second category.
        assertEquals("other.png", offers[1].getStringOrEmpty("primaryCategoryImageName"))
        assertEquals("More", offers[1].getStringOrEmpty("primaryCategoryDisplayName"))
        // Grouping uses only the first category, so FUEL holds a but not b.
        assertEquals(listOf("a"), derived.getData("categories").getDataList("FUEL").map { it.getStringOrEmpty("offerId") })
    }

    // Balance: participant 49004 is listed first whatever its total, participants get their display
    // names, and each reward type's balances are converted, the default retailer's copied aside.
    @Test
    fun balanceGetsParticipantsAndConvertedAmounts() {
        // defaultRetailerUdk names 49004 as the default retailer, whose balances are copied aside
        // under defaultRetailer.
        DataStore.getInstance().put("SettingsData", JsonData("{\"defaultRetailerUdk\":\"49004\"}"), "no")
        ScreenCache.getInstance().put("session", "AppParticipantUDKDisplayName", JsonData("{\"49004\":\"Home\",\"OTHER\":\"Partner\"}"))
        val body = ApiResponse("{\"responseCode\":\"SUCCESS\",\"rewardDetails\":{\"rewardsByParticipant\":[" +
            "{\"participantUdk\":\"77\",\"totalRewards\":\"900\"},{\"participantUdk\":\"49004\",\"totalRewards\":\"100\"}]," +
            "\"balanceByRewardType\":{\"POINTS\":{\"rewardsByParticipant\":{\"49004\":{\"redeemableRewards\":2500,\"conversion\":" +
            "{\"sourceCurrencyValue\":\"1000\",\"sourceCurrencyLimit\":\"2000\",\"destinationCurrencyValue\":\"5.0\"}}}}}}}")

        val derived = OfferDataProcessor.manipulateResponse("GETMEMBERBALANCE", body, null).getData("derivedData")

        val sorted = derived.getDataList("sortedRewardsByParticipants")
        // 49004 leads even though 77's total of 900 is larger than its 100.
        assertEquals(listOf("49004", "77"), sorted.map { it.getStringOrEmpty("participantUdk") })
        // 77 has no display name entry of its own, so it takes the OTHER name, Partner.
        assertEquals(listOf("Home", "Partner"), sorted.map { it.getStringOrEmpty("participantUdkDisplayName") })
        val retailer = derived.getData("POINTS").getData("rewardsByParticipant").getData("defaultRetailer")
        // From 2500 redeemable rewards with a sourceCurrencyValue of 1000, a limit of 2000 and a
        // destinationCurrencyValue of 5.0, the expected progress is 500 and the redeemable amount
        // 10.0.
        assertEquals("500", retailer.getString("conversion.progress"))
        assertEquals(10.0, retailer.getString("conversion.redeemableAmount").toDouble(), 0.0)
    }

    // MCSResponseManipulator rules: each rule listed for the action runs as an action on its own
    // stored copy of the response; the copies are merged back and dropped from DataStore.
    @Test
    fun responseRulesRunOnCopiesThatAreDroppedAfterwards() {
        val rules = JsonData("{\"GETCATALOG\":[{\"cmd\":\"SYNC\",\"syncActions\":[]},{\"cmd\":\"SYNC\",\"syncActions\":[]}]}")
        // The rules object is stored as is; the processor later writes into these same rule
        // entries, which is why the test can read them afterwards.
        DataStore.getInstance().putKeepingScope("MCSResponseManipulator", rules)
        val body = ApiResponse("{\"responseCode\":\"SUCCESS\",\"items\":[{\"id\":\"r1\"}]}")

        val result = OfferDataProcessor.manipulateResponse("GETCATALOG", body, null)

        // Each rule now carries a dmTempDataKey naming the stored copy of the response it ran on.
        val copies = rules.getDataList("GETCATALOG").map { it.getStringOrEmpty("dmTempDataKey") }
        // Two rules give two distinct keys, so one copy did not overwrite the other.
        assertEquals(2, copies.distinct().size)
        // Each key starts with the action name and is gone from DataStore once the copies have
        // been merged back.
        assertTrue(copies.all { it.startsWith("GETCATALOG") && DataStore.getInstance().getData(it) == null })
        // The two SYNC rules have no sync actions, so the merged result still holds the original
        // item r1.
        assertEquals("r1", result.getString("items[0].id"))
    }
}
