/*
 * Converts UserLocationSchema to and from a JSON object with longitude and latitude numbers. One
 * Double adapter serves both keys, and toJson writes longitude first. fromJson takes the keys in
 * any order, skips unknown ones and throws unless both arrived with non-null values.
 */
package com.selrator.appex.core.api.schema.user

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonErrors

class UserLocationSchemaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserLocationSchema>() {
  /**
   * The position of each name is the index selectName returns: 0 for longitude and 1 for latitude.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("longitude", "latitude")

  private val doubleAdapter: JsonAdapter<Double> = MoshiAdapters.createAdapter(
      moshi,
      Double::class.javaPrimitiveType,
      "longitude",
      "adapter(...)",
  )

  override fun toJson(writer: JsonWriter, value_: UserLocationSchema?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("longitude")
    doubleAdapter.toJson(writer, value_.longitude)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value_.latitude)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): UserLocationSchema {
    var longitude: Double? = null
    var latitude: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null, such as "longitude": null, throws here rather than leaving the field
        // unset.
        0 -> longitude = doubleAdapter.fromJson(reader)
            ?: throw JsonErrors.unexpectedNull("longitude", "longitude", reader)
        1 -> latitude = doubleAdapter.fromJson(reader)
            ?: throw JsonErrors.unexpectedNull("latitude", "latitude", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Missing keys are checked only after the whole object is consumed, so an object holding just
    // latitude fails on longitude once the closing brace is read.
    reader.endObject()
    return UserLocationSchema(
        longitude = longitude ?: throw JsonErrors.missingProperty("longitude", "longitude", reader),
        latitude = latitude ?: throw JsonErrors.missingProperty("latitude", "latitude", reader),
    )
  }

  override fun toString(): String = StringConcat.concatWithCapacity(
      40,
      "GeneratedJsonAdapter(UserLocationSchema)",
      "toString(...)"
  )
}
