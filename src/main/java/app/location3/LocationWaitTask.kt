/*
 * Does nothing when no activity is current. Otherwise it calls refreshLocationStatusIfGranted and
 * then checkLocationServicesAndUpdate on that activity, in that order.
 */
package app.location3

import com.melvero.common.CommonInit
import com.melvero.common.event.EventTask

/**
 * Queued under "LocationWait" when the user is sent to the device location settings; when the
 * next location arrives it stores the location state the user left there.
 */
class LocationWaitTask : EventTask {
    override fun onEvent() {
        CommonInit.util.activity?.let { activity ->
            activity.refreshLocationStatusIfGranted()
            activity.checkLocationServicesAndUpdate()
        }
    }
}
