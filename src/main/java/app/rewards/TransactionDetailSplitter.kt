package app.rewards

import app.data.Data
import app.data.DataList

abstract class TransactionDetailSplitter : BaseCommand() {

    companion object {
        /**
         * Changes the input in place and returns it. Without a transactionDetail key the input is
         * left untouched.
         */
        fun splitTransactionDetail(transactionDetailData: Data): Data {
            if (!transactionDetailData.hasKey("transactionDetail")) {
                return transactionDetailData
            }
            val transactionDetail = DataList(transactionDetailData.getDataList("transactionDetail"))
            val derivedData = Data()
            val issuance = DataList()
            val redemption = DataList()
            // Set before the empty check so an empty detail still yields empty issuance and
            // redemption lists.
            derivedData.putDataListFrom("issuance", issuance)
            derivedData.putDataListFrom("redemption", redemption)
            transactionDetailData.putData("derivedData", derivedData)

            if (transactionDetail.isEmpty()) {
                return transactionDetailData
            }

            for (next in transactionDetail.getItems()) {
                val item = next as Data
                val transactionType = item.getStringOrEmpty("transactionType")
                // Matching is exact and case-sensitive; other types go into neither list.
                if (transactionType == "Issuance") {
                    issuance.add2(item)
                } else if (transactionType == "Redemption") {
                    redemption.add2(item)
                }
            }

            derivedData.putDataListFrom("issuance", issuance)
            derivedData.putDataListFrom("redemption", redemption)
            transactionDetailData.putData("derivedData", derivedData)
            return transactionDetailData
        }
    }
}
