/*
 * Runs Auth0 login and signup through the hosted web page and turns the returned credentials into
 * app state. executeCommand runs a blocking logout of any earlier external session on a background
 * coroutine, then starts WebAuthProvider, whose callback goes to onSuccessAuth0 or onFailureAuth0.
 * onSuccessAuth0 saves the credentials and treats an empty memberId claim as a signup. It either
 * defers an unverified-email signup through event tasks or hands off to handleAuth0Success, which
 * updates profiling and user data, saves tokens and fires follow-up actions. The nested EventTask
 * classes are registered under event names so that the later outcome of the signup action decides
 * what happens next.
 */
package com.melvero.auth0

import android.app.Activity
import android.content.Context
import android.util.Log
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.jwt.JWT
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.result.Credentials
import com.google.gson.JsonObject
import com.melvero.common.CommonInit
import com.melvero.common.action.IActionHandler
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import com.melvero.common.extensions.MapExtension
import com.melvero.common.extensions.toMap
import com.melvero.common.util.IUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import com.auth0.android.authentication.storage.CredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage

class Auth0ActionHandler {
    open class ParseException : RuntimeException()

    /**
     * Registered under "UserDataAvailable" for a signup. When it fires it first removes the
     * "SUBMITSIGNUPFAILURE" task registered with it, so a later failure event cannot log the user
     * out after navigation.
     */
    class NavigateToLoggedInPageTask : EventTask {
        override fun onEvent() {
            // clear event task if success
            EventManager.clearEvent("SUBMITSIGNUPFAILURE")
            navigateToLoggedInPage()
        }
    }

    /**
     * Registered under "SUBMITSIGNUPFAILURE" for a signup. It removes the paired
     * "UserDataAvailable" task so that the logged-in page is not opened after the logout.
     */
    class LogoutTask : EventTask {
        override fun onEvent() {
            // clear the success event task
            EventManager.clearEvent("UserDataAvailable")
            // logout
            CommonInit.util.logout()
        }
    }

    /**
     * Registered under both signup events when the email still needs verification, so whichever
     * event fires reports a failure. It keeps the resultData and setActionStatus of the original
     * command so that this later failure reaches that caller.
     */
    class EmailNotVerifiedFlowTask(
            var resultData: MutableMap<String, Any?>,
            var setActionStatus: (String) -> Unit
    ) : EventTask {
        override fun onEvent() {
            // The synthesized exception's description contains EMAIL_NOT_VERIFIED, which makes
            // onFailureAuth0 pick the verify-email title and message.
            onFailureAuth0(AuthenticationException("","EMAIL_NOT_VERIFIED"), resultData, setActionStatus)
        }
    }

