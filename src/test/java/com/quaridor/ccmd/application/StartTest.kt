package com.quaridor.ccmd.application

import android.app.Application
import android.content.Context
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
import com.quaridor.ccmd.ui.CcmdActivity
import com.quaridor.ccmd.ui.SplashActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

/**
 * The app's start (README "Start"): the real CcmdApplication is created and its onCreate runs until
 * it stops; behind that stop the rest of onCreate's steps run and SplashActivity is launched. The
 * screen it reaches is printed as a view tree and saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun startStopsInConfigManagerAndSplashStopsAtTheApiActionsAssets() {
        val app = CcmdApplication()
        ReflectionHelpers.callInstanceMethod<Unit>(app, "attachBaseContext",
            ClassParameter.from(Context::class.java, RuntimeEnvironment.getApplication().baseContext))

        // 1. CcmdApplication.onCreate stops in ConfigManager.init: the undecoded class name.
        val stop = runCatching { app.onCreate() }.exceptionOrNull()
        report("CcmdApplication.onCreate stops: $stop", stop)
        assertTrue(stop is ClassNotFoundException)
        assertTrue(stop!!.stackTrace.any { it.className.startsWith("app.data.ConfigManager") && it.methodName == "loadConfigFromAssets" })

        // 2. Behind it, onCreate's remaining steps in their order. The fonts are not bundled (the
        // app only logs that); ApiLoader stops at the first bundled API actions asset, read through
        // readAssetFile; the two steps after it run.
        TokenStore.getInstance().init()
        Size.init(app.resources.displayMetrics)
        println("START TypefaceCache.loadTypefaces: " + runCatching { TypefaceCache.loadTypefaces(app) }.exceptionOrNull())
        ActionRegistry.getInstance().clear()
        PageCache2.getInstance().initialize(app, app)
        RemoteConfigSync.initialize()
        val apiStop = runCatching { ApiLoader.getInstance().initialize(app) }.exceptionOrNull()
        report("ApiLoader.initialize stops: $apiStop", apiStop)
        assertTrue(apiStop is ClassNotFoundException)
        SfmcSupport.initSdk(app)
        runBlocking { ModuleLoader.load(app) }
        RuntimeEnvironment.application = app

        // 3. The launcher: SplashActivity's creation begins (BaseActivity.onCreate) with the same
        // ApiLoader.initialize, so it stops there before any view is set.
        val controller = Robolectric.buildActivity(SplashActivity::class.java)
        val splashStop = runCatching { controller.create() }.exceptionOrNull()
        report("SplashActivity.onCreate stops: $splashStop", splashStop)
        assertTrue(splashStop is ClassNotFoundException)
        assertTrue(splashStop!!.stackTrace.any { it.className == "app.ui.BaseActivity" && it.methodName == "onCreate" })

        // The screen reached: the splash window as it stands.
        val root = controller.get().window.decorView
        val metrics = app.resources.displayMetrics
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        dump(root, "")
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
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
