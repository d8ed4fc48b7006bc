/*
 * Delivers a nullable FuelEfficiencyScoreDetail to the receiver's QueryListener.onResult, and a
 * null result is passed on unchanged.
 */
package com.selrator.appex

import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreDetail

internal class ArityAppImplFetchFuelEfficiencyDetailResult2(private val receiver: Any?) : (FuelEfficiencyScoreDetail?) -> Unit {
    override fun invoke(p1: FuelEfficiencyScoreDetail?) {
        (receiver as ArityApp.QueryListener<Any?>).onResult(p1)
    }
}
