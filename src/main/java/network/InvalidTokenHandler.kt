/*
 * Ties listeners to an invalid access token event and reports each occurrence. Listeners register
 * with the event manager under one event name, and reporting fires that event, then logs the
 * account number and records a non-fatal exception in Crashlytics.
 */
package network

import app.data.DataStore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import com.melvero.common.exception.InvalidActionException

object InvalidTokenHandler {

    @JvmStatic
    fun addInvalidTokenListener(onTokenInvalid: () -> Unit) {
        EventManager.addEventTask(
            "InvalidAccessTokenEvent",
            object : EventTask {
                override fun onEvent() {
                    onTokenInvalid()
                }
            }
        )
    }

    @JvmStatic
    fun clearInvalidTokenEvent() {
        // Uses the same event name as addInvalidTokenListener and reportInvalidAccessToken, so all
        // three must change together.
        EventManager.clearEvent("InvalidAccessTokenEvent")
    }

    @JvmStatic
    fun reportInvalidAccessToken() {
        // Notify the EventManager to handle invalid access token
        EventManager.executeEvent("InvalidAccessTokenEvent")

        // Listeners run before the Crashlytics log, since the event is executed first.
        val crashlytics = FirebaseCrashlytics.getInstance()
        // The account number comes from the UserData entry in DataStore.
        val accountId = DataStore.getInstance()
            .getData("UserData")
            .getStringOrEmpty("accountNumber")

        crashlytics.log("accountId: $accountId")
        FirebaseCrashlytics.getInstance().recordException(
            InvalidActionException("InvalidAccessToken")
        )
    }
}
