/*
 * Converts TripGeopointStatusSchema to and from a JSON object whose four fields are all optional:
 * code, version, requestId and errors. fromJson routes each key to its own adapter, using one
 * String adapter for both version and requestId. The errors array is decoded element by element
 * through the adapter Moshi resolves for TripGeopointStatusErrorSchema. Absent keys and null
 * values leave fields null, and unknown keys are skipped. toJson writes the four fields in
 * declaration order.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class TripGeopointStatusSchemaJsonAdapter(moshi: Moshi):
        JsonAdapter<TripGeopointStatusSchema>() {

    /**
     * The option positions 0 to 3 map to code, version, requestId and errors in the when branches.
     */
    private val options = JsonReader.Options.of("code", "version", "requestId",
            "errors")

    /**
     * javaObjectType gives the boxed Integer class, which matches the nullable Int field.
     */
    private val nullableIntAdapter = MoshiAdapters.createAdapter<Int?>(moshi,
            Int::class.javaObjectType, "code", "adapter(...)")

    /**
     * Shared by version and requestId.
     */
    private val nullableStringAdapter = MoshiAdapters.createAdapter<String?>(moshi,
            String::class.java, "version", "adapter(...)")

    /**
     * The parameterized List type carries the element type that Moshi needs to pick the adapter
     * for each error entry.
     */
    private val nullableListOfTripGeopointStatusErrorSchemaAdapter: JsonAdapter<List<TripGeopointStatusErrorSchema>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            TripGeopointStatusErrorSchema::class.java), emptySet(), "errors")

    override fun toString(): String = StringConcat.concatWithCapacity(46,
            "GeneratedJsonAdapter(TripGeopointStatusSchema)", "toString(...)")

    override fun fromJson(reader: JsonReader): TripGeopointStatusSchema {
        var codeInner: Int? = null
        var versionInner: String? = null
        var requestIdInner: String? = null
        var errorsInner: List<TripGeopointStatusErrorSchema>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown key: skip it and its value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Each field accepts null or absence, so {} yields a status with all four fields
                // null.
                0 -> codeInner = this.nullableIntAdapter.fromJson(reader)
                1 -> versionInner = this.nullableStringAdapter.fromJson(reader)
                2 -> requestIdInner = this.nullableStringAdapter.fromJson(reader)
                3 -> errorsInner = this.nullableListOfTripGeopointStatusErrorSchemaAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Positional arguments must stay in the constructor order code, version, requestId,
        // errors; swapping the two String holders would still compile but exchange the values.
        var result = TripGeopointStatusSchema(
                codeInner,
                versionInner,
                requestIdInner,
                errorsInner
        )
        return result
    }

    override fun toJson(writer: JsonWriter, schema: TripGeopointStatusSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in declaration order, with errors nested as an array produced by the
        // list adapter.
        writer.beginObject()
        writer.name("code")
        this@TripGeopointStatusSchemaJsonAdapter.nullableIntAdapter.toJson(writer, schema.code)

        writer.name("version")
        this@TripGeopointStatusSchemaJsonAdapter.nullableStringAdapter.toJson(writer,
                schema.version)

        writer.name("requestId")
        this@TripGeopointStatusSchemaJsonAdapter.nullableStringAdapter.toJson(writer,
                schema.requestId)

        writer.name("errors")
        this@TripGeopointStatusSchemaJsonAdapter.nullableListOfTripGeopointStatusErrorSchemaAdapter.toJson(writer,
                schema.errors)

        writer.endObject()
    }
}
