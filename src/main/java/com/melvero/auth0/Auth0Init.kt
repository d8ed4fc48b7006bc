/*
 * Gates app startup on external-auth state and decides whether a progressive-profiling page should
 * be shown. init stores the context and either sets the data-ready flag in Auth0Helper at once or,
 * when the auth scope is still empty, registers Auth0ConfigAvailableTask to set it when the
 * configuration event fires. onRenderFirstScreen checks the access token, loads the user profile,
 * lists the missing profile fields with processMetadata, and picks the post-sign-up page with
 * shouldShowStaticPP or ranks fields with computeScore. initPPP decides on the recurring page from
 * skip and update dates and launch counts. These methods all read and rewrite one persisted map
 * under "Auth0ProgressiveProfilingData", whose nested "configData" map holds the show flags and
 * counters.
 */
package com.melvero.auth0

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.annotation.Keep
import com.melvero.common.CommonInit
import com.melvero.common.action.IActionHandler
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import com.melvero.common.extensions.MapExtension
import com.melvero.common.module.IActionHandlerModule
import com.melvero.common.module.IExternalAuthModule
import com.melvero.common.module.IInitModule
import com.melvero.common.module.Module
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

@Keep
class Auth0Init : Module(), IInitModule, IExternalAuthModule, IActionHandlerModule {
  private val TAG = "Auth0Init"
  /**
   * Assigned only in init; refreshExternalAuthToken and onRenderFirstScreen read it, so calling
   * either before init throws UninitializedPropertyAccessException.
   */
  lateinit var context: Context

  /**
   * Returns the Auth0ActionHandler object; hasActionHandler returns true so the framework asks for
   * it.
   */
  override fun getActionHandler(): IActionHandler? {
    return Auth0ActionHandler
  }


  /**
   * If the scope is already known, an enabled external auth leaves data not ready
   * (onRenderFirstScreen sets it later) and a disabled one marks it ready at once. If the scope is
   * empty, the same rule runs later in Auth0ConfigAvailableTask.
   */
  override suspend fun init(context: Context) {
    this.context = context
    val authScope = Auth0Helper.getAuthScope()
    val isExternalAuthEnabled = Auth0Helper.isExternalAuthEnabled()
    Log.v(
      TAG,
      "Auth0 init: Auth0 scope: $authScope, auth0Enabled = $isExternalAuthEnabled, setting dataReady to ${!isExternalAuthEnabled} "
    )
    // Reads the scope again instead of reusing authScope; an empty scope means configuration has
    // not arrived yet.
    if (Auth0Helper.getAuthScope().length > 0) {
      Auth0Helper.setDataReady(!isExternalAuthEnabled)
    } else {
      EventManager.addEventTask(
        "AppConfigurationAuth0ConfigAvailable",
        Auth0ConfigAvailableTask(context), false
      )
    }
  }

  override fun writeModuleVersion() {
    writeModuleVersion("CCMDAuth0", "2.1.0")
  }

  /**
   * Capability flags read by the framework: no permission step, but both an action handler and an
   * init step.
   */
  override fun isPermission(): Boolean {
    return false
  }

  override fun hasActionHandler(): Boolean {
    return true
  }

  override fun hasInit(): Boolean {
    return true
  }

  /**
   * Delegates to the companion initPPP, which can also be called without an instance.
   */
  override fun initAuth0PPP(deepLinkUri: Uri?) {
    initPPP(deepLinkUri)
  }


