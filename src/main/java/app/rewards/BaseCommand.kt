/*
 * Gives command classes two shared services: sending an API action through ApiLoader and reading a
 * stored value from DataStore by path. Subclasses override execute to do their work and return the
 * load data to use. Both helpers are thin calls into shared singletons.
 */
package app.rewards

import app.data.ApiLoader
import app.data.DataStore
import app.data.JsonData
import com.melvero.common.data.DataLoadHelperInterface
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity

/**
 * The base of the commands the action handler hands a running action (RedeemPointsCommand, the
 * ZipLine commands): they send API actions through ApiLoader with their own data load helper and
 * read stored values by path. The reward helpers (RewardProcessor, RewardsInProgressEnricher,
 * TransactionDetailSplitter) extend it only for their companion functions.
 */
abstract class BaseCommand {

    /** Runs the command on the action; the base returns the action's load data unchanged. */
    open fun execute(action: CcmdActionHandler): JsonData {
        return action.loadData
    }

    /** Sends the API action cmd with the load data, through the helper's callbacks. */
    fun runCommand(activity: CcmdActivity?, cmd: String, loadData: JsonData, helper: DataLoadHelperInterface) {
        // The activity may be null. Results arrive through the helper, so this returns nothing.
        ApiLoader.getInstance().loadApiWithHelper(activity, cmd, loadData, helper)
    }

    /** The stored value at a DataStore path ("Container.key"), or "". */
    fun getStoredValue(path: String): String {
        // Example: "UserData.emailAddress" reads emailAddress from the UserData container.
        return DataStore.getInstance().getString(path)
    }
}
