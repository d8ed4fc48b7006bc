/*
 * Hands a nullable Score straight to onResult on the receiver, cast to ArityApp.QueryListener.
 */
package com.selrator.appex

import com.selrator.appex.core.api.score.Score

internal class ArityAppImplFetchSimpleScoreResult(private val receiver: Any?) : (Score?) -> Unit {
    override fun invoke(p1: Score?) {
        (receiver as ArityApp.QueryListener<Any?>).onResult(p1)
    }
}
