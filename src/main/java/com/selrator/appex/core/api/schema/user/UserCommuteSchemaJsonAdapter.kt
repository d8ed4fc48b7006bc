/*
 * Converts a UserCommuteSchema to and from a JSON object by handing each field to a delegate
 * adapter taken from the same Moshi instance. fromJson collects the eight required fields and
 * three optional ones into nullable locals and builds the object after endObject. A missing or
 * null required field throws. A missing or null optional field is left as null. toJson writes all
 * eleven keys in one fixed order and uses "latestTripId" as the key for tripId in both directions.
 */
package com.selrator.appex.core.api.schema.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util as JsonErrors

class UserCommuteSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<UserCommuteSchema>() {
    /**
     * Indices 0 to 10 returned by selectName follow this order and must stay aligned with the when
     * branches below.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("likelihood", "origin", "departureDayOfWeek",
      "departureTime", "destination", "arrivalDayOfWeek", "arrivalTime", "updatedTs", "commuteId",
      "latestTripId", "paths")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "likelihood")

    private val userOriginSchemaAdapter: JsonAdapter<UserOriginSchema> =
        moshi.adapter(UserOriginSchema::class.java, emptySet(), "origin")

    /**
     * Shared by departureDayOfWeek and arrivalDayOfWeek.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "departureDayOfWeek")

    /**
     * Shared by departureTime and arrivalTime.
     */
    private val userTimeSchemaAdapter: JsonAdapter<UserTimeSchema> =
        moshi.adapter(UserTimeSchema::class.java, emptySet(), "departureTime")

    private val userDestinationSchemaAdapter: JsonAdapter<UserDestinationSchema> =
        moshi.adapter(UserDestinationSchema::class.java, emptySet(), "destination")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "updatedTs")

    /**
     * Typed as nullable, so a JSON null for commuteId or latestTripId is kept as null instead of
     * throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "commuteId")

    /**
     * Built from the parameterized type List<UserCommutePathSchema>, so each element is parsed as
     * a UserCommutePathSchema.
     */
    private val nullableListOfUserCommutePathSchemaAdapter:
            JsonAdapter<List<UserCommutePathSchema>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            UserCommutePathSchema::class.java), emptySet(), "paths")

    override fun toString(): String = "GeneratedJsonAdapter(UserCommuteSchema)"

    override fun fromJson(reader: JsonReader): UserCommuteSchema {
        reader.beginObject()
        // Null marks a key not yet seen; a repeated key overwrites the earlier value.
        var likelihood: Double? = null
        var origin: UserOriginSchema? = null
        var departureDayOfWeek: Int? = null
        var departureTime: UserTimeSchema? = null
        var destination: UserDestinationSchema? = null
        var arrivalDayOfWeek: Int? = null
        var arrivalTime: UserTimeSchema? = null
        var updatedTs: String? = null
        var commuteId: String? = null
        var tripId: String? = null
        var paths: List<UserCommutePathSchema>? = null
        
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {   // UNKNOWN_NAME
      // Unknown keys are consumed, name then value, so the reader stays positioned on the next
      // property.
      reader.skipName()
      reader.skipValue()
    }
                // For required fields, a JSON null throws at once rather than being stored.
                0 -> likelihood = doubleAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("likelihood", "likelihood", reader)
        1 -> origin = userOriginSchemaAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("origin", "origin", reader)
        2 -> departureDayOfWeek = intAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("departureDayOfWeek", "departureDayOfWeek", reader)
        3 -> departureTime = userTimeSchemaAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("departureTime", "departureTime", reader)
        4 -> destination = userDestinationSchemaAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("destination", "destination", reader)
        5 -> arrivalDayOfWeek = intAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("arrivalDayOfWeek", "arrivalDayOfWeek", reader)
        6 -> arrivalTime = userTimeSchemaAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("arrivalTime", "arrivalTime", reader)
        7 -> updatedTs = stringAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("updatedTs", "updatedTs", reader)
        // The optional fields have no throw, so an explicit null and an absent key both give null.
        8 -> commuteId = nullableStringAdapter.fromJson(reader)
        9 -> tripId = nullableStringAdapter.fromJson(reader)
        10 -> paths = nullableListOfUserCommutePathSchemaAdapter.fromJson(reader)
      }
        }
        reader.endObject()
        // Only the eight required fields are checked here; for example, input that has every field
        // except "updatedTs" throws missingProperty for updatedTs.
        return UserCommuteSchema(
                likelihood = likelihood ?: throw JsonErrors.missingProperty("likelihood", "likelihood", reader),
        origin = origin ?: throw JsonErrors.missingProperty("origin", "origin", reader),
        departureDayOfWeek = departureDayOfWeek ?: throw JsonErrors.missingProperty("departureDayOfWeek",
        "departureDayOfWeek", reader),
        departureTime = departureTime ?: throw JsonErrors.missingProperty("departureTime", "departureTime", reader),
        destination = destination ?: throw JsonErrors.missingProperty("destination", "destination", reader),
        arrivalDayOfWeek = arrivalDayOfWeek ?: throw JsonErrors.missingProperty("arrivalDayOfWeek", "arrivalDayOfWeek",
      reader),
        arrivalTime = arrivalTime ?: throw JsonErrors.missingProperty("arrivalTime", "arrivalTime", reader),
        updatedTs = updatedTs ?: throw JsonErrors.missingProperty("updatedTs", "updatedTs", reader),
        commuteId = commuteId,
        tripId = tripId,
        paths = paths
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserCommuteSchema?) {
        // A null top-level value is rejected; wrap with nullSafe() to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
          "values.")
        }
        writer.beginObject()
        writer.name("likelihood")
        doubleAdapter.toJson(writer, value_.likelihood)
        writer.name("origin")
        userOriginSchemaAdapter.toJson(writer, value_.origin)
        writer.name("departureDayOfWeek")
        intAdapter.toJson(writer, value_.departureDayOfWeek)
        writer.name("departureTime")
        userTimeSchemaAdapter.toJson(writer, value_.departureTime)
        writer.name("destination")
        userDestinationSchemaAdapter.toJson(writer, value_.destination)
        writer.name("arrivalDayOfWeek")
        intAdapter.toJson(writer, value_.arrivalDayOfWeek)
        writer.name("arrivalTime")
        userTimeSchemaAdapter.toJson(writer, value_.arrivalTime)
        writer.name("updatedTs")
        stringAdapter.toJson(writer, value_.updatedTs)
        writer.name("commuteId")
        nullableStringAdapter.toJson(writer, value_.commuteId)
        // The property is tripId, but the key written is "latestTripId", matching what fromJson
        // reads.
        writer.name("latestTripId")
        nullableStringAdapter.toJson(writer, value_.tripId)
        writer.name("paths")
        nullableListOfUserCommutePathSchemaAdapter.toJson(writer, value_.paths)
        writer.endObject()
    }
}
