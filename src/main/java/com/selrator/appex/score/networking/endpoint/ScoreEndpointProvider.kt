package com.selrator.appex.score.networking.endpoint

import com.selrator.appex.core.networking.Networking

/**
 * Provider of the WebService ScoreEndpoint.
 * @property network Network library to build URL request and make the responses.
 */
internal class ScoreEndpointProvider constructor(private val network: Networking) {
    /**
     * Automates the [ScoreEndpoint] creation
     */
    fun endpoint(): ScoreEndpoint = network.create(ScoreEndpoint::class.java)
}
