/*
 * Top-level command functions called by ArityActionHandler. Each one calls an Arity helper,
 * reports through setActionStatus, writes "status" = "success" into resultData and returns that
 * same map. getArityScore differs: it reports "waiting" first, and its final status arrives later
 * from the listener.
 */
package com.melvero.arity

import android.app.Activity
import com.selrator.appex.ArityApp
import com.selrator.appex.core.api.score.Score
import com.melvero.common.extensions.MapExtension

fun cmdFetchTrips(
    actionData: Map<String, Any?>,
    setActionStatus: (String) -> Unit,
    resultData: MutableMap<String, Any?>
): MutableMap<String, Any?> {
    println("cmdFetchTrips called")

    // Each !! throws before any fetch if since, until or pageNo is missing; the values are passed
    // on as unparsed strings.
    val since = MapExtension.getString(actionData, "since")!!
    val until = MapExtension.getString(actionData, "until")!!
    val pageNo = MapExtension.getString(actionData, "pageNo")!!
    arityFetchTrip(since, until, pageNo)
    println("cmdFetchTrips called since = $since, until = $until, pageNo = $pageNo , ")
    setActionStatus("success")
    resultData["status"] = "success"
    return resultData
}

fun cmdStartMockTrip(
    setActionStatus: (String) -> Unit,
    actionData: Map<String, Any?>,
    resultData: MutableMap<String, Any?>
): MutableMap<String, Any?> {
    println("cmdStartMockTrip called  ")
    val fastMock = MapExtension.getString(actionData, "fastMock")
    println("cmdStartMockTrip called fastMock = $fastMock ")
    var fastMockValue = false
    try {
        // Kotlin's String?.toBoolean is true only for "true" in any case, so "TRUE" gives true,
        // while null or "yes" gives false.
        fastMockValue = fastMock.toBoolean()
    } catch (e: Exception) {
    }
    mockArityTrip(fastMockValue)
    setActionStatus("success")
    resultData["status"] = "success"
    return resultData

}

fun cmdStopMockTrip(
    setActionStatus: (String) -> Unit,
    resultData: MutableMap<String, Any?>
): MutableMap<String, Any?> {
    println("cmdStopMockTrip called")
    arityStopTrip()
    setActionStatus("success")
    resultData["status"] = "success"
    return resultData
}

fun getArityScore(
    setActionStatus: (String) -> Unit,
    resultData: MutableMap<String, Any?>
): MutableMap<String, Any?> {
    setActionStatus("waiting")
    // The listener runs after this function returns, so success or failed is reported later
    // through setActionStatus.
    arityManager.arity().fetchScore(object : ArityApp.QueryListener<Score> {
        override fun onResult(score: Score) {
            processArityScoreResponse(score)
            setActionStatus("success")
        }

        override fun onFailure(e: Exception) {
            e.printStackTrace()
            setActionStatus("failed")
        }
    })
    // resultData says success right away, whatever the listener later reports.
    resultData["status"] = "success"
    return resultData
}

fun logOutArityUser(
    setActionStatus: (String) -> Unit,
    resultData: MutableMap<String, Any?>
): MutableMap<String, Any?> {
    logoutArityUser()
    setActionStatus("success")
    resultData["status"] = "success"
    return resultData
}

fun optOutArityUser(
    setActionStatus: (String) -> Unit,
    resultData: MutableMap<String, Any?>
): MutableMap<String, Any?> {
    // Kotlin resolves this to the zero-argument overload of the same name, not to a recursive
    // call; the same holds for the calls below.
    optOutArityUser()
    setActionStatus("success")
    resultData["status"] = "success"
    return resultData
}

fun optOutOfDataSale(
    setActionStatus: (String) -> Unit,
    resultData: MutableMap<String, Any?>
): MutableMap<String, Any?> {
    optOutOfDataSale()
    setActionStatus("success")
    resultData["status"] = "success"
    return resultData
}

fun shutdownArityUser(
    setActionStatus: (String) -> Unit,
    resultData: MutableMap<String, Any?>
): MutableMap<String, Any?> {
    shutdownArityUser()
    setActionStatus("success")
    resultData["status"] = "success"
    return resultData
}

fun startArity(
    activity: Activity?,
    setActionStatus: (String) -> Unit,
    resultData: MutableMap<String, Any?>
): MutableMap<String, Any?> {
    // The nullable activity goes to the extension without a null check.
    activity.initAritySDK()
    setActionStatus("success")
    resultData["status"] = "success"
    return resultData
}
