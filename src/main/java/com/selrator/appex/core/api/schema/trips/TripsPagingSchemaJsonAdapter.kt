/*
 * Converts TripsPagingSchema to and from a JSON object holding one required integer count.
 * fromJson keeps count as a nullable Int so it can tell an absent key from one that was read. It
 * fails after the object ends if count was never set.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TripsPagingSchemaJsonAdapter (
    moshi: Moshi
) : JsonAdapter<TripsPagingSchema>() {
    private val options: JsonReader.Options = JsonReader.Options.of("count")

    private val intAdapter: JsonAdapter<Int> =
        MoshiAdapters.createAdapter(moshi, Integer.TYPE, "count", "adapter(...)")

    override fun toJson(writer: JsonWriter, schema: TripsPagingSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("count")
        intAdapter.toJson(writer, schema.count)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): TripsPagingSchema {
        var count: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // {"count": 3} stores 3, and a later duplicate key overwrites it. A null from
                    // the int adapter fails here with unexpectedNull.
                    count = (intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader))
                }

                -1 -> {
                    // Unknown keys are skipped, so {"count":2,"x":1} still decodes to a count of
                    // 2.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // This runs only after endObject, so {} throws missingProperty here instead of setting
        // count to 0.
        return TripsPagingSchema(
            count = (if (count != null) {
                count
            } else {
                throw Util.missingProperty("count", "count", reader)
            })
        )
    }

    override fun toString(): String {
        return StringConcat.concatWithCapacity(39, "GeneratedJsonAdapter(TripsPagingSchema)", "toString(...)")
    }
}
