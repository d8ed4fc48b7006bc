/*
 * Runs card actions for a Zipline card by adding post parameters to an action's result and issuing
 * named commands through runCommand with a fresh ZipLineDataLoadHelper. The base class is told in
 * init which data paths hold the card number, type and status. Card replacement takes two
 * event-driven stages. replaceCard registers a task and then runs the first command; when that
 * task fires, it clones the action with the MWSREPLACEZIPLINECARD command. replaceCardMws
 * registers a second task that reads MWSReplaceCardData from DataStore and finishes the action as
 * success or failed.
 */
package zipline

import android.util.Base64
import app.action.ActionDispatcher
import x3.PaymentCardCodec
import app.data.DataStore
import app.data.JsonData
import app.actions.ActionNameMatcher
import app.rewards.EmailProvider
import app.zipline.ZipLineDataLoadHelper
import app.zipline.ZipLineEnrollmentForm
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

class ZiplineCardHandler : PaymentCardCodec() {

    /**
     * The email is read once, at construction, so every email post parameter this instance sends
     * uses that value.
     */
    private val email = EmailProvider().getUserEmail()
    /**
     * This holds a data-path string, not a PIN; getPin returns the path itself.
     */
    private val pin = "ZipLineCardData.pin"

    init {
        // Data paths the base class reads the card fields from
        setCardNumberKey("ZipLineCardData.cardNumber")
        setCardTypeKey("ZipLineCardData.cardType")
        setCardStatusKey("ZipLineCardData.enrollmentStatus.Zipline")
    }

    fun passThrough(data: JsonData): JsonData {
        return data
    }

    fun resetPin(action: CcmdActionHandler): JsonData {
        runCommand(action.activity, "ZIPLINEACHGETRESETPINHTML", action.result, ZipLineDataLoadHelper())
        return action.result
    }

    fun getEmail(): String {
        return email
    }

    /**
     * The form HTML is Base64-encoded without padding and kept in DataStore, and the action
     * finishes as success at once without running any command.
     */
    fun enrollZipline(action: CcmdActionHandler): JsonData {
        val data = JsonData()
        data.putString(
            "html", Base64.encodeToString(
                ZipLineEnrollmentForm.buildHtml().toByteArray(),
                Base64.NO_PADDING
            )
        )
        DataStore.getInstance().putKeepingScope("ZiplineEnrollUserHTMLData", data)
        action.finish("success")
        return action.result
    }

    fun getPin(): String {
        return pin
    }

    fun replaceCard(action: CcmdActionHandler): JsonData {
        ActionNameMatcher.addValue(action.result, "postParams", "email", email)
        ActionNameMatcher.addValue(
            action.result,
            "postParams",
            "oldcardnumber",
            oldCardNumber
        )
        // Because the task is registered before runCommand, it is in place however soon the event
        // is raised.
        EventManager.addEventTask("ZipLineReplaceCardDataAvailable", ReplaceCardSubmitTask(action))
        action.finish("waiting")
        runCommand(action.activity, "ZipLineACHReplaceCard", action.result, ZipLineDataLoadHelper())
        return action.result
    }

    class ReplaceCardSubmitTask(private var action: CcmdActionHandler) :
        EventTask {
        override fun onEvent() {
            val data = JsonData()
            data.putString("cmd", "MWSREPLACEZIPLINECARD")
            // The new action carries only the cmd field, so the next step is chosen by that
            // command.
            ActionDispatcher.cloneAction(action, data)
        }
    }

    fun replaceCardMws(action: CcmdActionHandler): JsonData {
        ActionNameMatcher.addValue(action.result, "postParams", "oldCardNumber", oldCardNumber)
        ActionNameMatcher.addValue(action.result, "postParams", "cardType", getCardType())
        ActionNameMatcher.addValue(action.result, "postParams", "cardStatus", getCardStatus())

        EventManager.addEventTask("MWSREPLACEZIPLINECARDAvailable", ReplaceCardResultTask(action))
        runCommand(action.activity, "MWSREPLACEZIPLINECARD", action.result, ZipLineDataLoadHelper())
        return action.result
    }

    class ReplaceCardResultTask(action: CcmdActionHandler) :
        EventTask {
        private var action = action
        override fun onEvent() {
            val ccmdResponse = DataStore.getInstance().getData("MWSReplaceCardData")
            // A missing response and any responseCode other than exactly SUCCESS both finish the
            // action as failed.
            if (ccmdResponse!=null && ccmdResponse.getString("responseCode")=="SUCCESS") {
                action.finish("success")
            } else {
                action.finish("failed")
            }
        }
    }

    fun validateCard(action: CcmdActionHandler): JsonData {
        ActionNameMatcher.addValue(action.result, "postParams", "email", email)
        runCommand(action.activity, "ZipLineACHValidateCard", action.result, ZipLineDataLoadHelper())
        return action.result
    }

}
