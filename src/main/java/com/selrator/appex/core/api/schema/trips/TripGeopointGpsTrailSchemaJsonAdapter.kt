/*
 * Converts TripGeopointGpsTrailSchema to and from a JSON object with five required fields.
 * fromJson collects time, location, speed, accuracy and bearing into nullable holders in whatever
 * order they arrive, and skips unknown keys. It delegates the nested location object to the
 * adapter that Moshi supplies for TripGeopointGpsLocationSchema, so that adapter's errors also
 * fail the whole sample. After the object closes, each holder must be set or missingProperty is
 * thrown. toJson writes the five fields in a fixed order.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonErrors

internal class TripGeopointGpsTrailSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<TripGeopointGpsTrailSchema>()
{
    /**
     * The branch numbers in fromJson follow this order: time 0, location 1, speed 2, accuracy 3,
     * bearing 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("time", "location", "speed",
            "accuracy", "bearing")

    private val stringAdapter: JsonAdapter<String> = MoshiAdapters.createAdapter(moshi,
            String::class.java, "time", "adapter(...)")

    /**
     * The nested location is parsed and written by this adapter, so a location without longitude
     * makes the whole trail sample fail.
     */
    private val tripGeopointGpsLocationSchemaAdapter: JsonAdapter<TripGeopointGpsLocationSchema> =
            MoshiAdapters.createAdapter(moshi, TripGeopointGpsLocationSchema::class.java, "location",
                    "adapter(...)")

    /**
     * Speed, accuracy and bearing all share this one Double adapter.
     */
    private val doubleAdapter: JsonAdapter<Double> = MoshiAdapters.createAdapter(moshi,
            Double::class.java, "speed", "adapter(...)")

    override fun toString(): String = StringConcat.concatWithCapacity(48,
            "GeneratedJsonAdapter(TripGeopointGpsTrailSchema)", "toString(...)")

    override fun fromJson(reader: JsonReader): TripGeopointGpsTrailSchema {
        var timeInner: String? = null
        var locationInner: TripGeopointGpsLocationSchema? = null
        var speedInner: Double? = null
        var accuracyInner: Double? = null
        var bearingInner: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A -1 result means the name matched none of the options; both the name and its value
            // must be skipped to keep the reader positioned at the next key.
            when (reader.selectName(options)) {
                // Unknown key: skip it and its value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> timeInner = stringAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("time", "time", reader)

                // A JSON null for location throws here, even though the nested adapter is never
                // asked to read an object.
                1 -> locationInner = tripGeopointGpsLocationSchemaAdapter.fromJson(reader)
                        ?: throw JsonErrors.unexpectedNull("location", "location", reader)

                // An explicit null for any numeric field throws at once instead of waiting for the
                // final check.
                2 -> speedInner = doubleAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("speed", "speed", reader)

                3 -> accuracyInner = doubleAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("accuracy",
                        "accuracy", reader)
                4 -> bearingInner = doubleAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("bearing",
                        "bearing", reader)
            }
        }
        reader.endObject()
        // Reached only after the closing brace, so a missing field is reported only once the whole
        // object has been consumed; {"time":"t","speed":1} fails first on location, the first
        // missing argument.
        var result = TripGeopointGpsTrailSchema(
        time = timeInner ?: throw JsonErrors.missingProperty("time", "time", reader),
        location = locationInner ?: throw JsonErrors.missingProperty("location", "location", reader),
        speed = speedInner ?: throw JsonErrors.missingProperty("speed", "speed", reader),
        accuracy = accuracyInner ?: throw JsonErrors.missingProperty("accuracy", "accuracy", reader),
        bearing = bearingInner ?: throw JsonErrors.missingProperty("bearing", "bearing", reader)
        )
        return result
    }

    /**
     * Rejects null input; write nullable trails through nullSafe().
     */
    override fun toJson(writer: JsonWriter, schema: TripGeopointGpsTrailSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every field is written on each call, with location nested as its own object between time
        // and speed.
        writer.beginObject()
        writer.name("time")
        this.stringAdapter.toJson(writer, schema.time)

        writer.name("location")
        this.tripGeopointGpsLocationSchemaAdapter.toJson(writer, schema.location)

        writer.name("speed")
        this.doubleAdapter.toJson(writer, schema.speed)

        writer.name("accuracy")
        this.doubleAdapter.toJson(writer, schema.accuracy)

        writer.name("bearing")
        this.doubleAdapter.toJson(writer, schema.bearing)

        writer.endObject()
    }
}
