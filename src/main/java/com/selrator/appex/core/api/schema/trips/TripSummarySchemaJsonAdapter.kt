/*
 * Converts TripSummarySchema to and from a JSON object with the keys status, data and paging,
 * handing each value to an adapter for that value's own schema type. The three adapters are
 * created once in the constructor and reused on every call. fromJson reads keys in any order and
 * skips unknown ones. It requires status and data, while paging may be left out. toJson writes all
 * three keys in a fixed order.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TripSummarySchemaJsonAdapter (
    moshi: Moshi
) : JsonAdapter<TripSummarySchema>() {
    /**
     * The order of these names sets the indexes that selectName returns in fromJson: 0 for status,
     * 1 for data, 2 for paging, and -1 for any name not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "data", "paging")

    private val tripsStatusSchemaAdapter: JsonAdapter<TripsStatusSchema> =
        MoshiAdapters.createAdapter(moshi, TripsStatusSchema::class.java, "status", "adapter(...)")

    private val tripsDataSchemaAdapter: JsonAdapter<TripsDataSchema> =
        MoshiAdapters.createAdapter(moshi, TripsDataSchema::class.java, "data", "adapter(...)")

    private val nullableTripsPagingSchemaAdapter: JsonAdapter<TripsPagingSchema> =
        MoshiAdapters.createAdapter(moshi, TripsPagingSchema::class.java, "paging", "adapter(...)")

    override fun toJson(writer: JsonWriter, schema: TripSummarySchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("status")
        tripsStatusSchemaAdapter.toJson(writer, schema.status)
        writer.name("data")
        tripsDataSchemaAdapter.toJson(writer, schema.`data`)
        writer.name("paging")
        nullableTripsPagingSchemaAdapter.toJson(writer, schema.paging)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): TripSummarySchema {
        var tripsStatusSchema: TripsStatusSchema? = null
        var tripsDataSchema: TripsDataSchema? = null
        var tripsPagingSchema: TripsPagingSchema? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present but whose adapter returns null fails here with
                // unexpectedNull, which is separate from a missing key; missing keys are caught
                // after the loop.
                0 -> tripsStatusSchema = tripsStatusSchemaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                1 -> tripsDataSchema = tripsDataSchemaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                // There is no null check, so paging stays null when the key is absent, and a null
                // returned by the adapter is kept.
                2 -> tripsPagingSchema = nullableTripsPagingSchemaAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key is consumed name first and then value, so the reader stays
                    // aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // These checks run only after endObject, so required keys may appear anywhere in the
        // object. A repeated key keeps its last value.
        tripsStatusSchema ?: throw Util.missingProperty("status", "status", reader)
        tripsDataSchema ?: throw Util.missingProperty("data_", "data", reader)

        return TripSummarySchema(
            status = tripsStatusSchema,
            data = tripsDataSchema,
            paging = tripsPagingSchema
        )
    }

    override fun toString(): String {
        return StringConcat.concatWithCapacity(39, "GeneratedJsonAdapter(TripSummarySchema)", "toString(...)")
    }
}
