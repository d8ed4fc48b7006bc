/*
 * Reads and writes the top-level MobilityScoreResponseSchema. Nested values are handed to adapters
 * requested from Moshi by type, and the nesting runs from response to data, to its list of score
 * records, to each record's list of events. Only status is required. Data and error may be absent,
 * and nothing checks which of them, if either, is set.
 */
package com.selrator.appex.core.api.schema.mobilityscore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter used for converting MobilityScoreResponseSchema to JSON and vice versa.
 */
internal class MobilityScoreResponseSchemaJsonAdapter(moshi: Moshi) :
    JsonAdapter<MobilityScoreResponseSchema>() {
    /**
     * selectName yields 0 for status, 1 for data and 2 for error; keep this order in step with the
     * when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "status", "data", "error"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(), "status"
    )

    private val nullableMobilityScoreDataSchemaAdapter: JsonAdapter<MobilityScoreDataSchema?> =
        moshi.adapter(
            MobilityScoreDataSchema::class.java, emptySet(), "data"
        )

    private val nullableMobilityScoreErrorSchemaAdapter: JsonAdapter<MobilityScoreErrorSchema?> =
        moshi.adapter(
            MobilityScoreErrorSchema::class.java, emptySet(), "error"
        )

    override fun fromJson(reader: JsonReader): MobilityScoreResponseSchema {
        var status: Int? = null
        var data: MobilityScoreDataSchema? = null
        var error: MobilityScoreErrorSchema? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // status is the only required key: a JSON null throws here, and an absent key
                // throws when the result is built.
                0 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "status", "status", reader
                )
                // Unlike status, these two branches make no null check: whatever the nested
                // adapter returns is stored as it is, and an absent key leaves the field null.
                1 -> data = nullableMobilityScoreDataSchemaAdapter.fromJson(reader)
                2 -> error = nullableMobilityScoreErrorSchemaAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"status":1,"error":{"code":"x","message":"y"}} yields null data and a filled
        // error, while an object with data but no status fails here.
        return MobilityScoreResponseSchema(
            status ?: throw Util.missingProperty(
                "status", "status", reader
            ), data, error
        )
    }

    override fun toJson(writer: JsonWriter, value: MobilityScoreResponseSchema?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        // A null data or error is passed straight to the nested adapter rather than being skipped
        // here.
        writer.name("data")
        nullableMobilityScoreDataSchemaAdapter.toJson(writer, value.data)
        writer.name("error")
        nullableMobilityScoreErrorSchemaAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    override fun toString(): String =
        StringBuilder(49).append("GeneratedJsonAdapter").append("(")
            .append("MobilityScoreResponseSchema").append(")").toString()
}
