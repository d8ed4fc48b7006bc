package com.selrator.appex

import com.selrator.appex.core.api.score.Score
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Null scores reach onResult unchanged; this adapter does no filtering or defaulting.
 */
internal class ArityAppImplFetchSimpleScoreResult(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    ArityApp.QueryListener::class.java,
    "onResult",
    "onResult(Ljava/lang/Object;)V",
    0
), (Score?) -> Unit {
    override fun invoke(p1: Score?) {
        (receiver as ArityApp.QueryListener).onResult(p1)
    }
}
