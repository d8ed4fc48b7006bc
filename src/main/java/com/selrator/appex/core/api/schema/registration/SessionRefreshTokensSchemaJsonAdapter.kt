/*
 * Parses and writes SessionRefreshTokensSchema as a flat JSON object with two string keys.
 * fromJson gathers each token into a nullable local, skips unrecognised keys and checks presence
 * only after endObject. A null or missing token raises a Moshi data exception rather than
 * producing a partial object. toJson always writes mobileToken before refreshToken.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SessionRefreshTokensSchemaJsonAdapter(moshi: Moshi) :
    JsonAdapter<SessionRefreshTokensSchema>() {
    /**
     * mobileToken maps to 0 and refreshToken to 1 in selectName's result.
     */
    private val options: JsonReader.Options
            
    private val stringAdapter: JsonAdapter<String>
    
    init {
        options =
            JsonReader.Options.of("mobileToken", "refreshToken")
        // One string adapter is shared by both tokens.
        stringAdapter = moshi.adapter(String::class.java, emptySet(),
            "mobileToken")
    }
    
    /**
     * 48 = 21 for "GeneratedJsonAdapter(" + 26 for the class name + 1 for ")".
     */
    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("SessionRefreshTokensSchema").append(')') }
    
    override fun fromJson(reader: JsonReader): SessionRefreshTokensSchema {
        var mobileToken: String? = null
        var refreshToken: String? = null

        var _reader = reader
        _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(options)) {
                0 -> {
                    // If mobileToken appears twice, the last value wins because the local is
                    // simply reassigned.
                    mobileToken = stringAdapter.fromJson(_reader)
                    if (mobileToken == null) {
                        throw Util.unexpectedNull("mobileToken",
                                "mobileToken", _reader)
                    }
                }
                1 -> {
                    // An explicit null is rejected here, while an absent key is caught later by
                    // missingProperty.
                    refreshToken = stringAdapter.fromJson(_reader)
                    if (refreshToken == null) {
                        throw Util.unexpectedNull("refreshToken",
                                "refreshToken", _reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    _reader.skipName()
                    _reader.skipValue()
                }
            }
        }
        _reader.endObject()
        // mobileToken is checked first, so an object with neither key reports only mobileToken.
        when {
            mobileToken == null -> {
                throw Util.missingProperty("mobileToken", "mobileToken", _reader)
            }
            refreshToken == null -> {
                throw Util.missingProperty("refreshToken", "refreshToken", _reader)
            }
            else -> {
                return SessionRefreshTokensSchema(mobileToken = mobileToken,
                    refreshToken = refreshToken)
            }
        }
    }
    
    override fun toJson(writer: JsonWriter, value_: SessionRefreshTokensSchema?) {
        // Callers holding a possibly null value must use a nullSafe() wrapper instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        var _writer = writer
        _writer.beginObject()
        _writer.name("mobileToken")
        stringAdapter.toJson(_writer, value_.mobileToken)
        _writer.name("refreshToken")
        stringAdapter.toJson(_writer, value_.refreshToken)
        _writer.endObject()
    }
}
