/*
 * Implements ArityUser by launching each request as a coroutine on the injected scope, which is
 * Dispatchers.Default unless another is given. Callbacks therefore run on that scope's threads,
 * not the caller's. Both operations check the configuration flags, call UserRepository, and report
 * the outcome through onFailure or onSuccess. Exceptions that escape this handling are logged and
 * passed to ExceptionManager.
 */
package com.selrator.appex.intel.user

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.user.ArityUserFailure
import com.selrator.appex.core.api.user.CommuteRequest
import com.selrator.appex.core.api.user.UserCommutes
import com.selrator.appex.intel.user.networking.UserRepository
import com.selrator.appex.logging.ArityLogging
import com.selrator.sdk.config.Configuration
import com.selrator.sdk.config.ConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ArityUserImpl(
    private val repository: UserRepository,
    private val exceptionManager: ExceptionManager,
    private val configurationProvider: ConfigurationProvider?,
    private val logger: ArityLogging?,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : ArityUser {
    /**
     * These flags are getters, so the configuration is read again on every request. Without a
     * ConfigurationProvider, every feature counts as enabled.
     */
    private val isSaveCommutesEnabled: Boolean
        get() = configurationProvider?.fetch(Configuration.Commutes.SAVE_COMMUTE_ENABLED) ?: true
    private val isUserBehaviorEnabled: Boolean
        get() = configurationProvider?.fetch(Configuration.Commutes.QUERY_USER_BEHAVIOR_ENABLED) ?: true
    private val isUserIntelModuleEnabled: Boolean
        get() = configurationProvider?.fetch(Configuration.Commutes.ENABLED) ?: true

    override fun queryUserBehavior(
        request: CommuteRequest,
        onFailure: (ArityUserFailure) -> Unit,
        onSuccess: (commutes: UserCommutes) -> Unit
    ) {
        coroutineScope.launch {
            try {
                // An operation runs only when both the module flag and its own flag are true.
                if (!isUserIntelModuleEnabled || !isUserBehaviorEnabled) {
                    onFailure(ArityUserFailure("Querying user behaviors is disabled"))
                    return@launch
                }

                // Only the repository call is inside this inner try. An exception thrown by
                // onSuccess or by a configuration lookup goes to the outer catch and never reaches
                // onFailure.
                val responseResult = try {
                    repository.queryUserBehavior(request)
                } catch (e: Exception) {
                    // A null exception message falls back to a fixed text, so the failure passed
                    // on has a message.
                    ArityUserFailure(e.message ?: "Unable to perform query user behavior call")
                        .also {
                            logger?.logException("Query User Behavior failed", it)
                            onFailure(it)
                        }
                    return@launch
                }

                onSuccess(responseResult)
            } catch (e: Exception) {
                logger?.logException("Query User Behavior failed", e)
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    override fun saveCommute(
        commuteId: String,
        onFailure: (ArityUserFailure) -> Unit,
        onSuccess: ((String) -> Unit)
    ) {
        coroutineScope.launch {
            try {
                // Unlike queryUserBehavior, this inner try also covers the flag checks and the
                // callbacks. An exception from onSuccess is therefore reported to onFailure, and
                // only one thrown by onFailure itself reaches the outer catch.
                try {
                    if (!isUserIntelModuleEnabled || !isSaveCommutesEnabled) {
                        onFailure(ArityUserFailure("Saving a commute is disabled"))
                        return@launch
                    }

                    // Only the empty string is rejected. An id of " " passes and is sent to the
                    // repository.
                    if (commuteId.isEmpty()) {
                        onFailure(
                            ArityUserFailure(
                                "The commute you're trying to save does not have a Commute Id"
                            )
                        )
                        return@launch
                    }

                    val responseResult = repository.saveUserCommute(commuteId)
                    if (responseResult.isEmpty()) {
                        onFailure(ArityUserFailure("Resulting Commute Id is blank"))
                        return@launch
                    }

                    onSuccess(responseResult)
                } catch (e: Exception) {
                    // An ArityUserFailure is passed on unchanged. Any other exception is wrapped,
                    // with a fixed message when it has none.
                    val failure = e as? ArityUserFailure
                        ?: ArityUserFailure(e.message ?: "Unable to perform save commute call")
                    logger?.logException("Save Commute failed", failure)
                    onFailure(failure)
                }
            } catch (e: Exception) {
                logger?.logException("Save Commute failed", e)
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }
}