    /**
     * The handler lives on the companion, so the action system and the nested tasks call it
     * without an instance.
     */
    companion object: IActionHandler {
        private fun clearPageStack() {
            val map: MutableMap<String, Any?> = hashMapOf()
            map["cmd"] = "CLEARPAGESTACK"
            CommonInit.util.executeAction(map)
        }

        /**
         * Sends a GOTO action whose target is SettingsData.loggedInDefaultPage; when that setting
         * is missing, the map carries no target key.
         */
        private fun navigateToLoggedInPage() {
            val map: MutableMap<String, Any?> = hashMapOf()
            map["cmd"] = "GOTO"
            val loggedInDefaultPage: String? = MapExtension.getString(CommonInit.dataManager["SettingsData"], "loggedInDefaultPage")
            if (loggedInDefaultPage != null) {
                map["target"] = loggedInDefaultPage
            }
            CommonInit.util.executeAction(map)
        }

        /**
         * Submits the signup with suppressError "true" so the action shows no error of its own;
         * its outcome is seen only through the event tasks that onSuccessAuth0 registers just
         * before this call.
         */
        private fun signUpOnMWSEmailNotVerifiedFlow(fpAccountId:String, idmExternalID: String) {
            val map: MutableMap<String, Any?> = hashMapOf()
            map["cmd"] = "SUBMITSIGNUP"
            map["postParams"] = mutableMapOf(
                "fpAccountId" to fpAccountId,
                "idmExternalId" to idmExternalID
            )
            map["suppressError"] = "true"
            CommonInit.util.executeAction(map)
        }

        /**
         * Fires four actions in this order, each parsed from a JSON literal; the non-null
         * assertions rely on toMap parsing these fixed strings.
         */
        private fun triggerPostLoginActions() {
            CommonInit.util.executeAction("{ \"cmd\": \"GetMemberProfile\"}".toMap()!!)
            CommonInit.util.executeAction("{ \"cmd\": \"ClearPageStack\"}".toMap()!!)
            CommonInit.util.executeAction("{ \"cmd\": \"GetLoyaltyCards\"}".toMap()!!)
            CommonInit.util.executeAction("{ \"cmd\": \"GetUserPreferences\"}".toMap()!!)
        }

        /**
         * Ignores all its inputs and always returns a new empty map.
         */
        override fun executeApiAction(loadData: MutableMap<String, Any?>, resultData: MutableMap<String, Any?>, setActionStatus: (String) -> Unit, activity: Activity): MutableMap<String, Any?> {
            var responseData: MutableMap<String, Any?> = hashMapOf()
            return responseData
        }

        /**
         * Reads cmd from loadData.actionsData; a missing actionsData falls back to an empty map,
         * and then the assertion on cmd throws. Matching uses startsWith without case, so
         * "submitLoginWithAuth0Extra" also takes the login branch. Any other cmd returns
         * resultData with no status set.
         */
        override fun executeCommand(loadData: MutableMap<String, Any?>, resultData: MutableMap<String, Any?>, setActionStatus: (String) -> Unit, activity: Activity): MutableMap<String, Any?> {
            var actionsData = MapExtension.getMap(loadData, "actionsData") ?: mutableMapOf()
            var cmd: String = MapExtension.getString(actionsData, "cmd")!!

            if (cmd.startsWith("SUBMITLOGINWITHAUTH0", ignoreCase = true)) {
                // Each call makes its own scope on the default dispatcher, and nothing here
                // cancels it.
                val scope = CoroutineScope(Dispatchers.Default)
                scope.launch {
                    open class Exception : RuntimeException()

                    CommonInit.util.onExternalOnboarding()

                    // runBlocking holds this background thread until the earlier external session
                    // is logged out, so the new login cannot overlap it; the result is only
                    // logged.
                    val logoutResult = runBlocking {
                        open class Exception : RuntimeException()
                        Auth0Helper.logoutExternalAuthSync(activity)
                    }
                    Log.v("AAAA", "logoutResult = $logoutResult")
                    // The logout's result is delivered on the main thread, which then clears the
                    // SDK's current provider; the login starts once that is done, or it is cleared too.
                    withContext(Dispatchers.Main) {}

                    // When no account can be built, the user is logged out and the coroutine ends;
                    // the caller has already been told "success".
                    Auth0Helper.getAuth0Account(activity)?.also {
                        CommonInit.util.showProgressBar()
                        // The scheme comes from a string resource, while scope, audience and
                        // connection are evaluated from CurrentAppConfig expressions on every
                        // login.
                        WebAuthProvider.login(it)
                            .withScheme(CommonInit.util.getString("auth0_scheme"))
                            .withScope(CommonInit.evaluator.evaluate("|~ CurrentAppConfig.auth0Scope ~|"))
                            .withAudience(CommonInit.evaluator.evaluate("|~ CurrentAppConfig.auth0Audience ~|"))
                            .withConnection(CommonInit.evaluator.evaluate("|~ CurrentAppConfig.auth0Connection ~|"))
                            .start(activity, object :
                                Callback<Credentials, AuthenticationException> {
                                override fun onFailure(error: AuthenticationException) {
                                    onFailureAuth0(error, resultData, setActionStatus)
                                }
                                override fun onSuccess(result: Credentials) {
                                    onSuccessAuth0(activity, result, resultData, setActionStatus)
                                }
                            })
                    } ?: run {
                        CommonInit.util.logout()
                        return@launch
                    }
                }

                // These run as soon as the coroutine is launched, before the web page opens; the
                // real outcome arrives later when a callback overwrites status and calls
                // setActionStatus again.
                resultData["status"] = "success"
                setActionStatus("success")
                return resultData
            } else if (cmd.startsWith("SUBMITSIGNUPWITHAUTH0", ignoreCase = true)) {
                val scope = CoroutineScope(Dispatchers.Default)
                scope.launch {
                  open class Exception : RuntimeException()

                  CommonInit.util.onExternalOnboarding()

                  val logoutResult = runBlocking {
                    open class Exception : RuntimeException()
                    Auth0Helper.logoutExternalAuthSync(activity)
                  }
                  Log.v("AAAA", "logoutResult = $logoutResult")
                  withContext(Dispatchers.Main) {}   // after the logout's result is delivered, as above

                  Auth0Helper.getAuth0Account(activity)?.also {
                        CommonInit.util.showProgressBar()
                        WebAuthProvider.login(it)
                            .withParameters(mapOf("screen_hint" to "signup"))
                            .withScheme(CommonInit.util.getString("auth0_scheme"))
                            .withScope(CommonInit.evaluator.evaluate("|~ CurrentAppConfig.auth0Scope ~|"))
                            .withAudience(CommonInit.evaluator.evaluate("|~ CurrentAppConfig.auth0Audience ~|"))
                            .withConnection(CommonInit.evaluator.evaluate("|~ CurrentAppConfig.auth0Connection ~|"))
                            .start(activity, object :
                                Callback<Credentials, AuthenticationException> {
                                override fun onFailure(error: AuthenticationException) {
                                    onFailureAuth0(error, resultData, setActionStatus)
                                }
                                override fun onSuccess(result: Credentials) {
                                    onSuccessAuth0(activity, result, resultData, setActionStatus)
                                }
                        })

                        // Runs on the background thread right after start returns, not after the
                        // user finishes, so it can come before or after the immediate "success"
                        // below.
                        resultData["status"] = "success"
                        setActionStatus("success")
                    } ?: run {
                        // Unlike login, a missing account also reports "failed" before logging
                        // out.
                        resultData["status"] = "failed"
                        setActionStatus("failed")
                        CommonInit.util.logout()
                    }
                }

                // Set straight after the launch, like login; the coroutine or the callbacks may
                // change it later.
                resultData["status"] = "success"
                setActionStatus("success")
            }
            return resultData
        }

        /**
         * Builds a new CredentialsManager on each call, backed by the "auth0Preferences"
         * shared-preferences file. When no account is available it logs the user out and returns
         * null, so callers that use ?. skip saving.
         */
        fun getCredentialsManager(context: Context): CredentialsManager? {
            var account = Auth0Helper.getAuth0Account(context)
            if (account != null) {
                val storage = AuthenticationAPIClient(account)
                return CredentialsManager(storage, SharedPreferencesStorage(context, "auth0Preferences"));
            } else {
                CommonInit.util.logout()
            }
            return null
        }

        /**
         * With fromRefreshToken true, tokens and user data are still saved, but the signup and
         * login follow-ups are skipped.
         */
        fun handleAuth0Success(context: Context, credentials: Credentials, fromRefreshToken: Boolean = false) {
            Log.v("AAAAA", "handleAuth0Success....")
            var deeplinkUri = CommonInit.util.deeplinkUri
            val jwt = JWT(credentials.idToken)
            val accountClaim = jwt.getClaim("https://pdisoftware.net/fpAccountId").asString()
            val memberIdClaim = jwt.getClaim("https://pdisoftware.net/memberId").asString()
            val idmExternalId = jwt.subject
            val emptyParamsClaim = jwt.getClaim("https://pdisoftware.net/emptyParameters").asObject(JsonObject::class.java)
            var ppAuth0Data: MutableMap<String, Any?> = CommonInit.dataManager["Auth0ProgressiveProfilingData"].toMutableMap()
            var configData: MutableMap<String, Any?> = MapExtension.getMap(ppAuth0Data, "configData")?.toMutableMap() ?: mutableMapOf()
            // A missing or empty memberId claim means the account has no member yet, so the flow
            // is Signup.
            var flow = if (memberIdClaim.isNullOrEmpty()) "Signup" else "Login"

            // Runs only when the emptyParameters claim is a non-empty object; if the claim is
            // absent, configData is left as loaded.
            if(emptyParamsClaim != null && !emptyParamsClaim.isEmpty){
                val emptyParamList = emptyParamsClaim.getAsJsonArray("emptyParamsList")
                if(emptyParamList != null && !emptyParamList.isEmpty){
                    var emptyParam = ""
                    // Each element is added through its JSON text, so string items keep their
                    // quotes: ["zip","dob"] becomes "zip","dob".
                    for (param in emptyParamList) {
                        emptyParam += "${param},"
                    }
                    // Drops the trailing comma; the list is known to be non-empty here, so the
                    // string has at least one character.
                    emptyParam = emptyParam.substring(0, emptyParam.length - 1)
                    val params: MutableMap<String, Any?> = linkedMapOf()
                    params["emptyParamsList"] = emptyParam
                    ppAuth0Data["emptyParamsList"] = emptyParam
                    val shouldShowStaticPP = Auth0Init.shouldShowStaticPP(emptyParam)
                    configData["showPostSignUpProgressiveProfilingPage"] = shouldShowStaticPP
                    if(shouldShowStaticPP){
                        // Resets the shown count whenever the static page is to be shown again.
                        configData["ppPageShownTotalCount"] = 0
                    }
                }else{
                    configData["showPostSignUpProgressiveProfilingPage"] = false
                    configData["showProgressiveProfilingPage"] = false
                }
            }

            if(deeplinkUri != null){
                // Do not show PP page's to User's when Deeplink is found
                configData["showPostSignUpProgressiveProfilingPage"] = false
                configData["showProgressiveProfilingPage"] = false
            }

            // configData is a copy, so this write stores only emptyParamsList; configData reaches
            // storage only in the Signup and Login branches, which put it back into ppAuth0Data.
            CommonInit.dataManager.put("Auth0ProgressiveProfilingData", ppAuth0Data, "persist")

            // Only accountNumber is replaced; other UserData fields are kept and the map is stored
            // with the "secure" option.
            var userData: MutableMap<String, Any?> = CommonInit.dataManager["UserData"]?.toMutableMap() ?: hashMapOf()
            userData["accountNumber"] = accountClaim
            CommonInit.dataManager.put("UserData", userData, "secure")
            var idToken: String? = credentials.idToken
            var me = credentials.user.getId() ?: "" // default if user id is null
            // Hides the progress bar that executeCommand showed before opening the web page.
            CommonInit.util.hideProgressBar()
            // Any exception below is printed and swallowed. The remaining steps, including setting
            // reInitPP, are then skipped, and the caller is not told.
            try {
                var auth0UserIdData: MutableMap<String, Any?> = hashMapOf("userId" to me)
                CommonInit.dataManager.put("Auth0UserIdData", auth0UserIdData,"persist")
                Auth0Helper.saveTokens(credentials)
                Log.d("AAAA", "CommonInit.util.onSuccessOfExternalOnboarding() called")
                CommonInit.util.onSuccessOfExternalOnboarding()
                Log.v("AAAA", "onSuccessAuth0 : token container present = " + (CommonInit.dataManager["MemberAccessTokenContainer"] != null))
                if(!fromRefreshToken){
                  // The date marks when a profiling page was last offered; it is not set when a
                  // deeplink suppressed the pages.
                  if (("Signup" == flow)) {
                    if(deeplinkUri == null){
                      configData.put("ppPageLastShownDate", CommonInit.evaluator.evaluate("|~ System.now ~|"))
                    }
                    ppAuth0Data["configData"] = configData
                    Log.v("AAAA", "SIGNUP PPEmptyParamList = $ppAuth0Data")
                    CommonInit.dataManager.put("Auth0ProgressiveProfilingData", ppAuth0Data,"persist")
                    val param: MutableMap<String, Any?> = hashMapOf()
                    param["cmd"] = "SUBMITSIGNUP"
                    param["postParams"] = mutableMapOf(
                      "fpAccountId" to accountClaim.toString(),
                      "idmExternalId" to idmExternalId.toString()
                    )
                    // The data-ready flag is raised and both event tasks are registered before the
                    // signup action runs, so the task for whichever event that action produces is
                    // already in place.
                    Auth0Helper.setDataReady(true)
                    EventManager.addEventTask("SUBMITSIGNUPFAILURE", LogoutTask())
                    EventManager.addEventTask("UserDataAvailable", NavigateToLoggedInPageTask())
                    CommonInit.util.executeAction(param)
                  }
                  // Login opens the logged-in page directly instead of waiting for an event. The
                  // profiling score is recomputed only without a deeplink, and initPPP runs only
                  // while Auth0Helper.reInitPP is true.
                  if (("Login" == flow)) {
                    ppAuth0Data["configData"] = configData
                    Log.v("AAAA", "Login PPEmptyParamList = $ppAuth0Data")
                    CommonInit.dataManager.put("Auth0ProgressiveProfilingData", ppAuth0Data,"persist")
                    clearPageStack()
                    if(deeplinkUri == null) {
                      if(Auth0Helper.reInitPP) Auth0Init.initPPP()
                      Auth0Init.computeScore()
                    }
                    Auth0Helper.setDataReady(true)
                    triggerPostLoginActions()
                    navigateToLoggedInPage()
                  }
                }
                // Set after every pass without an exception, including refresh-token passes, so
                // the next login runs initPPP.
                Auth0Helper.reInitPP = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Stores an error summary in Auth0Data and reports "failed". Access denied is treated as
         * the user cancelling: it is recorded as UserCancelled and shows no popup.
         */
        fun onFailureAuth0(error: AuthenticationException, resultData: MutableMap<String, Any?>, setActionStatus: (String) -> Unit) {
            val auth0Data: MutableMap<String, Any?> = hashMapOf()
            Log.v("AAAAA", "error code = ${error.getCode()}")
            Log.v("AAAAA", "error description = ${error.getDescription()}")
            when {
                error.isAccessDenied -> {
                    auth0Data["Auth0Error"] = "UserCancelled"
                }
                else -> {
                    auth0Data["Auth0Error"] = "Auth0Error"
                }
            }

            var configData = CommonInit.util.currentConfigData
            // The verification title and message can be overridden in the current config data; the
            // literals are the fallbacks.
            var emailVerificationMessage = MapExtension.getString(configData, "auth0EmailVerificationMessage", "Check your email, verify your email and login again.")
            var emailVerificationTitle = MapExtension.getString(configData, "auth0EmailVerificationTitle", "Verify Email")
            // Matches the description produced by EmailNotVerifiedFlowTask as well as server
            // errors that contain the same text. Any other error shows its raw description under
            // the title "Error".
            if (error.getDescription().contains("EMAIL_NOT_VERIFIED")) {
                auth0Data["Auth0ErrorDescription"] = emailVerificationMessage!!
                auth0Data["Auth0ErrorTitle"] = emailVerificationTitle!!
            } else {
                auth0Data["Auth0ErrorDescription"] = error.getDescription()
                auth0Data["Auth0ErrorTitle"] = "Error"
            }

            // Stored without a storage option, unlike the other dataManager writes here.
            CommonInit.dataManager.put("Auth0Data", auth0Data)
            CommonInit.util.hideProgressBar()
            resultData["status"] = "failed"
            setActionStatus("failed")

            if (!error.isAccessDenied) { // no error display when user cancel login
                CommonInit.util.handleSystemPopup(hashMapOf<String, Any>("title" to auth0Data["Auth0ErrorTitle"]!!, "message" to auth0Data["Auth0ErrorDescription"]!!))

            }
        }

        /**
         * Saves the credentials, then clears the data-ready flag; it is raised again only when
         * handleAuth0Success runs a signup or login. Flow detection uses the same memberId rule as
         * handleAuth0Success.
         */
        fun onSuccessAuth0(context: Context, credentials: Credentials, resultData: MutableMap<String, Any?>, setActionStatus: (String) -> Unit) {
            getCredentialsManager(context)?.saveCredentials(credentials)
            val jwt = JWT(credentials.idToken)
            val memberIdClaim = jwt.getClaim("https://pdisoftware.net/memberId").asString()
            val flow = if (memberIdClaim.isNullOrEmpty()) "Signup" else "Login"
            Log.v("AAAAA","onSuccessAuth0 flow = $flow")
            Auth0Helper.setDataReady(false)
            if (("Signup" == flow)) {
                // A missing claim reads as null and is treated as not required.
                val emailVerificationRequired = jwt.getClaim("https://pdisoftware.net/emailVerificationRequired").asBoolean()
                val accountClaim = jwt.getClaim("https://pdisoftware.net/fpAccountId").asString()
                val idmExternalId = jwt.subject
                Log.v("AAAAA","emailVerificationRequired = $emailVerificationRequired")
                if(emailVerificationRequired != null && emailVerificationRequired){ // if email is not verified,on Signup we will give back error message when we try login
                    EventManager.addEventTask("SUBMITSIGNUPFAILURE", EmailNotVerifiedFlowTask(resultData, setActionStatus))
                    EventManager.addEventTask("UserDataAvailable", EmailNotVerifiedFlowTask(resultData, setActionStatus))
                    // The signup is still submitted, but handleAuth0Success is skipped. Either
                    // resulting event leads to the verify-email popup and a "failed" status for
                    // the original command.
                    signUpOnMWSEmailNotVerifiedFlow(accountClaim.toString(),idmExternalId.toString())
                    return
                }
            }
            // Reached for a login, or for a signup that needs no email verification.
            handleAuth0Success(context,credentials)
        }
    }
}
