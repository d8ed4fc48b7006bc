/*
 * Maps the top-level JSON object, with its single data key, to FuelEfficiencySchema. The nested
 * object goes to the Moshi-supplied adapter for FuelEfficiencyDataSchema. Any other key is
 * skipped, so extra fields in a response don't stop parsing.
 */
package com.selrator.appex.core.api.schema.fuelefficiency

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FuelEfficiencySchemaJsonAdapter(moshi: Moshi) : JsonAdapter<FuelEfficiencySchema>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val nullableFuelEfficiencyDataSchemaAdapter: JsonAdapter<FuelEfficiencyDataSchema?> =
        moshi.adapter(FuelEfficiencyDataSchema::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(FuelEfficiencySchema)"

    override fun fromJson(reader: JsonReader): FuelEfficiencySchema {
        reader.beginObject()

        var data: FuelEfficiencyDataSchema? = null

        while (reader.hasNext()) {
            // Only index 0 exists. If data is absent or JSON null, the result carries a null data
            // field.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }

                0 -> data = nullableFuelEfficiencyDataSchemaAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        return FuelEfficiencySchema(data = data)
    }

    override fun toJson(writer: JsonWriter, value: FuelEfficiencySchema?) {
        // Throws instead of writing JSON null for a missing schema.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableFuelEfficiencyDataSchemaAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
