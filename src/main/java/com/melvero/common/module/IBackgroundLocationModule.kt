/*
 * Declares the background-location permission calls a module offers: requesting the permission
 * with a request code, judging a permission-to-result map, checking the grant, naming the
 * permission and asking whether to show a rationale.
 */
package com.melvero.common.module

import android.app.Activity
import android.content.Context

/**
 * The background-location permission calls, reached through IUtil.backgroundLocationI.
 */
interface IBackgroundLocationModule {

    fun requestBackgroundLocationPermission(activity: Activity, requestCode: Int)

    fun backgroundLocationPermissionGranted(permissions: Map<String, Int>): Boolean

    fun checkBackgroundLocationPermission(context: Context): Boolean

    fun backgroundLocationPermissionToString(): String

    fun shouldShowBackgroundLocationPermissionRationale(activity: Activity): Boolean
}
