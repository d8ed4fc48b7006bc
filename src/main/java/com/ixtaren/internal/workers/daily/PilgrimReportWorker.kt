/*
 * Builds a PilgrimEventManager from the shared services, which are also cast to PilgrimEventStore,
 * and from the Requests singleton, then creates and submits a report. Success is returned only
 * when that whole chain completes. Any exception, including a failed cast or an unset Requests
 * instance, is logged and mapped to retry or failure by the attempt count.
 */
package com.ixtaren.internal.workers.daily

import android.content.Context
import androidx.work.WorkerParameters
import com.ixtaren.internal.pilgrim.PilgrimEventStore
import com.ixtaren.internal.util.FsLog
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.PilgrimEventManager
import network.Requests

/**
 * retrieve events and config from services, use them to create a report
 * and submit it
 * @param context
 * @param workerParameters
 */
internal class PilgrimReportWorker(context: Context, workerParameters: WorkerParameters) :
    PilgrimWorker(context, workerParameters) {

    override fun doWork(): Result {
        val context = applicationContext
        var result: Result
        try {
            PilgrimEventManager(
                    context = context,
                    pilgrimServices = components,
                    pilgrimEventStore = components as PilgrimEventStore,
                    requests = Requests.getInstance()
                        ?: throw NullPointerException("Requests instance was not set via Requests.init before calling")
            ).createReportAndSubmit(true)
            result = Result.success()
        } catch (e: Exception) {
            FsLog.e("Failed to run Daily Pilgrim Report", e)
            result = resultForRunAttempt
        }
        return result
    }
}
