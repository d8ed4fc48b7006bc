package com.selrator.collisionevent.configuration

import kotlinx.serialization.Serializable

/**
 * Serializable name and threshold of the model; both have defaults.
 */
@Serializable

data class ModelParameters(
    val modelName: String = "twenty_sec_master",
    val modelThreshold: Float = 0.830f
)
