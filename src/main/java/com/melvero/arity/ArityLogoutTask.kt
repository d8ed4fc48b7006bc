package com.melvero.arity

import com.melvero.common.event.EventTask

class ArityLogoutTask : EventTask {
    override fun onEvent() {
        // Runs on every event for this task: a plain logout (no SDK reset) listens for the next login.
        com.melvero.arity.logoutArityUser(
            actionCreateMemberAttributes = true)
    }
}
