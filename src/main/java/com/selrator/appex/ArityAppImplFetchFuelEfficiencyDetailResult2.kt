package com.selrator.appex

import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreDetail
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A null detail reaches onResult unchanged; the listener, not this adapter, decides what absence
 * means.
 */
internal class ArityAppImplFetchFuelEfficiencyDetailResult2(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    ArityApp.QueryListener::class.java,
    "onResult",
    "onResult(Ljava/lang/Object;)V",
    0
), (FuelEfficiencyScoreDetail?) -> Unit {
    override fun invoke(p1: FuelEfficiencyScoreDetail?) {
        (receiver as ArityApp.QueryListener).onResult(p1)
    }
}
