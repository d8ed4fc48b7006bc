/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.content.Context
import android.os.Build
import com.salesforce.marketingcloud.MarketingCloudSdk

/**
 * Posts push notifications built with the configured customization options.
 */
class NotificationManager private constructor() {

    companion object {
        const val DEFAULT_CHANNEL_ID = "com.salesforce.marketingcloud.DEFAULT_CHANNEL"

        /**
         * Makes (once) the channel pushes go to by default and returns its id.
         */
        @JvmStatic
        fun createDefaultNotificationChannel(context: Context): String {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                    manager.createNotificationChannel(
                        NotificationChannel(DEFAULT_CHANNEL_ID, "Marketing", android.app.NotificationManager.IMPORTANCE_DEFAULT)
                    )
                }
            }
            return DEFAULT_CHANNEL_ID
        }

        internal fun show(sdk: MarketingCloudSdk, message: NotificationMessage) {
            val context = sdk.context
            val options = sdk.config.notificationCustomizationOptions
            val channelId = options?.channelIdProvider?.getNotificationChannelId(context, message)
                ?: createDefaultNotificationChannel(context)
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, channelId) else Notification.Builder(context)
            builder.setSmallIcon(options?.smallIconResId ?: 0)
                .setContentTitle(message.title)
                .setContentText(message.alert)
                .setAutoCancel(true)
            // Without a provider, or with a provider that returns null, tapping does nothing here,
            // whereas the SDK then opens the message's URL or the app.
            options?.launchIntentProvider?.getNotificationPendingIntent(context, message)?.let { builder.setContentIntent(it) }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            manager.notify(message.id, message.id.hashCode(), builder.build())
        }
    }
}
