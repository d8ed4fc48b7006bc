/*
 * Receives data-exchange callbacks from the core engine, converts their JSON into collision or
 * trip summaries through Converters, and passes each result to the registered PostTripEvent
 * listeners. Collision events are delivered asynchronously, with one coroutine per listener
 * launched on scope, which defaults to the main dispatcher. Trip summaries are delivered
 * synchronously on the calling thread, in listener order. Every stage catches exceptions and
 * reports them to exceptionManager rather than letting them propagate back into the engine.
 */
package com.selrator.appex.driving.callback

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.driving.CollisionSummary
import com.selrator.appex.core.api.driving.PostTripEvent
import com.selrator.appex.core.api.driving.TripSummary
import com.selrator.appex.core.observable.BaseObservableImpl
import com.selrator.coreengine.driving.ICoreEngineDataExchange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class InternalSummaryEventCallback(
    override val exceptionManager: ExceptionManager,
    override val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : BaseObservableImpl<PostTripEvent>(), ICoreEngineDataExchange {

    /**
     * A null json, or a null result from the converter, means the event is dropped and no listener
     * is called.
     */
    private fun surfaceAlertOnCollision(eventName: String?, json: JSONObject?, severity: Float) {
        try {
            json?.toString()?.let {
                Converters.jsonToCollisionSummary(eventName, it, severity)?.apply {
                    // dispatch event asynchronously
                    listeners.forEach {
                        // Each listener runs in its own coroutine, so a throwing listener is
                        // caught there and does not affect the others. The outer catch only sees
                        // failures in conversion or iteration, never listener errors.
                        scope.launch {
                            try {
                                it.onCollision(this@apply)
                            } catch (e: Exception) {
                                exceptionManager.notifyExceptionOccurred(e)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    private fun surfaceAlertOnTripSummary(eventName: String?, json: JSONObject?) {
        try {
            json?.toString()?.let {
                Converters.jsonToTripSummary(eventName, it)?.apply {
                    // Unlike collisions, listeners are called inline one after another, and a
                    // failing listener is reported while the loop continues.
                    listeners.forEach {
                        try {
                            it.onTripSummary(this@apply)
                        } catch (e: Exception) {
                            exceptionManager.notifyExceptionOccurred(e)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun onReceiveEventDataExchange(
        json: JSONObject?,
        eventName: String?,
        code: Int,
        severity: Float
    ) {
        try {
            // Any code other than 201 or 202 matches no branch and is ignored without notice.
            when (code) {
                // collision event codes
                201, 202 -> {
                    surfaceAlertOnCollision(eventName, json, severity)
                }
            }
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun onReceiveTripDataExchange(json: JSONObject?, eventName: String?) {
        try {
            // Every trip data exchange is treated as a trip summary, whatever eventName holds.
            surfaceAlertOnTripSummary(eventName, json)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

}
