/*
 * Reads and writes MobilityScoreErrorSchema, whose code and message are both required strings.
 * Decoding matches each key against the options table, decodes both values through one shared
 * String adapter and skips unknown keys. Encoding writes code, then message.
 */
package com.selrator.appex.core.api.schema.mobilityscore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter used for converting MobilityScoreErrorSchema to JSON and vice versa.
 */
internal class MobilityScoreErrorSchemaJsonAdapter(moshi: Moshi) :
    JsonAdapter<MobilityScoreErrorSchema>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "code", "message"
    )

    /**
     * This one String adapter serves both keys; the name argument does not limit which key it
     * reads.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "code"
    )

    override fun fromJson(reader: JsonReader): MobilityScoreErrorSchema {
        var code: String? = null
        var message: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is decoded again and overwrites the earlier value, so the last
            // occurrence wins.
            when (reader.selectName(options)) {
                0 -> code =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "code", "code", reader
                    )
                1 -> message = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull( "message", "message", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"code":"x"} ends with message still null and throws missingProperty here,
        // while {"message":null} has already thrown unexpectedNull inside the loop.
        return MobilityScoreErrorSchema(
            code ?: throw Util.missingProperty(
                "code", "code", reader
            ), message ?: throw Util.missingProperty("message", "message", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MobilityScoreErrorSchema?) {
        // Null is refused here rather than written as JSON null.
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(46).append("GeneratedJsonAdapter").append("(")
            .append("MobilityScoreErrorSchema").append(")").toString()
}
