package zipline

import android.util.Base64
import app.action.ActionDispatcher
import app.card.PaymentCardCodec
import app.data.DataStore
import app.data.JsonData
import app.params.ActionNameMatcher
import app.rewards.EmailProvider
import app.zipline.ZipLineDataLoadHelper
import app.zipline.ZipLineEnrollmentForm
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

class ZiplineCardHandler : PaymentCardCodec() {

    /**
     * Read once at construction, so a later change of user email is not seen by this instance.
     */
    val email = EmailProvider().getUserEmail()
    /**
     * Holds the data path of the PIN, not a PIN value; getPin returns this key.
     */
    val pin = "ZipLineCardData.pin"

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
        execute(action.activity, "ZIPLINEACHGETRESETPINHTML", action.result, ZipLineDataLoadHelper())
        return action.result
    }

    fun getEmail(): String {
        return email
    }

    fun enrollZipline(action: CcmdActionHandler): JsonData {
        val data = JsonData()
        data.putString(
            "html", Base64.encodeToString(
                ZipLineEnrollmentForm.enrollmentHtml.toByteArray(),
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
        ActionNameMatcher.matcher.putParam(action.result, "postParams", "email", email)
        ActionNameMatcher.matcher.putParam(
            action.result,
            "postParams",
            "oldcardnumber",
            oldCardNumber
        )
        // Registered before execute so the completion event cannot fire before a listener exists;
        // the action is marked waiting because this request only feeds the follow-up MWS call.
        EventManager.addEventTask("ZipLineReplaceCardDataAvailable", ReplaceCardSubmitTask(action))
        action.finish("waiting")
        execute(action.activity, "ZipLineACHReplaceCard", action.result, ZipLineDataLoadHelper())
        return action.result
    }

    class ReplaceCardSubmitTask(private var action: CcmdActionHandler) :
        EventTask {
        override fun onEvent() {
            val data = JsonData()
            data.putString("cmd", "MWSREPLACEZIPLINECARD")
            // Chains a cloned action with cmd MWSREPLACEZIPLINECARD, carrying over the original
            // handler.
            ActionDispatcher.cloneAction(action, data)
        }
    }

    fun replaceCardMws(action: CcmdActionHandler): JsonData {
        ActionNameMatcher.matcher.putParam(action.result, "postParams", "oldCardNumber", oldCardNumber)
        ActionNameMatcher.matcher.putParam(action.result, "postParams", "cardType", getCardType())
        ActionNameMatcher.matcher.putParam(action.result, "postParams", "cardStatus", getCardStatus())

        // Registered before execute so the result event is not missed; ReplaceCardResultTask reads
        // the outcome from the data store.
        EventManager.addEventTask("MWSREPLACEZIPLINECARDAvailable", ReplaceCardResultTask(action))
        execute(action.activity, "MWSREPLACEZIPLINECARD", action.result, ZipLineDataLoadHelper())
        return action.result
    }

    class ReplaceCardResultTask(action: CcmdActionHandler) :
        EventTask {
        private var action = action
        override fun onEvent() {
            val ccmdResponse = DataStore.getInstance().getData("MWSReplaceCardData")
            // A missing response or any code other than exactly "SUCCESS" finishes the action as
            // failed.
            if (ccmdResponse!=null && ccmdResponse.getString("responseCode")=="SUCCESS") {
                action.finish("success")
            } else {
                action.finish("failed")
            }
        }
    }

    fun validateCard(action: CcmdActionHandler): JsonData {
        ActionNameMatcher.matcher.putParam(action.result, "postParams", "email", email)
        execute(action.activity, "ZipLineACHValidateCard", action.result, ZipLineDataLoadHelper())
        return action.result
    }

}
