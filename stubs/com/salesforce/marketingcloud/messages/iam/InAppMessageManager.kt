/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.messages.iam

import com.salesforce.marketingcloud.MarketingCloudSdk
import org.json.JSONArray
import org.json.JSONObject

/**
 * Arriving in-app messages are shown when the listener allows it (or when there is none) and
 * held otherwise; showMessage shows a held one. Showing is reported to the listener.
 */
class InAppMessageManager internal constructor(private val sdk: MarketingCloudSdk) {

    interface EventListener {
        fun shouldShowMessage(message: InAppMessage): Boolean
        fun didShowMessage(message: InAppMessage)
        fun didCloseMessage(message: InAppMessage)
    }

    private var listener: EventListener? = null
    private val held = LinkedHashMap<String, InAppMessage>()
    private val shown = mutableListOf<String>()

    fun setInAppMessageListener(listener: EventListener?) {
        this.listener = listener
    }

    internal fun receive(message: InAppMessage) {
        if (listener?.shouldShowMessage(message) == false) {
            held[message.id] = message
        } else {
            display(message)
        }
    }

    fun showMessage(messageId: String) {
        held.remove(messageId)?.let { display(it) }
    }

    /**
     * Nothing is drawn: unlike the SDK, which shows the message on screen, this only records it,
     * and it never calls didCloseMessage.
     */
    private fun display(message: InAppMessage) {
        shown.add(message.id)
        sdk.log(android.util.Log.DEBUG, "In-app message shown: " + message.id)
        listener?.didShowMessage(message)
    }

    internal fun state(): JSONObject = JSONObject()
        .put("listenerSet", listener != null)
        .put("heldMessages", JSONArray(held.keys.toList()))
        .put("shownMessages", JSONArray(shown))
}
