/*
 * Converts logging events to and from JSON, wraps them in database models, and serializes
 * meta-info payloads, using Moshi adapters created lazily on first use. Event conversions log
 * failures and return null instead of throwing, so batch conversion silently drops unreadable
 * records.
 */
package com.selrator.appex.logging.convert

import android.util.Log
import androidx.annotation.VisibleForTesting
import com.selrator.appex.logging.data.Event
import com.selrator.appex.logging.data.db.table.EventModel
import com.selrator.appex.logging.http.request.LoggingMetaInfoRequest
import com.squareup.moshi.Moshi

class LoggingConverter
internal constructor(private val moshi: Moshi) {
    private val eventAdapter by lazy { moshi.adapter(Event::class.java) }
    private val payloadAdapter by lazy { moshi.adapter(LoggingMetaInfoRequest::class.java) }

    @VisibleForTesting
    internal fun eventToJson(event: Event): String? {
        return try {
            eventAdapter.toJson(event)
        } catch (ex: java.lang.Exception) {
            Log.e("Arity Logging", Log.getStackTraceString(ex))
            null
        }
    }

    fun eventToModel(event: Event) = eventToJson(event)?.let {
        EventModel(it)
    }

    @VisibleForTesting
    internal fun jsonToEvent(json: String): Event? {
        return try {
            eventAdapter.fromJson(json)
        } catch (ex: java.lang.Exception) {
            Log.e("Arity Logging", Log.getStackTraceString(ex))
            null
        }
    }

    fun modelToEvent(eventModel: EventModel): Event? {
        return jsonToEvent(eventModel.eventJson)
    }

    // Models whose JSON fails to parse or decodes to null are skipped, so the result can be
    // shorter than the input.
    fun modelsToEvents(models: List<EventModel>) = models.mapNotNull {
        modelToEvent(it)
    }

    // Unlike the event methods, serialization errors here are not caught and reach the caller.
    fun payloadToJson(payload: LoggingMetaInfoRequest): String =
        payloadAdapter.toJson(payload)
}
