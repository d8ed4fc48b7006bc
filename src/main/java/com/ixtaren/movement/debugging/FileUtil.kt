package com.ixtaren.movement.debugging

import java.io.File
import java.io.IOException

/**
 * Creates this file, making missing parent directories first.
 * Returns false if the file already exists or could not be created.
 */
fun File.create(): Boolean {
    // An existing file counts as failure, so callers never reuse an old file.
    if (exists()) {
        return false
    }
    parentFile?.run {
        if (!exists() && !mkdirs()) {
            return false
        } else if (!isDirectory) {
            return false
        }
    }
    return try {
        createNewFile()
    } catch (e: IOException) {
        false
    }
}
