/*
 * Reads and writes SessionUnenrollSchema as a JSON object with the keys status, data and message.
 * Only status is required: it must be present and non-null. data and message may be absent or null
 * and then stay null, so the two cases can't be told apart afterwards. The nested data object is
 * handed to a SessionUnenrollData adapter taken from the Moshi instance, so that adapter's rules
 * for userId and userEnrolled apply inside it.
 */
package com.selrator.appex.core.api.schema.registration

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonUtil

class SessionUnenrollSchemaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionUnenrollSchema>() {
    /**
     * Positions 0, 1 and 2 correspond to the when branches in fromJson, so reordering these names
     * means renumbering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "data", "message")

    private val intAdapter: JsonAdapter<Int> = MoshiAdapters.createAdapter(moshi,  Int::class.javaPrimitiveType, "status",
        "adapter(...)"
    )

    private val nullableSessionUnenrollDataAdapter: JsonAdapter<SessionUnenrollData?> = MoshiAdapters.createAdapter(moshi, SessionUnenrollData::class.java, "sessionData",
        "adapter(...)"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = MoshiAdapters.createAdapter(moshi, String::class.java, "message",
        "adapter(...)"
    )

    override fun toString(): String =
        StringConcat.concatWithCapacity(43, "GeneratedJsonAdapter(SessionUnenrollSchema)", "toString(...)")


    override fun toJson(
        writer: JsonWriter,
        schema: SessionUnenrollSchema?
    ) {
        // A null schema is rejected rather than written as JSON null; callers that need null
        // written must wrap the adapter with nullSafe().
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        this.intAdapter.toJson(writer, schema.status)
        writer.name("data")
        this.nullableSessionUnenrollDataAdapter.toJson(writer, schema.sessionData)
        writer.name("message")
        this.nullableStringAdapter.toJson(writer, schema.message)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): SessionUnenrollSchema {
        var status: Int? = null
        var sessionData: SessionUnenrollData? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    status = this.intAdapter.fromJson(reader)
                    // A present but null status fails immediately, while an absent one fails only
                    // after endObject, in the missingProperty check below.
                    status ?: throw JsonUtil.unexpectedNull("status", "status", reader)
                }

                1 -> sessionData = this.nullableSessionUnenrollDataAdapter.fromJson(reader)
                2 -> message = this.nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return SessionUnenrollSchema(status ?: throw JsonUtil.missingProperty("status", "status", reader
        ), sessionData, message)
    }
}
