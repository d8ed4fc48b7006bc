/*
 * Manages start-up, queries and shutdown of the SDK held by the lazily built arityManager.
 * checkAndInitAritySDK starts it only when a remote config flag, an API key, three permissions,
 * location services and a logged-in user are all present; for each missing condition it registers
 * EventManager tasks keyed on the related events. When all are present, initAritySDK reads stored
 * member attributes and either reuses the saved user, org and device ids or starts a new user,
 * first requesting the attributes through a GETMEMBERATTRIBUTES action if none are stored.
 * File-level flags carry state between these entry points. Logout, shutdown and opt-out paths
 * clear the stored score and ads data and update member attributes.
 */
package com.melvero.arity

import android.content.Context
import com.selrator.appex.ArityApp
import com.selrator.appex.ArityNotInitializedException
import com.selrator.appex.core.api.CoreArityProvider
import com.selrator.appex.core.api.registration.ArityInitializationFailure
import com.selrator.appex.core.api.score.Score
import com.selrator.appex.core.api.trips.TripInfo
import com.selrator.appex.core.api.trips.TripIntelInfo
import com.selrator.appex.data.ArityMockConfig
import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.extensions.getMap
import com.melvero.common.extensions.getString
import com.melvero.common.extensions.putDataToList
import com.melvero.common.extensions.toMap
import com.melvero.notifications.checkNotificationPermission
import com.melvero.permissionactivityrecognition.checkActivityRecognitionPermissionGranted
import com.melvero.permissionlocation.permission.LocationPermissionManager
import java.text.ParseException
import kotlin.reflect.full.memberProperties

private const val TAG = "ArityLogTag"
private const val CONFIG_TRIGGER = "AppConfigurationArityConfigAvailable"
/**
 * Only ever changes from false to true, so the application-context check in checkAndInitAritySDK
 * runs only until one call gets past it.
 */
private var initialized = false
internal var initArityFromCode = false
internal var newUserInit = false
/**
 * Set at the start of checkAndInitAritySDK and cleared on each blocked branch, but on the paths
 * that call initialize it is still true when the functions shown here return.
 */
internal var initInProgress = false
internal var tryToRelogin = false
/**
 * The instance is created on first access with the API key read at that moment, so a key that
 * appears later does not change an instance already built.
 */
val arityManager by lazy { mArityProvider(ArityApiKeyProvider.getApiKey()) }

/**
 * Public function to call when the SDK needs to be initialized.
 */
fun Context.checkAndInitAritySDK() {
    // A call made while another is in progress only logs, yet still registers the LogoutEvent task
    // at the end.
    if (initInProgress) {
        printLog("init already in progress")
    } else {
        initInProgress = true
        // The session flag is reset to false before any check, so it reads false until a path ends
        // with updateSessionData(true).
        updateSessionData(false)
        printLog("Checking and Initializing arity SDK...")
        // The config flag and a non-empty API key must both hold; otherwise a task keyed on the
        // config-available event is registered and local data is cleared.
        if (isArityEnabled() && isApiKeyAvailable()) {
            printLog("enabled, successfully retrieved api key")
            if (!initialized) {
                // Without an application context the function returns early, so this is the one
                // path that skips the LogoutEvent registration at the end.
                if (CommonInit.util.applicationContext == null) {
                    initInProgress = false
                    return
                }
                printLog("initWithContext")
                initialized = true
                printLog("Arity initialized successfully")
            }
            // All three permissions are required; on success, tasks keyed on the permission and
            // location denial events are registered.
            if (checkRequiredPermissions(this)) {
                EventManager.addEventTask("ACTIVITY_RECOGNITION_PERMISSION_TRIGGERDENIED", ActivityRecognitionPermissionDeniedTask(), false)
                printLog("Adding task for NotificationPermissionDeniedTask task")
                EventManager.addEventTask("notificationPermissionDenied", NotificationPermissionDeniedTask(this), false)
                if (LocationPermissionManager.isLocationProviderEnabled(this)) {
                    EventManager.addEventTask("locationServicesDenied", LocationServicesDeniedTask(this), false)
                    // Only a logged-in user reaches initAritySDK; otherwise a task keyed on
                    // UserDataAvailable is registered and initInProgress is cleared.
                    if (CommonInit.util.isUserLoggedIn) {
                        initAritySDK()
                    } else {
                        EventManager.addEventTask("UserDataAvailable", UserDataAvailableTask(), false)
                        printLog("user not logged in, arity SDK not initialized")
                        initInProgress = false
                    }
                } else {
                    printLog("location not enabled")
                    EventManager.addEventTask("locationServicesAllowed", LocationServicesAllowedTask(this), false)
                    // Each blocked branch removes stored score and ads data, which also sets the
                    // session flag back to false.
                    removeLocalArityData()
                    initInProgress = false
                }
            } else {
                printLog("missing permission, arity SDK not initialized")
                // The activity-recognition grant task is always registered here, and the
                // notification-allowed task only while that permission is missing.
                EventManager.addEventTask("ACTIVITY_RECOGNITION_PERMISSION_TRIGGERAVAILABLE", ActivityRecognitionPermissionGrantedTask(this), false)
                if (!checkNotificationPermission()) {
                    printLog("Adding task for NotificationPermissionAllowedTask task")
                    EventManager.addEventTask("notificationPermissionAllowed", NotificationPermissionAllowedTask(this), false)
                }
                removeLocalArityData()
                initInProgress = false
            }
        } else {
            printLog("arityClientId or arityClientSecret not available. arity SDK not initialized. Will initialize when arity config available.")
            EventManager.addEventTask("$CONFIG_TRIGGER", ArityConfigAvailableTask(this), false)
            removeLocalArityData()
            initInProgress = false
        }
    }
    EventManager.addEventTask("LogoutEvent", ArityLogoutTask(), false)
}

