package com.melvero.common

import com.melvero.common.data.IBindingManager
import com.melvero.common.data.IDataManager
import com.melvero.common.evaluator.IEvaluator
import com.melvero.common.util.IUtil

/**
 * The host services handed to the modules through CommonInit.init.
 */
interface SharedProvisions {
    val dataManager: IDataManager
    val evaluator: IEvaluator
    val util: IUtil
    val bindingManager: IBindingManager
}
