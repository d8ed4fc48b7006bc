/*
 * When user data arrives and an application context exists, it runs the SDK init check and then
 * fires the ads-prerequisites event. Otherwise it does nothing.
 */
package com.melvero.arity

import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

class UserDataAvailableTask: EventTask {

    override fun onEvent() {
        if (CommonInit.util.applicationContext != null) {
            CommonInit.util.applicationContext?.checkAndInitAritySDK()
            EventManager.executeEvent("ARITY_ADS_PREREQUISITES_Available")
        }
    }

    class NullPointerException : RuntimeException()

}
