package com.selrator.coreengine.obfuscated;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Helper class to build notifications
 */

public class NotificationHelper extends ContextWrapper {
    /**
     * Created lazily on first use by getNotificationManager.
     */
    private NotificationManager notificationManager;
    private Context context;
    private String channelId;

    /**
     * @param context   the context object
     * @param channelId the ID of the notification Channel
     */
    public NotificationHelper(Context context, String channelId) {

        super(context);
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Creates the channel right away. NotificationChannel exists only from Android 8 (API 26).
     */
    public NotificationHelper(Context context, String channelId, String channelName, int importance) {
        super(context);

        this.context = context;
        this.channelId = channelId;

        createChannel(channelName, importance);

    }

    /**
     * This is to get NotificationManager
     *
     * @return NotificationManager
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Creates the NotificationChannel for Android 8
     *
     * @param channelName the name of the Notification Channel
     * @param importance  the Importance of the Notification
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createChannel(String channelName, int importance) {

        // channelId must already be set, which is why both constructors assign it before this
        // call.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);


        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    /**
     * To Build Notification for Android 8 and above
     *
     * @param title   the title of the notification
     * @param content the description of the notification
     * @param intent  the PendingIntent object to capture details of intent
     * @param icon    the icon of the notification
     * @return Notification.Builder object
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder buildNotification(String title, String content, PendingIntent intent, int icon) {

        // Marked ongoing, so the user cannot swipe it away. On Android 8 and above, channelId must
        // name a channel already created.
        return new Notification.Builder(this, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setContentIntent(intent);
    }

    /**
     * To Build Notification with the compat builder
     *
     * @param title   the title of the notification
     * @param content the description of the notification
     * @param intent  the PendingIntent object to capture details of intent
     * @param icon    the icon of the notification
     * @return androidx.core.app.NotificationCompat.Builder object
     */
    public NotificationCompat.Builder createCompatBuilder(String title, String content, PendingIntent intent, int icon) {

        // Falls back to this wrapper when it was constructed with a null context.
        if (context == null) {
            context = this;
        }

        // Uses the same channelId as buildNotification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(icon)
                .setOngoing(true)
                .setPriority(0)
                .setSound(null)
                .setContentIntent(intent);

        return builder;
    }
}
