/*
 * Registers the Foursquare module. init refreshes session data with false and then starts the
 * movement SDK on the given context. The module reports init and an action handler but no
 * permission, records version 2.1.0 under CCMDPilgrim, and clears nothing on onboarding or logout.
 */
package com.melvero.foursquare

import android.content.Context
import com.melvero.common.action.IActionHandler
import com.melvero.common.module.IActionHandlerModule
import com.melvero.common.module.IInitModule
import com.melvero.common.module.Module

class FoursquareInit : Module(), IInitModule, IActionHandlerModule {

    override suspend fun init(context: Context) {
        MovementManager.updateSessionData(false)
        with(MovementManager) { context.initMovementSDK() }
    }

    override fun clearDataOnOnboarding() {
    }

    override fun clearDataOnLogout() {
    }

    override fun isPermission(): Boolean {
            return false
        }

    override fun hasInit(): Boolean {
        return true
    }

    override fun writeModuleVersion() {
        writeModuleVersion("CCMDPilgrim", "2.1.0")
    }

    override fun hasActionHandler(): Boolean {
        return true
    }

    override fun getActionHandler(): IActionHandler? = FoursquareActionHandler

    class IOException : RuntimeException()
}
