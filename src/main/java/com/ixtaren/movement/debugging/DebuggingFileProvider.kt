/*
 * Provides helpers that place files in a "shared" folder under the app's external files directory
 * and turn files into content URIs. The URI authority is the package name plus a fixed suffix.
 */
package com.ixtaren.movement.debugging

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

class DebuggingFileProvider : FileProvider() {

    companion object {
        @JvmStatic
        fun getUriForFile(context: Context, file: File): Uri {
            val authority = context.packageName + ".pilgrimsdk.debugging.log.email.provider"
            return FileProvider.getUriForFile(context, authority, file)
        }

        fun copyToFileProvider(context: Context, file: File, db: String): File {
            val sharedDir = File(context.getExternalFilesDir(null), "shared")
            // Overwrite is true, so an existing file named db in the shared folder is replaced,
            // and the new copy is returned.
            return file.copyTo(File(sharedDir, db), true)
        }

        fun createSharedFile(context: Context, name: String): File? {
            val sharedDir = File(context.getExternalFilesDir(null), "shared")
            val file = File(sharedDir, name)
            if (file.create()) {
                return file
            }
            return null
        }
    }
}
