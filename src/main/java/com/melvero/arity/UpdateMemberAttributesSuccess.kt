/*
 * After a member-attributes update succeeds, it opts the user out in the SDK and clears local
 * arity data.
 */
package com.melvero.arity

import com.melvero.common.event.EventTask

class UpdateMemberAttributesSuccess: EventTask {

    override fun onEvent() {
        arityManager.optOut()
        removeLocalArityData()
    }

    class IOException : RuntimeException()

}
