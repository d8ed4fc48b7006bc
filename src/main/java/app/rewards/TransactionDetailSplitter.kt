/*
 * Sorts the entries of transactionDetail into issuance and redemption lists under derivedData,
 * mutating and returning the given object. Without a transactionDetail key the input is returned
 * untouched. With an empty list, derivedData holds two empty lists.
 */
package app.rewards

import app.data.JsonData
import app.data.DataList

abstract class TransactionDetailSplitter : BaseCommand() {

    companion object {
        fun splitTransactionDetail(transactionDetailData: JsonData): JsonData {
            if (!transactionDetailData.hasKey("transactionDetail")) {
                return transactionDetailData
            }
            val transactionDetail = DataList(transactionDetailData.getDataList("transactionDetail"))
            val derivedData = JsonData()
            val issuance = DataList()
            val redemption = DataList()
            // Empty lists are attached before the emptiness check, so callers find both keys
            // whenever transactionDetail exists.
            derivedData.putDataListItems("issuance", issuance)
            derivedData.putDataListItems("redemption", redemption)
            transactionDetailData.putData("derivedData", derivedData)

            if (transactionDetail.isEmpty()) {
                return transactionDetailData
            }

            for (next in transactionDetail.items) {
                val item = next as JsonData
                val transactionType = item.getStringOrEmpty("transactionType")
                // Matching is exact and case-sensitive, so an entry typed Adjustment or issuance
                // lands in neither list and is left out of derivedData.
                if (transactionType == "Issuance") {
                    issuance.add(item)
                } else if (transactionType == "Redemption") {
                    redemption.add(item)
                }
            }

            // Stored again after filling, so derivedData holds the filled lists whether or not the
            // earlier put kept a reference to them.
            derivedData.putDataListItems("issuance", issuance)
            derivedData.putDataListItems("redemption", redemption)
            transactionDetailData.putData("derivedData", derivedData)
            return transactionDetailData
        }
    }
}
