/*
 * Routes an action from a CcmdActionHandler to the handlers supplied by ModuleLoader, either as a
 * command or as an API action, and returns the first non-empty result as JsonData. Both entry
 * points share one flow: pick an activity, try the handlers in order, record any failure to
 * Crashlytics, and fall back to an empty JsonData.
 */
package com.quaridor.ccmd.ui

import android.app.Activity
import app.data.JsonData
import bridge.ModuleLoader
import bridge.toJsonData
import bridge.toMap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melvero.common.action.IActionHandler
import com.melvero.common.exception.InvalidActionException

abstract class ActionDispatcher {

    companion object {
        fun runCommand(action: CcmdActionHandler, result: JsonData): JsonData {
            try {
                // When the action carries no activity, CcmdActivity.instance is used instead; if
                // that is not an Activity, the safe cast gives null and no handler is asked.
                val currentActivity = action.activity ?: CcmdActivity.instance as? Activity

                currentActivity?.let { activity ->
                    val modules = ModuleLoader.getActionHandlers()
                    // Each handler gets fresh mutable copies of the action's result and of result,
                    // plus a callback that passes its value to action.finish.
                    modules.forEach { handler ->
                        val newResult = (handler as IActionHandler).executeCommand(action.result.toMap().toMutableMap(),
                            result.toMap().toMutableMap(), { action.finish(it) }, activity)
                        // Because let and forEach are inline, this return leaves runCommand
                        // itself, so the remaining handlers are skipped once one answers.
                        if (!newResult.isEmpty()) {
                            return newResult.toJsonData()
                        }
                    }
                }

            } catch (e: Exception) {
                // A handler that is not an IActionHandler fails the cast and ends up here as well;
                // the error is wrapped with the action's text and recorded, not rethrown.
                FirebaseCrashlytics.getInstance().recordException(InvalidActionException(action.toString(), e))
            }
            return JsonData()
        }

        /**
         * Follows the same flow as runCommand, but calls each handler's executeApiAction.
         */
        fun runApiAction(action: CcmdActionHandler, result: JsonData): JsonData {
            try {
                val currentActivity = action.activity ?: CcmdActivity.instance as? Activity

                currentActivity?.let { activity ->
                    val modules = ModuleLoader.getActionHandlers()
                    modules.forEach { handler ->
                        val newResult = (handler as IActionHandler).executeApiAction(action.result.toMap().toMutableMap(),
                            result.toMap().toMutableMap(), { action.finish(it) }, activity)
                        if (!newResult.isEmpty()) {
                            return newResult.toJsonData()
                        }
                    }
                }

            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(InvalidActionException(action.toString(), e))
            }

            return JsonData()
        }
    }
}
