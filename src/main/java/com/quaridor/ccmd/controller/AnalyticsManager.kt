/*
 * Keeps one shared AnalyticsManager that writes every event to AppLog under the tag
 * AnalyticsManager, as the event name followed by its parameters. The page-and-popup overload
 * builds a Bundle and passes it on to the name-and-Bundle overload, as trackEvent does, so all
 * events share one output format.
 */
package com.quaridor.ccmd.controller

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.crypto.AppLog

/**
 * The app's analytics events: screen and popup views from CcmdActivity, component taps and views
 * from AnalyticsTracker, and named events such as JailBreak or UserSignedUp. No analytics SDK is
 * part of the app, so each event is written to the app log with its parameters.
 */
class AnalyticsManager private constructor() {

    enum class EventType {
        SCREEN_VIEW,
        CUSTOM_POPUP_VIEW
    }

    private var context: Context? = null

    fun init(context: Context) {
        // Only the application context is kept, so the process-wide instance holds no activity.
        this.context = context.applicationContext
    }

    fun logEvent(name: String, params: Bundle?) {
        AppLog.info(TAG, "$name ${describe(params)}")
    }

    /**
     * A page or popup was shown: the event is the page's analytics tag, or its name when it has
     * none.
     */
    fun logEvent(analyticsTag: String?, type: EventType, name: String, activity: Activity) {
        val params = Bundle()
        params.putString("screenName", name)
        params.putString("screenClass", activity.javaClass.simpleName)
        params.putString("eventType", type.name)
        // A null or empty tag falls back to the page name: tag "" with name "Home" is logged as
        // "Home".
        logEvent(if (analyticsTag.isNullOrEmpty()) name else analyticsTag, params)
    }

    fun trackEvent(name: String, params: Bundle?) {
        logEvent(name, params)
    }

    private fun describe(params: Bundle?): String {
        if (params == null) return "{}"
        // Keys appear in the Bundle's key-set order. A null Bundle gives "{}", and a Bundle
        // holding only screenName=Home gives "{screenName=Home}".
        return params.keySet().joinToString(", ", "{", "}") { "$it=${params.get(it)}" }
    }

    companion object {
        private const val TAG = "AnalyticsManager"

        private val instance = AnalyticsManager()

        @JvmStatic
        fun getInstance(): AnalyticsManager = instance
    }
}
