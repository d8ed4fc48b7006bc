/*
 * Converts UserOriginSchema to and from a JSON object whose northeast and southwest values are
 * location objects and whose dwellDuration is a duration object. Each nested value goes to the
 * matching child adapter, which consumes the whole nested object, so this adapter only walks the
 * top level. Reading accepts keys in any order, skips unknown ones and checks for missing keys
 * after the closing brace.
 */
package com.selrator.appex.core.api.schema.user

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonErrors

class UserOriginSchemaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserOriginSchema>() {
  private val options: JsonReader.Options = JsonReader.Options.of("northeast", "southwest",
      "dwellDuration")

  /**
   * Shared by both corners, so northeast and southwest are encoded and decoded the same way.
   */
  private val userLocationSchemaAdapter: JsonAdapter<UserLocationSchema> =
      MoshiAdapters.createAdapter(
      moshi,
      UserLocationSchema::class.java,
      "northeast",
      "adapter(...)",
  )

  private val userDurationSchemaAdapter: JsonAdapter<UserDurationSchema> =
      MoshiAdapters.createAdapter(
      moshi,
      UserDurationSchema::class.java,
      "dwellDuration",
      "adapter(...)",
  )

  override fun toJson(writer: JsonWriter, value_: UserOriginSchema?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are always written in the order northeast, southwest, dwellDuration, whatever order
    // they were read in.
    writer.beginObject()
    writer.name("northeast")
    userLocationSchemaAdapter.toJson(writer, value_.northeast)
    writer.name("southwest")
    userLocationSchemaAdapter.toJson(writer, value_.southwest)
    writer.name("dwellDuration")
    userDurationSchemaAdapter.toJson(writer, value_.dwellDuration)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): UserOriginSchema {
    var northeast: UserLocationSchema? = null
    var southwest: UserLocationSchema? = null
    var dwellDuration: UserDurationSchema? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Errors from the child adapters, such as a corner lacking latitude, pass straight out of
      // this loop and abort the whole parse.
      when (reader.selectName(options)) {
        0 -> northeast = userLocationSchemaAdapter.fromJson(reader)
            ?: throw JsonErrors.unexpectedNull("northeast", "northeast", reader)
        1 -> southwest = userLocationSchemaAdapter.fromJson(reader)
            ?: throw JsonErrors.unexpectedNull("southwest", "southwest", reader)
        // A dwellDuration given as null throws here, while an absent one is reported later by
        // missingProperty.
        2 -> dwellDuration = userDurationSchemaAdapter.fromJson(reader)
            ?: throw JsonErrors.unexpectedNull("dwellDuration", "dwellDuration", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserOriginSchema(
        northeast = northeast ?: throw JsonErrors.missingProperty("northeast", "northeast", reader),
        southwest = southwest ?: throw JsonErrors.missingProperty("southwest", "southwest", reader),
        dwellDuration = dwellDuration ?: throw JsonErrors.missingProperty("dwellDuration", "dwellDuration", reader),
    )
  }

  override fun toString(): String = StringConcat.concatWithCapacity(
      38,
      "GeneratedJsonAdapter(UserOriginSchema)",
      "toString(...)"
  )
}
