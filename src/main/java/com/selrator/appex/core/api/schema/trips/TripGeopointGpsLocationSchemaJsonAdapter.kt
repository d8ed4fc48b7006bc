/*
 * Converts TripGeopointGpsLocationSchema to and from a JSON object with two numeric fields,
 * latitude and longitude. fromJson reads the keys in any order into local holders and skips keys
 * it does not know. It builds the schema only after the object is closed, so a missing or null
 * coordinate becomes a JSON error instead of a default value. toJson writes both fields back in a
 * fixed order through one shared Double adapter.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonErrors

internal class TripGeopointGpsLocationSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<TripGeopointGpsLocationSchema>() {
    /**
     * selectName returns the position of a name in this list, so 0 is latitude and 1 is longitude;
     * reordering the names means reordering the when branches too.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("latitude", "longitude")

    /**
     * Both coordinates are read and written through this single adapter.
     */
    private val doubleAdapter: JsonAdapter<Double> = MoshiAdapters.createAdapter(moshi,
            Double::class.java, "latitude", "adapter(...)")

    override fun toString(): String = StringConcat.concatWithCapacity(51,
            "GeneratedJsonAdapter(TripGeopointGpsLocationSchema)", "toString(...)")

    override fun fromJson(reader: JsonReader): TripGeopointGpsLocationSchema {
        var latitudeInner: Double? = null
        var longitudeInner: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown key: skip it and its value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws at once. A repeated key overwrites the earlier
                // value, so {"latitude":1,"latitude":2} keeps 2.
                0 -> latitudeInner = doubleAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("latitude",
                        "latitude", reader)
                1 -> longitudeInner = doubleAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("longitude",
                        "longitude", reader)
            }
        }
        reader.endObject()
        // The missing-key checks run only after endObject: {"latitude":1.5,"x":0} skips x, then
        // fails here with missingProperty for longitude.
        var result = TripGeopointGpsLocationSchema(
        latitude = latitudeInner ?: throw JsonErrors.missingProperty("latitude", "latitude", reader),
        longitude = longitudeInner ?: throw JsonErrors.missingProperty("longitude", "longitude", reader)
        )
        return result
    }

    /**
     * A null value is rejected rather than written, so callers that may pass null must wrap the
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, schema: TripGeopointGpsLocationSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("latitude")
        this.doubleAdapter.toJson(writer, schema.latitude)

        writer.name("longitude")
        this.doubleAdapter.toJson(writer, schema.longitude)

        writer.endObject()
    }
}
