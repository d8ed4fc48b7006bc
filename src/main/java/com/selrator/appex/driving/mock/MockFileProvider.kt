package com.selrator.appex.driving.mock

import java.io.InputStream

/**
 * A source of one recorded sensor file for a mock trip (asset, raw resource or file on storage).
 */
interface MockFileProvider {
    /**
     * Opens a new stream on the file; the caller closes it.
     */
    fun convertToStream(): InputStream
}
