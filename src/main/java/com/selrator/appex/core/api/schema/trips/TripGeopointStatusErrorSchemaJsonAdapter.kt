/*
 * Converts TripGeopointStatusErrorSchema, an object with optional code and message strings, to and
 * from JSON. Both fields go through one nullable String adapter. fromJson tolerates missing keys,
 * null values and unknown keys, so {"message":"m"} parses with code null. toJson writes code and
 * then message.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class TripGeopointStatusErrorSchemaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TripGeopointStatusErrorSchema>() {

    private val options = JsonReader.Options.of("code", "message")

    /**
     * Used for both code and message, even though only "code" is passed when it is created.
     */
    private val nullableStringAdapter = MoshiAdapters.createAdapter<String?>(moshi,
            String::class.java, "code", "adapter(...)")

    override fun toString(): String = StringConcat.concatWithCapacity(51,
            "GeneratedJsonAdapter(TripGeopointStatusErrorSchema)", "toString(...)")

    override fun fromJson(reader: JsonReader): TripGeopointStatusErrorSchema {
        var codeInner: String? = null
        var messageInner: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown key: skip it and its value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An absent or null code stays null; no error is raised for either field.
                0 -> codeInner = this.nullableStringAdapter.fromJson(reader)
                1 -> messageInner = this.nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Named arguments here, so the assignment does not depend on the constructor's parameter
        // order.
        var result = TripGeopointStatusErrorSchema(
        code = codeInner,
        message = messageInner
        )
        return result
    }

    /**
     * A null error entry cannot be written directly; wrap the adapter with nullSafe() for that.
     */
    override fun toJson(writer: JsonWriter, schema: TripGeopointStatusErrorSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("code")
        this@TripGeopointStatusErrorSchemaJsonAdapter.nullableStringAdapter.toJson(writer,
                schema.code)

        writer.name("message")
        this@TripGeopointStatusErrorSchemaJsonAdapter.nullableStringAdapter.toJson(writer,
                schema.message)

        writer.endObject()
    }
}
