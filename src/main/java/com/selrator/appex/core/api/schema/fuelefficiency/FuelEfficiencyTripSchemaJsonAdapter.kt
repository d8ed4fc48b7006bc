/*
 * Converts FuelEfficiencyTripSchema to and from JSON, with extra handling for tripStart, the one
 * constructor parameter that has a default. fromJson reads keys in any order into locals and uses
 * a bit mask to record whether tripStart appeared. If it did, the ordinary constructor is called.
 * Otherwise a reflected defaults constructor receives the mask, so Kotlin applies the default.
 * That constructor is looked up once and cached in constructorRef. toJson writes all eight keys in
 * a fixed order.
 */
package com.selrator.appex.core.api.schema.fuelefficiency

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util as ConstructorMarkers

class FuelEfficiencyTripSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<FuelEfficiencyTripSchema>() {
    /**
     * A key's position in this list is the index that selectName returns. tripStart must stay at
     * index 2, because the mask bit cleared for it is bit 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "orgId", "tripId", "tripStart", "score",
        "predictedGallonsUsed", "idealGallonsUsed", "gallonsUsedDelta", "events"
    )

    /**
     * One String adapter serves orgId, tripId and tripStart.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "orgId")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "score")

    private val nullableFloatAdapter: JsonAdapter<Float?> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "predictedGallonsUsed")

    private val nullableListOfFuelEfficiencyEventSchemaAdapter: JsonAdapter<List<FuelEfficiencyEventSchema>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, FuelEfficiencyEventSchema::class.java),
            emptySet(),
            "events"
        )

    /**
     * Caches the defaults constructor and is volatile, so a value written by one thread is seen by
     * others. Threads racing on the first lookup may each fetch the constructor, and the last
     * write stays.
     */
    @Volatile
    private var constructorRef: Constructor<FuelEfficiencyTripSchema>? = null

    override fun toString(): String = "GeneratedJsonAdapter(FuelEfficiencyTripSchema)"

    override fun fromJson(reader: JsonReader): FuelEfficiencyTripSchema {
        reader.beginObject()

        var orgId: String? = null
        var tripId: String? = null
        var tripStart: String? = null
        var score: Int? = null
        var predictedGallonsUsed: Float? = null
        var idealGallonsUsed: Float? = null
        var gallonsUsedDelta: Float? = null
        var events: List<FuelEfficiencyEventSchema>? = null
        // A set bit means the parameter was absent and its default value applies
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }

                0 -> orgId = nullableStringAdapter.fromJson(reader)

                1 -> tripId = nullableStringAdapter.fromJson(reader)

                // Clearing bit 2 marks tripStart as supplied: -1 and 0xFFFFFFFB leaves every bit
                // set except the one worth 4. This happens even when the JSON value is null, so an
                // explicit null counts as present.
                2 -> { tripStart = nullableStringAdapter.fromJson(reader); mask = mask and 0xFFFFFFFB.toInt() }

                3 -> score = nullableIntAdapter.fromJson(reader)

                4 -> predictedGallonsUsed = nullableFloatAdapter.fromJson(reader)

                5 -> idealGallonsUsed = nullableFloatAdapter.fromJson(reader)

                6 -> gallonsUsedDelta = nullableFloatAdapter.fromJson(reader)

                7 -> events = nullableListOfFuelEfficiencyEventSchemaAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // mask changes only in the tripStart branch, so it is either 0xFFFFFFFB (key seen) or -1
        // (key absent). The first case needs no reflection.
        if (mask == 0xFFFFFFFB.toInt()) {
            return FuelEfficiencyTripSchema(
                orgId, tripId, tripStart, score,
                predictedGallonsUsed, idealGallonsUsed, gallonsUsedDelta, events
            )
        }

        // Defaults are missing, so go through the synthetic defaults constructor
        val localConstructor = constructorRef ?: FuelEfficiencyTripSchema::class.java
            .getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java,
                Int::class.javaObjectType, Float::class.javaObjectType, Float::class.javaObjectType,
                Float::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
                ConstructorMarkers.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { constructorRef = it }

        // Arguments follow the parameter types looked up above: the eight fields, then the mask,
        // then null for the marker. For example, a trip without tripStart passes mask -1. Its set
        // bit 2 makes tripStart take the declared default, null.
        return localConstructor.newInstance(
            orgId, tripId, tripStart, score,
            predictedGallonsUsed, idealGallonsUsed, gallonsUsedDelta, events,
            mask, null
        )
    }

    override fun toJson(writer: JsonWriter, value: FuelEfficiencyTripSchema?) {
        // Null input throws rather than writing JSON null; nullSafe must wrap this adapter when
        // null has to be written.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("orgId")
        nullableStringAdapter.toJson(writer, value.orgId)
        writer.name("tripId")
        nullableStringAdapter.toJson(writer, value.tripId)
        writer.name("tripStart")
        nullableStringAdapter.toJson(writer, value.tripStart)
        writer.name("score")
        nullableIntAdapter.toJson(writer, value.score)
        writer.name("predictedGallonsUsed")
        nullableFloatAdapter.toJson(writer, value.predictedGallonsUsed)
        writer.name("idealGallonsUsed")
        nullableFloatAdapter.toJson(writer, value.idealGallonsUsed)
        writer.name("gallonsUsedDelta")
        nullableFloatAdapter.toJson(writer, value.gallonsUsedDelta)
        writer.name("events")
        nullableListOfFuelEfficiencyEventSchemaAdapter.toJson(writer, value.events)
        writer.endObject()
    }
}
