/*
 * Subclass of the SDK's ArityProvider that receives its lifecycle callbacks and links them to
 * shared init flags and stored member attributes. On init success, a new user's ids are saved to
 * member attributes and login finishes through MemberAttributesDataAvailable. An existing user's
 * ids must match the stored ones, or the user is logged out. Failures are logged and reported
 * through CommonInit.util, and a completed shutdown starts a fresh init once when tryToRelogin is
 * set.
 */
package com.melvero.arity

import com.selrator.appex.ArityApp
import com.selrator.appex.core.api.measurements.StorageConverter
import com.selrator.appex.core.api.registration.ArityHttpCache
import com.selrator.appex.core.api.registration.ArityInitializationFailure
import com.selrator.appex.provider.ArityProvider
import com.melvero.arity.Constants.ARITY_DEVICE_ID
import com.melvero.arity.Constants.ARITY_MCS
import com.melvero.arity.Constants.ARITY_ORG_ID
import com.melvero.arity.Constants.ARITY_USER_ID
import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.exception.InvalidActionException
import com.melvero.common.extensions.getMap
import com.melvero.common.extensions.getString
import java.util.LinkedHashMap

class mArityProvider(apiKey: String) : ArityProvider(apiKey) {

    /**
     * HTTP cache handed to the SDK, sized at 5 megabytes through StorageConverter.
     */
    override val httpCache: ArityHttpCache = ArityHttpCache(
        true,
        StorageConverter(5, StorageConverter.StorageUnit.MEGABYTES)
    )

    /**
     * initArityFromCode is reset first, so a later success not started from code falls into the
     * logout branch. Every path except new-user clears initInProgress here. For a new user, it is
     * cleared later by MemberAttributesDataAvailable.
     */
    private fun onArityInitSuccessCheck(app: ArityApp) {
        if (initArityFromCode) {
            initArityFromCode = false
            val fetchOrgId = app.fetchArityUser().orgId
            val fetchDeviceId = app.fetchArityUser().deviceId
            val fetchUserId = app.fetchArityUser().userId
            if (newUserInit) {
                newUserInit = false
                printLog("init as new user -> save user in member attributes, then locally")
                // Registered before the attributes update with initUser false and finishLogin
                // true, so when the event fires it only finishes login.
                EventManager.addEventTask("MemberAttributesDataAvailable", MemberAttributesDataAvailable(false, true))
                updateArityAttributes(fetchOrgId, fetchUserId, fetchDeviceId, true, false)
            } else {
                printLog("init existing user -> check credentials from attributes")
                val arityData = CommonInit.dataManager.get("MemberAttributesData").getMap("derivedData")?.getMap("thirdPartyAttributes")?.getMap(ARITY_MCS)
                if (arityData != null) {
                    // An empty id from the SDK counts as no user and leads to logout. Example: SDK
                    // userId "u1" equal to stored "u1", with org and device also equal, finishes
                    // init; a mismatch in any one id logs out.
                    if (fetchUserId.isNotEmpty() && fetchOrgId.isNotEmpty() && fetchDeviceId.isNotEmpty()) {
                        // A stored field that is missing defaults to an empty string, which cannot
                        // equal the non-empty SDK value checked above, so it also logs out.
                        if (fetchUserId == arityData.getString(ARITY_USER_ID, "") && fetchOrgId == arityData.getString(ARITY_ORG_ID, "") && fetchDeviceId == arityData.getString(ARITY_DEVICE_ID, "")) {
                            printLog("member attributes credentials equal to arity user credentials")
                            finishSuccessInit()
                            initInProgress = false
                        } else {
                            printLog("member attributes credentials not equal to arity user credentials -> logout user")
                            logoutArityUser()
                            initInProgress = false
                        }
                    } else {
                        printLog("user not found in member attributes (should not happen because it is not newUserInit")
                        logoutArityUser()
                        initInProgress = false
                    }
                } else {
                    printLog("user not found in member attributes (should not happen because it is not newUserInit")
                    logoutArityUser()
                    initInProgress = false
                }
            }
        } else {
            printLog("initialisation not triggered from code -> logout user")
            logoutArityUser()
            initInProgress = false
        }
    }

