/*
 * Evaluates expressions, using ContentStringUtils for string results and ExpressionParser for
 * boolean results. The map overloads convert the map to JsonData with DataConverter and pass it
 * along.
 */
package bridge

import com.quaridor.ccmd.data.tools.ContentStringUtils
import com.quaridor.ccmd.data.tools.ExpressionParser
import com.melvero.common.evaluator.IEvaluator

class EvaluatorImpl : IEvaluator {

	override fun evaluate(expression: String): String =
		ContentStringUtils.resolveValue(expression)

	override fun evaluateToBool(expression: String): Boolean =
		ExpressionParser(expression).evaluateBoolean()

	override fun evaluate(expression: String, map: Map<*, *>?): String =
		ContentStringUtils.resolveAll(expression, DataConverter.toJsonData(map))

	override fun evaluateToBool(expression: String, map: Map<*, *>?): Boolean =
		ExpressionParser(expression, DataConverter.toJsonData(map)).evaluateBoolean()
}
