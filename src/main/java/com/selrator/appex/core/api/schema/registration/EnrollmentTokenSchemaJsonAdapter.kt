/*
 * Converts EnrollmentTokenSchema to and from a JSON object whose four string fields are all
 * required. fromJson reads keys in any order into nullable locals and fails at once when a value
 * is JSON null. After the object closes it checks each local again, so a key that never appeared
 * is reported by name, and only then builds the schema. toJson writes the four keys in a fixed
 * order using one shared stringAdapter.
 */
package com.selrator.appex.core.api.schema.registration

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as JsonUtil

class EnrollmentTokenSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<EnrollmentTokenSchema>() {

    /**
     * Indices 0 to 3 of this table select the branches in fromJson, so the order here must match
     * them.
     */
    private val options =
        JsonReader.Options.of("access_token", "token_type", "expires_in", "scope")

    /**
     * Shared by all four fields, even though only the "accessToken" name is passed when it is
     * created.
     */
    private val stringAdapter: JsonAdapter<String> =
        MoshiAdapters.createAdapter(moshi, String::class.java, "accessToken", "adapter(...)")

    override fun toString(): String =
        StringConcat.concatWithCapacity(43, "GeneratedJsonAdapter(EnrollmentTokenSchema)", "toString(...)")

    @Suppress("DuplicatedCode")
    override fun fromJson(reader: JsonReader): EnrollmentTokenSchema {
        reader.beginObject()
        var localAccessToken: String? = null
        var localTokenType: String? = null
        var localExpiresIn: String? = null
        var localScope: String? = null

        while (reader.hasNext()) {

            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside the table are dropped, so extra fields in the response do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    localAccessToken = stringAdapter.fromJson(reader)
                    // A value that is present but null fails immediately, naming both the Kotlin
                    // property and the JSON key; the same check repeats for each field below.
                    if (localAccessToken == null) {
                        val throwAbsentNonNull = JsonUtil.unexpectedNull("accessToken", "access_token", reader)
                        throw throwAbsentNonNull
                    }
                }

                1 -> {
                    localTokenType = stringAdapter.fromJson(reader)
                    if (localTokenType == null) {
                        val throwAbsentNonNull = JsonUtil.unexpectedNull("tokenType", "token_type", reader)
                        throw throwAbsentNonNull
                    }
                }

                2 -> {
                    localExpiresIn = stringAdapter.fromJson(reader)
                    if (localExpiresIn == null) {
                        val throwAbsentNonNull = JsonUtil.unexpectedNull("expiresIn", "expires_in", reader)
                        throw throwAbsentNonNull
                    }
                }

                3 -> {
                    localScope = stringAdapter.fromJson(reader)
                    if (localScope == null) {
                        val throwAbsentNonNull = JsonUtil.unexpectedNull("scope", "scope", reader)
                        throw throwAbsentNonNull
                    }
                }

                else -> {}
            }
        }

        reader.endObject()

        // Missing keys are checked in declaration order, so when several are absent the error
        // names the first, e.g. a missing access_token is reported before a missing scope.
        if (localAccessToken == null) {
            val throwMissingNonNull = JsonUtil.missingProperty("accessToken", "access_token", reader)
            throw throwMissingNonNull
        }
        if (localTokenType == null) {
            val throwMissingNonNull = JsonUtil.missingProperty("tokenType", "token_type", reader)
            throw throwMissingNonNull
        }
        if (localExpiresIn == null) {
            val throwMissingNonNull = JsonUtil.missingProperty("expiresIn", "expires_in", reader)
            throw throwMissingNonNull
        }
        if (localScope == null) {
            val throwMissingNonNull = JsonUtil.missingProperty("scope", "scope", reader)
            throw throwMissingNonNull
        }

        // Every local is known to be non-null by now, so the non-null constructor is called
        // without further checks.
        val instance = EnrollmentTokenSchema(
            accessToken = localAccessToken,
            tokenType = localTokenType,
            expiresIn = localExpiresIn,
            scope = localScope
        )

        return instance
    }

    override fun toJson(writer: JsonWriter, schema: EnrollmentTokenSchema?) {
        // A null schema is rejected rather than written as JSON null.
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, schema.accessToken)
        writer.name("token_type")
        stringAdapter.toJson(writer, schema.tokenType)
        writer.name("expires_in")
        stringAdapter.toJson(writer, schema.expiresIn)
        writer.name("scope")
        stringAdapter.toJson(writer, schema.scope)
        writer.endObject()
    }
}
