package com.selrator.appex

import com.selrator.appex.core.api.trips.TripIntelInfo
import kotlin.jvm.internal.q_2

/**
 * Each trip result reaches onResult as is; the receiver must be a QueryListener or invoke throws.
 */
internal class ArityAppImplFetchAllTripsResult(receiver: Any?) : q_2(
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
