/*
 * Maps event names to arrays of file URIs, keeping the map in memory and mirroring it as Gson JSON
 * in one preferences entry. The cache is filled from preferences on the first read or write, and
 * every add or remove writes the whole map back. Readers get a copy of the array, and writers
 * replace an event's array instead of changing it in place.
 */
package com.selrator.coreengine.obfuscated

import com.selrator.coreengine.obfuscated.NamedPreferenceHelper.getFromPreference
import com.selrator.coreengine.obfuscated.NamedPreferenceHelper.putToPreference
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the association of file URIs to events, cached in memory and persisted in the shared preferences.
 */
internal object EventFileRegistry {
    /**
     * Null until first use. Once loaded, it is the single map used by reads and written out by
     * persistEventFiles.
     */
    private var eventFileCache: ConcurrentHashMap<String, Array<URI>>? = null

    /**
     * Subclassing TypeToken keeps the generic map type available at runtime, so Gson can rebuild
     * the URI arrays.
     */
    private class EventFileMapType : TypeToken<ConcurrentHashMap<String, Array<URI>>>()

    /**
     * Persists the event to file URI map through Gson.
     *
     * @param context used to access the shared preferences
     */
    private fun persistEventFiles(context: Context) {
        /**
         * Writes the whole map, not just the changed event, so each save grows with the number of
         * events stored.
         */
        putToPreference(
            context,
            "event_config_files_current",
            "recent_event_config_files_response",
            Gson().toJson(eventFileCache)
        )
    }

    /**
     * Get the persisted event to file URI associations from the Shared Pref Storage,
     * or an empty map if nothing was persisted.
     * Custom Type code in [EventFileMapType] is needed for correct Gson deserialization
     */
    private fun loadPersistedEventFiles(context: Context): ConcurrentHashMap<String, Array<URI>> {
        val persistedEventFilesResponse = getFromPreference(
            context,
            "event_config_files_current",
            "recent_event_config_files_response",
            ""
        )
        val persistedEventFiles: ConcurrentHashMap<String, Array<URI>>? = Gson()
            .fromJson(
                persistedEventFilesResponse,
                EventFileMapType().type
            )
        return persistedEventFiles ?: ConcurrentHashMap()
    }

    /**
     * Loads the persisted event to file URI associations into the in-memory cache.
     *
     * @param context used to access the shared preferences
     */
    private fun initializeEventFiles(context: Context) {
        val persistedMap = loadPersistedEventFiles(context)
        DiagnosticLogger.logDebugTagged(
            "EVNT_FILES_DATA_MDL",
            "initializeEventFiles",
            when (persistedMap.isEmpty()) {
                true -> "Persisted Event Files Response is empty."
                else -> "Successfully grabbed persisted Event Files"
            }
        )
        // Called only while the cache is null, so it never replaces entries that are already
        // loaded.
        eventFileCache = persistedMap
    }

    private fun storeFilesForEvent(context: Context,
                                   eventName: String,
                                   uriArray: Array<URI>) {
        // EventFileMapCache might not be initialized
        if (eventFileCache == null) {
            initializeEventFiles(context)
        }
        // Replaces the event's whole array; persisting is left to the caller.
        eventFileCache?.put(eventName, uriArray)
    }

    private fun readFilesForEvent(context: Context,
                                  eventName: String): Array<URI> {
        // EventFileMapCache might not be initialized
        if (eventFileCache == null) {
            initializeEventFiles(context)
        }
        // An unknown event reads as an empty array, not null.
        return eventFileCache?.get(eventName) ?: emptyArray()
    }

    /**
     * Use this API for retrieving file URIs for a given Event
     */
    fun getFilesForEvent(context: Context, eventName: String): Array<URI> {
        // The clone keeps callers from changing the cached array.
        return readFilesForEvent(context, eventName).clone()
    }

    /**
     * Use this API for adding a file URI to an event
     */
    fun addFileForEvent(context: Context, eventName: String, uri: URI) {
        val existingFiles = readFilesForEvent(context, eventName)
        // URI equality decides duplicates; a repeated URI is only logged and nothing is saved.
        if (!existingFiles.contains(uri)) {
            // plus builds a new array and leaves the old one untouched, so [a, b] plus c gives [a,
            // b, c].
            val combinedFiles = existingFiles.plus(uri)
            storeFilesForEvent(context, eventName, combinedFiles)
            persistEventFiles(context)
        } else {
            DiagnosticLogger.logDebugTagged(
                "EVNT_FILES_DATA_MDL",
                "addURIForEvent",
                "URI for \"${uri.path.substringAfterLast(File.separator)}\" already exists for Event: $eventName"
            )
        }
    }

    fun removeFileForEvent(context: Context, eventName: String, uri: URI) {
        val existingFiles = readFilesForEvent(context, eventName)
        // Removes every equal URI. An absent URI still rewrites and persists the same list, and an
        // event with no files left stays as an empty array.
        val filteredFiles = existingFiles.filter { it != uri }

        storeFilesForEvent(context, eventName, filteredFiles.toTypedArray())
        persistEventFiles(context)
    }
}
