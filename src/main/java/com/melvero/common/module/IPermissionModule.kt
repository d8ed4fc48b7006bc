/*
 * Declares a module's lifecycle hooks: isThisPermissionResult claims a request code,
 * onThisPermissionResult takes that result, and the rest run on start or resume, written as
 * Activity or Context extensions.
 */
package com.melvero.common.module

import android.app.Activity
import android.content.Context

/**
 * A module that takes part in the host's start, resume and permission-result hooks.
 */
interface IPermissionModule {

    fun isThisPermissionResult(requestCode: Int): Boolean

    fun Activity.onThisPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

    fun Context.updateDataOnStart()

    fun Context.onSplashActivityResume()

    fun Context.onCcmdActivityStart()

    fun Context.onCcmdActivityResume()
}
