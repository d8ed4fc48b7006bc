package x3

import app.data.JsonData

/**
 * Payment cards of a cards reply. RewardDisplayMapper replaces the raw "paymentCards" list with the
 * deserialized one and stores buildDerivedData's result under derivedData.paymentCards, passing a
 * new JsonData, so the codec keeps the cards it last deserialized and writes them into that object.
 */
object PaymentCardCodec {

    private var cards: List<JsonData> = ArrayList()

    /** Returns a copy of each card; the copies are kept for buildDerivedData. */
    @JvmStatic
    fun deserialize(paymentCards: List<JsonData>): List<JsonData> {
        cards = paymentCards.map { it.copy() }
        return cards
    }

    /** Puts the last deserialized cards under "cards" in the given data and returns it. */
    @JvmStatic
    fun buildDerivedData(data: JsonData): JsonData {
        data.putDataList("cards", cards)
        return data
    }
}
