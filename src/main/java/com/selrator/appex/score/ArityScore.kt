/*
 * Declares callback-based score and simple-score queries, each reporting an exception or a
 * nullable Score.
 */
package com.selrator.appex.score

import com.selrator.appex.core.api.score.Score

/**
 * Public module interface for [Score]
 */
interface ArityScore {
    fun queryScore(onFailure: (Exception) -> Unit, onSuccess: (Score?) -> Unit)
    fun querySimpleScore(onFailure: (Exception) -> Unit, onSuccess: (Score?) -> Unit)
}
