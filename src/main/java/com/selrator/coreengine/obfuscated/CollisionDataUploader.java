/*
 * Sends each visible file in the collision context directory as a JSON POST to the resolved
 * "events" endpoint, working on a background thread. uploadAllCollisionFiles checks its
 * preconditions, then, under a class-wide lock, lists files through listCollisionFilePaths and
 * getCollisionFiles and passes each one to uploadCollisionFile. Once a request is queued, the file
 * is renamed to a dot-prefixed hidden name so later listings skip it. The result callback deletes
 * that hidden file on success or on a 400 or 413 result, and otherwise renames it back so a later
 * run sends it again. Every hidden path is built as the collision directory string plus "." plus
 * the file name.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreengine.driving.CoreEngineManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * CollisionDataUploader:
 * Uploads collision data files to the events endpoint
 */
public class CollisionDataUploader {

    /**
     * listCollisionFilePaths:
     * Lists the paths of all visible files in the collision directory
     */
    public static ArrayList<String> listCollisionFilePaths(Context context, String fileName) {
        // The list stays empty when the directory is missing or holds only hidden files.
        final ArrayList<String> collisionFilePaths = new ArrayList<>();
        // This is null when the collision directory does not exist or is not a directory.
        final File[] collisionFileList = getCollisionFiles();
        if (collisionFileList != null && collisionFileList.length != 0) {
            for (final File file : collisionFileList) {
                // Files that are already queued carry a leading dot from hideCollisionFile, and
                // File.isHidden treats such names as hidden on Android, so a file with a request
                // in flight is not sent twice.
                if (!file.isHidden()) {
                    collisionFilePaths.add(file.getAbsolutePath());
                }
            }
        }
        return collisionFilePaths;
    }

    /**
     * createAuthHeaders:
     * This method creates authHeaders to be used for uploading collision data.
     */
    private HashMap<String, String> createAuthHeaders() {
        // A null return tells uploadCollisionFile to send nothing.
        HashMap<String, String> authHeader = null;

        final CryptoManager cryptoManager = CryptoManager.INSTANCE;
        final String token = DataStore.getScopeToken(CoreEngineManager.getContext());
        // The scope token is passed through CryptoManager.encrypt before use, and only the
        // encrypted value goes into the header.
        final String encryptedToken = cryptoManager.encrypt(token, 5);

        // TextUtils.isEmpty is true for both null and "", so a failed encryption or a missing
        // token yields no header map.
        if (TextUtils.isEmpty(encryptedToken)) {
            DiagnosticLogger.logDebug("CDUH", "getCollisionDataUploadHeader: Error: cannot get ScopeToken");
        } else {
            authHeader = new HashMap<String, String>();

            authHeader.put("Authorization", "Bearer " + encryptedToken);
        }
        return authHeader;
    }

