/*
 * Holds an enabled flag and a custom ID that can be reassigned later.
 */
package app.ping

class CustomIdConfig internal constructor(
    val enabled: Boolean,
    var customId: String
)
