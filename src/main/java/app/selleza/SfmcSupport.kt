/*
 * Connects the app to the Marketing Cloud push SDK and the Salesforce case UI. initSdk reads the
 * SDK settings from app config through template lookups and configures SFMCSdk. When the
 * application id is still empty, it registers InitTask on the config-available event, so the same
 * method runs again later. After a successful configure, stored UserData goes to setUserData,
 * which sets the contact key and then queues LogoutTask; that task's requestSdk call overwrites
 * the key. Push taps are routed by buildPushIntent and createNotificationChannel, while
 * handleSupportAction separately configures the case UI from static content and opens its
 * publisher screen.
 */
package app.selleza

import android.annotation.SuppressLint
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.action.ViewUtils2
import app.crypto.AppLog
import app.data.DataStore
import app.data.JsonData
import com.quaridor.ccmd.data.tools.ContentStringUtils
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import com.quaridor.frn.android.R
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import com.salesforce.android.cases.core.CaseClientCallbacks
import com.salesforce.android.cases.core.CaseConfiguration
import com.salesforce.android.cases.ui.CaseUI
import com.salesforce.android.cases.ui.CaseUIClient
import com.salesforce.android.cases.ui.CaseUIConfiguration
import com.salesforce.android.cases.ui.internal.features.publisher.CasePublisherActivity
import com.salesforce.android.service.common.utilities.control.Async
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions
import com.salesforce.marketingcloud.notifications.NotificationManager
import com.salesforce.marketingcloud.notifications.NotificationMessage
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig
import java.util.Random

@SuppressLint("RestrictedApi")
abstract class SfmcSupport {
    /**
     * Deferred initialization. initSdk registers it when the application id resolves empty, and on
     * the event it calls initSdk again with the same Application. If the id is still empty at that
     * point, another InitTask is registered.
     */
    class InitTask constructor(application: Application) : EventTask {
        private val application: Application = application
        override fun onEvent() {
            AppLog.verbose(TAG, "SFMC config available now. Initializing SFMC SDK...")
            initSdk(application)
        }
    }

    /**
     * Queued by setUserData under LogoutEvent after a contact key has been committed. When it
     * fires, requestSdk replaces that contact key with a fixed value.
     */
    class LogoutTask : EventTask {
        override fun onEvent() {
            requestSdk()
        }
    }

