/*
 * Drives CcmdActionHandler and ActionDispatcher against the small login page in PAGE: a title
 * label, a button whose own action hides the message, and the message label. Each test builds a
 * fresh page from that content on an activity that is built but never created. It then checks what
 * the actions do to the named components' state and views. setUp registers the shared graph before
 * the modules load, keeping the app's order. tearDown clears the static CcmdActivity.instance.
 */
package com.quaridor.ccmd.ui

import android.Manifest
import android.app.Application
import android.view.View
import app.action.ActionDispatcher
import app.data.DataStore
import app.data.JsonData
import bindings.Analytics
import bridge.BindingManagerImpl
import bridge.DataManagerImpl
import bridge.EvaluatorImpl
import bridge.ModuleLoader
import com.quaridor.ccmd.data.tools.ExpressionParser
import com.melvero.common.CommonInit
import com.melvero.common.SharedGraph
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

// CcmdApplication.onCreate stops in ConfigManager.init: the tests begin behind it with a plain
// Application and the app's own set-up steps after the stop (DataStore, the module graph and
// ModuleLoader.load). A page is built from content and driven up to, not through,
// ComponentFragment.onResume.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CcmdActionHandlerTest {

    private lateinit var activity: CcmdActivity

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.getInstance().init(app)
        // The graph gets concrete data manager, evaluator, analytics and binding manager objects,
        // and is registered before the modules load on the next line.
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
        // ModuleLoader.load is a suspend call; runBlocking waits until it returns, so loading is
        // complete before the activity is built.
        runBlocking { ModuleLoader.load(app) }
        // The activity is only built with get, without create, so no lifecycle step runs; it
        // serves as the context and host for the page views.
        activity = Robolectric.buildActivity(CcmdActivity::class.java).get()
    }

    @After
    fun tearDown() {
        // The field is static, so resetting it keeps this test's activity from reaching the next
        // test.
        CcmdActivity.instance = null
    }

    private fun page(): BaseComponent {
        val page = BaseComponent.createComponent(JsonData(PAGE), null)
        // createView builds the whole page's view tree with an empty data object, giving the
        // components view holders that the tests click and inspect.
        page.createView(activity, JsonData())
        return page
    }

    /**
     * Searches the page's component tree by name, with the second argument left null.
     */
    private fun find(page: BaseComponent, name: String) = page.searchComponent(name, null)

    // Job: a page action runs through CcmdActionHandler: tapping the button hides the message.
    @Test
    fun tappingAButtonRunsItsHideActionOnTheTarget() {
        val page = page()
        val message = find(page, "LoginMessage")
        assertTrue(message.isVisibleState)

        // The click goes through the button's own actions list from PAGE, not through a handler
        // that the test builds.
        find(page, "LoginButton").viewHolder.view.performClick()
        // Idling the main looper for 500 ms lets work posted or delayed by the click run before
        // the checks.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)

        assertFalse(message.isVisibleState)
        // Hiding sets both the component's visible state and its view to INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, message.viewHolder.view.visibility)
    }

    // The keyed commands are split one handler per list element; SWITCH stays one handler
    // holding its whole case list; keys that are neither need an object.
    @Test
    fun dispatcherSplitsGroupAndConditionCommands() {
        val page = page()
        // The keys map to a list, a single object or a plain string. The page is where the targets
        // are looked up.
        val actions = ActionDispatcher.buildActionsFromJson(page, JsonData(
            "{\"SET\":[{\"target\":\"LoginTitle\",\"value\":\"Welcome\"},{\"target\":\"LoginMessage\",\"value\":\"Hi\"}]," +
                "\"disable\":[{\"target\":\"LoginButton\"}]," +
                "\"SWITCH\":[{\"actions\":[]},{\"actions\":[]}]," +
                "\"GOTO\":{\"target\":\"HomeRewards\"},\"Ignored\":\"text\"}"), activity, null)
            .map { it as CcmdActionHandler }

        // The order follows the keys. The two SET elements give two handlers, each holding its
        // element plus a cmd field. The one-element disable list gives one, SWITCH stays single,
        // the GOTO object gives one, and the string under Ignored gives none. That makes five
        // handlers from seven entries.
        assertEquals(listOf("SET", "SET", "disable", "SWITCH", "GOTO"), actions.map { it.data.getStringOrEmpty("cmd") })
        // The second handler carries the second SET element's target, which shows that the split
        // keeps element order.
        assertEquals("LoginMessage", actions[1].data.getStringOrEmpty("target"))
        // The SWITCH handler keeps both cases under its own key instead of being split.
        assertEquals(2, actions[3].data.getDataList("SWITCH").size)

        // Only the first three handlers run: both SETs and the disable. The null argument passes
        // no data.
        ActionDispatcher.applyToActions(actions.take(3), null)
        // SET writes into the component's "value" parameter.
        assertEquals("Welcome", find(page, "LoginTitle").getParameter("value"))
        assertFalse(find(page, "LoginButton").viewHolder.view.isEnabled)
    }

    // An action with no target in the page fails.
    @Test
    fun actionOnAMissingTargetFails() {
        // The handler is built directly, without the dispatcher; the key-to-command form works
        // here too.
        val missing = CcmdActionHandler(page(), JsonData("{\"SHOW\":{\"target\":\"NoSuchField\"}}"), activity, null)
        missing.runAction(null)
        // A missing target shows up as the status "failed", not as an exception.
        assertEquals("failed", missing.status)
    }

    // Job: SWITCH runs the actions of its first case whose conditions hold for the data it is handed
    // (the item a data loop passes under "data", read with a leading dot); a case without conditions
    // is the default.
    @Test
    fun switchRunsTheFirstCaseWhoseConditionsHold() {
        ExpressionParser.initialize() // loaded content runs it (AppDataLoader.applyProjectSettings)
        val page = page()
        // Each condition starts with a dot, so ".tier" reads the tier field of the object under
        // "data" in the runAction argument.
        val switch = JsonData("{\"SWITCH\":[" +
            "{\"conditions\":\".tier == 'silver'\",\"actions\":[{\"cmd\":\"SET\",\"target\":\"LoginMessage\",\"value\":\"Silver\"}]}," +
            "{\"conditions\":\".tier == 'gold'\",\"actions\":[{\"cmd\":\"SET\",\"target\":\"LoginMessage\",\"value\":\"Gold\"}]}," +
            "{\"actions\":[{\"cmd\":\"SET\",\"target\":\"LoginMessage\",\"value\":\"Member\"}]}]}")
        val action = ActionDispatcher.buildActionsFromJson(page, switch, activity, null).single() as CcmdActionHandler
        // With tier "gold", the silver case fails and the gold case is the first that holds. Only
        // its SET runs, and the default case is never reached.
        action.runAction(JsonData("{\"data\":{\"tier\":\"gold\"}}"))
        assertEquals("success", action.status)
        assertEquals("Gold", find(page, "LoginMessage").getParameter("value"))

        // A fresh handler gets tier "bronze". Neither condition holds, so the third case, which
        // has no conditions, runs and writes "Member".
        CcmdActionHandler(page, switch, activity, null).runAction(JsonData("{\"data\":{\"tier\":\"bronze\"}}"))
        assertEquals("Member", find(page, "LoginMessage").getParameter("value"))
    }

    // A Sync runs its actions one after another and stops at the first that fails; a success runs
    // the successActions.
    @Test
    fun syncStopsAtTheFirstFailureAndSuccessRunsSuccessActions() {
        val page = page()
        val message = find(page, "LoginMessage")
        // The Sync steps run in order: HIDE on LoginMessage succeeds, then SHOW on NoSuchField
        // fails, so the last SHOW never runs.
        val sync = CcmdActionHandler(page, JsonData("{\"cmd\":\"Sync\",\"syncActions\":[" +
            "{\"HIDE\":{\"target\":\"LoginMessage\"}},{\"SHOW\":{\"target\":\"NoSuchField\"}},{\"SHOW\":{\"target\":\"LoginMessage\"}}]}"), activity, null)
        sync.runAction(null)
        assertEquals("failed", sync.status)
        // The message is still hidden, which proves the third step was skipped after the failure.
        assertFalse(message.isVisibleState)

        // successActions uses the same key-to-list form that the dispatcher splits.
        val disable = CcmdActionHandler(page, JsonData("{\"cmd\":\"DISABLE\",\"target\":\"LoginButton\"," +
            "\"successActions\":{\"SHOW\":[{\"target\":\"LoginMessage\"}]}}"), activity, null)
        disable.runAction(null)
        assertEquals("success", disable.status)
        // The message was hidden by the Sync above and is visible again only because the
        // successActions ran.
        assertTrue(message.isVisibleState)
    }

    // Commands the app does not run itself go to the loaded modules' action handlers
    // (com.quaridor.ccmd.ui.ActionDispatcher.runCommand): the notification module asks for the
    // permission.
    @Test
    fun moduleCommandReachesItsModule() {
        // No page is given, since this command names no target component.
        val action = CcmdActionHandler(null, JsonData("{\"cmd\":\"TriggerNotificationPermissionPrompt\"}"), activity, null)
        action.runAction(JsonData())
        // Robolectric's shadow records the permission request made on the activity;
        // POST_NOTIFICATIONS must be the only permission asked for.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    companion object {
        /**
         * Content shared by all tests. The message label starts with an empty value and visible.
         */
        const val PAGE = "{\"type\":\"ContainerVertical\",\"name\":\"Login\",\"children\":[" +
            "{\"type\":\"Label\",\"name\":\"LoginTitle\",\"value\":\"Sign in\"}," +
            "{\"type\":\"Button\",\"name\":\"LoginButton\",\"value\":\"Sign in\",\"actions\":[{\"HIDE\":{\"target\":\"LoginMessage\"}}]}," +
            "{\"type\":\"Label\",\"name\":\"LoginMessage\",\"value\":\"\"}]}"
    }
}
