/*
 * Routes a UI action to the ZipLine handler for its command, which is read from actionsData.cmd in
 * the action's result. Each branch builds a fresh handler object and returns whatever JsonData
 * that handler produces. A command with no branch gets the action's own result back. Handlers
 * receive the whole action, except addPayment, which gets only the result data.
 */
package app.zipline

import app.data.JsonData
import app.actions.ActionNameMatcher
import zipline.ZipLineActions
import zipline.ZipLineActivateStoreAction
import zipline.ZipLinePayment
import zipline.ZipLineTokenClient
import zipline.ZiplineCardHandler
import com.quaridor.ccmd.ui.CcmdActionHandler

abstract class ZipLineActionRouter {
    companion object {
        fun dispatch(action: CcmdActionHandler): JsonData {
            var result = action.result
            val cmd = result.getString("actionsData.cmd")
            // This is written into the shared result before any branch runs, so every handler, and
            // the unmatched case, sees this api actions file name.
            result.putString("apiActionsFileName", "ZipLineApiActions.json")
            // Branches are tried top to bottom and the first whose matches call returns true wins.
            // Where two names could both match, the one listed earlier decides the handler.
            return when {
                ActionNameMatcher.matches(cmd, "ZIPLINEACHGETENROLLUSERHTML") -> ZiplineCardHandler().enrollZipline(action)
                ActionNameMatcher.matches(cmd, "ZIPLINEACHGETRESETPINHTML") -> ZiplineCardHandler().resetPin(action)
                ActionNameMatcher.matches(cmd, "addPayment") -> ZiplineCardHandler().passThrough(result)
                ActionNameMatcher.matches(cmd, "ZipLineACHValidateCard") -> ZiplineCardHandler().validateCard(action)
                ActionNameMatcher.matches(cmd, "ZipLineACHReplaceCard") -> ZiplineCardHandler().replaceCard(action)
                ActionNameMatcher.matches(cmd, "MWSREPLACEZIPLINECARD") -> ZiplineCardHandler().replaceCardMws(action)
                ActionNameMatcher.matches(cmd, "ZipLinePreAuthIndoorPay") -> ZipLinePayment().processIndoorPay(action)
                ActionNameMatcher.matches(cmd, "ZipLinePreAuthOutdoorPay") -> ZipLinePayment().processOutdoorPay(action)
                ActionNameMatcher.matches(cmd, "ZipLineAuthOutdoorPay") -> ZipLinePayment().activateOutdoorPay(action)
                ActionNameMatcher.matches(cmd, "ZipLineGetPaymentAuthToken") -> ZipLineTokenClient().getPaymentAuthToken(action)
                ActionNameMatcher.matches(cmd, "ZipLineGetUserToken") -> ZipLineTokenClient().requestUserToken(action)
                ActionNameMatcher.matches(cmd, "ZipLineGetTransactionToken") -> ZipLineTokenClient().getTransactionToken(action)
                ActionNameMatcher.matches(cmd, "ZipLineGetStores") -> ZipLineActions().fetchStores(action)
                ActionNameMatcher.matches(cmd, "GETLOCATIONSWITHZIPLINE") -> ZipLineActions().syncActions(action)
                ActionNameMatcher.matches(cmd, "ZipLineActivateStorePump") -> ZipLineActivateStoreAction().activateStorePump(action)
                ActionNameMatcher.matches(cmd, "ZipLineCancelTransaction") -> ZipLinePayment().cancelOutdoorPay(action)
                // This sits ahead of ZipLineGetTransactionResult, whose name is a prefix of this
                // one, so under the first-match rule this entry is checked first.
                ActionNameMatcher.matches(cmd, "ZipLineGetTransactionResultIndoorPay") -> ZipLinePayment().pollIndoorResult(action)
                ActionNameMatcher.matches(cmd, "ZipLineGetTransactionResult") -> ZipLinePayment().checkTransactionResult(action)
                ActionNameMatcher.matches(cmd, "ZipLineStopPolling") -> ZipLinePayment().cancelIndoorPay(action)
                else -> result
            }
        }
    }
}
