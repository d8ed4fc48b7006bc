package com.melvero.permissionbackgroundlocation

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.melvero.common.module.IBackgroundLocationModule
import com.melvero.common.module.IPermissionModule
import com.melvero.common.module.Module

/**
 * Of the two interfaces, only the background location calls do any work; every lifecycle,
 * data-clearing and permission-result hook is empty.
 */
class PermissionBackgroundLocationInit : Module(), IPermissionModule, IBackgroundLocationModule {

	/**
	 * Returns if the current module is a permission type module or not.
	 */
	override fun isPermission(): Boolean {
		return true
	}

	/**`
	 * Execute code when "onResume()" of Splash Activity has been triggered.
	 * Function should be written in this format:
	 * fun Context.OnSplash() { code here... }
	 */
	override fun Context.onSplashActivityResume() {
	}

	/**`
	 * Execute code when "onResume()" of Main Activity has been triggered.
	 * Function should be written in this format:
	 * fun Context.OnCCMD() { code here... }
	 */
	override fun Context.onCcmdActivityResume() {
	}

	/**`
	 * Execute code when "onStart()" of Main Activity has been triggered.
	 * Function should be written in this format:
	 * fun Context.OnCCMD() { code here... }
	 */
	override fun Context.onCcmdActivityStart() {
	}

	/**`
	 * Check if module has overiding Actions Handler.
	 */
	override fun hasActionHandler(): Boolean {
		return false
	}

	/**`
	 * Check if module has init function.
	 */
	override fun hasInit(): Boolean {
		return false
	}

	/**`
	 * Add initialization of the current module version.
	 */
	override fun writeModuleVersion() {
		// Registers this module under the name "CCMDBackgroundLocation" with version "2.1.0".
		writeModuleVersion("CCMDBackgroundLocation", "2.1.0")
	}

	/**`
	 * Add code that you want to be executed on the Main Activity onStart().
	 * Function should be written in this format:
	 * fun Context.updateDataOnStart() { code here... }
	 */
	override fun Context.updateDataOnStart() {
	}

	/**`
	 * Clear all userData except for systemData and global scoped variables.
	 */
	override fun clearDataOnOnboarding() {
	}

	/**`
	 * Clear all userData + systemData except for global scoped variables and language key/value.
	 */
	override fun clearDataOnLogout() {
	}

	/**`
	 *  Returns if it is this module's permission result
	 */
	override fun isThisPermissionResult(requestCode: Int): Boolean {
		// Returns false for every request code, so this module claims no permission result.
		return false
	}

	/**`
	 *  Returns on this module's permission result action code
	 */
	override fun Activity.onThisPermissionResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
	}

	// Triggers the system permission request
	override fun requestBackgroundLocationPermission(activity: Activity, requestCode: Int) {
		// Asks for ACCESS_BACKGROUND_LOCATION alone; the answer reaches the activity's
		// onRequestPermissionsResult with the same requestCode.
		activity.requestPermissions(
			arrayOf(
				Manifest.permission.ACCESS_BACKGROUND_LOCATION
			),
			requestCode
		)
	}

	/**
	 * Inside this class the name Exception refers to this type, not kotlin.Exception.
	 */
	open class Exception : RuntimeException()

	override fun backgroundLocationPermissionGranted(permissions: Map<String, Int>): Boolean {
		/**
		 * A result map without this permission counts as not granted, the same as a denial.
		 */
		val permissionResultValue =
			permissions.get(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
		if (permissionResultValue != null) {
			if (permissionResultValue == PackageManager.PERMISSION_GRANTED) {
				return true
			}
		}

		return false
	}

	override fun checkBackgroundLocationPermission(context: Context): Boolean {
		// Reads the current grant state, unlike backgroundLocationPermissionGranted, which only
		// reads a result map.
		return ContextCompat.checkSelfPermission(
			context,
			Manifest.permission.ACCESS_BACKGROUND_LOCATION
		) == PackageManager.PERMISSION_GRANTED
	}

	override fun backgroundLocationPermissionToString(): String {
		return Manifest.permission.ACCESS_BACKGROUND_LOCATION
	}

	override fun shouldShowBackgroundLocationPermissionRationale(activity: Activity): Boolean {
		// Returns false both before the first request and after the user chose not to be asked
		// again.
		return activity.shouldShowRequestPermissionRationale(
			Manifest.permission.ACCESS_BACKGROUND_LOCATION
		)
	}

}
