/*
 * Runs the "ZipLineActivateStorePump" command with the handler's activity and result object, then
 * returns that same result object to the caller.
 */
package zipline

import app.data.JsonData
import app.rewards.BaseCommand
import app.zipline.ZipLineDataLoadHelper
import com.quaridor.ccmd.ui.CcmdActionHandler

class ZipLineActivateStoreAction : BaseCommand() {

    fun activateStorePump(cah: CcmdActionHandler): JsonData {

        runCommand(cah.activity, "ZipLineActivateStorePump", cah.result, ZipLineDataLoadHelper())
        return cah.result
    }
}
