/*
 * Loads content JSON from a local or remote repository in a background WorkManager job and applies
 * it to the app. enqueue packs the repository type, URL and launch JSON into input Data under
 * fixed keys, and doWork reads them back under the same keys. doWork fetches the content, replaces
 * an empty result with the default content, and then runs applyRepoData. That method stores the
 * data, resets the content state, initializes the app, registers the event tasks and applies the
 * content, in that order.
 */
package com.quaridor.ccmd.data.content

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.ccmd.data.tools.ContentHelper
import com.melvero.common.event.EventManager

import core.ContentController
import core.ContentState
import core.DataStore
import core.JsonData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import repo.LocalRepoLoader
import repo.RemoteRepoLoader

import startup.AppInitializer

class ContentRepoWorker(context: Context, params: WorkerParameters)
    : CoroutineWorker(context, params) {

    /**
     * Runs on the IO dispatcher, and any exception thrown while fetching or applying content
     * returns Result.failure().
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            var contentData: JsonData

            // A missing repo type or missing launch data fails the work at once, while a missing
            // remote URL becomes an empty string.
            val repoType = inputData.getString("com.quaridor.ccmd.data.extra.REPO_TYPE") ?: return@withContext Result.failure()
            val remoteURL = inputData.getString("com.quaridor.ccmd.data.extra.REMOTE_URL") ?: ""
            val launchParams = inputData.getString("com.quaridor.ccmd.data.extra.LAUNCH_DATA") ?: return@withContext Result.failure()
            val launchData = JsonData(launchParams)

            // If the application is not a CcmdApplication, the ClassCastException is caught below
            // and the work fails.
            val application = applicationContext as CcmdApplication
            application.startTrace("FetchingContentJSON")

            contentData = fetchRepo(repoType, remoteURL)
            var dataIsChanged = contentData.getBoolean("dataChanged")

            // Empty fetched data falls back to the default content
            if (contentData.isEmpty()) {
                contentData = ContentHelper.loadDefaultContent(applicationContext)
                // Default content is always marked as changed, whatever flag the fetched data
                // carried.
                dataIsChanged = true
            }

            application.stopTrace("FetchingContentJSON")
            application.startTrace("loadApplication")

            applyRepoData(contentData, dataIsChanged, launchData)

            Result.success()
        } catch (ex: Exception) {
            Result.failure()
        }
    }

    /**
     * The loaders hand back their result through a callback, so only a value set before load
     * returns is seen here. An unknown repoType or a callback that never fired yields an empty
     * JsonData, which doWork then replaces with the default content.
     */
    private suspend fun fetchRepo(repoType: String, remoteURL: String) : JsonData {
        return withContext(Dispatchers.IO) {
            var contentData: JsonData? = null

            when (repoType) {
                "RepoTypeLocal" -> LocalRepoLoader().load(applicationContext, null) { contentData = it }
                "RepoTypeRemote" -> RemoteRepoLoader().load(applicationContext, remoteURL) { contentData = it }
            }

            contentData ?: JsonData()
        }
    }

    /**
     * The event tasks, each keyed by name plus ContentController.eventSuffix, are registered
     * before applyContent runs, and onContentApplied is called last.
     */
    private fun applyRepoData(contentData: JsonData, dataIsChanged: Boolean, launchData: JsonData) {

        DataStore.getInstance().put("ContentRepoData", contentData, "session")
        ContentState.getInstance().reset()

        AppInitializer.initialize(applicationContext)

        EventManager.addEventTask("AppFormats" + ContentController.eventSuffix,
                ContentHelper.AppFormatsTask())

        EventManager.addEventTask("AppStyles" + ContentController.eventSuffix,
                ContentHelper.AppStylesTask())

        EventManager.addEventTask("AppImageCDN" + ContentController.eventSuffix,
                ContentHelper.AppImageCdnTask(applicationContext))

        EventManager.addEventTask("ExternalizedCode" + ContentController.eventSuffix,
                ContentHelper.ExternalizedCodeTask())

        ContentController.getInstance().applyContent(contentData, dataIsChanged, launchData)
        ContentHelper.onContentApplied()
    }

    companion object {

        /**
         * The launch data travels as its string form and is parsed again with JsonData(String) in
         * doWork.
         */
        fun enqueue(context: Context, repoType: String, remoteUrl: String, launchData: JsonData) {
            val data = Data.Builder()
                    .putString("com.quaridor.ccmd.data.extra.REPO_TYPE", repoType)
                    .putString("com.quaridor.ccmd.data.extra.REMOTE_URL", remoteUrl)
                    .putString("com.quaridor.ccmd.data.extra.LAUNCH_DATA", launchData.toString())
                    .build()

            val worker = OneTimeWorkRequest.Builder(ContentRepoWorker::class.java)
                    .setInputData(data)
                    .build()

            // A plain enqueue, not unique work, so each call queues its own run.
            WorkManager.getInstance(context)
                    .enqueue(worker)
        }
    }
}
