/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud

import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions

/**
 * The push module's settings, checked when the SDK is configured.
 */
class MarketingCloudConfig private constructor(builder: Builder) {

    /**
     * Turns a URL the SDK is to open (from a push or in-app message) into what launches it;
     * null launches nothing.
     */
    fun interface UrlHandler {
        fun handleUrl(context: Context, url: String, urlSource: String): PendingIntent?
    }

    val applicationId: String = builder.applicationId
    val accessToken: String = builder.accessToken
    val senderId: String = builder.senderId
    val marketingCloudServerUrl: String = builder.marketingCloudServerUrl
    val mid: String = builder.mid
    val notificationCustomizationOptions: NotificationCustomizationOptions? = builder.notificationCustomizationOptions
    val inboxEnabled: Boolean = builder.inboxEnabled
    val analyticsEnabled: Boolean = builder.analyticsEnabled
    val delayRegistrationUntilContactKeyIsSet: Boolean = builder.delayRegistrationUntilContactKeyIsSet
    val urlHandler: UrlHandler? = builder.urlHandler

    /**
     * Why this configuration cannot start the SDK, or null when it can.
     */
    internal fun problem(): String? = when {
        applicationId.isBlank() -> "applicationId is empty"
        accessToken.isBlank() -> "accessToken is empty"
        Uri.parse(marketingCloudServerUrl).scheme.let { it != "https" && it != "http" } -> "marketingCloudServerUrl is not an http(s) URL"
        notificationCustomizationOptions == null -> "notificationCustomizationOptions are missing"
        else -> null
    }

    class Builder internal constructor() {
        internal var applicationId = ""
        internal var accessToken = ""
        internal var senderId = ""
        internal var marketingCloudServerUrl = ""
        internal var mid = ""
        internal var notificationCustomizationOptions: NotificationCustomizationOptions? = null
        internal var inboxEnabled = false
        internal var analyticsEnabled = false
        internal var delayRegistrationUntilContactKeyIsSet = false
        internal var urlHandler: UrlHandler? = null

        fun setApplicationId(value: String) = apply { applicationId = value }
        fun setAccessToken(value: String) = apply { accessToken = value }
        fun setSenderId(value: String) = apply { senderId = value }
        fun setMarketingCloudServerUrl(value: String) = apply { marketingCloudServerUrl = value }
        fun setMid(value: String) = apply { mid = value }
        fun setNotificationCustomizationOptions(value: NotificationCustomizationOptions) = apply { notificationCustomizationOptions = value }
        fun setInboxEnabled(value: Boolean) = apply { inboxEnabled = value }
        fun setAnalyticsEnabled(value: Boolean) = apply { analyticsEnabled = value }
        fun setDelayRegistrationUntilContactKeyIsSet(value: Boolean) = apply { delayRegistrationUntilContactKeyIsSet = value }
        fun setUrlHandler(value: UrlHandler) = apply { urlHandler = value }

        fun build(context: Context): MarketingCloudConfig = MarketingCloudConfig(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
