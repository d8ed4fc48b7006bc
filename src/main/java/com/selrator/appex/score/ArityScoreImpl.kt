package com.selrator.appex.score

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.score.Score
import com.selrator.appex.logging.ArityLogging
import com.selrator.appex.score.networking.ScoreRepository
import com.selrator.sdk.config.Configuration
import com.selrator.sdk.config.ConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Public Facing [Score] interface for querying driving scores. This module requires non-default
 * parameters to be supplied to the constructor. This is done by Koin, see [fetchScoreModule].
 */
internal class ArityScoreImpl(
    private val configurationProvider: ConfigurationProvider?,
    private val repository: ScoreRepository,
    private val exceptionManager: ExceptionManager,
    private val scope: CoroutineScope,
    private val logger: ArityLogging?,
) : ArityScore {

    /**
     * A null provider or a null fetched value counts as enabled, so features stay on unless
     * configuration turns them off.
     */
    val scoreModuleEnabled: Boolean
        /** Convenience property for fetching if score module is enabled.
         */
        get() = configurationProvider?.fetch(Configuration.Scoring.ENABLED) ?: true

    val scoreEnabled: Boolean
        /** Convenience property for fetching if score query features are enabled.
         */
        get() = configurationProvider?.fetch(Configuration.Scoring.SCORE_ENABLED) ?: true

    val simpleScoreEnabled: Boolean
        /** Convenience property for fetching if simple score query features are enabled.
         */
        get() = configurationProvider?.fetch(Configuration.Scoring.SIMPLE_SCORE_ENABLED) ?: true

    /**
     * Query a users score.
     * @param [onFailure]:[Exception] Fired on errors querying score
     * @param [onSuccess]:[Score] Fired on successfully querying score
     */
    override fun queryScore(onFailure: (Exception) -> Unit, onSuccess: (Score?) -> Unit) {
        scope.launch {
            // Flags are read inside the coroutine on every call, so configuration changes apply to
            // the next query. The module flag gates both query kinds.
            if (!scoreModuleEnabled || !scoreEnabled) {
                onFailure(Exception("This feature has been disabled"))
                return@launch
            }

            // Any other exception lands here and is logged and reported, with no callback fired.
            // This includes one thrown by onSuccess or onFailure, and scope cancellation.
            try {
                // Only ScoreException from the repository reaches onFailure; returning keeps
                // onSuccess from running.
                val score = try {
                    repository.queryScore()
                } catch (exception: ScoreRepository.ScoreException) {
                    onFailure(exception)
                    return@launch
                }
                onSuccess(score)
            } catch (exception: Exception) {
                logger?.logException("Query Score Failed", exception)
                exceptionManager.notifyExceptionOccurred(exception)
            }
        }
    }

    /**
     * Query a users simple score.
     * @param [onFailure]:[Exception] Fired on errors querying score
     * @param [onSuccess]:[Score] Fired on successfully querying score
     */
    override fun querySimpleScore(onFailure: (Exception) -> Unit, onSuccess: (Score?) -> Unit) {
        scope.launch {
            // Same rules as queryScore, gated by the simple-score flag instead.
            if (!scoreModuleEnabled || !simpleScoreEnabled) {
                onFailure(Exception("This feature has been disabled"))
                return@launch
            }

            try {
                val score = try {
                    repository.querySimpleScore()
                } catch (exception: ScoreRepository.ScoreException) {
                    onFailure(exception)
                    return@launch
                }
                onSuccess(score)
            } catch (exception: Exception) {
                logger?.logException("Query Simple Score failed", exception)
                exceptionManager.notifyExceptionOccurred(exception)
            }
        }
    }
}