    override fun onArityInitializationFailure(e: ArityInitializationFailure) {
        super.onArityInitializationFailure(e)
        printLog("onArityInitializationFailure")
        e.printStackTrace()
        CommonInit.util.reportFirebaseException(InvalidActionException("onArityInitializationFailure", e))
    }

    override fun onArityInitializationSuccess(
        arity: ArityApp,
        type: ArityApp.InitializationType
    ) {
        super.onArityInitializationSuccess(arity, type)
        printLog("initialization succeed: ${type.name}, ${arity.fetchArityUser().orgId}, ${arity.fetchArityUser().userId}, ${arity.fetchArityUser().deviceId}")
        onArityInitSuccessCheck(arity)
    }

    /**
     * The flag is cleared before the init check re-runs, so each shutdown triggers at most one
     * relogin attempt.
     */
    override fun onArityShutdownCompleted() {
        super.onArityShutdownCompleted()
        if (tryToRelogin) {
            tryToRelogin = false
            applicationContext.checkAndInitAritySDK()
        }
    }
    override fun onAuthenticationFailed(e: Exception) {
        super.onAuthenticationFailed(e)
        printLog("onAuthenticationFailed")
        e.printStackTrace()
        CommonInit.util.reportFirebaseException(InvalidActionException("onAuthenticationFailed", e))
    }

    override fun onAuthenticationSucceeded(userId: String, orgId: String, deviceId: String) {
        super.onAuthenticationSucceeded(userId, orgId, deviceId)
        printLog("authentication succeed: $orgId, $userId, $deviceId")
    }

    /**
     * When the SDK opt-out fails, the stored ids are written back through updateArityAttributes
     * with the same flags the new-user path uses. A missing arity entry becomes an empty map, so
     * each id defaults to an empty string.
     */
    override fun onDataSaleOptOutFailed(e: Exception) {
        super.onDataSaleOptOutFailed(e)
        printLog("onDataSaleOptOutFailed")
        val arityData = CommonInit.dataManager.get("MemberAttributesData").getMap("derivedData")?.getMap("thirdPartyAttributes")?.getMap(ARITY_MCS) ?: LinkedHashMap()
        val orgId = arityData.getString(ARITY_ORG_ID, "")!!
        val userId = arityData.getString(ARITY_USER_ID, "")!!
        val deviceId = arityData.getString(ARITY_DEVICE_ID, "")!!
        updateArityAttributes(orgId, userId, deviceId, true, false)
        CommonInit.util.reportFirebaseException(InvalidActionException("onDataSaleOptOutFailed"))
    }

    override fun onDataSaleOptOutSuccess() {
        super.onDataSaleOptOutSuccess()
        printLog("onDataSaleOptOutSuccess")
    }

    /**
     * Builds one message with each missing permission followed by a comma. Example: [A, B] gives
     * "onDrivingEngineMissingPermissions: A,B,", and an empty list reports only the prefix.
     */
    override fun onDrivingEngineMissingPermissions(missingPermissions: List<String>) {
        super.onDrivingEngineMissingPermissions(missingPermissions)
        printLog("onDrivingEngineMissingPermissions")
        var missingPermissionsText = "onDrivingEngineMissingPermissions: "
        missingPermissions.forEach {
            printLog(it)
            missingPermissionsText += "$it,"
        }
        CommonInit.util.reportFirebaseException(InvalidActionException(missingPermissionsText))
    }

    override fun onDrivingEngineShutdown() {
        super.onDrivingEngineShutdown()
        printLog("onDrivingEngineShutdown")
    }

    override fun onDrivingEngineStartFailed(errorMsg: String) {
        super.onDrivingEngineStartFailed(errorMsg)
        printLog("onDrivingEngineStartFailed: $errorMsg")
        CommonInit.util.reportFirebaseException(InvalidActionException("onDrivingEngineStartFailed: $errorMsg"))
    }

    override fun onDrivingEngineStartSuccessful() {
        super.onDrivingEngineStartSuccessful()
        printLog("onDrivingEngineStartSuccessful")
    }

}