/**
 * The && operators short-circuit, so the location and notification checks run only when the
 * earlier checks pass.
 */
private fun checkRequiredPermissions(context: Context): Boolean =
    context.checkActivityRecognitionPermissionGranted()
            && LocationPermissionManager.checkLocationPermissions(context, true, true)
            && context.checkNotificationPermission()

//region OptIn Operations

/**
 * Function to init arity with customer provided credentials
 */
internal fun initArityUserFromMemberAttributes(arityAttributes: Map<String, Any?>) {
    printLog("init arity from third party attribute:$arityAttributes")
    // Missing keys fall back to empty strings; the !! throws only if getString returns null
    // despite that default.
    val userId: String = arityAttributes.getString("userId", "")!!
    val orgId: String = arityAttributes.getString("orgId", "")!!
    val deviceId: String = arityAttributes.getString("deviceId", "")!!
    // All three ids must be non-empty; with userId "u1", orgId "" and deviceId "d1" the whole map
    // is ignored and initAsNewUser runs.
    if (userId.isNotEmpty() && orgId.isNotEmpty() && deviceId.isNotEmpty()) {
        newUserInit = false
        initArityFromCode = true
        // A plain initialize() is used only when the SDK is opted in and all three stored ids
        // match; any mismatch, including the empty strings the getters return on failure, passes
        // the ids as an ArityUser, built in userId, deviceId, orgId order.
        if (arityManager.isOptedIn() && getUserId() == userId && getOrgId() == orgId && getDeviceId() == deviceId) {
            printLog("user already opted in with given credentials")
            printLog("start -> 2.2.2 initialize")
            arityManager.initialize()
        } else {
            printLog("optIn with third party attributes")
            arityManager.initialize(CoreArityProvider.ArityUser(userId, deviceId, orgId))
        }
    } else {
        initAsNewUser()
    }
}

/**
 * Function to init as new user
 */
internal fun initAsNewUser() {
    printLog("init as new user")
    // newUserInit marks this path, while initArityFromCode is set on both start-up paths.
    newUserInit = true
    initArityFromCode = true
    arityManager.initialize()
}
//endregion

//region Score and Trips
/**
 * Function used to fetch score and trips
 */
private val scoreListener = object : ArityApp.QueryListener<Score> {
    // Results go through processArityScoreResponse; failures only print the stack trace.
    override fun onResult(result: Score) {
        processArityScoreResponse(result)
    }

    override fun onFailure(exception: java.lang.Exception) {
        exception.printStackTrace()
    }
}

/**
 * Trip results are only logged, as a count and then one line per trip; nothing is stored.
 */
private val tripsListener = object : ArityApp.QueryListener<TripIntelInfo> {
    override fun onResult(tripIntelInfo: TripIntelInfo) {
        val trips: List<TripInfo> = tripIntelInfo.trips
        printLog("found ${trips.size} trips")
        trips.forEachIndexed { index, tripInfo -> printLog("trip = $index = $tripInfo ,") }
    }

    override fun onFailure(exception: java.lang.Exception) {
        exception.printStackTrace()
    }
}

