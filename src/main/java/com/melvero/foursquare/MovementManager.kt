/*
 * Drives the movement SDK's lifecycle from app config, location permissions and member attributes,
 * using three flags to keep init, start and stop from overlapping. initMovementSDK configures the
 * SDK once credentials exist and registers event tasks that later call startPilgrimSDK or
 * stopMovementSDK. Starting takes a round trip: startPilgrimSDK checks config, permissions and the
 * account number, then asks for member attributes. initPilgrimWithMemAttResponse finishes by
 * reading the MCS_FOURSQUARE attribute and then starts the SDK, stops it on opt-out, or writes a
 * default and waits again. The remaining methods build command maps for the common action runner.
 */
package com.melvero.foursquare

import android.content.Context
import android.util.Log
import com.ixtaren.api.types.Journey
import com.ixtaren.movement.BackfillNotification
import com.ixtaren.movement.GeofenceEventNotification
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.MovementSdk
import com.ixtaren.movement.NotificationHandler
import com.ixtaren.movement.UserInfo
import com.ixtaren.movement.UserStateNotification
import com.ixtaren.movement.VisitNotification
import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.exception.InvalidActionException
import com.melvero.common.extensions.MapExtension
import com.melvero.common.extensions.toMap
import com.melvero.permissionlocation.permission.LocationPermissionManager

object MovementManager {

    private const val TAG = "Movement"
    private const val CONFIG_TRIGGER = "AppConfigurationPilgrimConfigAvailable"
    private const val CONFIG_UPDATE_TRIGGER = "AppConfigurationPilgrimConfigUpdate"

    /**
     * Together these gate startPilgrimSDK, which proceeds only when isStopped is true and neither
     * other flag is set. isStopped turns false only in the start branch of
     * initPilgrimWithMemAttResponse, and true again only when stopMovementSDK finishes without an
     * exception.
     */
    private var isStopped = true
    private var isStarting = false
    private var isInitializing = false

    fun getClientId() = MovementSdk.getInstallId()

    /**
     * True only when the evaluated pilgrimEnabled config equals "true" ignoring case; a blank
     * result or any other text such as "yes" gives false.
     */
    private fun isPilgrimEnabled(pilgrimData: Map<String, Any>? = null): Boolean {
        val pilgrimEnabled = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.pilgrimEnabled ~|", pilgrimData)
        return pilgrimEnabled.isNotBlank() && pilgrimEnabled.equals("true", true)
    }

    /**
     * The result task is registered before the attributes call is fired, so even an immediate
     * response finds a task waiting under MemberAttributesDataAvailable.
     */
    private fun initPilgrimWithMemAttRequest(context: Context, accountNumber: String) {
        Log.d(TAG, "triggering get member attributes")
        EventManager.addEventTask("MemberAttributesDataAvailable", MemberAttributesDataAvailable(context, accountNumber)) // adding an event to be executed when memberInfo from member attributes call is ready
        triggerGetMemberAttributesAction() //trigger member attributes call
    }

    /**
     * Walks MemberAttributesData through derivedData, thirdPartyAttributes and MCS_FOURSQUARE; if
     * any level is missing, fourSquareAttributes is null and isOptedOut stays false. Runs while
     * startPilgrimSDK's isStarting is still set.
     */
    internal fun initPilgrimWithMemAttResponse(context: Context, accountNumber: String) {
        val memberAttributes = CommonInit.dataManager["MemberAttributesData"]
        val derivedData = MapExtension.getMap(memberAttributes, "derivedData")
        val thirdPartyAttributes = derivedData?.let { MapExtension.getMap(it, "thirdPartyAttributes") }
        val fourSquareAttributes = thirdPartyAttributes?.let { MapExtension.getMap(it, "MCS_FOURSQUARE") }
        var isOptedOut = false
        if (fourSquareAttributes != null)
            isOptedOut = MapExtension.getBoolean(fourSquareAttributes, "optOutOfDataSale")

        when {
            // No attribute yet: the response task is re-registered, optOutOfDataSale false is
            // written and a fetch is requested. isStarting stays true meanwhile, so
            // startPilgrimSDK calls return early.
            fourSquareAttributes.isNullOrEmpty() -> {
                EventManager.addEventTask("MemberAttributesDataAvailable", MemberAttributesDataAvailable(context, accountNumber))
                updateFourSquareAttributes(false, true)
            }
            // An opt-out wins over starting: the SDK is stopped (a no-op if it never ran) and the
            // pending start is dropped.
            isOptedOut -> {
                Log.d(TAG, "user opted out -> stop initialisation")
                stopMovementSDK(context)
                isStarting = false
            }
            else -> {
                Log.d(TAG, "User ID : $accountNumber")
                val userInfo = UserInfo()
                userInfo.userId = accountNumber
                try {
                    Log.d(TAG, "MovementSdk.start calling")
                    MovementSdk.get().setUserInfo(userInfo, true)
                    MovementSdk.start(context)
                    updateSessionData(true)
                    Log.d(TAG, "MovementSdk.start calling 2 ")
                } catch (exception: kotlin.Exception) {
                    Log.d(TAG, "MovementSdk.start calling exception = $exception ")
                }
                EventManager.addEventTask("DELETEACCOUNTSUCCESS", TriggerOptOutOfDataSaleAction()) // opt out of data sale once the account is deleted
                // Marking the SDK as running lets stopMovementSDK act on a later logout, opt-out
                // or config update; clearing isStarting ends the start begun in startPilgrimSDK.
                isStopped = false
                isStarting = false
            }
        }
    }

