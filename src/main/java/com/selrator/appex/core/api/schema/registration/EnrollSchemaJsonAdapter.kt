/*
 * Converts EnrollSchema to and from JSON in which all three fields are optional. fromJson records
 * which keys it saw by clearing bits in pesticideMask. It calls the normal constructor when every
 * key was present; otherwise it uses the Kotlin defaults constructor, which it finds by reflection
 * and caches in constructorRef. toJson writes all three keys, passing nulls through
 * nullableStringAdapter.
 */
package com.selrator.appex.core.api.schema.registration

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util as JsonUtil

class EnrollSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<EnrollSchema>() {

    private val options =
        JsonReader.Options.of("user_id", "org_id", "device_id")

    /**
     * One adapter serves all three properties because they share the type String?.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        MoshiAdapters.createAdapter(moshi, String::class.java, "userId", "adapter(...)")

    override fun toString(): String =
        StringConcat.concatWithCapacity(34, "GeneratedJsonAdapter(EnrollSchema)", "toString(...)")

    @Suppress("DuplicatedCode")
    override fun fromJson(reader: JsonReader): EnrollSchema {
        reader.beginObject()
        var localUserId: String? = null
        var localOrgId: String? = null
        var localDeviceId: String? = null
        // Bit i set means property i (0 user, 1 org, 2 device) has not been read; starting at -1
        // sets every bit.
        var pesticideMask = -1

        while (reader.hasNext()) {

            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null is accepted here and the bit is still cleared, so an explicit
                    // null is passed as a real argument rather than replaced by the default.
                    localUserId = nullableStringAdapter.fromJson(reader)
                    pesticideMask = pesticideMask and 1.inv()
                }

                1 -> {
                    localOrgId = nullableStringAdapter.fromJson(reader)
                    pesticideMask = pesticideMask and 2.inv()
                }

                2 -> {
                    localDeviceId = nullableStringAdapter.fromJson(reader)
                    pesticideMask = pesticideMask and 4.inv()
                }

                else -> {}
            }
        }

        reader.endObject()

        // -8 means every property was read, so no defaults are needed
        if (pesticideMask == -8) {

            val instance = EnrollSchema(
                userId = localUserId,
                orgId = localOrgId,
                deviceId = localDeviceId
            )

            return instance
        } else {
            // Use the synthetic defaults constructor so missing properties get their default values
            var localConstructor: Constructor<EnrollSchema>? = this.constructorRef
            if (localConstructor == null) {
                // The parameter list is the three Strings, the int mask and the marker type,
                // matching the Kotlin-generated defaults constructor; the result is cached, so
                // later partial objects skip this lookup.
                localConstructor = EnrollSchema::class.java.getDeclaredConstructor(
                    *arrayOf(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, JsonUtil.DEFAULT_CONSTRUCTOR_MARKER),
                )
                this.constructorRef = localConstructor
            }

            // The mask tells the constructor which arguments to replace with defaults. For
            // example, if only user_id is present, -1 and ~1 gives -2, so bits 1 and 2 stay set
            // and orgId and deviceId default to null. The trailing null fills the marker slot.
            val result = localConstructor.newInstance(
                localUserId,
                localOrgId,
                localDeviceId,
                pesticideMask,
                null,
            )

            return result
        }
    }

    override fun toJson(writer: JsonWriter, schema: EnrollSchema?) {
        if (schema == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_id")
        nullableStringAdapter.toJson(writer, schema.userId)
        writer.name("org_id")
        nullableStringAdapter.toJson(writer, schema.orgId)
        writer.name("device_id")
        nullableStringAdapter.toJson(writer, schema.deviceId)
        writer.endObject()
    }

    /**
     * Volatile, so a constructor cached by one thread is seen by the others; if two threads race,
     * both look up and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<EnrollSchema>? = null
}