@Throws(ArityNotInitializedException::class, ArityInitializationFailure::class, ParseException::class)
fun arityFetchTrip(
    startDate: String?,
    endDate: String?,
    pageNo: String?
) {
    printLog("mock fetch trip called since = $startDate, until = $endDate , pageNo = $pageNo ")
    // Only ArityNotInitializedException counts as not initialised; other exceptions propagate
    // despite the declared list. mockArityTrip, arityStopTrip and initAritySDK use the same check.
    val sdkInitialised = try {
        arityManager.isRunning() && arityManager.isInitialized() && arityManager.isOptedIn()
    } catch (e: ArityNotInitializedException) {
        false
    }
    printLog("mock fetch trip sdkInitialised = $sdkInitialised")
    if (sdkInitialised) {
        // If either date is null or empty, all trips are fetched and pageNo is ignored.
        if (startDate.isNullOrEmpty() || endDate.isNullOrEmpty()) {
            arityManager.arity().fetchAllTrips(tripsListener)
            printLog("fetchAllTrips started")
        } else {
            // A pageNo that fails to parse, such as "2a", leaves 0, and null also gives 0; "3"
            // gives 3. The dates are passed with the yyyy-MM-dd pattern.
            var pageNoInt: Int = 0
            try {
                pageNoInt = pageNo?.toInt() ?: 0
            } catch (exception: Exception) {
                //IllegalArgument would be thrown.
            }
            arityManager.arity().fetchTrips(
                startDate,
                endDate,
                "yyyy-MM-dd",
                pageNoInt,
                tripsListener
            )
            printLog("fetchAllTrips started with params pageNoInt =  $pageNoInt")
        }
    }
}

/**
 * Function to start a mock trip and fetch the score
 */
@JvmOverloads
@Throws(ArityNotInitializedException::class, ArityInitializationFailure::class)
fun mockArityTrip(fastMock: Boolean = false) {
    printLog("mockArityTrip called fastMock = $fastMock")
    val sdkInitialised = try {
        arityManager.isRunning() && arityManager.isInitialized() && arityManager.isOptedIn()
    } catch (e: ArityNotInitializedException) {
        false
    }
    printLog("mock started sdkInitialised = $sdkInitialised")
    if (sdkInitialised) {
        // The mock trip replays five raw resource files, and fastMock is passed straight to the
        // builder.
        val arityMockConfig = ArityMockConfig.Builder(arityManager.applicationContext)
            .addTransitionFileFromResources(R.raw.transition)
            .addMotionFileFromResources(R.raw.motion)
            .addLocationFileFromResources(R.raw.location)
            .addGravityFileFromResources(R.raw.gravity)
            .addAccelerometerFileFromResources(R.raw.accelerometer)
            .setFastMock(fastMock)
            .build()
        arityManager.arity().startMockTrip(arityMockConfig)
        // The score is requested right after the mock starts, not after it ends; the result
        // arrives through scoreListener.
        arityManager.arity().fetchScore(scoreListener)
        printLog("mock started sdkInitialised startMockTrip")
    }
}

/**
 * Function to stop the running trip
 */
@Throws(ArityNotInitializedException::class, ArityInitializationFailure::class)
fun arityStopTrip() {
    printLog("ArityStopTrip called")
    val sdkInitialised = try {
        arityManager.isRunning() && arityManager.isInitialized() && arityManager.isOptedIn()
    } catch (e: ArityNotInitializedException) {
        false
    }
    printLog("aritystopTrip sdkInitialised = $sdkInitialised")
    if (sdkInitialised) {
        arityManager.arity().stopTrip()
        printLog("post arityManager.arity().stopTrip() ")
    }
}
//endregion

//region Get Data

/**
 * Function used to fetched arity user details
 */
fun getUserId(): String = try {
    arityManager.arity().fetchArityUser().userId
} catch (e: Exception) {
    ""
}

fun getOrgId(): String = try {
    arityManager.arity().fetchArityUser().orgId
} catch (e: Exception) {
    ""
}

fun getDeviceId(): String = try {
    arityManager.arity().fetchArityUser().deviceId
} catch (e: Exception) {
    ""
}

//endregion

//region common operations
/**
 * Function used to init arity SDK
 */
