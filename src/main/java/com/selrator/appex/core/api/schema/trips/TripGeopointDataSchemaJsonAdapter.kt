/*
 * Converts TripGeopointDataSchema to and from a JSON object with the single key tripGeopointInfo.
 * Because that field is nullable, fromJson needs no error helpers. It never throws over a missing
 * or null value and passes null straight to the constructor.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class TripGeopointDataSchemaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TripGeopointDataSchema>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tripGeopointInfo")

  private val nullableTripGeopointInfoSchemaAdapter: JsonAdapter<TripGeopointInfoSchema?> =
      moshi.adapter(TripGeopointInfoSchema::class.java, emptySet(), "tripGeopointInfo")

  /**
   * A missing key and an explicit JSON null both give null. A repeated key keeps the last value,
   * and unknown keys are skipped along with their whole value.
   */
  public override fun fromJson(reader: JsonReader): TripGeopointDataSchema {
    var tripGeopointInfo: TripGeopointInfoSchema? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> tripGeopointInfo = nullableTripGeopointInfoSchemaAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TripGeopointDataSchema(
        tripGeopointInfo = tripGeopointInfo
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TripGeopointDataSchema?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tripGeopointInfo")
    nullableTripGeopointInfoSchemaAdapter.toJson(writer, value_.tripGeopointInfo)
    writer.endObject()
  }

  /**
   * The capacity 44 equals the label's length: 21 prefix characters, 22 for the type name and 1
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(44) {
    append("GeneratedJsonAdapter(").append("TripGeopointDataSchema").append(')')
  }
}
