/*
 * Covers two helpers that run without a page or activity. The first is the reshaping of a
 * GETTRANSACTIONDETAIL response by OfferDataProcessor and TransactionDetailSplitter. The second is
 * SfmcSupport's handling of a SUPPORT action. setUp starts only DataStore and ApiLoader.
 */
package app.rewards

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.data.ApiLoader
import app.data.DataStore
import app.data.JsonData
import app.data.OfferDataProcessor
import app.selleza.SfmcSupport
import com.quaridor.ccmd.ui.CcmdActionHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RewardsAndSupportTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.getInstance().init(app)
        // CcmdApplication's start step after the ConfigManager stop: gives the asset readers the context
        ApiLoader.getInstance().initialize(app)
    }

    // Job: a transaction detail response is reshaped after MemberService got it.
    @Test
    fun transactionDetailIsSplitIntoIssuanceAndRedemption() {
        // There are three entries. The exact-case Issuance and Redemption are sorted into the
        // derivedData lists, while the lowercase issuance lands in neither. Each list therefore
        // holds one entry, and the redemption keeps its points of 3.
        val data = JsonData("{\"transactionDetail\":[{\"transactionType\":\"Issuance\",\"points\":5}," +
            "{\"transactionType\":\"Redemption\",\"points\":3},{\"transactionType\":\"issuance\"}]}")
        // The reshaping is chosen by the command name passed first, and the result carries
        // derivedData alongside the original content.
        val result = OfferDataProcessor.manipulateResponse("GETTRANSACTIONDETAIL", data, null)
        val derived = result.getData("derivedData")
        assertEquals(1, derived.getDataList("issuance").size)
        assertEquals(1, derived.getDataList("redemption").size)
        assertEquals(3, derived.getDataList("redemption")[0].getIntOrDefault("points", 0))
    }

    @Test
    fun withoutTransactionDetailTheResponseIsLeftAlone() {
        val data = JsonData("{\"responseCode\":\"SUCCESS\"}")
        // With no transactionDetail key the splitter adds no derivedData, so other responses such
        // as a bare SUCCESS pass through unchanged.
        TransactionDetailSplitter.splitTransactionDetail(data)
        assertFalse(data.hasKey("derivedData"))
    }

    // Support case action with no context: the case UI is not opened and the action fails.
    @Test
    fun supportActionWithoutContextFails() {
        // The handler is built with a null page and activity, and null is passed for the context,
        // so the action state is the only outcome the test can observe.
        val action = CcmdActionHandler(null, JsonData("{\"cmd\":\"SUPPORT\"}"), null, null)
        SfmcSupport.handleSupportAction(action, null)
        assertEquals("failed", action.actionState)
    }
}
