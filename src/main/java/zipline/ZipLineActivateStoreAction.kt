package zipline

import app.data.JsonData
import app.rewards.ZipLineCommandBase
import app.zipline.ZipLineDataLoadHelper
import com.quaridor.ccmd.ui.CcmdActionHandler

class ZipLineActivateStoreAction : ZipLineCommandBase() {

    fun activateStorePump(cah: CcmdActionHandler): JsonData {

        runCommand(cah.activity, "ZipLineActivateStorePump", cah.result, ZipLineDataLoadHelper())
        return cah.result
    }
}
