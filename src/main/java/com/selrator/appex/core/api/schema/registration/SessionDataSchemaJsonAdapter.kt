/*
 * Converts SessionDataSchema to and from a JSON object using Moshi's streaming reader and writer.
 * The constructor builds the key table and the shared string and boolean adapters once. fromJson
 * matches each key against the table by index and collects values into local nullables, then
 * checks all eight only after the object closes. toJson writes the same eight keys in a fixed
 * order.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SessionDataSchemaJsonAdapter(moshi: Moshi) : JsonAdapter<SessionDataSchema>() {
    /**
     * Positions in this table drive the when branches in fromJson: orgId is 0 and userEnrolled is
     * 7. Reordering these names changes which variable each value lands in.
     */
    private val options: JsonReader.Options
            
    /**
     * A single string adapter serves all seven string fields. The name passed when it is created
     * only labels a lookup failure.
     */
    private val stringAdapter: JsonAdapter<String>
            
    private val booleanAdapter: JsonAdapter<Boolean> 
    
    init {
        options =
            JsonReader.Options.of("orgId", "userId", "deviceId",
                "groupId", "modelName", "mobileToken",
                "refreshToken", "userEnrolled")
        stringAdapter =
            moshi.adapter(String::class.java, emptySet(), "orgId")
        booleanAdapter =
            moshi.adapter(Boolean::class.java, emptySet(), "enrolled")
    }
    
    /**
     * Capacity 39 is the exact length: 21 characters for "GeneratedJsonAdapter(", 17 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("SessionDataSchema").append(')') }
    
    override fun fromJson(reader: JsonReader): SessionDataSchema {
        // Each local starts null, so a null after the loop means the key never appeared. A
        // duplicate key simply overwrites the earlier value.
        var orgId: String? = null
        var userId: String? = null
        var deviceId: String? = null
        var groupId: String? = null
        var modelName: String? = null
        var mobileToken: String? = null
        var refreshToken: String? = null
        var enrolled: Boolean? = null

        var _reader = reader
        _reader.beginObject()
        while (_reader.hasNext()) {
            // selectName returns the matched key's index in options, or -1 for a key outside the
            // table.
            when (_reader.selectName(options)) {
                0 -> {
                    orgId = stringAdapter.fromJson(_reader)
                    // A key that is present with a JSON null fails at once, before the
                    // missing-property check runs.
                    if (orgId == null) {
                        throw Util.unexpectedNull("orgId",
                                "orgId", _reader)
                    }
                }
                1 -> {
                    userId = stringAdapter.fromJson(_reader)
                    if (userId == null) {
                        throw Util.unexpectedNull("userId",
                                "userId", _reader)
                    }
                }
                2 -> {
                    deviceId = stringAdapter.fromJson(_reader)
                    if (deviceId == null) {
                        throw Util.unexpectedNull("deviceId",
                                "deviceId", _reader)
                    }
                }
                3 -> {
                    groupId = stringAdapter.fromJson(_reader)
                    if (groupId == null) {
                        throw Util.unexpectedNull("groupId",
                            "groupId", _reader)
                    }
                }
                4 -> {
                    modelName = stringAdapter.fromJson(_reader)
                    if (modelName == null) {
                        throw Util.unexpectedNull("modelName",
                            "modelName", _reader)
                    }
                }
                5 -> {
                    mobileToken = stringAdapter.fromJson(_reader)
                    if (mobileToken == null) {
                        throw Util.unexpectedNull("mobileToken",
                            "mobileToken", _reader)
                    }
                }
                6 -> {
                    refreshToken = stringAdapter.fromJson(_reader)
                    if (refreshToken == null) {
                        throw Util.unexpectedNull("refreshToken",
                                "refreshToken", _reader)
                    }
                }
                7 -> {
                    enrolled = booleanAdapter.fromJson(_reader)
                    if (enrolled == null) {
                        // The first argument is the property name and the second the JSON key, so
                        // the error names both enrolled and userEnrolled.
                        throw Util.unexpectedNull("enrolled",
                                "userEnrolled", _reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    _reader.skipName()
                    // skipName leaves the value pending. skipValue consumes it, including any
                    // nested object or array, so the next hasNext sees a name.
                    _reader.skipValue()
                }
            }
        }
        _reader.endObject()
        // Checks run in declaration order, so only the first gap is reported. For example, if both
        // userId and userEnrolled are absent, the error names userId.
        when {
            orgId == null -> {
                throw Util.missingProperty("orgId", "orgId", _reader)
            }
            userId == null -> {
                throw Util.missingProperty("userId", "userId", _reader)
            }
            deviceId == null -> {
                throw Util.missingProperty("deviceId", "deviceId", _reader)
            }
            groupId == null -> {
                throw Util.missingProperty("groupId", "groupId", _reader)
            }
            modelName == null -> {
                throw Util.missingProperty("modelName", "modelName", _reader)
            }
            mobileToken == null -> {
                throw Util.missingProperty("mobileToken", "mobileToken", _reader)
            }
            refreshToken == null -> {
                throw Util.missingProperty("refreshToken", "refreshToken", _reader)
            }
            enrolled == null -> {
                throw Util.missingProperty("enrolled", "userEnrolled", _reader)
            }
            else -> {
               // Every local is smart-cast to non-null here because each earlier branch throws.
               return SessionDataSchema(
                    orgId = orgId,
                    userId = userId,
                    deviceId = deviceId,
                    groupId = groupId,
                    modelName = modelName,
                    mobileToken = mobileToken,
                    refreshToken = refreshToken,
                    enrolled = enrolled)
            }
        }
    }
    
    override fun toJson(writer: JsonWriter, value_: SessionDataSchema?) {
        // A null value is refused outright; a nullSafe() wrapper is needed to emit JSON null for
        // this type.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        var _writer = writer
        _writer.beginObject()
        _writer.name("orgId")
        stringAdapter.toJson(_writer, value_.orgId)
        _writer.name("userId")
        stringAdapter.toJson(_writer, value_.userId)
        _writer.name("deviceId")
        stringAdapter.toJson(_writer, value_.deviceId)
        _writer.name("groupId")
        stringAdapter.toJson(_writer, value_.groupId)
        _writer.name("modelName")
        stringAdapter.toJson(_writer, value_.modelName)
        _writer.name("mobileToken")
        stringAdapter.toJson(_writer, value_.mobileToken)
        _writer.name("refreshToken")
        stringAdapter.toJson(_writer, value_.refreshToken)
        // The JSON key is userEnrolled, not the property name, so output round-trips through
        // fromJson.
        _writer.name("userEnrolled")
        booleanAdapter.toJson(_writer, value_.enrolled)
        _writer.endObject()
    }
}
