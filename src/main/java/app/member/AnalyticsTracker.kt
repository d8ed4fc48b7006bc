/*
 * One shared tracker filters analytics events before sending them. start resets the set of
 * components already seen, whenever a page or popup opens. track drops components with no
 * analytics text and repeated views within the same page, and passes everything else to
 * AnalyticsManager with the text in a bundle. The set is a plain HashSet and the methods take no
 * lock.
 */
package app.member

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.quaridor.ccmd.controller.AnalyticsManager
import com.quaridor.ccmd.ui.BaseComponent

/**
 * Reports taps and views of components that carry an analytics tag. CcmdApplication sets it up,
 * CcmdActivity calls start for each page or popup it opens, BaseComponent.reportView sends "View"
 * whenever a component is fully visible and the click handlers send "Tap". Events go to the app's
 * AnalyticsManager under "analyticsTag", the way SplashActivity sends its own events.
 */
class AnalyticsTracker private constructor() {

    private var context: Context? = null

    // Components whose view was already reported since the last start
    private val viewedComponents = HashSet<BaseComponent>()

    fun init(context: Context) {
        // Only the application context is kept.
        this.context = context.applicationContext
    }

    /**
     * A new page or popup is opening, so each of its components may report its view once again.
     */
    fun start() {
        viewedComponents.clear()
    }

    /**
     * Components without analytics text send nothing. A view is reported once per page, however
     * often the component becomes fully visible again; every tap is reported.
     */
    fun track(event: String, component: BaseComponent) {
        val analyticsText = component.getAnalyticsText(event)
        if (TextUtils.isEmpty(analyticsText)) {
            return
        }
        // HashSet.add returns false when the component is already in the set, so a second view
        // after start is ignored. The comparison ignores case, so "view" counts as well; taps
        // never enter the set.
        if ("View".equals(event, ignoreCase = true) && !viewedComponents.add(component)) {
            return
        }
        val bundle = Bundle()
        // The event name is passed on unchanged as the analytics event, with the component's text
        // as its only parameter.
        bundle.putString("analyticsTag", analyticsText)
        AnalyticsManager.getInstance().logEvent(event, bundle)
    }

    // Holder for the lazily created singleton
    object TrackerInstance {
        /**
         * Created the first time TrackerInstance is used, and the JVM does that once.
         */
        private val tracker = AnalyticsTracker()

        @JvmStatic
        fun get(): AnalyticsTracker {
            return tracker
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): AnalyticsTracker {
            return TrackerInstance.get()
        }
    }
}
