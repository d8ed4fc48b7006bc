/*
 * Builds the ongoing notifications that the trip detection and trip recording foreground services
 * show. Both public methods pass fixed icons, text and channel identifiers into
 * createNotificationBuilder. That method first registers a shared channel group and the named
 * channel with the system, then returns an unfinished builder for the caller to build and post.
 * The content text is prefixed with the app's label, and a tap opens the launcher activity when
 * the package has one.
 */
package com.selrator.appex.provider

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.selrator.appex.R

class DefaultNotificationProvider(private val applicationContext: Context) {

    internal fun createNotificationBuilder(
        iconResId: Int,
        largeIconResId: Int,
        title: String,
        content: String,
        channelId: String,
        channelName: String
    ): NotificationCompat.Builder {
        // Tapping the notification opens the host app's launcher activity, if it has one
        val pendingIntent = applicationContext.packageManager.getLaunchIntentForPackage(
            applicationContext.applicationInfo.packageName
        )?.let {
            // Request code 0 with the same launch intent yields one shared PendingIntent for both
            // notifications; FLAG_UPDATE_CURRENT refreshes its extras and FLAG_IMMUTABLE stops the
            // receiver from altering it.
            PendingIntent.getActivity(
                applicationContext, 0, it,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // Works whether the manifest label is a string resource or a literal string.
        val applicationName = applicationContext.packageManager.getApplicationLabel(
            applicationContext.applicationInfo
        ).toString()

        // Android allows an existing group or channel to be created again, so this step runs on
        // every call without checking first.
        val group =
            NotificationChannelGroup("trip_services", "Trip Detection & Recording Services")
        NotificationManagerCompat.from(applicationContext)
            .createNotificationChannelGroup(group)

        // Android keeps a channel's importance once it exists, so changing the importance here
        // does not reach installs that already have the channel.
        val notificationChannel =
            NotificationChannel(channelId, channelName, NotificationManagerCompat.IMPORTANCE_DEFAULT)
        notificationChannel.group = group.id
        NotificationManagerCompat.from(applicationContext)
            .createNotificationChannel(notificationChannel)

        // With a label of MyApp, the recording call gives the text "MyApp is recording your trip";
        // setOngoing stops the user from swiping the notification away.
        return NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(iconResId)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    applicationContext.resources,
                    largeIconResId
                )
            )
            .setContentTitle(title)
            .setContentText("$applicationName $content")
            .setOngoing(true)
            .apply {
                pendingIntent?.let { setContentIntent(it) }
            }
    }

    fun createTripDetectedNotificationBuilder(): NotificationCompat.Builder {
        return createNotificationBuilder(
            iconResId = R.drawable.ic_trip_detect,
            largeIconResId = R.drawable.ic_trip_detect_large,
            title = "Detecting a trip",
            content = "is detecting a trip",
            channelId = "trip_detection",
            channelName = "Trip Detection Foreground Service"
        )
    }

    fun createTripRecordingNotificationBuilder(): NotificationCompat.Builder {
        return createNotificationBuilder(
            iconResId = R.drawable.ic_driving_ongoing,
            largeIconResId = R.drawable.ic_driving_ongoing_large,
            title = "Trip in progress",
            content = "is recording your trip",
            channelId = "trip_recording",
            channelName = "Trip Recording Foreground Service"
        )
    }
}
