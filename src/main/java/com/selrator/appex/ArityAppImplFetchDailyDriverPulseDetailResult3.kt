/*
 * Delivers a nullable DailyDriverPulseDetail to the receiver's QueryListener.onResult, and a null
 * result is passed on unchanged.
 */
package com.selrator.appex

import com.selrator.appex.core.api.mobilityscore.DailyDriverPulseDetail

internal class ArityAppImplFetchDailyDriverPulseDetailResult3(private val receiver: Any?) : (DailyDriverPulseDetail?) -> Unit {
    override fun invoke(p1: DailyDriverPulseDetail?) {
        (receiver as ArityApp.QueryListener<Any?>).onResult(p1)
    }
}
