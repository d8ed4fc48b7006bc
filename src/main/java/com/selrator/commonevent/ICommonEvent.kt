/*
 * Contract for an event component that takes a JSON configuration, can be started and stopped, and
 * holds file URIs.
 */
package com.selrator.commonevent

import java.net.URI
import kotlinx.serialization.json.JsonElement

interface ICommonEvent {
    fun loadConfiguration(config: JsonElement)

    fun start()

    fun stop()

    fun inProgress(): Boolean

    fun getFiles(): Array<URI>

    fun setFiles(files: Array<URI>)
}
