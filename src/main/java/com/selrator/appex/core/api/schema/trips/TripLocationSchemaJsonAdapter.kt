/*
 * Reads and writes TripLocationSchema as a JSON object with two required double keys, using one
 * shared double adapter for both. fromJson accepts the keys in any order, skips unknown keys, and
 * throws if either key is null or absent. toJson writes longitude first, then latitude.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TripLocationSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<TripLocationSchema>() {
    private val options: JsonReader.Options = JsonReader.Options.of("longitude", "latitude")

    private val doubleAdapter = MoshiAdapters.createAdapter<Double>(moshi, Double::class.javaPrimitiveType!!, "longitude", "adapter(...)")

    override fun toString(): String {
        return StringConcat.concatWithCapacity(40, "GeneratedJsonAdapter(TripLocationSchema)", "toString(...)")
    }

    override fun fromJson(reader: JsonReader): TripLocationSchema {
        var longitude: Double? = null
        var latitude: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Example: {"latitude": 1.5, "alt": 3, "longitude": 2.0} yields index 1, then -1
            // (skipped), then 0, producing longitude 2.0 and latitude 1.5.
            when (reader.selectName(options)) {
                0 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "longitude", reader)
                1 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "latitude", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the object is detected only here, after the closing brace has been
        // read.
        return TripLocationSchema(
            longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
            latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: TripLocationSchema?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.endObject()
    }
}
