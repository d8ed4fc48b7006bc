/*
 * Wraps the Salesforce Marketing Cloud SDK: it configures push, builds the intents opened from
 * notifications and in-app links, registers the user's identity and decides whether in-app
 * messages appear. initialize reads its settings from the config evaluator, and when the
 * application id is empty it waits for a configuration event to try again. On success, stored user
 * data feeds setIdentity, which sets the contact key through a ready listener and registers a
 * logout task that swaps in a placeholder key. In-app display is controlled by whichever ready
 * listener ran last: one rejects every message, the other asks MessageActionListener and holds
 * back rejected ids in inAppMessageIdsList so showPendingMessage can offer the first of them
 * again.
 */
package com.melvero.sfmc.manager

import android.annotation.SuppressLint
import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import com.melvero.common.util.Log
import com.melvero.sfmc.interfaces.ActionInteraction
import com.melvero.sfmc.interfaces.MessageActionListener
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.messages.iam.InAppMessage
import com.salesforce.marketingcloud.messages.iam.InAppMessageManager
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions
import com.salesforce.marketingcloud.notifications.NotificationManager
import com.salesforce.marketingcloud.notifications.NotificationMessage
import com.salesforce.marketingcloud.sfmcsdk.InitializationStatus
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener
import org.json.JSONObject
import java.util.Random

/**
 * Wrapper class to decouple application from Salesforce Marketing Cloud SDK
 *
 */
@SuppressLint("StaticFieldLeak")
object SalesforceManager {

    /**
     * Set only by InAppMessageReadyListener; until it has run, showPendingMessage has no module to
     * call and does nothing.
     */
    private var pushModuleInterface: PushModuleInterface? = null
    /**
     * Receives the id of each message rejected by the listener that disableInAppMessager installs.
     */
    private val inAppMessageIds = mutableListOf<String>()
    /**
     * Ids the gating listener held back, in arrival order; showPendingMessage reads index 0 and
     * didShowMessage removes every copy of an id, so the same id added twice leaves together.
     */
    var inAppMessageIdsList = mutableListOf<String>()

    /**
     * Asked about every in-app message once InAppMessageReadyListener has run; while null, every
     * message is held back.
     */
    private var messageActionListener: MessageActionListener? = null
    /**
     * Receives deep links whose URL contains the configured scheme; while null, every URL becomes
     * a PendingIntent instead.
     */
    private var actionInteraction: ActionInteraction? = null

    fun setMessageActionListener(messageActionListener: MessageActionListener) {
        this.messageActionListener = messageActionListener
    }

    fun setActionInteraction(actionInteraction: ActionInteraction) {
        this.actionInteraction = actionInteraction
    }

    /**
     * The change waits for requestSdk to deliver the push module, so it happens later, not during
     * this call.
     */
    fun clearInAppMessageListener() {
        SFMCSdk.requestSdk { it.mp(DisableInAppMessageReadyListener) }
    }

    /**
     * disable inAppMessage in Salesforce
     * @param it push module whose in-app messages are suppressed
     */
    private fun disableInAppMessager(it: PushModuleInterface) {
        // Replaces whichever listener was installed before, including the gating one, so from here
        // on every message is rejected and only its id is recorded.
        it.inAppMessageManager.setInAppMessageListener(object : InAppMessageManager.EventListener {
            override fun shouldShowMessage(message: InAppMessage): Boolean {
                inAppMessageIds.add(message.id)
                return false
            }
            override fun didShowMessage(message: InAppMessage) {}
            override fun didCloseMessage(message: InAppMessage) {}
        })
    }

    /**
     * This and clearInAppMessageListener overwrite each other's listener; the one whose ready
     * callback runs last decides what is shown.
     */
    fun enableInAppMessageListener() {
        SFMCSdk.requestSdk { it.mp(InAppMessageReadyListener) }
    }

    /**
     * Helper method to get account number
     * @param userData user data map
     * @return account number
     */
    private fun getAccountNumber(userData: Map<String, Any?>): String {
        // A missing or null entry becomes an empty string, which the check in setIdentity rejects.
        return userData["accountNumber"]?.toString() ?: ""
    }

    /**
     * Helper method to get last name of user
     * @param userData user data map
     * @return last name
     */
    private fun getLastName(userData: Map<String, Any?>): String {
        return userData["lastName"].toString()
    }

