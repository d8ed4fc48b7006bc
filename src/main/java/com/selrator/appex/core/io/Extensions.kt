/*
 * Writes the whole input stream into this file, replacing its contents, then returns the same
 * file.
 */
package com.selrator.appex.core.io

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.io.copyTo
import kotlin.io.use

fun File.copyInputStreamToFile(inputStream: InputStream): File {
    FileOutputStream(this).use { outputStream ->
        inputStream.copyTo(outputStream)
    }

    return this
}
