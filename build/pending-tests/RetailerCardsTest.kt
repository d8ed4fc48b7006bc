package app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Draft (k2c): goes through OfferDataProcessor and RewardDisplayMapper (x3.PaymentCardCodec), which
// are in the core knot and not compiled yet. Move to src/test/java/app/data once the knot is in the
// build, then run and mend.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RetailerCardsTest {

    @Before
    fun setUp() {
        DataStore.getInstance().init(ApplicationProvider.getApplicationContext<Application>())
    }

    // Job: with a card config stored, a retailer-cards response gets its payment cards under
    // derivedData.paymentCards.
    @Test
    fun paymentCardsAreCopiedIntoDerivedData() {
        DataStore.getInstance().put("PaymentCardConfigData", JsonData("{\"CardRange\":[]}"), "session")
        val data = JsonData("{\"paymentCards\":[{\"cardNumber\":\"1111\"},{\"cardNumber\":\"2222\"}]}")
        val result = OfferDataProcessor.manipulateResponse("GETRETAILERCARDS", data, null)
        assertEquals(2, result.getDataList("paymentCards").size)
        val cards = result.getData("derivedData")!!.getData("paymentCards")!!.getDataList("cards")
        assertEquals("2222", cards[1].getStringOrEmpty("cardNumber"))
    }
}
