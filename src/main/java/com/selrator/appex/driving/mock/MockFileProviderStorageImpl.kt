/*
 * Supplies mock file data by opening a file at a path on device storage.
 */
package com.selrator.appex.driving.mock

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

internal class MockFileProviderStorageImpl(
    val fileLocation: String
) : MockFileProvider {
    override fun convertToStream(): InputStream {
        // A missing or unreadable file makes FileInputStream throw FileNotFoundException.
        return FileInputStream(File(fileLocation))
    }

    override fun toString(): String {
        return "Mock File Storage Provider: $fileLocation"
    }
}
