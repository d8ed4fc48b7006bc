package com.selrator.coreengine.remoteconfig.beans

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Missing keys decode to defaults: a disabled event, a 10-second raw window, no config and no
 * files.
 */
@Serializable
data class Event(

        /**
         * String literal representing this event.
         */
        @SerialName(value = "name")
        val name: String = "",

        /**
         * Boolean. Enable or disable this event.
         */
        @SerialName(value = "enabled")
        val enabled: Boolean = false,

        /**
         * Boolean. Enable or disable the upload of payload or not.
         */
        @SerialName(value = "payloadUpload")
        val payloadUpload: Boolean = false,

        /**
         * How long you need to save the raw data in seconds.
         */
        @SerialName(value = "rawWindowSeconds")
        val rawWindowSeconds: Int = 10,

        /**
         * Boolean. Whether the customer setting is enabled for this event.
         */
        @SerialName(value = "customerEnabled")
        val customerEnabled: Boolean = false,

        /**
         * Some Advance Config Which will be related event to event so this is a place holder to keep them.
         */
        @SerialName(value = "eventConfig")
        val eventConfig: JsonElement? = null,

        /**
         * Array of String, the files of this event.
         */
        @SerialName(value = "files")
        val files: Array<String> = emptyArray()
) {

        // Arrays are compared, hashed and printed by content
        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                // A null other fails here too, since its javaClass is null.
                if (javaClass != other?.javaClass) return false

                other as Event

                if (name != other.name) return false
                if (enabled != other.enabled) return false
                if (payloadUpload != other.payloadUpload) return false
                if (rawWindowSeconds != other.rawWindowSeconds) return false
                if (customerEnabled != other.customerEnabled) return false
                if (eventConfig != other.eventConfig) return false
                // Plain array equality compares references, so two decodings of the same files
                // would otherwise never match.
                if (!files.contentEquals(other.files)) return false

                return true
        }

        /**
         * Must agree with equals, so files hashes by content and equal events hash alike.
         */
        override fun hashCode(): Int {
                var result = name.hashCode()
                result = 31 * result + enabled.hashCode()
                result = 31 * result + payloadUpload.hashCode()
                result = 31 * result + rawWindowSeconds
                result = 31 * result + customerEnabled.hashCode()
                // A null eventConfig contributes 0.
                result = 31 * result + (eventConfig?.hashCode() ?: 0)
                result = 31 * result + files.contentHashCode()
                return result
        }

        override fun toString(): String {
                // contentToString lists the file names instead of the array's identity.
                return "Event(name=$name, enabled=$enabled, payloadUpload=$payloadUpload, " +
                        "rawWindowSeconds=$rawWindowSeconds, customerEnabled=$customerEnabled, " +
                        "eventConfig=$eventConfig, files=${files.contentToString()})"
        }
}
