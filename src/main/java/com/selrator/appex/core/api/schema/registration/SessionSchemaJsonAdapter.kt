/*
 * Reads and writes SessionSchema, whose status key is mandatory while data and message are
 * optional. Session data is parsed by Moshi's adapter for SessionDataSchema, so once a data object
 * is present all of its eight fields must be present as well. Unknown keys are skipped. toJson
 * always emits all three keys.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SessionSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<SessionSchema>() {
    /**
     * status is 0, data is 1 and message is 2.
     */
    private val options: JsonReader.Options
            
    private val intAdapter: JsonAdapter<Int>
            
    /**
     * Despite the nullable name, the declared type is non-null; nullability comes from fromJson
     * not checking the result.
     */
    private val nullableSessionDataSchemaAdapter: JsonAdapter<SessionDataSchema>
            
    private val nullableStringAdapter: JsonAdapter<String> 
    
    init {
        options = JsonReader.Options.of("status", "data", "message")

        intAdapter =
            moshi.adapter(Int::class.java, emptySet(), "status")
        nullableSessionDataSchemaAdapter =
            moshi.adapter(SessionDataSchema::class.java, emptySet(), "sessionData")
        nullableStringAdapter =
            moshi.adapter(String::class.java, emptySet(), "message")
    }
    
    /**
     * 35 = 21 for "GeneratedJsonAdapter(" + 13 for the class name + 1 for ")".
     */
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("SessionSchema").append(')') }
    
    override fun fromJson(reader: JsonReader): SessionSchema {
        var status: Int? = null
        var sessionData: SessionDataSchema? = null
        var message: String? = null
        var _reader = reader
        _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(options)) {
                0 -> {
                    status = intAdapter.fromJson(_reader)
                    if (status == null) {
                        throw Util.unexpectedNull("status",
                                "status", _reader)
                    }
                }
                1 -> {
                    // No null check here, so a JSON null leaves sessionData null, the same result
                    // as an absent key.
                    sessionData = nullableSessionDataSchemaAdapter.fromJson(_reader)
                }
                2 -> {
                    // The message is treated the same way: null and absence are indistinguishable
                    // after parsing.
                    message = nullableStringAdapter.fromJson(_reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    _reader.skipName()
                    _reader.skipValue()
                }
            }
        }
        _reader.endObject()
        // status is the only required key; an object holding just status yields null data and null
        // message.
        when {
            status == null -> {
                throw Util.missingProperty("status", "status", _reader)
            }
            else -> {
                return SessionSchema(
                    status = status,
                    sessionData = sessionData,
                    message = message)
            }
        }
    }
    
    override fun toJson(writer: JsonWriter, value_: SessionSchema?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        val _writer = writer
        _writer.beginObject()
        _writer.name("status")
        intAdapter.toJson(_writer, value_.status)
        _writer.name("data")
        // Both keys are written even when their values are null. How a null is emitted depends on
        // the nested adapters and the writer.
        nullableSessionDataSchemaAdapter.toJson(_writer, value_.sessionData)
        _writer.name("message")
        nullableStringAdapter.toJson(_writer, value_.message)
        _writer.endObject()
    }
}
