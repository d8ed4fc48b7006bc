package com.selrator.appex

import com.selrator.appex.core.api.mobilityscore.DailyDriverPulseDetail
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A null detail is delivered through onResult, not onFailure; listeners must handle it.
 */
internal class ArityAppImplFetchDailyDriverPulseDetailResult3(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    ArityApp.QueryListener::class.java,
    "onResult",
    "onResult(Ljava/lang/Object;)V",
    0
), (DailyDriverPulseDetail?) -> Unit {
    override fun invoke(p1: DailyDriverPulseDetail?) {
        (receiver as ArityApp.QueryListener).onResult(p1)
    }
}
