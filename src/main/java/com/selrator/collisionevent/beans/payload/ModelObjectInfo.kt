/*
 * Serializable pairing of a model name with a CollisionConfiguration, both carried as plain
 * fields.
 */
package com.selrator.collisionevent.beans.payload

import com.selrator.collisionevent.configuration.CollisionConfiguration
import kotlinx.serialization.Serializable

@Serializable
data class ModelObjectInfo(
    val modelName: String,
    val configuration: CollisionConfiguration
)
