/*
 * Keeps each configured event's local files in step with that event's file list in remote config.
 * fetchAllEventFiles walks every configured event: it first deletes local files whose paths do not
 * come from the current list and prunes the directories this leaves empty. It then queues network
 * downloads for listed files that are missing, or for all of them when force is set. Each download
 * goes through NetworkControllerManager, and its result callback writes the bytes under the
 * event's directory and registers the file URI with EventFileRegistry. downloadingApiPaths is
 * shared by fetches and callbacks, so a path is not queued again while its earlier download is
 * marked pending.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import com.selrator.coreengine.beans.CoreEngineError
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

internal object EventFileManager {
    private const val FILE_API_TAG = "EVNT_FILES_API_MGR"

    /**
     * Keyed by API path alone, not by event, so two events that list the same path share one flag.
     * It is set true when a request is queued and reset to false in every download result.
     */
    private val downloadingApiPaths = ConcurrentHashMap<String, Boolean>()

    /**
     * The event name is appended straight to the environment's root path, with no separator added
     * here.
     */
    private fun eventDirectoryPath(eventName: String): String {
        val rootPath = when {
            EnvironmentConfig.isNonProduction() -> FileNames.getStagingFilesDir()
            else -> FileNames.getProductionFilesDir()
        }
        return rootPath + eventName
    }

    /**
     * Keeps only the part after the first "Android/", so "models/Android/crash/m.bin" becomes
     * "crash/m.bin" under the event directory. A path without that marker is used whole.
     */
    private fun filePath(eventName: String, apiPath: String): String {
        val apiDirectoryPath = apiPath.substringAfter("Android/")
        return eventDirectoryPath(eventName) + File.separator + apiDirectoryPath
    }

    private fun fileExists(eventName: String, apiName: String): Boolean {
        val filePath = filePath(eventName, apiName)
        val file = File(filePath)
        return file.exists()
    }

    /**
     * Returns the written file's URI, or null when the path has no parent or the write throws; an
     * existing file is overwritten in full.
     */
    private fun writeResponseFile(
        responseData: ByteArray,
        eventName: String,
        apiName: String
    ): URI? {
        val filePath = filePath(eventName, apiName)
        val file = File(filePath)
        val directory = file.parentFile
        if (directory == null) {
            DiagnosticLogger.logTaggedWithData(
                FILE_API_TAG,
                "createEventFile",
                "Invalid file directory found!",
            )
            return null
        }

        // Directory creation errors are only logged; the write below reports its own failure by
        // returning null.
        try {
            if (!directory.exists()) {
                directory.mkdirs()
            }
        } catch (e: Exception) {
            DiagnosticLogger.logTaggedWithData(
                FILE_API_TAG,
                "createEventFile",
                "Failed to make directory: ${directory.absolutePath}. Exception: ${e.localizedMessage}"
            )
        }

        try {
            if (!file.exists()) {
                file.createNewFile()
            }
            val fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(responseData)
            fileOutputStream.close()
            return file.toURI()
        } catch (e: Exception) {
            DiagnosticLogger.logTaggedWithData(
                FILE_API_TAG,
                "createEventFile",
                "Failed to make file: ${file.name}. Exception: ${e.localizedMessage}"
            )
            return null
        }
    }

    /**
     * Does nothing when the event lists no files; in that case fetchEventFiles deletes the whole
     * event directory instead.
     */
    private fun checkAndDeleteFiles(context: Context, eventName: String) {
        val eventFileList = RemoteConfig.getEventByName(eventName)?.files
        if (eventFileList.isNullOrEmpty()) return

        val eventDir = File(eventDirectoryPath(eventName))
        val rootFileList = eventDir.listFiles()
        // Expected paths are built with the same filePath mapping used for writing, and are
        // matched against each listed File.path as exact strings.
        val validFilePaths = Array(eventFileList.size) { index ->
            val apiName = eventFileList[index]
            val path = filePath(eventName, apiName)
            path
        }

        try {
            if (rootFileList != null) {
                deleteUnknownFilesRecursively(
                    context, eventName, rootFileList, validFilePaths
                )
            }
        } catch (e: Exception) {
            DiagnosticLogger.logTaggedWithData(
                FILE_API_TAG,
                "checkAndDeleteFiles",
                "Exception: ${e.localizedMessage}"
            )
        }
    }

    private fun fetchEventFiles(
        context: Context, eventName: String, force: Boolean
    ) {
        val eventFileList = RemoteConfig.getEventByName(eventName)?.files
        // With no file list, the event's whole local directory is removed and nothing is queued.
        if (eventFileList.isNullOrEmpty()) {
            DiagnosticLogger.logDebugTagged(
                FILE_API_TAG,
                "fetchEventFiles",
                "No files for this event: ${eventName}"
            )
            try {
                val eventDir = File(eventDirectoryPath(eventName))
                if (eventDir.exists()) {
                    DebugLog.deleteRecursively(eventDir)
                }
            } catch (e: Exception) {
                DiagnosticLogger.logTaggedWithData(
                    FILE_API_TAG,
                    "fetchEventFiles",
                    "Exception: ${e.localizedMessage}"
                )
            }
            return
        }

        DiagnosticLogger.logDebugTagged(
            FILE_API_TAG,
            "fetchEventFiles",
            "Fetching ${eventFileList.size} files for this event: ${eventName}"
        )

        eventFileList.forEach { eventFilePath ->
            @Suppress("KotlinConstantConditions")
            val message = when {
                // A file already on disk is skipped unless force is set; otherwise, a path flagged
                // as downloading is not queued again.
                fileExists(eventName, eventFilePath) && !force -> {
                    "Skipping file \"${eventFilePath.substringAfterLast(File.separator)}\". Already exists for Event: $eventName"
                }
                downloadingApiPaths[eventFilePath] ?: false -> {
                    "Queued file is downloading from another process for ${eventName}. API: $eventFilePath"
                }
                else -> {
                    // The in-flight flag is set only when the network controller accepts the
                    // request.
                    val result = if (queueFileDownloadRequest(
                            context, eventName, eventFilePath
                        )
                    ) {
                        downloadingApiPaths[eventFilePath] = true
                        "Queued file download for: \"${
                            eventFilePath.substringAfterLast(
                                File.separator
                            )
                        }\""
                    } else {
                        "Failed to queue download for: \"${
                            eventFilePath.substringAfterLast(
                                File.separator
                            )
                        }\""
                    }
                    "$result for Event: $eventName"
                }
            }
            DiagnosticLogger.logDebugTagged(FILE_API_TAG, "fetchEventFiles", message)
        }
    }

    /**
     * Recursively iterates over [filesDir] to check for each file's path against [validFilePaths].
     * If the file name doesn't exist in [validFilePaths], then we delete it.
     * @param context Context
     * @param eventName Event to check against
     * @param filesDir Files to check and delete
     * @param validFilePaths Valid API paths for files generated from the API path
     */
    private fun deleteUnknownFilesRecursively(
        context: Context, eventName: String, filesDir: Array<File>, validFilePaths: Array<String>
    ) {
        // Directories are recursed into and then removed if this left them empty. A file whose
        // path is not in validFilePaths is deleted and its URI is removed from EventFileRegistry.
        filesDir.forEach { file ->
            if (file.isDirectory) {
                val nestedFilesDir = file.listFiles()
                if (nestedFilesDir != null) {
                    deleteUnknownFilesRecursively(
                        context, eventName, nestedFilesDir, validFilePaths
                    )
                    deleteDirectoryIfEmpty(file)
                }
            } else if (file.path !in validFilePaths) {
                DiagnosticLogger.logDebugTagged(
                    FILE_API_TAG,
                    "deleteUnknownFilesRecursively",
                    "File missing from files API. Deleting file: \"${file.name}\""
                )
                file.delete()
                val uri = file.toURI()
                EventFileRegistry.removeFileForEvent(context, eventName, uri)
            }
        }
    }

    /**
     * Removes all the files stored locally that are no longer specified by the events.
     * Also, fetches file byte data for any files that are missing.
     * @param context Context
     * @param force If true, it forces the download of all files - including files that were already downloaded
     */
    fun fetchAllEventFiles(context: Context, force: Boolean) {
        // Cleanup runs before fetching for each event, so with force false a listed file that
        // survived cleanup is not downloaded again.
        RemoteConfigStore.getConfigurations().events.forEach { event ->
            checkAndDeleteFiles(context, event.name)
            fetchEventFiles(context, event.name, force)
        }
    }

    private fun deleteDirectoryIfEmpty(file: File) {
        if (file.isDirectory && (file.listFiles()?.isEmpty() == true)) {
            DiagnosticLogger.logDebugTagged(
                FILE_API_TAG,
                "deleteDirectoryIfEmpty",
                "Deleting empty directory: \"${file.name}\""
            )
            file.delete()
        }
    }

    /**
     * Callback for one queued download, where context1 goes unread. Whatever the outcome, the
     * path's in-flight flag is reset at the end, so a later fetch may queue the path again.
     */
    private fun onFileDownloadResult(
        eventName: String,
        eventFilePath: String,
        context: Context,
        response: UploadPayload,
        context1: Context
    ) {
        if (response.options.isSuccessful) {
            val fileDataBytes = extractResponseBytes(response)
            // Empty bytes mean nothing is written or registered, but the flag below is still
            // reset.
            val fileUri = if (fileDataBytes.isNotEmpty()) {
                writeResponseFile(fileDataBytes, eventName, eventFilePath)
            } else {
                null
            }
            if (fileUri != null) {
                DiagnosticLogger.logDebugTagged(
                    FILE_API_TAG,
                    "queueFileDownloadRequest:onResult",
                    "Finished fetching file: \"${fileUri.path.substringAfterLast(File.separator)}\" for event: $eventName"
                )
                EventFileRegistry.addFileForEvent(context, eventName, fileUri)
            }
        } else {
            val error = CoreEngineError(40002, "WebService Error")
            error.addAdditionalInfo("ServerErrorCode", response.requestType)
            error.addAdditionalInfo("ServerErrorDescription", response.options.message)

            DiagnosticLogger.logDebugTagged(
                FILE_API_TAG,
                "queueFileDownloadRequest::onResult",
                "WebService Error. Result: ${response.options.message}. Response code: ${response.requestType}."
            )
        }
        downloadingApiPaths[eventFilePath] = false
    }

    /**
     * Builds a GET for the API path appended to the resolved files endpoint, on any network,
     * delivered immediately with a retry count of 3. Returns whether the network controller
     * accepted it, and the callback receives this call's event and path.
     */
    private fun queueFileDownloadRequest(
        context: Context,
        eventName: String,
        eventFilePath: String
    ): Boolean {
        val serviceFilesUrl = EndpointResolver.resolveEndpointUrl("files")
        val requestURI = serviceFilesUrl + File.separator + eventFilePath
        DiagnosticLogger.logDebugTagged(
            FILE_API_TAG,
            "queueFileDownloadRequest",
            "Event model File RequestURI - $requestURI"
        )

        val deRequest = DeRequest.Builder(
            UploadPayloadType.EVENT_FILE,
            HttpMethod.GET,
            RemoteConfig.buildTripHeader(context),
            hashMapOf("Content-Type" to "text/html"),
            null,
            null,
            false,
            requestURI
        )
            .setNetwork(NetworkType.ANY)
            .setPolicy(RequestDeliveryMode.IMMEDIATE)
            .setRetryCount(3)
            .build()

        val instance = NetworkControllerManager.getInstance()
        return instance.addRequest(
            context, deRequest
        ) { response, context1 ->
            onFileDownloadResult(
                eventName,
                eventFilePath,
                context,
                response,
                context1
            )
        }
    }

    /**
     * Extracts the response byte data from the network response.
     * @param response Network response
     * @return Returns the byte list (empty list if not successful)
     */
    private fun extractResponseBytes(response: UploadPayload): ByteArray {
        // All three conditions must hold: a failed response, isEnabled false or an empty body each
        // yield an empty array, which the caller treats as nothing to write.
        return if (response.options.isSuccessful && response.isEnabled && response.body.isNotEmpty()) {
            response.body
        } else {
            byteArrayOf()
        }
    }
}
