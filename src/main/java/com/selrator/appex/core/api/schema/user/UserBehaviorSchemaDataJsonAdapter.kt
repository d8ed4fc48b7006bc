/*
 * Converts UserBehaviorSchemaData to and from JSON objects with two required keys, "commutes" and
 * "query". fromJson reads keys in any order, skips unknown ones, and reports an explicit null
 * through Util.unexpectedNull while still inside the object. A key that never appears is reported
 * through Util.missingProperty after endObject. Nested values are delegated: the list to an
 * adapter for List of UserCommuteSchema, the query to the adapter for UserBehaviorRequestSchema.
 */
package com.selrator.appex.core.api.schema.user

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class UserBehaviorSchemaDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<UserBehaviorSchemaData>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "commutes",
        "query"
    )

    /**
     * Built with Types.newParameterizedType because List::class.java alone would lose the
     * UserCommuteSchema element type.
     */
    private val listOfUserCommuteSchemaAdapter: JsonAdapter<List<UserCommuteSchema>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, UserCommuteSchema::class.java),
            emptySet(),
            "commutes"
        )

    private val userBehaviorRequestSchemaAdapter: JsonAdapter<UserBehaviorRequestSchema> =
        MoshiAdapters.createAdapter(moshi, UserBehaviorRequestSchema::class.java, "query", "adapter(...)")

    /**
     * 44 is the length of the label: 20 for GeneratedJsonAdapter, 22 for the class name, plus the
     * parentheses.
     */
    override fun toString(): String {
        return StringConcat.concatWithCapacity(
            44,
            "GeneratedJsonAdapter(UserBehaviorSchemaData)",
            "toString(...)"
        )
    }

    override fun fromJson(reader: JsonReader): UserBehaviorSchemaData {
        reader.beginObject()
        var commutes: List<UserCommuteSchema>? = null
        var query: UserBehaviorRequestSchema? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null fails right away instead of leaving commutes unset; an
                // empty array is accepted.
                0 -> commutes = listOfUserCommuteSchemaAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "commutes",
                    "commutes",
                    reader
                )

                1 -> query = userBehaviorRequestSchemaAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "query",
                    "query",
                    reader
                )
            }
        }
        reader.endObject()
        // Both locals start as null, so either key missing from the object throws here rather than
        // building a partial instance.
        return UserBehaviorSchemaData(
            commutes = commutes ?: throw Util.missingProperty("commutes", "commutes", reader),
            query = query ?: throw Util.missingProperty("query", "query", reader)
        )
    }

    /**
     * A null value throws; both fields are always written.
     */
    override fun toJson(writer: JsonWriter, value_: UserBehaviorSchemaData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("commutes")
        listOfUserCommuteSchemaAdapter.toJson(writer, value_.commutes)
        writer.name("query")
        userBehaviorRequestSchemaAdapter.toJson(writer, value_.query)
        writer.endObject()
    }
}
