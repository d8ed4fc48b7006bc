package testsupport

import android.app.Application
import android.content.Context
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.ccmd.ui.AppInfo
import com.quaridor.ccmd.ui.CcmdActivity
import com.google.firebase.FirebaseApp
import java.io.File
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Set-up and tear-down the test classes share behind the CcmdApplication stop.
 */
object AppUnderTest {

    /** A CcmdApplication on the test application's context, attached as the system attaches one. */
    @JvmStatic
    fun attachedCcmdApplication(app: Application): CcmdApplication = CcmdApplication().also {
        ReflectionHelpers.callInstanceMethod<Unit>(it, "attachBaseContext", ClassParameter.from(Context::class.java, app.baseContext))
    }

    /**
     * Stops the page activity and clears the statics holding it: its receivers stay in the app-wide
     * broadcast manager until it stops, and the next test classes' actions would still reach it.
     */
    @JvmStatic
    fun stopPageActivity() {
        CcmdActivity.instance?.onStop()
        CcmdActivity.instance = null
        AppInfo.getInstance().setActivity(null)
    }

    /**
     * Creates the manifest's FirebaseInitProvider, as the system creates a process's providers
     * before Application.onCreate (Robolectric creates one only when its authority is first
     * resolved): it starts FirebaseApp, and with it Crashlytics, from the google-services strings.
     */
    @JvmStatic
    fun startFirebase(app: Application) {
        app.contentResolver.acquireContentProviderClient(app.packageName + ".firebaseinitprovider")!!.close()
    }

    /**
     * The non-fatal events Crashlytics has queued (written in its open sessions, in the context
     * FirebaseApp started with) whose text holds [text]: waits up to five seconds, as Crashlytics
     * writes them on its own worker thread.
     */
    @JvmStatic
    fun queuedCrashlyticsEvents(text: String): List<String> {
        val root = FirebaseApp.getInstance().applicationContext.filesDir
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            val events = root.walk().filter { it.isFile && it.name.startsWith("event") && it.path.contains("crashlytics") }.map { it.readText() }
                .filter { it.contains(text) }.toList()
            if (events.isNotEmpty() || System.currentTimeMillis() > deadline) return events
            Thread.sleep(50)
        }
    }
}
