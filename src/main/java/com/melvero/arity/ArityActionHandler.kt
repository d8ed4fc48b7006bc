/*
 * Routes Arity commands from the action framework to top-level functions in this package. Because
 * the companion object implements IActionHandler, callers reach it through the class itself. Both
 * entry points read the "actionsData" map from loadData and take its "cmd" string. They write the
 * Arity API actions file name into loadData and then dispatch by case-insensitive prefix.
 * executeCommand covers trips, user lifecycle, SDK start, score and data-sale opt-out, while
 * executeApiAction handles only the ad request.
 */
package com.melvero.arity

import android.app.Activity
import com.melvero.common.action.IActionHandler
import com.melvero.common.extensions.MapExtension

class ArityActionHandler {

    companion object : IActionHandler {

        override fun executeCommand(
            loadData: MutableMap<String, Any?>,
            resultData: MutableMap<String, Any?>,
            setActionStatus: (String) -> Unit,
            activity: Activity
        ): MutableMap<String, Any?> {

            val actionData = MapExtension.getMap(loadData, "actionsData") ?: mutableMapOf()
            // A missing "actionsData" becomes an empty map, so a missing cmd surfaces here as a
            // NullPointerException from the !! rather than earlier.
            val cmd = MapExtension.getString(actionData, "cmd")!!

            // This is written into the caller's loadData before dispatch, so it stays set even
            // when the command is unknown.
            loadData["apiActionsFileName"] = "ArityApiActions.json"

            // Matching is by prefix, so "fetchArityTrips_page2" still selects FETCHARITYTRIPS; no
            // current prefix is a prefix of another, but a new one that is would shadow every
            // branch below it. Unknown commands return a new empty map, not resultData.
            return when {
                cmd.startsWith("STARTMOCKTRIP", ignoreCase = true) -> cmdStartMockTrip(
                    setActionStatus,
                    actionData,
                    resultData
                )

                cmd.startsWith("FETCHARITYTRIPS", ignoreCase = true) -> cmdFetchTrips(
                    actionData,
                    setActionStatus,
                    resultData
                )

                cmd.startsWith("STOPMOCKTRIP", ignoreCase = true) -> cmdStopMockTrip(
                    setActionStatus,
                    resultData
                )

                cmd.startsWith("ARITYOPTOUTUSER", ignoreCase = true) -> optOutArityUser(
                    setActionStatus,
                    resultData
                )

                cmd.startsWith("ARITYLOGOUTUSER", ignoreCase = true) -> logOutArityUser(
                    setActionStatus,
                    resultData
                )

                cmd.startsWith("ARITYSHUTDOWNUSER", ignoreCase = true) -> shutdownArityUser(
                    setActionStatus,
                    resultData
                )

                cmd.startsWith("ARITYSTARTSDK", ignoreCase = true) -> startArity(
                    activity,
                    setActionStatus = setActionStatus,
                    resultData = resultData
                )

                cmd.startsWith("GETARITYUSERSCORE", ignoreCase = true) -> getArityScore(
                    setActionStatus,
                    resultData = resultData
                )

                cmd.startsWith("ARITYOPTOUTOFDATASALE", ignoreCase = true) -> optOutOfDataSale(
                    setActionStatus,
                    resultData = resultData
                )

                else -> hashMapOf()
            }
        }

        override fun executeApiAction(
            loadData: MutableMap<String, Any?>,
            resultData: MutableMap<String, Any?>,
            setActionStatus: (String) -> Unit,
            activity: Activity
        ): MutableMap<String, Any?> {

            val actionData = MapExtension.getMap(loadData, "actionsData") ?: mutableMapOf()
            val cmd = MapExtension.getString(actionData, "cmd")!!

            loadData["apiActionsFileName"] = "ArityApiActions.json"

            return when {
                // loadData is passed through so the ad code can store pathParams in it before the
                // request.
                cmd.startsWith("GETARITYAD", ignoreCase = true) -> ArityAds.cmdGetArityAds(
                    setActionStatus = setActionStatus,
                    actionData = actionData,
                    loadData = loadData,
                    resultData = resultData
                )

                else -> hashMapOf()
            }
        }
    }
}
