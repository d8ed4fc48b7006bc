/*
 * Pairs an average score with per-trip score entries, serializable by kotlinx.serialization and
 * passable between Android components as a Parcelable.
 */
package com.selrator.appex.core.api.mobilityscore

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@kotlinx.serialization.Serializable
@Parcelize
data class DailyDriverPulse(
    val averageScore: Int,
    val scores: List<DailyDriverPulseDetail>
) : Parcelable
