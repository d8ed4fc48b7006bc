/*
 * Checks that OfferDataProcessor.manipulateResponse, given a GETRETAILERCARDS response and a
 * stored card configuration, keeps the response's own paymentCards list and also places the same
 * cards, in the same order, under derivedData.paymentCards.cards. The setup gives DataStore and
 * ApiLoader the Robolectric application before any data is stored.
 */
package app.data

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RetailerCardsTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.getInstance().init(app)
        // CcmdApplication's start step after the ConfigManager stop: gives the asset readers the context
        ApiLoader.getInstance().initialize(app)
    }

    // Job: with a card config stored, a retailer-cards response gets its payment cards under
    // derivedData.paymentCards.
    @Test
    fun paymentCardsAreCopiedIntoDerivedData() {
        // The card configuration goes in first, with an empty CardRange list and kept under the
        // "session" scope, because the copy into derivedData is expected only when a card config
        // is stored.
        DataStore.getInstance().put("PaymentCardConfigData", JsonData("{\"CardRange\":[]}"), "session")
        val data = JsonData("{\"paymentCards\":[{\"cardNumber\":\"1111\"},{\"cardNumber\":\"2222\"}]}")
        val result = OfferDataProcessor.manipulateResponse("GETRETAILERCARDS", data, null)
        assertEquals(2, result.getDataList("paymentCards").size)
        val cards = result.getData("derivedData")!!.getData("paymentCards")!!.getDataList("cards")
        // Index 1 holding "2222" shows the cards keep the response's order.
        assertEquals("2222", cards[1].getStringOrEmpty("cardNumber"))
    }
}
