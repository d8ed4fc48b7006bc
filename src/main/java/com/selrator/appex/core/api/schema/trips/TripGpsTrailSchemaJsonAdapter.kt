/*
 * Converts TripGpsTrailSchema to and from JSON with Moshi. Writing emits the four fields in a
 * fixed order through per-type delegate adapters. Reading collects each field into a nullable
 * local, skips unknown keys, and builds the object only after the whole JSON object has been read.
 * The delegate adapters are created once in the constructor from the given Moshi instance, and
 * both directions reuse them.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonErrors

class TripGpsTrailSchemaJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TripGpsTrailSchema>() {
    /**
     * Order matters here: selectName returns 0 for accuracy through 3 for time, and the when
     * branches in fromJson rely on those indexes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("accuracy", "location", "speed", "time")

    /**
     * This adapter is shared by accuracy and speed, since both are Int.
     */
    private val intAdapter: JsonAdapter<Int> = MoshiAdapters.createAdapter(moshi, Int::class.java, "accuracy", "adapter(...)")

    private val tripLocationSchemaAdapter: JsonAdapter<TripLocationSchema> =
        MoshiAdapters.createAdapter(moshi, TripLocationSchema::class.java,
                "location", "adapter(...)")

    private val stringAdapter: JsonAdapter<String> = MoshiAdapters.createAdapter(moshi, String::class.java, "time", "adapter(...)")

    /**
     * A null root value is rejected with an exception instead of being written as JSON null.
     */
    override fun toJson(writer_: JsonWriter, value_: TripGpsTrailSchema?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer_.beginObject()
        writer_.name("accuracy")
        intAdapter.toJson(writer_, value_.accuracy)
        writer_.name("location")
        tripLocationSchemaAdapter.toJson(writer_, value_.location)
        writer_.name("speed")
        intAdapter.toJson(writer_, value_.speed)
        writer_.name("time")
        stringAdapter.toJson(writer_, value_.time)
        writer_.endObject()
    }


    override fun fromJson(reader_: JsonReader): TripGpsTrailSchema {
        // Each local stays null until its key is seen. If a key appears twice, the last value
        // wins.
        var accuracy: Int? = null
        var location: TripLocationSchema? = null
        var speed: Int? = null
        var time: String? = null
        reader_.beginObject()
        while (reader_.hasNext()) {
            when (reader_.selectName(options)) {
                -1 -> {
                    // Unknown name: skip it together with its value.
                    reader_.skipName()
                    reader_.skipValue()
                }
                // An explicit JSON null for a non-null field fails at once. For example,
                // "accuracy": null throws a JsonDataException that names accuracy.
                0 -> accuracy = intAdapter.fromJson(reader_) ?: throw JsonErrors.unexpectedNull("accuracy",
                    "accuracy", reader_)
                1 -> location = tripLocationSchemaAdapter.fromJson(reader_) ?: throw JsonErrors.unexpectedNull(
                    "location", "location", reader_)
                2 -> speed = intAdapter.fromJson(reader_) ?: throw JsonErrors.unexpectedNull("speed",
                    "speed", reader_)
                3 -> time = stringAdapter.fromJson(reader_) ?: throw JsonErrors.unexpectedNull("time",
                    "time", reader_)
            }
        }
        reader_.endObject()
        // Missing keys are detected only here, after endObject. For example,
        // {"accuracy":5,"speed":3,"time":"t"} fails with a missing-property error for location.
        return TripGpsTrailSchema(accuracy = accuracy ?: throw JsonErrors.missingProperty(
            "accuracy", "accuracy", reader_),
        location = location ?: throw JsonErrors.missingProperty("location", "location", reader_),
        speed = speed ?: throw JsonErrors.missingProperty("speed", "speed", reader_),
        time = time ?: throw JsonErrors.missingProperty("time", "time", reader_))
    }

    override fun toString(): String =
        StringConcat.concatWithCapacity(40, "GeneratedJsonAdapter(TripGpsTrailSchema)", "toString(...)")
}
