/*
 * Runs the app's Auth0 sign-in, sign-up and progressive-profiling commands under Robolectric
 * against a local HTTPS sign-in server on port 8443, with the test acting as the browser. `setUp`
 * rebuilds the app's shared state for each test (application instance, DataStore, common graph,
 * configuration, loaded modules), creates the page activity and registers a browser so the SDK has
 * something to open. `signIn` starts a command through CcmdActionHandler; `browse` picks up each
 * authorize URI the SDK starts and either returns its redirect at once or posts the login form
 * first, and each redirect goes back through WebAuthProvider.resume. Results are read from
 * CommonInit.dataManager.
 */
package com.melvero.auth0

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import app.data.JsonData
import org.robolectric.RuntimeEnvironment
import app.data.DataStore
import bindings.Analytics
import bridge.BindingManagerImpl
import bridge.DataManagerImpl
import bridge.EvaluatorImpl
import bridge.ModuleLoader
import bridge.ModuleRegistry
import kotlinx.coroutines.runBlocking
import com.auth0.android.provider.WebAuthProvider
import com.melvero.common.CommonInit
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import com.melvero.common.SharedGraph
import com.melvero.common.extensions.getInt
import com.melvero.common.extensions.getMap
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import standin.StandInTls
import standin.auth0.SignInStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import testsupport.AppUnderTest

