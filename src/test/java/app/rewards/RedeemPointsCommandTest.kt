/*
 * Drives the REDEEMPOINTS command from a page action and checks the chain of follow-up commands it
 * registers. Each test does the loader's part by hand: it puts an answer into DataStore under the
 * data key and fires the matching Available or Error event through EventManager. The helper sent
 * reads the actions registered after the redemption's own id in id order, so assertions see
 * follow-ups in creation order. Shared singletons (DataStore, ActionRegistry, EventManager, the
 * activity instance) are reset in setUp and tearDown so registered tasks from one test don't fire
 * in the next.
 */
package app.rewards

import android.app.Application
import android.os.Looper
import app.action.ActionRegistry
import app.data.ApiLoader
import app.data.DataStore
import app.data.JsonData
import com.melvero.common.event.EventManager
import com.quaridor.ccmd.ui.BaseComponent
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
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
import java.time.Duration

// Behind the CcmdApplication stop: a plain Application with the start's DataStore and ApiLoader
// steps. REDEEMPOINTS runs from a page's action through CcmdActionHandler; its requests stop in the
// transport, so the test hands on what DataLoader would: the stored answers and their
// RedeemPointsData / TransactionDetailData Available and Error events.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RedeemPointsCommandTest {

    private lateinit var activity: CcmdActivity
    private lateinit var page: BaseComponent

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.getInstance().init(app)
        ApiLoader.getInstance().initialize(app)
        activity = Robolectric.buildActivity(CcmdActivity::class.java).get()
        page = BaseComponent.createComponent(JsonData("{\"type\":\"ContainerVertical\",\"name\":\"Catalog\",\"children\":[]}"), null)
        page.createView(activity, JsonData())
        // Clears actions left by earlier tests, so the registry lookups in sent find only this
        // test's commands.
        ActionRegistry.getInstance().clear()
    }

    @After
    fun tearDown() {
        CcmdActivity.instance = null
        EventManager.clearEvents()
    }

    /**
     * Builds the REDEEMPOINTS action on the page for reward R5 and runs it immediately. Returning
     * the handler lets tests read its status and actionId.
     */
    private fun redeem() = CcmdActionHandler(page, JsonData("{\"cmd\":\"REDEEMPOINTS\",\"rewardId\":\"R5\"}"), activity, null)
        .also { it.runAction(null) }

    /** The commands sent after the redemption, in order (each runs as a registered action). */
    private fun sent(after: CcmdActionHandler) =
        (after.actionId + 1..after.actionId + 20).mapNotNull { ActionRegistry.getInstance().getAction(it) }.map { it.data }

    // Job: a redemption answer starts the transaction-detail lookup for its authId; a detail in
    // error is asked again (a second later) until the limit, then the action finishes; a detail
    // found refreshes the catalog and the balance.
    @Test
    fun redemptionLooksUpTheDetailRetriesThenRefreshes() {
        val action = redeem()
        // The answer is stored first, so it is in place when the Available event's task runs. Its
        // authId AU77 then appears as the lookup's pathParams.referenceId.
        DataStore.getInstance().put("RedeemPointsData", JsonData("{\"authId\":\"AU77\"}"), "no")
        EventManager.executeEvent("RedeemPointsDataAvailable")
        assertEquals(listOf("GETTRANSACTIONDETAIL"), sent(action).map { it.getStringOrEmpty("cmd") })
        assertEquals("AU77", sent(action)[0].getString("pathParams.referenceId"))

        // The test stores a FAILURE detail, then fires five Error events, each followed by a
        // second of main-looper time for the delayed retry. That gives 1 first lookup plus 5
        // retries, so 6 lookups, and the action is still open with an empty status.
        DataStore.getInstance().put("TransactionDetailData", JsonData("{\"responseCode\":\"FAILURE\"}"), "no")
        repeat(5) {
            EventManager.executeEvent("TransactionDetailDataError")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        }
        assertEquals(6, sent(action).count { it.getStringOrEmpty("cmd") == "GETTRANSACTIONDETAIL" })
        assertEquals("", action.status)
        // A sixth error passes the retry limit. No seventh lookup is registered, the total stays
        // at 6, and the action still finishes with status success.
        EventManager.executeEvent("TransactionDetailDataError")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(6, sent(action).size)
        assertEquals("success", action.status)

        EventManager.clearEvents() // the first lookup's detail task is still registered
        // RedeemPointsData still holds AU77 from above, so the Available event starts this
        // redemption's lookup without a new answer being stored.
        val second = redeem()
        EventManager.executeEvent("RedeemPointsDataAvailable")
        // A SUCCESS detail followed by the Available event ends the chain. GETCATALOG and then
        // GETMEMBERBALANCE are registered after the lookup, and the action succeeds.
        DataStore.getInstance().put("TransactionDetailData", JsonData("{\"responseCode\":\"SUCCESS\"}"), "no")
        EventManager.executeEvent("TransactionDetailDataAvailable")
        assertEquals(listOf("GETTRANSACTIONDETAIL", "GETCATALOG", "GETMEMBERBALANCE"), sent(second).map { it.getStringOrEmpty("cmd") })
        assertEquals("success", second.status)
    }

    // A failed redemption finishes the action with no detail lookup.
    @Test
    fun failedRedemptionFinishesWithoutALookup() {
        val action = redeem()
        // Only the Error event fires and nothing is stored. The action still ends with status
        // success and registers no follow-up command.
        EventManager.executeEvent("RedeemPointsDataError")
        assertEquals("success", action.status)
        assertEquals(emptyList<JsonData>(), sent(action))
    }
}
