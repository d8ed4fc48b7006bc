/*
 * Fetches a single location with the fused client, using a temporary HandlerThread to receive the
 * callback. LocationUpdateRequester and LocationCleanup share one callback reference. The
 * requester registers a callback that completes a future, and the cleanup unregisters that same
 * callback after the result has been read.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.os.HandlerThread
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.LocationPriority
import com.ixtaren.internal.pilgrim.PilgrimConfigUpdater
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import kotlin.jvm.internal.Ref
import pilgrim.log.LogSink
import util.AuthorizationUtils
import util.ResultFuture

class FusedLocationFetcher constructor(
    applicationContext: Context,
    config: PilgrimConfigUpdater?,
    val logger: LogSink
) : LocationProvider() {
    // exposed so location update requester can access it
    internal val fusedClient = LocationServices.getFusedLocationProviderClient(applicationContext)

    @SuppressLint("MissingPermission")
    override fun fetchLocation(context: Context): FoursquareLocation? {
        val priority = LocationPriority.LOW_POWER
        // The main thread is rejected because the fetch waits on the registration task and on the
        // future's result.
        if (util.AuthorizationUtils.isMainThread) {
            throw IllegalStateException("Cannot request location on the main thread")
        }

        val request = LocationRequest.create()
            .setNumUpdates(1)
            .setPriority(priority.systemValue)

        // The requester fills this in and the cleanup reads it, so the cleanup removes exactly the
        // callback that was registered.
        val ref = Ref.ObjectRef<LocationCallback>()
        val requester = LocationUpdateRequester(ref, this, request)
        val cleanup = LocationCleanup(ref, this)

        // Only fine location permission is checked here, and without it the call throws instead of
        // returning null.
        if (AuthorizationUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            val handlerThread =
                HandlerThread("FusedLocationProvider - location handler thread")
            handlerThread.start()
            try {
                val location: FoursquareLocation? = ResultFuture()
                    .run {
                        requester(this, handlerThread.looper)
                        result
                    }
                    .let {
                        when {
                            // getOrNull gives null for a failed Result, so a failed Result and a
                            // future that is not ok both make the method return null.
                            it.isOk && it.result != null -> it.result.getOrNull()
                            else -> null
                        }
                    }

                return location
            } finally {
                // This runs even if the requester throws, and it removes the updates before
                // quitting the looper that delivers them.
                cleanup()
                handlerThread.quit()
            }

        } else {
            throw IllegalStateException("The app does not have location permission")
        }
    }


}
