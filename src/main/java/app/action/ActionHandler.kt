/*
 * Maps action names, compared in upper case, to event effects through one shared instance; only
 * the eligibility-verification action does anything, by clearing its event.
 */
package app.action

import com.melvero.common.event.EventManager
import java.util.Locale

class ActionHandler {
    fun handleAction(action: String) {
        // Any other action string falls through and is ignored.
        when (action.uppercase(Locale.getDefault())) {
            "VERIFYELIGIBILITY" -> {
                EventManager.clearEvent("EligibilityVerified")
            }
        }
    }

    companion object {
        /**
         * Returns the same instance on every call; the holder object creates it the first time it
         * is accessed.
         */
        fun getInstance(): ActionHandler = SingletonHolder.instance
    }

    // Singleton without arguments: use of object declaration
    private object SingletonHolder {
        val instance: ActionHandler = ActionHandler()
    }
}
