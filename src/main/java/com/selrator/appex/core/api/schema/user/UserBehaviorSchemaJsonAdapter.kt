/*
 * Converts UserBehaviorSchema to and from JSON objects holding "status" and "data". fromJson skips
 * unknown keys, throws Util.unexpectedNull when either value is JSON null, and throws
 * Util.missingProperty after endObject when either key never appeared. The data value is parsed by
 * the UserBehaviorSchemaData adapter, which in turn parses the commutes and the echoed query.
 */
package com.selrator.appex.core.api.schema.user

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class UserBehaviorSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<UserBehaviorSchema>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "status",
        "data"
    )

    /**
     * Int::class.java is the primitive int type, so a JSON null for status yields no value and the
     * branch below throws.
     */
    private val intAdapter: JsonAdapter<Int> = MoshiAdapters.createAdapter(moshi, Int::class.java, "status", "adapter(...)")

    private val userBehaviorSchemaDataAdapter: JsonAdapter<UserBehaviorSchemaData> =
        MoshiAdapters.createAdapter(moshi, UserBehaviorSchemaData::class.java, "data", "adapter(...)")

    override fun toString(): String {
        // 40 is the length of the label: 20 for GeneratedJsonAdapter, 18 for the class name, plus
        // the parentheses.
        return StringConcat.concatWithCapacity(40, "GeneratedJsonAdapter(UserBehaviorSchema)", "toString(...)")
    }

    override fun fromJson(reader: JsonReader): UserBehaviorSchema {
        reader.beginObject()
        var status: Int? = null
        var data_: UserBehaviorSchemaData? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)

                // Errors name the property "data_" but the JSON key "data".
                1 -> data_ = userBehaviorSchemaDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
            }
        }
        reader.endObject()
        return UserBehaviorSchema(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    /**
     * A null value throws; status and data are written in that order.
     */
    override fun toJson(writer: JsonWriter, value_: UserBehaviorSchema?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        intAdapter.toJson(writer, value_.status)
        writer.name("data")
        userBehaviorSchemaDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