    /**
     * Handler given to the SDK builder. handleVisit only logs, handleJourneyUpdate only calls the
     * default, and the other three log and then call the default.
     */
    private val movementNotificationHandler: NotificationHandler = object : NotificationHandler {
        override fun handleVisit(context: Context, notification: VisitNotification) {
            Log.d(TAG, notification.toString())
        }

        override fun handleGeofenceEventNotification(context: Context, notification: GeofenceEventNotification) {
            Log.d(TAG, "handleGeofenceEventNotification $notification")
            super.handleGeofenceEventNotification(context, notification)
        }

        override fun handleJourneyUpdate(context: Context?, journey: Journey?) {
            super.handleJourneyUpdate(context, journey)
        }

        override fun handleUserStateChange(context: Context, notification: UserStateNotification) {
            Log.d(TAG, "handleUserStateChange $notification")
            super.handleUserStateChange(context, notification)
        }

        override fun handleBackfillVisit(context: Context, notification: BackfillNotification) {
            Log.d(TAG, "handleBackfillVisit $notification")
            super.handleBackfillVisit(context, notification)
        }

    }

    /**
     * Configures the SDK but does not start it. If pilgrim is disabled or either credential is
     * blank, it waits on CONFIG_TRIGGER. Otherwise it passes the builder to MovementSdk.with and
     * registers tasks for the logout, user data, focus, location and config-update events.
     */
    fun Context.initMovementSDK() {
        if (isInitializing) {
            return
        }

        // Cleared at the end of the method, so it only turns away calls made while this body is
        // still running; startPilgrimSDK also returns early during that time.
        isInitializing = true
        val pilgrimData: MutableMap<String, Any> = HashMap()

        val isPilgrimEnabled = isPilgrimEnabled(pilgrimData)
        val cid = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.pilgrimClientId ~|", pilgrimData)
        val sec = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.pilgrimClientSecret ~|", pilgrimData)

        if (CommonInit.util.isDebugging)
            Log.d(TAG, "clientId:$cid, secret set:${sec.isNotBlank()}")

        if (!isPilgrimEnabled || cid.isBlank() || sec.isBlank()) {
            Log.d(TAG, "pilgrimClientId or pilgrimClientSecret not available. Pilgrim SDK not initialized. Will initialize when Pilgrim config available.")
            // PilgrimConfigAvailableTask calls initMovementSDK again once the config event fires.
            EventManager.addEventTask(CONFIG_TRIGGER, PilgrimConfigAvailableTask(this))
        } else {
            Log.d(TAG, "Initializing Pilgrim SDK...")

            val builder = com.ixtaren.movement.MovementSdk.Builder(this)
                .consumer(cid, sec)
                .notificationHandler(movementNotificationHandler)
                .exceptionHandler { t -> Log.e(TAG, t.toString()) }

            if (CommonInit.util.isDebugging) {
                builder.logLevel(com.ixtaren.movement.LogLevel.ALL)
                builder.enableDebugLogs()
                builder.enableLiveConsoleEvents()
            } else {
                builder.logLevel(LogLevel.ERROR)
            }

            MovementSdk.with(builder)
            EventManager.addEventTask("LogoutEvent", LogoutTask(this))
            EventManager.addEventTask("UserDataUpdate", UserDataUpdateTask(this))
            EventManager.addEventTask("WindowsFocusEvent", WindowsFocusTask(this))
            EventManager.addEventTask("LocationUpdateEvent", LocationUpdateTask(this))
            EventManager.addEventTask(CONFIG_UPDATE_TRIGGER, PilgrimConfigUpdateTask(this))
        }
        isInitializing = false
    }

