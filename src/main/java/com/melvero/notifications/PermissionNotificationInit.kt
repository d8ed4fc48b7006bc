package com.melvero.notifications

import android.app.Activity
import android.content.Context
import com.melvero.common.action.IActionHandler
import com.melvero.common.event.EventManager
import com.melvero.common.module.IActionHandlerModule
import com.melvero.common.module.IPermissionModule
import com.melvero.common.module.Module

/**
 * PermissionNotification System CCMD module
 * This Module is used to provide the system PermissionNotification support for CCMD
 *
 */
@Suppress("unused", "MemberVisibilityCanBePrivate", "UNUSED_PARAMETER")
class PermissionNotificationInit : Module(), IPermissionModule, IActionHandlerModule {

    /**
     * Provide version
     */
    override fun writeModuleVersion() {
        // Reports this module's name and version.
        writeModuleVersion("CCMDNotifications", "2.1.0")
    }

    /**
     * Indicate we don't need init
     */
    override fun hasInit(): Boolean {
        // Returning false means this module has no initialisation step to run.
        return false
    }

    /**
     * Allow update data on app start
     * @receiver a Context (typically Activity)
     */
    override fun Context.updateDataOnStart() {
        //do nothing
    }

    /**
     * Allow clear data on logout.
     */
    override fun clearDataOnLogout() {
        //do nothing
    }


    /**
     * Allow clear data on onboarding.
     */
    override fun clearDataOnOnboarding() {
        //do nothing
    }

    /**
     * Splash Activity has resumed
     * @receiver a Context (typically Activity)
     */
    override fun Context.onSplashActivityResume() {
        //do nothing
    }

    /**
     * CCMDActivity has started
     * @receiver a Context (typically Activity)
     */
    override fun Context.onCcmdActivityStart() {
        //do nothing
    }

    /**
     * CCMDActivity has resumed
     * @receiver a Context (typically Activity)
     */
    override fun Context.onCcmdActivityResume() {
        //app resume
        EventManager.executeEvent("triggerStatusCheck")
    }

    /**
     * is this a notification permission request
     */
    override fun isThisPermissionResult(requestCode: Int): Boolean {
        // Only request code 999 (NOTIFICATION_PERMISSION_CODE) is claimed by this module.
        return isNotificationPermissionResult(requestCode)
    }

    /**
     * the results from a notification permission event
     */
    override fun Activity.onThisPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The request code is checked again inside, so an unmatched code is only logged.
        onNotificationPermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * Determine if this module handles a permission
     * @return true, this module handles a permission
     */
    override fun isPermission(): Boolean {
        // Marks this module as a permission handler, so permission results are routed through
        // isThisPermissionResult.
        return true
    }

    override fun hasActionHandler(): Boolean {
        return true
    }

    /**
     * Get the assigned action handler.
     * @return the assigned handler
     */
    override fun getActionHandler(): IActionHandler? {
        // Returns the companion object, so every caller shares one handler instance.
        return NotificationActionHandler
    }
}