    /**
     * uploadAllCollisionFiles:
     * This method uploads all visible collision data files on a background thread.
     */
    public void uploadAllCollisionFiles(final Context context, final String dataPath) {
        // With no context or no network the call returns at once, and the files stay visible for a
        // later call.
        if (context == null || !DebugLog.isNetworkAvailable(context)) {
            return;
        }
        if (dataPath == null) {
            return;
        }

        // When the remote configuration's data exchange flag is true, no upload thread is started.
        if (RemoteConfigStore.INSTANCE.getConfigurations().getDataExchange()) {
            return;
        }

        // A new thread is created on every call, so the caller is never blocked by file reads or
        // request building.
        final Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the class object makes calls from any instance run one after another.
                // A waiting run lists the files again, and by then the files queued by the earlier
                // run are hidden.
                synchronized (CollisionDataUploader.class) {
                    try {
                        final ArrayList<String> filePaths = listCollisionFilePaths(context, "");
                        if (filePaths.size() > 0) {
                            DiagnosticLogger.logDebugTagged("CDUH", "uploadAllCollisionFiles", "Need to upload " + filePaths.size() + " files");
                            for (final String filePath : filePaths) {
                                final File file = new File(filePath);
                                // An exception thrown outside uploadCollisionFile's own try block,
                                // such as from reading the file, reaches the catch below and ends
                                // the loop. The remaining files stay visible for the next run.
                                uploadCollisionFile(context, file);
                            }
                        }
                    } catch (final Exception e) {
                        DiagnosticLogger.logWithLevel(true, "CDUH", "uploadAllCollisionFiles", "Exception :" + e.getLocalizedMessage());
                    }
                }
            }
        });
        uploadThread.start();
    }

    /**
     * createJsonHeaders:
     * This method creates jsonHeaders to be used for uploading collision data.
     */
    private HashMap<String, String> createJsonHeaders() {
        final HashMap<String, String> jsonHeaders = new HashMap<>();

        jsonHeaders.put("Content-Type", "application/json");
        return jsonHeaders;
    }

    /**
     * logMessage:
     * Log with tag
     */
    private void logMessage(Context context, String message) {
        // The message goes to both the user-facing log and the diagnostic log under the same tag.
        DebugLog.handleUserFriendlyLog("\n" + message + "\n", context);
        DiagnosticLogger.logDebug("CDUH", message);
    }

    /**
     * unHideCollisionFile:
     * Un-hide a given collision file
     */
    private void unhideCollisionFile(final File file) {

        try {
            // This name must match the one hideCollisionFile and deleteCollisionFile build, or the
            // rename back would find nothing.
            final File hidden = new File(FileNames.getCollisionContextDir() + "." + file.getName());
            final File visibleFile = new File(file.getAbsolutePath());
            if (hidden.exists()) {
                hidden.renameTo(visibleFile);
                DiagnosticLogger.logDebugToFile(true, "CDUH", "unHideCollisionFile", "Unhide file " + file.getName());
            } else {
                DiagnosticLogger.logDebugTagged("CDUH", "unHideCollisionFile", "File doesn't exist");
            }
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("CDUH", "unHideCollisionFile", "Exception :" + e.getLocalizedMessage());
        }
    }

    /**
     * uploadCollisionFile:
     * This method uploads an individual collision data file
     *
     * @param context context
     * @param file    file to upload
     */
    private void uploadCollisionFile(final Context context, final File file) {
        if (file == null || !file.exists()) {
            return;
        }

        final TripManager tripManager = new TripManager(context, null, DataStore.getApplicationPath(context));

        final String collisionJsonStr = tripManager.readTripData(file.getAbsolutePath());
        // An empty file or the literal text "null" is skipped without hiding it, so it is read
        // again on every run.
        if (DebugLog.isEmpty(collisionJsonStr) || collisionJsonStr.equalsIgnoreCase("null")) {
            return;
        }

        try {
            final HashMap<String, String> jsonHeader = createJsonHeaders();
            // If the header cannot be built, the request is not sent and the file stays visible to
            // be retried.
            final HashMap<String, String> authHeader = createAuthHeaders();
            if (authHeader == null) {
                logMessage(context, "Error: Unable to create Http Header to upload Collision data.");
                return;
            }

            // A null URL stops the upload before the file is hidden.
            String baseUrl = EndpointResolver.INSTANCE.resolveEndpointUrl("events");
            if (baseUrl == null) {
                DiagnosticLogger.logWithLevel(true, "CDUH", "uploadCollisionFile", "Error: Unable to find the url.");
                return;
            }

            // The body is the JSON string's bytes in the platform default charset, which is UTF-8
            // on Android. The request may use any network, is sent immediately and is allowed one
            // retry.
            final DeRequest authenticatedRequest = new DeRequest.Builder(
                    UploadPayloadType.COLLISION_PAYLOAD,
                    HttpMethod.POST,
                    authHeader,
                    jsonHeader,
                    collisionJsonStr.getBytes(),
                    null,
                    false,
                    baseUrl)
                    .setNetwork(NetworkType.ANY)
                    .setPolicy(RequestDeliveryMode.IMMEDIATE)
                    .setRetryCount(1)
                    .build();

            if (authenticatedRequest != null) {
                // addRequest reports whether the request was queued. The callback below runs later
                // with the delivery result.
                final boolean isAdded = NetworkControllerManager.getInstance().addRequest(context, authenticatedRequest,
                        new NetworkControllerManager.ResultCallback() {
                            @Override
                            public void onResult(UploadPayload uploadPayload, Context context) {
                                String resultStatus =
                                        uploadPayload.getOptions().isSuccessful()
                                                + "; "
                                                + uploadPayload.getOptions().getMessage()
                                                + "; "
                                                + uploadPayload.getContentType();

                                DiagnosticLogger.logDebugTagged("CDUH", "uploadCollisionFile:onResult",
                                        resultStatus);

                                // On success the hidden copy is deleted, so the file is never
                                // listed again.
                                if (uploadPayload.getOptions().isSuccessful()) {
                                    DebugLog.handleUserFriendlyLog("Collision Payload Upload Success - " + file.getName() + "\n", context);
                                    deleteCollisionFile(file);
                                    FileNames.parseFileNameSecondPart(file.getName());
                                } else {
                                    // A 400 or 413 result is treated as final. The file is deleted
                                    // rather than unhidden so it is not resent on every run.
                                    if (uploadPayload.getRequestType() == 400 || uploadPayload.getRequestType() == 413) {
                                        DiagnosticLogger.logDebugToFile(true, "CDUH", "uploadCollisionFile:onResult",
                                                "Collision Upload failed as HttpCode : " + uploadPayload.getRequestType() + "  for File -" + file.getName());
                                        deleteCollisionFile(file);
                                    } else {
                                        unhideCollisionFile(file); // visible again, so it is listed on the next upload run
                                    }
                                }

                                DebugLog.handleUserFriendlyLog("Upload Collision Data:\n" + resultStatus, context);
                            }
                        });

                // The callback's delete and unhide steps both look for the hidden name, so they
                // rely on this rename having been done.
                if (isAdded) {
                    // hide the file
                    hideCollisionFile(file);
                } else {
                    // A request that was not queued leaves the file visible, and the next run
                    // picks it up.
                    DebugLog.handleUserFriendlyLog("Failed to add the upload Collision Data request\n", context);
                }
            } else {
                DiagnosticLogger.logDebug("CDUH", "uploadCollisionFile: Failed to create upload Collision Data request");
                DebugLog.handleUserFriendlyLog("Failed to create upload Collision Data request\n", context);
            }
        } catch (Exception e) {
            DiagnosticLogger.logTagged("CDUH", "uploadCollisionFile : Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * getCollisionFiles:
     * Return the files from the collision directory, or null if it does not exist
     */
    public static File[] getCollisionFiles() {
        final String path = FileNames.getCollisionContextDir();
        final File folder = new File(path);

        if (folder.exists() && folder.isDirectory()) {
            // listFiles can also return null on an I/O error, and callers treat that like a
            // missing directory.
            return folder.listFiles();
        }

        return null;
    }

    /**
     * hideCollisionFile
     * This function hides a collision file
     */
    private void hideCollisionFile(File file) {
        try {
            final File visibleFile = new File(file.getAbsolutePath());
            // This is the same dot-prefixed name that unhideCollisionFile and deleteCollisionFile
            // look for.
            final File hidden = new File(FileNames.getCollisionContextDir() + "." + file.getName());

            if (visibleFile.exists()) {
                visibleFile.renameTo(hidden);
            } else {
                DiagnosticLogger.logDebugTagged("CDUH", "hideCollisionFile", "File doesn't exist");
            }
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("CDUH", "hideCollisionFile", "Exception :" + e.getLocalizedMessage());
        }
    }

    /**
     * deleteCollisionFile:
     * Deletes a given collision file
     */
    private void deleteCollisionFile(final File file) {
        try {
            // Only the hidden name is deleted. A visible file with the same name is left in place.
            final File hidden = new File(FileNames.getCollisionContextDir() + "." + file.getName());
            if (hidden.exists()) {
                if (!hidden.delete()) {
                    // If immediate deletion fails, the file is scheduled for deletion when the VM
                    // exits, and the log line below is written. A successful delete returns
                    // without logging.
                    hidden.deleteOnExit();
                } else {
                    return;
                }
            } else {
                DiagnosticLogger.logDebugTagged("CDUH", "deleteCollisionFile",
                        "File doesn't exist");
                return;
            }

            DiagnosticLogger.logDebugTagged("CDUH", "deleteCollisionFile", "" + "Deleting file - " + file.getName());
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("CDUH", "deleteCollisionFile", "Exception :" + e.getLocalizedMessage());
        }
    }
}
