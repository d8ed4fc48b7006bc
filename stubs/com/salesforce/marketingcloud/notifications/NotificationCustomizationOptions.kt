/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.notifications

import android.app.PendingIntent
import android.content.Context

/**
 * How the SDK builds the notification of a push: its small icon, what tapping it launches and
 * its channel.
 */
class NotificationCustomizationOptions private constructor(
    val smallIconResId: Int,
    val launchIntentProvider: NotificationLaunchIntentProvider?,
    val channelIdProvider: NotificationChannelIdProvider?
) {
    fun interface NotificationLaunchIntentProvider {
        fun getNotificationPendingIntent(context: Context, notificationMessage: NotificationMessage): PendingIntent?
    }

    fun interface NotificationChannelIdProvider {
        fun getNotificationChannelId(context: Context, notificationMessage: NotificationMessage): String
    }

    companion object {
        /**
         * Only this three-argument form exists here, while the SDK also has a create that takes
         * the icon alone.
         */
        @JvmStatic
        fun create(
            smallIconResId: Int,
            launchIntentProvider: NotificationLaunchIntentProvider?,
            channelIdProvider: NotificationChannelIdProvider?
        ): NotificationCustomizationOptions = NotificationCustomizationOptions(smallIconResId, launchIntentProvider, channelIdProvider)
    }
}
