/*
 * complete and cancel both settle the single latch under the object's lock; the result getter
 * blocks on the latch, then reads both fields under that same lock.
 */
package util

import com.ixtaren.api.FoursquareLocation
import java.util.concurrent.CountDownLatch

/**
 * A location that arrives later, from a callback on another thread. The first complete or cancel
 * settles it; reading result waits until it is settled.
 */
class ResultFuture {
    private val settled = CountDownLatch(1)
    private var value: Result<FoursquareLocation>? = null
    private var cancelled = false

    fun complete(result: Result<FoursquareLocation>) {
        synchronized(this) {
            // Once settled, a later complete is dropped, so the first value stays.
            if (settled.count == 0L) return
            value = result
            settled.countDown()
        }
    }

    fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        synchronized(this) {
            if (settled.count == 0L) return false
            cancelled = true
            settled.countDown()
            return true
        }
    }

    /** Waits until settled; ok only for a location that arrived (not cancelled, not a failure). */
    val result: Outcome
        get() {
            // The wait is outside the lock, so a thread settling it can still take the lock.
            settled.await()
            synchronized(this) {
                return Outcome(!cancelled && value?.isSuccess == true, value)
            }
        }

    class Outcome(val isOk: Boolean, val result: Result<FoursquareLocation>?)
}
