/*
 * Delivers a nullable FuelEfficiencyScoreInfo to the receiver's QueryListener.onResult, and a null
 * result is passed on unchanged.
 */
package com.selrator.appex

import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreInfo

internal class ArityAppImplFetchFuelEfficiencyInfoResult1(private val receiver: Any?) : (FuelEfficiencyScoreInfo?) -> Unit {
    override fun invoke(p1: FuelEfficiencyScoreInfo?) {
        (receiver as ArityApp.QueryListener<Any?>).onResult(p1)
    }
}
