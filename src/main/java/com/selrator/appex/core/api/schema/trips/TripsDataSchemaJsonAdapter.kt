/*
 * Converts TripsDataSchema to and from a JSON object with the keys since, until and trips. Both
 * strings share one string adapter. trips goes through a list adapter built from a parameterized
 * List<TripDataSchema> type, so each element is handled by the adapter Moshi resolves for
 * TripDataSchema. All three fields are optional: an absent key leaves its field null, and unknown
 * keys are skipped.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TripsDataSchemaJsonAdapter (
    moshi: Moshi
) : JsonAdapter<TripsDataSchema>() {
    private val options: JsonReader.Options = JsonReader.Options.of("since", "until", "trips")

    private val nullableStringAdapter: JsonAdapter<String?> =
        MoshiAdapters.createAdapter(moshi, String::class.java, "since", "adapter(...)")

    /**
     * Types.newParameterizedType keeps the element type that a raw List class would lose, so the
     * elements decode as TripDataSchema.
     */
    private val nullableListOfTripDataSchemaAdapter: JsonAdapter<List<TripDataSchema>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TripDataSchema::class.java), emptySet(), "trips")

    override fun toJson(writer: JsonWriter, schema: TripsDataSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("since")
        nullableStringAdapter.toJson(writer, schema.since)
        writer.name("until")
        nullableStringAdapter.toJson(writer, schema.until)
        writer.name("trips")
        nullableListOfTripDataSchemaAdapter.toJson(writer, schema.trips)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): TripsDataSchema {
        var since: String? = null
        var until: String? = null
        var trips: List<TripDataSchema>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> since = nullableStringAdapter.fromJson(reader)
                1 -> until = nullableStringAdapter.fromJson(reader)
                // An empty JSON array gives an empty list, which is different from the null left
                // when the key is missing or holds null.
                2 -> trips = nullableListOfTripDataSchemaAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return TripsDataSchema(
            since = since,
            until = until,
            trips = trips
        )
    }

    override fun toString(): String {
        return StringConcat.concatWithCapacity(37, "GeneratedJsonAdapter(TripsDataSchema)", "toString(...)")
    }
}
