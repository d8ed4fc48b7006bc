/*
 * Reads and writes ScoreDataSchema as a flat JSON object of twelve keys, none of them required.
 * Three adapters are built once from the Moshi instance and shared across fields by type. The
 * nullable-integer adapter serves the seven Int fields, the nullable-string adapter the four text
 * fields, and the nullable-float adapter totalMiles. fromJson has no missing or null checks, so a
 * key absent from the input simply leaves that property null.
 */
package com.selrator.appex.core.api.schema.score

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ScoreDataSchemaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScoreDataSchema>() {
    /**
     * The index of each name here is the number its when branch in fromJson uses, so inserting or
     * reordering a name means renumbering those branches. For example, "score" is index 5 and
     * "totalMiles" is index 9.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("brakingScore", "distractedDrivingScore",
        "earliestActiveDatetime", "latestActiveDatetime", "observedDays", "score", "speedingScore",
        "timeCalculated", "timeOfDayScore", "totalMiles", "tripCount", "userId"
    )

    /**
     * javaObjectType gives the boxed Integer class, so this adapter handles nullable Int values,
     * unlike the primitive type used for the required fields in the registration adapters.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = MoshiAdapters.createAdapter(moshi, Int::class.javaObjectType, "brakingScore",
        "adapter(...)"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = MoshiAdapters.createAdapter(moshi, String::class.java, "earliestActiveDatetime",
        "adapter(...)"
    )

    /**
     * Also uses the boxed type, here for totalMiles, the only Float field.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> = MoshiAdapters.createAdapter(moshi, Float::class.javaObjectType, "totalMiles",
        "adapter(...)"
    )

    override fun toString(): String =
        StringConcat.concatWithCapacity(37, "GeneratedJsonAdapter(ScoreDataSchema)", "toString(...)")


    override fun toJson(
        writer: JsonWriter,
        schema: ScoreDataSchema?
    ) {
        // All twelve keys are written below in a fixed order whatever their values, and null
        // fields are passed to the nullable adapters; only a null schema itself is rejected.
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("brakingScore")
        this.nullableIntAdapter.toJson(writer, schema.brakingScore)
        writer.name("distractedDrivingScore")
        this.nullableIntAdapter.toJson(writer, schema.distractedDrivingScore)
        writer.name("earliestActiveDatetime")
        this.nullableStringAdapter.toJson(writer, schema.earliestActiveDatetime)
        writer.name("latestActiveDatetime")
        this.nullableStringAdapter.toJson(writer, schema.latestActiveDatetime)
        writer.name("observedDays")
        this.nullableIntAdapter.toJson(writer, schema.observedDays)
        writer.name("score")
        this.nullableIntAdapter.toJson(writer, schema.score)
        writer.name("speedingScore")
        this.nullableIntAdapter.toJson(writer, schema.speedingScore)
        writer.name("timeCalculated")
        this.nullableStringAdapter.toJson(writer, schema.timeCalculated)
        writer.name("timeOfDayScore")
        this.nullableIntAdapter.toJson(writer, schema.timeOfDayScore)
        writer.name("totalMiles")
        this.nullableFloatAdapter.toJson(writer, schema.totalMiles)
        writer.name("tripCount")
        this.nullableIntAdapter.toJson(writer, schema.tripCount)
        writer.name("userId")
        this.nullableStringAdapter.toJson(writer, schema.userId)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ScoreDataSchema {
        var brakingScore: Int? = null
        var distractedDrivingScore: Int? = null
        var earliestActiveDatetime: String? = null
        var latestActiveDatetime: String? = null
        var observedDays: Int? = null
        var score: Int? = null
        var speedingScore: Int? = null
        var timeCalculated: String? = null
        var timeOfDayScore: Int? = null
        var totalMiles: Float? = null
        var tripCount: Int? = null
        var userId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys take the -1 branch and are skipped along with their values. Tracing
            // {"score":80,"totalMiles":12.5,"other":true}: score gets 80 from branch 5 and
            // totalMiles gets 12.5 from branch 9. The other key is dropped, and the remaining ten
            // fields stay null.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> brakingScore = this.nullableIntAdapter.fromJson(reader)
                1 -> distractedDrivingScore = this.nullableIntAdapter.fromJson(reader)
                2 -> earliestActiveDatetime = this.nullableStringAdapter.fromJson(reader)
                3 -> latestActiveDatetime = this.nullableStringAdapter.fromJson(reader)
                4 -> observedDays = this.nullableIntAdapter.fromJson(reader)
                5 -> score = this.nullableIntAdapter.fromJson(reader)
                6 -> speedingScore = this.nullableIntAdapter.fromJson(reader)
                7 -> timeCalculated = this.nullableStringAdapter.fromJson(reader)
                8 -> timeOfDayScore = this.nullableIntAdapter.fromJson(reader)
                9 -> totalMiles = this.nullableFloatAdapter.fromJson(reader)
                10 -> tripCount = this.nullableIntAdapter.fromJson(reader)
                11 -> userId = this.nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Arguments are passed by position in constructor order, so they must stay aligned with
        // the parameter list of ScoreDataSchema.
        return ScoreDataSchema(brakingScore, distractedDrivingScore, earliestActiveDatetime,
            latestActiveDatetime, observedDays, score, speedingScore, timeCalculated, timeOfDayScore,
            totalMiles, tripCount, userId)
    }
}
