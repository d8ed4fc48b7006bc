package app.actions

import android.content.Context
import app.data.JsonData
import com.quaridor.ccmd.data.tools.ContentStringUtils

/**
 * Finds an api action in an actions file named by the request (apiActionsFileName), for the api
 * names ApiLoader's default files do not hold.
 */
object ActionNameMatcher {

    /**
     * The action stored under actionName (the file's keys are api names), or empty data.
     */
    @JvmStatic
    fun matchApiAction(actionName: String, apiActionsFileName: String, context: Context): JsonData {
        val actions = JsonData(ContentStringUtils.readAssetFile(apiActionsFileName, context))
        return actions.getData(actionName.uppercase()) ?: JsonData()
    }
}
