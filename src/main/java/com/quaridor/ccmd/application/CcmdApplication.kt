/*
 * Sets up the process when the app starts: it stores itself as a static instance, builds a shared
 * dependency graph and then initializes a fixed series of singletons, one after another, on the
 * calling thread. Typeface loading and module loading are launched on a background coroutine scope
 * instead. It also keeps Firebase Performance traces keyed by name, which callers start and stop.
 */
package com.quaridor.ccmd.application

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.quaridor.ccmd.controller.AnalyticsManager
import com.quaridor.ccmd.core.tools.Size
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.melvero.common.CommonInit
import com.melvero.common.SharedGraph
import app.action.ActionRegistry
import app.auth.TokenStore
import app.crypto.ImageLoader
import app.data.BranchDeepLinkHelper
import app.data.ConfigManager
import app.data.DataStore
import app.data.MessageRegistry
import app.data.PageCache2
import app.data.ScreenCache
import app.data.ApiLoader
import app.member.AnalyticsTracker
import app.member.MemberService
import app.selleza.SfmcSupport
import app.ui.TypefaceCache
import app.update.RemoteConfigSync
import app.crypto.AppLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import network.HttpClient
import bindings.Analytics
import bridge.ModuleLoader
import bridge.BindingManagerImpl
import bridge.DataManagerImpl
import bridge.EvaluatorImpl

class CcmdApplication : Application() {
    companion object {
        private val TAG = CcmdApplication::class.java.simpleName

        /**
         * Stays null until onCreate runs. Java code reads it through currentInstance, and only
         * this class can assign it.
         */
        var instance: CcmdApplication? = null
            @JvmName("currentInstance") get
            private set

        @JvmStatic
        fun getInstance(): CcmdApplication? = instance

        @JvmStatic
        fun getVersionName(context: Context): String = try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            pInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    // Application-wide scope; failures in its jobs are only logged.
    private val scopeDelegate = lazy {
        // The SupervisorJob lets one failed launch end without cancelling the other jobs on the
        // scope. Because the scope is lazy, it is first created by the launch inside onCreate.
        CoroutineScope(
            SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
                AppLog.error("CCMDApp", "CcmdApplication Exception = $exception")
            }
        )
    }
    private val scope: CoroutineScope
        get() = scopeDelegate.value

    private var debug = false

    /**
     * Starting a name that is already present replaces its entry, so the older trace can no longer
     * be stopped through stopTrace.
     */
    private val traces = HashMap<String?, Trace>()

    private fun initGraph() {
        val graph = SharedGraph(
            DataManagerImpl(),
            EvaluatorImpl(),
            Analytics(),
            BindingManagerImpl()
        )
        CommonInit.init(graph)
    }

    fun setDebug(d: Boolean) {
        debug = d
    }

    fun startTrace(s: String?) {
        // A null name throws NullPointerException here, even though the parameter type allows
        // null.
        val pt = FirebasePerformance.getInstance().newTrace(s!!)
        pt.start()
        traces[s] = pt
    }

    fun stopTrace(s: String?) {
        // Unknown names are ignored. The entry stays in the map after it is stopped.
        if (traces.containsKey(s)) {
            traces[s]!!.stop()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so getInstance returns this object during all the initialization calls
        // below.
        instance = this

        initGraph()

        BranchDeepLinkHelper.initBranch(this);

        AnalyticsManager.getInstance().init(this)

        AnalyticsTracker.getInstance().init(this)

        HttpClient.getInstance().init(this)

        DataStore.getInstance().init(this);

        MessageRegistry.getInstance().checkListeners();

        ScreenCache.getInstance().reset();
        // The cache is reset first and then sized for its "page" and "session" entries.
        ScreenCache.getInstance().resize("page", 1024);
        ScreenCache.getInstance().resize("session", 2048);

        MemberService.getInstance().initialize(this);

        ImageLoader.getInstance().init(this);

        ConfigManager.init(this, false)

        TokenStore.getInstance().init()

        Size.init(resources.displayMetrics)

        // onCreate does not wait for this, so typefaces may not be loaded yet when the steps below
        // and the first screens run.
        scope.launch { TypefaceCache.loadTypefaces(this@CcmdApplication) }

        ActionRegistry.getInstance().clear();

        PageCache2.getInstance().initialize(this, this);

        RemoteConfigSync.initialize();

        ApiLoader.getInstance().initialize(this);

        SfmcSupport.Companion.initSdk(this);

        // Also runs in the background and may finish after onCreate returns. Its exceptions go to
        // the scope's handler.
        scope.launch { ModuleLoader.load(this@CcmdApplication) }
    }
}
