package com.melvero.arity

import com.melvero.common.event.EventTask

class ArityLogoutTask : EventTask {
    override fun onEvent() {
        // Runs on every event for this task, always with isSdkReset false.
        com.melvero.arity.logoutArityUser(
            actionCreateMemberAttributes = true)
    }
}
