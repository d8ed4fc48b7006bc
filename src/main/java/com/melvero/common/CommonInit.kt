/*
 * Exposes the shared data manager, util, evaluator and binding manager through companion getters
 * that read the SharedGraph stored by init. It also registers as a Module with no init step, no
 * action handler and no data to clear.
 */
package com.melvero.common

import com.melvero.common.data.IBindingManager
import com.melvero.common.data.IDataManager
import com.melvero.common.evaluator.IEvaluator
import com.melvero.common.module.Module
import com.melvero.common.util.IUtil

class CommonInit : Module() {

    companion object {
        /**
         * Must run before any getter; until then the lateinit mSharedGraph throws
         * UninitializedPropertyAccessException, and a later call swaps the graph that every getter
         * sees.
         */
        fun init(sharedGraph: SharedGraph) {
            mSharedGraph = sharedGraph
        }

        val dataManager: IDataManager
            get() = mSharedGraph.dataManager

        val util: IUtil
            get() = mSharedGraph.util

        val evaluator: IEvaluator
            get() = mSharedGraph.evaluator

        val bindingManager: IBindingManager
            get() = mSharedGraph.bindingManager
    }

    override fun clearDataOnLogout() {

    }

    override fun clearDataOnOnboarding() {

    }

    override fun hasInit(): Boolean {
        return false
    }

    override fun hasActionHandler(): Boolean {
        return false
    }

    override fun isPermission(): Boolean {return false}

    override fun writeModuleVersion() {
         writeModuleVersion("CCMDCommon", "2.1.0")
    }
}
