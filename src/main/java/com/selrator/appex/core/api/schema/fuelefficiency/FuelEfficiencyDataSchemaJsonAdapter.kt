/*
 * Converts FuelEfficiencyDataSchema to and from JSON objects, handing each field to a Moshi
 * adapter that is resolved once when this adapter is built. fromJson walks the object's keys and
 * fills local nullable variables. It builds the schema only after endObject, so keys may come in
 * any order. toJson writes both keys in a fixed order. Trips are read and written through the List
 * adapter, which uses whatever adapter Moshi supplies for FuelEfficiencyTripSchema.
 */
package com.selrator.appex.core.api.schema.fuelefficiency

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FuelEfficiencyDataSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<FuelEfficiencyDataSchema>() {
    /**
     * The order of keys here sets the indexes that selectName returns: averageScore is 0 and trips
     * is 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("averageScore", "trips")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "averageScore")

    private val nullableListOfFuelEfficiencyTripSchemaAdapter: JsonAdapter<List<FuelEfficiencyTripSchema>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, FuelEfficiencyTripSchema::class.java),
            emptySet(),
            "trips"
        )

    override fun toString(): String = "GeneratedJsonAdapter(FuelEfficiencyDataSchema)"

    override fun fromJson(reader: JsonReader): FuelEfficiencyDataSchema {
        reader.beginObject()

        var averageScore: Int? = null
        var trips: List<FuelEfficiencyTripSchema>? = null

        while (reader.hasNext()) {
            // An unknown key returns -1, and its name and value are both skipped. A repeated key
            // overwrites the earlier value, and a missing key leaves the field null.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }

                0 -> averageScore = nullableIntAdapter.fromJson(reader)

                1 -> trips = nullableListOfFuelEfficiencyTripSchemaAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        return FuelEfficiencyDataSchema(
            averageScore = averageScore,
            trips = trips
        )
    }

    override fun toJson(writer: JsonWriter, value: FuelEfficiencyDataSchema?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("averageScore")
        nullableIntAdapter.toJson(writer, value.averageScore)
        writer.name("trips")
        nullableListOfFuelEfficiencyTripSchemaAdapter.toJson(writer, value.trips)
        writer.endObject()
    }
}
