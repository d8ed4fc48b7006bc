package com.selrator.collisionevent.configuration

import kotlinx.serialization.Serializable

/**
 * Serializable deceleration parameters; every value has a default.
 */
@Serializable
data class DecelerationParameters(
    val gamma0: Float = -0.965f,
    val gammaV: Float = -0.115f,
    val gammaA: Float = -0.995f,
    val gammaP: Float = 0.5f
)
