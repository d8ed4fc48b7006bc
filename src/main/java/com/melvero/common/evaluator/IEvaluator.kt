package com.melvero.common.evaluator

/**
 * Resolves "|~ path ~|" expressions against the host's data, or against the given map.
 */
interface IEvaluator {

    fun evaluate(expression: String): String

    fun evaluateToBool(expression: String): Boolean

    fun evaluate(expression: String, data: Map<*, *>?): String

    fun evaluateToBool(expression: String, data: Map<*, *>?): Boolean
}
