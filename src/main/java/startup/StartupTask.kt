/*
 * A single run reads the stored launch data, picks one action list by login state and dispatches
 * it; nothing runs when either the data or the list is missing.
 */
package startup

import app.action.ViewUtils2
import app.data.DataStore
import app.data.JsonData
import com.quaridor.ccmd.ui.CcmdActionHandler

/**
 * Runs the app launch actions when the splash screen starts. AppLaunchActionsData is seeded from
 * Default_App_Launch_Actions.json by DataStore and refreshed from StaticContent.AppLaunchActions by
 * AppDataLoader.storeLaunchActions; it holds AppLoggedInLaunchActions, run when the app holds a
 * member token, and AppLoggedOutLaunchActions otherwise. The list runs as one Sync action with no
 * activity, the way SplashActivity runs GetMessages.
 */
object StartupTask {

    fun run() {
        val launchData = DataStore.getInstance().getData("AppLaunchActionsData") ?: return
        val key = if (ViewUtils2.isConfigured()) "AppLoggedInLaunchActions" else "AppLoggedOutLaunchActions"
        val actions = launchData.getDataList(key)
        // An empty list also returns here, so no Sync action is built with nothing to run.
        if (actions.isNullOrEmpty()) return

        // With two logged-in actions a and b, this builds {"cmd":"Sync","syncActions":[a,b]}.
        val syncData = JsonData("{}")
        syncData.putString("cmd", "Sync")
        syncData.putDataList("syncActions", actions)
        CcmdActionHandler(null, syncData, null, null).runAction(null)
    }
}
