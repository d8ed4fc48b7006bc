/*
 * Maps ReconnectRequestSchema to and from a JSON object with one required "deviceId" string.
 * fromJson loops over the keys, passes a match to stringAdapter and ignores the rest. It refuses
 * to build the schema if the id was null or never seen. toJson emits the single key with the
 * stored id.
 */
package com.selrator.appex.core.api.schema.registration

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as JsonUtil

class ReconnectRequestSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<ReconnectRequestSchema>() {

    /**
     * Only "deviceId" is recognised; selectName yields 0 for it and -1 for anything else.
     */
    private val options = JsonReader.Options.of("deviceId")

    private val stringAdapter: JsonAdapter<String> =
        MoshiAdapters.createAdapter(moshi, String::class.java, "deviceId", "adapter(...)")

    override fun toString(): String =
        StringConcat.concatWithCapacity(44, "GeneratedJsonAdapter(ReconnectRequestSchema)", "toString(...)")

    @Suppress("DuplicatedCode")
    override fun fromJson(reader: JsonReader): ReconnectRequestSchema {
        reader.beginObject()
        var localDeviceId: String? = null

        while (reader.hasNext()) {

            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // With a repeated key the later value overwrites the earlier one, and a null
                    // in either occurrence throws.
                    localDeviceId = stringAdapter.fromJson(reader)
                    if (localDeviceId == null) {
                        val throwAbsentNonNull = JsonUtil.unexpectedNull("deviceId", "deviceId", reader)
                        throw throwAbsentNonNull
                    }
                }

                else -> {}
            }
        }

        reader.endObject()

        // Covers an object without the key, such as {"other":1}, where the loop never assigned the
        // local.
        if (localDeviceId == null) {
            val throwMissingNonNull = JsonUtil.missingProperty("deviceId", "deviceId", reader)
            throw throwMissingNonNull
        }

        val instance = ReconnectRequestSchema(deviceId = localDeviceId)

        return instance
    }

    override fun toJson(writer: JsonWriter, schema: ReconnectRequestSchema?) {
        // A null schema is not written as JSON null; wrapping the adapter with nullSafe() is
        // required for that.
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("deviceId")
        stringAdapter.toJson(writer, schema.deviceId)
        writer.endObject()
    }
}
