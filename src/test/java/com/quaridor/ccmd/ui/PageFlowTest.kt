/*
 * Drives CcmdActivity's page flow: GOTO and the back key, clearing the stack, popups, component
 * commands, required-field checks, logout, data binding, a login request with its failure
 * broadcast, and a label's back image. setUp loads PAGES, then the pages listed in the bundled
 * App.json, into PageCache2. It then releases pagesReady and builds the activity. Each test goes
 * through run, which executes one action in a CcmdActionHandler and drains the main looper, so
 * fragment transactions and posted work are done before anything is asserted. shownPage, views and
 * text find the current page's components and read what they show on screen. Tests that change
 * shared singletons (ConfigManager's configs, TokenStore, the session ScreenCache) put them back
 * in finally blocks or at the end.
 */
package com.quaridor.ccmd.ui

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.action.ActionDispatcher
import app.action.ActionRegistry
import app.auth.TokenStore
import app.data.ApiLoader
import app.data.ConfigManager
import app.data.DataStore
import app.data.JsonData
import app.data.PageCache2
import app.data.ScreenCache
import app.member.MemberService
import bindings.Analytics
import bridge.BindingManagerImpl
import bridge.DataManagerImpl
import bridge.EvaluatorImpl
import bridge.ModuleLoader
import com.melvero.common.CommonInit
import com.melvero.common.SharedGraph
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.frn.android.R
import network.HttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import testsupport.AppUnderTest

