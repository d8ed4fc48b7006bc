/*
 * Reads and writes MobilityScoreSchema, the per-trip record held in MobilityScoreDataSchema's
 * scores list, which itself holds a list of MobilityScoreEventSchema. Decoding routes each known
 * key by its options index to a String, Int or event-list adapter fetched once from Moshi. It
 * skips unknown keys and requires all five fields. Encoding writes the keys in the same order as
 * the options table.
 */
package com.selrator.appex.core.api.schema.mobilityscore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter used for converting MobilityScoreSchema to JSON and vice versa.
 */
internal class MobilityScoreSchemaJsonAdapter(moshi: Moshi) :
    JsonAdapter<MobilityScoreSchema>() {
    /**
     * selectName returns each name's position: orgId 0, tripId 1, tripStart 2, score 3 and events
     * 4, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "orgId", "tripId", "tripStart", "score", "events"
    )

    /**
     * This single String adapter decodes orgId, tripId and tripStart alike; the orgId argument
     * does not restrict it to that key.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "orgId"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(), "score"
    )

    /**
     * Each element of the events array is decoded by the event adapter. An empty array gives an
     * empty list, which is non-null and so passes the required check.
     */
    private val listOfMobilityScoreEventSchemaAdapter: JsonAdapter<List<MobilityScoreEventSchema>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java, MobilityScoreEventSchema::class.java
            ), emptySet(), "events"
        )

    override fun fromJson(reader: JsonReader): MobilityScoreSchema {
        var orgId: String? = null
        var tripId: String? = null
        var tripStart: String? = null
        var score: Int? = null
        var events: List<MobilityScoreEventSchema>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again, so the last occurrence wins, and a JSON null for any
            // key throws unexpectedNull.
            when (reader.selectName(options)) {
                0 -> orgId =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "orgId", "orgId", reader
                    )
                1 -> tripId =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "tripId", "tripId", reader
                    )
                // tripStart keeps whatever string the JSON holds, and no format is checked.
                2 -> tripStart =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "tripStart", "tripStart", reader
                    )
                // score must be a number that fits an Int exactly, so 87 passes and 87.5 fails
                // inside the Int adapter.
                3 -> score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "score", "score", reader
                )
                4 -> events = listOfMobilityScoreEventSchemaAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("events", "events", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The checks run in argument order, so an object lacking both tripId and events reports
        // tripId. For example, {"orgId":"a","tripId":"b","tripStart":"c","score":5,"events":[]}
        // builds fully.
        return MobilityScoreSchema(
            orgId ?: throw Util.missingProperty(
                "orgId", "orgId", reader
            ), tripId ?: throw Util.missingProperty(
                "tripId", "tripId", reader
            ), tripStart ?: throw Util.missingProperty(
                "tripStart", "tripStart", reader
            ), score ?: throw Util.missingProperty(
                "score", "score", reader
            ), events ?: throw Util.missingProperty(
                "events", "events", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: MobilityScoreSchema?) {
        // Null is refused here rather than written as JSON null.
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("orgId")
        stringAdapter.toJson(writer, value.orgId)
        writer.name("tripId")
        stringAdapter.toJson(writer, value.tripId)
        writer.name("tripStart")
        stringAdapter.toJson(writer, value.tripStart)
        writer.name("score")
        intAdapter.toJson(writer, value.score)
        writer.name("events")
        listOfMobilityScoreEventSchemaAdapter.toJson(writer, value.events)
        writer.endObject()
    }

    override fun toString(): String =
        StringBuilder(41).append("GeneratedJsonAdapter").append("(")
            .append("MobilityScoreSchema")
            .append(")").toString()
}
