/*
 * Fetches the still-sailing response through the shared request executor and applies any pilgrim
 * and notification config it carries. The last-still-sailing time is stored before the request, so
 * it advances even when the request then fails. Any exception becomes retry or failure according
 * to the base class attempt count.
 */
package com.ixtaren.internal.workers.daily

import android.content.Context
import androidx.work.WorkerParameters
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.workers.PilgrimWorker
import network.Requests

/**
 * fetch the still sailing response and apply its pilgrim and notification config
 * @param context
 * @param workerParameters
 */
internal class StillSailingWorker(context: Context, workerParameters: WorkerParameters) :
    PilgrimWorker(context, workerParameters) {

    override fun doWork(): Result {
        return try {
            components.settings()
                .setLastStillSailingTime(System.currentTimeMillis())
            applyResponse()
            Result.success()
        } catch (e: Exception) {
            resultForRunAttempt
        }
    }

    private fun applyResponse() {
        val req = Requests.getInstance()
            ?: throw NullPointerException("Requests instance was not set via Requests.init before calling")
        val response = components.requestExecutor()
            .submit(req.stillSailingRequest())
            .getResult() as BasePilgrimResponse?
        if (response != null) {
            // The boot service is rescheduled only when applyConfig returns true; a null response
            // or an absent config is skipped without error.
            response.pilgrimConfig?.let { config ->
                if (components.pilgrimConfigManager().applyConfig(applicationContext, config)) {
                    sdk.scheduleBootService(applicationContext)
                }
            }
            response.notificationConfig?.let { config ->
                components.notificationHandler()
                    .applyNotificationConfig(applicationContext, config)
            }
        }
    }
}
