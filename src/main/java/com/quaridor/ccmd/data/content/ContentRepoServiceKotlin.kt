/*
 * Runs as a queued background job that loads the app's content JSON and then rebuilds the app from
 * it. The companion load() packs the repo type, URL and launch data into an intent. onHandleWork
 * unpacks them and calls handleActionFetchContent, which picks a repo through getFromServer. If
 * the result is empty, it falls back to the stored project data. loadApplication then places the
 * data in the session DataStore, clears the screen cache, initializes the app, registers the
 * loader event tasks and rebuilds the pages. mContext is set in onHandleWork, and the fetch does
 * nothing while it is null.
 */
package com.quaridor.ccmd.data.content

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.ccmd.data.tools.AppDataLoader
import com.melvero.common.event.EventManager
import app.data.DataStore
import app.data.JsonData
import app.data.PageCache2
import app.data.ScreenCache
import app.ui.AppInitializer

class ContentRepoServiceKotlin : JobIntentService() {
    private val TAG: String = ContentRepoServiceKotlin::class.java.getSimpleName()
    private var mContext: Context? = null
    /**
     * The local repo ignores remoteUrl. Any unknown repo type yields empty JsonData, which
     * handleActionFetchContent treats as nothing loaded.
     */
    private fun getFromServer(repoType: String, remoteUrl: String): JsonData {
        return when (repoType) {
            "RepoTypeLocal" -> LocalContentRepo().load(mContext, null)
            "RepoTypeRemote" -> RemoteContentRepo().fetchRemote(mContext, remoteUrl)
            else -> JsonData() // Return an empty JsonData object as a default case
        }
    }

    private fun handleActionFetchContent(repoType: String, remoteUrl: String, launchData: JsonData?) {
        if (mContext != null) {
            val app: CcmdApplication = application as CcmdApplication
            app.startTrace("FetchingContentJSON")
            var data: JsonData = JsonData()
            data = getFromServer(repoType, remoteUrl)
            // The flag is read before the fallback, and it is overridden to true whenever the
            // stored data replaces an empty fetch.
            var dataChanged: Boolean = data.getBoolean("dataChanged")
            // Nothing was loaded: fall back to the stored project data
            if (data.isEmpty()) {
                data = AppDataLoader.loadProjectData(getApplicationContext())
                dataChanged = true
            }
            app.stopTrace("FetchingContentJSON")
            app.startTrace("loadApplication")
            loadApplication(data, dataChanged, launchData)
        }
    }

    /**
     * The data is stored under ContentRepoData in session scope and the screen cache is emptied
     * before initialization. Each event task key is its name with PageCache2.availableStatus
     * appended. The pages are rebuilt from the same data and launch data after that.
     */
    private fun loadApplication(data: JsonData, dataChanged: Boolean, launchData: JsonData?) {
        val dataStore = DataStore.getInstance()
        dataStore.put("ContentRepoData", data, "session")
        ScreenCache.getInstance().evictAll()
        AppInitializer.initialize(getApplicationContext())
        EventManager.addEventTask("AppFormats" + PageCache2.availableStatus,
                AppDataLoader.AppFormatsTask())
        EventManager.addEventTask("AppStyles" + PageCache2.availableStatus,
                AppDataLoader.AppStylesTask())
        EventManager.addEventTask("AppImageCDN" + PageCache2.availableStatus,
                AppDataLoader.AppImageCdnTask(getApplicationContext()))
        EventManager.addEventTask("ExternalizedCode" + PageCache2.availableStatus,
                AppDataLoader.ExternalizedCodeTask())
        val pageCache = PageCache2.getInstance()
        pageCache.rebuildPages(data, dataChanged, launchData)
        AppDataLoader.storeLaunchActions()
    }

    /**
     * The application context is taken here for every job, so handleActionFetchContent sees a
     * non-null mContext.
     */
    protected override fun onHandleWork(intent: Intent) {
        mContext = getApplicationContext()
        val action: String? = intent.getAction()
        if (ACTION_FETCH_CONTENT == action) {
            val repoType: String? = intent.getStringExtra(REPO_TYPE_EXTRA)
            val remoteUrl: String? = intent.getStringExtra(REMOTE_URL_EXTRA)
            val json: String? = intent.getStringExtra(LAUNCH_DATA_EXTRA)
            // A job missing the repo type or the URL is dropped without any work. A missing launch
            // data string is still passed on, wrapped as JsonData(json).
            if (repoType != null && remoteUrl != null) {
                handleActionFetchContent(repoType, remoteUrl, JsonData(json))
            }
        }
    }

    companion object {
        /**
         * This one job ID is used for every piece of work this service enqueues.
         */
        private const val JOB_ID: Int = 2002
        private const val ACTION_FETCH_CONTENT: String = "com.quaridor.ccmd.data.action.FETCH_CONTENT"
        private const val REPO_TYPE_EXTRA: String = "com.quaridor.ccmd.data.extra.REPO_TYPE"
        private const val REMOTE_URL_EXTRA: String = "com.quaridor.ccmd.data.extra.REMOTE_URL"
        private const val LAUNCH_DATA_EXTRA: String = "com.quaridor.ccmd.data.extra.LAUNCH_DATA"
        /**
         * Launch data travels in the intent as its string form and is parsed back into JsonData in
         * onHandleWork.
         */
        fun load(context: Context, repoType: String, remoteUrl: String, launchData: JsonData) {
            val intent: Intent = Intent()
            intent.setAction(ACTION_FETCH_CONTENT)
            intent.putExtra(REPO_TYPE_EXTRA, repoType)
            intent.putExtra(REMOTE_URL_EXTRA, remoteUrl)
            intent.putExtra(LAUNCH_DATA_EXTRA, launchData.toString())
            JobIntentService.enqueueWork(context, ContentRepoServiceKotlin::class.java, JOB_ID, intent)
        }
    }
}
