/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.analytics

import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.messages.inbox.InboxMessage
import org.json.JSONArray
import org.json.JSONObject

/**
 * Records the engagement events the app reports, when analytics is enabled.
 */
class AnalyticsManager internal constructor(private val sdk: MarketingCloudSdk) {

    private val events = mutableListOf<JSONObject>()

    fun trackInboxOpenEvent(message: InboxMessage) {
        if (!sdk.config.analyticsEnabled) return
        // Events stay in this list, unlike the SDK, which sends them to Marketing Cloud.
        events.add(JSONObject().put("event", "inboxOpen").put("messageId", message.id).put("time", System.currentTimeMillis()))
    }

    internal fun state(): JSONObject = JSONObject().put("events", JSONArray(events))
}
