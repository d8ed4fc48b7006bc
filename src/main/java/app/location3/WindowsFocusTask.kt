package app.location3

import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

/**
 * Listen and handles event broadcasts when application window in/out of focus
 */
class WindowsFocusTask(
) : EventTask {
    /**
     * With no activity attached, both refresh steps are skipped, but re-registration for the next
     * WindowsFocusEvent still happens.
     */
    override fun onEvent() {

        // Refresh location state based on the latest permission/services changes (if granted)
        CommonInit.util.activity?.let { activity ->
            activity.refreshLocationStatusIfGranted()
        }

        // Check location services in case the system state was changed in settings
        CommonInit.util.activity?.let { activity ->
            activity.checkLocationServicesAndUpdate()
        }

        // Register again for the next focus event
        EventManager.addEventTask("WindowsFocusEvent", WindowsFocusTask())
    }
}
