/*
 * Reads and writes SessionRefreshSchema as a JSON object holding a status number and a nested
 * "data" object. Parsing the nested object is delegated to whichever adapter Moshi supplies for
 * SessionRefreshTokensSchema, so that adapter's rules also apply here. Both keys are mandatory and
 * non-null, and unknown keys are skipped.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SessionRefreshSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<SessionRefreshSchema>() {
    /**
     * Index 0 is status and index 1 is data, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options

    private val intAdapter: JsonAdapter<Int>

    private val sessionRefreshTokensSchemaAdapter: JsonAdapter<SessionRefreshTokensSchema>

    init {
        options = JsonReader.Options.of("status", "data")
        intAdapter = moshi.adapter(Int::class.java, emptySet(), "status")
        sessionRefreshTokensSchemaAdapter = moshi.adapter(SessionRefreshTokensSchema::class.java,
                emptySet(), "keys")
    }

    /**
     * 42 = 21 for "GeneratedJsonAdapter(" + 20 for the class name + 1 for ")".
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("SessionRefreshSchema").append(')') }

    override fun fromJson(reader: JsonReader): SessionRefreshSchema {
        var status: Int? = null
        var keys: SessionRefreshTokensSchema? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    status = intAdapter.fromJson(reader)
                    if (status == null) {
                        throw Util.unexpectedNull("status", "status", reader)
                    }
                }
                1 -> {
                    // The nested call consumes the whole data object. A JSON null there is
                    // rejected and reported against property keys and key data.
                    keys = sessionRefreshTokensSchemaAdapter.fromJson(reader)
                    if (keys == null) {
                        throw Util.unexpectedNull("keys", "data", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When both keys are missing, only status is reported because it is checked first.
        when {
            status == null -> {
                throw Util.missingProperty("status", "status", reader)
            }
            keys == null -> {
                throw Util.missingProperty("keys", "data", reader)
            }
            else -> {
                return SessionRefreshSchema(status = status, keys =
                keys)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: SessionRefreshSchema?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("status")
        intAdapter.toJson(writer, value_.status)
        writer.name("data")
        // The property keys is written back under the key "data", so output matches the input
        // shape.
        sessionRefreshTokensSchemaAdapter.toJson(writer, value_.keys)
        writer.endObject()
    }
}
