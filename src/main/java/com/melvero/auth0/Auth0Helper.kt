/*
 * Wraps the Auth0 Android SDK for the app. It builds an Auth0 account from the configured client
 * id and domain, gets or force-refreshes credentials through the CredentialsManager from
 * Auth0ActionHandler, and logs out through the web provider. Callback-based SDK calls become
 * suspend or blocking results through suspendCoroutine, some of them wrapped in runBlocking. State
 * is shared through CommonInit.dataManager under the keys "Auth0UserIdData",
 * "Auth0ProgressiveProfilingData", "Auth0Data" and "MemberAccessTokenContainer", and through the
 * companion flag reInitPP. Credential failures also send diagnostics to Firebase.
 */
package com.melvero.auth0

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.auth0.android.jwt.JWT
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.authentication.storage.CredentialsManager
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.callback.Callback
import com.auth0.android.management.UsersAPIClient
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.result.UserProfile
import com.auth0.android.result.Credentials
import com.melvero.common.CommonInit
import com.melvero.common.exception.InvalidActionException
import com.melvero.common.extensions.MapExtension
import kotlinx.coroutines.runBlocking
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Minimum time to live, in seconds, asked of the stored credentials.
 */
const val minTtl = 5

@Suppress("UNCHECKED_CAST")
public class Auth0Helper {

    public class NullPointerException : RuntimeException()

