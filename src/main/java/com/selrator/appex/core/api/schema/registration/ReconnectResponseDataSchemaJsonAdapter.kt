/*
 * Converts ReconnectResponseDataSchema to and from a JSON object holding two required strings.
 * fromJson gathers both values in any order. It throws on an explicit null as soon as the value is
 * read, and on a missing key once the object has been closed. toJson writes mobileToken and then
 * refreshToken. Instances of this type appear nested as the data field of ReconnectResponseSchema.
 */
package com.selrator.appex.core.api.schema.registration

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as JsonUtil

class ReconnectResponseDataSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<ReconnectResponseDataSchema>() {

    /**
     * Index 0 is mobileToken and index 1 is refreshToken in the when branches below.
     */
    private val options = JsonReader.Options.of("mobileToken", "refreshToken")

    private val stringAdapter: JsonAdapter<String> =
        MoshiAdapters.createAdapter(moshi, String::class.java, "mobileToken", "adapter(...)")

    override fun toString(): String =
        StringConcat.concatWithCapacity(49, "GeneratedJsonAdapter(ReconnectResponseDataSchema)", "toString(...)")

    @Suppress("DuplicatedCode")
    override fun fromJson(reader: JsonReader): ReconnectResponseDataSchema {
        reader.beginObject()
        var localMobileToken: String? = null
        var localRefreshToken: String? = null

        while (reader.hasNext()) {

            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A null here fails at once, with the JSON name and reader path, before the
                    // other key is looked at.
                    localMobileToken = stringAdapter.fromJson(reader)
                    if (localMobileToken == null) {
                        val throwAbsentNonNull = JsonUtil.unexpectedNull("mobileToken", "mobileToken", reader)
                        throw throwAbsentNonNull
                    }
                }

                1 -> {
                    localRefreshToken = stringAdapter.fromJson(reader)
                    if (localRefreshToken == null) {
                        val throwAbsentNonNull = JsonUtil.unexpectedNull("refreshToken", "refreshToken", reader)
                        throw throwAbsentNonNull
                    }
                }

                else -> {}
            }
        }

        reader.endObject()

        // These checks run after endObject, so the whole object is consumed before failing. For
        // example, {"mobileToken":"a"} passes the first check and then reports refreshToken as
        // missing.
        if (localMobileToken == null) {
            val throwMissingNonNull = JsonUtil.missingProperty("mobileToken", "mobileToken", reader)
            throw throwMissingNonNull
        }
        if (localRefreshToken == null) {
            val throwMissingNonNull = JsonUtil.missingProperty("refreshToken", "refreshToken", reader)
            throw throwMissingNonNull
        }

        // Both locals are smart-cast to String after the checks above.
        val instance = ReconnectResponseDataSchema(
            mobileToken = localMobileToken,
            refreshToken = localRefreshToken
        )

        return instance
    }

    override fun toJson(writer: JsonWriter, schema: ReconnectResponseDataSchema?) {
        // Writing a null schema is refused; use nullSafe() for a nullable value.
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mobileToken")
        stringAdapter.toJson(writer, schema.mobileToken)
        writer.name("refreshToken")
        stringAdapter.toJson(writer, schema.refreshToken)
        writer.endObject()
    }
}
