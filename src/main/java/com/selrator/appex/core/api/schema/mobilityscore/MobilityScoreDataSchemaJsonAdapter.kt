/*
 * Reads and writes MobilityScoreDataSchema through Moshi's streaming reader and writer. Decoding
 * walks the object key by key, sends each known value to a child adapter that is built once from
 * the shared Moshi instance, and skips unknown keys. Both fields are required. Encoding always
 * writes averageScore first, then scores.
 */
package com.selrator.appex.core.api.schema.mobilityscore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter used for converting MobilityScoreDataSchema to JSON and vice versa.
 */
internal class MobilityScoreDataSchemaJsonAdapter(moshi: Moshi) :
    JsonAdapter<MobilityScoreDataSchema>() {
    /**
     * Each name's position sets what selectName returns below: averageScore is 0 and scores is 1,
     * so reordering these strings would break the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "averageScore", "scores"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(), "averageScore"
    )

    /**
     * Asking for the parameterized list type makes Moshi supply a list adapter that decodes each
     * element with the MobilityScoreSchema adapter.
     */
    private val listOfMobilityScoreSchemaAdapter: JsonAdapter<List<MobilityScoreSchema>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java, MobilityScoreSchema::class.java
            ), setOf(), "scores"
        )

    override fun fromJson(reader: JsonReader): MobilityScoreDataSchema {
        var averageScore: Int? = null
        var scores: List<MobilityScoreSchema>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> averageScore = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "averageScore", "averageScore", reader
                )
                1 -> scores = listOfMobilityScoreSchemaAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("scores", "scores", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key that never appeared leaves its local null, which throws missingProperty here; an
        // explicit JSON null has already failed with unexpectedNull inside the loop.
        return MobilityScoreDataSchema(
            averageScore ?: throw Util.missingProperty(
                "averageScore", "averageScore", reader
            ), scores ?: throw Util.missingProperty( "scores", "scores", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MobilityScoreDataSchema?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("averageScore")
        intAdapter.toJson(writer, value.averageScore)
        writer.name("scores")
        listOfMobilityScoreSchemaAdapter.toJson(writer, value.scores)
        writer.endObject()
    }

    /**
     * The builder size is only an initial capacity and does not change the text.
     */
    override fun toString(): String =
        StringBuilder(45).append("GeneratedJsonAdapter").append("(")
            .append("MobilityScoreDataSchema").append(")").toString()
}
