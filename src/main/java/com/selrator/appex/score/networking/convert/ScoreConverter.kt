package com.selrator.appex.score.networking.convert

import com.selrator.appex.core.api.schema.score.ScoreSchema
import com.selrator.appex.core.api.score.Score

/**
 * Converts schemas from the internal client to the public SDK.
 */
interface ScoreConverter {
    /**
     * Converts a [ScoreSchema] to a [Score].
     * @param schema The schema to be converted.
     * @returns The converted [Score].
     */
    @Throws(ConversionException::class)
    fun toScore(schema: ScoreSchema): Score
}
