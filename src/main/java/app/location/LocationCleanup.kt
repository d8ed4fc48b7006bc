/*
 * Callable that unregisters the fused location callback held in the shared reference and then
 * waits for the removal task to finish.
 */
package app.location

import com.google.android.gms.location.LocationCallback
import kotlin.jvm.internal.Ref
import tasks.awaitTask

internal class LocationCleanup(
    private val callbackRef: Ref.ObjectRef<LocationCallback>,
    private val owner: FusedLocationFetcher
) : () -> Unit {
    override fun invoke() {
        // The reference stays null if registration never happened, and then nothing is removed.
        if (callbackRef.element != null) {
            awaitTask(
                owner.fusedClient.removeLocationUpdates(callbackRef.element!!)
            )
        }
    }
}
