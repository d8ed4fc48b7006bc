package com.quaridor.ccmd.application

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.action.ActionRegistry
import app.auth.TokenStore
import app.data.ApiLoader
import app.data.PageCache2
import app.selleza.SfmcSupport
import app.ui.TypefaceCache
import app.update.RemoteConfigSync
import bridge.ModuleLoader
import com.quaridor.ccmd.core.tools.Size
import com.quaridor.ccmd.data.content.ContentRepoServiceKotlin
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
import java.io.File

/**
 * The app's start (README "Start"): the real CcmdApplication is created and its onCreate runs until
 * it stops; behind that stop the rest of onCreate's steps run, SplashActivity is launched and the
 * start is followed as far as it goes; the screen it reaches, whose view tree is printed and saved as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun startStopsInConfigManagerAndSplashWaitsOnTheContent() {
        val app = CcmdApplication()
        ReflectionHelpers.callInstanceMethod<Unit>(app, "attachBaseContext",
            ClassParameter.from(Context::class.java, RuntimeEnvironment.getApplication().baseContext))

        // 1. CcmdApplication.onCreate stops in ConfigManager.init: the undecoded class name.
        val stop = runCatching { app.onCreate() }.exceptionOrNull()
        report("CcmdApplication.onCreate stops: $stop", stop)
        assertTrue(stop is ClassNotFoundException)
        assertTrue(stop!!.stackTrace.any { it.className.startsWith("app.data.ConfigManager") && it.methodName == "loadConfigFromAssets" })

        // 2. Behind the stop, onCreate's remaining steps in their order.
        TokenStore.getInstance().init()
        Size.init(app.resources.displayMetrics)
        TypefaceCache.loadTypefaces(app)
        ActionRegistry.getInstance().clear()
        PageCache2.getInstance().initialize(app, app)
        RemoteConfigSync.initialize()
        ApiLoader.getInstance().initialize(app)
        SfmcSupport.initSdk(app)
        runBlocking { ModuleLoader.load(app) }
        RuntimeEnvironment.application = app

        // 3. The launcher: SplashActivity shows its screen and starts a Branch session; its answer
        // (no Branch service here) hands the launch data to the content fetch job.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val jobs = app.getSystemService(android.app.job.JobScheduler::class.java)!!
        var waited = 0
        while (waited < 20000 && jobs.getPendingJob(2002) == null) {
            Thread.sleep(100); waited += 100
            ShadowLooper.idleMainLooper()
        }
        println("START SplashActivity: content fetch job queued after ${waited}ms: ${jobs.getPendingJob(2002)}")
        assertNotNull("SplashActivity queued no content fetch (no Branch answer)", jobs.getPendingJob(2002))

        // 4. Robolectric runs no queued jobs: the job's work runs as ContentRepoServiceKotlin.load
        // queued it, off the main thread as JobIntentService runs it. The content sync builds its
        // URL from the configuration, which the first stop left empty: it stops there, and the
        // splash screen stays.
        val work = Intent("com.quaridor.ccmd.data.action.FETCH_CONTENT")
            .putExtra("com.quaridor.ccmd.data.extra.REPO_TYPE", "RepoTypeRemote")
            .putExtra("com.quaridor.ccmd.data.extra.REMOTE_URL", "")
            .putExtra("com.quaridor.ccmd.data.extra.LAUNCH_DATA", "{}")
        val service = Robolectric.buildService(ContentRepoServiceKotlin::class.java).create().get()
        var contentStop: Throwable? = null
        val worker = Thread {
            contentStop = runCatching { ReflectionHelpers.callInstanceMethod<Unit>(service, "onHandleWork", ClassParameter.from(Intent::class.java, work)) }.exceptionOrNull()
        }
        worker.start()
        while (worker.isAlive) {
            ShadowLooper.idleMainLooper()
            worker.join(50)
        }
        ShadowLooper.idleMainLooper()
        report("content fetch stops: $contentStop", contentStop)
        assertEquals("no config found", contentStop?.message)
        assertNull(shadowOf(splash).nextStartedActivity)

        // The screen reached: the splash screen.
        val root = splash.window.decorView
        dump(root, "")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("START screen saved: target/start-screen.png")
    }

    @After
    fun tearDown() {
        CcmdActivity.instance = null
    }

    private fun report(what: String, e: Throwable?) {
        println("START $what")
        e?.stackTrace?.firstOrNull { !it.className.startsWith("java.") && !it.className.startsWith("org.robolectric") }?.let { println("START   at $it") }
    }

    private fun dump(v: View, indent: String) {
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val shown = if (v.visibility == View.VISIBLE) "" else " (hidden)"
        println("START view $indent${v.javaClass.simpleName} $id$text ${v.width}x${v.height}$shown")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
