/*
 * An event task that, when fired, has PageCache2 broadcast a finished fetch with its stored reload
 * flag and launch data.
 */
package app.data

import com.quaridor.ccmd.ui.CcmdActivity
import com.melvero.common.event.EventTask

class LaunchEventTask(private val forceReload: Boolean?, private val launchData: JsonData, private val activity: CcmdActivity?) : EventTask {

    override fun onEvent() {
        // The nullable forceReload is passed on as given, without a default.
        PageCache2.getInstance().broadcastFetchFinished(forceReload, launchData)
    }
}
