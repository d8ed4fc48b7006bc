/*
 * Registers activity recognition as a permission module that has an action handler.
 * isThisPermissionResult claims request code 599, and onThisPermissionResult then handles that
 * result. updateDataOnStart refreshes the stored status. Each onCcmdActivityResume call re-reads
 * the live permission and fires the granted or denied event.
 */
package com.melvero.permissionactivityrecognition

import android.app.Activity
import android.content.Context
import com.melvero.common.action.IActionHandler
import com.melvero.common.module.IActionHandlerModule
import com.melvero.common.module.IPermissionModule
import com.melvero.common.module.Module

/**
 * Maintains the initialization of the activity recognition permission trigger and actions
 */
class PermissionActivityRecognitionInit : Module(), IPermissionModule,
    IActionHandlerModule {
    override fun isPermission(): Boolean = true

    override fun isThisPermissionResult(requestCode: Int): Boolean = isActivityRecognitionPermissionResult(requestCode)

    override fun Activity.onThisPermissionResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        onActivityRecognitionPermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * Attach data event handler
     */
    override fun getActionHandler(): IActionHandler =
        ActivityRecognitionActionHandler

    /**
     * Module version
     */
    override fun writeModuleVersion() {
        // Records this module's name and version through the two-argument writeModuleVersion.
        writeModuleVersion("CCMDMotionFitness", "2.1.0")
    }

    /**
     * Returns whether the module has an init step
     */
    override fun hasInit(): Boolean = false

    /**
     * Returns the module has action handler module.
     */
    override fun hasActionHandler(): Boolean = true

    /**
     * Nothing is cleared here, because the status is recomputed on start and on resume.
     */
    override fun clearDataOnLogout() {}
    override fun clearDataOnOnboarding() {}
    override fun Context.updateDataOnStart() = updateActivityRecognitionPermissionDataOnStart()
    override fun Context.onCcmdActivityStart() {}
    /**
     * Re-checking on every resume reports a permission changed while the activity was paused. It
     * fires an event even when nothing changed.
     */
    override fun Context.onCcmdActivityResume(){ triggerActivityRecognitionPermissionChange() }
    override fun Context.onSplashActivityResume() {}
}
