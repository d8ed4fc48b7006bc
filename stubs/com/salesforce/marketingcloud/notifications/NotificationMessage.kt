/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.notifications

/**
 * A push message to be shown as a notification.
 */
class NotificationMessage internal constructor(
    val id: String,
    val title: String?,
    val alert: String,
    private val openUrl: String?
) {
    /**
     * The URL the notification opens, or null to open the app.
     */
    fun url(): String? = openUrl
}
