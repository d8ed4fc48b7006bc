/*
 * Shared helpers for the Robolectric tests. They build a CcmdApplication on the test application's
 * context, stop the page activity between tests, start Firebase from its manifest provider, read
 * the events Crashlytics has written to disk, and drive a link through the system into the
 * activity it resolves to. They work through reflection, Robolectric shadows and files and keep no
 * state of their own. openThroughTheSystem alone changes a static, and it removes its entry again
 * before it returns.
 */
package testsupport

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.app.JobIntentService
import app.data.JsonData
import app.data.PageCache2
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.ccmd.data.content.ContentRepoServiceKotlin
import com.quaridor.ccmd.ui.AppInfo
import com.quaridor.ccmd.ui.CcmdActivity
import com.google.firebase.FirebaseApp
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Set-up and tear-down the test classes share behind the CcmdApplication stop.
 */
object AppUnderTest {

    /** A CcmdApplication on the test application's context, attached as the system attaches one. */
    @JvmStatic
    fun attachedCcmdApplication(app: Application): CcmdApplication = CcmdApplication().also {
        // attachBaseContext is protected, so it is called by reflection with the test
        // application's base context; onCreate is not run.
        ReflectionHelpers.callInstanceMethod<Unit>(it, "attachBaseContext", ClassParameter.from(Context::class.java, app.baseContext))
    }

    /**
     * Stops the page activity and clears the statics holding it: its receivers stay in the app-wide
     * broadcast manager until it stops, and the next test classes' actions would still reach it.
     */
    @JvmStatic
    fun stopPageActivity() {
        // instance is null when no page activity is up, and then only the statics are cleared.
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
        // Resolving the authority makes Robolectric create the provider; the client is closed at
        // once, since only the creation is needed.
        app.contentResolver.acquireContentProviderClient(app.packageName + ".firebaseinitprovider")!!.close()
    }

    /**
     * The non-fatal events Crashlytics has queued (written in its open sessions, in the context
     * FirebaseApp started with) whose text holds [text]: waits up to five seconds, as Crashlytics
     * writes them on its own worker thread.
     */
    @JvmStatic
    fun queuedCrashlyticsEvents(text: String): List<String> {
        // Reads the files directory of the context FirebaseApp holds, which is where Crashlytics
        // writes its files.
        val root = FirebaseApp.getInstance().applicationContext.filesDir
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            // Reads whole every file under a crashlytics path whose name starts with event; the
            // text filter keeps the events this test produced.
            val events = root.walk().filter { it.isFile && it.name.startsWith("event") && it.path.contains("crashlytics") }.map { it.readText() }
                .filter { it.contains(text) }.toList()
            // Returns as soon as one event matches, or else whatever was found once five seconds
            // have passed, which is empty if nothing matched.
            if (events.isNotEmpty() || System.currentTimeMillis() > deadline) return events
            Thread.sleep(50)
        }
    }

    /**
     * A link handed to the system, as a tap on a notification or a browser hands it: the activity
     * the package manager resolves it to is started with it. The splash's Branch session answers
     * and queues the content fetch with the launch data; Robolectric keeps no job's work, so the
     * job is queued through JobIntentService's pre-O enqueuer, which starts the service with its
     * work. The content build stops in the configuration: the test hands on its end, the
     * FETCH_CONTENT_FINISHED that carries the queued launch data. Returns what the splash started.
     */
    @JvmStatic
    fun openThroughTheSystem(app: Application, link: Intent): Intent {
        val job = ComponentName(app, ContentRepoServiceKotlin::class.java)
        // JobIntentService keeps one enqueuer per component in this static map. Placing the compat
        // enqueuer there first makes the job's work start the service instead of scheduling a job.
        val enqueuers = ReflectionHelpers.getStaticField<MutableMap<ComponentName, Any>>(JobIntentService::class.java, "sClassWorkEnqueuer")
        enqueuers[job] = ReflectionHelpers.callConstructor(Class.forName("androidx.core.app.JobIntentService\$CompatWorkEnqueuer"),
            ClassParameter.from(Context::class.java, app), ClassParameter.from(ComponentName::class.java, job))
        try {
            // The link must resolve to an activity or the !! throws; MATCH_DEFAULT_ONLY keeps to
            // activities that accept implicit intents, as a launch from outside would.
            val resolved = app.packageManager.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(resolved.name) as Class<Activity>
            // The link is copied with the resolved class set explicitly, and setup takes the
            // activity through create, start and resume.
            val activity = Robolectric.buildActivity(activityClass, Intent(link).setClassName(app, resolved.name)).setup().get()
            // Allows up to twenty seconds for a started service aimed at the content job, draining
            // the main looper on each pass so the splash's callbacks can run.
            val deadline = System.currentTimeMillis() + 20000
            var work: Intent? = null
            while (work == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
                // Pops every started service recorded so far and keeps the first one aimed at the
                // job; the rest are discarded.
                work = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component == job }
            }
            checkNotNull(work) { "${resolved.name} queued no content fetch (no Branch answer)" }
            // Passes the launch data carried by the queued work to the fetch-finished broadcast,
            // since the content build stops before sending it.
            PageCache2.getInstance().broadcastFetchFinished(false, JsonData(work.getStringExtra("com.quaridor.ccmd.data.extra.LAUNCH_DATA")))
            shadowOf(Looper.getMainLooper()).idle()
            // The next activity the splash started, or null if it started none.
            return shadowOf(activity).nextStartedActivity
        } finally {
            // Runs even when the wait fails, so later tests queue the job through the usual
            // enqueuer.
            enqueuers.remove(job)
        }
    }
}
