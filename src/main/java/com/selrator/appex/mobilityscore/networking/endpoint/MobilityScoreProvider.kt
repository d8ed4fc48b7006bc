/*
 * Obtains a MobilityScoreEndpoint from the given Networking through its create method on every
 * call.
 */
package com.selrator.appex.mobilityscore.networking.endpoint

import com.selrator.appex.core.networking.Networking

internal class MobilityScoreProvider(
    private val networking: Networking
) {
    fun endpoint() = networking.create(MobilityScoreEndpoint::class.java)
}
