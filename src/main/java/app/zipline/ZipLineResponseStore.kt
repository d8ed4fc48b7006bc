/*
 * Saves parts of ZipLine responses in the app DataStore. Only ZipLineGetTransactionToken is
 * intercepted: its SessionID and Token are merged into a saved record, and the response passes
 * through unchanged.
 */
package app.zipline

import app.data.DataStore
import app.data.JsonData

abstract class ZipLineResponseStore {

  companion object {
    fun processAction(actionName: String, data: JsonData): JsonData {
      return when (actionName) {
        "ZipLineGetTransactionToken" -> storePaymentToken(data)
        else -> data
      }
    }

    private fun storePaymentToken(result: JsonData): JsonData {
      // Starting from the saved record keeps its other keys, and a field absent from this response
      // keeps its earlier value.
      val data = DataStore.getInstance().getData("ZipLinePaymentAuthTokenData")?.takeIf { !it.isEmpty } ?: JsonData()

      if (result.hasKey("SessionID")) {
        data.putString("SessionID", result.getString("SessionID"))
      }

      if (result.hasKey("Token")) {
        data.putString("Token", result.getString("Token"))
      }

      DataStore.getInstance().putKeepingScope("ZipLinePaymentAuthTokenData", data)

      return result
    }

    fun storeCardData(data: JsonData) {
      val cards = data.getDataList("cards")

      var zipLineCardData: JsonData? = null

      // When several cards have a Zipline enrollment status, the last one wins. With none, null is
      // stored.
      for (card in cards) {
        val enrollmentStatus = card.getData("enrollmentStatus")
        if (enrollmentStatus != null && !enrollmentStatus.isEmpty && enrollmentStatus.hasKey("Zipline")) {
          zipLineCardData = card
        }
      }

      DataStore.getInstance().putKeepingScope("ZipLineCardData", zipLineCardData)
    }
  }

}
