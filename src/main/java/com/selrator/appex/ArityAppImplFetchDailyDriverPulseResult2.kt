/*
 * Passes a nullable DailyDriverPulse straight to onResult on the receiver, cast to
 * ArityApp.QueryListener.
 */
package com.selrator.appex

import com.selrator.appex.core.api.mobilityscore.DailyDriverPulse

internal class ArityAppImplFetchDailyDriverPulseResult2(private val receiver: Any?) : (DailyDriverPulse?) -> Unit {
    override fun invoke(p1: DailyDriverPulse?) {
        (receiver as ArityApp.QueryListener<Any?>).onResult(p1)
    }
}
