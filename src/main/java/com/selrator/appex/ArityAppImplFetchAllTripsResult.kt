package com.selrator.appex

import com.selrator.appex.core.api.trips.TripIntelInfo
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Each trip result reaches onResult as is; the receiver must be a QueryListener or invoke throws.
 */
internal class ArityAppImplFetchAllTripsResult(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    ArityApp.QueryListener::class.java,
    "onResult",
    "onResult(Ljava/lang/Object;)V",
    0
), (TripIntelInfo) -> Unit {
    override fun invoke(p1: TripIntelInfo) {
        (receiver as ArityApp.QueryListener).onResult(p1)
    }
}
