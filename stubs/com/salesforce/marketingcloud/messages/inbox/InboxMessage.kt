/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.messages.inbox

import java.util.Date

class InboxMessage internal constructor(
    val id: String,
    val subject: String?,
    val url: String?,
    val sendDateUtc: Date?
) {
    var read: Boolean = false
        internal set

    var deleted: Boolean = false
        internal set
}