    public companion object {
        public class LogoutExternalAuthSyncException : RuntimeException()
        public class RefreshExternalAuthParseException : RuntimeException()
        public class LogoutExternalAuthArrayOutOfBoundsException : RuntimeException()
        public class RefreshExternalAuthArrayOutOfBoundsException : RuntimeException()
        public class LogoutExternalAuthSyncNullPointerException : RuntimeException()
        public class GetAccessTokenException : RuntimeException()
        public class GetUserProfileParseException : RuntimeException()
        /**
         * Set to true by clearAuth0Data; nothing in this class sets it back to false.
         */
        public var reInitPP: Boolean = false

        /**
         * Suspends until the credentials callback fires, asking for credentials that stay valid
         * for at least minTtl seconds under the configured scope. The result is the access token,
         * or null when there is no credentials manager or the lookup fails.
         */
        public suspend fun getAccessToken(context: Context): String? {
            return suspendCoroutine { cont ->
                val credentialsManager: CredentialsManager? = Auth0ActionHandler.getCredentialsManager(context)
                if (credentialsManager == null) {
                    cont.resume(null)
                    // Returning here skips getCredentials, so the continuation cannot be resumed a
                    // second time; a second resume would throw IllegalStateException.
                    return@suspendCoroutine
                }
                credentialsManager?.getCredentials(
                    getAuthScope(),
                    minTtl,
                    HashMap(), object : Callback<Credentials, CredentialsManagerException> {
                        override fun onSuccess(result: Credentials) {
                            // The credentials are saved again so that any renewed tokens are
                            // stored before saveTokens copies them into the secure container.
                            credentialsManager.saveCredentials(result)
                            saveTokens(result)
                            Log.v("AAAAA", "getAccessToken() success")
                            cont.resume(result.accessToken)
                        }

                        override fun onFailure(error: CredentialsManagerException) {
                            Log.v("AAAA", "getAccessToken() failure : $error")
                            // Every failure, whatever its cause, is recorded as UserCancelled
                            // under "Auth0Data", the same as in refreshExternalAuthToken.
                            recordGetCredentialsError(credentialsManager, error)
                            val data: MutableMap<String, String> = HashMap<String, String>()
                            data.put("Auth0Error", "UserCancelled")
                            CommonInit.dataManager.put("Auth0Data", data)
                            cont.resume(null)
                        }
                    }
                )
            }
        }

        /**
         * Returns null when either the client id or the domain string is null, empty or blank.
         * Callers treat a null result as meaning that Auth0 is not configured.
         */
        public fun getAuth0Account(context: Context): Auth0? {
            var id = CommonInit.util.getString("auth0_clientId")
            var domain = CommonInit.util.getString("auth0_domain")
            if (!id.isNullOrBlank() && !domain.isNullOrBlank()){
                return Auth0(id, domain)
            } else {
                Log.e("Auth0Helper", "missing auth0 clientID or domain: $id, $domain")
                return null
            }
        }

        public fun getAuthScope(): String {
            // The scope comes from the app configuration through the evaluator expression, not
            // from a constant.
            return CommonInit.evaluator.evaluate("|~ CurrentAppConfig.auth0Scope ~|")
        }

        /**
         * Blocks the calling thread through runBlocking. It needs a userId stored under
         * "Auth0UserIdData" and sends the given access token to the management API. It returns
         * null when the userId is missing or blank, or when the request throws.
         */
        public fun getUserProfile(context: Context, accessToken: String) :
                UserProfile? {

            val authData: MutableMap<String, Any> = CommonInit.dataManager.get("Auth0UserIdData")
            val userId: String? = MapExtension.getString(authData, "userId")
            if (!userId.isNullOrBlank()) {
                val account: Auth0? = getAuth0Account(context)
                if (account != null) {
                    val client = UsersAPIClient(account, accessToken)
                    Log.v("AAAAA", "getUserProfile()")
                    val request = client.getProfile(userId)
                    // Waits for the profile request; any failure yields no profile
                    val userProfile: UserProfile? = runBlocking {
                        try {
                            request.await()
                        } catch (e: Exception) {
                            Log.v("AAAAA", "getUserProfile() exception:$e")
                            null
                        }
                    }

                    return userProfile
                } else {
                    // A stored user id without a usable Auth0 configuration logs the whole app
                    // out, and the method still returns null.
                    CommonInit.util.logout()
                }

            }
            return null
        }

        public fun isExternalAuthEnabled(): Boolean {
            // The Kotlin toBoolean gives true only for "true", ignoring case; any other value,
            // including an empty result, disables external auth.
            return CommonInit.evaluator.evaluate("|~ CurrentAppConfig.auth0Enabled ~|").toBoolean()
        }

        /**
         * Starts the call and returns at once. A successful browser logout clears the stored
         * credentials, sends a request to the tenant's /v2/logout endpoint with the client_id and
         * then clears the Auth0 data. On failure nothing is cleared. Without an account, only the
         * local Auth0 data is cleared.
         */
        public fun logoutExternalAuth(context: Context) {
            Log.v("AAAAA", "logoutExternalAuth")
            var account: Auth0? = getAuth0Account(context)
            if (account != null) {
                WebAuthProvider.logout(account)
                    .withFederated().withScheme(CommonInit.util.getString("auth0_scheme")).start(context, object: Callback<Void?, AuthenticationException> {
                        override fun onSuccess(result: Void?) {
                            Log.v("AAAAA", "logoutExternalAuth -onSuccess")
                            var credentialsManager: CredentialsManager? = Auth0ActionHandler.getCredentialsManager(context)
                            credentialsManager?.clearCredentials()

                            var params: MutableMap<String, String?> = HashMap<String, String?>()
                            params.put("client_id", CommonInit.util.getString("auth0_clientId"))
                            val domain : String = "https://" + CommonInit.util.getString("auth0_domain") + "/v2/logout"
                            CommonInit.util.triggerHttpRequest(
                                domain, params, null, null, "plainText")

                            clearAuth0Data()
                        }

                        override fun onFailure(error: AuthenticationException) {
                            Log.v("AAAAA", "logoutExternalAuth -onFailure")
                        }


                    })
            }else
            {
                clearAuth0Data()
            }
        }

        /**
         * Even though it is declared suspend, the inner runBlocking blocks the calling thread
         * until the logout callback fires. The result is true only when the browser logout
         * succeeds, and false on failure or when no account can be built.
         */
        public suspend fun logoutExternalAuthSync(context: Context): Boolean {
           return runBlocking {
               suspendCoroutine { cont ->
                   Log.v("AAAAA", "logoutExternalAuth")
                   var account: Auth0? = getAuth0Account(context)
                   if (account != null) {
                       WebAuthProvider.logout(account)
                           .withFederated().withScheme(CommonInit.util.getString("auth0_scheme")).start(context, object : Callback<Void?, AuthenticationException> {
                               override fun onSuccess(result: Void?) {
                                   Log.v("AAAAA", "logoutExternalAuth -onSuccess")
                                   var credentialsManager: CredentialsManager? = Auth0ActionHandler.getCredentialsManager(context)
                                   credentialsManager?.clearCredentials()

                                   var params: MutableMap<String, String?> = HashMap<String, String?>()
                                   params.put("client_id", CommonInit.util.getString("auth0_clientId"))
                                   val domain : String = "https://" + CommonInit.util.getString("auth0_domain") + "/v2/logout"
                                   CommonInit.util.triggerHttpRequest(
                                       domain, params, null, null, "plainText")

                                   clearAuth0Data()
                                   // Resuming after the clearing steps means that a true result is
                                   // seen only once the credentials and Auth0 data are already
                                   // gone.
                                   cont.resume(true)

                               }

                               override fun onFailure(error: AuthenticationException) {
                                   cont.resume(false)
                                   Log.v("AAAAA", "logoutExternalAuth -onFailure")
                               }

                           })
                   } else {
                       // The caller gets false here, but the local Auth0 data is still cleared,
                       // right after the resume.
                       cont.resume(false)
                       clearAuth0Data()
                   }
               }
           }
        }

        /**
         * Removes both Auth0 keys from the persistent store and from the in-memory store, so
         * neither copy outlives a logout, and then raises reInitPP.
         */
        private fun clearAuth0Data() {
            Log.v("AAAAA", "clearAuth0Data")
            CommonInit.dataManager.removePersistentData("Auth0UserIdData")
            CommonInit.dataManager.removePersistentData("Auth0ProgressiveProfilingData")
            CommonInit.dataManager.remove("Auth0UserIdData")
            CommonInit.dataManager.remove("Auth0ProgressiveProfilingData")
            reInitPP = true
        }

        /**
         * This is not a suspend function, so it blocks the calling thread. The true argument
         * passed to getCredentials forces the SDK to refresh instead of returning the cached
         * tokens. On success the credentials go to Auth0ActionHandler.handleAuth0Success. On
         * failure the user is logged out of the app and the result is false.
         */
        public fun refreshExternalAuthToken(context: Context): Boolean {

                return runBlocking {
                    suspendCoroutine { cont ->
                        val credentialsManager: CredentialsManager? = Auth0ActionHandler.getCredentialsManager(context)
                        if (credentialsManager == null) {
                            cont.resume(false)
                            return@suspendCoroutine
                        }
                        // This is the same configuration expression that getAuthScope evaluates.
                        credentialsManager?.getCredentials(
                            CommonInit.evaluator.evaluate("|~ CurrentAppConfig.auth0Scope ~|"),
                            minTtl,
                            LinkedHashMap(), true,
                            object : Callback<Credentials, CredentialsManagerException> {
                                override fun onSuccess(result: Credentials) {
                                    credentialsManager.saveCredentials(result)
                                    Log.v("AAAA", "refreshExternalAuthToken onSuccess.")
                                    Auth0ActionHandler.handleAuth0Success(context, result, true)
                                    cont.resume(true)
                                }

                                override fun onFailure(error: CredentialsManagerException) {
                                    Log.v("AAAA", "refreshExternalAuthToken onFailure : $error")
                                    recordGetCredentialsError(credentialsManager, error)
                                    var data: MutableMap<String, String> = HashMap<String, String>()
                                    data.put("Auth0Error", "UserCancelled")
                                    CommonInit.dataManager.put("Auth0Data",  data)
                                    CommonInit.util.logout()
                                    cont.resume(false)
                                }
                            }
                        )
                    }
            }
        }

        /**
         * Writes Firebase breadcrumbs about the stored credential state and then reports the error
         * itself. The preferences are opened with mode 0, which is Context.MODE_PRIVATE. If there
         * is no application context, each preference line logs "null".
         */
        private fun recordGetCredentialsError(credentialsManager: CredentialsManager, error: CredentialsManagerException) {
            val context: Context? = CommonInit.util.applicationContext
            val preferences: SharedPreferences? = context?.getSharedPreferences("auth0Preferences",
                0
            )
            CommonInit.util.logFirebase("auth0 has valid credentials: ${credentialsManager.hasValidCredentials()}")
            // Only whether a token is stored gets reported, never the token itself
            CommonInit.util.logFirebase("KEY_ACCESS_TOKEN: ${preferences?.getString("com.auth0.access_token",  "")?.isNotEmpty()}")
            CommonInit.util.logFirebase("KEY_REFRESH_TOKEN: ${preferences?.getString("com.auth0.refresh_token","")?.isNotEmpty()}")
            CommonInit.util.logFirebase("KEY_ID_TOKEN: ${preferences?.getString("com.auth0.id_token",  "")?.isNotEmpty()}")
            // The token type and the scope are logged as their stored values, unlike the three
            // tokens above them.
            CommonInit.util.logFirebase("KEY_TOKEN_TYPE: ${preferences?.getString("com.auth0.token_type",  "")}")
            CommonInit.util.logFirebase("KEY_SCOPE: ${preferences?.getString("com.auth0.scope",  "")}")
            // This sends the account number from "UserData" with the report, so the failure can be
            // tied to an account.
            CommonInit.util.logFirebase("idAccount: ${CommonInit.dataManager.get("UserData").get("accountNumber")}")
            CommonInit.util.reportFirebaseException(InvalidActionException(error))
        }

        /**
         * Decodes the access token as a JWT only to read its exp claim; the JWT constructor throws
         * DecodeException when the token is not a well-formed JWT. The tokens and the expiry are
         * stored in "MemberAccessTokenContainer" with the "secure" option.
         */
        public fun saveTokens(credentials: Credentials) {
            val decodedJWT: JWT = JWT(credentials.accessToken)
            val expiration: Date? = decodedJWT.expiresAt
            val accessToken: String = credentials.accessToken
            val map1: MutableMap<String, String?> = HashMap<String, String?>()
            map1.put("memberAccessToken", accessToken)
            val refreshToken = credentials.refreshToken
            // When there is no refresh token, the key is left out of the map rather than stored as
            // null.
            refreshToken?.let { map1.put("memberRefreshToken", it) }
            // The expiry is stored in epoch milliseconds as a string; for example, an exp claim of
            // 3600 seconds is stored as "3600000". With no exp claim, the stored text is "null".
            map1.put("memberAccessTokenExpiration", expiration?.time.toString())
            CommonInit.dataManager.put("MemberAccessTokenContainer", map1, "secure")
        }

        /**
         * Works on copies made by toMutableMap, writes dataReady into configData, and then writes
         * the whole map back with the "persist" option. When dataReady is true and the progressive
         * profiling page is set to show, the page is turned off if nothing is missing or nothing
         * is marked to be shown.
         */
        public fun setDataReady(dataReady: Boolean) {
            val persistentData: MutableMap<String, Any> = CommonInit.dataManager.get("Auth0ProgressiveProfilingData").toMutableMap()
            val configData: MutableMap<String, Any?> = MapExtension.getMap(persistentData, "configData")?.toMutableMap() ?: mutableMapOf<String, Any?>()
            configData.put("dataReady", dataReady)

            if(dataReady){
                val show = MapExtension.getBoolean(configData,"showProgressiveProfilingPage", false)
                if(show){
                    // A missing emptyParamsList gives an empty list and turns the page off. An
                    // empty string instead splits into one blank entry, so it goes on to the
                    // scoreData check.
                    val emptyParams = MapExtension.getString(persistentData,"emptyParamsList")?.split(",") ?: emptyList()
                    if(emptyParams.isEmpty()){
                        configData.put("showProgressiveProfilingPage", false)
                        Log.v("AAAAA", "setDataReady - showProgressiveProfilingPage replaced to false because no missing param was found")
                    }else{
                        // One entry with show true is enough to keep the page. For example,
                        // scoreData {phone:{show:false}, city:{show:true}} leaves
                        // showProgressiveProfilingPage true.
                        var showExists = false
                        val scoreData = MapExtension.getMap(persistentData, "scoreData")
                        scoreData?.keys?.forEach {
                            val data = MapExtension.getMap(scoreData, it)
                            if(MapExtension.getBoolean(data, "show")) showExists = true
                        }
                        if(!showExists) {
                            configData.put("showProgressiveProfilingPage", false)
                            Log.v("AAAAA", "setDataReady - showProgressiveProfilingPage replaced to false because no param to show was found")
                        }
                    }
                }
            }
            persistentData.put("configData", configData)
            CommonInit.dataManager.put("Auth0ProgressiveProfilingData", persistentData, "persist")
            Log.v("AAAAA", "setDataReady ${dataReady}")
        }

        /**
         * Turns off both progressive profiling pages and keeps every other configData entry, using
         * the same copy-and-persist pattern as setDataReady.
         */
        public fun setPPPtoFalse() {
            val persistentData: MutableMap<String, Any> = CommonInit.dataManager.get("Auth0ProgressiveProfilingData").toMutableMap()
            val configData: MutableMap<String, Any?> = MapExtension.getMap(persistentData, "configData")?.toMutableMap() ?: mutableMapOf<String, Any?>()
            configData.put("showProgressiveProfilingPage", false)
            configData.put("showPostSignUpProgressiveProfilingPage", false)
            persistentData.put("configData", configData)
            CommonInit.dataManager.put("Auth0ProgressiveProfilingData", persistentData, "persist")
        }


    }



}
