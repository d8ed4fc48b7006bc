package com.selrator.appex

import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreInfo
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A null efficiency info still goes to onResult; absence is not treated as failure.
 */
internal class ArityAppImplFetchFuelEfficiencyInfoResult1(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    ArityApp.QueryListener::class.java,
    "onResult",
    "onResult(Ljava/lang/Object;)V",
    0
), (FuelEfficiencyScoreInfo?) -> Unit {
    override fun invoke(p1: FuelEfficiencyScoreInfo?) {
        (receiver as ArityApp.QueryListener).onResult(p1)
    }
}
