/*
 * Maps TripRejectionSchema to and from a JSON object with a single key, translating between the
 * JSON key rejectReasonCode and the Kotlin property rejectionReasonCode. Unknown keys are skipped,
 * and a null or absent reason code throws. toJson writes the value back under the JSON name.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TripRejectionSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<TripRejectionSchema>() {
    private val options: JsonReader.Options = JsonReader.Options.of("rejectReasonCode")

    /**
     * The name given here is the Kotlin property name, not the JSON key matched through options.
     */
    private val stringAdapter = MoshiAdapters.createAdapter<String>(moshi, String::class.java, "rejectionReasonCode", "adapter(...)")

    override fun toString(): String {
        return StringConcat.concatWithCapacity(41, "GeneratedJsonAdapter(TripRejectionSchema)", "toString(...)")
    }

    override fun fromJson(reader: JsonReader): TripRejectionSchema {
        var rejectionReasonCode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Util takes the Kotlin property name first and the JSON key second, so the error
                // shows both spellings; an explicit null fails here at once.
                0 -> rejectionReasonCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rejectionReasonCode", "rejectReasonCode", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object lacking rejectReasonCode reaches this point with a null local and throws from
        // missingProperty.
        return TripRejectionSchema(
            rejectionReasonCode = rejectionReasonCode ?: throw Util.missingProperty("rejectionReasonCode", "rejectReasonCode", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: TripRejectionSchema?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rejectReasonCode")
        stringAdapter.toJson(writer, value_.rejectionReasonCode)
        writer.endObject()
    }
}
