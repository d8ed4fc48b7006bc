package app.location3

import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

/**
 * Requests the current location on the UpdateLocation event and registers itself again
 */
class UpdateLocationTask(
    ) : EventTask {
        override fun onEvent() {
            requestCurrentLocationIfEnabled()
            // Registers a new instance so the next UpdateLocation event is handled too.
            EventManager.addEventTask("UpdateLocation", UpdateLocationTask())
        }
    }
