/*
 * Seven public methods each name one API action and go through send, which runs it with a fresh
 * ZipLineDataLoadHelper and returns the action's own result data. clearTransactionData looks up
 * the same seven actions to remove what they stored.
 */
package zipline

import app.data.ApiLoader
import app.data.DataStore
import app.data.JsonData
import app.rewards.BaseCommand
import app.zipline.ZipLineDataLoadHelper
import com.quaridor.ccmd.ui.CcmdActionHandler

/**
 * The ZipLine pay-at-store and pay-at-pump transactions: each sends the API action of its name with
 * the action's data, through the ZipLine data load helper.
 */
class ZipLinePayment : BaseCommand() {

    fun processIndoorPay(action: CcmdActionHandler): JsonData = send(action, "ZipLinePreAuthIndoorPay")

    fun processOutdoorPay(action: CcmdActionHandler): JsonData = send(action, "ZipLinePreAuthOutdoorPay")

    fun activateOutdoorPay(action: CcmdActionHandler): JsonData = send(action, "ZipLineAuthOutdoorPay")

    fun cancelOutdoorPay(action: CcmdActionHandler): JsonData = send(action, "ZipLineCancelTransaction")

    fun pollIndoorResult(action: CcmdActionHandler): JsonData = send(action, "ZipLineGetTransactionResultIndoorPay")

    fun checkTransactionResult(action: CcmdActionHandler): JsonData = send(action, "ZipLineGetTransactionResult")

    fun cancelIndoorPay(action: CcmdActionHandler): JsonData = send(action, "ZipLineStopPolling")

    /** Drops the data the transaction actions stored (under each one's data manager key). */
    fun clearTransactionData() {
        for (name in TRANSACTION_ACTIONS) {
            // An action whose API definition has no dataManagerKey gives an empty key and is
            // skipped.
            val key = ApiLoader.getInstance().findApi(name).getStringOrEmpty("dataManagerKey")
            if (key.isNotEmpty()) {
                DataStore.getInstance().remove(key)
            }
        }
    }

    private fun send(action: CcmdActionHandler, cmd: String): JsonData {
        // The JsonData handed to runCommand is the one returned, so callers see whatever
        // runCommand wrote into it.
        runCommand(action.activity, cmd, action.result, ZipLineDataLoadHelper())
        return action.result
    }

    companion object {
        /**
         * Must name every action the methods above send; an action left out keeps its stored data
         * after clearTransactionData.
         */
        private val TRANSACTION_ACTIONS = listOf("ZipLinePreAuthIndoorPay", "ZipLinePreAuthOutdoorPay",
            "ZipLineAuthOutdoorPay", "ZipLineCancelTransaction", "ZipLineGetTransactionResultIndoorPay",
            "ZipLineGetTransactionResult", "ZipLineStopPolling")
    }
}
