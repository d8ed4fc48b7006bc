/*
 * Converts a UserDestinationSchema to and from a JSON object with two required corner fields. Both
 * corners go through one shared UserLocationSchema adapter. fromJson fills the two locals and then
 * checks them. toJson writes northeast before southwest.
 */
package com.selrator.appex.core.api.schema.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as JsonErrors

class UserDestinationSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<UserDestinationSchema>() {
    private val options: JsonReader.Options = JsonReader.Options.of("northeast", "southwest")

    /**
     * One adapter serves both corners, since they have the same type.
     */
    private val userLocationSchemaAdapter: JsonAdapter<UserLocationSchema> =
        moshi.adapter(UserLocationSchema::class.java, emptySet(), "northeast")

    override fun toString(): String = "GeneratedJsonAdapter(UserDestinationSchema)"

    override fun fromJson(reader: JsonReader): UserDestinationSchema {
        reader.beginObject()
        var northeast: UserLocationSchema? = null
        var southwest: UserLocationSchema? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {   // UNKNOWN_NAME
      reader.skipName()
      reader.skipValue()
    }
                // A JSON null for either corner throws at once.
                0 -> northeast = userLocationSchemaAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("northeast", "northeast", reader)
        1 -> southwest = userLocationSchemaAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("southwest", "southwest", reader)
      }
        }
        reader.endObject()
        // A corner whose key never appeared is still null and throws missingProperty; for example,
        // {"northeast":{...}} alone fails on southwest.
        return UserDestinationSchema(
                northeast = northeast ?: throw JsonErrors.missingProperty("northeast", "northeast", reader),
        southwest = southwest ?: throw JsonErrors.missingProperty("southwest", "southwest", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserDestinationSchema?) {
        // A null value is rejected; wrap with nullSafe() to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("northeast")
        userLocationSchemaAdapter.toJson(writer, value_.northeast)
        writer.name("southwest")
        userLocationSchemaAdapter.toJson(writer, value_.southwest)
        writer.endObject()
    }
}
