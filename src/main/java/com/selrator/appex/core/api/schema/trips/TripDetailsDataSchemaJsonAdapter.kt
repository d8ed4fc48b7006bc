/*
 * Converts TripDetailsDataSchema to and from a JSON object whose only recognised key is tripInfo.
 * The nested value is passed to the adapter Moshi supplies for TripInfoSchema.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class TripDetailsDataSchemaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TripDetailsDataSchema>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tripInfo")

  private val tripInfoSchemaAdapter: JsonAdapter<TripInfoSchema> =
      moshi.adapter(TripInfoSchema::class.java, emptySet(), "tripInfo")

  /**
   * tripInfo is required. An explicit JSON null throws at once via unexpectedNull, while an absent
   * key is noticed only after the object ends and throws via missingProperty. Other keys are
   * skipped, and a repeated tripInfo keeps the last value.
   */
  public override fun fromJson(reader: JsonReader): TripDetailsDataSchema {
    var tripInfo: TripInfoSchema? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> tripInfo = tripInfoSchemaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tripInfo",
            "tripInfo", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TripDetailsDataSchema(
        tripInfo = tripInfo ?: throw Util.missingProperty("tripInfo", "tripInfo", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TripDetailsDataSchema?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tripInfo")
    tripInfoSchemaAdapter.toJson(writer, value_.tripInfo)
    writer.endObject()
  }

  /**
   * The capacity 43 equals the label's length: 21 prefix characters, 21 for the type name and 1
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(43) {
    append("GeneratedJsonAdapter(").append("TripDetailsDataSchema").append(')')
  }
}
