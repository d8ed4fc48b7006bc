/*
 * Handles the opt-out load result: each instance clears the task waiting on the opposite outcome,
 * so only one result runs.
 */
package com.melvero.foursquare

import android.content.Context
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

internal class OptOutResultTask(private val context: Context, private val succeeded: Boolean, private val optOut: Boolean) : EventTask{

    override fun onEvent() {
            if(succeeded){
                // Success stops the SDK and refetches member attributes.
                EventManager.clearEvent("FSQOPTOUTOFDATASALEFAILURE")
                MovementManager.stopMovementSDK(context)
                MovementManager.triggerGetMemberAttributesAction()
            }
            else {
                // Failure re-arms focus-triggered starts and writes optOut back to MCS_FOURSQUARE
                // with a refetch; optOutOfDataSale passes false.
                EventManager.clearEvent("FSQOPTOUTOFDATASALESUCCESS")
                EventManager.addEventTask("WindowsFocusEvent", WindowsFocusTask(context))
                MovementManager.updateFourSquareAttributes(optOut,true)
            }
    }
}
