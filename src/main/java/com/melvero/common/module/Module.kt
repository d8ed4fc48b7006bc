/*
 * Base class for app modules, which report whether they need permission, init or action handling
 * and clear their own data on onboarding or logout. Its shared helper records a module's version
 * at InstallData.ModuleData.<moduleName>.version.
 */
package com.melvero.common.module

import com.melvero.common.CommonInit
import com.melvero.common.extensions.getMap
import java.util.HashMap

abstract class Module {
    abstract fun clearDataOnOnboarding()

    abstract fun clearDataOnLogout()

    abstract fun isPermission(): Boolean

    abstract fun hasInit(): Boolean

    abstract fun hasActionHandler(): Boolean

    abstract fun writeModuleVersion()

    fun writeModuleVersion(moduleName: String, version: String) {
        // Works on a mutable copy, so nothing is stored until the final put. Missing ModuleData or
        // module entries start as empty maps.
        val oInstallData = CommonInit.dataManager["InstallData"].toMutableMap()
        var oModuleData = oInstallData.getMap("ModuleData")
        if (oModuleData == null) oModuleData = HashMap<String, Any?>()
        var oModule = oModuleData.getMap(moduleName)
        if (oModule == null) oModule = HashMap()
        oModule["version"] = version
        oModuleData[moduleName] = oModule
        oInstallData["ModuleData"] = oModuleData
        CommonInit.dataManager.put("InstallData", oInstallData)
    }
}
