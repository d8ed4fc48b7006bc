/*
 * Redeems points through the REDEEMPOINTS command and, once redemption data arrives, fetches the
 * transaction detail for the redemption's authId before refreshing the catalog and the member
 * balance. execute registers TransactionDetailTask and ActionSuccessTask on the two redemption
 * events. TransactionDetailTask then registers TransactionDetailAvailableTask and
 * TransactionDetailRetryTask on the two detail events and sends the first detail request. The
 * action finishes from whichever task ends the chain. All tasks share the companion retryCount,
 * which TransactionDetailTask resets before each first detail request.
 */
package app.rewards

import android.os.Handler
import android.os.Looper
import app.action.ActionDataMerger
import app.action.ActionDispatcher
import app.data.JsonData as Data
import app.data.DataStore
import app.data.PlaceholderDataLoadHelper
import com.quaridor.ccmd.data.tools.ContentStringUtils
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

class RedeemPointsCommand : BaseCommand() {

    companion object {
        /**
         * Shared by every task of every instance of this command, and only TransactionDetailTask
         * sets it back to zero.
         */
        var retryCount = 0
    }

    // Re-requests the transaction detail one second later until it succeeds or more than five attempts were made.
    class TransactionDetailRetryTask(private val mAction: CcmdActionHandler) : EventTask {
        override fun onEvent() {
            // Incremented before the check: for a missing or unsuccessful entry, error events one
            // to five schedule another request and the sixth finishes the action.
            retryCount++
            val transactionDetailData = DataStore.getInstance().getData("TransactionDetailData")
            if ((transactionDetailData == null || !transactionDetailData.getStringOrEmpty("responseCode").equals("SUCCESS", ignoreCase = true)) && retryCount <= 5) {
                val getTransactionDetailsData = Data()
                getTransactionDetailsData.putString("cmd", "GETTRANSACTIONDETAIL")
                val requestPathParams = Data()
                requestPathParams.putString("referenceId", ContentStringUtils.resolveAll("|~ RedeemPointsData.authId ~|", null))
                getTransactionDetailsData.putData("pathParams", requestPathParams)
                getTransactionDetailsData.putBoolean("suppressProgress", true)
                // Registered before the delayed resend, so that attempt has a retry task waiting
                // for its error event.
                EventManager.addEventTask("TransactionDetailDataError", TransactionDetailRetryTask(this.mAction))
                // The resend is posted to the main looper with a one-second delay, and the
                // referenceId it carries is resolved now, when the task runs, not when the request
                // fires.
                Handler(Looper.getMainLooper()).postDelayed({ ActionDispatcher.cloneAction(this.mAction, getTransactionDetailsData) }, 1000L)
            } else {
                // Reached after the sixth error since the last reset, or when the stored detail
                // already reports SUCCESS; in both cases the action finishes with "success".
                this.mAction.finish("success")
            }
        }
    }

    class TransactionDetailAvailableTask(private val mAction: CcmdActionHandler) : EventTask {
        override fun onEvent() {
            val transactionDetailData = DataStore.getInstance().getData("TransactionDetailData")
            // Does nothing unless the stored detail exists and its responseCode equals SUCCESS,
            // ignoring case.
            if (transactionDetailData != null && transactionDetailData.getStringOrEmpty("responseCode").equals("SUCCESS", ignoreCase = true)) {
                // Each follow-up request starts from a fresh Data merged with the action's
                // loadData, so GETCATALOG and GETMEMBERBALANCE carry the original parameters plus
                // their own flags.
                val requestData = ActionDataMerger.mergeParams(Data(), this.mAction.loadData)
                requestData.putString("cmd", "GETCATALOG")
                requestData.putBoolean("skipSelectionIndexClearance", true)
                requestData.putBoolean("suppressProgress", true)
                ActionDispatcher.cloneAction(this.mAction, requestData)
                val requestData2 = ActionDataMerger.mergeParams(Data(), this.mAction.loadData)
                requestData2.putString("cmd", "GETMEMBERBALANCE")
                requestData2.putBoolean("suppressProgress", true)
                ActionDispatcher.cloneAction(this.mAction, requestData2)
                // Both detail events are cleared before finishing, so no pending retry or
                // availability task runs for this redemption after it completes.
                EventManager.clearEvent("TransactionDetailDataError")
                EventManager.clearEvent("TransactionDetailDataAvailable")
                this.mAction.finish("success")
            }
        }
    }

    class TransactionDetailTask(private val mAction: CcmdActionHandler) : EventTask {
        override fun onEvent() {
            // The redemption succeeded, so the error handler set in execute is removed before
            // detail requests begin.
            EventManager.clearEvent("RedeemPointsDataError")
            retryCount = 0
            val requestData = Data()
            requestData.putString("cmd", "GETTRANSACTIONDETAIL")
            val requestPathParams = Data()
            requestPathParams.putString("referenceId", ContentStringUtils.resolveAll("|~ RedeemPointsData.authId ~|", null))
            requestData.putData("pathParams", requestPathParams)
            requestData.putBoolean("suppressProgress", true)
            // Both handlers are registered before the request is cloned, so its outcome event has
            // a listener.
            EventManager.addEventTask("TransactionDetailDataAvailable", TransactionDetailAvailableTask(this.mAction))
            EventManager.addEventTask("TransactionDetailDataError", TransactionDetailRetryTask(this.mAction))
            ActionDispatcher.cloneAction(this.mAction, requestData)
        }
    }

    class ActionSuccessTask(private val mAction: CcmdActionHandler) : EventTask {
        override fun onEvent() {
            // On a redemption error the availability handler is dropped, so no detail requests
            // start, and the action finishes.
            EventManager.clearEvent("RedeemPointsDataAvailable")
            this.mAction.finish("success")
        }
    }

    /**
     * Returns loadData at once; the action finishes later, from one of the event tasks.
     */
    override fun execute(action: CcmdActionHandler): Data {
        EventManager.addEventTask("RedeemPointsDataAvailable", TransactionDetailTask(action))
        EventManager.addEventTask("RedeemPointsDataError", ActionSuccessTask(action))
        runCommand(action.activity, "REDEEMPOINTS", action.loadData, PlaceholderDataLoadHelper())
        return action.loadData
    }
}
