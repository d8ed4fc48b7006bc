/*
 * Opens DebugActivity after MovementSdk has been started with debug logs on, and reads what its
 * RecyclerView shows. The helpers lay the list out at a fixed size so its rows are bound. They
 * then poll the list while advancing the main looper, because log entries reach it asynchronously.
 * Menu items are fired through the activity's own option callbacks in order (the notification
 * prompt, the third-party check-in, then the tail refresh), so the final list shows three entries
 * in that order.
 */
package com.ixtaren.movement.debugging

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.MovementSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The visit SDK's debug screen, opened by its intent: it lists the SDK's debug log, and its menu
 * items run (a test visit at an entered location, a check-in the SDK's front end refuses without
 * its engine), the tail refresh showing what they logged.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugActivityTest {

    private fun shownNotes(list: RecyclerView): List<String> {
        // Measuring and laying out at 480 by 4000 pixels makes the adapter bind rows. Only
        // laid-out children are read, each through its notes TextView.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.notes)!!.text.toString() }
    }

    private fun waitForNotes(list: RecyclerView, count: Int): List<String> {
        // Polls for up to ten seconds. Each round runs main-looper tasks 50 ms ahead, then sleeps
        // 20 ms of real time so background work can post. On timeout it returns whatever is shown,
        // and the caller's assertion reports the mismatch.
        val until = System.currentTimeMillis() + 10000
        while (shownNotes(list).size != count && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return shownNotes(list)
    }

    /**
     * Depth-first search for the first EditText under a view. It finds the prompt's input field
     * without knowing its id, and returns null when there is none.
     */
    private fun editText(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    @Test
    fun showsTheSdkDebugLogAndRunsItsMenuItems() {
        val app = RuntimeEnvironment.getApplication()
        // The SDK is configured with debug logs enabled at LogLevel.ALL before start, and the
        // start writes the first entry the list shows.
        MovementSdk.with(MovementSdk.Builder(app).consumer("cid", "secret").logLevel(LogLevel.ALL).enableDebugLogs())
        MovementSdk.start(app)

        val activity = Robolectric.buildActivity(DebugActivity::class.java, Intent(app, DebugActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvLogs)!!
        assertEquals(listOf("SDK started"), waitForNotes(list, 1))

        // The screen's own options menu, as the action bar would create it.
        val menu = PopupMenu(activity, list).menu.also { activity.onCreateOptionsMenu(it) }
        val click = { id: Int -> activity.onOptionsItemSelected(menu.findItem(id)) }
        // The notification item opens an AlertDialog asking for a location. The text is entered as
        // latitude,longitude and confirmed, and idle lets the click's work run before the next
        // item.
        click(R.id.action_send_notif)
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        editText(prompt.window!!.decorView)!!.setText("40.7,-74.0")
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        click(R.id.action_send_third_party_checkin)
        // The tail refresh reloads the list, so the entries logged by the two items appear.
        click(R.id.action_tail)

        assertEquals(listOf("SDK started", "Test arrival", "Check-in at venue 4ef0e7cf7beb5932d5bdeb4e refused: no visit engine"), waitForNotes(list, 3))
        // The second log entry is the test arrival. Its trigger and location show the entered text
        // was used exactly as typed.
        val arrival = MovementSdk.getDebugLogs()[1]
        assertEquals("stop" to "40.7,-74.0", arrival.trigger to arrival.location)
    }
}
