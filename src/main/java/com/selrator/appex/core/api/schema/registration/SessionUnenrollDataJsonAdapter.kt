/*
 * Converts SessionUnenrollData to and from a JSON object whose keys are userId and userEnrolled;
 * the latter holds the Kotlin property enrolled. The options table and the two value adapters are
 * built once from the supplied Moshi instance and reused by every call. fromJson reads key by key
 * and builds the result only after the whole object is consumed, so both keys are required.
 */
package com.selrator.appex.core.api.schema.registration

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonUtil

class SessionUnenrollDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionUnenrollData>() {
    /**
     * Index 0 is userId and index 1 is userEnrolled, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "userEnrolled")

    private val stringAdapter: JsonAdapter<String> = MoshiAdapters.createAdapter(moshi, String::class.java, "userId",
        "adapter(...)"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = MoshiAdapters.createAdapter(moshi, Boolean::class.javaPrimitiveType, "enrolled",
        "adapter(...)"
    )

    override fun toString(): String =
        StringConcat.concatWithCapacity(41, "GeneratedJsonAdapter(SessionUnenrollData)", "toString(...)")


    override fun toJson(
        writer: JsonWriter,
        data: SessionUnenrollData?
    ) {
        if (data == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        this.stringAdapter.toJson(writer, data.userId)
        writer.name("userEnrolled")
        this.booleanAdapter.toJson(writer, data.enrolled)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): SessionUnenrollData {
        var userId: String? = null
        var enrolled: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for an unlisted key without consuming it, which is why
            // skipName and then skipValue are called. For
            // {"userId":"u1","x":5,"userEnrolled":true} the branches run 0, -1, 1. A repeated key
            // overwrites the earlier value.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    userId = this.stringAdapter.fromJson(reader)
                    userId ?: throw JsonUtil.unexpectedNull("userId", "userId", reader)
                }

                1 -> {
                    enrolled = this.booleanAdapter.fromJson(reader)
                    enrolled ?: throw JsonUtil.unexpectedNull("enrolled",
                        "userEnrolled", reader
                    )
                }
            }
        }
        reader.endObject()
        // A key that never appeared fails here, and the error reports both the property name and
        // the JSON name, for example enrolled and userEnrolled.
        return SessionUnenrollData(userId ?: throw JsonUtil.missingProperty("userId", "userId",
            reader
        ), enrolled ?: throw JsonUtil.missingProperty("enrolled", "userEnrolled",
            reader
        ))
    }
}
