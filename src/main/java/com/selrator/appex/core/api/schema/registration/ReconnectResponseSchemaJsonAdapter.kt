/*
 * Converts ReconnectResponseSchema to and from JSON with a required integer status and an optional
 * nested data object. fromJson hands status to intAdapter and data to the nested adapter, and
 * enforces presence only for status. toJson writes both keys and gives data, even when null, to
 * the nullable adapter.
 */
package com.selrator.appex.core.api.schema.registration

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as JsonUtil

class ReconnectResponseSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<ReconnectResponseSchema>() {

    private val options = JsonReader.Options.of("status", "data")

    /**
     * Built for the primitive int type, since status is a non-null Int.
     */
    private val intAdapter: JsonAdapter<Int> =
        MoshiAdapters.createAdapter(moshi, Int::class.javaPrimitiveType!!, "status", "adapter(...)")

    private val nullableReconnectResponseDataSchemaAdapter: JsonAdapter<ReconnectResponseDataSchema?> =
        MoshiAdapters.createAdapter(
            moshi,
            ReconnectResponseDataSchema::class.java,
            "data",
            "adapter(...)",
        )

    override fun toString(): String =
        StringConcat.concatWithCapacity(45, "GeneratedJsonAdapter(ReconnectResponseSchema)", "toString(...)")

    @Suppress("DuplicatedCode")
    override fun fromJson(reader: JsonReader): ReconnectResponseSchema {
        reader.beginObject()
        // Boxed Int? so that null can mean the status key has not been seen yet.
        var localStatus: Int? = null
        var localData: ReconnectResponseDataSchema? = null

        while (reader.hasNext()) {

            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    localStatus = intAdapter.fromJson(reader)
                    if (localStatus == null) {
                        val throwAbsentNonNull = JsonUtil.unexpectedNull("status", "status", reader)
                        throw throwAbsentNonNull
                    }
                }

                1 -> {
                    // No null check here: a JSON null and a missing data key both leave localData
                    // null, which the schema accepts.
                    localData = nullableReconnectResponseDataSchemaAdapter.fromJson(reader)
                }

                else -> {}
            }
        }

        reader.endObject()

        // Only status is mandatory. For example, {"data":null} fails here, while {"status":1}
        // builds a schema with data = null.
        if (localStatus == null) {
            val throwMissingNonNull = JsonUtil.missingProperty("status", "status", reader)
            throw throwMissingNonNull
        }
        val instance = ReconnectResponseSchema(
            status = localStatus,
            data = localData
        )

        return instance
    }

    override fun toJson(writer: JsonWriter, schema: ReconnectResponseSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        intAdapter.toJson(writer, schema.status)
        writer.name("data")
        // The "data" key is always written; when data is null the nullable adapter decides what
        // value follows it.
        nullableReconnectResponseDataSchemaAdapter.toJson(writer, schema.data)
        writer.endObject()
    }
}
