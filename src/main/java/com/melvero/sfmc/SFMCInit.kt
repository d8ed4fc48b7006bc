/*
 * Sets up logging for both Marketing Cloud SDK layers and starts SalesforceManager when given an
 * Application context, keeping that context and an init flag in companion state. The module
 * framework reaches this through init, which forwards to initialize. Logout calls
 * SalesforceManager.setDummyIdentity, and onboarding clears nothing.
 */
package com.melvero.sfmc

import android.app.Application
import android.content.Context

import com.melvero.common.module.IInitModule
import com.melvero.common.module.Module
import com.melvero.common.util.Log
import com.melvero.sfmc.manager.SalesforceManager
import com.salesforce.marketingcloud.MCLogListener
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogLevel
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogListener

class SFMCInit : Module(), IInitModule {
    companion object {
        /**
         * Stored even when null, so a later call with a null context overwrites an earlier one.
         */
        var moduleContext: Context? = null

        /**
         * Set true before SalesforceManager starts and reset to false only if that call throws; a
         * non-Application context leaves it unchanged.
         */
        var isInitialized = false

        @JvmStatic
        fun initialize(context: Context?) {
            // Initialize SFMC SDK logging
            SFMCSdk.setLogging(LogLevel.DEBUG, LogListener.AndroidLogger())
            
            // Set Marketing Cloud SDK logging to VERBOSE level
            MarketingCloudSdk.setLogLevel(android.util.Log.VERBOSE)
            
            // Set Marketing Cloud SDK log listener for AndroidLogger integration
            MarketingCloudSdk.setLogListener(MCLogListener.AndroidLogListener())
            
            moduleContext = context
            if (context == null) {
                Log.e(SFMCConstants.SFMC_TAG, "Failed to initialize SFMC module due to null context")
                return
            }

            // Any other Context, such as an Activity, is stored but skips SalesforceManager setup
            // without logging.
            if (context is Application) {
                try {
                    isInitialized = true
                    SalesforceManager.initialize(context)

                } catch (e: Exception) {
                    Log.e(SFMCConstants.SFMC_TAG, "Error initializing SFMC module: ${e.message}")
                    isInitialized = false
                }
            }
        }
    }

    /**
     * Failures are logged and not rethrown to the caller.
     */
    override fun clearDataOnLogout() {
        try {
            SalesforceManager.setDummyIdentity()
        } catch (e: Exception) {
            Log.e(SFMCConstants.SFMC_TAG, "Error clearing SFMC data on logout: ${e.message}")
        }
    }

    override fun writeModuleVersion() {
        writeModuleVersion("CCMDSFMC", "3.4.3")
    }

    override fun clearDataOnOnboarding() {
        //nothing to do here for this module
    }

    override suspend fun init(context: Context) {
        initialize(context)
    }

    override fun hasInit(): Boolean {
        return true
    }

    override fun isPermission(): Boolean {
        return false
    }

    override fun hasActionHandler(): Boolean {
        return false
    }
}
