package com.selrator.appex.data

import android.content.Context
import androidx.annotation.RawRes
import com.selrator.appex.core.io.copyInputStreamToFile
import com.selrator.appex.driving.mock.MockConfig
import com.selrator.appex.driving.mock.MockFileProvider
import com.selrator.appex.driving.mock.MockFileProviderAssetImpl
import com.selrator.appex.driving.mock.MockFileProviderResourceImpl
import com.selrator.appex.driving.mock.MockFileProviderStorageImpl
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Locale

/**
 * Holds one optional provider per sensor; writeFilesToMockDirectory copies them into mockDirectory
 * under fixed file names.
 */
class ArityMockConfig internal constructor(
    override val mockDirectory: String,
    override val isFastMock: Boolean,
    override val cadence: Double,
    override val accelerometerFile: MockFileProvider?,
    override val gravityFile: MockFileProvider?,
    override val locationFile: MockFileProvider?,
    override val motionFile: MockFileProvider?,
    override val transitionFile: MockFileProvider?
) : MockConfig {

    /**
     * Each sensor has a single slot, so a later add for the same sensor replaces the earlier
     * provider whatever its source.
     */
    class Builder(private val context: Context) {

        private companion object {
            @Deprecated("File location will be determined by the SDK.")
            const val MOCK_FOLDER: String = "mock_trip"

            @Deprecated("0.1 2Hz")
            const val DEFAULT_CADENCE: Double = 0.1
        }

        private val separator = File.separator
        /**
         * Always ends with a separator, giving "<filesDir>/mock_trip/".
         */
        private val mockDirectory =
            context.filesDir.absolutePath + separator + MOCK_FOLDER + separator
        private var isFastMock: Boolean = false
        private var cadence: Double = DEFAULT_CADENCE
        private var accelerometerFile: MockFileProvider? = null
        private var gravityFile: MockFileProvider? = null
        private var locationFile: MockFileProvider? = null
        private var motionFile: MockFileProvider? = null
        private var transitionFile: MockFileProvider? = null

        /**
         * Each convertToStream call returns a fresh stream, so the content can be read more than
         * once; text is encoded as UTF-8.
         */
        private fun customContentProvider(content: String): MockFileProvider = object : MockFileProvider {
            override fun convertToStream(): InputStream {
                val byteArray = content.toByteArray()
                return ByteArrayInputStream(byteArray)
            }
        }

        /**
         * Called with no argument this enables fast mock.
         */
        fun setFastMock(isFastMock: Boolean = true) = this.apply { this.isFastMock = isFastMock }

        /**
         * Sets the cadence.
         */
        fun setCadence(cadence: Double) = this.apply { this.cadence = cadence }

        /**
         * Registers the accelerometer, gravity, location, motion and transition files
         * found by name in a folder on the Android device
         */
        fun addDirectory(directoryPath: String): Builder {
            // First check if the directory contains files
            val fileArray = File(directoryPath).listFiles()
            // listFiles returns null when the path is not a readable directory, and then nothing
            // is registered. Its order is unspecified, so if several files match one sensor, the
            // one listed last wins.
            fileArray?.forEach { file: File ->
                when {
                    // Matching is a case-insensitive "contains", not an ends-with test. The first
                    // matching branch wins, so a name containing both "_accelerometer" and
                    // "_gravity" is taken as accelerometer. Files matching no branch are ignored.
                    file.name.lowercase(Locale.ROOT).contains(ACCELEROMETER_SUFFIX.lowercase(Locale.ROOT)) ->
                        addAccelerometerFile(file.absolutePath)
                    file.name.lowercase(Locale.ROOT).contains(GRAVITY_SUFFIX.lowercase(Locale.ROOT)) ->
                        addGravityFile(file.absolutePath)
                    file.name.lowercase(Locale.ROOT).contains(LOCATION_SUFFIX.lowercase(Locale.ROOT)) ->
                        addLocationFile(file.absolutePath)
                    file.name.lowercase(Locale.ROOT).contains(MOTION_SUFFIX.lowercase(Locale.ROOT)) ->
                        addMotionFile(file.absolutePath)
                    file.name.lowercase(Locale.ROOT).contains(TRANSITION_SUFFIX.lowercase(Locale.ROOT)) ->
                        addTransitionFile(file.absolutePath)
                }
            }

            return this
        }

        /**
         * Registers the accelerometer, gravity, location, motion and transition files
         * found by name in a folder of the assets directory
         *
         * @param assetDirectoryPath Path within the Assets folder
         */
        @Throws(IOException::class)
        fun addAssetDirectory(assetDirectoryPath: String): Builder {
            // Attempt to scan the assets directory to collect all potential asset files that can be
            // used to drive a driving simulation
            context.assets.list(assetDirectoryPath)?.forEach { fileIt ->
                val assetFullPath = when {
                    // Avoids a doubled separator: "mock" and "trip_Location.csv" give
                    // "mock/trip_Location.csv", as does "mock/".
                    assetDirectoryPath.endsWith(separator) ->
                        assetDirectoryPath + fileIt
                    else ->
                        assetDirectoryPath + separator + fileIt
                }
                when {
                    // Same first-match, case-insensitive rules as addDirectory; AssetManager.list
                    // can throw IOException for an unreadable path.
                    fileIt.lowercase(Locale.ROOT)
                        .contains(ACCELEROMETER_SUFFIX.lowercase(Locale.ROOT)) ->
                        addAccelerometerFileFromAssets(assetFullPath)
                    fileIt.lowercase(Locale.ROOT)
                        .contains(GRAVITY_SUFFIX.lowercase(Locale.ROOT)) ->
                        addGravityFileFromAssets(assetFullPath)
                    fileIt.lowercase(Locale.ROOT)
                        .contains(LOCATION_SUFFIX.lowercase(Locale.ROOT)) ->
                        addLocationFileFromAssets(assetFullPath)
                    fileIt.lowercase(Locale.ROOT)
                        .contains(MOTION_SUFFIX.lowercase(Locale.ROOT)) ->
                        addMotionFileFromAssets(assetFullPath)
                    fileIt.lowercase(Locale.ROOT)
                        .contains(TRANSITION_SUFFIX.lowercase(Locale.ROOT)) ->
                        addTransitionFileFromAssets(assetFullPath)
                }
            }

            return this
        }

        /**
         * The path is stored as given; it is not checked here for existence.
         */
        fun addAccelerometerFile(fileLocation: String) = this.apply {
            accelerometerFile = MockFileProviderStorageImpl(fileLocation)
        }

        /**
         * Add accelerometer file from the app assets folder
         *
         * @param assetName Accelerometer file name
         */
        fun addAccelerometerFileFromAssets(assetName: String) = this.apply {
            accelerometerFile = MockFileProviderAssetImpl(context, assetName)
        }

        /**
         * Add accelerometer file from the app resources folder
         *
         * @param rawResId Raw resource id of accelerometer file
         */
        fun addAccelerometerFileFromResources(@RawRes rawResId: Int) = this.apply {
            accelerometerFile = MockFileProviderResourceImpl(context, rawResId)
        }

        /**
         * Add accelerometer file from string content
         *
         * @param fileContent Accelerometer file content
         */
        fun addAccelerometerFileFromStringContent(fileContent: String) = this.apply {
            accelerometerFile = customContentProvider(fileContent)
        }

        fun addGravityFile(fileLocation: String) = this.apply {
            gravityFile = MockFileProviderStorageImpl(fileLocation)
        }

        /**
         * Add gravity file from the app assets folder
         *
         * @param assetName Gravity file name
         */
        fun addGravityFileFromAssets(assetName: String) = this.apply {
            gravityFile = MockFileProviderAssetImpl(context, assetName)
        }

        /**
         * Add gravity file from the app resources folder
         *
         * @param rawResId Raw resource id of gravity file
         */
        fun addGravityFileFromResources(@RawRes rawResId: Int) = this.apply {
            gravityFile = MockFileProviderResourceImpl(context, rawResId)
        }

        /**
         * Add gravity file from string content
         *
         * @param fileContent Gravity file content
         */
        fun addGravityFileFromStringContent(fileContent: String) = this.apply {
            gravityFile = customContentProvider(fileContent)
        }

        fun addLocationFile(fileLocation: String) = this.apply {
            locationFile = MockFileProviderStorageImpl(fileLocation)
        }

        /**
         * Add location file from the app assets folder
         *
         * @param assetName Location file name
         */
        fun addLocationFileFromAssets(assetName: String) = this.apply {
            locationFile = MockFileProviderAssetImpl(context, assetName)
        }

        /**
         * Add location file from the app resources folder
         *
         * @param rawResId Raw resource id of location file
         */
        fun addLocationFileFromResources(@RawRes rawResId: Int) = this.apply {
            locationFile = MockFileProviderResourceImpl(context, rawResId)
        }

        /**
         * Add location file from string content
         *
         * @param fileContent Location file content
         */
        fun addLocationFileFromStringContent(fileContent: String) = this.apply {
            locationFile = customContentProvider(fileContent)
        }

        fun addMotionFile(fileLocation: String) = this.apply {
            motionFile = MockFileProviderStorageImpl(fileLocation)
        }

        /**
         * Add motion file from the app assets folder
         *
         * @param assetName Motion file name
         */
        fun addMotionFileFromAssets(assetName: String) = this.apply {
            motionFile = MockFileProviderAssetImpl(context, assetName)
        }

        /**
         * Add motion file from the app resources folder
         *
         * @param rawResId Raw resource id of motion file
         */
        fun addMotionFileFromResources(@RawRes rawResId: Int) = this.apply {
            motionFile = MockFileProviderResourceImpl(context, rawResId)
        }

        /**
         * Add motion file from string content
         *
         * @param fileContent Motion file content
         */
        fun addMotionFileFromStringContent(fileContent: String) = this.apply {
            motionFile = customContentProvider(fileContent)
        }

        fun addTransitionFile(fileTransition: String) = this.apply {
            transitionFile = MockFileProviderStorageImpl(fileTransition)
        }

        /**
         * Add transition file from the app assets folder
         *
         * @param assetName Transition file name
         */
        fun addTransitionFileFromAssets(assetName: String) = this.apply {
            transitionFile = MockFileProviderAssetImpl(context, assetName)
        }

        /**
         * Add transition file from the app resources folder
         *
         * @param rawResId Raw resource id of transition file
         */
        fun addTransitionFileFromResources(@RawRes rawResId: Int) = this.apply {
            transitionFile = MockFileProviderResourceImpl(context, rawResId)
        }

        /**
         * Add transition file from string content
         *
         * @param fileContent Transition file content
         */
        fun addTransitionFileFromStringContent(fileContent: String) =
            this.apply { transitionFile = customContentProvider(fileContent) }

        /**
         * Sensors never set stay null and are skipped when files are written.
         */
        fun build() = ArityMockConfig(
            mockDirectory,
            isFastMock,
            cadence,
            accelerometerFile,
            gravityFile,
            locationFile,
            motionFile,
            transitionFile
        )
    }

    private companion object {
        /**
         * Only the suffix constants are used for matching; the file name constants are kept for
         * reference.
         */
        const val ACCELEROMETER_SUFFIX: String = "_Accelerometer"
        @Deprecated("https://docs.example/sdk-android/mockdriving.html#sensor-files-driving-simulation-name-conventions")
        const val ACCELEROMETER_FILE_NAME: String = "${ACCELEROMETER_SUFFIX}.csv"

        const val GRAVITY_SUFFIX: String = "_Gravity"
        @Deprecated("https://docs.example/sdk-android/mockdriving.html#sensor-files-driving-simulation-name-conventions")
        const val GRAVITY_FILE_NAME: String = "${GRAVITY_SUFFIX}.txt"

        const val LOCATION_SUFFIX: String = "_Location"
        @Deprecated("https://docs.example/sdk-android/mockdriving.html#sensor-files-driving-simulation-name-conventions")
        const val LOCATION_FILE_NAME: String = "${LOCATION_SUFFIX}.csv"

        const val MOTION_SUFFIX: String = "_Motion"
        @Deprecated("https://docs.example/sdk-android/mockdriving.html#sensor-files-driving-simulation-name-conventions")
        const val MOTION_FILE_NAME: String = "${MOTION_SUFFIX}.txt"

        const val TRANSITION_SUFFIX: String = "_Transition"
        @Deprecated("https://docs.example/sdk-android/mockdriving.html#sensor-files-driving-simulation-name-conventions")
        const val TRANSITION_FILE_NAME: String = "${TRANSITION_SUFFIX}.txt"
    }

    /**
     * Deletes all files from the mock trip directory.
     */
    private fun clearDestinationDirectory() {
        // Only direct children are removed. delete fails on a non-empty subdirectory and its
        // result is ignored, so such entries remain.
        File(mockDirectory).listFiles()?.forEach {
            it.delete()
        }
    }

    private fun saveFile(
        mockProvider: MockFileProvider?,
        extension: String
    ) {
        // A null provider writes nothing. use closes the stream even when the copy throws.
        mockProvider?.convertToStream()?.use {
            // Despite its name, extension is the whole file name inside mockDirectory.
            val file = File(mockDirectory, extension)
            file.copyInputStreamToFile(it)
        }
    }

    /**
     * Override toString method to send the Mock config details data
     * when the class instance is passed to the string function
     */
    override fun toString(): String {
        // Providers are shown through their own toString.
        return "Mock Config: \n" +
                "Directory: $mockDirectory\n" +
                "Fast Mock?: $isFastMock\n" +
                "Cadence: $cadence\n" +
                "Accelerometer File: $accelerometerFile\n" +
                "Gravity File: $gravityFile\n" +
                "Location File: $locationFile\n" +
                "Motion File: $motionFile"
    }

    /**
     * Creates the mock trip directory and copies the provided files to that location.  Files
     * are named according to the various ACCELEROMETER_FILE_NAME, etc. conventions
     */
    override fun writeFilesToMockDirectory() {
        // Creates the directory before clearing it, and its result is not checked.
        File(mockDirectory).mkdirs()
        // Clearing before saving means a sensor left null in this config leaves no file behind
        // from a previous write.
        clearDestinationDirectory()
        // These names equal the *_FILE_NAME constants, e.g. "_Accelerometer.csv".
        saveFile(this.accelerometerFile, "_Accelerometer.csv")
        saveFile(this.gravityFile, "_Gravity.txt")
        saveFile(this.locationFile, "_Location.csv")
        saveFile(this.motionFile, "_Motion.txt")
        saveFile(this.transitionFile, "_Transition.txt")
    }
}
