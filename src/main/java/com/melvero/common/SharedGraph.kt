/*
 * Bundles the four shared services into one SharedProvisions; CommonInit.init stores an instance,
 * and CommonInit's companion getters delegate to it.
 */
package com.melvero.common

import com.melvero.common.data.IBindingManager
import com.melvero.common.data.IDataManager
import com.melvero.common.evaluator.IEvaluator
import com.melvero.common.util.IUtil

class SharedGraph(
    override val dataManager: IDataManager,
    override val evaluator: IEvaluator,
    override val util: IUtil,
    override val bindingManager: IBindingManager
) : SharedProvisions
