/*
 * Reads and writes TripDataSchema as a JSON object with twenty named fields through Moshi.
 * fromJson matches each name against the options table and decodes the value with the adapter for
 * its type. For each field it finds, it clears one bit of mask0; unknown names are skipped. After
 * the object closes, the mask decides which constructor builds the result. If every field except
 * the two locations was read, the plain constructor is called. Otherwise the adapter calls
 * Kotlin's synthetic defaults constructor through reflection, caching it in constructorRef. toJson
 * writes all twenty fields back in the same order as the options table.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class TripDataSchemaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TripDataSchema>() {
  /**
   * selectName returns a name's position in this list, and the when branches in fromJson and the
   * mask bits they clear both follow that position. So 'endLocation' is 5 and 'startLocation' is
   * 15, and inserting or reordering a name means renumbering every branch and bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "averageSpeed", "distance",
      "driverPassengerPrediction", "duration", "endLocation", "endTime", "extremeBrakingCount",
      "grade", "hardBrakingCount", "maxSpeed", "memberDeviceId", "rejectCode", "rejectReason",
      "speedingCount", "startLocation", "startTime", "userLabeledDriverPassenger",
      "userLabeledVehicleMode", "vehicleModePrediction")

  /**
   * Only id is read through it, and a null it returns for a JSON null is turned into an error in
   * fromJson rather than stored.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * Shared by averageSpeed, distance and maxSpeed; fromJson rejects a JSON null for any of them.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "averageSpeed")

  /**
   * Shared by the ten optional string fields, which keep a JSON null as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "driverPassengerPrediction")

  /**
   * Shared by duration, extremeBrakingCount, hardBrakingCount and speedingCount, all of which
   * reject a JSON null.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "duration")

  /**
   * Used for both endLocation and startLocation, the two fields that clear no mask bit, so each
   * must appear in the JSON and be non-null.
   */
  private val tripLocationSchemaAdapter: JsonAdapter<TripLocationSchema> =
      moshi.adapter(TripLocationSchema::class.java, emptySet(), "endLocation")

  @Volatile
  private var constructorRef: Constructor<TripDataSchema>? = null

  /**
   * Consumes exactly one JSON object from reader, and a repeated name overwrites the earlier
   * value. A JSON null for a non-null field throws at once through Util.unexpectedNull. A missing
   * location throws through Util.missingProperty only after the whole object has been read.
   */
  override fun fromJson(reader: JsonReader): TripDataSchema {
    // The zeros and nulls below are placeholders. For a field absent from the JSON, its mask bit
    // stays set and the defaults constructor takes its declared default instead of the
    // placeholder.
    var id: String? = null
    var averageSpeed: Double? = 0.0
    var distance: Double? = 0.0
    var driverPassengerPrediction: String? = null
    var duration: Int? = 0
    var endLocation: TripLocationSchema? = null
    var endTime: String? = null
    var extremeBrakingCount: Int? = 0
    var grade: String? = null
    var hardBrakingCount: Int? = 0
    var maxSpeed: Double? = 0.0
    var memberDeviceId: String? = null
    var rejectCode: String? = null
    var rejectReason: String? = null
    var speedingCount: Int? = 0
    var startLocation: TripLocationSchema? = null
    var startTime: String? = null
    var userLabeledDriverPassenger: String? = null
    var userLabeledVehicleMode: String? = null
    var vehicleModePrediction: String? = null
    // A set bit i means parameter i was not read. Starting at -1 sets all 32 bits, and each branch
    // clears the bit for its option index. For example, index 4 (duration) ands with 0xffffffef,
    // which clears 0x10.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          averageSpeed = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("averageSpeed",
              "averageSpeed", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          distance = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distance",
              "distance", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          driverPassengerPrediction = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // No mask bit is cleared here, so bit 5 stays set; whether endLocation arrived is
          // checked separately when the object is built.
          endLocation = tripLocationSchemaAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("endLocation", "endLocation", reader)
        }
        6 -> {
          endTime = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          extremeBrakingCount = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("extremeBrakingCount", "extremeBrakingCount", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          grade = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          hardBrakingCount = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("hardBrakingCount", "hardBrakingCount", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          maxSpeed = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxSpeed",
              "maxSpeed", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          memberDeviceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          rejectCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          rejectReason = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          speedingCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speedingCount",
              "speedingCount", reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          // Like endLocation, this leaves bit 15 set and is checked for absence only at
          // construction.
          startLocation = tripLocationSchemaAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("startLocation", "startLocation", reader)
        }
        16 -> {
          startTime = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          userLabeledDriverPassenger = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          userLabeledVehicleMode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          vehicleModePrediction = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards a whole nested object or array as well, so unknown structured
          // values do not break parsing.
          reader.skipValue()
        }
      }
    }
    // Closing the object before building leaves the reader positioned after it for the caller's
    // next read.
    reader.endObject()

    // 0xfff08020 has only bits 5 and 15 (the two locations) and the unused bits 20 to 31 set, so
    // equality means all eighteen other fields were present. The casts below then hold because
    // each of those fields was read non-null. Example: JSON holding only id and both locations
    // leaves mask0 at 0xfffffffe, which is not equal, so the reflective path runs.
    if (mask0 == 0xfff08020.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TripDataSchema(
          id = id as String,
          averageSpeed = averageSpeed as Double,
          distance = distance as Double,
          driverPassengerPrediction = driverPassengerPrediction,
          duration = duration as Int,
          endLocation = endLocation ?: throw Util.missingProperty("endLocation", "endLocation",
              reader),
          endTime = endTime,
          extremeBrakingCount = extremeBrakingCount as Int,
          grade = grade,
          hardBrakingCount = hardBrakingCount as Int,
          maxSpeed = maxSpeed as Double,
          memberDeviceId = memberDeviceId,
          rejectCode = rejectCode,
          rejectReason = rejectReason,
          speedingCount = speedingCount as Int,
          startLocation = startLocation ?: throw Util.missingProperty("startLocation",
              "startLocation", reader),
          startTime = startTime,
          userLabeledDriverPassenger = userLabeledDriverPassenger,
          userLabeledVehicleMode = userLabeledVehicleMode,
          vehicleModePrediction = vehicleModePrediction
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TripDataSchema> = this.constructorRef ?:
          TripDataSchema::class.java.getDeclaredConstructor(String::class.java,
              Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, String::class.java,
              Int::class.javaPrimitiveType, TripLocationSchema::class.java, String::class.java,
              Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
              Double::class.javaPrimitiveType, String::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, TripLocationSchema::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                  // Stores the constructor so later calls skip getDeclaredConstructor. The
                  // parameter types above list the twenty fields in declaration order, then Int
                  // for the mask and the marker class, and must stay in step with the arguments
                  // below.
                  this.constructorRef = it }
      // Arguments follow the same order as the looked-up parameter types. mask0 tells the
      // constructor which arguments to replace with defaults, and the trailing null fills the
      // marker slot. Primitive parameters are unboxed by reflection, which is why the numeric
      // placeholders start as 0.0 or 0 rather than null.
      return localConstructor.newInstance(
          id,
          averageSpeed,
          distance,
          driverPassengerPrediction,
          duration,
          endLocation ?: throw Util.missingProperty("endLocation", "endLocation", reader),
          endTime,
          extremeBrakingCount,
          grade,
          hardBrakingCount,
          maxSpeed,
          memberDeviceId,
          rejectCode,
          rejectReason,
          speedingCount,
          startLocation ?: throw Util.missingProperty("startLocation", "startLocation", reader),
          startTime,
          userLabeledDriverPassenger,
          userLabeledVehicleMode,
          vehicleModePrediction,
          mask0,
          /*DefaultConstructorMarker*/null
      )
    }
  }

  /**
   * Writes all twenty names in the order of the options table, each value through the same adapter
   * fromJson reads it with; a null TripDataSchema itself is refused rather than written.
   */
  override fun toJson(writer: JsonWriter, value_: TripDataSchema?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("averageSpeed")
    doubleAdapter.toJson(writer, value_.averageSpeed)
    writer.name("distance")
    doubleAdapter.toJson(writer, value_.distance)
    writer.name("driverPassengerPrediction")
    nullableStringAdapter.toJson(writer, value_.driverPassengerPrediction)
    writer.name("duration")
    intAdapter.toJson(writer, value_.duration)
    writer.name("endLocation")
    tripLocationSchemaAdapter.toJson(writer, value_.endLocation)
    writer.name("endTime")
    nullableStringAdapter.toJson(writer, value_.endTime)
    writer.name("extremeBrakingCount")
    intAdapter.toJson(writer, value_.extremeBrakingCount)
    writer.name("grade")
    nullableStringAdapter.toJson(writer, value_.grade)
    writer.name("hardBrakingCount")
    intAdapter.toJson(writer, value_.hardBrakingCount)
    writer.name("maxSpeed")
    doubleAdapter.toJson(writer, value_.maxSpeed)
    writer.name("memberDeviceId")
    nullableStringAdapter.toJson(writer, value_.memberDeviceId)
    writer.name("rejectCode")
    nullableStringAdapter.toJson(writer, value_.rejectCode)
    writer.name("rejectReason")
    nullableStringAdapter.toJson(writer, value_.rejectReason)
    writer.name("speedingCount")
    intAdapter.toJson(writer, value_.speedingCount)
    writer.name("startLocation")
    tripLocationSchemaAdapter.toJson(writer, value_.startLocation)
    writer.name("startTime")
    nullableStringAdapter.toJson(writer, value_.startTime)
    writer.name("userLabeledDriverPassenger")
    nullableStringAdapter.toJson(writer, value_.userLabeledDriverPassenger)
    writer.name("userLabeledVehicleMode")
    nullableStringAdapter.toJson(writer, value_.userLabeledVehicleMode)
    writer.name("vehicleModePrediction")
    nullableStringAdapter.toJson(writer, value_.vehicleModePrediction)
    writer.endObject()
  }

  /**
   * The capacity 36 equals the label's length: 21 characters of prefix, 14 for the type name and 1
   * for the closing parenthesis.
   */
  public override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("TripDataSchema").append(')')
  }
}
