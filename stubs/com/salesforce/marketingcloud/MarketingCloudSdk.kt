/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud

import android.content.Context
import com.salesforce.marketingcloud.analytics.AnalyticsManager
import com.salesforce.marketingcloud.messages.iam.InAppMessageManager
import com.salesforce.marketingcloud.messages.inbox.InboxMessageManager
import com.salesforce.marketingcloud.messages.push.PushMessageManager
import com.salesforce.marketingcloud.registration.RegistrationManager
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface
import org.json.JSONObject

/**
 * The push module. Its state (device registration, push token, inbox) is kept in the app's
 * shared preferences, so it outlives the process like the device's registration does.
 */
class MarketingCloudSdk private constructor(internal val context: Context, val config: MarketingCloudConfig) : PushModuleInterface {

    fun interface WhenReadyListener {
        fun ready(sdk: MarketingCloudSdk)
    }

    internal val preferences = context.getSharedPreferences("marketingcloud_" + config.applicationId, Context.MODE_PRIVATE)

    internal fun log(level: Int, message: String) {
        if (level >= logLevel) logListener?.out(level, "MarketingCloudSdk", message, null)
    }

    val pushMessageManager = PushMessageManager(this)

    val registrationManager = RegistrationManager(this)

    override val inAppMessageManager = InAppMessageManager(this)

    val inboxMessageManager = InboxMessageManager(this)

    val analyticsManager = AnalyticsManager(this)

    /**
     * A snapshot of every manager's state.
     */
    val sdkState: JSONObject
        get() = JSONObject()
            .put("RegistrationManager", registrationManager.state())
            .put("PushMessageManager", pushMessageManager.state())
            .put("NotificationManager", JSONObject().put("smallIconResId", config.notificationCustomizationOptions?.smallIconResId ?: 0))
            .put("InAppMessageManager", inAppMessageManager.state())
            .put("InboxMessageManager", inboxMessageManager.state())
            .put("AnalyticsManager", analyticsManager.state())

    companion object {
        private var instance: MarketingCloudSdk? = null
        private val waiting = mutableListOf<WhenReadyListener>()
        private var logLevel = android.util.Log.WARN
        private var logListener: MCLogListener? = null

        internal fun start(context: Context, config: MarketingCloudConfig): MarketingCloudSdk {
            val sdk = MarketingCloudSdk(context, config)
            instance = sdk
            val pending = waiting.toList()
            waiting.clear()
            pending.forEach { it.ready(sdk) }
            return sdk
        }

        /**
         * Hands out the SDK once it is configured; earlier requests wait for it.
         */
        @JvmStatic
        fun requestSdk(listener: WhenReadyListener) {
            val sdk = instance
            if (sdk != null) listener.ready(sdk) else waiting.add(listener)
        }

        @JvmStatic
        fun setLogLevel(level: Int) {
            logLevel = level
        }

        @JvmStatic
        fun setLogListener(listener: MCLogListener?) {
            logListener = listener
        }
    }
}