  /**
   * Blocks the caller until the IO coroutine ends, so the result is known synchronously; await
   * rethrows any exception from the coroutine. Returns false only when external auth is enabled,
   * there is no deep link, forceUpdate is false and no access token is found; every other path
   * returns true.
   */
  override fun onRenderFirstScreen(deepLinkUri: Uri?, forceUpdate: Boolean): Boolean {
    var res = true
    // Cleared first so anything waiting on the flag holds off until one of the branches below sets
    // it true again.
    Auth0Helper.setDataReady(false)
    val job = CoroutineScope(Dispatchers.IO).async {
      open class Exception : RuntimeException()

      if (Auth0Helper.isExternalAuthEnabled()) {
        /**
         * A non-blank deep link bypasses profiling entirely: profiling is switched off and data is
         * marked ready.
         */
        if (deepLinkUri != null && deepLinkUri.toString().isNotBlank()) {
          Auth0Helper.setPPPtoFalse()
          Auth0Helper.setDataReady(true)
        } else if (!forceUpdate) {
          // Waits for the token inside the IO coroutine; a null token leads to the logout branch
          // below.
          var accessToken = runBlocking {
            open class IOException : RuntimeException()

            Auth0Helper.getAccessToken(context)
          }
          if (accessToken != null) {
            val userProfile = Auth0Helper.getUserProfile(context, accessToken)
            // No profile means nothing to check, so profiling is turned off and startup continues.
            if (userProfile == null) {
              Auth0Helper.setPPPtoFalse()
              Auth0Helper.setDataReady(true)
            } else {
              Auth0Helper.reInitPP = true
              // Name fields are added with "" for null, so a missing given name shows up as
              // "firstName" in the missing list, because processMetadata reports blank strings.
              val data: MutableMap<String, Any?> =
                userProfile.getUserMetadata().toMutableMap()
              data["firstName"] = userProfile.givenName ?: ""
              data["lastName"] = userProfile.familyName ?: ""
              Log.v("AAAAA", "Auth0 GetProfile processMetadata start")
              // Yields a comma list such as "lastName,primaryPhone", or "" when nothing is
              // missing.
              val missingParams = processMetadata(data.toMutableMap())
              Log.v("AAAAA", "Auth0 GetProfile missingParamsString = $missingParams")
              val emptyParamsList = mutableMapOf<String, Any>()
              emptyParamsList["emptyParamsList"] = missingParams
              // computeScore later reads the stored "emptyParamsList" string back from this map,
              // so it must be written here.
              val response: MutableMap<String, Any?> =
                CommonInit.dataManager["Auth0ProgressiveProfilingData"].toMutableMap()
              response["emptyParamsList"] = missingParams
              val config: MutableMap<String, Any?> =
                MapExtension.getMap(response, "configData")?.toMutableMap() ?: mutableMapOf()
              // If any required field is missing, the post-sign-up page is flagged; the block
              // below turns both flags off when the missing list is empty.
              val showPostSignUpProgressiveProfilingPage = shouldShowStaticPP(missingParams)
              config["showPostSignUpProgressiveProfilingPage"] =
                showPostSignUpProgressiveProfilingPage ?: false
              if (missingParams.isBlank()) {
                config["showPostSignUpProgressiveProfilingPage"] = false
                config["showProgressiveProfilingPage"] = false
              }
              // Resets the recurring-page counter whenever the post-sign-up page takes over.
              if (showPostSignUpProgressiveProfilingPage) {
                config["ppPageShownTotalCount"] = 0
              }
              response["configData"] = config
              Log.v("AAAA", "Auth0 GetProfile = $response")
              // Must be persisted before computeScore, which rereads this key from dataManager
              // rather than taking the local map.
              CommonInit.dataManager.put(
                "Auth0ProgressiveProfilingData",
                response,
                "persist"
              )
              Log.v("AAAAA", "Auth0 GetProfile computeScore start")
              // Field ranking only runs when the post-sign-up page is not shown.
              if (!showPostSignUpProgressiveProfilingPage) {
                computeScore()
              }
              // The stored map is read back only for logging.
              val analyzeParams =
                CommonInit.dataManager.get("Auth0ProgressiveProfilingData")
              Log.v("AAAA", "Auth0 GetProfile ComputeScore = $analyzeParams")
              Auth0Helper.setDataReady(true)
            }
          } else {
            // Without a token the user is logged out and the method returns false; data-ready
            // stays false on this path.
            CommonInit.util.logout()
            res = false
          }
        } else {
          // forceUpdate skips the profile check and marks data ready with profiling off.
          Auth0Helper.setPPPtoFalse()
          Auth0Helper.setDataReady(true)
        }
      } else {
        // External auth disabled: both page flags are forced off in the stored map before data is
        // marked ready.
        val response: MutableMap<String, Any?> =
          CommonInit.dataManager.get("Auth0ProgressiveProfilingData").toMutableMap()
        val config: MutableMap<String, Any?> =
          MapExtension.getMap(response, "configData")?.toMutableMap() ?: mutableMapOf()
        config["showPostSignUpProgressiveProfilingPage"] = false
        config["showProgressiveProfilingPage"] = false
        response["configData"] = config
        Log.v("AAAA", "PP data = $response")
        CommonInit.dataManager.put("Auth0ProgressiveProfilingData", response, "persist")
        Log.v("AAAA", "Auth0 not enabled, setting dataReady to 'true'")
        Auth0Helper.setDataReady(true)
      }
    }
    // Blocks the calling thread until the IO job has finished.
    runBlocking {
      open class NullPointerException : RuntimeException()

      job.await()
    }
    return res
  }

