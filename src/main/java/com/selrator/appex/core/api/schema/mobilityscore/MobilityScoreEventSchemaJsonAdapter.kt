/*
 * Reads and writes MobilityScoreEventSchema, an integer id and a string type, both required. Each
 * key is routed by its index in the options table to an Int or String adapter that is fetched once
 * from Moshi. Unknown keys are skipped, and encoding writes id, then type.
 */
package com.selrator.appex.core.api.schema.mobilityscore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter used for converting MobilityScoreEventSchema to JSON and vice versa.
 */
internal class MobilityScoreEventSchemaJsonAdapter(moshi: Moshi) :
    JsonAdapter<MobilityScoreEventSchema>() {
    /**
     * selectName returns 0 for id and 1 for type, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "type"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(), "id"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "type"
    )

    override fun fromJson(reader: JsonReader): MobilityScoreEventSchema {
        var id: Int? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The Int adapter accepts only numbers that fit an Int exactly, so 7 passes while
                // 7.5 or a value beyond Int range fails before the null check.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id", "id", reader
                )
                1 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // An absent id or type throws missingProperty here, and a JSON null has already thrown
        // unexpectedNull, so both fields are non-null once the object is built.
        return MobilityScoreEventSchema(
            id ?: throw Util.missingProperty(
                "id", "id", reader
            ), type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MobilityScoreEventSchema?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    /**
     * The builder size is only a starting capacity; the resulting text is fixed.
     */
    override fun toString(): String =
        StringBuilder(46).append("GeneratedJsonAdapter").append("(")
            .append("MobilityScoreEventSchema")
            .append(")").toString()
}
