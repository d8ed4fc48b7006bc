/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.messages.push

import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.messages.iam.InAppMessage
import com.salesforce.marketingcloud.messages.inbox.InboxMessage
import com.salesforce.marketingcloud.notifications.NotificationManager
import com.salesforce.marketingcloud.notifications.NotificationMessage
import org.json.JSONObject
import java.util.Date
import java.util.UUID

/**
 * Push is on when a sender id is configured; the device then holds a push token, made once.
 * handleMessage takes a message the messaging service delivered (keys "id", "type", "title",
 * "alert", "url"): type "inbox" is held in the inbox, "inapp" goes to the in-app manager, any
 * other is shown as a notification.
 */
class PushMessageManager internal constructor(private val sdk: MarketingCloudSdk) {

    /**
     * Push counts as enabled whenever a sender id is set, unlike the SDK, where enablePush and
     * disablePush switch it.
     */
    val isPushEnabled: Boolean
        get() = sdk.config.senderId.isNotBlank()

    val pushToken: String?
        get() {
            if (!isPushEnabled) return null
            // The token is made up here and kept per sender id, unlike the SDK, which uses the
            // token Firebase issues.
            val key = "pushToken_" + sdk.config.senderId
            return sdk.preferences.getString(key, null)
                ?: (sdk.config.senderId + ":" + UUID.randomUUID()).also { sdk.preferences.edit().putString(key, it).apply() }
        }

    fun handleMessage(data: Map<String, String>): Boolean {
        if (!isPushEnabled || !sdk.registrationManager.isRegistered) return false
        val id = data["id"] ?: UUID.randomUUID().toString()
        return when (data["type"]) {
            "inbox" -> {
                if (!sdk.config.inboxEnabled) return false
                sdk.inboxMessageManager.hold(InboxMessage(id, data["title"] ?: data["alert"], data["url"], Date()))
                true
            }
            "inapp" -> {
                sdk.inAppMessageManager.receive(InAppMessage(id, data["title"], data["alert"], data["url"]))
                true
            }
            else -> {
                val alert = data["alert"] ?: return false
                NotificationManager.show(sdk, NotificationMessage(id, data["title"], alert, data["url"]))
                true
            }
        }
    }

    internal fun state(): JSONObject = JSONObject()
        .put("senderId", sdk.config.senderId)
        .put("pushEnabled", isPushEnabled)
        .put("systemToken", pushToken ?: JSONObject.NULL)
}
