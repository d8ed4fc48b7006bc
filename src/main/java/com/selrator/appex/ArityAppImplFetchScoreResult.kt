/*
 * Delivers a nullable Score to the receiver's QueryListener.onResult, passing null through as is.
 */
package com.selrator.appex

import com.selrator.appex.core.api.score.Score

internal class ArityAppImplFetchScoreResult(private val receiver: Any?) : (Score?) -> Unit {
    override fun invoke(p1: Score?) {
        (receiver as ArityApp.QueryListener<Any?>).onResult(p1)
    }
}
