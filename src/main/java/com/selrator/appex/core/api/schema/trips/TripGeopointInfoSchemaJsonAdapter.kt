/*
 * Converts TripGeopointInfoSchema, an object with one optional gpsTrails array, to and from JSON.
 * The list adapter comes from Moshi for List of TripGeopointGpsTrailSchema, so each element is
 * handled by whatever adapter Moshi resolves for a trail sample. An absent key and an explicit
 * null both leave gpsTrails null, while an empty array gives an empty list.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class TripGeopointInfoSchemaJsonAdapter(moshi: Moshi): JsonAdapter<TripGeopointInfoSchema>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("gpsTrails")

    /**
     * The parameterized List type is needed because a plain List class would lose the element type
     * that Moshi uses to choose the element adapter.
     */
    private val nullableListOfTripGeopointGpsTrailSchemaAdapter: JsonAdapter<List<TripGeopointGpsTrailSchema>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            TripGeopointGpsTrailSchema::class.java), emptySet(), "gpsTrails")

    override fun toString(): String = StringConcat.concatWithCapacity(44,
            "GeneratedJsonAdapter(TripGeopointInfoSchema)", "toString(...)")

    override fun fromJson(reader: JsonReader): TripGeopointInfoSchema {
        var gpsTrailsInner: List<TripGeopointGpsTrailSchema>? = null
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown key: skip it and its value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Unlike the required fields elsewhere, a null here is accepted and stored as is;
                // one malformed element still fails the whole parse.
                0 -> gpsTrailsInner = nullableListOfTripGeopointGpsTrailSchemaAdapter.fromJson(reader)
            }
        }

        reader.endObject()
        // No missing-key check: {} yields gpsTrails null.
        var result = TripGeopointInfoSchema(
                gpsTrails = gpsTrailsInner
        )
        return result
    }

    /**
     * Throws on a null schema; a null gpsTrails inside a schema is instead passed to the list
     * adapter.
     */
    override fun toJson(writer: JsonWriter, schema: TripGeopointInfoSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("gpsTrails")
        this@TripGeopointInfoSchemaJsonAdapter.nullableListOfTripGeopointGpsTrailSchemaAdapter.toJson(writer,
                schema.gpsTrails)

        writer.endObject()
    }
}
