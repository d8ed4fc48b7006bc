/*
 * Holds one shared Json that skips unknown keys, and getJson returns that same instance on every
 * call.
 */
package com.selrator.coreengine.obfuscated

import kotlinx.serialization.json.Json

object ConstantsHolder {
    /**
     * Reads and writes the persisted remote configuration; keys this engine version does not know
     * are skipped.
     */
    private val json: Json = Json { ignoreUnknownKeys = true }

    fun getJson(): Json = json
}
