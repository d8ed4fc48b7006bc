/*
 * Converts UserBehaviorRequestSchema to and from JSON objects. fromJson matches each key against
 * options, hands the value to one of four type adapters built once in the constructor, and clears
 * one bit of mask0 per matched key. When all nine keys were seen, it calls the constructor
 * directly; otherwise it calls the Kotlin defaults constructor by reflection, passing the mask so
 * unseen parameters take their null defaults. That constructor is looked up once and cached in
 * constructorRef. toJson writes all nine keys in the same fixed order.
 */
package com.selrator.appex.core.api.schema.user

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class UserBehaviorRequestSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<UserBehaviorRequestSchema>() {
    /**
     * Index order here must match the when branches 0 to 8 and the bit each branch clears;
     * reordering or inserting a name would send values to the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "origin",
        "departureDayOfWeek",
        "departureTime",
        "destination",
        "arrivalDayOfWeek",
        "arrivalTime",
        "limit",
        "demo",
        "commuteId"
    )

    /**
     * Shared by both origin and destination, since they have the same type.
     */
    private val nullableUserLocationSchemaAdapter: JsonAdapter<UserLocationSchema?> =
        MoshiAdapters.createAdapter(moshi, UserLocationSchema::class.java, "origin", "adapter(...)")

    /**
     * Uses the boxed Integer type so JSON null can map to null; shared by all five Int fields.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        MoshiAdapters.createAdapter(moshi, Int::class.javaObjectType, "departureDayOfWeek", "adapter(...)")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        MoshiAdapters.createAdapter(moshi, Boolean::class.javaObjectType, "demo", "adapter(...)")

    private val nullableStringAdapter: JsonAdapter<String?> =
        MoshiAdapters.createAdapter(moshi, String::class.java, "commuteId", "adapter(...)")

    /**
     * Filled on the first fromJson call that lacks some key; volatile so a value stored by one
     * thread is seen by others, and racing first calls just store the same lookup result.
     */
    @Volatile
    private var constructorRef: Constructor<UserBehaviorRequestSchema>? = null

    /**
     * 47 is the length of the label literal: 20 for GeneratedJsonAdapter, 25 for the class name,
     * plus both parentheses.
     */
    override fun toString(): String {
        return StringConcat.concatWithCapacity(47, "GeneratedJsonAdapter(UserBehaviorRequestSchema)", "toString(...)")
    }

    /**
     * The reader must be positioned at a JSON object; beginObject fails on anything else,
     * including a top-level null.
     */
    override fun fromJson(reader: JsonReader): UserBehaviorRequestSchema {
        reader.beginObject()
        var origin: UserLocationSchema? = null
        var departureDayOfWeek: Int? = null
        var departureTime: Int? = null
        var destination: UserLocationSchema? = null
        var arrivalDayOfWeek: Int? = null
        var arrivalTime: Int? = null
        var limit: Int? = null
        var demo: Boolean? = null
        var commuteId: String? = null
        // Starts with all 32 bits set; branch i clears bit i. Example: a body with only origin and
        // limit clears bits 0 and 6, leaving 0xFFFFFFBE.
        var mask0 = -1
        while (reader.hasNext()) {
            // selectName returns the index of a name in options, or -1 for any key not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped with their values, so extra fields in the JSON do
                    // not cause a failure.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null still clears the bit; the field then gets null, the
                    // same as its default. A repeated key overwrites the earlier value.
                    origin = nullableUserLocationSchemaAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    departureDayOfWeek = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    departureTime = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    destination = nullableUserLocationSchemaAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    arrivalDayOfWeek = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    arrivalTime = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    limit = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    demo = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    commuteId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFE00 means bits 0 to 8 are all cleared, i.e. every one of the nine keys appeared
        // at least once.
        if (mask0 == 0xfffffe00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return UserBehaviorRequestSchema(
                origin,
                departureDayOfWeek,
                departureTime,
                destination,
                arrivalDayOfWeek,
                arrivalTime,
                limit,
                demo,
                commuteId
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UserBehaviorRequestSchema> =
                this.constructorRef ?:
                    UserBehaviorRequestSchema::class.java.getDeclaredConstructor(
                        UserLocationSchema::class.java,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        UserLocationSchema::class.java,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // The mask goes in as the extra int; each set bit tells the defaults constructor to
            // use the default for that parameter. With 0xFFFFFFBE, origin and limit keep the read
            // values and the other seven become null. The trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                origin,
                departureDayOfWeek,
                departureTime,
                destination,
                arrivalDayOfWeek,
                arrivalTime,
                limit,
                demo,
                commuteId,
                mask0,
                null
            )
        }
    }

    /**
     * A null value is rejected here; callers that need nulls must wrap the adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: UserBehaviorRequestSchema?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether null pairs show up in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("origin")
        nullableUserLocationSchemaAdapter.toJson(writer, value_.origin)
        writer.name("departureDayOfWeek")
        nullableIntAdapter.toJson(writer, value_.departureDayOfWeek)
        writer.name("departureTime")
        nullableIntAdapter.toJson(writer, value_.departureTime)
        writer.name("destination")
        nullableUserLocationSchemaAdapter.toJson(writer, value_.destination)
        writer.name("arrivalDayOfWeek")
        nullableIntAdapter.toJson(writer, value_.arrivalDayOfWeek)
        writer.name("arrivalTime")
        nullableIntAdapter.toJson(writer, value_.arrivalTime)
        writer.name("limit")
        nullableIntAdapter.toJson(writer, value_.limit)
        writer.name("demo")
        nullableBooleanAdapter.toJson(writer, value_.demo)
        writer.name("commuteId")
        nullableStringAdapter.toJson(writer, value_.commuteId)
        writer.endObject()
    }
}
