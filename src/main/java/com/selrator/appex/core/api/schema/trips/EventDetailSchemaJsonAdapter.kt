/*
 * Converts EventDetailSchema to and from JSON by hand, passing each value to an adapter obtained
 * from the Moshi instance given to the constructor. fromJson streams the object key by key and
 * matches names against the options table. It keeps the last value seen for each key and skips
 * unknown keys. Only after the closing brace does it check that every required value arrived, and
 * then it calls the constructor. toJson writes all eleven keys in a fixed order. The positions in
 * options and the numbered when branches in fromJson must stay in step.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonErrors

/**
 * One instance can serve any number of reads and writes, because its fields are set once at
 * construction and fromJson keeps all per-call state in local variables.
 */
class EventDetailSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<EventDetailSchema>() {
    /**
     * This is the key table that selectName matches against. The position of each name is the
     * branch number used in fromJson, so reordering the names without renumbering the branches
     * would store values in the wrong properties.
     */
    private val options: JsonReader.Options
    /**
     * Built from the primitive int class and shared by type and gpsSignalStrength.
     */
    private val intAdapter: JsonAdapter<Int> = MoshiAdapters.createAdapter(
        moshi,
        Int::class.javaPrimitiveType!!,
        "type",
        "adapter(...)"
    )
    /**
     * Shared by duration, speedChange and milesDriven.
     */
    private val doubleAdapter: JsonAdapter<Double> = MoshiAdapters.createAdapter(
        moshi,
        Double::class.javaPrimitiveType!!,
        "duration",
        "adapter(...)"
    )
    /**
     * Shared by startLocation and endLocation, so both nested objects are read and written the
     * same way.
     */
    private val tripLocationSchemaAdapter: JsonAdapter<TripLocationSchema> = MoshiAdapters.createAdapter(
        moshi,
        TripLocationSchema::class.java,
        "startLocation",
        "adapter(...)"
    )
    /**
     * Used for the two required timestamps; fromJson turns a null result from it into an error.
     */
    private val stringAdapter: JsonAdapter<String> = MoshiAdapters.createAdapter(
        moshi,
        String::class.java,
        "startTimestamp",
        "adapter(...)"
    )
    private val floatAdapter: JsonAdapter<Float> = MoshiAdapters.createAdapter(
        moshi,
        Float::class.javaPrimitiveType!!,
        "sampleSpeed",
        "adapter(...)"
    )
    /**
     * Kept separate from stringAdapter because sensorMethod is the one property that may be null,
     * both when read and when written.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = MoshiAdapters.createAdapter(
        moshi,
        String::class.java,
        "sensorMethod",
        "adapter(...)"
    )

    init {
        options = JsonReader.Options.of(
            "type",
            "duration",
            "startLocation",
            "endLocation",
            "startTimestamp",
            "endTimestamp",
            "sampleSpeed",
            "speedChange",
            "milesDriven",
            "gpsSignalStrength",
            "sensorMethod"
        )
    }

    /**
     * Each property starts as null, so null means "not yet seen". A required value can fail in two
     * places: a null read inside the loop fails at once with unexpectedNull, and a key that never
     * appeared fails after endObject with missingProperty. For example, {"type":2,"duration":1.5}
     * with no other keys gets through the loop and then fails on startLocation, the first missing
     * check in order.
     */
    override fun fromJson(reader: JsonReader): EventDetailSchema {
        var type: Int? = null
        var duration: Double? = null
        var startLocation: TripLocationSchema? = null
        var endLocation: TripLocationSchema? = null
        var startTimestamp: String? = null
        var endTimestamp: String? = null
        var sampleSpeed: Float? = null
        var speedChange: Double? = null
        var milesDriven: Double? = null
        var gpsSignalStrength: Int? = null
        var sensorMethod: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name that is not listed.
            // A key repeated in the input runs its branch again, so the last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // The name and value of an unknown key are both consumed, so the reader stays
                    // positioned on the next key and extra keys in the input do not fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = intAdapter.fromJson(reader)
                    // A null from the adapter for a required key is rejected here, with the
                    // property name and the reader's path, rather than treated as absent; the same
                    // check repeats in every required branch.
                    if (type == null) {
                        throw JsonErrors.unexpectedNull(
                            "type",
                            "type",
                            reader
                        )
                    }
                }
                1 -> {
                    duration = doubleAdapter.fromJson(reader)
                    if (duration == null) {
                        throw JsonErrors.unexpectedNull(
                            "duration",
                            "duration",
                            reader
                        )
                    }
                }
                2 -> {
                    startLocation = tripLocationSchemaAdapter.fromJson(reader)
                    if (startLocation == null) {
                        throw JsonErrors.unexpectedNull(
                            "startLocation",
                            "startLocation",
                            reader
                        )
                    }
                }
                3 -> {
                    endLocation = tripLocationSchemaAdapter.fromJson(reader)
                    if (endLocation == null) {
                        throw JsonErrors.unexpectedNull(
                            "endLocation",
                            "endLocation",
                            reader
                        )
                    }
                }
                4 -> {
                    startTimestamp = stringAdapter.fromJson(reader)
                    if (startTimestamp == null) {
                        throw JsonErrors.unexpectedNull(
                            "startTimestamp",
                            "startTimestamp",
                            reader
                        )
                    }
                }
                5 -> {
                    endTimestamp = stringAdapter.fromJson(reader)
                    if (endTimestamp == null) {
                        throw JsonErrors.unexpectedNull(
                            "endTimestamp",
                            "endTimestamp",
                            reader
                        )
                    }
                }
                6 -> {
                    sampleSpeed = floatAdapter.fromJson(reader)
                    if (sampleSpeed == null) {
                        throw JsonErrors.unexpectedNull(
                            "sampleSpeed",
                            "sampleSpeed",
                            reader
                        )
                    }
                }
                7 -> {
                    speedChange = doubleAdapter.fromJson(reader)
                    if (speedChange == null) {
                        throw JsonErrors.unexpectedNull(
                            "speedChange",
                            "speedChange",
                            reader
                        )
                    }
                }
                8 -> {
                    milesDriven = doubleAdapter.fromJson(reader)
                    if (milesDriven == null) {
                        throw JsonErrors.unexpectedNull(
                            "milesDriven",
                            "milesDriven",
                            reader
                        )
                    }
                }
                9 -> {
                    gpsSignalStrength = intAdapter.fromJson(reader)
                    if (gpsSignalStrength == null) {
                        throw JsonErrors.unexpectedNull(
                            "gpsSignalStrength",
                            "gpsSignalStrength",
                            reader
                        )
                    }
                }
                // There is no null check here: a null read is stored as is, and a missing key
                // leaves sensorMethod null, which the constructor accepts.
                10 -> sensorMethod = nullableStringAdapter.fromJson(reader)
            }
        }
        // The object is closed before the checks, so every key has had its chance to appear;
        // sensorMethod is the only property left unchecked.
        reader.endObject()
        if (type == null) {
            throw JsonErrors.missingProperty("type", "type", reader)
        }
        if (duration == null) {
            throw JsonErrors.missingProperty("duration", "duration", reader)
        }
        if (startLocation == null) {
            throw JsonErrors.missingProperty(
                "startLocation",
                "startLocation",
                reader
            )
        }
        if (endLocation == null) {
            throw JsonErrors.missingProperty("endLocation", "endLocation", reader)
        }
        if (startTimestamp == null) {
            throw JsonErrors.missingProperty(
                "startTimestamp",
                "startTimestamp",
                reader
            )
        }
        if (endTimestamp == null) {
            throw JsonErrors.missingProperty("endTimestamp", "endTimestamp", reader)
        }
        if (sampleSpeed == null) {
            throw JsonErrors.missingProperty(
                "sampleSpeed",
                "sampleSpeed",
                reader
            )
        }
        if (speedChange == null) {
            throw JsonErrors.missingProperty(
                "speedChange",
                "speedChange",
                reader
            )
        }
        if (milesDriven == null) {
            throw JsonErrors.missingProperty(
                "milesDriven",
                "milesDriven",
                reader
            )
        }
        if (gpsSignalStrength == null) {
            throw JsonErrors.missingProperty(
                "gpsSignalStrength",
                "gpsSignalStrength",
                reader
            )
        }
        // By this point the checks above have smart-cast the ten required locals to non-null, so
        // they pass straight into the non-null constructor parameters.
        return EventDetailSchema(
            type = type,
            duration = duration,
            startLocation = startLocation,
            endLocation = endLocation,
            startTimestamp = startTimestamp,
            endTimestamp = endTimestamp,
            sampleSpeed = sampleSpeed,
            speedChange = speedChange,
            milesDriven = milesDriven,
            gpsSignalStrength = gpsSignalStrength,
            sensorMethod = sensorMethod
        )
    }

    /**
     * Writes every property in the same order as options, with no value checks, since the schema's
     * non-null Kotlin types already rule out null except for sensorMethod.
     */
    override fun toJson(writer: JsonWriter, schema: EventDetailSchema?) {
        if (schema == null) {
            // This adapter refuses a null object outright; callers that may hold a null value must
            // wrap the adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        intAdapter.toJson(writer, schema.type)
        writer.name("duration")
        doubleAdapter.toJson(writer, schema.duration)
        writer.name("startLocation")
        tripLocationSchemaAdapter.toJson(writer, schema.startLocation)
        writer.name("endLocation")
        tripLocationSchemaAdapter.toJson(writer, schema.endLocation)
        writer.name("startTimestamp")
        stringAdapter.toJson(writer, schema.startTimestamp)
        writer.name("endTimestamp")
        stringAdapter.toJson(writer, schema.endTimestamp)
        writer.name("sampleSpeed")
        floatAdapter.toJson(writer, schema.sampleSpeed)
        writer.name("speedChange")
        doubleAdapter.toJson(writer, schema.speedChange)
        writer.name("milesDriven")
        doubleAdapter.toJson(writer, schema.milesDriven)
        writer.name("gpsSignalStrength")
        intAdapter.toJson(writer, schema.gpsSignalStrength)
        // The name is always passed to the writer, and a null sensorMethod is handed to the
        // nullable adapter rather than skipped here.
        writer.name("sensorMethod")
        nullableStringAdapter.toJson(writer, schema.sensorMethod)
        writer.endObject()
    }

    override fun toString(): String {
        // Returns a fixed label naming the schema, built through the StringConcat helper.
        return StringConcat.concatWithCapacity(39, "GeneratedJsonAdapter(EventDetailSchema)", "toString(...)")
    }
}
