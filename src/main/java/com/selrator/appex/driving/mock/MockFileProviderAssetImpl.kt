/*
 * Supplies mock file data by opening a named file from the app's bundled assets.
 */
package com.selrator.appex.driving.mock

import android.content.Context
import android.content.res.AssetManager
import java.io.InputStream

internal class MockFileProviderAssetImpl(
    private val context: Context,
    val assetName: String
) : MockFileProvider {
    /**
     * Resolved on first use, so the Context's assets are only read once a stream is requested.
     */
    private val assetManager: AssetManager by lazy {
        context.assets
    }

    override fun convertToStream(): InputStream {
        return assetManager.open(assetName)
    }

    override fun toString(): String {
        return "Mock File Asset Provider: $assetName"
    }
}
