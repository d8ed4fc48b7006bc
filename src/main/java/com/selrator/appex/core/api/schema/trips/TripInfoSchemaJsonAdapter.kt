/*
 * Converts TripInfoSchema to and from a JSON object, keeping one Moshi adapter per value type in
 * fields and reusing it for every property of that type. fromJson matches each key by its index in
 * the options table and collects the values into local nullable variables. It skips unknown keys
 * and builds the object only after the closing brace, so a missing required key fails at the end.
 * Thirteen properties are required and reject an explicit null at once, while the other twelve
 * accept null or absence. toJson writes all twenty-five keys in the same order as the options
 * table.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TripInfoSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<TripInfoSchema>() {
    /**
     * selectName returns the position of the matched key in this list, so this order must stay in
     * step with the numbered branches in fromJson. Inserting a name would shift every later index
     * and feed values into the wrong variables. A key not in the list yields -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "averageSpeed", "demVersion", "distance", "driverPassengerPrediction", "duration",
            "endLocation", "endTime", "gpsTrails", "grade", "id", "idleTime", "maxSpeed",
            "memberDeviceId", "mobileAppDevice", "mobileOsVersion", "mobileAppVersion",
            "programCode", "startLocation", "startTime", "tripTerminateId",
            "tripTerminateReason", "userLabeledDriverPassenger", "userLabeledVehicleMode",
            "vehicleModePrediction", "eventDetails",
        )

    /**
     * Shared by averageSpeed, distance and maxSpeed, all required; fromJson still null-checks its
     * result at each use.
     */
    private val doubleAdapter = MoshiAdapters.createAdapter<Double>(moshi, Double::class.javaPrimitiveType!!, "averageSpeed", "adapter(...)")

    /**
     * Used for the five required string properties (demVersion, endTime, id, memberDeviceId,
     * startTime); fromJson rejects a null from it at each use.
     */
    private val stringAdapter = MoshiAdapters.createAdapter<String>(moshi, String::class.java, "demVersion", "adapter(...)")

    /**
     * Serves the nine optional string properties, whose nulls are stored as they come.
     */
    private val nullableStringAdapter = MoshiAdapters.createAdapter<String?>(moshi, String::class.java, "driverPassengerPrediction", "adapter(...)")

    /**
     * Primitive int adapter shared by duration, idleTime and tripTerminateId, all required.
     */
    private val intAdapter = MoshiAdapters.createAdapter<Int>(moshi, Int::class.javaPrimitiveType!!, "duration", "adapter(...)")

    /**
     * One adapter serves both endLocation and startLocation, and each of them is required.
     */
    private val tripLocationSchemaAdapter = MoshiAdapters.createAdapter<TripLocationSchema>(moshi, TripLocationSchema::class.java, "endLocation", "adapter(...)")

    /**
     * The list is built as a parameterized type so Moshi resolves an adapter for the
     * TripGpsTrailSchema elements; emptySet() means no qualifier annotations apply.
     */
    private val nullableListOfTripGpsTrailSchemaAdapter =
        moshi.adapter<List<TripGpsTrailSchema>?>(
            Types.newParameterizedType(List::class.java, TripGpsTrailSchema::class.java),
            emptySet(),
            "gpsTrails",
        )

    /**
     * javaObjectType gives the boxed Integer class rather than the primitive, matching
     * tripTerminateReason being the only nullable int property.
     */
    private val nullableIntAdapter = MoshiAdapters.createAdapter<Int?>(moshi, Int::class.javaObjectType, "tripTerminateReason", "adapter(...)")

    /**
     * Built the same way as the gpsTrails adapter, for the optional eventDetails list.
     */
    private val nullableListOfEventDetailSchemaAdapter =
        moshi.adapter<List<EventDetailSchema>?>(
            Types.newParameterizedType(List::class.java, EventDetailSchema::class.java),
            emptySet(),
            "eventDetails",
        )

    override fun toString(): String {
        // 36 is the character count of the literal passed after it.
        return StringConcat.concatWithCapacity(36, "GeneratedJsonAdapter(TripInfoSchema)", "toString(...)")
    }

    /**
     * Reads one JSON object. Each local stays null until its key is seen, and if a key appears
     * twice the later value overwrites the earlier one. Example: {"id": null} throws in branch 9
     * right away, while {"grade": null} leaves grade null. An object with no "id" key is read to
     * the end and then throws in the constructor call.
     */
    override fun fromJson(reader: JsonReader): TripInfoSchema {
        var averageSpeed: Double? = null
        var demVersion: String? = null
        var distance: Double? = null
        var driverPassengerPrediction: String? = null
        var duration: Int? = null
        var endLocation: TripLocationSchema? = null
        var endTime: String? = null
        var gpsTrails: List<TripGpsTrailSchema>? = null
        var grade: String? = null
        var id: String? = null
        var idleTime: Int? = null
        var maxSpeed: Double? = null
        var memberDeviceId: String? = null
        var mobileAppDevice: String? = null
        var mobileOsVersion: String? = null
        var mobileAppVersion: String? = null
        var programCode: String? = null
        var startLocation: TripLocationSchema? = null
        var startTime: String? = null
        var tripTerminateId: Int? = null
        var tripTerminateReason: Int? = null
        var userLabeledDriverPassenger: String? = null
        var userLabeledVehicleMode: String? = null
        var vehicleModePrediction: String? = null
        var eventDetails: List<EventDetailSchema>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Required fields throw on an explicit JSON null here, naming the property and its
                // JSON key, instead of waiting for the final checks.
                0 -> averageSpeed = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("averageSpeed", "averageSpeed", reader)
                1 -> demVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("demVersion", "demVersion", reader)
                2 -> distance = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distance", "distance", reader)
                // Optional fields take the adapter result directly, so an absent key and an
                // explicit null end the same way.
                3 -> driverPassengerPrediction = nullableStringAdapter.fromJson(reader)
                4 -> duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
                5 -> endLocation = tripLocationSchemaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endLocation", "endLocation", reader)
                6 -> endTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endTime", "endTime", reader)
                7 -> gpsTrails = nullableListOfTripGpsTrailSchemaAdapter.fromJson(reader)
                8 -> grade = nullableStringAdapter.fromJson(reader)
                9 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                10 -> idleTime = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idleTime", "idleTime", reader)
                11 -> maxSpeed = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxSpeed", "maxSpeed", reader)
                12 -> memberDeviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("memberDeviceId", "memberDeviceId", reader)
                13 -> mobileAppDevice = nullableStringAdapter.fromJson(reader)
                14 -> mobileOsVersion = nullableStringAdapter.fromJson(reader)
                15 -> mobileAppVersion = nullableStringAdapter.fromJson(reader)
                16 -> programCode = nullableStringAdapter.fromJson(reader)
                17 -> startLocation = tripLocationSchemaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startLocation", "startLocation", reader)
                18 -> startTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime", "startTime", reader)
                19 -> tripTerminateId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tripTerminateId", "tripTerminateId", reader)
                20 -> tripTerminateReason = nullableIntAdapter.fromJson(reader)
                21 -> userLabeledDriverPassenger = nullableStringAdapter.fromJson(reader)
                22 -> userLabeledVehicleMode = nullableStringAdapter.fromJson(reader)
                23 -> vehicleModePrediction = nullableStringAdapter.fromJson(reader)
                24 -> eventDetails = nullableListOfEventDetailSchemaAdapter.fromJson(reader)
                -1 -> {
                    // After a -1 from selectName the name is still unread, so it must be skipped
                    // before its value; skipValue steps over a nested object or array as a whole.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; the checks for missing required keys run only after this.
        reader.endObject()
        // Each required property not seen in the loop throws via Util.missingProperty here, and
        // the first missing one in this argument order is the one reported.
        return TripInfoSchema(
            averageSpeed = averageSpeed ?: throw Util.missingProperty("averageSpeed", "averageSpeed", reader),
            demVersion = demVersion ?: throw Util.missingProperty("demVersion", "demVersion", reader),
            distance = distance ?: throw Util.missingProperty("distance", "distance", reader),
            driverPassengerPrediction = driverPassengerPrediction,
            duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
            endLocation = endLocation ?: throw Util.missingProperty("endLocation", "endLocation", reader),
            endTime = endTime ?: throw Util.missingProperty("endTime", "endTime", reader),
            gpsTrails = gpsTrails,
            grade = grade,
            id = id ?: throw Util.missingProperty("id", "id", reader),
            idleTime = idleTime ?: throw Util.missingProperty("idleTime", "idleTime", reader),
            maxSpeed = maxSpeed ?: throw Util.missingProperty("maxSpeed", "maxSpeed", reader),
            memberDeviceId = memberDeviceId ?: throw Util.missingProperty("memberDeviceId", "memberDeviceId", reader),
            mobileAppDevice = mobileAppDevice,
            mobileOsVersion = mobileOsVersion,
            mobileAppVersion = mobileAppVersion,
            programCode = programCode,
            startLocation = startLocation ?: throw Util.missingProperty("startLocation", "startLocation", reader),
            startTime = startTime ?: throw Util.missingProperty("startTime", "startTime", reader),
            tripTerminateId = tripTerminateId ?: throw Util.missingProperty("tripTerminateId", "tripTerminateId", reader),
            tripTerminateReason = tripTerminateReason,
            userLabeledDriverPassenger = userLabeledDriverPassenger,
            userLabeledVehicleMode = userLabeledVehicleMode,
            vehicleModePrediction = vehicleModePrediction,
            eventDetails = eventDetails,
        )
    }

    /**
     * A null value is refused outright, so callers that write a nullable TripInfoSchema need the
     * wrapped adapter. Every one of the twenty-five names is written, nullable ones included, and
     * null handling is left to each field adapter and the writer.
     */
    override fun toJson(writer: JsonWriter, value_: TripInfoSchema?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("averageSpeed")
        doubleAdapter.toJson(writer, value_.averageSpeed)
        writer.name("demVersion")
        stringAdapter.toJson(writer, value_.demVersion)
        writer.name("distance")
        doubleAdapter.toJson(writer, value_.distance)
        writer.name("driverPassengerPrediction")
        nullableStringAdapter.toJson(writer, value_.driverPassengerPrediction)
        writer.name("duration")
        intAdapter.toJson(writer, value_.duration)
        writer.name("endLocation")
        tripLocationSchemaAdapter.toJson(writer, value_.endLocation)
        writer.name("endTime")
        stringAdapter.toJson(writer, value_.endTime)
        writer.name("gpsTrails")
        nullableListOfTripGpsTrailSchemaAdapter.toJson(writer, value_.gpsTrails)
        writer.name("grade")
        nullableStringAdapter.toJson(writer, value_.grade)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("idleTime")
        intAdapter.toJson(writer, value_.idleTime)
        writer.name("maxSpeed")
        doubleAdapter.toJson(writer, value_.maxSpeed)
        writer.name("memberDeviceId")
        stringAdapter.toJson(writer, value_.memberDeviceId)
        writer.name("mobileAppDevice")
        nullableStringAdapter.toJson(writer, value_.mobileAppDevice)
        writer.name("mobileOsVersion")
        nullableStringAdapter.toJson(writer, value_.mobileOsVersion)
        writer.name("mobileAppVersion")
        nullableStringAdapter.toJson(writer, value_.mobileAppVersion)
        writer.name("programCode")
        nullableStringAdapter.toJson(writer, value_.programCode)
        writer.name("startLocation")
        tripLocationSchemaAdapter.toJson(writer, value_.startLocation)
        writer.name("startTime")
        stringAdapter.toJson(writer, value_.startTime)
        writer.name("tripTerminateId")
        intAdapter.toJson(writer, value_.tripTerminateId)
        writer.name("tripTerminateReason")
        nullableIntAdapter.toJson(writer, value_.tripTerminateReason)
        writer.name("userLabeledDriverPassenger")
        nullableStringAdapter.toJson(writer, value_.userLabeledDriverPassenger)
        writer.name("userLabeledVehicleMode")
        nullableStringAdapter.toJson(writer, value_.userLabeledVehicleMode)
        writer.name("vehicleModePrediction")
        nullableStringAdapter.toJson(writer, value_.vehicleModePrediction)
        writer.name("eventDetails")
        nullableListOfEventDetailSchemaAdapter.toJson(writer, value_.eventDetails)
        writer.endObject()
    }
}
