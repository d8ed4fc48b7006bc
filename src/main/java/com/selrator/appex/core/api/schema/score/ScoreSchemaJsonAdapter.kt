/*
 * Reads and writes ScoreSchema as a one-key JSON object whose data value is delegated to a
 * ScoreDataSchema adapter obtained from the Moshi instance; any other keys are skipped on read.
 */
package com.selrator.appex.core.api.schema.score

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonUtil

class ScoreSchemaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScoreSchema>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val scoreDataSchemaAdapter: JsonAdapter<ScoreDataSchema> = MoshiAdapters.createAdapter(moshi, ScoreDataSchema::class.java, "data",
        "adapter(...)"
    )

    override fun toString(): String =
        StringConcat.concatWithCapacity(33, "GeneratedJsonAdapter(ScoreSchema)", "toString(...)")


    override fun toJson(
        writer: JsonWriter,
        schema: ScoreSchema?
    ) {
        // A null ScoreSchema throws instead of writing JSON null; wrap the adapter with nullSafe()
        // to write null.
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        this.scoreDataSchemaAdapter.toJson(writer, schema.data)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ScoreSchema {
        var data: ScoreDataSchema? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    data = this.scoreDataSchemaAdapter.fromJson(reader)
                    // A data key holding null fails at once, with "data_" reported as the property
                    // name and "data" as the JSON key.
                    data ?: throw JsonUtil.unexpectedNull("data_", "data", reader)
                }
            }
        }
        reader.endObject()
        // If no data key appeared, the object is still read to its end before missingProperty
        // reports the gap, so {} and {"x":1} both fail here.
        return ScoreSchema(data ?: throw JsonUtil.missingProperty("data_", "data", reader))
    }
}
