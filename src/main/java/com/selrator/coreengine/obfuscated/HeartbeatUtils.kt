/*
 * Helpers for reporting status: they count cached trip files, read a file into a single string,
 * reset stored trip and exception counters, and report location and activity permission states as
 * enum names.
 */
package com.selrator.coreengine.obfuscated

import android.Manifest
import android.content.Context
import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

internal object HeartbeatUtils {

    // Returns the number of trips stored locally. If an exception is thrown, the method returns -1.
    fun getCachedTripCount(context: Context): Int {
        return try {
            val path = DataStore.getApplicationPath(context)
            // The count is the number of files TripFileUtils finds under the application path.
            val fileList = TripFileUtils.getTripFiles(path)
            fileList.size
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(true, "HeartbeatUtils", "cachedTripCount", "Exception: ${e.localizedMessage}")
            -1
        }
    }

    @Throws(IOException::class)
    fun readFileContents(videoFile: File): String {
        // Reads in the platform default charset; readLine drops line endings and lines are joined
        // with no separator, so "a\nb\n" becomes "ab".
        val fis = FileInputStream(videoFile)
        val bufferedFileReader = BufferedReader(InputStreamReader(fis))
        val stringBuilder = StringBuilder()
        var line: String?
        var isFinished = false
        while (!isFinished) {
            line = bufferedFileReader.readLine()
            if (line == null) {
                isFinished = true
            } else {
                stringBuilder.append(line)
            }
        }

        bufferedFileReader.close()
        fis.close()
        return stringBuilder.toString()
    }

    fun resetTripCounters(context: Context?) {
        // With a null context nothing is reset.
        context?.let {
            PreferenceHelper.putToPreference(context, "TOTAL_RECORDED_TRIP_COUNT", 0)
            PreferenceHelper.putToPreference(context, "INVALID_TRIP_COUNT", 0)
            PreferenceHelper.putToPreference(context, "UPLOADED_TRIP_COUNT", 0)

            PreferenceHelper.putToPreference(context, "EXCEPTION_COUNT", 0)
            PreferenceHelper.putToPreference(context, "EXCEPTION_MESSAGE", "")
            PreferenceHelper.putToPreference(context, "EXCEPTION_NAME", "")
        }
    }

    fun getLocationPermissionStatus(context: Context): String {
        // The result is the enum constant's name, for example "WHILE_APP_IN_USE".
        return when {
            // Above Android P (API 28), background location is a separate permission: a background
            // grant means ALWAYS, and fine location alone means WHILE_APP_IN_USE.
            Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> {
                when {
                    DebugLog.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, context) -> {
                        PermissionState.ALWAYS
                    }

                    DebugLog.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, context) -> {
                        PermissionState.WHILE_APP_IN_USE
                    }

                    else -> {
                        PermissionState.DENY
                    }
                }
            }

            else -> {
                when {
                    // On P and lower there is no separate background permission, so fine location
                    // counts as ALWAYS; coarse-only access is DENY in both branches.
                    DebugLog.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, context) -> {
                        PermissionState.ALWAYS
                    }

                    else -> {
                        PermissionState.DENY
                    }
                }
            }
        }.toString()
    }

    fun getActivityPermissionStatus(context: Context): String {
        return when {
            // This check yields only ALLOW or DENY; ALWAYS and WHILE_APP_IN_USE are used only by
            // the location check.
            DebugLog.hasPermission(Manifest.permission.ACTIVITY_RECOGNITION, context) -> {
                PermissionState.ALLOW
            }

            else -> {
                PermissionState.DENY
            }
        }.toString()
    }

    enum class PermissionState {
        ALLOW,
        ALWAYS,
        WHILE_APP_IN_USE,
        DENY
    }
}