  open class IOException : RuntimeException()

  override fun isExternalAuthEnabled(): Boolean {
    return Auth0Helper.isExternalAuthEnabled()
  }

  override fun logoutExternalAuth(context: Context) {
    Auth0Helper.logoutExternalAuth(context)
  }

  /**
   * Uses the context saved by init.
   */
  override fun refreshExternalAuthToken(): Boolean {
    return Auth0Helper.refreshExternalAuthToken(context)
  }

  /**
   * Logout and onboarding clear the same two stored keys.
   */
  override fun clearDataOnLogout() {
    CommonInit.dataManager.remove("Auth0ProgressiveProfilingData")
    CommonInit.dataManager.remove("Auth0UserIdData")
  }

  override fun clearDataOnOnboarding() {
    CommonInit.dataManager.remove("Auth0ProgressiveProfilingData")
    CommonInit.dataManager.remove("Auth0UserIdData")
  }

  private fun onFailureAuth0(t: Any?) {}

  /**
   * Handles the configuration-available event registered by init and applies the same rule: data
   * is ready now only when external auth is disabled.
   */
  class Auth0ConfigAvailableTask(private val context: Context) : EventTask {
    private val TAG = "Auth0ConfigAvlTask"
    override fun onEvent() {
      Log.d(TAG, "Auth0ConfigAvlTask config available")
      val isExternalAuthEnabled = Auth0Helper.isExternalAuthEnabled()
      val authScope = Auth0Helper.getAuthScope()
      Log.v(
        TAG,
        "Auth0ConfigAvlTask: Auth0  scope: $authScope, enabled: $isExternalAuthEnabled, setting dataReady to ${!isExternalAuthEnabled}"
      )
      Auth0Helper.setDataReady(!isExternalAuthEnabled)
    }
  }

