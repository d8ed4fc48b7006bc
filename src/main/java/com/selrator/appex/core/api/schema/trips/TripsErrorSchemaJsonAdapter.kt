/*
 * Converts TripsErrorSchema to and from a JSON object with optional code and message keys. The
 * constructor parameters have defaults, so fromJson records which keys it saw in a bit mask. When
 * either key is missing, it builds the object through the Kotlin default-arguments constructor,
 * which it finds by reflection and caches in constructorRef.
 */
package com.selrator.appex.core.api.schema.trips

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TripsErrorSchemaJsonAdapter (
    moshi: Moshi
) : JsonAdapter<TripsErrorSchema>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

    private val nullableStringAdapter: JsonAdapter<String?> =
        MoshiAdapters.createAdapter(moshi, String::class.java, "code", "adapter(...)")

    /**
     * Cached after the first lookup and reused by later calls; volatile makes a reference stored
     * by one thread visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<TripsErrorSchema>? = null

    override fun toJson(writer: JsonWriter, schema: TripsErrorSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("code")
        nullableStringAdapter.toJson(writer, schema.code)
        writer.name("message")
        nullableStringAdapter.toJson(writer, schema.message)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): TripsErrorSchema {
        var code: String? = null
        var message: String? = null
        // Bits still set mark parameters that fall back to their default values.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    // Bit 0 is cleared even if the adapter returned null, so a value read as null
                    // is passed as is rather than replaced by the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The value 0xfffffffc means bits 0 and 1 are both cleared, so both keys were read and the
        // plain constructor is enough. With only message present, mask0 is 0xfffffffd and code
        // falls back to its default.
        if (mask0 == 0xfffffffc.toInt()) {
            return TripsErrorSchema(
                code = code,
                message = message
            )
        } else {
            val localConstructor: Constructor<TripsErrorSchema> = this.constructorRef ?: TripsErrorSchema::class.java.getDeclaredConstructor(String::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }

            // The trailing null fills the DefaultConstructorMarker slot of the default-arguments
            // constructor, and mask0 tells it which parameters to default.
            return localConstructor.newInstance(code, message, mask0, null)
        }
    }

    override fun toString(): String {
        return StringConcat.concatWithCapacity(38, "GeneratedJsonAdapter(TripsErrorSchema)", "toString(...)")
    }
}
