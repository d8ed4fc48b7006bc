/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.messages.inbox

import com.salesforce.marketingcloud.MarketingCloudSdk
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * The inbox messages the device holds, kept in the SDK's preferences. Deleting marks a message
 * deleted; it stays listed with that mark.
 */
class InboxMessageManager internal constructor(private val sdk: MarketingCloudSdk) {

    /**
     * This stub never calls onInboxMessagesChanged, while the SDK calls its listeners when the
     * inbox changes.
     */
    interface InboxResponseListener {
        fun onInboxMessagesChanged(messages: MutableList<InboxMessage>)
    }

    private val held: MutableList<InboxMessage> = load()

    /**
     * Deleted messages stay in this list, unlike the SDK's getMessages, which leaves them out.
     */
    val messages: List<InboxMessage>
        get() = held.toList()

    internal fun hold(message: InboxMessage) {
        held.removeAll { it.id == message.id }
        held.add(message)
        save()
    }

    fun setMessageRead(message: InboxMessage) {
        held.firstOrNull { it.id == message.id }?.let { it.read = true }
        message.read = true
        save()
    }

    fun deleteMessage(message: InboxMessage) {
        held.firstOrNull { it.id == message.id }?.let { it.deleted = true }
        message.deleted = true
        save()
    }

    private fun save() {
        val array = JSONArray()
        held.forEach {
            array.put(
                JSONObject().put("id", it.id).put("subject", it.subject ?: JSONObject.NULL).put("url", it.url ?: JSONObject.NULL)
                    .put("sendDateUtc", it.sendDateUtc?.time ?: 0L).put("read", it.read).put("deleted", it.deleted)
            )
        }
        sdk.preferences.edit().putString(KEY, array.toString()).apply()
    }

    private fun load(): MutableList<InboxMessage> {
        val array = JSONArray(sdk.preferences.getString(KEY, "[]") ?: "[]")
        return (0 until array.length()).mapTo(mutableListOf()) { i ->
            val json = array.getJSONObject(i)
            InboxMessage(
                json.getString("id"),
                if (json.isNull("subject")) null else json.getString("subject"),
                if (json.isNull("url")) null else json.getString("url"),
                Date(json.optLong("sendDateUtc"))
            ).apply {
                read = json.optBoolean("read")
                deleted = json.optBoolean("deleted")
            }
        }
    }

    internal fun state(): JSONObject = JSONObject()
        .put("enabled", sdk.config.inboxEnabled)
        .put("messageCount", held.count { !it.deleted })
        .put("unreadCount", held.count { !it.deleted && !it.read })

    private companion object {
        const val KEY = "inboxMessages"
    }
}