fun Context?.initAritySDK() {
    printLog("Initializing arity SDK")
    val sdkRunning = try {
        arityManager.isRunning() && arityManager.isInitialized() && arityManager.isOptedIn()
    } catch (e: ArityNotInitializedException) {
        false
    }
    if (!sdkRunning) { //arity not running.
        // The ids are read from derivedData.thirdPartyAttributes.MCS_ARITY; if attributes exist
        // but that entry is missing, the user starts as new.
        val memberAttributes = CommonInit.dataManager.get("MemberAttributesData")
        if (memberAttributes.isNotEmpty()) {
            var mcsArity = memberAttributes.getMap("derivedData")?.getMap("thirdPartyAttributes")?.getMap("MCS_ARITY")
            if (mcsArity != null) {
                initArityUserFromMemberAttributes(mcsArity)
            } else {
                //arity data missing from member attributes. start as new user
                initAsNewUser()

            }
        } else {
            printLog("MCS_ARITY data missing, get member attributes")
            // The task is registered before the fetch is triggered, so it is already in place if
            // the data-available event fires.
            EventManager.addEventTask("MemberAttributesDataAvailable", MemberAttributesDataAvailable(true, false))
            triggerGetMemberAttributesAction()
        }
    } else {
        printLog("Arity SDK already running")
        // On an already running SDK, the session flag is set true, initInProgress is cleared and
        // the score is refreshed.
        updateSessionData(true)
        initInProgress = false
        arityManager.arity().fetchScore(scoreListener)
    }
}

private fun isArityEnabled(): Boolean {
    // Any value other than "true", compared case-insensitively, counts as disabled, including a
    // blank result.
    val arityEnabled = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.arityEnabled ~|")
    return arityEnabled.isNotBlank() && arityEnabled.equals("true", true)
}

private fun isApiKeyAvailable(): Boolean =
    ArityApiKeyProvider.getApiKey().isNotEmpty()

/**
 * A null result stores a null map under ArityUserScoreData and still fires the prerequisites
 * event.
 */
internal fun processArityScoreResponse(result: Score?) {
    val scoreMap = result?.transformToScoreData()
    printLog("score: ${scoreMap?.toString()}")
    CommonInit.dataManager.put("ArityUserScoreData", scoreMap, "no")
    EventManager.executeEvent("ARITY_ADS_PREREQUISITES_Available")
}

private fun updateSessionData(initialized: Boolean) {
    // The Boolean is inserted unquoted, so the value becomes a bare JSON true or false.
    val sessionData =
        "{\"cmd\":\"SETDATA\",\"key\":\"SessionData.aritySDKInitialized\",\"value\":$initialized}"
    CommonInit.util.executeAction(sessionData.toMap()!!)
}

/**
 * Reflection covers every member property of Score. totalDistance becomes a nested map with
 * kilometers and miles, and every other property is stored as its toString text, so a null
 * property becomes "null".
 */
private fun Score.transformToScoreData(): Map<String, Any> {
    val scoreData = hashMapOf<String, Any>()
    Score::class.memberProperties.forEach {
        if (it.name == "totalDistance") {
            scoreData[it.name] = hashMapOf<String, Any>().apply {
                this["kilometers"] = this@transformToScoreData.totalDistance.toKilometers()
                this["miles"] = this@transformToScoreData.totalDistance.toMiles()
            }
        } else {
            scoreData[it.name] = it.get(this@transformToScoreData).toString()
        }
    }
    return scoreData
}

/**
 * Refreshes the score, fires the prerequisites event, registers the logout task with the
 * two-argument form and then marks the session initialised.
 */
internal fun finishSuccessInit() {
    arityManager.arity().fetchScore(scoreListener)
    EventManager.executeEvent("ARITY_ADS_PREREQUISITES_Available")
    EventManager.addEventTask("LogoutEvent", ArityLogoutTask())
    updateSessionData(true)
}

/**
 * Triggers the GETMEMBERATTRIBUTES action.
 */
fun triggerGetMemberAttributesAction() {
    CommonInit.util.executeAction("{ \"cmd\": \"GETMEMBERATTRIBUTES\"}".toMap()!!)
}

