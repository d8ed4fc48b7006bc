/*
 * Acts as a kotlinx Json builder action that turns on encodeDefaults. It also builds one shared
 * Json from itself, created the first time shared is read.
 */
package com.selrator.coreengine.obfuscated

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

object JsonOptionsC : (JsonBuilder) -> Unit {

    /**
     * The Json these options build; the remote configuration encodes its default event configs
     * with it, so the defaults must be written out.
     */
    val shared: Json by lazy { Json(builderAction = JsonOptionsC) }

    override fun invoke(options: JsonBuilder) { configure(options) }

    fun configure(options: JsonBuilder) {
        with(options) {
            encodeDefaults = true
        }
    }
}
