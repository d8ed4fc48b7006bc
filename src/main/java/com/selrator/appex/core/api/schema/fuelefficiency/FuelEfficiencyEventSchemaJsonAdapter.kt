/*
 * Reads and writes FuelEfficiencyEventSchema as a JSON object with id and type keys, using Moshi's
 * Int and String adapters obtained once in the constructor. Parsing gathers values into locals and
 * builds the schema after the object closes. Writing emits both keys every time.
 */
package com.selrator.appex.core.api.schema.fuelefficiency

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FuelEfficiencyEventSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<FuelEfficiencyEventSchema>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "type")

    override fun toString(): String = "GeneratedJsonAdapter(FuelEfficiencyEventSchema)"

    override fun fromJson(reader: JsonReader): FuelEfficiencyEventSchema {
        reader.beginObject()

        var id: Int? = null
        var type: String? = null

        while (reader.hasNext()) {
            // Index 0 maps to id and index 1 to type, following the options list. Keys that don't
            // match are skipped, name and value, and missing keys stay null.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }

                0 -> id = nullableIntAdapter.fromJson(reader)

                1 -> type = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        return FuelEfficiencyEventSchema(id = id, type = type)
    }

    override fun toJson(writer: JsonWriter, value: FuelEfficiencyEventSchema?) {
        // A null schema can't be written here; callers that need to write null must use the
        // nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value.id)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