  companion object {
    /**
     * With a deep link it only clears data-ready. Without one, it decides whether the recurring
     * profiling page shows this launch. Config thresholds default to 0, and a negative threshold
     * disables that criterion. Any exception before the put, such as a date not matching the
     * pattern, is logged and leaves the stored map unchanged. This method does not set data-ready
     * back to true.
     */
    fun initPPP(deepLinkUri: Uri? = null) {
      Auth0Helper.setDataReady(false)
      if (deepLinkUri == null) {
        try {
          val config = CommonInit.util.currentConfigData
          val showAfterDaysOnUpdate = MapExtension.getInt(config, "showAfterDaysOnUpdate", 0)
          val showAfterAppLaunchesOnUpdate = MapExtension.getInt(config, "showAfterAppLaunchesOnUpdate", 0)
          val showAfterDaysOnSkip = MapExtension.getInt(config, "showAfterDaysOnSkip", 0)
          val showAfterAppLaunchesOnSkip =  MapExtension.getInt(config, "showAfterAppLaunchesOnSkip", 0)
          val pPPData: MutableMap<String, Any?> =
            CommonInit.dataManager["Auth0ProgressiveProfilingData"].toMutableMap()
          val configData: MutableMap<String, Any?> =
            MapExtension.getMap(pPPData, "configData")?.toMutableMap() ?: mutableMapOf()
          var ppPageLastShownDate = MapExtension.getString(configData, "ppPageLastShownDate", "") ?: ""
          var ppPageShownTotalCount = MapExtension.getInt(configData, "ppPageShownTotalCount", 0)
          val appLaunchesSinceLastShown = MapExtension.getInt(configData, "ppPageLaunchesSinceLastShown", 0)
          val pppSkipClickedDate =
            MapExtension.getString(configData, "ppPageSkipClickedDate", "") ?: ""
          val pppUpdateClickedDate =
            MapExtension.getString(configData, "ppPageUpdateClickedDate", "") ?: ""
          // Stored skip and update dates must match this pattern, or parse throws and the catch
          // below ends the method.
          val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
          val currentDate = Date()
          var showPPP = if (ppPageLastShownDate.isBlank()) {
            true
          } else {
            false
          }
          // After a skip the page returns once either threshold is met. Example: skip days 7, skip
          // launches 5, skipped 3 days ago with 5 launches since gives 3>=7 false, 5<=5 true, so
          // it shows. Both thresholds negative always shows.
          if (pppSkipClickedDate.isNotBlank()) {
            val lastShown = format.parse(pppSkipClickedDate)
            val diff = currentDate.time - (lastShown?.time ?: 0)
            val days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
            Log.v("AAAA", "pppSkipClickedDate.isNotBlank() days = $days")
            Log.v("AAAA", "pppSkipClickedDate.isNotBlank() showAfterDaysOnSkip = $showAfterDaysOnSkip")
            Log.v("AAAA", "pppSkipClickedDate.isNotBlank() showAfterAppLaunchesOnSkip = $showAfterAppLaunchesOnSkip")
            Log.v("AAAA", "pppSkipClickedDate.isNotBlank() appLaunchesSinceLastShown = $appLaunchesSinceLastShown")
            showPPP = if (showAfterDaysOnSkip >= 0 && showAfterAppLaunchesOnSkip >= 0) {
              (days >= showAfterDaysOnSkip || showAfterAppLaunchesOnSkip <= appLaunchesSinceLastShown)
            } else if (showAfterDaysOnSkip >= 0) {
              days >= showAfterDaysOnSkip
            } else if (showAfterAppLaunchesOnSkip >= 0) {
              showAfterAppLaunchesOnSkip <= appLaunchesSinceLastShown
            } else {
              true
            }
            Log.v("AAAA", "initPPP pppSkipClickedDate.isNotBlank() showPPP = $showPPP")
          }
          // Evaluated after the skip rule, so an update date overrides its result. The page stays
          // hidden while both thresholds are unmet. Example: update days 30, update launches 10,
          // with 12 days and 4 launches gives 12<30 and 10>4, so it is hidden. Both thresholds
          // negative shows it.
          if (pppUpdateClickedDate.isNotBlank()) {
            Log.v("AAAA", "pppUpdateClickedDate.isNotBlank() pppUpdateClickedDate = $pppUpdateClickedDate")
            val lastShown = format.parse(pppUpdateClickedDate)
            Log.v("AAAA", "pppUpdateClickedDate.isNotBlank() pppUpdateClickedDate = $lastShown")
            val diff = currentDate.time - (lastShown?.time ?: 0)
            val days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
            Log.v("AAAA", "pppUpdateClickedDate.isNotBlank() days = $days")
            Log.v("AAAA", "pppUpdateClickedDate.isNotBlank() showAfterDaysOnUpdate = $showAfterDaysOnUpdate")
            Log.v("AAAA", "pppUpdateClickedDate.isNotBlank() showAfterAppLaunchesOnUpdate = $showAfterAppLaunchesOnUpdate")
            Log.v("AAAA", "pppUpdateClickedDate.isNotBlank() appLaunchesSinceLastShown = $appLaunchesSinceLastShown")
            showPPP = !(if (showAfterDaysOnUpdate >= 0 && showAfterAppLaunchesOnUpdate >= 0) {
              (days < showAfterDaysOnUpdate && showAfterAppLaunchesOnUpdate > appLaunchesSinceLastShown)
            } else if (showAfterDaysOnUpdate >= 0) {
              days < showAfterDaysOnUpdate
            } else if (showAfterAppLaunchesOnUpdate >= 0) {
              showAfterAppLaunchesOnUpdate > appLaunchesSinceLastShown
            } else {
              false
            })
            Log.v("AAAA", "pppUpdateClickedDate.isNotBlank() showPPP = $showPPP")
          }
          // With neither date recorded the page always shows, whatever the last-shown date.
          if (pppSkipClickedDate.isBlank() && pppUpdateClickedDate.isBlank()) {
            showPPP = true
          }
          val showPostSignUpProgressiveProfilingPage = MapExtension.getBoolean(configData, "showPostSignUpProgressiveProfilingPage", false)
          // Showing records the evaluator's result as the last-shown date and resets the launch
          // counter. If the post-sign-up page is pending, the recurring page is suppressed and its
          // counters are zeroed; otherwise the total shown count goes up by one. Not showing only
          // counts one more launch.
          if (showPPP) {
            configData["ppPageLastShownDate"] =
              CommonInit.evaluator.evaluate("|~ System.now ~|")
            configData["ppPageLaunchesSinceLastShown"] = 0
            if(!showPostSignUpProgressiveProfilingPage) {
              configData["showProgressiveProfilingPage"] = true
              configData["ppPageShownTotalCount"] = ++ppPageShownTotalCount
            } else {
              configData["showProgressiveProfilingPage"] = false
              configData["ppPageShownTotalCount"] =  0
              configData["ppPageLaunchesSinceLastShown"] = 0
            }
          } else {
            configData["showProgressiveProfilingPage"] = false
            configData["ppPageLaunchesSinceLastShown"] = appLaunchesSinceLastShown + 1
          }
          pPPData["configData"] = configData
          CommonInit.dataManager.put("Auth0ProgressiveProfilingData", pPPData, "persist")
          Log.v("AAAAA", "initPPP = ${CommonInit.dataManager["Auth0ProgressiveProfilingData"]}")
        } catch (e: Exception) {
          Log.v("AAAA", "initPPP Exception : ${e.message}")
        }
      }
    }



    /**
     * Adds prefix plus the capitalised key, with a trailing comma, for each entry whose value is
     * not a non-empty String. Example: {"street1": "", "city": "x"} with prefix "primary" gives
     * "primaryStreet1,". An empty map gives "", and an empty key makes paramKey[0] throw.
     */
    private fun findMissingAddressParams(arrayItem: Map<*, *>, prefix: String): String {
      var missingParamsString = ""
      arrayItem.entries.forEach {
        val paramValue = it.value as? String
        val paramKey = it.key as? String ?: ""
        if (paramValue.isNullOrEmpty()) {
          missingParamsString += prefix + paramKey[0].uppercaseChar() + paramKey.substring(1) + ","
        }
      }
      return missingParamsString
    }

    /**
     * Returns the missing field names joined by commas, in map iteration order, with no trailing
     * comma, or "" when none are missing. Example: {"firstName": "", "phoneNumbers":
     * {"primaryPhone": "1"}, "city": null} gives "firstName,secondaryPhone,city".
     */
    fun processMetadata(metadata: Map<String, Any?>): String {
      var checkMissingFields = ""
      metadata.entries.forEach { item ->
        val key = item.key

        // check empty strings
        if (item.value is String && (item.value as String).isBlank()) {
          checkMissingFields += "$key,"
        }

        // check map
        if (item.value is Map<*, *> && key == "phoneNumbers") {
          // A phone counts as missing when its key is absent or maps to null; an empty string
          // still counts as present here.
          val phones = listOf("primaryPhone", "secondaryPhone")
          val value = item.value as Map<*, *>
          phones.forEach { phone ->
            if (value[phone] == null) {
              checkMissingFields += "$phone,"
            }
          }
        }
        // check array
        if (item.value is List<*> && key == "addresses") {
          val list = item.value as List<*>

          //check primary address keys
          val primaryParam = list.mapNotNull {
            val map = it as? Map<*, *>
            val value = map?.get("type") as? String ?: ""
            it.takeIf { value == "P" }
          }
          var primaryAddress: String? = null
          if (primaryParam.size > 0) {
            primaryAddress =
              (primaryParam.last() as? Map<*, *>)?.let { item ->
                findMissingAddressParams(item, "primary"
                )
              }
          }
          // With no usable primary entry this yields "", which lets the secondary result be used
          // below.
          if (primaryAddress == null) {
            primaryAddress = findMissingAddressParams(HashMap<String, Any?>(), "primary")
          }
          var secondaryAddress: String? = null
          // check secondary address keys
          val secondaryParam = list.mapNotNull {
            val map = it as? Map<*, *>
            val value = map?.get("type") as? String ?: ""
            it.takeIf { value == "S" }
          }
          if (secondaryParam.size > 0) {
            val param = (secondaryParam.last() as? Map<*, *>)?.let { item ->
              findMissingAddressParams(item, "secondary"
              )
            }
            if (param != null) {
              secondaryAddress = param
            }
          }
          if (secondaryAddress == null) {
            secondaryAddress = findMissingAddressParams(HashMap<String, Any?>(), "secondary")
          }
          // Only one address is reported: the primary gaps if there are any, otherwise the gaps of
          // the last "S" entry.
          if (primaryAddress != null && primaryAddress.isNotBlank()) {
            checkMissingFields += primaryAddress
          } else if (secondaryAddress != null && secondaryAddress.isNotBlank()) {
            checkMissingFields += secondaryAddress
          }
        }
        // check null keys
        if (item.value == null) {
          // A null value for addresses or phoneNumbers expands into the fixed sub-field names
          // rather than the key itself.
          when (key) {
            "addresses" -> {
              checkMissingFields += "primaryStreet1,"
              checkMissingFields += "primaryStreet2,"
              checkMissingFields += "primaryCity,"
              checkMissingFields += "primaryStateCode,"
              checkMissingFields += "primaryZipCode,"
            }

            "phoneNumbers" -> {
              checkMissingFields += "primaryPhone,"
              checkMissingFields += "secondaryPhone,"
            }

            else -> {
              checkMissingFields += "$key,"
            }
          }
        }
      }
      // Drops the trailing comma left by every append.
      val missingParamsString = if (checkMissingFields.isNotBlank()) {
        checkMissingFields.substring(0, checkMissingFields.length - 1)
      } else {
        ""
      }
      return missingParamsString
    }

    /**
     * Returns true as soon as a non-blank name from the required-fields expression occurs as a
     * substring of the missing list. Example: required "lastName,primaryCity" with missing
     * "firstName,primaryCity" returns true. A blank required list returns false.
     */
    fun shouldShowStaticPP(missingParamsString: String): Boolean {
      val requiredFields =
        CommonInit.evaluator.evaluate("|~ CurrentAppConfig.requiredFields ~|")
      val localRequiredFields = requiredFields.split(",")
      var showPostSignUpProgressiveProfilingPage = false
      localRequiredFields.forEach { field ->
        if (field.isNotBlank() && missingParamsString.contains(field)) {
          return true
        }
      }
      return showPostSignUpProgressiveProfilingPage
    }


    /**
     * Ranks the missing fields and marks which ones the page shows. This only runs when the
     * recurring page is flagged, the missing list is non-empty and "noOfParamsShown" is at least
     * 0. Results go to "scoreData", and per-field show counts accumulate in "paramsShownData"
     * across runs.
     */
    fun computeScore() {
      val config = CommonInit.util.currentConfigData
      val ppData: MutableMap<String, Any?> =
        CommonInit.dataManager["Auth0ProgressiveProfilingData"].toMutableMap()
      val configData =
        MapExtension.getMap(ppData, "configData")
      var showPPP = MapExtension.getBoolean(configData, "showProgressiveProfilingPage", false)
      var emptyParams = MapExtension.getString(com.melvero.common.CommonInit.dataManager["Auth0ProgressiveProfilingData"], "emptyParamsList")
      var emptyParamsList = arrayOf<String>();
      if (emptyParams!!.length > 0) {
        emptyParamsList = emptyParams.split(",").toTypedArray()
      }

      var ppPageShownTotalCount = MapExtension.getInt(configData, "ppPageShownTotalCount", 0)

      var paramsShownData = MapExtension.getMap(ppData, "paramsShownData") as MutableMap<String, Any?>? ?: mutableMapOf()
      // "noOfParamsShown" caps how many fields are shown per page; below 0 disables scoring.
      val globalAttemptsTaken = if (MapExtension.getInt(config, "noOfParamsShown") > -1) {
        MapExtension.getInt(config, "noOfParamsShown")
      } else {
        null
      }
      Log.v("AAAAA", "computeScore: showPpp - $showPPP")
      if (showPPP && emptyParamsList.isNotEmpty() && globalAttemptsTaken != null) {
        var emptyParamsWithConfig = emptyList<Param>()
        Log.v("AAAAA", "computeScore: compute score start")
        // When the missing fields fit within the cap, each qualifying field's list position serves
        // as its score and all of them are shown.
        if (emptyParamsList.size <= globalAttemptsTaken) {
          // direct show
          var index = 0
          emptyParamsList.forEach { item ->
            val key = item.removeSurrounding("\"")
            val hideForEverAfter =  MapExtension.getString(config, "param_${key}_hideForEverAfter", null)
              ?.toIntOrNull()
            val mandatory = MapExtension.getString(config, "param_${key}_mandatory", null)
              ?.toBoolean() ?: false
            val weight = MapExtension.getString(config, "param_${key}_weight", null)?.toIntOrNull()
            val showFrequency =
              MapExtension.getString(config, "param_${key}_showFrequency", null)?.toIntOrNull()
            val hideFrequency =
              MapExtension.getString(config, "param_${key}_hideFrequency", null)?.toIntOrNull()
            // A field is considered only if its weight, showFrequency and hideFrequency settings
            // all parse as Int; hideForEverAfter limits how many times it may be shown in total.
            if (weight != null && showFrequency != null && hideFrequency != null) {
              if (hideForEverAfter == null || MapExtension.getInt(paramsShownData, key) < hideForEverAfter
              ) {
                emptyParamsWithConfig += Param(key, index, 0, mandatory)
              }
            }
            index++
          }
        } else {
          // go with computed score
          emptyParamsList.forEach {
            val key = it.removeSurrounding("\"")
            if (!key.isNullOrBlank()) {
              val hideForEverAfter =  MapExtension.getString(config, "param_${key}_hideForEverAfter", null)
                ?.toIntOrNull()
              val mandatory = MapExtension.getString(config, "param_${key}_mandatory", null)
                ?.toBoolean() ?: false
              val weight =
                MapExtension.getString(config, "param_${key}_weight", null)?.toIntOrNull()
              val showFrequency =
                MapExtension.getString(config, "param_${key}_showFrequency", null)?.toIntOrNull()
              val hideFrequency =
                MapExtension.getString(config, "param_${key}_hideFrequency", null)
                  ?.toIntOrNull()
              if (weight != null && showFrequency != null && hideFrequency != null) {
                 val hideForEverAfterReached = paramsShownData.containsKey(key) && hideForEverAfter != null && MapExtension.getInt(paramsShownData, key) >= hideForEverAfter
                if (!hideForEverAfterReached) {
                  // Cycles through showFrequency "on" pages then hideFrequency "off" pages.
                  // Example: show 2, hide 1, weight 3: count 1 gives mod 0, so score 3*3*2=18;
                  // count 3 gives mod 2, so score 0. A count of 0 gives mod -1, which scores.
                  val mod = (ppPageShownTotalCount - 1) % (showFrequency + hideFrequency)
                  val score = if (mod >= showFrequency) {
                    0
                  } else {
                    weight * weight * showFrequency
                  }
                  emptyParamsWithConfig += Param(key, score, weight, mandatory)
                }
              }
            }
          }
        }
        Log.v("AAAAA", "computeScore: compute score end")
        Log.v("AAAAA", "computeScore: sorting start")
        // Orders by score descending, then weight descending, then name in reverse alphabetical
        // order.
        val sortedParamsWithConfig = emptyParamsWithConfig.sortedWith { p1, p2 ->
          if (p1.score - p2.score != 0) {
            p2.score - p1.score
          } else if (p1.weight - p2.weight != 0) {
            p2.weight - p1.weight
          } else {
            p2.name.compareTo(p1.name)
          }
        }
        Log.v("AAAAA", "computeScore: sorting end")
        var i = 0
        val scoreData = mutableMapOf<String, Any>()
        Log.v("AAAAA", "computeScore: iterate start")
        // The first noOfParamsShown fields in sorted order are shown, and each shown field's
        // counter is incremented.
        sortedParamsWithConfig.forEach { param ->
          val innerData = mutableMapOf<String, Any>()
          val show = if (i < globalAttemptsTaken) {
            true
          } else {
            false
          }
          innerData["show"] = show
          if (show) {
            paramsShownData[param.name] = MapExtension.getInt(paramsShownData, param.name, 0) + 1
          }
          innerData["mandatory"] = param.mandatory
          scoreData[param.name] = innerData
          i++
        }
        Log.v("AAAAA", "computeScore: iterate end")
        Log.v("AAAAA", "computeScore: saving start")
        ppData["paramsShownData"] = paramsShownData
        ppData["scoreData"] = scoreData
        // If no field qualified, both page flags are switched off.
        if (scoreData.keys.size == 0){
          val config: MutableMap<String, Any?> = MapExtension.getMap(ppData, "configData")?.toMutableMap() ?: mutableMapOf()
          config["showProgressiveProfilingPage"] = false
          config["showPostSignUpProgressiveProfilingPage"] = false
          ppData["configData"] = config
        }
      }

      // An empty missing list also switches both flags off, even when the scoring block above was
      // skipped.
      if (emptyParamsList.count() == 0)
      {
        val config: MutableMap<String, Any?> = MapExtension.getMap(ppData, "configData")?.toMutableMap() ?: mutableMapOf()
        config["showProgressiveProfilingPage"] = false
        config["showPostSignUpProgressiveProfilingPage"] = false
        ppData["configData"] = config
      }
      // Persisted on every call, including when scoring was skipped.
      CommonInit.dataManager.put("Auth0ProgressiveProfilingData", ppData, "persist")
      Log.v("AAAAA", "computeScore: saving end")
      Log.v(
        "AAAAA",
        "computeScore: config: ${CommonInit.dataManager["Auth0ProgressiveProfilingData"]}"
      )
    }
  }

  /**
   * A ranked field: score orders it first, weight breaks ties (0 on the direct-show path), and
   * mandatory is copied into scoreData.
   */
  data class Param(
    val name: String,
    val score: Int,
    val weight: Int,
    val mandatory: Boolean
  )

}
