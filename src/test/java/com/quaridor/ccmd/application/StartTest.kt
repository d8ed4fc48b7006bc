/*
 * Follows the app's real start step by step. startBehindTheConfigStop runs
 * CcmdApplication.onCreate until it throws and then runs the remaining initialisers by hand;
 * launchSplash builds the splash screen and waits for it to queue the content job; runContentJob
 * runs that job's work on a worker thread while pumping the main looper; show and dump write out
 * the screen that was reached. The first test stops at the empty configuration. The second seeds
 * cached content into the default preferences, so the job can fall back to it and the start can
 * reach Login. All of this lives in singletons and the main looper, so each helper depends on the
 * ones run before it.
 */
package com.quaridor.ccmd.application

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.JobIntentService
import app.action.ActionRegistry
import app.auth.TokenStore
import app.data.ApiLoader
import app.data.JsonData
import app.data.PageCache2
import app.selleza.SfmcSupport
import app.ui.TypefaceCache
import app.update.RemoteConfigSync
import bridge.ModuleLoader
import com.quaridor.ccmd.core.tools.Size
import com.quaridor.ccmd.data.content.ContentRepoServiceKotlin
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import com.quaridor.ccmd.ui.SplashActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import testsupport.AppUnderTest
import java.io.File

/**
 * The app's start (README "Start"): the real CcmdApplication is created and its onCreate runs until
 * it stops; behind that stop the rest of onCreate's steps run, SplashActivity is launched and the
 * start is followed as far as it goes; the screen it reaches, whose view tree is printed and saved as
 * target/start-screen.png. The second start goes on behind the stops to the first page (Login).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun startStopsInConfigManagerAndSplashWaitsOnTheContent() {
        val app = startBehindTheConfigStop()
        val splash = launchSplash(app)

        // 4. The content sync builds its URL from the configuration, which the first stop left
        // empty: it stops there, and the splash screen stays.
        val contentStop = runContentJob("")
        report("content fetch stops: $contentStop", contentStop)
        // The failure message is compared exactly, so any other exception, or none at all, fails
        // here before the splash is checked.
        assertEquals("no config found", contentStop?.message)
        // No started activity means the splash never moved on, because the content job never
        // announced that it had finished.
        assertNull(shadowOf(splash).nextStartedActivity)

        // The screen reached: the splash screen.
        show(splash.window.decorView, "target/start-screen.png")
    }

    /**
     * Behind the stops to the first page (README "Start", second command): the bundled content,
     * read from the assets as readAssetFile's undecoded call would have read it, is the app's
     * cached project content (the preferences LocalContentRepo writes); the content job runs with
     * the configuration's content URL.
     */
    @Test
    fun behindTheStopsTheBundledContentShowsTheLoginPage() {
        val app = startBehindTheConfigStop()
        // Reads a bundled asset whole; use closes the reader.
        fun asset(name: String) = app.assets.open(name).bufferedReader().use { it.readText() }
        // commit rather than apply, so the preferences are written before the splash and the
        // content job read them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("projectData", asset("App.json"))
            .putString("componentData", asset("Default_Component.json")).commit()
        println("START bundled App.json and Default_Component.json handed to the app as its cached project content")
        val splash = launchSplash(app)

        // 4. The fetch from config.xml's content URL stops in the transport (no answer); the job
        // falls back to the cached content, builds its pages and announces FETCH_CONTENT_FINISHED,
        // on which the splash opens CcmdActivity.
        val url = "http://localhost:8080/content/App.json"
        val contentStop = runContentJob(url)
        // null means the job ended without throwing, even though the fetch itself got no answer.
        assertNull(contentStop)
        println("START content job: no answer from $url (the request stops in OkHttpStack.executeRequest at Integer.parseInt(\"\"))")
        println("START content job: fell back to the cached content, pages built: ${PageCache2.getInstance().pages.keys}")
        val started = shadowOf(splash).nextStartedActivity
        println("START FETCH_CONTENT_FINISHED: SplashActivity started ${started.component!!.shortClassName}")
        // The full class name is compared; the shortClassName printed above is only for the log.
        assertEquals(CcmdActivity::class.java.name, started.component!!.className)

        // 5. CcmdActivity's start page step applies the content's settings, then reads the
        // retailer id from the configuration: "no config found".
        val controller = Robolectric.buildActivity(CcmdActivity::class.java, started)
        // create() throws out of onCreate; the throwable is kept and the same controller carries
        // on with start(), running the lifecycle past the failed step.
        val stop = runCatching { controller.create() }.exceptionOrNull()
        report("CcmdActivity.onCreate stops in loadStartPage, applyRemoteSettings (retailerId from the configuration): $stop", stop)
        // Matching the frame's method name ties the stop to applyRemoteSettings, so any other
        // failure in onCreate fails here.
        assertTrue(stop!!.stackTrace.any { it.methodName == "applyRemoteSettings" })
        val activity = controller.start().get()

        // 6. Behind it, launchTarget's step: GOTO the logged-out default page of the settings.
        println("START behind it: GOTO ${activity.defaultLoggedOutPage} (launchTarget's step)")
        CcmdActionHandler(null, JsonData("{\"cmd\":\"GOTO\",\"target\":\"${activity.defaultLoggedOutPage}\"}"), activity, null).runAction(null)
        // Idling runs the page change that GOTO posted, so currentPageName is read after the
        // change.
        ShadowLooper.idleMainLooper()
        println("START page shown: ${activity.currentPageName}")
        assertEquals("Login", activity.currentPageName)
        // visible() attaches the decor view to a shown window; before it, isShown would not hold
        // for the fields and the screenshot would have no size.
        controller.visible()
        ShadowLooper.idleMainLooper()
        // The !! makes a missing Login page fail here with a NullPointerException.
        val page = PageCache2.getInstance().getPage("Login", null, activity)!!
        for (field in listOf("EmailAddressInput", "PasswordInput", "LoginButton")) {
            // Each field's name is the assertion message, so a failure names the view that is not
            // shown.
            assertTrue(field, page.searchComponent(field, null).viewHolder.view.isShown)
        }
        show(activity.window.decorView, "target/login-screen.png")
    }

    @After
    fun tearDown() {
        // Stops the page activity so that state it left behind does not reach the next test.
        AppUnderTest.stopPageActivity()
    }

    // 1. CcmdApplication.onCreate stops in ConfigManager.init: the undecoded class name. 2. Behind
    // the stop, onCreate's remaining steps in their order.
    private fun startBehindTheConfigStop(): CcmdApplication {
        // The real CcmdApplication, attached to Robolectric's context, so its onCreate can run as
        // far as it gets.
        val app = AppUnderTest.attachedCcmdApplication(RuntimeEnvironment.getApplication())
        val stop = runCatching { app.onCreate() }.exceptionOrNull()
        report("CcmdApplication.onCreate stops: $stop", stop)
        assertTrue(stop is ClassNotFoundException)
        // The exception type plus this frame check tie the stop to ConfigManager's asset loading
        // rather than to any other missing class.
        assertTrue(stop!!.stackTrace.any { it.className.startsWith("app.data.ConfigManager") && it.methodName == "loadConfigFromAssets" })

        // These are onCreate's remaining steps in its own order: registry cleared before the page
        // cache starts, and ModuleLoader.load last, after the services it may use.
        TokenStore.getInstance().init()
        Size.init(app.resources.displayMetrics)
        TypefaceCache.loadTypefaces(app)
        ActionRegistry.getInstance().clear()
        PageCache2.getInstance().initialize(app, app)
        RemoteConfigSync.initialize()
        ApiLoader.getInstance().initialize(app)
        SfmcSupport.initSdk(app)
        runBlocking { ModuleLoader.load(app) }
        // Code that reaches the application through RuntimeEnvironment now gets the same
        // CcmdApplication that SplashActivity casts its application to.
        RuntimeEnvironment.application = app
        // JobIntentService keeps its enqueuer, with an earlier test's JobScheduler, in a static map
        (ReflectionHelpers.getStaticField<MutableMap<*, *>>(JobIntentService::class.java, "sClassWorkEnqueuer")).clear()
        // The map is cleared just before returning, so the splash's job is queued through this
        // test's JobScheduler.
        return app
    }

    // 3. The launcher: SplashActivity shows its screen and starts a Branch session; its answer
    // (no Branch service here) hands the launch data to the content fetch job.
    private fun launchSplash(app: CcmdApplication): SplashActivity {
        // setup() runs create, start and resume, so the splash's session request is already under
        // way.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val jobs = app.getSystemService(android.app.job.JobScheduler::class.java)!!
        var waited = 0
        // Polls for up to 20 s in 100 ms steps, idling the main looper on each pass so the
        // splash's posted work runs; a job queued during the fifth idle is reported as 500ms.
        while (waited < 20000 && jobs.getPendingJob(2002) == null) {
            Thread.sleep(100); waited += 100
            ShadowLooper.idleMainLooper()
        }
        println("START SplashActivity: content fetch job queued after ${waited}ms: ${jobs.getPendingJob(2002)}")
        assertNotNull("SplashActivity queued no content fetch (no Branch answer)", jobs.getPendingJob(2002))
        return splash
    }

    // Robolectric runs no queued jobs: the job's work runs as ContentRepoServiceKotlin.load queued
    // it, off the main thread as JobIntentService runs it; what it throws is returned.
    private fun runContentJob(url: String): Throwable? {
        // The intent carries the action and extras that ContentRepoServiceKotlin.load puts on its
        // work; REPO_TYPE selects the remote fetch from the given URL.
        val work = Intent("com.quaridor.ccmd.data.action.FETCH_CONTENT")
            .putExtra("com.quaridor.ccmd.data.extra.REPO_TYPE", "RepoTypeRemote")
            .putExtra("com.quaridor.ccmd.data.extra.REMOTE_URL", url)
            .putExtra("com.quaridor.ccmd.data.extra.LAUNCH_DATA", "{}")
        // create() gives the service its context before onHandleWork is called by hand.
        val service = Robolectric.buildService(ContentRepoServiceKotlin::class.java).create().get()
        var stop: Throwable? = null
        // onHandleWork is protected, so it is called by reflection on a worker thread; whatever it
        // throws is caught into stop.
        val worker = Thread {
            stop = runCatching { ReflectionHelpers.callInstanceMethod<Unit>(service, "onHandleWork", ClassParameter.from(Intent::class.java, work)) }.exceptionOrNull()
        }
        worker.start()
        // The main looper is idled every 50 ms while the worker runs, so work the job posts there
        // runs while the job is still going.
        while (worker.isAlive) {
            ShadowLooper.idleMainLooper()
            worker.join(50)
        }
        // One last idle runs anything the worker posted just before it ended.
        ShadowLooper.idleMainLooper()
        // Read after isAlive turned false, which makes the worker's write to stop visible on this
        // thread.
        return stop
    }

    // The screen reached: its view tree printed, and saved as a PNG.
    private fun show(root: View, file: String) {
        dump(root, "")
        // The bitmap is sized from the laid-out view; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Written relative to the working directory; PNG is lossless, so the quality of 100 has no
        // effect.
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("START screen saved: $file")
    }

    private fun report(what: String, e: Throwable?) {
        println("START $what")
        // Prints the first frame outside java.* and Robolectric, which is where the app's own code
        // stopped; for null, nothing is printed.
        e?.stackTrace?.firstOrNull { !it.className.startsWith("java.") && !it.className.startsWith("org.robolectric") }?.let { println("START   at $it") }
    }

    private fun dump(v: View, indent: String) {
        // An id with no resource entry, such as a generated one, gets an empty name instead of
        // throwing out of the dump.
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val shown = if (v.visibility == View.VISIBLE) "" else " (hidden)"
        println("START view $indent${v.javaClass.simpleName} $id$text ${v.width}x${v.height}$shown")
        // Children are printed depth first, two more spaces for each level.
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
