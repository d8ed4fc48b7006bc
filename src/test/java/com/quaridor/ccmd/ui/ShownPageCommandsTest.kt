/*
 * Robolectric tests of commands acting on the page the activity shows. The pages in PAGES are
 * loaded straight into PageCache2, and the readiness latch is released before the activity is
 * created, so the activity finds them without a content fetch. Each test navigates with goto,
 * which runs a GOTO action through CcmdActionHandler and drains the main looper. The tests then
 * read components back from the page cache by name. tearDown stops the activity and clears the
 * statics that point at it, so a later test class starts with none.
 */
package com.quaridor.ccmd.ui

import android.app.Application
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.action.ActionDispatcher
import app.data.DataStore
import app.data.JsonData
import app.data.PageCache2
import app.member.DeepLinkHandler
import com.quaridor.ccmd.application.CcmdApplication
import com.quaridor.ccmd.core.tools.Format
import com.quaridor.ccmd.data.tools.AppDataLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppUnderTest

// Behind the CcmdApplication stop, the content job's pages go in through PageCache2.loadPage (as
// PageFlowTest does); the activity is created and started, never resumed (a page's resume stops in
// ComponentFragment.onResume).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShownPageCommandsTest {

    /**
     * Built fresh in setUp for every test, so no page state carries from one test to the next.
     */
    private lateinit var activity: CcmdActivity

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.getInstance().init(app)
        PageCache2.getInstance().initialize(app, CcmdApplication())
        for ((name, json) in PAGES) PageCache2.getInstance().loadPage(name, JsonData(json))
        // Counts down pagesReady so anything waiting on the pages sees them as loaded, since no
        // content fetch runs in these tests.
        PageCache2.getInstance().pagesReady.countDown()
        activity = Robolectric.buildActivity(CcmdActivity::class.java).create().start().get()
    }

    @After
    fun tearDown() {
        AppUnderTest.stopPageActivity()
    }

    /**
     * Runs every task queued on the main looper, so posted navigation and view work finishes
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Issues GOTO as content would, then returns the component tree of whatever page the activity
     * now shows, which is the target only if navigation went through.
     */
    private fun goto(page: String): BaseComponent {
        CcmdActionHandler(null, JsonData("{\"cmd\":\"GOTO\",\"target\":\"$page\"}"), activity, null).runAction(null)
        idle()
        return PageCache2.getInstance().getPage(activity.currentPageName, null, activity)
    }

    /**
     * Flattens a view tree depth first, root before children, so a test can find a TextView or
     * ViewPager inside a component's view without knowing its layout.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    // Job: a deep link opens its page and runs the page's deep-link actions in a Sync built with no
    // screen: the SET finds its label on the page shown, which shows the set value.
    @Test
    fun deepLinkOpensThePageAndSetsItsLabel() {
        goto("Start")
        // The link's path names the page to open (Offer); Start is passed as the page shown when
        // the link arrives.
        DeepLinkHandler.getInstance().handleDeepLink(activity, "Start", Uri.parse("ccmd://open/Offer"), null)
        idle()
        assertEquals("Offer", activity.currentPageName)
        val label = PageCache2.getInstance().getPage("Offer", null, activity).searchComponent("OfferTitle", null)
        val text = views(label.viewHolder.view).filterIsInstance<TextView>().first()
        // Nothing is drawn here, so the pre-draw pass is dispatched by hand before the text is
        // read, and the looper is drained again for anything that pass posted.
        text.viewTreeObserver.dispatchOnPreDraw()
        idle()
        assertEquals("Double points today", text.text.toString())
    }

    // Job: tapping a tab header of a ContainerTab shows that tab: the header's tab (as TabHeader
    // builds it, with its SelectTab action) is tapped as GestureViewHandler dispatches a click.
    // A command aimed at a tab's page by the name the content gives it reaches it, on the first
    // showing and when the back key shows the page again.
    @Test
    fun tappingATabHeaderShowsThatTab() {
        // Tabs2 is the ContainerTab inside the Tabs page, and its pager starts on item 0, the
        // first child TabA.
        val tabs = goto("Tabs").searchComponent("Tabs2", null) as TabWidget
        val pager = views(tabs.viewHolder.view).filterIsInstance<ViewPager>().single()
        assertEquals(0, pager.currentItem)
        // Index 1 is the header tab built for the second child, and it is sent the same CLICK
        // event a real tap would dispatch.
        val secondTab = tabs.tabHeader.buildTabs()[1] as BaseComponent
        ActionDispatcher.dispatchEvent(secondTab, "CLICK", activity, null)
        idle()
        assertEquals(1, pager.currentItem)
        // A HIDE aimed at TabB by its content name must resolve now that the second tab has been
        // shown.
        assertEquals("success", hide("TabB").status)
        goto("Start")
        // Leaving for Start and pressing back shows Tabs again, and the same HIDE must still find
        // TabB on the re-shown page.
        activity.onBackPressed()
        idle()
        assertEquals("success", hide("TabB").status)
    }

    /**
     * Runs a HIDE on the named component and drains the looper, returning the handler so the
     * caller can read the action's status.
     */
    private fun hide(target: String) = CcmdActionHandler(null, JsonData("{\"cmd\":\"HIDE\",\"target\":\"$target\"}"), activity, null)
        .also { it.runAction(null); idle() }

    // Job: a formatted field of a page built (and shown) before the formats load validates with
    // its format once they are in (CcmdActivity's settings step, AppDataLoader.applyProjectSettings).
    @Test
    fun fieldBuiltBeforeTheFormatsValidatesWithIt() {
        // The page and ZipInput are built here, while no format named Zip is loaded yet.
        val zip = goto("Signup").searchComponent("ZipInput", null) as TextEntryField
        // Formats arrive after the field exists, as the settings step would load them; the field
        // must pick up Zip's regex and message when it validates.
        AppDataLoader.helper.applyProjectSettings(JsonData("{\"settings\":{\"formats\":{\"Zip\":" +
            "{\"family\":\"Numeric\",\"regex\":\"[0-9]{5}\",\"errorMessage\":\"Enter 5 digits.\"}}}}"))
        try {
            zip.setTextValue("123")
            // Three digits fail the five-digit regex, so the format's error message comes back,
            // while five digits match and return no message.
            assertEquals("Enter 5 digits.", zip.validateText())
            zip.setTextValue("12345")
            assertEquals("", zip.validateText())
        } finally {
            // Reloads an empty format set, even when an assertion fails, so Zip does not leak into
            // later tests.
            Format.loadFormats(JsonData())
        }
    }

    companion object {
        /**
         * Offer's deepLinkActions SET OfferTitle to a value that differs from the label's content
         * value, so the test can tell the two apart. Tabs nests a ContainerTab whose header holds
         * one label per tab.
         */
        val PAGES = mapOf(
            "Start" to "{\"type\":\"ContainerVertical\",\"name\":\"Start\",\"loggedOutAllowed\":true,\"children\":[]}",
            "Offer" to "{\"type\":\"ContainerVertical\",\"name\":\"Offer\",\"loggedOutAllowed\":true," +
                "\"deepLinkActions\":[{\"cmd\":\"SET\",\"target\":\"OfferTitle\",\"value\":\"Double points today\"}]," +
                "\"children\":[{\"type\":\"Label\",\"name\":\"OfferTitle\",\"value\":\"Offers\"}]}",
            "Tabs" to "{\"type\":\"ContainerVertical\",\"name\":\"Tabs\",\"loggedOutAllowed\":true,\"children\":[" +
                "{\"type\":\"ContainerTab\",\"name\":\"Tabs2\",\"tabHeader\":{\"type\":\"ContainerHorizontal\",\"name\":\"TabsHeader\"," +
                "\"children\":[{\"type\":\"Label\",\"name\":\"HeadA\",\"value\":\"A\"},{\"type\":\"Label\",\"name\":\"HeadB\",\"value\":\"B\"}]}," +
                "\"children\":[{\"type\":\"ContainerVertical\",\"name\":\"TabA\",\"children\":[]}," +
                "{\"type\":\"ContainerVertical\",\"name\":\"TabB\",\"children\":[]}]}]}",
            "Signup" to "{\"type\":\"ContainerVertical\",\"name\":\"Signup\",\"loggedOutAllowed\":true,\"children\":[" +
                "{\"type\":\"InputText\",\"name\":\"ZipInput\",\"format\":\"Zip\"}]}"
        )
    }
}
