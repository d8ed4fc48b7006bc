/*
 * A serializable pair of an epoch value and an offset string, both defaulted.
 */
package com.selrator.coreengine.internalbeans

import kotlinx.serialization.Serializable

@Serializable
data class TimeZoneInfo(
    val epoch: Long = 0,

    val offset: String = "",
)