    companion object {
        private const val TAG = "SFMC"

        private val CLASS_NAME: String? = SfmcSupport::class.java.simpleName

        /**
         * Every setting is resolved against a fresh, empty JsonData, so the values come only from
         * what CurrentAppConfig resolves to. The application id is the only gate; the other four
         * values go to the builder even when they are empty.
         */
        fun initSdk(application: Application) {
            val configData = JsonData()

            var sfmcApplicationId = ContentStringUtils.resolveAll("|~ CurrentAppConfig.SFMCApplicationId ~|", configData)

            var sfmcAccessToken = ContentStringUtils.resolveAll("|~ CurrentAppConfig.SFMCAccessToken ~|", configData)

            var sfmcSenderId = ContentStringUtils.resolveAll("|~ CurrentAppConfig.SFMCSenderId ~|", configData)

            var sfmcMarketingCloudServerUrl =
                ContentStringUtils.resolveAll("|~ CurrentAppConfig.SFMCMarketingCloudServerUrl ~|", configData)

            var sfmcMid = ContentStringUtils.resolveAll("|~ CurrentAppConfig.SFMCMid ~|", configData)

            AppLog.verbose(TAG, "sFMCApplicationId = $sfmcApplicationId")
            // The access token itself is never logged; the line shows only a mask or an empty
            // string, which tells whether the token resolved.
            AppLog.verbose(TAG, "sFMCAccessToken = ${if (sfmcAccessToken.isNullOrEmpty()) "" else "****"}")
            AppLog.verbose(TAG, "sFMCSenderId = $sfmcSenderId")
            AppLog.verbose(TAG, "sFMCMarketingCloudServerUrl = $sfmcMarketingCloudServerUrl")
            AppLog.verbose(TAG, "sFMCMid = $sfmcMid")
            // An empty application id means the config has not arrived yet. For example, a launch
            // before app config loads takes the else branch, and the SDK is configured only when
            // AppConfigurationSFMCConfigAvailable fires.
            if (sfmcApplicationId.isNotEmpty()) {
                SFMCSdk.configure(application,
                    SFMCSdkModuleConfig.build {
                        // configure module configs here:
                        pushModuleConfig = MarketingCloudConfig.builder().apply {
                            setApplicationId(sfmcApplicationId)
                            setAccessToken(sfmcAccessToken)
                            setSenderId(sfmcSenderId)
                            setMarketingCloudServerUrl(sfmcMarketingCloudServerUrl)
                            setMid(sfmcMid)
                            // The launcher mipmap is the small icon. The first lambda builds the
                            // tap PendingIntent for each message, and the second returns the
                            // channel id that message is posted on.
                            setNotificationCustomizationOptions(
                                NotificationCustomizationOptions.create(
                                    R.mipmap.ic_launcher,
                                    { context: Context, notificationMessage: NotificationMessage ->
                                        return@create buildPushIntent(
                                            context,
                                            notificationMessage
                                        )
                                    },
                                    { context: Context, notificationMessage: NotificationMessage ->
                                        createNotificationChannel(
                                            context,
                                            notificationMessage
                                        )
                                    })
                            )
                            setInboxEnabled(true)
                            setAnalyticsEnabled(true)
                            // With this flag the SDK holds device registration until a contact key
                            // is committed, which happens in setUserData or requestSdk.
                            setDelayRegistrationUntilContactKeyIsSet(true)
                        }.build(application)
                    }
                ) { status ->
                    when (status.status) {
                        -1 -> {
                            val msg = "Marketing Cloud initialization failed.  Exiting Learning App with exception."
                            AppLog.error(TAG, msg)
                            throw RuntimeException("Init failed")
                        }
                        1 -> {
                            AppLog.verbose(
                                TAG + "_TAG",
                                "SetIdentity after SFMC initialization success."
                            )
                            // User data already stored under UserData is applied straight after
                            // success. If it is missing or empty, no contact key is set until
                            // setUserData is called.
                            val userData =
                                DataStore.getInstance().getData("UserData")
                            if (userData != null && !userData.isEmpty) {
                                setUserData(userData)
                            }
                            AppLog.verbose(TAG, "Marketing Cloud initialization successful.")
                        }
                    }
                }
            } else {
                val msg = "SFMCApplicationId not available. SFMC SDK not initialized. Will initialize when SFMC config available. "
                AppLog.verbose(TAG, msg)
                EventManager.addEventTask("AppConfigurationSFMCConfigAvailable", InitTask(application))
            }
        }

        /**
         * Both configs are lateinit and are reassigned on every handleSupportAction call that has
         * a non-null context. addCustomHiddenFields reads hiddenFieldsConfig when the SDK invokes
         * it, not when the configuration is built, so a later reassignment changes what an earlier
         * configuration returns.
         */
        private lateinit var generalConfig: JsonData

        private lateinit var hiddenFieldsConfig: JsonData

        /**
         * Returns action.loadData on every path. With a null context, or when either config is
         * empty, no case UI is set up and the action finishes as failed unless it already has a
         * state. An empty community URL returns early without finishing the action at all.
         */
        fun handleSupportAction(
            action: CcmdActionHandler,
            context: Context?
        ): JsonData {

            if (context != null) {

                generalConfig =
                    ViewUtils2.parsePageData("|~ StaticContent.SalesforceConfiguration.GeneralConfiguration.Settings ~|")

                hiddenFieldsConfig =
                    ViewUtils2.parsePageData("|~ StaticContent.SalesforceConfiguration.SalesforceHiddenFields.Settings ~|")

                val embeddedServicePath =
                    ContentStringUtils.resolveValue("|~ CurrentAppConfig.salesforceCommunityURL ~|")
                val chasitorSnapinActionName =
                    ContentStringUtils.resolveValue("|~ CurrentAppConfig.salesforceSnapinActionName ~|")

                // Returning here skips the failed-finish check at the end, so the action's state
                // is left untouched.
                if (embeddedServicePath.isEmpty()) {
                    return action.loadData
                }

                if (!generalConfig.isEmpty && !hiddenFieldsConfig.isEmpty) {

                    // Builds the hidden-field map the case SDK asks for. Each configured field
                    // keeps its configured value; an empty FP_Account_ID__c becomes N/A, and other
                    // empty fields are dropped. For example, {FP_Account_ID__c: "", Source: "App",
                    // Note: ""} yields {FP_Account_ID__c: "N/A", Source: "App"}.
                    fun addCustomHiddenFields(): MutableMap<String, String> {
                        val hiddenFieldValues: MutableMap<String, String> = HashMap()

                        for (fieldName in hiddenFieldsConfig.keys()) {
                            fun maskValue(hiddenFieldName: String): String {
                                when (hiddenFieldName) {
                                    "FP_Account_ID__c" -> return "N/A"
                                    else -> return ""
                                }
                            }

                            var fieldValue = hiddenFieldsConfig.getStringOrEmpty(fieldName)

                            if (fieldValue.isEmpty()) {
                                fieldValue = maskValue(fieldName)
                            }

                            if (fieldValue.isNotEmpty()) {
                                hiddenFieldValues[fieldName] = fieldValue
                            }
                        }
                        return hiddenFieldValues
                    }
                    // The SDK calls this every time it needs hidden fields, so the map is rebuilt
                    // from the config current at that moment.
                    val callbacks: CaseClientCallbacks =
                        CaseClientCallbacks { addCustomHiddenFields() }

                    val config = CaseConfiguration
                        .Builder(embeddedServicePath, chasitorSnapinActionName)
                        .callbacks(callbacks)
                        .build()

                    CaseUI.with(context)
                        .configure(CaseUIConfiguration.create(config))

                    // The publisher activity starts only when the client result arrives. The error
                    // and complete handlers do nothing, so the action still finishes as success
                    // below even if that result never comes.
                    CaseUI.with(context) // Enters fluent UI configuration mode
                        .uiClient() // Defines fluent result handling
                        .onResult { _: Async<*>?, caseUIClient: CaseUIClient ->
                            val launchIntent = Intent(
                                context,
                                CasePublisherActivity::class.java
                            )
                            // A Context that is not an Activity cannot start an activity without
                            // NEW_TASK; the call throws. The context passed in may be any Context.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(launchIntent)
                        }
                        .onError { _: Async<*>?, throwable: Throwable -> }
                        .onComplete { }

                    // Runs synchronously, before the asynchronous result handler opens the
                    // publisher screen.
                    action.finish("success")
                }
            }

            // Only finishes as failed when nothing has set a state yet, so the success set above
            // is never overwritten.
            if (action.actionState.isEmpty()) {
                action.finish("failed")
            }
            return action.loadData
        }

        /**
         * Runs once the SDK and its push module are ready. It commits a fixed contact key in place
         * of the user's, then logs the commit result, the current registration and two manager
         * sections of the SDK state.
         */
        fun requestSdk() {
            SFMCSdk.requestSdk { sdk ->
                sdk.mp { pushModuleInterface ->
                    pushModuleInterface as MarketingCloudSdk
                    val registrationManagerEditor = pushModuleInterface.registrationManager.edit()
                    registrationManagerEditor.setContactKey("000000")
                    val registrationStatus = registrationManagerEditor.commit()
                    AppLog.verbose(TAG, "Logout Dummy Registration Status = $registrationStatus")
                    // optJSONObject returns null for a missing key, so with no registration
                    // recorded yet this logs null instead of throwing.
                    var curRegistration = pushModuleInterface.sdkState.optJSONObject("RegistrationManager")
                        ?.optJSONObject("current_registration")
                    AppLog.verbose(TAG, "Logout Dummy Registration = $curRegistration")

                    val sdkState = pushModuleInterface.sdkState
                    sdkState.toString()
                    // The state is reparsed into JsonData so that getData can pull out the
                    // NotificationManager and PushMessageManager sections for logging.
                    var sdkDeviceState = JsonData(pushModuleInterface.sdkState.toString())
                    val nM = sdkDeviceState.getData("NotificationManager")
                    val pMM = sdkDeviceState.getData("PushMessageManager")
                    AppLog.debug(TAG, "Logout SDK state Notification Manager = : $nM")
                    AppLog.debug(TAG, "Logout SDK state Push Message Manager = : $pMM")
                }
            }
        }

        /**
         * Resolves accountNumber and lastName from the Local scope of the given user data. The
         * account number becomes the contact key and lastName the LastName attribute. Only a
         * non-empty account number leads to registration and to queuing LogoutTask.
         */
        fun setUserData(userData: JsonData) {

            var accountNumber = ContentStringUtils.resolveAll("|~ Local.accountNumber ~|", userData)

            var lastName = ContentStringUtils.resolveAll("|~ Local.lastName ~|", userData)

            AppLog.verbose(
                TAG,
                "accountNumber = $accountNumber"
            )
            AppLog.verbose(TAG, "LastName = $lastName")

            if (accountNumber.isNotEmpty()) {
                // requestSdk and mp run the block once the SDK and push module are ready, which
                // may be after this method has returned.
                SFMCSdk.requestSdk { sdk ->
                    // Ensure the PushModule is ready before trying to access it:
                    sdk.mp { pushModuleInterface ->
                        pushModuleInterface as MarketingCloudSdk
                        val registrationManagerEditor = pushModuleInterface.registrationManager.edit()
                        registrationManagerEditor.setContactKey(accountNumber)
                        // The attribute is set even when lastName resolved empty; only the account
                        // number is checked above.
                        registrationManagerEditor.setAttribute("LastName", lastName)
                        val status = registrationManagerEditor.commit()
                        AppLog.verbose(
                            TAG,
                            "Registration Status = $status"
                        )
                        var curRegistration = pushModuleInterface.sdkState.optJSONObject("RegistrationManager")
                            ?.optJSONObject("current_registration")
                        AppLog.verbose(
                            TAG,
                            "Current Registration = $curRegistration"
                        )
                        val sdkState = pushModuleInterface.sdkState
                        sdkState.toString()
                        var sdkDeviceState = JsonData(pushModuleInterface.sdkState.toString())
                        val nM = sdkDeviceState.getData("NotificationManager")
                        val pMM = sdkDeviceState.getData("PushMessageManager")
                        AppLog.verbose(
                            TAG,
                            "SDK state Notification Manager = : $nM"
                        )
                        AppLog.verbose(
                            TAG,
                            "SDK state Push Message Manager = : $pMM"
                        )
                    }
                }
                // Queued straight after the SDK request, regardless of whether that commit has run
                // yet. On LogoutEvent, requestSdk replaces this contact key.
                EventManager.addEventTask("LogoutEvent", LogoutTask())
            } else {
                AppLog.verbose(TAG, "account number is empty - not setting the contact key.")
            }
        }

        /**
         * Messages without a URL open CcmdActivity. Messages with a URL open a VIEW intent on it.
         * Both intents carry launchFrom set to PushNotification.
         */
        private fun buildPushIntent(
            context: Context,
            notificationMessage: NotificationMessage
        ): PendingIntent {
            // A random request code keeps each notification's PendingIntent distinct. Otherwise
            // FLAG_UPDATE_CURRENT would rewrite the extras of a matching earlier intent. Two equal
            // codes are possible but unlikely.
            val notificationId = Random().nextInt()
            var pendingIntent: PendingIntent
            val uri = notificationMessage.url()
            AppLog.verbose(TAG, "PushNotification url = $uri")

            if (uri.isNullOrEmpty()) {
                // launch cmd
                val intent = Intent(context, CcmdActivity::class.java)
                intent.putExtra("launchFrom", "PushNotification")
                // Android 12 and later require PendingIntents to declare mutability, and
                // FLAG_IMMUTABLE also prevents the receiver from altering the intent.
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } else {
                // launch the url's handler
                val intent =
                    Intent("android.intent.action.VIEW", Uri.parse(uri))
                intent.data = Uri.parse(uri)
                intent.putExtra("launchFrom", "PushNotification")
                pendingIntent = PendingIntent.getActivity(
                    context,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
            return pendingIntent
        }

        /**
         * The message is ignored, and the SDK's default channel id is returned, so every push
         * posts to the same channel whatever its content.
         */
        private fun createNotificationChannel(
            context: Context,
            notificationMessage: NotificationMessage
        ): String {
            var channelId =
                NotificationManager.createDefaultNotificationChannel(context)
            return channelId
        }
    }
}
