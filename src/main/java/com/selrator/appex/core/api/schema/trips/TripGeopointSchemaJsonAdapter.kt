/*
 * Converts TripGeopointSchema to and from a JSON object with two optional members, status and
 * geopointData, each handled by its own nested adapter. fromJson leaves either member null when
 * the key is absent or null and skips any other key. Because nothing is required, an empty object
 * {} parses into a schema with both members null. toJson writes status and then geopointData.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class TripGeopointSchemaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TripGeopointSchema>() {
    /**
     * Position 0 is status and position 1 is geopointData, which matches the when branches in
     * fromJson.
     */
    private val options = JsonReader.Options.of("status", "geopointData")

    /**
     * Reads and writes the nested status object. Its absence or null is accepted, so no null check
     * follows the calls in fromJson.
     */
    private val nullableTripGeopointStatusSchemaAdapter = MoshiAdapters.createAdapter<TripGeopointStatusSchema?>(moshi,
            TripGeopointStatusSchema::class.java, "status", "adapter(...)")

    private val nullableTripGeopointDataSchemaAdapter = MoshiAdapters.createAdapter<TripGeopointDataSchema?>(moshi,
            TripGeopointDataSchema::class.java, "geopointData", "adapter(...)")

    override fun toString(): String = StringConcat.concatWithCapacity(40,
            "GeneratedJsonAdapter(TripGeopointSchema)", "toString(...)")

    override fun fromJson(reader: JsonReader): TripGeopointSchema {
        var statusInner: TripGeopointStatusSchema? = null
        var geopointDataInner: TripGeopointDataSchema? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown key: skip it and its value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Null is stored without complaint, and a later duplicate status key replaces the
                // earlier one.
                0 -> statusInner =
                        this.nullableTripGeopointStatusSchemaAdapter.fromJson(reader)
                1 -> geopointDataInner =
                        this.nullableTripGeopointDataSchemaAdapter.fromJson(reader)
            }
        }

        reader.endObject()
        // The arguments are positional, so they must keep the constructor order: status first,
        // then geopointData.
        var result = TripGeopointSchema(
                statusInner,
                geopointDataInner
        )
        return result
    }

    /**
     * A null schema throws; callers that may pass null must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, schema: TripGeopointSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("status")
        this@TripGeopointSchemaJsonAdapter.nullableTripGeopointStatusSchemaAdapter.toJson(writer,
                schema.status)

        writer.name("geopointData")
        this@TripGeopointSchemaJsonAdapter.nullableTripGeopointDataSchemaAdapter.toJson(writer,
                schema.geopointData)

        writer.endObject()
    }
}
