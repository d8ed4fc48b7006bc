/*
 * Converts TripsStatusSchema to and from a JSON object whose four keys, code, version, requestId
 * and errors, are all required. code uses the int adapter, version and requestId share one string
 * adapter, and errors goes through a list adapter that hands each element to the adapter Moshi
 * resolves for TripsErrorSchema. fromJson collects values into nullable locals while scanning keys
 * in any order, then checks them all after endObject. The error therefore names the first missing
 * field in argument order.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TripsStatusSchemaJsonAdapter (
    moshi: Moshi
) : JsonAdapter<TripsStatusSchema>() {
    /**
     * The order sets the selectName indexes used by the when branches: 0 for code, 1 for version,
     * 2 for requestId, 3 for errors.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "version", "requestId", "errors")

    private val intAdapter: JsonAdapter<Int> =
        MoshiAdapters.createAdapter(moshi, Integer.TYPE, "code", "adapter(...)")

    private val stringAdapter: JsonAdapter<String> =
        MoshiAdapters.createAdapter(moshi, String::class.java, "version", "adapter(...)")
    
    /**
     * A JSON null for errors is rejected in fromJson, but an empty array [] is accepted and yields
     * an empty list.
     */
    private val listOfTripsErrorSchemaAdapter: JsonAdapter<List<TripsErrorSchema>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TripsErrorSchema::class.java), emptySet(), "errors")

    override fun toJson(writer: JsonWriter, schema: TripsStatusSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, schema.code)
        writer.name("version")
        stringAdapter.toJson(writer, schema.version)
        writer.name("requestId")
        stringAdapter.toJson(writer, schema.requestId)
        writer.name("errors")
        listOfTripsErrorSchemaAdapter.toJson(writer, schema.errors)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): TripsStatusSchema {
        var code: Int? = null
        var version: String? = null
        var requestId: String? = null
        var errors: List<TripsErrorSchema>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Each branch throws unexpectedNull when its key is present but the adapter
                // returns null. Parsing stops there, before any later keys are read.
                0 ->
                    code = (
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("code", "code", reader)
                        )

                1 ->
                    version = (
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("version", "version", reader)
                        )

                2 ->
                    requestId =
                        (
                            stringAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("requestId", "requestId", reader)
                            )

                3 ->
                    errors =
                        (
                            listOfTripsErrorSchemaAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("errors", "errors", reader)
                            )

                -1 -> {
                    // Unknown keys are skipped, so an extra field such as {"extra":1} does not
                    // make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // With {"code":200,"version":"1"}, the loop ends with requestId and errors both null.
        // Construction then throws missingProperty for requestId, the first absent field in
        // argument order.
        return TripsStatusSchema(
            code = (
                if (code != null) {
                    code
                } else {
                    throw Util.missingProperty("code", "code", reader)
                }
                ),
            version =
            if (version != null) {
                version
            } else {
                throw Util.missingProperty("version", "version", reader)
            },
            requestId =
            if (requestId != null) {
                requestId
            } else {
                throw Util.missingProperty("requestId", "requestId", reader)
            },
            errors =
            if (errors != null) {
                errors
            } else {
                throw Util.missingProperty("errors", "errors", reader)
            }
        )
    }

    override fun toString(): String {
        return StringConcat.concatWithCapacity(39, "GeneratedJsonAdapter(TripsStatusSchema)", "toString(...)")
    }
}
