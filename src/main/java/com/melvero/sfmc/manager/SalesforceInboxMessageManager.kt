/*
 * Reads the Marketing Cloud inbox through the SDK, turns non-deleted messages into a JSON string
 * with an unread count, and caches each InboxMessage by id in companion state. deleteMessage and
 * readMessage look messages up in that cache, so fetchMessages must have run for an id before it
 * can be deleted or marked read. Each public call waits for the SDK through requestSdk. The SDK's
 * change callback triggers a fetch without a listener, which only refreshes the cache and count.
 */
package com.melvero.sfmc.manager

import com.melvero.common.util.Log
import com.melvero.sfmc.SFMCConstants
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.messages.inbox.InboxMessage
import com.salesforce.marketingcloud.messages.inbox.InboxMessageManager

import org.json.JSONObject

class SalesforceInboxMessageManager : InboxMessageManager.InboxResponseListener {

    /**
     * Ignores the changed list it is given and rereads the inbox from the SDK through
     * fetchMessages.
     */
    override fun onInboxMessagesChanged(messages: MutableList<InboxMessage>) {
        fetchMessages(null)
    }

    interface InboxMessagesListener {
        fun onMessagesReceived(messages: String)
        fun onError(errorMessage: String?)
    }


    interface MessageActionResultListener {
        fun onSuccess()
        fun onError(errorMessage: String?)
    }

    companion object {

        lateinit var marketingCloudSdk: MarketingCloudSdk
        /**
         * Unread count from the last non-empty fetch, reset to zero at the start of each such
         * fetch.
         */
        var unReadMessagesCount = 0
        /**
         * Map from message id to InboxMessage, filled by fetchMessages; entries are removed only
         * by deleteMessage.
         */
        var messages: HashMap<String, InboxMessage> = HashMap()


        fun fetchMessages(listener: InboxMessagesListener?) {
            MarketingCloudSdk.requestSdk { sdk ->
                marketingCloudSdk = sdk

                if (::marketingCloudSdk.isInitialized) {
                    val sdkState = marketingCloudSdk.sdkState
                    val registrationManager = sdkState.optJSONObject("RegistrationManager")
                    val currentRegistration = registrationManager?.optJSONObject("current_registration")
                    var messages =
                        marketingCloudSdk.inboxMessageManager.messages

                    // Example: three messages, one deleted and one of the other two unread,
                    // produce two entries in messages and unReadMessagesCount 1.
                    if (!messages.isEmpty()) {
                        val msgList = mutableListOf<Map<String, Any?>>()
                        unReadMessagesCount = 0

                        messages.forEach { message ->
                            if (!message.deleted) {
                                val messageMap = mutableMapOf<String, Any?>()
                                // The subject fills title, subject and message alike, and
                                // sentTimestamp is the toString form of sendDateUtc rather than
                                // epoch millis.
                                messageMap[SFMCConstants.TITLE] = message.subject.toString()
                                messageMap[SFMCConstants.SUBJECT] = message.subject.toString()
                                messageMap[SFMCConstants.MESSAGE] = message.subject.toString()
                                messageMap[SFMCConstants.SENT_TIMESTAMP] = message.sendDateUtc.toString()
                                if (message.read) {
                                    messageMap[SFMCConstants.MESSAGE_STATUS] = 1
                                } else {
                                    messageMap[SFMCConstants.MESSAGE_STATUS] = 0
                                    unReadMessagesCount++
                                }
                                // A null URL becomes an empty string so the key is always present.
                                messageMap[SFMCConstants.RICH_MESSAGE_URL] = message.url ?: ""
                                messageMap[SFMCConstants.MESSAGE_ID] = message.id
                                // this.messages is the companion cache, not the local list of the
                                // same name.
                                this.messages[message.id] = message
                                msgList.add(messageMap)
                            }
                        }

                        val resultMap = mutableMapOf<String, Any?>(
                            SFMCConstants.MESSAGES to msgList,
                            SFMCConstants.UNREAD_MESSAGES_COUNT to unReadMessagesCount
                        )
                        listener?.onMessagesReceived(mapToJsonString(resultMap))
                    } else {
                        Log.v(SFMCConstants.SFMC_TAG, "No messages.")
                        // An empty inbox yields "{}", with neither the messages key nor the unread
                        // count key.
                        listener?.onMessagesReceived("{}")
                    }
                } else {
                    Log.v(SFMCConstants.SFMC_TAG, "MarketingCloudSdk not initialized")
                    listener?.onError("MarketingCloudSdk not initialized")
                }
            }
        }

        private fun mapToJsonString(map: Map<String, Any?>): String {
            val jsonObject = JSONObject()
            for ((key, value) in map) {
                // JSONObject.wrap turns the list of maps into a JSONArray of JSONObjects.
                jsonObject.put(key, JSONObject.wrap(value))
            }
            return jsonObject.toString()
        }

        fun deleteMessage(messageId: String, listener: MessageActionResultListener?) {
            MarketingCloudSdk.requestSdk { sdk ->
                marketingCloudSdk = sdk
                if (::marketingCloudSdk.isInitialized) {
                    // Only ids cached by an earlier fetchMessages are found here.
                    val message = messages[messageId]
                    if (message != null) {
                        marketingCloudSdk.inboxMessageManager.deleteMessage(message)
                        // Dropping the cache entry makes a repeated delete report "Message not
                        // found".
                        messages.remove(messageId)
                        listener?.onSuccess()
                    } else {
                        listener?.onError("Message not found")
                    }
                } else {
                    Log.v(SFMCConstants.SFMC_TAG, "Delete Message - MarketingCloudSdk not initialized")
                    listener?.onError("MarketingCloudSdk not initialized")
                }
            }
            // Called after requesting the SDK, without a listener, so it only updates the cache
            // and unread count.
            fetchMessages(null)
        }

        fun readMessage(messageId: String, listener: MessageActionResultListener?) {
            MarketingCloudSdk.requestSdk { sdk ->
                marketingCloudSdk = sdk
                if (::marketingCloudSdk.isInitialized) {
                    val message = messages[messageId]
                    // Already-read messages report an error, so the open event is tracked only for
                    // the first read through this call.
                    if (message != null && !message.read) {
                        marketingCloudSdk.inboxMessageManager.setMessageRead(message)
                        marketingCloudSdk.analyticsManager.trackInboxOpenEvent(message)
                        listener?.onSuccess()
                    } else {
                        listener?.onError("Message not found or already read")
                    }
                } else {
                    Log.v(SFMCConstants.SFMC_TAG, "Read Message - MarketingCloudSdk not initialized")
                    listener?.onError("MarketingCloudSdk not initialized")
                }
            }
            fetchMessages(null)
        }

    }

}