    /**
     * Helper method to get main activity class
     * @param context application context
     * @return main activity class
     */
    private fun getMainActivityClass(context: Context): Class<*> {
        val packageManager = context.packageManager
        val componentName: ComponentName? = packageManager.getLaunchIntentForPackage(
            context.packageName
        )?.component

        // When the class cannot be loaded, including when there is no launch component and the
        // name is empty, the intent targets Any instead.
        return try {
            Class.forName(componentName?.className ?: "")
        } catch (e: ClassNotFoundException) {
            Any::class.java
        }
    }

    /**
     * Helper method to get user data
     * @return user data map
     */
    private fun getUserData(): MutableMap<String, Any?> {
        // An absent entry becomes a new empty map; the put below stores it under "secure", so
        // later reads return that map instead of nothing.
        val userData = CommonInit.dataManager.get("UserData") as MutableMap<String, Any?>? ?: HashMap<String, Any?>()
        CommonInit.dataManager.put("UserData", userData, "secure")
        return userData
    }

    /**
     * Generate PendingIntent for launching an activity when user opens push notification
     * @param urlArg url to open, or null/empty to open the main activity
     * @param context context used to build the intent
     * @param from origin of the launch
     * @return Pending intent
     */
    private fun launchNotification(urlArg: String?, context: Context, from: String): PendingIntent? {
        val extras = "EXTRA_LAUNCH_FROM"
        // A new random request code per call keeps each notification's PendingIntent separate
        // instead of being updated in place by FLAG_UPDATE_CURRENT; FLAG_IMMUTABLE is required on
        // Android 12 and later.
        val identifier: Int = Random().nextInt()

        return if (urlArg.isNullOrEmpty()) {
            // launch Main Activity - if the associate didn't set a specific launch intent, then we will launch
            // the main activity of the app
            val activityIntent = Intent(context, getMainActivityClass(context))
            activityIntent.putExtra(extras, "PUSH_NOTIFICATION")
            PendingIntent.getActivity(context, identifier, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            // Launch the specific uri provided in the notification
            val uri = Uri.parse(urlArg)
            // ACTION_VIEW lets the system choose the handler for the URI, for example a browser
            // for an https link.
            val uriIntent = Intent(Intent.ACTION_VIEW, uri)
            uriIntent.setData(uri)
            uriIntent.putExtra(extras, "PUSH_NOTIFICATION")
            PendingIntent.getActivity(context, identifier, uriIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
    }

    /**
     * Helper method to store JSONObject data into DataManager
     * @param sdkStateData SDK state data
     */
    internal fun saveSFMCSdkData(sdkStateData: JSONObject) {
        val dataMap = mutableMapOf<String, Any?>()
        // The whole SDK state is kept as one JSON string under the "Data" key.
        dataMap["Data"] = sdkStateData.toString()
        CommonInit.dataManager.put("SFMCSdkData", dataMap, "secure")
        Log.d("SFMC", "SFMCSdkData saved: $dataMap")
    }

    internal object DisableInAppMessageReadyListener : PushModuleReadyListener {
        override fun ready(it: PushModuleInterface) {
            it.let { SalesforceManager.disableInAppMessager(it) }
        }
    }

    internal object DummyIdentityReadyListener : PushModuleReadyListener {

        override fun ready(it: PushModuleInterface) {
            // The cast throws ClassCastException if the module is not a MarketingCloudSdk.
            val marketingCloudSdk = it as MarketingCloudSdk
            // Update member id with dummy data
            val editor = marketingCloudSdk.registrationManager.edit()
            // The placeholder key replaces the account number, so the device is no longer tied to
            // the logged-out account.
            editor.setContactKey("000000")
            editor.commit()

            // The state is read only to log the registration that is now current.
            val sdkState = marketingCloudSdk.sdkState
            val registrationManager = sdkState.optJSONObject("RegistrationManager")
            val currentRegistration = registrationManager?.optJSONObject("current_registration")
            Log.v("SFMC", "Logout Dummy Registration = $currentRegistration")
        }
    }

    /**
     * Holds the values read when setIdentity was called, so later changes to user data do not
     * affect a request that is already queued.
     */
    internal class IdentityReadyListener(private val accountNumber: String, private val lastName: String) : PushModuleReadyListener {
        override fun ready(it: PushModuleInterface) {
            val marketingCloudSdk = it as MarketingCloudSdk
            val editor = marketingCloudSdk.registrationManager.edit()
            editor.setContactKey(accountNumber)
            editor.setAttribute("LastName", lastName)
            // Because initialize turns on setDelayRegistrationUntilContactKeyIsSet, registration
            // is held until a contact key is committed here.
            editor.commit()

            val sdkState = marketingCloudSdk.sdkState
            val registrationManager = sdkState.optJSONObject("RegistrationManager")
            val currentRegistration = registrationManager?.optJSONObject("current_registration")
            // Serializing and parsing produces a separate JSONObject for saveSFMCSdkData.
            val sdkData: JSONObject = JSONObject(marketingCloudSdk.sdkState.toString())

            saveSFMCSdkData(sdkData)

            // After login, in-app messages stay hidden until enableInAppMessageListener installs
            // the gating listener.
            disableInAppMessager(it)
        }
    }

    internal object InAppMessageReadyListener : PushModuleReadyListener {
        override fun ready(listener: PushModuleInterface) {

            pushModuleInterface = listener

            val sdk = listener as MarketingCloudSdk
            val sdkStateData = JSONObject(sdk.sdkState.toString())

            // getJSONObject throws JSONException if the state has no "InAppMessageManager" object,
            // and then no listener is installed and no pending message is shown.
            val jsonObject: JSONObject = sdkStateData.getJSONObject("InAppMessageManager")
            val iterator = jsonObject.keys()
            // Copies every top-level key of that section into a plain map for the data manager.
            val map = mutableMapOf<String, Any?>()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = jsonObject.get(key)
                map[key] = value
            }
            CommonInit.dataManager.put("InAppMessageManagerData", map, "secure")

            sdk.inAppMessageManager.setInAppMessageListener(object : InAppMessageManager.EventListener {
                override fun shouldShowMessage(message: InAppMessage): Boolean {
                    // A missing listener counts as false; with none set, the id is appended and
                    // the message is suppressed.
                    val canShowInApp = messageActionListener?.canShowInAppMessage() ?: false
                    if (!canShowInApp) {
                        inAppMessageIdsList.add(message.id)
                    }
                    return canShowInApp
                }

                override fun didShowMessage(message: InAppMessage) {
                    inAppMessageIdsList.removeIf { it == message.id }
                }

                override fun didCloseMessage(message: InAppMessage) {

                }
            })

            // Runs after the new listener is installed, so the first held id is offered once this
            // listener is in place.
            showPendingMessage()
        }

    }

    /**
     * Initialize Salesforce Marketing Cloud SDK
     * @param application application instance
     */
    fun initialize(application: Application) {
        Log.d("SFMC", "Initializing Salesforce Marketing Cloud SDK")

        // Each value is an expression evaluated against the current app configuration.
        val applicationId = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.SFMCApplicationId ~|")

        val accessToken = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.SFMCAccessToken ~|")
        val senderId = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.SFMCSenderId ~|")
        val marketingCloudServerUrl = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.SFMCMarketingCloudServerUrl ~|")
        val mid = CommonInit.evaluator.evaluate("|~ CurrentAppConfig.SFMCMid ~|")

        // Only the application id is checked; the other values go to the builder as evaluated,
        // even if they are empty.
        if (applicationId.isNotEmpty()) {
            val sfmcBuilder = SFMCSdkModuleConfig.Builder()
            val marketingCloudConfig = MarketingCloudConfig.builder()
            marketingCloudConfig.setApplicationId(applicationId)
            marketingCloudConfig.setAccessToken(accessToken)
            marketingCloudConfig.setSenderId(senderId)
            marketingCloudConfig.setMarketingCloudServerUrl(marketingCloudServerUrl)
            marketingCloudConfig.setMid(mid)

            val iconName = "ic_launcher"
            // getIdentifier returns 0 when no mipmap named ic_launcher exists.
            val resourceId = application.resources.getIdentifier(iconName, "mipmap", application.packageName)
            // The first lambda builds the tap intent from the message URL; the second creates the
            // default channel, and despite its name its second parameter is the
            // NotificationMessage.
            marketingCloudConfig.setNotificationCustomizationOptions(
                NotificationCustomizationOptions.create(resourceId, { context: Context, message: NotificationMessage ->
                    launchNotification(message.url(), context, "PushNotification")
                }) { context: Context, channelName: NotificationMessage ->
                    NotificationManager.createDefaultNotificationChannel(context)
                }
            )

            marketingCloudConfig.setInboxEnabled(true)
            marketingCloudConfig.setAnalyticsEnabled(true)
            marketingCloudConfig.setDelayRegistrationUntilContactKeyIsSet(true)

            marketingCloudConfig.setUrlHandler { context, url, identifier ->

                val scheme = CommonInit.util.currentConfigData["ccmdScheme"].toString()
                if(url.isNotEmpty() && actionInteraction != null) {
                    if (url.contains(scheme)) {
                        val uri = Uri.parse(url)
                        actionInteraction?.handleDeepLink("", uri, null)
                        null
                    } else {
                        launchNotification(url, context, "InAppMessage")
                    }
                } else {
                    launchNotification(url, context, "InAppMessage")
                }
            }
            sfmcBuilder.setPushModuleConfig(marketingCloudConfig.build(application))


            // The callback runs when initialization finishes, not during configure.
            SFMCSdk.configure(application, sfmcBuilder.build()) { initStatus: InitializationStatus ->
                when (initStatus.status) {
                    InitializationStatus.SUCCESS -> {
                        Log.d("SFMC", "Marketing Cloud initialization successful")
                        // getUserData also writes an empty map back to storage when no user data
                        // was stored.
                        val userData: Map<String, Any?> = getUserData()
                        if(userData.isNotEmpty()) {
                            setIdentity(userData)
                        }

                    }

                    InitializationStatus.FAILURE -> {
                        Log.e("SFMC", "Marketing Cloud initialization failed. Exiting Learning App with exception.")
                        // The exception is thrown inside the SDK's callback and reaches whichever
                        // thread runs it, not the caller of initialize.
                        throw RuntimeException("SFMC Init failed")
                    }

                    else -> {
                    }
                }
            }
        } else {
            Log.e("SFMC", "Missing SFMC configuration values")
            // Each call that finds no application id adds another task that will call initialize
            // again when this event fires.
            EventManager.addEventTask("AppConfigurationSFMC_CONFIG_AVAILABLE", SFMCInitializeTask(application))
        }
    }

    internal class SFMCInitializeTask(private val mApplication: Application) : EventTask {
        override fun onEvent() {
            initialize(mApplication)
        }
    }

    internal class SFMCUnRegisterTask : EventTask {
        override fun onEvent() {
            setDummyIdentity()
        }
    }
    /**
     * Will set placer holder identity to Marketing Cloud server
     */
    fun setDummyIdentity() {
        SFMCSdk.requestSdk { it.mp(DummyIdentityReadyListener) }
    }

    /**
     * Will set the contact key and last name attribute to Marketing Cloud server to associate mobile app user with account number
     * @param userData user data map
     */
    fun setIdentity(userData: Map<String, Any?>) {
        val accountNumber: String = getAccountNumber(userData)
        val lastName = getLastName(userData)
        // Without an account number nothing is sent and no logout task is added; each call that
        // has one adds another LogoutEvent task.
        if (accountNumber.isNotEmpty()) {
            SFMCSdk.requestSdk { it.mp(IdentityReadyListener(accountNumber,lastName)) }
            EventManager.addEventTask("LogoutEvent", SFMCUnRegisterTask())
        }
    }

    fun showPendingMessage() {
        // Only the first held id is offered per call; the list changes only when didShowMessage
        // removes that id.
        if(inAppMessageIdsList.isNotEmpty()) {
            val pendingMessage = inAppMessageIdsList[0]
            pushModuleInterface?.inAppMessageManager?.showMessage(pendingMessage)
        }
    }

    class IOException : RuntimeException()
    class EnableInAppMessageListenerException : RuntimeException()
    class SetDummyIdentityException : RuntimeException()
    class DisableInAppMessagerArrayOutOfBoundsException : RuntimeException()
    class ClearInAppMessageListenerIOException : RuntimeException()
    class SetIdentityException : RuntimeException()
}
