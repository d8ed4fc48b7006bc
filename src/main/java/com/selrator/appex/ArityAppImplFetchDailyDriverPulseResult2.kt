package com.selrator.appex

import com.selrator.appex.core.api.mobilityscore.DailyDriverPulse
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Null results reach onResult unchanged, so the listener must accept a missing pulse.
 */
internal class ArityAppImplFetchDailyDriverPulseResult2(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    ArityApp.QueryListener::class.java,
    "onResult",
    "onResult(Ljava/lang/Object;)V",
    0
), (DailyDriverPulse?) -> Unit {
    override fun invoke(p1: DailyDriverPulse?) {
        (receiver as ArityApp.QueryListener).onResult(p1)
    }
}
