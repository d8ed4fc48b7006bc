/*
 * Schedules and cancels a repeating broadcast alarm aimed at the keep-alive receiver. Both paths
 * build a broadcast PendingIntent with request code 0 from one shared, lazily built intent, so a
 * later cancel matches the alarm that schedule set. Scheduling sets an inexact repeating
 * wall-clock alarm whose first trigger is 30 seconds ahead and whose period is the injected
 * interval, then asks the logger to sync. Any exception on either path goes to the
 * ExceptionManager instead of being thrown.
 */
package com.selrator.appex.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.measurements.TimeConverter
import com.selrator.appex.logging.ArityLogging
import java.util.concurrent.TimeUnit

internal class KeepAliveManagerImpl(
    context: Context,
    private val keepAliveInterval: TimeConverter,
    private val receiverComponent: ComponentName?,
    private val logger: ArityLogging?,
    private val exceptionManager: ExceptionManager
) : KeepAliveManager {
    /**
     * The application context is used for the alarm service and for every PendingIntent.
     */
    private val applicationContext: Context = context.applicationContext

    /**
     * Built once and shared by cancel and schedule, so the time extra added when scheduling stays
     * on this same instance.
     */
    private val keepAliveIntent by lazy {
        Intent(INTENT_KEEP_ALIVE).apply {
            // With no receiver component, the broadcast is addressed by its action only.
            receiverComponent?.let { this.component = it }
            // Lets the broadcast reach the app even while its package is in the stopped state.
            addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        }
    }

    private val alarmManager by lazy {
        applicationContext
            .getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    /**
     * Cancels the alarm for keep alive process.
     */
    private fun cancelIntent() {
        try {
            // On API levels above R the PendingIntent is requested as immutable; on older levels
            // it updates the current one.
            val pendingIntent = if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
                PendingIntent.getBroadcast(
                    applicationContext, 0,
                    keepAliveIntent, PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getBroadcast(
                    applicationContext, 0,
                    keepAliveIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            // Removes the alarm first, then cancels the PendingIntent itself.
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    /**
     * Schedules the alarm for the specific keep alive process.
     */
    private fun scheduleIntent() {
        try {
            // For example, a current time of 1,000,000 ms gives a first trigger at 1,030,000 ms.
            val time = System.currentTimeMillis() + TimeConverter(30, TimeUnit.SECONDS).toMilliseconds().toLong()
            keepAliveIntent.putExtra(EXTRA_KEEP_ALIVE_TIME, time)

            val pi = if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
                PendingIntent.getBroadcast(
                    applicationContext, 0,
                    keepAliveIntent, PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getBroadcast(
                    applicationContext, 0,
                    keepAliveIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            // RTC uses wall-clock time and does not wake the device, and inexact repeats may be
            // shifted by the system.
            alarmManager.setInexactRepeating(AlarmManager.RTC, time, keepAliveInterval.toMilliseconds().toLong(), pi)
            logger?.sync()
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    companion object {
        const val INTENT_KEEP_ALIVE = "com.selrator.KEEP_ALIVE"
        private const val EXTRA_KEEP_ALIVE_TIME = "event_time"
    }

    override fun cancel() {
        cancelIntent()
    }

    override fun schedule() {
        scheduleIntent()
    }
}
