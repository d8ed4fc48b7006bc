/*
 * Runs a stored action when the event fires, building a new CcmdActionHandler from the action data
 * and activity each time.
 */
package app.data

import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import com.melvero.common.event.EventTask

class ActionEventTask(private val actionData: JsonData, private val activity: CcmdActivity?) : EventTask {
    override fun onEvent() {
        val handler = CcmdActionHandler(null, actionData, activity, null)
        handler.runAction(null)
    }
}
