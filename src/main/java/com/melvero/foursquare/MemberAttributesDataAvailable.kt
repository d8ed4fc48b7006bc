/*
 * An event task that, when fired, starts Pilgrim setup with the member attributes response for the
 * stored account number.
 */
package com.melvero.foursquare

import android.content.Context
import com.melvero.common.event.EventTask

class MemberAttributesDataAvailable(private val context: Context, private val accountNumber: String) : EventTask {

    override fun onEvent() {
        MovementManager.initPilgrimWithMemAttResponse(context, accountNumber)
    }

    class IOException : RuntimeException()
}
