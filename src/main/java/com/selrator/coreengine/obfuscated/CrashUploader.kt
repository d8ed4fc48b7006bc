/*
 * Uploads queued crash files from an environment-specific directory to the events endpoint, one
 * POST request per file, on a background thread. uploadAllCrashFiles checks the network and the
 * dataExchange flag, listCrashFiles gathers the visible files, and uploadCrashFile reads each
 * file, builds headers through buildUploadHeaders and hands the request to
 * NetworkControllerManager. Once a request is queued, the file is renamed to a dot-prefixed name
 * in the collision context directory, which takes it out of later listings. onUploadResult later
 * deletes that copy on success or renames it back on failure. Passes run under a lock on the class
 * object, so two passes started by uploadAllCrashFiles never overlap.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import android.text.TextUtils
import com.selrator.coreengine.driving.CoreEngineManager
import java.io.File

object CrashUploader {
    private const val TAG_ACDUH = "ACDUH"

    /**
     * Returns an empty map on failure, and uploadCrashFile treats that as a signal to abort. The
     * map is filled only when a context exists and the scope token is non-empty after passing
     * through CryptoManager.encrypt with type 5.
     */
    private fun buildUploadHeaders(): HashMap<String?, String?> {
        var encryptedContent: String = ""
        val headers: HashMap<String?, String?> = HashMap()
        if (null == CoreEngineManager.getContext()) {
            DiagnosticLogger.logDebugToFile(
                true,
                TAG_ACDUH,
                "getAdvancedCrashDataUploadHeader",
                "Error: cannot get CoreEngineManager Context"
            )
            return  headers
        }
        // The scope token goes into the bearer header after the type 5 transform, so a transformed
        // value "abc" yields "Bearer abc".
        val timeStamp = DataStore.getScopeToken(CoreEngineManager.getContext())
        encryptedContent =
            CryptoManager.encrypt(timeStamp, 5)
        // CryptoManager also returns an empty string for an empty token. Either case returns
        // before any header is set, so the caller sees an empty map.
        if (TextUtils.isEmpty(encryptedContent)) {
            DiagnosticLogger.logDebugTagged(
                TAG_ACDUH,
                "getAdvancedCrashDataUploadHeader",
                " Error: cannot get ScopeToken"
            )
            return headers
        }
        headers["Authorization"] = "Bearer $encryptedContent"
        headers["Content-Type"] = "application/json"
        // Device and user ids pass through the same type 5 transform, but unlike the token, an
        // empty result is still put into the map.
        val deviceId = DataStore.getDeviceId(CoreEngineManager.getContext())
        var encryptedDeviceId: String? = CryptoManager.encrypt(deviceId, 5)
        headers["deviceId"] = encryptedDeviceId
        headers["eventType"] = "202"
        val userId = DataStore.getUserId(CoreEngineManager.getContext())
        encryptedDeviceId = CryptoManager.encrypt(userId, 5)
        headers["userId"] = encryptedDeviceId
        headers["scope"] = "mobile"

        return headers
    }

    /**
     * upload all files in advancedCrash directory one by one
     */
    fun uploadAllCrashFiles(context: Context) {
        // Uploading starts only when a network is available and the remote dataExchange flag is
        // false. Otherwise both values are logged and nothing is sent.
        val networkAvailable = DebugLog.isNetworkAvailable(context)
        if (networkAvailable && !RemoteConfigStore.getConfigurations().dataExchange) {
            // The pass runs on a new thread so the caller is not blocked. The class-object lock
            // makes a second pass wait until the first has tried to queue all of its files.
            val thread = Thread {
                synchronized(CrashUploader::class.java) {
                    try {
                        val crashFiles = listCrashFiles()
                        if (crashFiles.size > 0) {
                            DiagnosticLogger.logDebugTagged(
                                TAG_ACDUH,
                                "uploadAllAdvancedCrashFiles",
                                "Need to upload " + crashFiles.size + " files"
                            )
                            for (path in crashFiles) {
                                uploadCrashFile(context, File(path))
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception ends the pass, and files not yet reached stay in place for
                        // the next call.
                        DiagnosticLogger.logWithLevel(
                            true, TAG_ACDUH,
                            "uploadAllAdvancedCrashFiles",
                            "Exception :" + e.localizedMessage
                        )
                    }
                }
            }
            thread.start()
        } else {
            DiagnosticLogger.logDebugToFile(
                true,
                TAG_ACDUH,
                "uploadAllAdvancedCrashFiles",
                "AdvancedCrash Payload not uploaded as Network - ${DebugLog.isNetworkAvailable(context)} , DataExchange - ${RemoteConfigStore.getConfigurations().dataExchange}"
            )
        }
    }

    /**
     * Returns the absolute paths of entries that are not hidden, which on Android means names that
     * do not start with a dot. When listFiles returns null, as it does for a missing or unreadable
     * directory, the list is empty.
     */
    fun listCrashFiles(): ArrayList<String> {

        val arr = getCrashFiles()
        val crashFiles =
            ArrayList<String>()
        if (arr != null) {
            for (file in arr) {
                if (!file.isHidden) {
                    crashFiles.add(file.absolutePath)
                }
            }
        }
        return crashFiles
    }

    /**
     * The staging directory is read when EnvironmentConfig.isNonProduction is true, and the
     * production directory otherwise.
     */
    fun getCrashFiles(): Array<File>? {
        val nonProd = EnvironmentConfig.isNonProduction()
        val advancedCrashDir: String = if (nonProd) {
            FileNames.getAdvancedCrashStagingDir()
        } else {
            FileNames.getAdvancedCrashProductionDir()
        }
        return File(advancedCrashDir).listFiles()
    }

    /**
     * Returns true only when the request was queued and the file was then renamed away. Every
     * early exit and every exception leaves the file in place and returns false, so the next pass
     * lists it again.
     */
    private fun uploadCrashFile(context: Context, file: File): Boolean {

        if (!file.exists()) {
            DiagnosticLogger.logDebugToFile(
                true, TAG_ACDUH, "uploadAdvancedCrashFile",
                "Error : File doesn't exist"
            )
            return false
        }
        val applicationPath = DataStore.getApplicationPath(context)
        val tripManager = TripManager(
            context,
            null,
            applicationPath
        )
        // The file body is read through a TripManager built with the application path. An empty
        // body skips the file without logging.
        val requestData = tripManager.readTripData(file.absolutePath)
        if (DebugLog.isEmpty(requestData)) {
            return false

        }

        try {
            val headers: HashMap<String?, String?> =
                buildUploadHeaders()
            if (headers.isEmpty()) {
                DiagnosticLogger.logTaggedWithData(
                    TAG_ACDUH,
                    "uploadAdvancedCrashFile",
                    "Error: Unable to create Http Header to upload Collision data."
                )
                return false
            }
            // The URL is the environment base plus the path configured for the events service. It
            // is null when remote config has no such entry.
            val url =
                EndpointResolver.resolveEndpointUrl("events")
            if (url == null) {
                DiagnosticLogger.logWithLevel(
                    true, TAG_ACDUH,
                    "uploadAdvancedCrashFile",
                    "Error: Unable to find the url."
                )

                return false
            }
            // Both the computed headers and defaultHeaders are passed. The body is the file text
            // as UTF-8 bytes, sent immediately on any network with a retry count of 3.
            val req = DeRequest.Builder(
                UploadPayloadType.COLLISION_PAYLOAD,
                HttpMethod.POST,
                headers,
                defaultHeaders(),
                requestData.toByteArray(Charsets.UTF_8),
                null,
                false,
                url //Endpoint Config service map
            ).setNetwork(NetworkType.ANY) // allow all networks for this upload request.
                .setPolicy(RequestDeliveryMode.IMMEDIATE)
                .setRetryCount(3)
                .build()

            // onUploadResult runs later from the controller's callback and decides the file's
            // fate. A null from build falls through to the run branch, which only logs.
            req?.let {
                val isQueued =
                    NetworkControllerManager.getInstance().addRequest(
                        context,
                        it,
                        NetworkControllerManager.ResultCallback { result, resultContext ->
                            onUploadResult(file, result, resultContext)
                        })
                if (isQueued) {
                    // hide the queued file
                    hideCrashFile(file)
                    return true
                } else {
                    DebugLog.handleUserFriendlyLog(
                        "Failed to add the upload " + "Advanced Crash " + " Data request\n",
                        context
                    )
                }
            } ?: run {
                DiagnosticLogger.logDebugTagged(
                    TAG_ACDUH,
                    "uploadAdvancedCrashFile",
                    "Failed to create upload Crash Data request"
                )
                DebugLog.handleUserFriendlyLog(
                    "Failed to create upload " + "Advanced Crash" + " Data request\n",
                    context
                )
            }
        } catch (e: Exception) {
            // Exceptions from building headers, building the request or queueing it are logged and
            // end in false, leaving the file visible.
            DiagnosticLogger.logWithLevel(
                true, TAG_ACDUH,
                "uploadAdvancedCrashFile",
                "Exception : " + e.localizedMessage
            )

        }
        return false
    }

    /**
     * The log entry reads "true; <requestType>; <contentType>" for a successful upload.
     */
    private fun onUploadResult(file: File, result: UploadPayload, ctx: Context) {
        val dr = result.options
        val entry = StringBuilder()
            .append(dr.isSuccessful)
            .append("; ")
            .append(result.requestType)
            .append("; ")
            .append(result.contentType)
            .toString()
        DiagnosticLogger.logDebugTagged(TAG_ACDUH, "uploadAdvancedCrashFile", "onResult = $entry")
        if (dr.isSuccessful){
            DebugLog.handleUserFriendlyLog(("Advanced Crash Payload Upload Success" + file.name).trimIndent(), ctx)
            FileNames.parseFileNameSecondPart(file.name)
            DebugLog.deleteRecursively(file)
            // The dot-prefixed copy in the collision context directory is deleted as well as the
            // original path, because hideCrashFile moved the file there.
            DebugLog.deleteRecursively(File(FileNames.getCollisionContextDir() + "." + file.name))

        } else {
            // On failure the copy is renamed back to its original path, so the next listCrashFiles
            // picks it up again.
            unhideCrashFile(file)
        }
        DebugLog.handleUserFriendlyLog(
            "Upload " + "Advanced Crash " + " Data:\n$entry",
            ctx
        )

    }

    /**
     * Returns true when the dot-prefixed copy existed and was moved back. Returns false when the
     * copy is missing or an exception occurs.
     */
    private fun unhideCrashFile(file: File): Boolean {
        try {
            val hiddenFile =
                File(FileNames.getCollisionContextDir() + "." + file.name)
            val visibleFile = File(file.absolutePath)
            if (hiddenFile.exists()) {
                hiddenFile.renameTo(visibleFile)
                DiagnosticLogger.logDebugToFile(
                    true, TAG_ACDUH,
                    "unHideCrashFile", "Unhide file " + file.name
                )
                return true
            }
            DiagnosticLogger.logDebugTagged(
                TAG_ACDUH,
                "unHideCrashFile", "File doesn't exist"
            )
            return false
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(
                true, TAG_ACDUH,
                "unHideCrashFile",
                "Exception :" + e.localizedMessage
            )
        }
        return false
    }

    /**
     * Extra headers handed to the request builder alongside the ones from buildUploadHeaders. Both
     * maps set Content-Type to application/json.
     */
    private fun defaultHeaders(): HashMap<String?, String?> {
        return HashMap<String?, String?>().also {
            it["Content-Type"] = "application/json"
        }
    }

    /**
     * The target path is built by plain string concatenation, so the directory string must supply
     * any separator. Returns true when the source existed, and false when it is gone or renaming
     * throws.
     */
    private fun hideCrashFile(file: File): Boolean {
        try {
            val visibleFile = File(file.absolutePath)
            val hiddenFile =
                File(FileNames.getCollisionContextDir() + "." + file.name)
            if (visibleFile.exists()) {
                visibleFile.renameTo(hiddenFile)
                return true
            }
            DiagnosticLogger.logDebugTagged(
                TAG_ACDUH,
                "hideCrashFile",
                "File doesn't exist"
            )
        } catch (e: Exception) {
            DiagnosticLogger.logTaggedWithData(
                TAG_ACDUH,
                "hideCrashFile",
                "Exception :" + e.localizedMessage
            )
        }
        return false
    }
}
