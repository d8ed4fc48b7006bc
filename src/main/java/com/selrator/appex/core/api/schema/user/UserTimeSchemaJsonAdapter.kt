/*
 * Converts UserTimeSchema to and from a JSON object with the integer keys earliest, median and
 * latest. A single Int adapter handles all three, and toJson writes them in that fixed order.
 * fromJson gathers them in any order into nullable locals. It then builds the object only if each
 * was present and non-null.
 */
package com.selrator.appex.core.api.schema.user

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonErrors

class UserTimeSchemaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserTimeSchema>() {
  /**
   * selectName maps earliest to 0, median to 1 and latest to 2, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("earliest", "median", "latest")

  private val intAdapter: JsonAdapter<Int> = MoshiAdapters.createAdapter(
      moshi,
      Int::class.javaPrimitiveType,
      "earliest",
      "adapter(...)",
  )

  override fun toJson(writer: JsonWriter, value_: UserTimeSchema?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("earliest")
    intAdapter.toJson(writer, value_.earliest)
    writer.name("median")
    intAdapter.toJson(writer, value_.median)
    writer.name("latest")
    intAdapter.toJson(writer, value_.latest)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): UserTimeSchema {
    var earliest: Int? = null
    var median: Int? = null
    var latest: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null value, as in "earliest": null, throws at once instead of counting as missing.
        0 -> earliest = intAdapter.fromJson(reader)
            ?: throw JsonErrors.unexpectedNull("earliest", "earliest", reader)
        1 -> median = intAdapter.fromJson(reader)
            ?: throw JsonErrors.unexpectedNull("median", "median", reader)
        2 -> latest = intAdapter.fromJson(reader)
            ?: throw JsonErrors.unexpectedNull("latest", "latest", reader)
        -1 -> {
          // Unknown keys, for example "timezone", are skipped along with their whole value, so the
          // loop resumes at the next name.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserTimeSchema(
        earliest = earliest ?: throw JsonErrors.missingProperty("earliest", "earliest", reader),
        median = median ?: throw JsonErrors.missingProperty("median", "median", reader),
        latest = latest ?: throw JsonErrors.missingProperty("latest", "latest", reader),
    )
  }

  override fun toString(): String = StringConcat.concatWithCapacity(
      36,
      "GeneratedJsonAdapter(UserTimeSchema)",
      "toString(...)"
  )
}
