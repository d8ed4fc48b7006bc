/*
 * Converts DeviceIdSchema to and from a JSON object with a single required "deviceId" string.
 * fromJson walks the object's keys, matches each against the options table and hands the value to
 * stringAdapter, then rejects an id that is null or absent. toJson writes the same key back
 * through the same adapter.
 */
package com.selrator.appex.core.api.schema.registration

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as JsonUtil

class DeviceIdSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceIdSchema>() {

    /**
     * Key table for selectName; index 0 selects the "deviceId" branch in fromJson.
     */
    private val options = JsonReader.Options.of("deviceId")

    private val stringAdapter: JsonAdapter<String> =
        MoshiAdapters.createAdapter(moshi, String::class.java, "deviceId", "adapter(...)")

    override fun toString(): String =
        StringConcat.concatWithCapacity(36, "GeneratedJsonAdapter(DeviceIdSchema)", "toString(...)")

    @Suppress("DuplicatedCode")
    override fun fromJson(reader: JsonReader): DeviceIdSchema {
        reader.beginObject()
        var localDeviceId: String? = null

        while (reader.hasNext()) {

            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is skipped as name and value together, so the reader stays
                    // positioned on the next entry.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    localDeviceId = stringAdapter.fromJson(reader)
                    // An explicit JSON null for the id fails here at once; if the key repeats, the
                    // last value wins.
                    if (localDeviceId == null) {
                        val throwAbsentNonNull = JsonUtil.unexpectedNull("deviceId", "deviceId", reader)
                        throw throwAbsentNonNull
                    }
                }

                else -> {}
            }
        }

        reader.endObject()

        // Reached when the object had no "deviceId" key at all, e.g. {}.
        if (localDeviceId == null) {
            val throwMissingNonNull = JsonUtil.missingProperty("deviceId", "deviceId", reader)
            throw throwMissingNonNull
        }

        val instance = DeviceIdSchema(deviceId = localDeviceId)

        return instance
    }

    override fun toJson(writer: JsonWriter, schema: DeviceIdSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("deviceId")
        stringAdapter.toJson(writer, schema.deviceId)
        writer.endObject()
    }
}
