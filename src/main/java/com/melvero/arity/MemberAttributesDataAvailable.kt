/*
 * Event task that reads the arity entry from the stored member attributes and, depending on its
 * two flags, initialises the user, finishes login, or both.
 */
package com.melvero.arity

import com.melvero.arity.Constants.ARITY_MCS
import com.melvero.common.CommonInit
import com.melvero.common.event.EventTask
import com.melvero.common.extensions.getMap

class MemberAttributesDataAvailable(
    private val initUser: Boolean,
    private val finishLogin: Boolean
    ) : EventTask {

    override fun onEvent() {
        val memberAttributes = CommonInit.dataManager.get("MemberAttributesData")
        val derivedData =  memberAttributes.getMap("derivedData")
        // Null when any level is missing, which sends initUser down the new-user path.
        val arityData = derivedData?.getMap("thirdPartyAttributes")?.getMap(ARITY_MCS)
        if (initUser) {
            if (arityData != null) {
                initArityUserFromMemberAttributes(arityData)
            } else {
                initAsNewUser()
            }
        }
        // mArityProvider registers this task with (false, true) after a new-user init. Here it
        // only finishes login and clears the shared initInProgress flag.
        if (finishLogin) {
            finishSuccessInit()
            initInProgress = false
        }
    }

    class IOException : RuntimeException()

}
