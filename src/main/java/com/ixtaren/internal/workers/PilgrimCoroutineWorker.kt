/*
 * Coroutine worker base whose construction throws IllegalStateException when PilgrimEngine has no
 * instance. If no PilgrimManager is registered yet, it creates one from the worker's context, so
 * subclasses can rely on both singletons existing. It keeps neither reference.
 */
package com.ixtaren.internal.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimManager

/**
 * worker base subscribing to the concrete services you need inside pilgrim manager
 * @param context
 * @param workerParameters
 */
internal abstract class PilgrimCoroutineWorker(context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters) {
    init {
        PilgrimEngine.getInstance() ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")
        if (PilgrimManager.getInstance() == null) {
            PilgrimManager.setInstance(PilgrimManager(context))
        }
        PilgrimManager.getInstance()!!
    }
}
