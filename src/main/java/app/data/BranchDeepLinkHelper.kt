package app.data

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import app.crypto.AppLog
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.ccmd.data.tools.AppDataLoader
import com.quaridor.ccmd.data.tools.ContentStringUtils
import com.quaridor.ccmd.ui.SplashActivity
import com.quaridor.frn.android.R
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.json.JSONObject

abstract class BranchDeepLinkHelper {
    companion object {
        private var splashActivity: SplashActivity? = null
        /**
         * One listener instance, so startSession and checkForceNewSession register the same
         * callback.
         */
        private val deepLinkListener = Branch.BranchReferralInitListener { referringParamData, error -> onDeepLinkReceived(referringParamData, error) }
        /**
         * Must be assigned by startSession before the listener runs, or reading it throws.
         */
        lateinit var intent: Intent

        private fun onDeepLinkReceived(referringParamData: JSONObject?, error: BranchError?) {
            //branchDeepLinkUri starts as the data URI of the launch intent
            var branchDeepLinkUri: Uri? = intent.data

            //URI whose host is neither "open" nor the Branch app link host
            if (branchDeepLinkUri != null && !branchDeepLinkUri.host.equals("open", ignoreCase = true) && !branchDeepLinkUri.host.equals(
                    splashActivity?.resources?.getString(R.string.branch_app_link_host),
                    ignoreCase = true
                )
            ) {
                //Do nothing here: the launch intent's URI is kept as it is.
            } else {
                //otherwise take the URI from Branch's $deeplink parameter
                if (error == null) {
                    // Throws if the application instance is null.
                    val appState: CcmdApplication = CcmdApplication.getInstance()!!
                    appState.setDebug(true)

                    val branchParamJsonData = JsonData(referringParamData)
                    // The referring params are stored and saved whenever there is no error, even
                    // without a $deeplink entry.
                    DataStore.getInstance().put("Internal_BranchReferringParamData", branchParamJsonData, "persist")
                    AppDataLoader.helper.storeBranchParams(branchParamJsonData)

                    //branchDeepLinkUri is replaced with the $deeplink value, if there is one
                    if (referringParamData!!.has("\$deeplink")) {
                        branchDeepLinkUri = Uri.parse(referringParamData.optString("\$deeplink"))
                    } else {
                        branchDeepLinkUri = null
                    }
                } else {
                    branchDeepLinkUri = null
                    AppLog.info(javaClass.name, "Branch Error : " + error.message)
                }
            }

            //The resulting URI is handed to the splash activity as launchDeepLinkUri.
            val modifiedIntentData = JsonData("{}")
            //if a deeplink URI is present, set it as valueOf(launchDeepLinkUri). Otherwise, don't set anything to it.
            if (branchDeepLinkUri != null) modifiedIntentData.putString("launchDeepLinkUri", branchDeepLinkUri.toString())
            //pass the deeplink Uri here
            splashActivity?.showLaunchData(modifiedIntentData)

            // Dropping the reference means later callbacks reach no activity until startSession
            // sets one again.
            splashActivity = null
        }

        fun initBranch(application: Application) {
            Branch.getAutoInstance(application)
        }

        @JvmStatic
        fun startSession(activity: SplashActivity, intent: Intent) {
            BranchDeepLinkHelper.setActivity(activity)
            BranchDeepLinkHelper.intent = intent

            // This extra is what checkForceNewSession looks for on a later intent.
            BranchDeepLinkHelper.intent.putExtra("branch_force_new_session", true)
            Branch.sessionBuilder(activity).withCallback(deepLinkListener).withData(intent.data).init()
        }

        fun endSession() {
            Branch.getInstance().logout()
        }

        @JvmStatic
        fun checkForceNewSession(intent: Intent, activity: Activity) {
            // Only intents marked by startSession re-register the deep link listener.
            if (intent.hasExtra("branch_force_new_session") && intent.getBooleanExtra("branch_force_new_session", false)) {
                Branch.sessionBuilder(activity).withCallback(deepLinkListener).reInit()
            }
        }

        fun setActivity(splashActivity: SplashActivity?) {
            BranchDeepLinkHelper.splashActivity = splashActivity
        }

        fun setUserIdentity(userData: JsonData) {
            val mapping = "|~ Local.accountNumber ~|"

            // The account number is resolved from userData and passed on as the user identity.
            val userID = ContentStringUtils.resolveAll(mapping, userData)

            Branch.getInstance().setIdentity(userID)
        }
    }
}
