/*
 * Acts as a kotlinx Json builder action that only turns on encodeDefaults, with no shared Json
 * instance.
 */
package com.selrator.coreengine.obfuscated

import kotlinx.serialization.json.JsonBuilder

object JsonOptionsD : (JsonBuilder) -> Unit {

    override fun invoke(options: JsonBuilder) { configure(options) }

    fun configure(options: JsonBuilder) {
        with(options) {
            encodeDefaults = true
        }
    }
}
