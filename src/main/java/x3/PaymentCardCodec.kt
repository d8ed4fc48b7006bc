/*
 * Instances read card values through getStoredValue with the three keys their setters gave. The
 * companion keeps one static card list shared by every instance and caller.
 */
package x3

import app.data.JsonData
import app.rewards.BaseCommand

/**
 * A payment card command: subclasses set the DataStore paths their card's number, type and status
 * are stored at, and read them from there.
 *
 * Its companion reads the payment cards of a cards reply. RewardDisplayMapper replaces the raw
 * "paymentCards" list with the deserialized one and stores buildDerivedData's result under
 * derivedData.paymentCards, passing a new JsonData, so the codec keeps the cards it last
 * deserialized and writes them into that object.
 */
open class PaymentCardCodec : BaseCommand() {

    /**
     * Each key starts empty and must be set before its getter is read.
     */
    private var cardNumberKey = ""
    private var cardTypeKey = ""
    private var cardStatusKey = ""

    fun setCardNumberKey(key: String) {
        cardNumberKey = key
    }

    fun setCardTypeKey(key: String) {
        cardTypeKey = key
    }

    fun setCardStatusKey(key: String) {
        cardStatusKey = key
    }

    /** The stored number of the card, the one a replacement replaces. */
    val oldCardNumber: String
        get() = getStoredValue(cardNumberKey)

    fun getCardType(): String {
        return getStoredValue(cardTypeKey)
    }

    fun getCardStatus(): String {
        return getStoredValue(cardStatusKey)
    }

    companion object {
        /**
         * Replaced by each deserialize call and read by buildDerivedData; it starts empty, so
         * derived data built before any deserialize gets an empty list.
         */
        private var cards: List<JsonData> = ArrayList()

        /** Returns a copy of each card; the copies are kept for buildDerivedData. */
        @JvmStatic
        fun deserialize(paymentCards: List<JsonData>): List<JsonData> {
            // A second call drops the first call's cards; the returned list is the same one
            // buildDerivedData later writes.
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
}
