/*
 * Delivers a nullable DailyDriverPulse to the receiver's QueryListener.onResult, and passes null
 * through as is.
 */
package com.selrator.appex

import com.selrator.appex.core.api.mobilityscore.DailyDriverPulse

internal class ArityAppImplFetchDailyDriverPulseResult1(private val receiver: Any?) : (DailyDriverPulse?) -> Unit {
    override fun invoke(p1: DailyDriverPulse?) {
        (receiver as ArityApp.QueryListener<Any?>).onResult(p1)
    }
}
