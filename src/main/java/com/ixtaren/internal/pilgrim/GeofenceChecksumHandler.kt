/*
 * Compares the geofence checksum carried on API responses with the one stored locally, and acts on
 * the result. When the server stops sending a checksum, it clears the geofences. When the two
 * checksums differ, it schedules a one-off background job to fetch geofences. Each response is
 * handled under a private lock, so the stored checksum and fetch flag are read, compared and
 * written as one step. The "fetch_geofences" preference acts as a one-shot gate: it is cleared
 * when a fetch is enqueued and set back to true whenever reading or handling a response throws.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.ixtaren.api.types.ResponseV2
import com.ixtaren.internal.jobs.EvernoteFetchGeofencesImmediateJob
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.FetchGeofencesResponse
import common.PendingIntentFlags
import ping.ApiRequest

/** Callback to handle geofence checksum in search response. If checksum doesn't match, fetch geofences.  */
class GeofenceChecksumHandler(private val context: Context, private val feature: GeofenceMonitor) : ApiRequest.ResponseCallback {

    /**
     * Held for the whole of onResponse, so two responses cannot both see the fetch flag as true
     * and both enqueue.
     */
    private val lock = Any()

    override fun onResponse(v: ResponseV2?) {
        synchronized(lock) {
            val preferences = feature.services.preferences()

            // If reading the result throws, the fetch flag is re-armed so a later mismatch can
            // enqueue a fetch again.
            val result = try {
                v?.result
            } catch (ex: Exception) {
                preferences.setFetchGeofences(true)
                return
            }

            // A null response or a null result leaves all stored state unchanged.
            if (result == null) {
                return
            }

            try {
                val v2 = v?.result

                // FetchGeofencesResponse is excluded, so the answer of the fetch job itself never
                // triggers another fetch.
                if (v2 is BasePilgrimResponse && v2 !is FetchGeofencesResponse) {

                    val geofenceChecksum = (v2 as BasePilgrimResponse).geofenceChecksum
                    val localChecksum = preferences.sharedPreferences()
                            .getString("geofence_checksum", null)

                    // The server sent no checksum while one is stored: geofences are cleared and
                    // the stored value becomes null, so later responses without a checksum match
                    // neither branch.
                    if (localChecksum != null && geofenceChecksum == null) {
                        feature.clearGeofences()

                        preferences.saveGeofenceChecksum(geofenceChecksum)
                    } else if (geofenceChecksum != null) {
                        // Example: local "a" and server "b" leads to a fetch; a local null and
                        // server "b" also leads to a fetch.
                        if (geofenceChecksum != localChecksum) {
                            val fetchGeofences = preferences.sharedPreferences()
                                    .getBoolean("fetch_geofences", true)
                            // Defaults to true when the key was never written, so the first
                            // mismatch always enqueues.
                            if (fetchGeofences) {
                                // Cleared before enqueuing, so further mismatches are ignored
                                // until a failure path sets the flag back to true.
                                preferences.setFetchGeofences(false)
                                // checksum didn't match; call job to fetch geofences now
                                val request = PendingIntentFlags.applyRequestDefaults(
                                        OneTimeWorkRequest.Builder(EvernoteFetchGeofencesImmediateJob::class.java))
                                        .setInputData(PendingIntentFlags.applyDataDefaults(Data.Builder(), 0L, 1)
                                                .putString("geofenceChecksum", geofenceChecksum)
                                                .build())
                                        .build()
                                // With KEEP, a pending job under this unique name stays queued
                                // with its own checksum, and this request is dropped.
                                WorkManager.getInstance(context).enqueueUniqueWork("EvernoteFetchGeofencesImmediateJob",
                                        ExistingWorkPolicy.KEEP,
                                        request)
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // Any failure while comparing or scheduling re-arms the fetch flag.
                preferences.setFetchGeofences(true)
            }
        }
    }
}
