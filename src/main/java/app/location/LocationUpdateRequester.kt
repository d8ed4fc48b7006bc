/*
 * Registers a single location callback with the fused client and waits for the registration task.
 * If that task is cancelled or fails, the result future is cancelled too.
 */
package app.location

import android.os.Looper
import com.ixtaren.movement.LogLevel
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import kotlin.jvm.internal.Ref
import tasks.awaitTask
import util.ResultFuture

internal class LocationUpdateRequester(
    private val callbackRef: Ref.ObjectRef<LocationCallback>,
    private val owner: FusedLocationFetcher,
    private val request: LocationRequest
) :
    (ResultFuture, Looper) -> Unit {

    fun requestUpdates(future: ResultFuture, looper: Looper) {
        // The callback is stored in the shared reference before registering, so LocationCleanup
        // can remove it even if the request later fails.
        callbackRef.element = LocationProvider.FutureLocationCallback(future)
        val task = owner.fusedClient
            .requestLocationUpdates(
                request,
                callbackRef.element!!,
                looper
            )
            .addOnCanceledListener {
                owner.logger.log(LogLevel.DEBUG, "Cancelled fetching single location")
                future.cancel(true)
            }
            .addOnFailureListener {
                owner.logger.log(LogLevel.ERROR, "Exception fetching single location", it)
                future.cancel(true)
            }

        // This blocks the worker thread until the registration task settles, which is why the
        // fetcher refuses to run on the main thread.
        awaitTask(task)
    }

    override fun invoke(future: ResultFuture, looper: Looper) {
        requestUpdates(future, looper)
    }
}
