/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.sfmcsdk

import android.content.Context
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogLevel
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogListener
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener

/**
 * The SDK's entry point: configure sets up the push module from the module configuration and
 * reports the outcome; requestSdk hands out the SDK once it is configured (requests made before
 * wait for it).
 */
class SFMCSdk private constructor(private val pushModule: MarketingCloudSdk?) {

    fun interface SFMCSdkReadyListener {
        fun ready(sdk: SFMCSdk)
    }

    /**
     * Runs the listener with the push module, when one was configured.
     */
    fun mp(listener: PushModuleReadyListener) {
        pushModule?.let { listener.ready(it) }
    }

    companion object {
        private var instance: SFMCSdk? = null
        private val waiting = mutableListOf<SFMCSdkReadyListener>()
        internal var logLevel: LogLevel? = null
        internal var logListener: LogListener? = null

        @JvmStatic
        fun configure(context: Context, config: SFMCSdkModuleConfig, listener: (InitializationStatus) -> Unit) {
            val pushConfig = config.pushModuleConfig
            val problem = pushConfig?.problem()
            if (pushConfig == null || problem != null) {
                logListener?.out(LogLevel.ERROR, "SFMCSdk", problem ?: "no module configured")
                listener(InitializationStatus(InitializationStatus.FAILURE))
                return
            }
            val sdk = SFMCSdk(MarketingCloudSdk.start(context.applicationContext ?: context, pushConfig))
            instance = sdk
            listener(InitializationStatus(InitializationStatus.SUCCESS))
            val pending = waiting.toList()
            waiting.clear()
            pending.forEach { it.ready(sdk) }
        }

        @JvmStatic
        fun requestSdk(listener: SFMCSdkReadyListener) {
            val sdk = instance
            if (sdk != null) listener.ready(sdk) else waiting.add(listener)
        }

        @JvmStatic
        fun setLogging(level: LogLevel, listener: LogListener) {
            logLevel = level
            logListener = listener
        }
    }
}