// The page commands run the hosted login on the loopback sign-in stand-in (the app's strings
// auth0_domain/auth0_clientId point at localhost:8443); the test plays the browser.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthSignInTest {

    companion object {
        // One server for the class, started by its first test.
        private val server by lazy { SignInStandIn("ccmd-android").start(8443) }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            // Clears javax.net.ssl.trustStore, trustStorePassword and trustStoreType, so that
            // later test classes in the same JVM don't inherit whatever trustStandIns left in
            // them.
            listOf("", "Password", "Type").forEach { System.clearProperty("javax.net.ssl.trustStore$it") }
        }
    }

    private lateinit var activity: CcmdActivity
    private lateinit var action: CcmdActionHandler

    @Before
    fun setUp() {
        // Must come before any HTTPS connection, because browse opens its connections through the
        // default SSL setup.
        StandInTls.trustStandIns()
        server.port // the class's one server starts before the first sign-in
        val app = RuntimeEnvironment.getApplication()
        // The app's start sets CcmdApplication.instance before it stops; util reads its strings through it.
        ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", AppUnderTest.attachedCcmdApplication(app))
        ReflectionHelpers.setField(DataStore.getInstance(), "prefsHelper", null)   // the singleton outlives a test's preferences
        DataStore.getInstance().init(app)
        // The graph gives CommonInit.dataManager, which every assertion reads, so it has to be
        // rebuilt after the DataStore is reset.
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
        // Baseline configuration: offline_access in the scope and Auth0 turned on. The profiling
        // tests overwrite this entry.
        DataStore.getInstance().put("ConfigData", JsonData("{\"auth0Scope\":\"openid profile email offline_access\",\"auth0Enabled\":\"true\"}"), "no")
        // runBlocking waits for every module, Auth0Init among them, to load before the activity is
        // built and the commands run.
        runBlocking { ModuleLoader.load(app) }
        // The page's activity; the commands run as page actions through the app's action interpreter.
        activity = Robolectric.buildActivity(CcmdActivity::class.java).get()
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.browser"; name = "Browser" } }
        // Without an activity that answers an http VIEW intent the SDK finds no browser, so it
        // would start nothing for browse to pick up.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser)
    }

    /** The browser's part: opens what the SDK started and returns where the server sends it back. */
    private fun browse(form: Map<String, String>? = null): String {
        var started: Intent? = null
        val end = System.currentTimeMillis() + 30000
        // Idles the main looper so the SDK's queued work runs, and polls for up to 30 s until it
        // starts an activity.
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(activity).nextStartedActivity
            Thread.sleep(20)
        }
        // Throws, failing the test, if nothing started within the limit or the started intent
        // carries no authorize URI.
        val uri = started!!.getParcelableExtra<Uri>("com.auth0.android.EXTRA_AUTHORIZE_URI")!!
        val first = URL(uri.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header, the callback URI meant for the app,
        // comes back as the result.
        first.instanceFollowRedirects = false
        // With no form, the first response's redirect is returned directly, as for the logout
        // step.
        if (form == null) return first.getHeaderField("Location")
        val page = first.inputStream.bufferedReader().readText()
        // Collects every name/value pair on the page and decodes &amp; last, so "&amp;lt;" becomes
        // "&lt;" rather than "<".
        val hidden = Regex("name=\"([^\"]+)\" value=\"([^\"]*)\"").findAll(page).associate { it.groupValues[1] to it.groupValues[2].replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&") }
        val action = Regex("action=\"([^\"]+)\"").find(page)!!.groupValues[1]
        // The form's action is a path, so it is joined to the server's domain.
        val post = URL("https://${server.domain}$action").openConnection() as HttpURLConnection
        post.instanceFollowRedirects = false
        post.requestMethod = "POST"
        post.doOutput = true
        // Form fields are URL-encoded, and the map sum keeps the right-hand value, so a form field
        // of the same name replaces a hidden one.
        post.outputStream.use { out -> out.write((hidden + form).entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray()) }
        return post.getHeaderField("Location")
    }

    private fun signIn(cmd: String, email: String, password: String) {
        // The handler is kept in action so the tests can read its status afterwards.
        action = CcmdActionHandler(null, JsonData("{\"cmd\":\"$cmd\"}"), activity, null).also { it.runAction(null) }
        WebAuthProvider.resume(Intent().setData(Uri.parse(browse())))          // the logout before signing in
        // The second round posts the credentials, and its redirect carries the login result back
        // to the SDK.
        WebAuthProvider.resume(Intent().setData(Uri.parse(browse(mapOf("email" to email, "password" to password)))))
        val end = System.currentTimeMillis() + 30000
        // Idles for up to 30 s until a user id is stored or the action fails; the tests'
        // assertions then say which of the two happened.
        while (System.currentTimeMillis() < end && CommonInit.dataManager["Auth0UserIdData"].isEmpty() && action.status != "failed") {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun memberLogsInWithAuth0AndTokensAndClaimsAreStored() {
        val member = server.register(SignInStandIn.Account("ann@example.test", "password1", "M-77", "900001", mutableMapOf("firstName" to "Ann")))

        signIn("SUBMITLOGINWITHAUTH0", "ann@example.test", "password1")

        assertEquals(member.sub, CommonInit.dataManager["Auth0UserIdData"]["userId"])
        assertEquals("900001", CommonInit.dataManager["UserData"]["accountNumber"])
        assertTrue(CommonInit.dataManager["MemberAccessTokenContainer"].containsKey("memberAccessToken"))
        // Ann has only firstName, so lastName and zipCode are the empty fields. The quotes are
        // removed because the list may be stored with its items quoted.
        assertEquals("lastName,zipCode", CommonInit.dataManager["Auth0ProgressiveProfilingData"]["emptyParamsList"].toString().replace("\"", ""))
        // With no requiredFields configured, the missing fields do not force the post-signup page.
        assertEquals(false, CommonInit.dataManager["Auth0ProgressiveProfilingData"].getMap("configData")?.get("showPostSignUpProgressiveProfilingPage"))
    }

    // Progressive profiling: the ID token names the profile fields the member lacks; the login
    // scores them with the configuration's weights and asks for as many as it allows, best first.
    @Test
    fun loginScoresTheMissingProfileFieldsForTheProfilingPage() {
        // zipCode weighs 3 against lastName's 2, and noOfParamsShown is 1, so only zipCode is
        // shown. firstName, the one required field, is already filled, so neither is mandatory.
        val config = "{\"auth0Scope\":\"openid profile email offline_access\",\"auth0Enabled\":\"true\",\"requiredFields\":\"firstName\"," +
            "\"noOfParamsShown\":\"1\",\"param_lastName_weight\":\"2\",\"param_lastName_showFrequency\":\"1\",\"param_lastName_hideFrequency\":\"0\"," +
            "\"param_zipCode_weight\":\"3\",\"param_zipCode_showFrequency\":\"1\",\"param_zipCode_hideFrequency\":\"0\"}"
        // Replaces the baseline configuration that setUp stored.
        DataStore.getInstance().put("ConfigData", JsonData(config), "no")
        server.register(SignInStandIn.Account("ann@example.test", "password1", "M-77", "900001", mutableMapOf("firstName" to "Ann")))

        signIn("SUBMITLOGINWITHAUTH0", "ann@example.test", "password1")

        val profiling = CommonInit.dataManager["Auth0ProgressiveProfilingData"]
        assertEquals(true, profiling.getMap("configData")?.get("showProgressiveProfilingPage"))
        assertEquals(mapOf("show" to true, "mandatory" to false), profiling.getMap("scoreData")?.get("zipCode"))
        assertEquals(mapOf("show" to false, "mandatory" to false), profiling.getMap("scoreData")?.get("lastName"))
        // Records that zipCode has now been asked for once.
        assertEquals(1, profiling.getMap("paramsShownData")?.getInt("zipCode"))
    }

    // A field asked for as often as its hideForEverAfter allows is dropped; with none left the
    // profiling page stays off.
    @Test
    fun aFieldAskedForItsLastTimeIsNotAskedAgain() {
        // zipCode may be asked for 2 times in all, and paramsShownData below already counts 2, so
        // scoring drops it and leaves no field to show.
        DataStore.getInstance().put("ConfigData", JsonData("{\"noOfParamsShown\":\"1\",\"param_zipCode_weight\":\"3\",\"param_zipCode_showFrequency\":\"1\"," +
            "\"param_zipCode_hideFrequency\":\"0\",\"param_zipCode_hideForEverAfter\":\"2\"}"), "no")
        // The stored profiling state is set directly, so that only the scoring is tested and no
        // login takes place.
        CommonInit.dataManager.put("Auth0ProgressiveProfilingData", mapOf("emptyParamsList" to "zipCode",
            "configData" to mapOf("showProgressiveProfilingPage" to true, "ppPageShownTotalCount" to 3), "paramsShownData" to mapOf("zipCode" to 2)), "no")

        Auth0Init.computeScore()

        val profiling = CommonInit.dataManager["Auth0ProgressiveProfilingData"]
        assertEquals(false, profiling.getMap("configData")?.get("showProgressiveProfilingPage"))
        assertEquals(emptyMap<String, Any>(), profiling.getMap("scoreData"))
    }

    // Without the app's auth0 strings (util reads none with no application) there is no credentials
    // manager: the first screen's token check and the token refresh answer false instead of waiting for ever.
    @Test
    fun withoutClientIdOrDomainTheTokenChecksFailInsteadOfHanging() {
        // last() takes the most recently registered Auth0Init.
        val auth0 = ModuleRegistry.getModules().filterIsInstance<Auth0Init>().last()
        val ccmdApp = CcmdApplication.instance
        ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", null)
        try {
            // Run on another thread with a 10 s limit, so a check that never answers fails with a
            // TimeoutException instead of blocking the suite.
            assertEquals(false, CompletableFuture.supplyAsync { auth0.onRenderFirstScreen(null, false) }.get(10, TimeUnit.SECONDS))
            assertEquals(false, CompletableFuture.supplyAsync { auth0.refreshExternalAuthToken() }.get(10, TimeUnit.SECONDS))
        } finally {
            // Restored in finally, so that a failure here doesn't leave later tests without the
            // application instance.
            ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", ccmdApp)
        }
    }

    @Test
    fun signUpCreatesTheAccountWithoutMemberIdAndRunsSubmitSignup() {
        // The email is not registered, so the server creates the account during the sign-up flow.
        signIn("SUBMITSIGNUPWITHAUTH0", "new@example.test", "password1")

        val account = server.account("new@example.test")!!
        assertEquals(account.sub, CommonInit.dataManager["Auth0UserIdData"]["userId"])
        // The stored account number is the one the server gave the new account.
        assertEquals(account.fpAccountId, CommonInit.dataManager["UserData"]["accountNumber"])
    }

    @Test
    fun aRefusedLoginIsRecordedAndTheActionFails() {
        server.register(SignInStandIn.Account("ann@example.test", "password1", "M-77", "900001"))

        // With a wrong password the flow ends in an error, which is recorded as UserCancelled, and
        // no user id is stored.
        signIn("SUBMITLOGINWITHAUTH0", "ann@example.test", "wrong-password")

        assertEquals("UserCancelled", CommonInit.dataManager["Auth0Data"]["Auth0Error"])
        assertEquals("failed", action.status)
        assertTrue(CommonInit.dataManager["Auth0UserIdData"].isEmpty())
    }
}
