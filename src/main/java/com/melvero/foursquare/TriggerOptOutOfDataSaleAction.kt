/*
 * Issues an FSQOPTOUTOFDATASALE action with revertAtFail false and
 * triggerOptOutWithoutMemberAttributesUpdate true; MovementManager registers it for
 * DELETEACCOUNTSUCCESS.
 */
package com.melvero.foursquare

import com.melvero.common.CommonInit
import com.melvero.common.event.EventTask
import com.melvero.common.extensions.toMap

class TriggerOptOutOfDataSaleAction() : EventTask {

    override fun onEvent() {
        val postParamTriggerOptOut : String = "{\"cmd\":\"FSQOPTOUTOFDATASALE\",\"revertAtFail\":\"false\", \"triggerOptOutWithoutMemberAttributesUpdate\":\"true\"}"
        CommonInit.util.executeAction(postParamTriggerOptOut.toMap()!!)
    }

    class IOException : RuntimeException()
}
