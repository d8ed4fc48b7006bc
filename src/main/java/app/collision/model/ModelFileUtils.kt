/*
 * Locates the model file for collision detection. selectModelUri picks a model from the downloaded
 * URIs and uses getFileFromUri to keep only files that exist locally. getLocalModelFileUri offers
 * the copy in internal storage as the alternative.
 */
package app.collision.model

import android.content.Context
import com.selrator.collisionevent.configuration.ModelParameters
import java.io.File
import java.net.URI

/**
 * Finds the TensorFlow Lite model to load: one of the event's downloaded files, or the model kept
 * in the app's files directory under the default model name.
 */
class ModelFileUtils private constructor() {

    /**
     * The file a file: URI names, or null when the URI is null, not a file URI or the file is
     * missing.
     */
    fun getFileFromUri(uri: URI?): File? {
        if (uri == null) return null
        return try {
            // File(URI) throws IllegalArgumentException for a URI that is not an absolute,
            // hierarchical file URI, and that case becomes null; a directory also gives null.
            File(uri).takeIf { it.isFile }
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * The first downloaded file that is a ".tflite" model present on disk.
     */
    fun selectModelUri(files: Array<URI>?): URI? =
        files?.firstOrNull { uri ->
            getFileFromUri(uri)?.name?.endsWith(MODEL_EXTENSION, ignoreCase = true) == true
        }

    fun getLocalModelFileUri(context: Context): URI? {
        // The name comes from a newly made ModelParameters, so it is that class's default model
        // name followed by .tflite.
        val file = File(context.filesDir, ModelParameters().modelName + MODEL_EXTENSION)
        return if (file.isFile) file.toURI() else null
    }

    companion object {
        private const val MODEL_EXTENSION = ".tflite"

        @JvmStatic
        val instance: ModelFileUtils = ModelFileUtils()
    }
}
