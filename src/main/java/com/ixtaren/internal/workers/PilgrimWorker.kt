/*
 * Base for synchronous Pilgrim workers. Construction throws IllegalStateException when
 * PilgrimEngine is not initialized, and it creates the shared PilgrimManager if none is set. Both
 * are exposed to subclasses as sdk and components, and subclasses return resultForRunAttempt on
 * failure to get bounded retries.
 */
package com.ixtaren.internal.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimManager
import com.ixtaren.internal.pilgrim.Services

/**
 * worker base subscribing to the concrete services you need inside pilgrim manager
 * @param context
 * @param workerParameters
 */
abstract class PilgrimWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {

    protected val sdk: PilgrimEngine
    protected val components: Services

    init {
        sdk = PilgrimEngine.getInstance() ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")
        if (PilgrimManager.getInstance() == null) {
            PilgrimManager.setInstance(PilgrimManager(context))
        }
        components = PilgrimManager.getInstance()!!
    }

    /**
     * runAttemptCount starts at 0, so attempts with counts 0, 1 and 2 ask for a retry and the
     * fourth attempt (count 3) reports failure.
     */
    protected val resultForRunAttempt: Result
        get() = if (runAttemptCount < MAX_RETRIES_COUNT) {
            Result.retry()
        } else {
            Result.failure()
        }

    protected fun checkResult(tag: String, result: Result): Result = result

    companion object {
        private const val MAX_RETRIES_COUNT = 3
    }
}
