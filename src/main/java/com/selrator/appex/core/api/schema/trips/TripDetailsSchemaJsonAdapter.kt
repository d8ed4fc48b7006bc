/*
 * Converts TripDetailsSchema to and from a JSON object with the keys status and data, each handed
 * to Moshi's adapter for its nested type. fromJson collects both values in one pass and skips any
 * other key. It builds the object only after the closing brace, so the order of keys in the input
 * does not matter.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class TripDetailsSchemaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TripDetailsSchema>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "data")

  private val tripsStatusSchemaAdapter: JsonAdapter<TripsStatusSchema> =
      moshi.adapter(TripsStatusSchema::class.java, emptySet(), "status")

  private val tripDetailsDataSchemaAdapter: JsonAdapter<TripDetailsDataSchema> =
      moshi.adapter(TripDetailsDataSchema::class.java, emptySet(), "data")

  /**
   * Both fields are required. A JSON null fails immediately, an absent key fails after the object
   * ends, and a repeated key keeps its last value.
   */
  public override fun fromJson(reader: JsonReader): TripDetailsSchema {
    var status: TripsStatusSchema? = null
    // The error helpers below receive data_ as the property name and data as the JSON name, so
    // their messages carry both spellings.
    var data_: TripDetailsDataSchema? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> status = tripsStatusSchemaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        1 -> data_ = tripDetailsDataSchemaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
            "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TripDetailsSchema(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  /**
   * Writes status before data; a null TripDetailsSchema is refused, so callers that need null
   * support must wrap the adapter with nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: TripDetailsSchema?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    tripsStatusSchemaAdapter.toJson(writer, value_.status)
    writer.name("data")
    tripDetailsDataSchemaAdapter.toJson(writer, value_.data)
    writer.endObject()
  }

  /**
   * The capacity 39 equals the label's length: 21 prefix characters, 17 for the type name and 1
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(39) {
    append("GeneratedJsonAdapter(").append("TripDetailsSchema").append(')')
  }
}
