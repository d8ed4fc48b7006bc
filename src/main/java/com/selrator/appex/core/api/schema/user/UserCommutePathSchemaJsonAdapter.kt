/*
 * Converts a UserCommutePathSchema to and from a JSON object with four required fields. fromJson
 * matches each key to an index through options, reads the value with the matching delegate adapter
 * into a nullable local, and builds the object only after endObject. A field is rejected in two
 * ways: a JSON null fails at once, and a key that never appeared fails after the loop. toJson
 * writes the same four names in a fixed order. pathId and pathCount share one Int adapter.
 */
package com.selrator.appex.core.api.schema.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as JsonErrors

class UserCommutePathSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<UserCommutePathSchema>() {
    /**
     * selectName returns the position of a name in this list, so the order here must match the
     * when branches 0 to 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pathId", "pathLatestTrip", "pathCount", "pathProbability")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pathId")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "pathLatestTrip")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "pathProbability")

    override fun toString(): String = "GeneratedJsonAdapter(UserCommutePathSchema)"

    override fun fromJson(reader: JsonReader): UserCommutePathSchema {
        reader.beginObject()
        // Each local starts as null, which marks a key not yet seen; if a key repeats, the later
        // value overwrites the earlier one.
        var pathId: Int? = null
        var pathLatestTrip: String? = null
        var pathCount: Int? = null
        var pathProbability: Double? = null
        
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {   // UNKNOWN_NAME
      // Keys not in options are skipped, name and then value, so extra fields in the input do not
      // fail the parse.
      reader.skipName()
      reader.skipValue()
    }
                // An explicit null for a required field throws here, before the object is
                // finished.
                0 -> pathId = intAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("pathId", "pathId", reader)
        1 -> pathLatestTrip = stringAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("pathLatestTrip", "pathLatestTrip", reader)
        2 -> pathCount = intAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("pathCount", "pathCount", reader)
        3 -> pathProbability = doubleAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("pathProbability", "pathProbability", reader)
      }
        }
        reader.endObject()
        // A key that was absent is still null, so it throws missingProperty; for example, input
        // without "pathProbability" fails on that field.
        return UserCommutePathSchema(
                pathId = pathId ?: throw JsonErrors.missingProperty("pathId", "pathId", reader),
        pathLatestTrip = pathLatestTrip ?: throw JsonErrors.missingProperty("pathLatestTrip", "pathLatestTrip", reader),
        pathCount = pathCount ?: throw JsonErrors.missingProperty("pathCount", "pathCount", reader),
        pathProbability = pathProbability ?: throw JsonErrors.missingProperty("pathProbability", "pathProbability", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserCommutePathSchema?) {
        if (value_ == null) {
            // A null value is rejected here; callers that need to write null must wrap the adapter
            // with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in this fixed order, whatever order they had when read.
        writer.beginObject()
        writer.name("pathId")
        intAdapter.toJson(writer, value_.pathId)
        writer.name("pathLatestTrip")
        stringAdapter.toJson(writer, value_.pathLatestTrip)
        writer.name("pathCount")
        intAdapter.toJson(writer, value_.pathCount)
        writer.name("pathProbability")
        doubleAdapter.toJson(writer, value_.pathProbability)
        writer.endObject()
    }
}