internal fun updateArityAttributes(
    orgId: String = "",
    userId: String = "",
    deviceId: String = "",
    addPostAction: Boolean = false,
    optOutOfDataSale: Boolean?
) {
    // The command map is made mutable so postParams can be added before it is executed.
    val updateData = "{ \"cmd\": \"UPDATEMEMBERATTRIBUTES\"}".toMap()?.toMutableMap()!!
    var getMemberAttributes: Map<String, Any>? = null
    val params = mutableMapOf<String, Any?>(
        "userId" to userId,
        "deviceId" to deviceId,
        "orgId" to orgId
    )
    // An explicit value is always sent. With null, optOutOfDataSale is sent as "" only when all
    // three ids are empty, as in optOutArityUser, and is omitted otherwise.
    if (optOutOfDataSale != null) {
        params += "optOutOfDataSale" to optOutOfDataSale
    } else {
        if (userId.isEmpty() && deviceId.isEmpty() && orgId.isEmpty()) {
            params += "optOutOfDataSale" to ""
        }
    }
    // The name MCS_ARITY matches the entry that initAritySDK and optOutOfDataSale read back from
    // the member attributes.
    params += "name" to "MCS_ARITY"
    val postParams = mutableMapOf<String, Any>()
    postParams.putDataToList("thirdPartyAttributes", params)
    updateData["postParams"] = postParams

    // With addPostAction, a GETMEMBERATTRIBUTES command is passed as the second action; otherwise
    // null is passed.
    if (addPostAction) getMemberAttributes = "{\"cmd\":\"GETMEMBERATTRIBUTES\"}".toMap()!!
    CommonInit.util.executeAction(updateData, getMemberAttributes)
}
//endregion

//region LogOut

/**
 * Function to opt out by clearing the arity member attributes.
 */
fun optOutArityUser() {
    printLog("optout arity user")
    // The success task is registered before the update is sent, and the update replaces the stored
    // ids with empty strings.
    EventManager.addEventTask("UPDATEMEMBERATTRIBUTESSUCCESS", UpdateMemberAttributesSuccess())
    updateArityAttributes(addPostAction = true, optOutOfDataSale = null)
}

/**
 * Function to optOut of data sell feature
 */
fun optOutOfDataSale() {
    EventManager.addEventTask("MemberAttributesDataAvailable", UpdateMemberAttributesDataSaleOptOutSuccess())
    // The current ids are read back so the update keeps them while setting optOutOfDataSale to
    // true; a missing entry gives empty ids.
    var arityAttributes = CommonInit.dataManager.get("MemberAttributesData").getMap("derivedData")?.getMap("thirdPartyAttributes")?.getMap("MCS_ARITY") ?: mutableMapOf()
    val orgId: String = arityAttributes.getString("orgId", "")!!
    val userId: String = arityAttributes.getString("userId", "")!!
    val deviceId: String = arityAttributes.getString("deviceId", "")!!
    updateArityAttributes(orgId, userId, deviceId, true, true)
}

/**
 * Function to logout arity user
 */
fun logoutArityUser(actionCreateMemberAttributes: Boolean = true) {
    printLog("logout arity user")
    if (isArityEnabled() && isApiKeyAvailable()) {
        // A failed logOut is logged, and the finally block removes local data on both outcomes.
        try {
            arityManager.logOut()
        } catch (e: Exception) {
            printLog("arity logout fails")
            e.printStackTrace()
        } finally {
            removeLocalArityData()
        }
    } else {
        printLog("arity not enabled or api key not available - no need to logout")
        removeLocalArityData()
    }
    // With the default true, a UserDataAvailable task is registered after logout.
    if (actionCreateMemberAttributes) {
        EventManager.addEventTask("UserDataAvailable", UserDataAvailableTask(), false)
    }
}

internal fun removeLocalArityData() {
    printLog("removing arity ads data, score data")
    CommonInit.dataManager.removeAndUpdateViews("ArityUserScoreData", "no")
    CommonInit.dataManager.removeAndUpdateViews("ArityAdsData", "no")
    // The prerequisites event is fired after removal as well as after a new score is stored.
    EventManager.executeEvent("ARITY_ADS_PREREQUISITES_Available")
    ArityAds.clearTriggeredAdIds()
    updateSessionData(false)
}

/**
 * Function used to shutdown SDK
 */
@Throws(ArityNotInitializedException::class, ArityInitializationFailure::class)
fun shutdownArityUser() {
    printLog("shutdown arity user")
    if (isArityEnabled() && isApiKeyAvailable()) {
        // This path also requires isEnabled, and exceptions from these checks are not caught here,
        // which matches the declared @Throws list.
        if (arityManager.isRunning() && arityManager.isEnabled() && arityManager.isInitialized() && arityManager.isOptedIn()) {
            printLog("arity running -> shutdown from arity")
            arityManager.shutdown()
            removeLocalArityData()
        } else {
            printLog("arity not running/initialised - removing only ads and score data")
            removeLocalArityData()
        }
    } else {
        printLog("arity not enabled or api key not available - no need to logout")
        removeLocalArityData()
    }
    // Every branch ends by registering a task keyed on UserDataAvailable.
    EventManager.addEventTask("UserDataAvailable", UserDataAvailableTask(), false)
}
//endregion
