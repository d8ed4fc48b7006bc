/*
 * Converts UserDurationSchema to and from a JSON object with the integer keys minimum, median and
 * maximum. Writing emits all three in that fixed order through one shared Int adapter. Reading
 * accepts the keys in any order and ignores unknown ones. It builds the object only after the
 * closing brace, so every key must have appeared with a non-null value.
 */
package com.selrator.appex.core.api.schema.user

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonErrors

class UserDurationSchemaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserDurationSchema>() {
  /**
   * selectName returns indices in this order, so 0 is minimum, 1 is median and 2 is maximum;
   * reordering here without changing the when branches would swap fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("minimum", "median", "maximum")

  private val intAdapter: JsonAdapter<Int> = MoshiAdapters.createAdapter(
      moshi,
      Int::class.javaPrimitiveType,
      "minimum",
      "adapter(...)",
  )

  override fun toJson(writer: JsonWriter, value_: UserDurationSchema?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("minimum")
    intAdapter.toJson(writer, value_.minimum)
    writer.name("median")
    intAdapter.toJson(writer, value_.median)
    writer.name("maximum")
    intAdapter.toJson(writer, value_.maximum)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): UserDurationSchema {
    var minimum: Int? = null
    var median: Int? = null
    var maximum: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so {"minimum":1,"minimum":4} yields minimum
      // 4.
      when (reader.selectName(options)) {
        0 -> minimum = intAdapter.fromJson(reader)
            ?: throw JsonErrors.unexpectedNull("minimum", "minimum", reader)
        1 -> median = intAdapter.fromJson(reader)
            ?: throw JsonErrors.unexpectedNull("median", "median", reader)
        2 -> maximum = intAdapter.fromJson(reader)
            ?: throw JsonErrors.unexpectedNull("maximum", "maximum", reader)
        -1 -> {
          // An unmatched name gives -1; skipping both the name and its value, nested objects
          // included, keeps the reader at the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserDurationSchema(
        minimum = minimum ?: throw JsonErrors.missingProperty("minimum", "minimum", reader),
        median = median ?: throw JsonErrors.missingProperty("median", "median", reader),
        maximum = maximum ?: throw JsonErrors.missingProperty("maximum", "maximum", reader),
    )
  }

  override fun toString(): String = StringConcat.concatWithCapacity(
      40,
      "GeneratedJsonAdapter(UserDurationSchema)",
      "toString(...)"
  )
}