// CcmdApplication.onCreate stops in ConfigManager.init and PageCache2's own page build goes through
// ConfigManager.loadConfigFromJson (same stop): the pages go in through PageCache2.loadPage and
// pagesReady is released as rebuildPages would. The activity is created and started, never
// resumed: a page's resume stops in ComponentFragment.onResume.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PageFlowTest {

    private lateinit var activity: CcmdActivity

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.getInstance().init(app)
        PageCache2.getInstance().initialize(app, CcmdApplication())
        // Loaded under the keys of PAGES: Showcase, Second, Banner and Promo.
        for ((name, json) in PAGES) PageCache2.getInstance().loadPage(name, JsonData(json))
        // the bundled content's pages (Login, HomeRewards), as its stopped asset read would have given them
        for (page in JsonData(app.assets.open("App.json").reader().readText()).getDataList("children"))
            // Each child of App.json is loaded under its own name attribute. getStringOrEmpty
            // gives an empty name to a child that has none.
            PageCache2.getInstance().loadPage(page.getStringOrEmpty("name"), page)
        // Counted down only after both sets of pages are in, so the activity never starts with a
        // partial set.
        PageCache2.getInstance().pagesReady.countDown()
        activity = Robolectric.buildActivity(CcmdActivity::class.java).create().start().get()
    }

    @After
    fun tearDown() {
        AppUnderTest.stopPageActivity()
    }

    /**
     * screen is null for navigation commands. Component commands pass the shown page so their
     * targets are found in it. The handler is returned so callers can read its status.
     */
    private fun run(action: String, screen: BaseComponent? = null): CcmdActionHandler {
        val handler = CcmdActionHandler(screen, JsonData(action), activity, null)
        handler.runAction(null)
        // Runs the fragment transactions and posted work the action queued before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return handler
    }

    /**
     * Looks up by the activity's currentPageName, so it follows GOTO, back and logout.
     */
    private fun shownPage(): BaseComponent? =
        PageCache2.getInstance().getPage(activity.currentPageName, null, activity)

    /**
     * The !! fails the test at once if the page root is absent.
     */
    private fun pageRoot(): ViewGroup = activity.findViewById<ViewGroup>(R.id.ccmd_page_root)!!

    /**
     * Pre-order walk that includes v itself. A root with two childless children gives [root,
     * child0, child1].
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Takes the first TextView in pre-order. The pre-draw pass and the idle that follows let any
     * text set in a pre-draw listener, or posted to the looper, arrive before it is read.
     */
    private fun text(component: BaseComponent): String {
        val view = views(component.viewHolder.view).filterIsInstance<TextView>().first()
        view.viewTreeObserver.dispatchOnPreDraw()
        shadowOf(Looper.getMainLooper()).idle()
        return view.text.toString()
    }

    // Job: a page built from content with each component kind shows in its ComponentFragment. A Web
    // component is left out: its view client reads the app scheme from the configuration, which
    // the start stop left empty, so a page holding one stops there (ConfigManager.getConfigValue).
    // A Map needs the process's image-loader provider and a map view stand-in: MapElementTest.
    @Test
    fun pageWithEveryKindShowsInItsFragment() {
        run("{\"cmd\":\"GOTO\",\"target\":\"Showcase\"}")
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.ccmd_page_root) is ComponentFragment)
        assertEquals("Showcase", activity.currentPageName)
        val page = shownPage()!!
        val shown = views(pageRoot())
        for (name in listOf("SLabel", "SImage", "SInput", "SDate", "SButton", "SToggle", "SRow", "STabs", "SSplit", "SProgress", "SOverlay", "SPunches", "SDynamic")) {
            // The component's name is the assertion message, so a failure names the component
            // whose view is not under the page root.
            assertTrue(name, page.searchComponent(name, null).viewHolder.view in shown)
        }
        assertEquals("Hello", text(page.searchComponent("SLabel", null)))
    }

    // A required text field left empty is refused when it loses focus: "Missing value." marks its
    // background with the settings' error colour; filled, it passes. (Nothing in the code holds a
    // submit back for it: CcmdActivity.showRequiredFieldError has no caller.)
    @Test
    fun requiredFieldLeftEmptyIsRefused() {
        // errorColor is read from projectData.settings of ContentRepoData when the field is
        // marked.
        DataStore.getInstance().put("ContentRepoData", JsonData("{\"projectData\":{\"settings\":{\"errorColor\":\"#FF0000\"}}}"), "no")
        // Cleared before the GOTO, so the settings stored just above are read and not an earlier
        // cached copy.
        ScreenCache.getInstance().clearByType("session")
        run("{\"cmd\":\"GOTO\",\"target\":\"Showcase\"}")
        val field = shownPage()!!.searchComponent("SInput", null) as TextEntryField
        val edit = field.viewHolder.view
        // Calls the field's own focus listener with hasFocus false, as when the user leaves the
        // field.
        edit.onFocusChangeListener.onFocusChange(edit, false)
        // "#FF0000" parses to opaque red, 0xFFFF0000. Kotlin reads that literal as a Long, hence
        // toInt.
        assertEquals(0xFFFF0000.toInt(), (edit.background as ColorDrawable).color)
        assertEquals("Missing value.", field.validateText())

        field.setTextValue("ana@example.test")
        // An empty message means the value passed validation.
        assertEquals("", field.validateText())
        ScreenCache.getInstance().clearByType("session") // the settings read here stay cached otherwise
    }

    // Job: GOTO from page to page, the back key returns to the page before; once the page stack is
    // cleared (CLEARPAGESTACK), back closes the screen.
    @Test
    fun gotoAndBackThenClearedStackCloses() {
        run("{\"cmd\":\"GOTO\",\"target\":\"Showcase\"}")
        run("{\"cmd\":\"GOTO\",\"target\":\"Second\"}")
        assertEquals("Second", activity.currentPageName)
        // Back from Second returns to Showcase, the page below it on the stack.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Showcase", activity.currentPageName)
        assertFalse(activity.isFinishing)
        // the cached page is shown again whole, after the back key and after a GOTO
        val label = shownPage()!!.searchComponent("SLabel", null)
        // The label's view is again under the page root and still shows its content.
        assertTrue(label.viewHolder.view in views(pageRoot()))
        assertEquals("Hello", text(label))
        run("{\"cmd\":\"GOTO\",\"target\":\"Second\"}")
        run("{\"cmd\":\"GOTO\",\"target\":\"Showcase\"}")
        assertTrue(shownPage()!!.searchComponent("SButton", null).viewHolder.view in views(pageRoot()))

        run("{\"cmd\":\"GOTO\",\"target\":\"Second\"}")
        // After the clear, Second is the only page, so the next back key has no page to return to
        // and finishes the activity.
        assertEquals("success", run("{\"cmd\":\"CLEARPAGESTACK\"}").status)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    // Job: popups. A custom popup (SHOWCUSTOMPOPUP) shows its page over the current one and closes
    // by its target (openPageOnUi); a session popup closes with the back key; a system popup shows
    // its title and message and closes with its button.
    @Test
    fun popupsShowAndAreDismissed() {
        run("{\"cmd\":\"GOTO\",\"target\":\"Showcase\"}")
        assertEquals("success", run("{\"cmd\":\"SHOWCUSTOMPOPUP\",\"target\":\"Promo\"}").status)
        val fm = activity.supportFragmentManager
        // The popup's fragment is tagged with the target page's name.
        assertNotNull(fm.findFragmentByTag("Promo"))
        assertEquals(View.VISIBLE, activity.binding.pageContainer.visibility)
        // Passing the popup's own target closes it: the fragment is removed and the container is
        // hidden again.
        activity.openPageOnUi(JsonData("{\"target\":\"Promo\"}"))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fm.findFragmentByTag("Promo"))
        assertEquals(View.GONE, activity.binding.pageContainer.visibility)
        // Shown a second time to check that the popup page renders its label text.
        run("{\"cmd\":\"SHOWCUSTOMPOPUP\",\"target\":\"Promo\"}")
        assertEquals("Double points", text(PageCache2.getInstance().getPage("Promo", null, activity).searchComponent("PromoText", null)))
        activity.openPageOnUi(JsonData("{\"target\":\"Promo\"}"))
        shadowOf(Looper.getMainLooper()).idle()

        // true means the session popup was shown in its own root, separate from the page root.
        assertTrue(activity.showSessionPopup(JsonData("{\"target\":\"Promo\"}")))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fm.findFragmentById(R.id.ccmd_session_popup_root) != null)
        // The back key closes the session popup first, and the page below stays Showcase.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fm.findFragmentById(R.id.ccmd_session_popup_root))
        assertEquals("Showcase", activity.currentPageName)

        activity.showSystemPopup(JsonData("{\"title\":\"Offline\",\"message\":\"Try again later\"}"))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Try again later", shadowOf(dialog).message.toString())
        // The positive button closes the system dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    // Job: the component commands on the shown page (HIDE has its own test).
    @Test
    fun componentCommandsChangeTheShownPage() {
        run("{\"cmd\":\"GOTO\",\"target\":\"Showcase\"}")
        val page = shownPage()!!
        // Each command gets the shown page as its screen, so the target name is resolved inside
        // that page.
        run("{\"SET\":{\"target\":\"SLabel\",\"value\":\"Welcome back\"}}", page)
        assertEquals("Welcome back", text(page.searchComponent("SLabel", null)))
        run("{\"DISABLE\":{\"target\":\"SButton\"}}", page)
        assertFalse(page.searchComponent("SButton", null).viewHolder.view.isEnabled)
        run("{\"ENABLE\":{\"target\":\"SButton\"}}", page)
        assertTrue(page.searchComponent("SButton", null).viewHolder.view.isEnabled)
        // HIDE then SHOW, and only the final visibility is checked.
        run("{\"HIDE\":{\"target\":\"SImage\"}}", page)
        run("{\"SHOW\":{\"target\":\"SImage\"}}", page)
        assertEquals(View.VISIBLE, page.searchComponent("SImage", null).viewHolder.view.visibility)
        run("{\"SELECT\":{\"target\":\"SToggle\"}}", page)
        assertTrue((page.searchComponent("SToggle", null) as SwitchWidget).selected)
    }

    // Job: logout (the modules' logout goes to CcmdActivity.logout): the member's data is dropped,
    // the logged-out default page shows and the page stack is cleared.
    @Test
    fun logoutShowsTheLoggedOutPageWithAClearedStack() {
        // Must run before CommonInit.util is used below.
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
        run("{\"cmd\":\"GOTO\",\"target\":\"Showcase\"}")
        run("{\"cmd\":\"GOTO\",\"target\":\"Second\"}")
        // Stored after the navigation, so only logout can remove it.
        DataStore.getInstance().put("MemberData", JsonData("{\"firstName\":\"Ana\"}"), "no")

        CommonInit.util.logout()
        shadowOf(Looper.getMainLooper()).idle()
        // The logged-out default page is Login, from the pages in App.json.
        assertEquals("Login", activity.currentPageName)
        assertNull(DataStore.getInstance().getData("MemberData"))
        activity.onBackPressed()
        // Logout clears the stack, so back finishes at once with no page to return to.
        assertTrue(activity.isFinishing)
    }

    // Job: a page's data-bound label shows what DataStore holds for it. The label's value is shown
    // as written (a |~ ~| in it is not resolved by the label); its "binding" path is read from
    // DataStore when the view renders.
    @Test
    fun dataBoundLabelShowsTheStoredValue() {
        // points is a JSON number, and the Balance label shows it as the text "120".
        DataStore.getInstance().put("MemberData", JsonData("{\"firstName\":\"Ana\",\"points\":120}"), "no")
        // HomeRewards is a member page: the tokens a login answer leaves
        TokenStore.getInstance().saveTokens("{\"memberAccessToken\":\"a1\",\"memberRefreshToken\":\"r1\"}")
        try {
            run("{\"cmd\":\"GOTO\",\"target\":\"HomeRewards\"}")
            assertEquals("120", text(shownPage()!!.searchComponent("Balance", null)))
        } finally {
            // The finally block removes the saved tokens and re-inits TokenStore, so later tests
            // see no member session.
            DataStore.getInstance().put("MemberAccessTokenContainer", null, "secure")
            TokenStore.getInstance().init()
        }
    }

    // Job: SUBMITLOGIN from the Login page's button. No module takes it, so it loads as an API action
    // (ApiLoader, DataLoader, MemberService.login, with the page's form data) and its request stops
    // in the transport; the page shows the error. Begins behind the ConfigManager stop: the test hands
    // ConfigManager the configuration it would have held (the service URL the login request reads),
    // then runs the start's set-up steps the load needs (modules, HttpClient, MemberService, ApiLoader).
    @Test
    fun submitLoginGoesToTheTransportAndThePageShowsTheFailure() {
        val app = RuntimeEnvironment.getApplication()
        // Kept so the finally block can restore ConfigManager's configs for the other tests.
        val configsBefore = ReflectionHelpers.getStaticField<Any>(ConfigManager::class.java, "applicationConfigs")
        // Only a "Production" entry, holding the service URL the login request reads.
        ReflectionHelpers.setStaticField(ConfigManager::class.java, "applicationConfigs",
            hashMapOf("Production" to JsonData("{\"configName\":\"production\",\"serviceurl\":\"http://localhost/api\"}")))
        try {
            CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
            // ModuleLoader.load is a suspend function, so it runs in runBlocking before any action
            // is loaded.
            runBlocking { ModuleLoader.load(app) }
            HttpClient.getInstance().init(app)
            MemberService.getInstance().initialize(app)
            ApiLoader.getInstance().initialize(app)
            run("{\"cmd\":\"GOTO\",\"target\":\"Login\"}")
            val page = shownPage()!!
            (page.searchComponent("EmailAddressInput", null) as TextEntryField).setTextValue("ana@example.test")
            val button = page.searchComponent("LoginButton", null)
            @Suppress("UNCHECKED_CAST")
            val action = (ActionDispatcher.buildActions(button, "CLICK", activity, button.viewHolder.view) as List<CcmdActionHandler>).single()
            assertEquals("SUBMITLOGIN", action.data.getStringOrEmpty("cmd"))

            // Runs the action with the page's JSON, which carries the email entered above as form
            // data.
            ActionDispatcher.applyToActions(listOf(action), page.toJsonObject())
            // Waits up to 20 s of real time, pumping the looper in 50 ms steps and sleeping
            // between them so the request's background work can post back. It stops as soon as a
            // dialog appears. If none appears, the cast on the latest dialog below fails.
            val until = System.currentTimeMillis() + 20000
            while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
                Thread.sleep(20)
            }
            // the stopped request brings no answer: DATA_LOAD_FINISHED carries none, so the page
            // shows the generic error and the action gets no status
            assertEquals("", action.status)
            assertEquals("Login", activity.currentPageName)
            // Lower-case "system Error" is the message for a load with no answer; "System Error"
            // in the next test is the one for a failed answer.
            assertEquals("system Error", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString())
        } finally {
            ReflectionHelpers.setStaticField(ConfigManager::class.java, "applicationConfigs", configsBefore)
        }
    }

    // The page side of an API action's end (DATA_LOAD_FINISHED, as DataLoader sends it): a failed
    // answer marks the waiting action failed and shows the error as a system popup; a load whose
    // request stopped in the transport brings no answer and shows the generic error.
    @Test
    fun failedApiLoadFailsItsActionAndShowsAnErrorPopup() {
        val waiting = CcmdActionHandler(null, JsonData("{\"cmd\":\"SUBMITLOGIN\"}"), activity, null)
        // The id is embedded below as actionId so the receiver can find this waiting handler.
        val id = ActionRegistry.getInstance().register(waiting)
        val broadcasts = LocalBroadcastManager.getInstance(activity)
        broadcasts.sendBroadcast(Intent("com.quaridor.ccmd.data.action.DATA_LOAD_FINISHED")
            .putExtra("actionData", "{\"cmd\":\"SUBMITLOGIN\",\"actionId\":$id}")
            .putExtra("responseData", "{\"responseCode\":\"FAILURE\"}"))
        shadowOf(Looper.getMainLooper()).idle()
        // The FAILURE answer marks the registered action failed.
        assertEquals("failed", waiting.status)
        assertEquals("System Error", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString())

        // No responseData and no actionId: the no-answer path, which shows the lower-case generic
        // message.
        broadcasts.sendBroadcast(Intent("com.quaridor.ccmd.data.action.DATA_LOAD_FINISHED")
            .putExtra("actionData", "{\"cmd\":\"SUBMITLOGIN\"}"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("system Error", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString())
    }

    // A label whose back image is loaded again when it is re-rendered (SET) gets the new image
    // layered over the old one (a LayerDrawable whose second layer is a bitmap); it still draws.
    @Test
    fun labelWithABackImageDrawsAfterItIsSet() {
        // The image loader needs its provider's context before the Banner label loads its back
        // image.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.quaridor.frn.android.com.squareup.picasso")
        run("{\"cmd\":\"GOTO\",\"target\":\"Banner\"}")
        val label = shownPage()!!.searchComponent("BannerText", null)
        val view = label.viewHolder.view
        val until = System.currentTimeMillis() + 20000
        // The back image loads asynchronously, so the loop waits up to 20 s for a first
        // background.
        while (view.background == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // Re-rendering with SET loads the image again, and the background becomes a LayerDrawable.
        run("{\"SET\":{\"target\":\"BannerText\",\"value\":\"Triple points\"}}", shownPage())
        assertTrue(view.background is LayerDrawable)
        // Passes if drawing the layered background into a 200×100 ARGB bitmap throws nothing.
        view.draw(Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)))
    }

    companion object {
        /**
         * Showcase holds one component of each kind, including the required Email field the
         * validation test uses. Second is an empty page for stack tests. Banner's backImage uses
         * the "URL|" form. Promo is shown as a popup.
         */
        val PAGES = mapOf(
            "Showcase" to "{\"type\":\"ContainerVertical\",\"name\":\"Showcase\",\"loggedOutAllowed\":true,\"children\":[" +
                "{\"type\":\"Label\",\"name\":\"SLabel\",\"value\":\"Hello\"}," +
                "{\"type\":\"Image\",\"name\":\"SImage\"}," +
                "{\"type\":\"InputText\",\"name\":\"SInput\",\"format\":\"Email\",\"required\":true}," +
                "{\"type\":\"DatePicker\",\"name\":\"SDate\",\"format\":\"BirthDate\"}," +
                "{\"type\":\"Button\",\"name\":\"SButton\",\"value\":\"Go\"}," +
                "{\"type\":\"Toggle\",\"name\":\"SToggle\"}," +
                "{\"type\":\"ContainerHorizontal\",\"name\":\"SRow\",\"children\":[{\"type\":\"Label\",\"name\":\"SRowLabel\",\"value\":\"a\"}]}," +
                "{\"type\":\"ContainerTab\",\"name\":\"STabs\",\"children\":[]}," +
                "{\"type\":\"SplitView\",\"name\":\"SSplit\",\"children\":[]}," +
                "{\"type\":\"ContainerProgress\",\"name\":\"SProgress\"}," +
                "{\"type\":\"ContainerOverlay\",\"name\":\"SOverlay\",\"children\":[]}," +
                "{\"type\":\"ContainerPunches\",\"name\":\"SPunches\",\"children\":[]}," +
                "{\"type\":\"DynamicReference\",\"name\":\"SDynamic\"}]}",
            "Second" to "{\"type\":\"ContainerVertical\",\"name\":\"Second\",\"loggedOutAllowed\":true,\"children\":[]}",
            "Banner" to "{\"type\":\"ContainerVertical\",\"name\":\"Banner\",\"loggedOutAllowed\":true,\"children\":[" +
                "{\"type\":\"Label\",\"name\":\"BannerText\",\"value\":\"Double points\",\"backImage\":\"URL|android.resource://com.quaridor.frn.android/mipmap/ic_launcher\"}]}",
            "Promo" to "{\"type\":\"ContainerVertical\",\"name\":\"Promo\",\"loggedOutAllowed\":true,\"children\":[" +
                "{\"type\":\"Label\",\"name\":\"PromoText\",\"value\":\"Double points\"}]}"
        )
    }
}
