/*
 * Registers the Arity module with the common module system. Init starts the Arity SDK through
 * context.checkAndInitAritySDK, actions go to ArityActionHandler, and both logout and onboarding
 * clear the stored user score and ads data.
 */
package com.melvero.arity

import android.content.Context
import com.melvero.common.CommonInit
import com.melvero.common.action.IActionHandler
import com.melvero.common.module.IActionHandlerModule
import com.melvero.common.module.IInitModule
import com.melvero.common.module.Module

class ArityInit : Module(), IInitModule, IActionHandlerModule {

    override fun writeModuleVersion() {
        writeModuleVersion("CCMDArity", "2.1.0")
    }

    override suspend fun init(context: Context) {
        context.checkAndInitAritySDK()
    }

    override fun hasInit(): Boolean {
        return true
    }

    override fun isPermission(): Boolean = false


    override fun clearDataOnLogout() {
        CommonInit.dataManager.remove("ArityUserScoreData")
        CommonInit.dataManager.remove("ArityAdsData")
    }

    /**
     * Onboarding clears the same two keys as logout.
     */
    override fun clearDataOnOnboarding() {
        CommonInit.dataManager.remove("ArityUserScoreData")
        CommonInit.dataManager.remove("ArityAdsData")
    }

    override fun hasActionHandler(): Boolean {
        return true
    }

    override fun getActionHandler(): IActionHandler {
        // Returns the same ArityActionHandler instance on every call.
        return ArityActionHandler
    }

}
