/*
 * Converts TripUpdatePropertiesSchema to and from a JSON object with two optional string keys,
 * using one shared string adapter for both. fromJson leaves a field null when its key is absent
 * and ignores unknown keys. toJson writes both keys in a fixed order.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TripUpdatePropertiesSchemaJsonAdapter (
    moshi: Moshi
) : JsonAdapter<TripUpdatePropertiesSchema>() {
    /**
     * Index 0 is the vehicle mode key and index 1 the driver/passenger key, matching the branches
     * of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userLabeledVehicleMode", "userLabeledDriverPassenger")

    private val nullableStringAdapter: JsonAdapter<String> =
        MoshiAdapters.createAdapter(moshi, String::class.java, "userLabeledVehicleMode", "adapter(...)")

    override fun toJson(writer: JsonWriter, schema: TripUpdatePropertiesSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("userLabeledVehicleMode")
        nullableStringAdapter.toJson(writer, schema.userLabeledVehicleMode)
        writer.name("userLabeledDriverPassenger")
        nullableStringAdapter.toJson(writer, schema.userLabeledDriverPassenger)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): TripUpdatePropertiesSchema {
        var userLabeledVehicleMode: String? = null
        var userLabeledDriverPassengerMode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> userLabeledVehicleMode = nullableStringAdapter.fromJson(reader)
                // A repeated key overwrites the earlier value, so two userLabeledVehicleMode
                // entries of "a" and then "b" give "b".
                1 -> userLabeledDriverPassengerMode = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // No field is required, so there is no missing-property check. An empty object {} yields
        // an instance with both values null, and a null from the string adapter is passed through
        // unchanged.
        return TripUpdatePropertiesSchema(
            userLabeledVehicleMode = userLabeledVehicleMode,
            userLabeledDriverPassenger = userLabeledDriverPassengerMode
        )
    }

    override fun toString(): String {
        return StringConcat.concatWithCapacity(48, "GeneratedJsonAdapter(TripUpdatePropertiesSchema)", "toString(...)")
    }
}
