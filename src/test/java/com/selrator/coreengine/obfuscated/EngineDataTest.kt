package com.selrator.coreengine.obfuscated

import android.app.Application
import android.provider.Settings
import com.google.gson.Gson
import com.selrator.coreengine.driving.CoreEngineManager
import java.io.File
import java.io.PrintWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** The engine's trip and location files, its trip configuration copy and its collision filters. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EngineDataTest {

    // Each file type reads back what its writer wrote: the preamble points (type 11, appended, as
    // LocationFileWriter writes them) and a trip file written afresh (type 8).
    @Test
    fun eachFileTypeReadsBackWhatItsWriterWrote() {
        val app = RuntimeEnvironment.getApplication()
        // the device id that the file key is derived from, as DrivingTestSetUp gives it
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60")
        ReflectionHelpers.setStaticField(CoreEngineManager::class.java, "appContext", app)
        fun write(file: File, append: Boolean, type: Int, text: String) =
            PrintWriter(CryptoManager.openEncryptStream(file, append, type)!!).use { it.print(text) }
        fun read(file: File, type: Int) = CryptoManager.openDecryptStream(file, type)!!.reader().readText()
        try {
            val points = File(app.filesDir, "points").also { it.createNewFile() }
            write(points, true, 11, "51.50,-0.12,13.4,5.0\n")
            write(points, true, 11, "51.51,-0.13,14.0,5.0\n")
            assertEquals("51.50,-0.12,13.4,5.0\n51.51,-0.13,14.0,5.0\n", read(points, 11))

            val trip = File(app.filesDir, "trip")
            write(trip, false, 8, "trip start and first points\n")
            assertEquals("trip start and first points\n", read(trip, 8))
        } finally {
            ReflectionHelpers.setStaticField(CoreEngineManager::class.java, "appContext", null)
        }
    }

    // A copy of the trip configuration changes without changing the original.
    @Test
    fun configurationCopyIsItsOwnObject() {
        val payload = TripConfigPayload()
        val copy = ReflectionHelpers.callInstanceMethod<TripConfigPayload>(payload, "clone")
        copy.setGap("2")
        assertFalse(Gson().toJson(payload).contains("gap"))
    }

    // Without enough location data around the event the ski filter cannot decide, logger or not.
    @Test
    fun skiFilterWithoutLocationDataSaysNo() {
        assertFalse(SkiCollisionFilter().classifyTelematicsSki(DriveState(), null, ArrayList(), null, null, 0f, null))
    }
}