    /**
     * Does only the first half of a start: after config, permission and account checks, it
     * requests member attributes and returns with isStarting still true. Each failed check calls
     * stopMovementSDK and clears isStarting, so a later event can retry.
     */
    fun Context.startPilgrimSDK() {
        // Example: while the SDK runs, isStopped is false, so focus and location events return
        // here at once; after a logout stops it, the next such event runs the checks again.
        if (isStarting || isInitializing || !isStopped) {
            return
        }
        isStarting = true

        val isPilgrimEnabled = isPilgrimEnabled()
        val cid = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.pilgrimClientId ~|")
        val sec = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.pilgrimClientSecret ~|")

        if (CommonInit.util.isDebugging)
            Log.d(TAG, "clientId:$cid, secret set:${sec.isNotBlank()}")

        if (!isPilgrimEnabled || cid.isBlank() || sec.isBlank()) {
            Log.i(TAG, "Pilgrim SDK not set up!")
            stopMovementSDK(this)
            isStarting = false
            return
        } else {
            Log.d(TAG, "Starting SDK...")
            // Only start when location permissions granted
            val permissionsGranted: Boolean = LocationPermissionManager.isLocationPrecise(this) && LocationPermissionManager.isLocationBackground(this) && LocationPermissionManager.isLocationProviderEnabled(this)
            if (permissionsGranted) {
                Log.d(TAG, "Location permissions granted.")
                val accountNumber: String = CommonInit.evaluator.evaluate("|~ UserData.accountNumber ~|")
                if (accountNumber.isNotEmpty()) {
                    initPilgrimWithMemAttRequest(this, accountNumber)
                } else {
                    Log.d(TAG, "accountNumber is empty, pilgrim SDK not started")
                    stopMovementSDK(this)
                    isStarting = false
                }
            } else {
                Log.d(TAG, "Location permissions NOT granted.")
                stopMovementSDK(this)
                isStarting = false
            }
        }
    }

    /**
     * Builds an UPDATEMEMBERATTRIBUTES command whose postParams hold a thirdPartyAttributes entry
     * {name: MCS_FOURSQUARE, optOutOfDataSale}; the second argument to executeAction is
     * GETMEMBERATTRIBUTES when getAttributes is true and null otherwise.
     */
    fun updateFourSquareAttributes(optOutOfDataSale: Boolean, getAttributes: Boolean) {
        // update the MCS_FOURSQUARE attribute, optionally fetching the attributes again afterwards
        val cmd = "{ \"cmd\": \"UPDATEMEMBERATTRIBUTES\"}".toMap()?.toMutableMap()!!
        val fourSquareAttribute = HashMap<String, Any>().apply {
            put("name", "MCS_FOURSQUARE")
            put("optOutOfDataSale", optOutOfDataSale)
        }


        cmd.put("postParams", mutableMapOf<String, Any>().apply {
            MapExtension.putDataToList(this, "thirdPartyAttributes", fourSquareAttribute)
        })

        var cmdFetchReq: Map<String, Any>? = null
        if (getAttributes)
            cmdFetchReq = "{\"cmd\":\"GETMEMBERATTRIBUTES\"}".toMap()!!

        CommonInit.util.executeAction(cmd, cmdFetchReq)
    }

    fun updateSessionData(value: Boolean) {
        // The value is inserted unquoted, so SETDATA stores a JSON boolean such as true under
        // SessionData.pilgrimSDKInitialized.
        val cmd = "{\"cmd\":\"SETDATA\",\"key\":\"SessionData.pilgrimSDKInitialized\",\"value\":${value}}".toMap()
        CommonInit.util.executeAction(cmd!!)
    }

    /**
     * Returns early once isStopped is true. A full stop also clears all SDK data, blanks the
     * stored user id and sets the session flag to false.
     */
    internal fun stopMovementSDK(context: Context) {
        if (isStopped)
            return
        try {
            Log.d(TAG, "Stopping SDK...")
            MovementSdk.stop(context)
            Log.d(TAG, "Clearing data...")
            MovementSdk.clearAllData(context)
            val userInfo = MovementSdk.get().userInfo
            userInfo?.userId = ""
            MovementSdk.get().setUserInfo(userInfo, true)
            updateSessionData(false)
            // Set last, so if any step above throws, the flag stays false and the next call runs
            // the whole sequence again.
            isStopped = true
        } catch (e: kotlin.Exception) {
            Log.i(TAG, "Not started : $e")
        }
    }

    /**
     * Sends the FSQOPTOUTOFDATASALE load with the SDK install id as the clientId path param; a
     * blank id is reported and no request is made. The caller's loadData map gains pathParams in
     * place.
     */
    fun optOutOfDataSale(context: Context, loadData: MutableMap<String, Any?>, revertAtFailCase : Boolean = true) {
        val pathParam = HashMap<String, String>()
        val clientId = getClientId()
        if (clientId.isBlank()) {
            CommonInit.util.reportFirebaseException(InvalidActionException("tried to trigger FSQ optOutOfDataSale but installId is blank"))
        } else {
            pathParam["clientId"] = clientId
            loadData["pathParams"] = pathParam
            // Both outcome tasks are armed with optOut false; whichever fires first clears the
            // other.
            if (revertAtFailCase) {
                EventManager.addEventTask("FSQOPTOUTOFDATASALEFAILURE", OptOutResultTask(context, false, false))
                EventManager.addEventTask("FSQOPTOUTOFDATASALESUCCESS", OptOutResultTask(context, true, false))
            }
            CommonInit.util.loadData("FSQOPTOUTOFDATASALE", loadData, FoursquareDataLoadHelper())
        }
    }

    /**
     * Called by the start flow and after a successful opt-out to refresh MemberAttributesData.
     */
    fun triggerGetMemberAttributesAction(){
        CommonInit.util.executeAction("{ \"cmd\": \"GETMEMBERATTRIBUTES\"}".toMap()!!)
    }

    class MovementNotificationHandlerException: RuntimeException()
    class Exception : RuntimeException()

}
