/*
 * Supplies mock file data by opening a raw resource, identified by its id, from the app's
 * resources.
 */
package com.selrator.appex.driving.mock

import android.content.Context
import java.io.InputStream

internal class MockFileProviderResourceImpl(
    private val context: Context,
    val fileResourceId: Int
) : MockFileProvider {
    /**
     * Each call opens a new stream, which the caller must close.
     */
    override fun convertToStream(): InputStream {
        return context.resources.openRawResource(fileResourceId)
    }

    override fun toString(): String {
        return "Mock File Resource Provider: $fileResourceId"
    }
}
