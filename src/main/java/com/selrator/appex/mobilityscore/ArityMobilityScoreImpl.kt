/*
 * Runs mobility score queries in the background and hands their outcome to caller callbacks. Each
 * of the three query overloads launches a coroutine in the injected scope and first checks the
 * feature switch. It then calls the repository and routes the result to onSuccess, or any thrown
 * Exception to onFailure. Exceptions thrown by the callbacks themselves go to the exception
 * manager, so a failing onSuccess never triggers onFailure.
 */
package com.selrator.appex.mobilityscore

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.mobilityscore.DailyDriverPulse
import com.selrator.appex.core.api.mobilityscore.DailyDriverPulseDetail
import com.selrator.appex.mobilityscore.networking.MobilityScoreRepository
import com.selrator.sdk.config.Configuration
import com.selrator.sdk.config.ConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ArityMobilityScoreImpl(
    private val configurationProvider: ConfigurationProvider?,
    private val repository: MobilityScoreRepository,
    private val exceptionManager: ExceptionManager,
    private val scope: CoroutineScope
) : ArityMobilityScore {

    /**
     * Returns at once; the callbacks run later, in the context of the injected scope.
     */
    override fun queryMobilityScore(since: Long, until: Long, onFailure: (Exception) -> Unit, onSuccess: (DailyDriverPulse?) -> Unit) {
        scope.launch {
            // When the feature is disabled the repository is never called and onFailure receives a
            // new Exception.
            if (!isMobilityScoreEnabled()) {
                onFailure(Exception("Mobility Score feature is disabled"))
                return@launch
            }

            try {
                val result = repository.queryMobilityScore(since = since, until = until)
                // Errors thrown by the success callback are reported, not passed to onFailure
                try {
                    onSuccess(result)
                } catch (exception: Exception) {
                    exceptionManager.notifyExceptionOccurred(exception)
                }
            } catch (error: Exception) {
                try {
                    onFailure(error)
                } catch (exception: Exception) {
                    exceptionManager.notifyExceptionOccurred(exception)
                }
            }
        }
    }

    /**
     * Same flow as the range query, but only a start time is passed to the repository.
     */
    override fun queryMobilityScore(since: Long, onFailure: (Exception) -> Unit, onSuccess: (DailyDriverPulse?) -> Unit) {
        scope.launch {
            if (!isMobilityScoreEnabled()) {
                onFailure(Exception("Mobility Score feature is disabled"))
                return@launch
            }

            try {
                val result = repository.queryMobilityScore(since = since)
                try {
                    onSuccess(result)
                } catch (exception: Exception) {
                    exceptionManager.notifyExceptionOccurred(exception)
                }
            } catch (error: Exception) {
                // Reached only when the repository call throws, because errors from onSuccess are
                // already caught by the inner block.
                try {
                    onFailure(error)
                } catch (exception: Exception) {
                    exceptionManager.notifyExceptionOccurred(exception)
                }
            }
        }
    }

    override fun queryMobilityScore(tripId: String, onFailure: (Exception) -> Unit, onSuccess: (DailyDriverPulseDetail?) -> Unit) {
        scope.launch {
            if (!isMobilityScoreEnabled()) {
                onFailure(Exception("Mobility Score feature is disabled"))
                return@launch
            }

            try {
                val result = repository.queryMobilityScore(tripId = tripId)
                try {
                    // A null response, a null scores list or an empty list all give onSuccess
                    // null; otherwise only the first detail is passed on and any others are
                    // dropped.
                    onSuccess(result?.scores?.firstOrNull())
                } catch (exception: Exception) {
                    exceptionManager.notifyExceptionOccurred(exception)
                }
            } catch (error: Exception) {
                try {
                    onFailure(error)
                } catch (exception: Exception) {
                    exceptionManager.notifyExceptionOccurred(exception)
                }
            }
        }
    }

    /**
     * Feature switch shared by all three queries: when no configuration provider was supplied, the
     * feature counts as enabled and queries go ahead.
     */
    private fun isMobilityScoreEnabled(): Boolean {
        return configurationProvider?.fetch(Configuration.MobilityScore.ENABLED) ?: true
    }
}
