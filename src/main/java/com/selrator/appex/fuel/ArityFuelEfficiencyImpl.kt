/*
 * Runs fuel efficiency queries in the background and reports each result through the caller's
 * callbacks. Each query launches a coroutine on the injected scope and checks the remote
 * configuration flag. When the feature is disabled, the query fails at once without reaching the
 * repository. Otherwise it asks the repository and passes the response to onSuccess. Repository
 * errors go to onFailure instead.
 */
package com.selrator.appex.fuel

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreDetail
import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreInfo
import com.selrator.appex.fuel.networking.FuelEfficiencyRepository
import com.selrator.appex.logging.ArityLogging
import com.selrator.sdk.config.Configuration
import com.selrator.sdk.config.ConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ArityFuelEfficiencyImpl(
    private val configurationProvider: ConfigurationProvider?,
    private val repository: FuelEfficiencyRepository,
    private val exceptionManager: ExceptionManager,
    private val scope: CoroutineScope,
    private val logger: ArityLogging?,
) : ArityFuelEfficiency {

    override fun queryFuelEfficiencyInfo(
        since: Long,
        onFailure: (Exception) -> Unit,
        onSuccess: (FuelEfficiencyScoreInfo?) -> Unit
    ) {
        // The method returns right away, and the callbacks run later on the scope's dispatcher,
        // not on the calling thread.
        scope.launch {
            // The flag is read again on every query, so a change in configuration takes effect on
            // the next call.
            if(fuelEfficiencyEnabled) {
                try {
                    // Repository failures go to the caller; failures in the callbacks are logged and reported
                    val repositoryResponse = try {
                        repository.queryFuelEfficiencyInfo(since)
                    } catch (e: Exception) {
                        onFailure(e)
                        // This exits the coroutine, so onSuccess is never called after onFailure.
                        return@launch
                    }
                    onSuccess(repositoryResponse)
                }
                catch (e: Exception) {
                    val errorMessage = "Query Fuel Efficiency Failed"
                    // The logger is optional, but the exception manager is always told.
                    logger?.logException(errorMessage, e)
                    exceptionManager.notifyExceptionOccurred(e)
                }
            }
            else {
                // This call is outside the try, so an exception thrown by onFailure here is not
                // logged by this class.
                onFailure(Exception("This feature has been disabled"))
            }
        }
    }

    override fun queryFuelEfficiencyInfoForTrip(
        tripId: String,
        onFailure: (Exception) -> Unit,
        onSuccess: (FuelEfficiencyScoreDetail?) -> Unit
    ) {
        scope.launch {
            if(fuelEfficiencyEnabled) {
                try {
                    val repositoryResponse = try {
                        repository.queryFuelEfficiencyInfoForTrip(tripId)
                    } catch (e: Exception) {
                        onFailure(e)
                        return@launch
                    }
                    onSuccess(repositoryResponse)
                } catch(e: Exception) {
                    val errorMessage = "Query Fuel Efficiency Failed"
                    logger?.logException(errorMessage, e)
                    exceptionManager.notifyExceptionOccurred(e)
                }
            }
            else {
                onFailure(Exception("This feature has been disabled"))
            }
        }
    }

    /**
     * With no provider, or no stored value, the feature counts as enabled.
     */
    val fuelEfficiencyEnabled : Boolean
        get() = configurationProvider?.fetch(Configuration.FuelEfficiency.ENABLED) ?: true
}
