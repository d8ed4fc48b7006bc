/*
 * Base model that holds child items, passes data loads to CommonInit.util and resolves attribute
 * paths through CommonInit.evaluator.
 */
package com.melvero.common.model

import com.melvero.common.CommonInit
import com.melvero.common.data.DataLoadHelperInterface

open class Model {

    var items: List<Model> = arrayListOf<Model>()

    open fun clear() {}

    fun complete() {}

    fun updateData(apiName: String, loadData: Map<String, Any?>, dataLoadHelper: DataLoadHelperInterface) {
        CommonInit.util.loadData(apiName, loadData, dataLoadHelper)
    }

    fun fetchData() {

    }

    fun preRequisite() {

    }

    /**
     * The path is wrapped in "|~ … ~|" and evaluated with no data map; for example, "user.name" is
     * sent as "|~ user.name ~|".
     */
    fun getModelAttribute(path: String): String {
        var evaluationPath = "|~ $path ~|"
        return CommonInit.evaluator.evaluate(evaluationPath, data = null)
    }

    open class ArrayOutOfBoundsException : RuntimeException()

}
